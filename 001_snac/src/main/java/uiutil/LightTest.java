/*
 * Opens a window for trying out LightBar by hand. A six-light bar sits in an ImagePanel next to
 * one button per mode, a size field and an exit button. Each button handler sets a colour and then
 * a mode on the shared bar. The text field resizes the lights and repacks the window.
 */
package uiutil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class LightTest extends Frame implements ActionListener, TextListener
{
   private static LightBar lights;
   private static Button onButton;
   private static Button offButton;
   private static Button leftButton;
   private static Button rightButton;
   private static Button flashButton;
   private static Button bounceButton;
   private static TextField sizeField;
   private static Button exitButton;
	
   public LightTest()
   {
		setTitle("Light Test");
		setLayout(new BorderLayout());
		setBackground(Color.gray);
		ImagePanel imgp;
		add("Center", imgp = new ImagePanel());
		
		imgp.add(lights = new LightBar(6));
		// A diameter of 6 is at or below LightBar's small threshold of 7, so the lights start as
		// squares.
		lights.setLightDiameter(6);
	
		imgp.add(onButton = new Button("On"));
		onButton.addActionListener(this);
		imgp.add(offButton = new Button("Off"));
		offButton.addActionListener(this);
		imgp.add(leftButton = new Button("Left"));
		leftButton.addActionListener(this);
		imgp.add(rightButton = new Button("Right"));
		rightButton.addActionListener(this);
		imgp.add(flashButton = new Button("Flash"));
		flashButton.addActionListener(this);
		imgp.add(bounceButton = new Button("Bounce"));
		bounceButton.addActionListener(this);
		
		imgp.add(sizeField = new TextField("6", 3));
		sizeField.addTextListener(this);
		
		imgp.add(exitButton = new Button("Exit"));
		exitButton.addActionListener(this);
		
		// pack sizes the window from the components' preferred sizes, which for the bar follow its
		// diameter, gap and pads.
		pack();
	}
	
	/*********************************************************************/
	
	public static void main(String args[])
	{
		(new LightTest()).show();
	}
	
	/*********************************************************************/

	public void actionPerformed(ActionEvent ae)
	{
		Object source = ae.getSource();
		
		if (source.equals(onButton))
		{
			// Colour is set before mode, so the repaint from setMode already shows the new colour.
			lights.setColor(Color.green);
			lights.setMode(LightBar.MODE_ON);
		}
		else if (source.equals(offButton))
		{
			lights.setMode(LightBar.MODE_OFF);
		}
		else if (source.equals(leftButton))
		{
			lights.setColor(new Color(0, 255, 255));
			lights.setMode(LightBar.MODE_MOVE_LEFT);
		}
		else if (source.equals(rightButton))
		{
			lights.setColor(new Color(0, 255, 255));
			lights.setMode(LightBar.MODE_MOVE_RIGHT);
		}
		else if (source.equals(flashButton))
		{
			lights.setColor(Color.red);
			lights.setMode(LightBar.MODE_FLASH);
		}
		else if (source.equals(bounceButton))
		{
			lights.setColor(new Color(0, 255, 255));
			lights.setMode(LightBar.MODE_BOUNCE);
		}
		else if (source.equals(exitButton))
		{
			System.exit(0);
		}
	}
	
    /**************************************************************************/

   public void textValueChanged(TextEvent te)
   {
		// Runs on every edit, so partial text such as an empty field also reaches the parse.
		String strVal = sizeField.getText();
		int val = 6;
		try
		{
			val = new Integer(strVal).intValue();
			
			lights.setLightDiameter(val);
			// Repacking after a size change lets the window grow or shrink to the bar's new
			// preferred size.
			pack();
		}
		catch (NumberFormatException nfe)
		{
			// Non-numeric text is only reported; the lights keep their current diameter.
			nfe.printStackTrace();	
		}
    }
}
