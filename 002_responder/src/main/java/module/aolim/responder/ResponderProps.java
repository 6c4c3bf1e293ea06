/*
 * Preference page that edits the list of saved away messages kept in the messages bindings under
 * im.responder. Typing, list selection and the two buttons keep the Add and Remove buttons'
 * enabled state in step, and each add or remove marks the page changed for the preferences UI.
 * setValues loads the list once at construction; save writes it back as keys and has the responder
 * rebuild its Away menu.
 */
package module.aolim.responder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import main.Oscar;

import uiutil.ChangeListener;
import uiutil.ChoiceUI;
import uiutil.PropertySheet;
import uiutil.Spacer;
import uiutil.TransparentPanel;

import util.KeyBindings;

class ResponderProps
    extends PropertySheet
    implements KeyListener, ActionListener, ItemListener {

    private ChangeListener changeListener;
    private List messagesList;
    private TextField messageField;
    private Button addMessage;
    private Button removeMessage;
    private boolean changed;
    private KeyBindings config;
    private ResponderBean responder;
    private static String RESPONDER_KEY = "im.responder";

    public ResponderProps(ResponderBean responder,
                          ChangeListener changeListener) {
        this.responder = responder;
        this.changeListener = changeListener;
        setBackground(Oscar.backgroundColor);
        setLayout(new BorderLayout(5, 5));
        add("East", new Spacer());
        add("West", new Spacer());
        add("North", new Label("Away Messages:"));
        add("Center", messagesList = new List());
        messagesList.addActionListener(this);
        messagesList.addItemListener(this);
        Container tp;
        add("South", tp = new TransparentPanel(new BorderLayout()));
        tp.add("North", messageField = new TextField());
        tp.add("East", new Spacer());
        tp.add("West", new Spacer());
        messageField.addKeyListener(this);
        messageField.addActionListener(this);
        Container panel;
        tp.add("South", panel = new TransparentPanel(new FlowLayout()));
        panel.add(addMessage = new Button("Add Message"));
        addMessage.addActionListener(this);
        addMessage.setEnabled(false);
        panel.add(removeMessage = new Button("Remove Message"));
        removeMessage.addActionListener(this);
        removeMessage.setEnabled(false);
        config = Oscar.config.getKeyBindingsOrAdd(RESPONDER_KEY);
        setValues();
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Typing clears any list selection, so Remove is disabled as well; Add is enabled while the
     * field holds text.
     */
    public void keyTyped(KeyEvent e) {
        int i = messagesList.getSelectedIndex();
        if(i != -1) {
            messagesList.deselect(i);
        }
        addMessage.setEnabled(messageField.getText().length() > 0);
        removeMessage.setEnabled(false);
    }

    /**
     * The Add button or Enter in the field appends the field's text; any other source is a
     * double-click on a list item, whose text is copied into the field.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if(src == addMessage || src == messageField) {
            messagesList.addItem(messageField.getText());
            setChanged(true);
            messageField.setText("");
            addMessage.setEnabled(false);
        }
        else if(src == removeMessage) {
            int i = messagesList.getSelectedIndex();
            if(i != -1) {
                messagesList.remove(i);
                setChanged(true);
            }
        }
        else {
            messageField.setText(e.getActionCommand());
        }
    }

    /**
     * Remove is enabled only while an item is selected.
     */
    public void itemStateChanged(ItemEvent e) {
        removeMessage.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
    }

    public boolean changed() {
        return changed;
    }

    public boolean help() {
        ChoiceUI.newChoiceUI("Aol Biff Password Help",
                             "This folder is where you save your login and " +
                             "password for checking your mail on AOL.  When " +
                             "changes are made the 'Check Now!' button is " +
                             "disabled until you save the changes.");
        return true;
    }

    /**
     * Deletes every stored key, then writes each list item in order as a key with an empty value.
     * The '\001' separator keeps a message containing '.' as one key; the separator goes back to
     * '.' afterwards, as NewAwayUI also does.
     */
    public boolean save() {
        KeyBindings keys = config.getKeyBindingsOrAdd("messages");
        keys.setKeySeparator('\001');
        while(keys.size() > 0) {
            keys.deleteKey(keys.getKeyAt(0));
        }
        for(int i = 0; i < messagesList.getItemCount(); i++) {
            keys.setValue(messagesList.getItem(i), "");
        }
        keys.setKeySeparator('.');
        responder.createMenu();
        setChanged(false);
        return true;
    }

    /**
     * Only a change to true reaches the listener; saving clears the local flag without telling it.
     */
    private void setChanged(boolean b) {
        changed = b;
        if(b) {
            changeListener.setChanged(true);
        }
    }

    /**
     * Appends the stored keys to the list without clearing it; the constructor calls it once.
     */
    public void setValues() {
        KeyBindings keys = config.getKeyBindingsOrAdd("messages");
        int len = keys.size();
        for(int i = 0; i < len; i++) {
            messagesList.addItem(keys.getKeyAt(i));
        }
        setChanged(false);
    }
}
