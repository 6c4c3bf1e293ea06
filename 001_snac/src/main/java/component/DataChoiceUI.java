package component;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.ImageLabel;
import uiutil.OFrame;
import uiutil.TransparentPanel;

import util.Timer;

/**
 * Choice dialog with up to two labelled text fields whose contents
 * are passed back to the listener when a button is pressed.
 */
public class DataChoiceUI extends ChoiceUI {
    /**
     * Created on first use and then shared by every request.
     */
    private static DataChoiceUIHelper helper = null;
    /**
     * Display the dialog on the screen.
     * @param choicelistener The <tt>ChoiceListener</tt>
     * @param choiceID The identifier to pass back to the listener.
     *  This is used if multiple dialogs are handled by the same
     *  listener.
     * @param title The dialog title or null if no title.
     * @param message The message to display.
     * @param text1Label The label to put on the first text field
     * 	this is what you would expect to see to the left of the
     * text typed
     * @param text1Default The default string to return if user
     * 	does not enter any his own
     * @param text2Label The label to put on the second text field
     * 	this is what you would expect to see to the left of the
     * text typed for the second value
     * @param text2Default The default string to return if user
     * 	does not enter any his own
     * @param button1_text The text label to put on the first button.
     * @param button2_text The text label to put on the second button
     *  or null if only one button.
     * @param button3_text The text label to put on the third button
     *  or null if only two buttons.
     * @param button4_text The text label for the fifth button
     */
    static public void newDataChoiceUI(ChoiceListener choicelistener,
    int choiceID, String title, String message, String text1Label,
    String text1Default, String text2Label, String text2Default,
    String button1_text, String button2_text, String button3_text, String button4_text){
        // Short form: the first field is read-only, the second is editable, both are 10 columns
        // wide. button4_text goes into the fifth button slot, the fourth slot is null, and there
        // is no checkbox.
        newDataChoiceUI(choicelistener, choiceID, title, message,
    	text1Label, text1Default, false, 10, text2Label, text2Default,
    	true, 10, button1_text, button2_text, button3_text, null, button4_text, false);
    }
    
    /**
     * Display the dialog on the screen.
     * @param choicelistener The <tt>ChoiceListener</tt>
     * @param choiceID The identifier to pass back to the listener.
     *  This is used if multiple dialogs are handled by the same
     *  listener.
     * @param title The dialog title or null if no title.
     * @param message The message to display.
     * @param text1Label The label to put on the first text field
     * 	this is what you would expect to see to the left of the
     * text typed
     * @param text1Default The default string to return if user
     * 	does not enter any his own
     * @param text1Editable Whether this field to be editable
     * 	<i>true</i> - editable by the user
     * 	<i>false</i> - not editable
     * @param text1Columns Number of columns witch define the length
     * 	of the textbox. This is useful when you populate the field
     * 	by yourself, so it can shows all text
     * @param text2Label The label to put on the second text field
     * 	this is what you would expect to see to the left of the
     * text typed for the second value
     * @param text2Default The default string to return if user
     * 	does not enter any his own
     * @param text2Editable Whether this field to be editable
     * 	<i>true</i> - editable by the user
     * 	<i>false</i> - not editable
     * @param text2Columns Number of columns witch define the length
     * 	of the textbox. This is useful when you populate the field
     * 	by yourself, so it can shows all text
     * @param button1_text The text label to put on the first button.
     * @param button2_text The text label to put on the second button
     *  or null if only one button.
     * @param button3_text The text label to put on the third button
     *  or null if only two buttons.
     * @param button4_text The text label to put on the fourth button.
     * @param button5_text The text label for the fifth button
     * @param addCheckBox Passed on to the dialog to add a checkbox.
     */
    static public void newDataChoiceUI(ChoiceListener choicelistener,
    		int choiceID, String title, String message,
            String text1Label, String text1Default, boolean text1Editable,
            int text1Columns, String text2Label, String text2Default,
            boolean text2Editable, int text2Columns,
            String button1_text, String button2_text, String button3_text,
            String button4_text, String button5_text, boolean addCheckBox) {
        // the dialog is created later by the helper through a timer event
        final Vector params = new Vector(18);
        params.addElement((ChoiceListener)choicelistener);
        params.addElement(new Integer(choiceID));
        params.addElement(title);
        params.addElement(message);
        params.addElement(text1Label);
        params.addElement(text1Default);
        params.addElement(new Boolean(text1Editable));
        params.addElement(new Integer(text1Columns));
        params.addElement(text2Label);
        params.addElement(text2Default);
        params.addElement(new Boolean(text2Editable));
        params.addElement(new Integer(text2Columns));
        params.addElement(button1_text);
        params.addElement(button2_text);
        params.addElement(button3_text);
        params.addElement(button4_text);
        params.addElement(button5_text);
        params.addElement(new Boolean(addCheckBox));
        
        if(helper == null) {
            helper = new DataChoiceUIHelper();
        }

        // The dialog is built later on the "Slow UI Actions" timer, not on the caller's thread, so
        // this method returns before the dialog exists.
        Timer.createEvent("Slow UI Actions", helper, 1, params, 0);
    }
    
    private static int TOTAL_FIELDS = 2;
    private TextField[] textFields = new TextField[TOTAL_FIELDS];
    
    /**
     * Display the dialog on the screen.
     * @param choicelistener The <tt>ChoiceListener</tt>
     * @param choiceID The identifier to pass back to the listener.
     *  This is used if multiple dialogs are handled by the same
     *  listener.
     * @param title The dialog title or null if no title.
     * @param msg The message to display.
     * @param text1Label The label to put on the first text field
     * 	this is what you would expect to see to the left of the
     * text typed
     * @param text1Default The default string to return if user
     * 	does not enter any his own
     * @param text1Editable Whether this field to be editable
     * 	<i>true</i> - editable by the user
     * 	<i>false</i> - not editable
     * @param text1Columns Number of columns witch define the length
     * 	of the textbox. This is useful when you populate the field
     * 	by yourself, so it can shows all text
     * @param text2Label The label to put on the second text field
     * 	this is what you would expect to see to the left of the
     * text typed for the second value
     * @param text2Default The default string to return if user
     * 	does not enter any his own
     * @param text2Editable Whether this field to be editable
     * 	<i>true</i> - editable by the user
     * 	<i>false</i> - not editable
     * @param text2Columns Number of columns witch define the length
     * 	of the textbox. This is useful when you populate the field
     * 	by yourself, so it can shows all text
     * @param button1_text The text label to put on the first button.
     * @param button2_text The text label to put on the second button
     *  or null if only one button.
     * @param button3_text The text label to put on the third button
     *  or null if only two buttons.
     * @param button4_text The text label to put on the fourth button.
     * @param button5_text The text label for the fifth button
     * @param addCheckBox Passed on to the dialog to add a checkbox.
     */
    public DataChoiceUI(ChoiceListener choicelistener, int choiceID, String title,
    String msg, String text1Label, String text1Default, boolean text1Editable,
    int text1Columns, String text2Label, String text2Default,
    boolean text2Editable, int text2Columns, String button1_text,
    String button2_text, String button3_text, String button4_text,
    String button5_text, boolean addCheckBox) {
        // The base class gets no choices list and is not asked to show itself; the fields are
        // added below first, then pack and show.
        super(OFrame.getTopOFrame(), choicelistener, choiceID,
        null, title, msg, button1_text, button2_text, button3_text,
        button4_text, button5_text, false, addCheckBox, null, null);
        Container midpane;
        // A grid with one column and as many rows as there are fields.
        mainPanel.add("Center", midpane = new TransparentPanel(new GridLayout(0, 1)));
        Container subpanel;
        
        if (text1Label != null) {
            midpane.add(subpanel = new TransparentPanel());
            subpanel.add(new ImageLabel(text1Label));
            subpanel.add(textFields[0] = new TextField(text1Columns));
            textFields[0].addActionListener(this);
            // Editability is only applied when a default is given. Without one, the field stays
            // editable whatever text1Editable says.
            if (text1Default != null) {
                textFields[0].setText(text1Default);
                textFields[0].setEditable(text1Editable);
                // A read-only first field passes focus on, so typing starts in the next component.
                if(!text1Editable) textFields[0].transferFocus();
                
            }
        }
        // if we have more fields to be shown
        if (text2Label != null) {
            midpane.add(subpanel = new TransparentPanel());
            subpanel.add(new ImageLabel(text2Label));
            subpanel.add(textFields[1] = new TextField(text2Columns));
            textFields[1].addActionListener(this);
            if (text2Default != null) {
                textFields[1].setText(text2Default);
                textFields[1].setEditable(text2Editable);
            }
        }
        pack();
        setVisible(true);
        //give focus to the second field when it is shown
        if(text2Label != null){
            textFields[1].requestFocus();
        }
    }
    
	public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Only the first four buttons are checked, so a fifth button never reaches the listener
        // from here. The result vector holds the text of each field present, in field order.
        for(int i  = 0; i < 4; i++) {
            if(source == buttons[i])
			{
                setVisible(false);
                if (listener != null) {
                    Vector selectedIndexes = new Vector();
                    for(int k = 0; k < TOTAL_FIELDS; k++) {
                        if(textFields[k] != null)
                            selectedIndexes.addElement(textFields[k].getText());
                    }

					listener.choiceMade(choiceID, i, selectedIndexes);
				}
				dispose();
				return;
			}
		}
        // enter pressed on the first field moves to the second one
        if(source == textFields[0] && textFields[1] != null){
            textFields[1].requestFocus();
            return ;
        }
		
        // Enter in the second field counts as pressing button 0. Without a listener nothing
        // happens, and the dialog stays open.
        if(source == textFields[1] && listener != null)	{
            setVisible(false);

            Vector selectedIndexes = new Vector();
            if(textFields[0] != null)
                selectedIndexes.addElement(textFields[0].getText());
            if(textFields[1] != null)
                selectedIndexes.addElement(textFields[1].getText());
			
			listener.choiceMade(choiceID, 0, selectedIndexes);
			dispose();
			return;
		}
	}

    /**
     * This is called when a key is pushed down.
     */
    public void keyPressed(KeyEvent e) {
        Object source = e.getSource();
        int keyCode = e.getKeyCode();
        // Moves focus to the second field on Enter. actionPerformed may do the same for the same
        // key press.
        if((source instanceof TextField) && keyCode == KeyEvent.VK_ENTER) {
            if(source == textFields[0] && textFields[1] != null) {
                textFields[1].requestFocus();
            }
        } 
    }

}
