package uiutil;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import util.Log;

/**
 * Canvas that draws a row of LEDs, either in one colour or split into red, yellow and green
 * regions set by setLimits.
 */
public class LedBar extends Canvas
{
	private int x0, x1, x2, x3;
	private double scale;
	private int value;
	private Color ledColor;
	private int litX, lastLitX;
	private int hPad = 10;
	private int vPad = 5;
	private int cWidth, rWidth, yWidth, gWidth;
	private Image background;
	private int W, H;
	private final int LED_WIDTH = 3;
	private final int BORDER = 2;
	
	private static Color DarkRed = new Color(51, 0, 0);
	private static Color DarkYellow = new Color(51, 51, 0);
	private static Color DarkGreen = new Color(0, 51, 0);
	private static Color DarkLed = new Color(51, 51, 51);
	private static Color Shading = new Color(102, 102, 102);
	private static Color Highlight = Color.white;
	private static Color BrightGreen = new Color(51, 204, 51);
	
	/*************************************************************************/
	
	public LedBar()
	{
		super();
	}
	
	/*************************************************************************/
	
	public LedBar(Color color)
	{
		super();
		ledColor = color;
	}
	
	/*************************************************************************/
	
	public void setBorders(int width, int height)
	{
		hPad = width;
		vPad = height;
		// Skipped until the component is laid out, because the sizes come from getSize.
		if (isValid())
		{
			calculateDimensions();
			calculateLitX();
			repaint();
		}
	}
	
	/*************************************************************************/
	
	public void setColor(Color color)
	{
		ledColor = color;
		
		calculateDimensions();
		repaint();
	}
	
	/*************************************************************************/
	
	public void setLimits(int lower1, int lower2, int upper1, int upper2)
	{
		x0 = lower1;
		x1 = lower2;
		x2 = upper1;
		x3 = upper2;
		
		calculateDimensions();
		calculateLitX();
		repaint();
	}
	
	/*************************************************************************/
	
	public void setValue(int val)
	{
		value = val;
		
		calculateLitX();
		repaint();
	}
	
	/*************************************************************************/
	
	private void calculateDimensions()
	{
		// Calculate full graph dimensions.
		Dimension d = getSize();
		H = d.height - (2 * vPad);
		W = d.width - (2 * hPad);
		
		// Calculate constants for mapping from values to pixels.
		// These calculations are basically segment definitions for the
		// graph, determining the widths of green, yellow and red
		// regions of the graph face.
		
		// Even dimensions for LED locations, odd dimensions for borders.
		int margins = 2 * BORDER;
		int spacing = LED_WIDTH + 1;
		
		// Make width a whole number of LED spaces.
		int spaces = W - margins;
		// Trims W down to a multiple of the LED pitch of 4 pixels. Example: 203 becomes 200.
		while ((W % spacing != 0) && (W > 0))
			W--;
		
		if (ledColor != null)
		{
			if (x3 != x0)
				scale = (double)spaces / (x3 - x0);
			cWidth = spaces;
			while (cWidth % spacing != 0)
			{
				if (cWidth <= 0)
					break;
				cWidth--;
			}
		}
		else
		{
			// Equal limits would divide by zero, so all regions get zero width.
			if (x3 == x0)
			{
				gWidth = yWidth = rWidth = 0;
				return;
			}
			// Pixels per value unit. Example: 200 spaces over limits 0 to 100 give 2.0.
			scale = (double)spaces / (x3 - x0);
			gWidth = (int) ((x3 - x2) * scale);
			while (gWidth % spacing != 0)
			{
				if (gWidth <= 0)
				{
					break;
				}
				gWidth--;
			}
			yWidth = (int) ((x2 - x1) * scale);
			while (yWidth % spacing != 0)
			{
				if (yWidth <= 0)
				{
					break;
				}
				yWidth--;
			}
			// Red takes whatever width green and yellow leave, so the three regions together never
			// exceed spaces.
			rWidth = (spaces - gWidth - yWidth);
			while (rWidth % spacing != 0)
			{
				if (rWidth <= 0)
				{
					break;
				}
				rWidth--;
			}
		}
	}
	
	/*************************************************************************/
	
	private void calculateLitX()
	{
		// Scale value according to mapping constants, and offset by
		// border width, if any.
		int newX = (int) ((value - x0) * scale + hPad);
		// Snaps the lit edge down to an LED boundary; the +1 below steps past the border line
		// drawn on that boundary.
		while (newX % (LED_WIDTH + 1) != 0)
		{
			if (newX <= 0)
				break;
			newX--;
		}
		
		lastLitX = litX;
		litX = newX + 1;
	}
		
	/*************************************************************************/
	
	private void fill(Graphics g, Color lColor, Color dColor, int x1, int y1, int width, int height, int litX, int lastLitX)
	{
		int start = x1;
		int end = x1 + width;

		// If start and end are entirely to right of litX, draw off-color fill.
		if (litX < x1)
		{
			g.setColor(dColor);
			for (int i = start; i < end; i += LED_WIDTH + 1)
				g.fillRect(i, y1, LED_WIDTH, height);
		}
		
		// If start and end are entirely to left of litX, draw on-color fill.
		else if (litX >= x1 + width)
		{
			g.setColor(lColor);
			for (int i = start; i < end; i += LED_WIDTH + 1)
				g.fillRect(i, y1, LED_WIDTH, height);
		}
		
		// If litX is within the range, draw on-color and off-color for either.
		else
		{
			int advance = LED_WIDTH + 1;
			
			// Draw on-color to litX.
			g.setColor(lColor);
			for (int i = start; i < litX; i += advance)
				g.fillRect(i, y1, LED_WIDTH, height);
				
			// Draw off-color from litX.
			g.setColor(dColor);
			for (int i = litX; i < end; i += advance)
				g.fillRect(i, y1, LED_WIDTH, height);
		}
	}
	
	/*************************************************************************/
	
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		
		calculateDimensions();
		calculateLitX();
		
		// If no background, do not try to create it.
		if (background == null)
			return;
			
		// Backgrounds may change size in response to layout changes.
		background = null;
		setBackground();
	}
		
	/*************************************************************************/
	
	public void paint(Graphics g)
	{
		// LED displays may not become active until after they have been
		// displayed.
		// Need to calculate scaling constants now, in order to be sure
		// to know the true dimensions of the component.
		if (background == null)
		{
			calculateDimensions();
			setBackground();
		}
		if (background == null)
			return;
		
		Graphics gBack = background.getGraphics();
		
		// Draw LEDs in three regions.
		int x1 = hPad + LED_WIDTH;
		int y1 = vPad + LED_WIDTH;
		
		if (ledColor != null)
		{
			fill(gBack, ledColor, DarkLed, x1, y1, cWidth, H - (2 * LED_WIDTH), litX, lastLitX);
		}
		else
		{
			fill(gBack, Color.red, DarkRed, x1, y1, rWidth, H - (2 * LED_WIDTH), litX, lastLitX);
			fill(gBack, Color.yellow, DarkYellow, x1 + rWidth, y1, yWidth, H - (2 * LED_WIDTH), litX, lastLitX);
			fill(gBack, BrightGreen, DarkGreen, x1 + rWidth + yWidth, y1, gWidth, H - (2 * LED_WIDTH), litX, lastLitX);
		}
		 
		// Out with the old, in with the new.
		g.drawImage(background, 0, 0, this);
	}
	
	/*************************************************************************/
	
	public void removeNotify()
	{
		// Free up image resources for GC.
		background = null;
		
		super.removeNotify();
	}
	
	/*************************************************************************/
	
	private void setBackground()
	{
		Rectangle nb = getBounds();
		// The parent must be an ImageContainer or this cast throws.
		ImageContainer par = (ImageContainer) getParent();
		Image parBack = par.getBackground(nb.x, nb.y, nb.width, nb.height);
		if (parBack == null)
			return;
		
		try
		{
			// createImage rejects negative sizes, which are logged and leave no background, so
			// nothing is painted.
			if (background == null)
				background = createImage(nb.width, nb.height);
		}
		catch (IllegalArgumentException iae)
		{
			Log.log("LedBar", Log.WARNING, "Negative value(s) in argument.");
		}
		if (background == null)
			return;
		Graphics gBack = background.getGraphics();
			
		// Draw parent background.
		gBack.drawImage(parBack, 0, 0, this);
		
		Color backColor = getBackground();
		
		// Draw shading and highlights around inside perimeter of
		// led canvas field.
		{
			// Top shading.
			gBack.setColor(Shading);
			gBack.drawLine(hPad, vPad, hPad + W - 1, vPad);
			gBack.drawLine(hPad + 1, vPad + 1, hPad + W - 2, vPad + 1);
			
			// Leading side shading.
			gBack.drawLine(hPad, vPad, hPad, vPad + H - 1);
			gBack.drawLine(hPad + 1, vPad + 1, hPad + 1, vPad + H - 2);
			
			// Bottom highlight.
			gBack.setColor(Highlight);
			gBack.drawLine(hPad + 1, vPad + H - 1, hPad + W - 1, vPad + H - 1);
			gBack.drawLine(hPad + 2, vPad + H - 2, hPad + W - 2, vPad + H - 2);
			
			// Trailing side highlight.
			gBack.drawLine(hPad + W, vPad, hPad + W, vPad + H - 1);
			gBack.drawLine(hPad + W - 1, vPad + 1, hPad + W - 1, vPad + H - 2);
		}
		
		// Fill with black outlined rectangle, inset from the shadows.
		gBack.setColor(Color.black);
		gBack.drawRect(hPad + 2, vPad + 2, W - 4, H - 5);
		// Vertical black lines every 4 pixels separate the LEDs.
		for (int x = hPad + 2; x < (hPad + 2 + W - 4); x += LED_WIDTH + 1)
			gBack.drawLine(x, vPad + 2, x, vPad + 2 + H - 5);
		
	}
	
	/*************************************************************************/
	
	public void update(Graphics g)
	{
		paint(g);
	}
	
	/*************************************************************************/
}
