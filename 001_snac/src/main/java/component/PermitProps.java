/*
 * A property sheet for privacy settings: four mutually exclusive checkboxes choose the overall
 * permit mode, two list editors hold allow and block names, and four more checkboxes choose which
 * classes of member are allowed. The constructor builds the panels and then calls setValues, which
 * fills the lists from the "Privacy" key bindings and picks the mode and class boxes from
 * Oscar.permit.getPermissions(). Every checkbox reports to itemStateChanged, which marks the sheet
 * changed, enables only the list editor the chosen mode uses, and may show an alert explaining
 * blocking. save checks both lists, writes lists, mode and classes back to the bindings, then
 * sends the resulting permissions and refreshes the buddy list.
 */
package component;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import main.Oscar;
import main.Permissions;

import uiutil.ACheckbox;
import uiutil.ACheckboxGroup;
import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.Icon;
import uiutil.ImageLabel;
import uiutil.ListEditor;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;

public class PermitProps extends PropertySheet
        implements ChangeListener, ItemListener {

    private static final String MODULE = "PermitProps";
    /**
     * Config key read in itemStateChanged: the blocking alert is skipped when its value equals
     * "true" ignoring case, and the same key is passed to the alert so its "Don't show" option has
     * a key to use.
     */
    private static final String DONT_EXPLAIN_KEY = "Privacy.dontExplainBlocking";

    private Tools tools;
    private ChangeListener changeListener;
    /**
     * Set by any checkbox change, cleared at the end of setValues and after a successful save, and
     * reported by changed().
     */
    private boolean changed = false;

    /**
     * Groups the four mode checkboxes so that only one of them can be on at a time.
     */
    private ACheckboxGroup permissionGroup;

    private ACheckbox permitAllCheck;
    private ImageLabel permitAllLabel;

    private ACheckbox denyAllCheck;

    private ACheckbox permitCheck;
    private ACheckbox denyCheck;


    private ACheckbox oscarPayCheck;
    private ACheckbox oscarFreeCheck;
    private ACheckbox aolCheck;
    private ACheckbox dtCheck;

    private ListEditor allowListEditor;
    private ListEditor blockListEditor;

    private Checkbox publishIdleCheck;
    private Checkbox publishMemberCheck;

    /**
     * One 16x16 Icon per class image, filled in the constructor and released in removeNotify.
     */
    private Icon[] icons;

    public PermitProps(Tools tools, ChangeListener changeListener) {
        this.tools = tools;
        this.changeListener = changeListener;

        setLayout(new BorderLayout());

        Container permissionPanel;

        // setup checkboxes
        add(BorderLayout.NORTH,
                permissionPanel = new TransparentPanel());
        permissionPanel.setLayout(new BorderLayout(0, 0));
        permissionPanel.add(BorderLayout.NORTH,
                new Spacer(5, 5));

        Container c;
        permissionPanel.add(BorderLayout.CENTER,
                c = new TransparentPanel());
        c.setLayout(new GridLayout(0, 1, 0, 0));

        permissionGroup = new ACheckboxGroup();
        // All four mode boxes start off; setValues later turns exactly one of them on from the
        // stored permissions.
        permitAllCheck =
                new ACheckbox("Allow all members to see or contact me.",
                        permissionGroup, false, 10);
        permitAllCheck.addItemListener(this);
        c.add(permitAllCheck);

        denyAllCheck =
                new ACheckbox("Block all members.",
                        permissionGroup, false, 10);
        denyAllCheck.addItemListener(this);
        c.add(denyAllCheck);

        permitCheck =
                new ACheckbox("Allow only the members listed below.",
                        permissionGroup, false, 10);
        permitCheck.addItemListener(this);
        c.add(permitCheck);

        denyCheck =
                new ACheckbox("Block only the members listed below.",
                        permissionGroup, false, 10);
        denyCheck.addItemListener(this);
        c.add(denyCheck);

        // allow and block list editors
        BuddyCore bl =
                (BuddyCore) tools.get(
                        "Buddy List");
        add(BorderLayout.CENTER, c = new TransparentPanel());

        c.add(allowListEditor = new ListEditor("Allow List:",
                "Add", "Remove", this, bl));

        c.add(blockListEditor = new ListEditor("Block List:",
                "Add", "Remove", this, bl));

        Container classPanel;

        // setup class permission grouping in one line
        add(BorderLayout.SOUTH,
                classPanel = new TransparentPanel());
        classPanel.setLayout(new BorderLayout(0, 0));
        classPanel.add(BorderLayout.NORTH, c = new TransparentPanel());
        c.setLayout(new GridLayout(0, 1, 0, 0));
        c.add(new Label(" Allow By Class:"));
        // classPanel is reused for a new inner row with a left-aligned FlowLayout; the outer panel
        // stays attached to the sheet's south region through the earlier add.
        classPanel = new TransparentPanel();
        c.add(classPanel);
        classPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 0));
        // Image names in the order the images array is indexed below: 0 for the AOL box, 1 for
        // Pay, 2 for Free, 3 for Trial.
        String classImages[] = new String[4];
        classImages[0] = "AOL16";
        classImages[1] = "NBPay";
        classImages[2] = "NBFree";
        classImages[3] = "DT";

        Tool parent = tools.get("Buddy List");
        // The returned array is read at indexes 0 to 3 below, so it must hold at least four images
        // in classImages order.
        Image[] images = Oscar.images.getImages(parent, classImages, classPanel, true);
        icons = new Icon[images.length];
        for (int iter = 0; iter < images.length; iter += 1) {
            icons[iter] = new Icon(16, 16);
            icons[iter].setImage(images[iter]);
        }

        classPanel.add(aolCheck =
                new ACheckbox(images[0], "AOL"));
        aolCheck.addItemListener(this);

        classPanel.add(oscarPayCheck =
                new ACheckbox(images[1], "Pay"));
        oscarPayCheck.addItemListener(this);

        classPanel.add(oscarFreeCheck =
                new ACheckbox(images[2], "Free"));
        oscarFreeCheck.addItemListener(this);

        classPanel.add(dtCheck =
                new ACheckbox(images[3], "Trial"));
        dtCheck.addItemListener(this);

        // Runs only after every control exists, because it sets the state of all of them; it ends
        // with setChanged(false), so the sheet starts out unchanged.
        setValues();
    }

    /**
     * Any item event marks the sheet changed. Permit-all and block-all disable both editors,
     * allow-some enables only the allow list, and block-some enables only the block list. The
     * alert is suppressed for permit-all and for a class box being checked, and shown for every
     * other ACheckbox source unless the config key says "true".
     */
    public void itemStateChanged(ItemEvent e) {

        setChanged(true);

        if (e.getSource() instanceof ACheckbox) {

            boolean message = true;

            ACheckbox source = (ACheckbox) e.getSource();


            if (source == permitAllCheck ||
                    source == denyAllCheck) {
                allowListEditor.setEnabled(false);
                blockListEditor.setEnabled(false);

                if (source == permitAllCheck)
                    message = false;
            } else if (source == permitCheck) {
                allowListEditor.setEnabled(true);
                blockListEditor.setEnabled(false);

            } else if (source == denyCheck) {
                allowListEditor.setEnabled(false);
                blockListEditor.setEnabled(true);
            } else if (source == oscarFreeCheck ||
                       source == oscarPayCheck ||
                       source == aolCheck ||
                       source == dtCheck) {

                // Same as !source.getState(): checking a class box allows that class, so only
                // unchecking it, which blocks members, brings up the explanation.
                message = (source.getState() ? false : true);
            }


            // For example a null value or "false" lets the alert show, while "TRUE" suppresses it.
            String value = Oscar.config.getValue(DONT_EXPLAIN_KEY);

            if (message && (value == null || !value.equalsIgnoreCase("true")))
                ChoiceUI.newChoiceUI(
                        "Permit Alert",
                        "Blocking members is symmetric. When you block a "
                        + "member, that member cannot see you online nor "
                        + "communicate with you. Likewise, you will not be "
                        + "able to see the blocked member online nor "
                        + "communicate with the member you have blocked.",
                        Oscar.WARNING_SOUND,
                        "Don't show this message again.",
                        DONT_EXPLAIN_KEY);
        }
    }

    public boolean changed() {
        return changed;
    }

    /**
     * Shows the help text as a dialog and returns true.
     */
    public boolean help() {
        ChoiceUI.newChoiceUI("Permit Setup Help",
                "This is where you control who can communicate with you "
                        + "and see you online. When you block a member, that "
                        + "member cannot see you online nor can you see that "
                        + "member. When a blocked member attempts to "
                        + "communicate with you online, the blocked member "
                        + "is told you are not logged on. Similarly, you are "
                        + "told the blocked member is not online. To block a "
                        + "list of members, select \"Block only the members "
                        + "listed below\" and add the members you wish to "
                        + "block to the block list. Similarly, you may "
                        + "allow only a selected group of members to interact "
                        + "with you by specifying an allow list. All members "
                        + "not on your allow list are blocked. You can block "
                        + "entire classes of members by unchecking any of the "
                        + "checkboxes under the heading \"Allow By Class\".");
        return true;
    }

    /**
     * Removes all children and drops every reference the sheet holds, including each icon slot,
     * before handing on to super.removeNotify.
     */
    public void removeNotify() {
        removeAll();
        tools = null;
        changeListener = null;

        permissionGroup = null;
        permitAllCheck = null;
        permitAllLabel = null;
        denyAllCheck = null;
        permitCheck = null;
        denyCheck = null;
        oscarPayCheck = null;
        oscarFreeCheck = null;
        aolCheck = null;
        dtCheck = null;
        allowListEditor = null;
        blockListEditor = null;
        publishIdleCheck = null;
        publishMemberCheck = null;
        if (icons != null) {
            for (int iter = 0; iter < icons.length; iter += 1)
                icons[iter] = null;
            icons = null;
        }
        super.removeNotify();
    }

    /**
     * Returns false as soon as a name fails validItem. If only the block list fails, the allow
     * list has already been stored, but mode, classes and the send step are skipped. On success it
     * writes everything, sends permissions and clears the changed flag.
     */
    public boolean save() {
        // key bindings
        KeyBindings p =
                Oscar.config.getKeyBindings("Privacy");
        // Creates the "Privacy" bindings on first save so the writes below always have a target.
        if (p == null)
            p = Oscar.config.addKeyBindings("Privacy");

        boolean okay = true;
        Vector names = null;
        if ((names = allowListEditor.getListVector()) != null) {
            // The limit is used only for the warning below; it does not stop the save.
            int max = Oscar.permit.getMaxPermits();
            int size = names.size();

            for (int iter = 0; iter < size; iter += 1) {
                String name = (String) names.elementAt(iter);
                if (!allowListEditor.validItem(name)) {
                    okay = false;
                    break;
                }
            }

            if (!okay)
                return false;

            // The whole list is stored even when too long; for example 205 names with a limit of
            // 200 are all kept and the alert says "by 5".
            p.setValues("allowList", names);
            if (size > max)
                ChoiceUI.newChoiceUI("Save Permit", "Your allow list exceeds"
                        + " the limit of " + max + " names by " + (size -
                        max) + ". "
                        + "The extra names will be ignored.");
        }

        // Same validation and warning as the allow list, using the deny limit.
        if ((names = blockListEditor.getListVector()) != null) {
            int max = Oscar.permit.getMaxDenies();
            int size = names.size();

            for (int iter = 0; iter < size; iter += 1) {
                String name = (String) names.elementAt(iter);
                if (!blockListEditor.validItem(name)) {
                    okay = false;
                    break;
                }
            }

            if (!okay)
                return false;

            p.setValues("blockList", names);
            if (size > max)
                ChoiceUI.newChoiceUI("Save Permit", "Your block list exceeds"
                        + " the limit of " + max + " names by " + (size -
                        max) + ". "
                        + "The extra names will be ignored.");
        }

        // figure some permissions
        if (permitAllCheck.getState())
            p.setValue("pref", "allowAll");
        else
        if (denyAllCheck.getState())
            p.setValue("pref", "blockAll");
        else
        if (permitCheck.getState())
            p.setValue("pref", "allowSome");
        else
            p.setValue("pref", "blockSome");

        // before setting, must delete because values are 'appended'
        p.deleteKey("allowClassList");
        // The key is rebuilt from nothing, and each checked class box then appends one token in
        // the order pay, free, aol, trial; for example Pay and AOL checked give oscarPay then aol.
        p.setValues("allowClassList", null);
        if (oscarPayCheck.getState())
            p.appendValue("allowClassList", "oscarPay");
        if (oscarFreeCheck.getState())
            p.appendValue("allowClassList", "oscarFree");
        if (aolCheck.getState())
            p.appendValue("allowClassList", "aol");
        if (dtCheck.getState())
            p.appendValue("allowClassList", "trial");

        // update permissions:
        Permissions permissions = Oscar.permit.getPermissions();
        Oscar.permit.sendPermissions(permissions);

        BuddyCore list = (BuddyCore) tools.get("Buddy List");
        list.updateBuddyLists(permissions);

        // done with successful save here...
        setChanged(false);
        return true;
    }

    /**
     * Only a true value is forwarded to the listener; clearing the flag does not notify it.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
        if (changed)
            changeListener.setChanged(true);
    }

    /**
     * Lists come from the "Privacy" bindings, which must already exist since they are used without
     * a null check. The mode comes from the current Permissions: permit with names gives
     * allow-some, permit with no names gives block-all, deny with names gives block-some, and deny
     * with no names gives permit-all.
     */
    public void setValues() {
        KeyBindings p = Oscar.config.getKeyBindings("Privacy");

        allowListEditor.setValues(p.getValues("allowList"));
        blockListEditor.setValues(p.getValues("blockList"));

        // Both editors start disabled, and only the branch chosen below enables one of them again.
        allowListEditor.setEnabled(false);
        blockListEditor.setEnabled(false);

        int nameCount;

        Permissions permissions =
                Oscar.permit.getPermissions();

        nameCount = 0;
        // A null names vector counts as zero names, for example turning a deny setting into
        // permit-all.
        if (permissions.names != null)
            nameCount = permissions.names.size();

        if (permissions.isPermit) {
            if (nameCount > 0) {
                permitCheck.setState(true);
                allowListEditor.setEnabled(true);
            } else
                denyAllCheck.setState(true);
        } else {
            if (nameCount > 0) {
                denyCheck.setState(true);
                blockListEditor.setEnabled(true);
            } else
                permitAllCheck.setState(true);
        }

        oscarPayCheck.setState(permissions.permitOscarPayUser);
        oscarFreeCheck.setState(permissions.permitOscarFreeUser);
        aolCheck.setState(permissions.permitAOLUser);
        dtCheck.setState(permissions.permitDT);

        // Clears the flag after loading so that the loaded state counts as unchanged.
        setChanged(false);
    }
}
