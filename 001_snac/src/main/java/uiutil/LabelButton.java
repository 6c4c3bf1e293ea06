/*
 * Builds a button whose face is an image with its text label drawn beneath it. The constructors
 * only store the four state images and the label. Once the component is added, addNotify renders
 * each image with the label into a new image and passes the four results to setImages. After
 * rendering, the inherited label is cleared, so the text lives on in etchedLabel, which getLabel
 * and later rebuilds read.
 */
package uiutil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class LabelButton extends ImageButton
{
	private String etchedLabel;
	
	private Image image;
	private int ypadding;
	/**
	 * Unlabelled source images for each state; makeButtonImages reads these on every rebuild, so a
	 * label is never drawn onto an already labelled image.
	 */
	private Image standard, pushed, disabled, rollover;
	
	public LabelButton()
	{
		super();
	}
	
	public LabelButton(Image standard, String label)
	{
		this(standard, standard, standard, standard, label, 0);
	}
	
	public LabelButton(Image standard, String label, int ypadding)
	{
		this(standard, standard, standard, standard, label, ypadding);
	}
	
	public LabelButton(Image standard, Image pushed, Image disabled, Image rollover, String label)
	{
		this(standard, pushed, disabled, rollover, label, 0);
	}
		
	public LabelButton(Image standard, Image pushed, Image disabled, Image rollover, String label, int ypadding)
	{
		super();
		this.label = label;
		etchedLabel = label;
		this.ypadding = ypadding;
		this.standard = standard;
		this.pushed = pushed;
		this.disabled = disabled;
		this.rollover = rollover;
	}
	
	public String getLabel()
	{
		if (label == null)
			return etchedLabel;
		return label;
	}
	
	public void addNotify()
	{
		super.addNotify();
		// makeButtonImages leaves label null, so it is restored here before makeLabelImage
		// measures and draws it again.
		label = etchedLabel;
		// Rendering waits until after super.addNotify because createImage yields null for a
		// component that is not yet displayable.
		makeButtonImages();
	}
	
	public void destroy()
	{
		// Flush images for GC.
		image = null;
		standard = null;
		pushed = null;
		disabled = null;
		rollover = null;
		
		super.destroy();
	}
	
	public void removeNotify()
	{
		// The images are kept, so a button removed and re-added still has them; destroy releases them.
		super.removeNotify();
	}
	
	public void changeButton(Image standard, String label)
	{
		this.image = standard;
		this.label = label;
		etchedLabel = label;
		makeButtonImages();
	}
	
	private Image makeLabelImage(Image img)
	{
		if (img == null)
			return null;
			
		Font font = super.getFont();

		image = img;
		FontMetrics fontMetrics = null;
		FontMetrics tempM = null;
		int strWidth = 0;
		int strHeight = 0;
		int descent = 0;
		
		fontMetrics = getFontMetrics(font);
		if (fontMetrics != null)
		{
			strWidth = fontMetrics.stringWidth(label);
			strHeight = fontMetrics.getHeight();
			// The text baseline sits this far above the bottom edge: the font descent plus half
			// the ascent.
			descent = fontMetrics.getDescent() + (fontMetrics.getAscent() / 2);
		}
		
		int imgWidth = image.getWidth(this);
		int imgHeight = image.getHeight(this);
		
		// Example: a 60-pixel label over a 40 by 30 image, with 15-pixel text and ypadding 4,
		// gives a 60 by 49 canvas.
		width = Math.max(strWidth, imgWidth);
		height = strHeight + ypadding + imgHeight;
		
		Image labelImage = createImage(width, height);
		Graphics g = labelImage.getGraphics();
		
		// Fill with transparent background.
		g.setColor(Color.cyan);
		g.setFont(font);
		g.fillRect(0, 0, width, height);
		
		// Draw graphic representation.
		int xOffset = 0;
		// With those numbers the image is centred at x = 10 and the label is drawn at x = 0;
		// whichever of the two is narrower is the one shifted.
		if (strWidth > imgWidth)
			xOffset = (strWidth - imgWidth) / 2;
		g.drawImage(image, xOffset, 0, this);
		
		// Draw label string.
		xOffset = 0;
		if (strWidth < imgWidth)
			xOffset = (imgWidth - strWidth) / 2;
		g.setColor(Color.black);
		g.drawString(label, xOffset, height - descent);
		
		// The cyan fill marks the background and is handed to makeTransparent as the colour to
		// clear.
		return ImageStore.makeTransparent(labelImage, Color.cyan, this);
	}
	
	private void makeButtonImages()
	{
		// The plain images stay in their fields, so each addNotify draws the label under them once.
		Image labelledStandard = makeLabelImage(standard);
		Image labelledPushed = makeLabelImage(pushed);
		Image labelledDisabled = makeLabelImage(disabled);
		Image labelledRollover = makeLabelImage(rollover);
		
		label = null;
		setImages(labelledStandard, labelledPushed, labelledDisabled, labelledRollover);
	}
}
