/*
 * Shows a dialog that lists every nickname registered under one e-mail address. The constructor
 * adds help text, removes the status panel, and places a label and a list of the nicknames inside
 * a panel with spacing at the sides. The dialog then makes itself visible.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.List;
import java.util.Vector;

import main.Oscar;

import uiutil.IUtil;
import uiutil.ImageLabel;
import uiutil.Spacer;
import uiutil.TransparentPanel;

public class InviteAddBuddyUI
    extends InviteUI {

    /**
     * Each element of nicknames is cast to String and added in vector order, so the vector must
     * hold only Strings; an empty vector gives an empty list. The dialog is shown before the
     * constructor returns, so callers need no further call.
     */
    public InviteAddBuddyUI(MainTool mainTool, String emailAddress,
                            Vector nicknames) {
        super("Buddy Names", IUtil.format("The person you specified by e-mail address is a member of " +
                                          Oscar.FULL_NAME + " under the nickname(s) listed below.", 50),
                                          "");
            setHelp("When someone becomes a member of " +
                    Oscar.FULL_NAME + ", that person chooses a nickname and registers an e-mail " +
                    "address. 'Buddy Names' is a list of all the nicknames " +
                    "registered for a given e-mail address.");
            removeStatusPanel();
        TransparentPanel panel = new TransparentPanel(new BorderLayout());
        Container container;
        panel.add(
                "Center",
                container = new TransparentPanel(new BorderLayout()));
        container.add("West", new Spacer());
        container.add("East", new Spacer());
        Container labelPanel;
        container.add(
                "North", labelPanel = new TransparentPanel(
                new FlowLayout(FlowLayout.LEFT, 5, 0)));
        labelPanel.add(new ImageLabel(
                "Nickname(s) for " + emailAddress + ":"));
        List nickNames;
        // The list shows five rows at a time and, built with the row count alone, allows only
        // single selection.
        container.add("Center", nickNames = new List(5));
        for (int i = 0; i < nicknames.size(); i++) {
            nickNames.addItem((String) nicknames.elementAt(i));
        }
        setContents(panel);
        setVisible(true);
    }
}
