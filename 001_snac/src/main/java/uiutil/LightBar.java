/*
 * Draws a row of round or square indicator lights over a slice of the parent's background, and can
 * animate them on its own thread. setBackground copies the parent's image region and draws the
 * light outlines once into an offscreen image. paint then fills the lights for the current mode
 * straight onto that image and copies it to the screen. setMode sets the shared displayMode and,
 * for the four animated modes, starts an animator thread that steps animationIndex and calls
 * repaint every animationDelay milliseconds.
 */
package uiutil;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class LightBar extends Canvas implements Runnable
{
	/**
	 * Mode codes compared by setMode, run and paint; values 2 to 5 are the animated ones.
	 */
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_MOVE_RIGHT = 2;
	public static int MODE_MOVE_LEFT = 3;
	public static int MODE_FLASH = 4;
	public static int MODE_BOUNCE = 5;
	
	private int displayMode;
	private Color lightColor;
	private int lightDiameter = 8;
	private int lightCount = 5;
	private int lightGap = 2;
	private int hPad = 5;
	private int vPad = 5;
	private Image background;
	/**
	 * Volatile so the running thread sees when setMode or removeNotify replace or clear it, which
	 * is how that thread is stopped.
	 */
	private volatile Thread animator;
	/**
	 * Its meaning depends on the mode: the lit light for the move modes, 0 or 1 for flash, and a
	 * signed position for bounce.
	 */
	private int animationIndex;
	private int animationDelay;

	private Color OffColor = new Color(75, 75, 75);
	private Color BorderColor = Color.black;
	private int SmallDiameter = 7;
	
	/**************************************************************************/
	
	public LightBar(int lightCount)
	{
		this.lightCount = lightCount;
		lightColor = new Color(0, 172, 255);
		animator = null;
		animationIndex = 0;
		animationDelay = 150;
	}
	
	/**************************************************************************/
	
	public void setColor(Color color)
	{
		lightColor = color;
		repaint();
	}
	
	/**************************************************************************/
	
	public void setLightDiameter(int size)
	{
		lightDiameter = size;
		doLayout();
		// Cleared so paint rebuilds the outlines at the new size instead of drawing over the old
		// ones.
		background = null;
		repaint();
	}
	
	/**************************************************************************/
	
	public void setLightGap(int size)
	{
		lightGap = size;
		doLayout();
		setBackground();
		repaint();
	}
	
	/**************************************************************************/
	
	public void setMode(int mode)
	{
		displayMode = mode;
	
		// Stop running thread.
		if (animator != null)
		{
			// Only one animator thread runs at a time; the old one is told to end before a new one
			// starts.
			animator.interrupt();
			// The old thread is woken from its sleep by the interrupt, then leaves its loop
			// because animator no longer refers to it.
			animator = null;
		}
		
		if ((displayMode == MODE_MOVE_RIGHT) ||
			(displayMode == MODE_MOVE_LEFT) ||
			(displayMode == MODE_FLASH) ||
			(displayMode == MODE_BOUNCE))
		{
			animator = new Thread(this);
			animator.start();
		}
		
		repaint();
	}
	
	/**************************************************************************/
	
	public void setPads(int x, int y)
	{
		hPad = x;
		vPad = y;
		doLayout();
		setBackground();
		repaint();
	}
	
	/**************************************************************************/
	
	public Dimension getMinimumSize()
	{
		Dimension dim = new Dimension();
		
		// Example with the defaults of five 8-pixel lights, 2-pixel gaps and 5-pixel pads: 10 + 40
		// + 8 = 58 wide and 10 + 8 = 18 high.
		dim.width = (2 * hPad) + (lightCount * lightDiameter) + ((lightCount - 1) * lightGap);
		dim.height = (2 * vPad) + lightDiameter;
		
		return dim;
	}
	
	/**************************************************************************/
	
	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}

	/**************************************************************************/

	public void run()
	{
		// Runs only while this thread is still the one setMode last started.
		while (animator == Thread.currentThread())
		{
			if (displayMode == MODE_MOVE_RIGHT)
			{
				animationIndex++;
				if (animationIndex >= lightCount)
					animationIndex = 0;
			}
			else if (displayMode == MODE_MOVE_LEFT)
			{
				animationIndex--;
				if (animationIndex < 0)
					animationIndex = lightCount - 1;
			}
			else if (displayMode == MODE_FLASH)
			{
				if (animationIndex != 0)
					animationIndex = 0;
				else
					animationIndex = 1;
			}
			else if (displayMode == MODE_BOUNCE)
			{
				// Stepping past the last light jumps to a negative index, and paint draws its
				// absolute value. With five lights the lit positions run 0 to 4, then 3, 2, 1, 0
				// and back up, with neither end shown twice.
				animationIndex++;
				if (animationIndex >= lightCount)
					animationIndex = -lightCount + 2;
			}
		
			repaint();
			
			try { Thread.sleep(animationDelay); }
			catch (InterruptedException ie) { }
		}
	}
	
	/**************************************************************************/

	public void paint(Graphics g)
	{
		if (background == null)
			setBackground();
		if (background == null)
			return;
			
		// Lights are painted onto the cached image itself, so each frame overwrites the previous
		// fills.
		Graphics gBack = background.getGraphics();

				
		if (displayMode == MODE_OFF)
		{
			paintLights(gBack, OffColor);
		}
		else if (displayMode == MODE_ON)
		{
			paintLights(gBack, lightColor);
		}
		else if ((displayMode == MODE_MOVE_RIGHT) ||
				(displayMode == MODE_MOVE_LEFT))
		{
			paintLights(gBack, lightColor, animationIndex);
		}
		else if (displayMode == MODE_FLASH)
		{
			if (animationIndex == 0)
				paintLights(gBack, OffColor);
			else
				paintLights(gBack, lightColor);
		}
		else if (displayMode == MODE_BOUNCE)
		{
			if (animationIndex < 0)
				paintLights(gBack, lightColor, -animationIndex);
			else
				paintLights(gBack, lightColor, animationIndex);
		}
		g.drawImage(background, 0, 0, this);
	}
	
	/**************************************************************************/
	
	private void paintLights(Graphics g, Color color)
	{
		g.setColor(color);
		int x, y; 
		for (int i = 0; i < lightCount; i++)
		{
			if (lightDiameter <= SmallDiameter)
			{
				// The +1 inset keeps the fill of lightDiameter - 2 inside the one-pixel outline
				// that setBackground drew at the same spot.
				x = hPad + (i * (lightDiameter + lightGap)) + 1;
				y = vPad + 1;
				g.fillRect(x, y, lightDiameter - 2, lightDiameter - 2);
			}
			else
			{
				x = hPad + (i * (lightDiameter + lightGap)) + 1;
				y = vPad + 1;
				// Larger lights leave a one-pixel ring of the border-coloured disc from
				// setBackground showing around the fill.
				g.fillArc(x, y, lightDiameter - 2, lightDiameter - 2, 0, 360);
			}
		}
	}
	
	/**************************************************************************/
	
	private void paintLights(Graphics g, Color color, int index)
	{
		// All lights are first reset to the off colour, so only the indexed one remains lit.
		paintLights(g, OffColor);
		g.setColor(color);
		int x, y;
		if (lightDiameter <= SmallDiameter)
		{
			x = hPad + (index * (lightDiameter + lightGap)) + 1;
			y = vPad + 1;
			g.fillRect(x, y, lightDiameter - 2, lightDiameter - 2);
		}
		else
		{
			x = hPad + (index * (lightDiameter + lightGap)) + 1;
			y = vPad + 1;
			g.fillArc(x, y, lightDiameter - 2, lightDiameter - 2, 0, 360);
		}
	}

	/**************************************************************************/

	public void removeNotify()
	{
		// Free up resources for GC.
		background = null;
		if (animator != null)
		{
			animator.interrupt();
			animator = null;
		}
		
		super.removeNotify();
	}
	
	/**************************************************************************/
	
	public void addNotify()
	{
		super.addNotify();
		// Restart any animation that removeNotify ended.
		if (animator == null)
			setMode(displayMode);
	}
	
	/**************************************************************************/
	
	private void setBackground()
	{
		Rectangle nb = getBounds();
		if (nb.width < 1)
			return;
		if (nb.height < 1)
			return;
		
		// The parent must be an ImageContainer; the cast throws ClassCastException otherwise.
		ImageContainer par = (ImageContainer) getParent();
		Image parBack = par.getBackground(nb.x, nb.y, nb.width, nb.height);
	
		background = createImage(nb.width, nb.height);
		Graphics gBack = background.getGraphics();

		// Draw parent background.
		gBack.drawImage(parBack, 0, 0, this);

		gBack.setColor(BorderColor);
		
		for (int i = 0; i < lightCount; i++)
		{
			if (lightDiameter <= SmallDiameter)
			{
				// Outline each small light with the border color.
				int x = hPad + (i * (lightDiameter + lightGap));
				int y = vPad;
				gBack.drawLine(x + 1, y, x + lightDiameter - 2, y);
				gBack.drawLine(x + 1, y + lightDiameter - 1, x + lightDiameter - 2, y + lightDiameter - 1);
				gBack.drawLine(x, y + 1, x, y + lightDiameter - 2);
				gBack.drawLine(x + lightDiameter - 1, y + 1, x + lightDiameter - 1, y + lightDiameter - 2);
			}
			else
			{
				// Each large light starts as a full disc in the border colour, which paintLights
				// later fills from one pixel inside.
				gBack.fillArc(hPad + (i * (lightDiameter + lightGap)), vPad, lightDiameter, lightDiameter, 0, 360);
			}
		}
	}
	
	/**************************************************************************/

	public void update(Graphics g)
	{
		// Overridden so AWT's default clearing of the area is skipped and the component only draws
		// its image.
		paint(g);
	}
	
	/**************************************************************************/
}
