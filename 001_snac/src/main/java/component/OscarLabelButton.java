/*
 * Builds image buttons from skin images fetched through Oscar.images. The static helpers load
 * normal, pressed and highlighted images for a named button and derive a dimmed disabled image
 * from the normal one; they then either create a new ImageButton or restyle an existing one. An
 * OscarLabelButton instead assembles each state from left, repeated center and right blank pieces,
 * draws its label on top, and caches the result in Oscar.images under the piece name plus the
 * label. These images are built on addNotify or changeButton, after which the label field is
 * cleared and etchedLabel keeps the text.
 */
package component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import main.Oscar;

import uiutil.ImageButton;
import uiutil.ImagePanel;
import uiutil.ImageStore;
import uiutil.UIPack;

public class OscarLabelButton extends ImageButton {

    /**
     * One shared font is used both to measure and to draw the label, so the computed widths match
     * the drawn text.
     */
    private static final Font font = new Font("Dialog", Font.PLAIN,  12);

    private UIPack pack;
    Component observer;
    private String etchedLabel;

    public OscarLabelButton() {
    }

    /**
     * The observer supplies font metrics and createImage, so it has to be set before addNotify
     * builds the images.
     */
    public OscarLabelButton(String label, UIPack pack, Component observer) {
        this.label = label;
        this.etchedLabel = label;
        this.pack = pack;
        this.observer = observer;
	}

    public String getLabel() {
        /* label is cleared once the button images are built,
         * so fall back to the saved copy.
         */
        return (label == null) ? etchedLabel : label;
    }

    /**
     * label is restored from etchedLabel because the previous build cleared it; the images are
     * rebuilt each time a peer is created.
     */
    public void addNotify() {
        super.addNotify();
        this.label = getLabel();
        this.etchedLabel = label;
        createImages();
    }

    public void destroy() {
        pack = null;
        observer = null;
        super.destroy();
    }

    /**
     * Keeps pack and observer so the images can be rebuilt on a later addNotify; destroy releases them.
     */
    public void removeNotify() {
        super.removeNotify();
    }

    /**
     * Swaps the label and image sources and rebuilds at once, whereas the constructor waits for
     * addNotify.
     */
    public void changeButton(String label, UIPack pack, Component observer) {
        this.pack = pack;
        this.observer = observer;
        this.label = label;
        this.etchedLabel = label;
        createImages();
    }


    /**
     * Slots 0 to 2 hold the normal, pressed and highlighted images, and slot 3 gets a dimmed copy
     * of the normal image named from its loaded name plus DISABLED. setImages takes them in the
     * order normal, pressed, disabled, highlighted.
     */
    public static void changeImageButton(ImageButton button,
										 UIPack pack,
										 Component observer,
										 String name) {

		String imageNames[] = new String[4];
		String realNames[] = new String[4];

		imageNames[0] = ImageStore.makeName(name + ImageStore.NORMAL);
		imageNames[1] = ImageStore.makeName(name + ImageStore.PRESSED);
		imageNames[2] = ImageStore.makeName(name + ImageStore.HIGHLIGHTED);
		imageNames[3] = null;

		Image images[] = Oscar.images.getImages(pack, imageNames, observer,
												true, false, realNames);
		images = Oscar.images.getMissingButtonImages(images, observer);

		images[3] = Oscar.images.makeDimImage(images[0], observer,
											  realNames[0] + ImageStore.DISABLED);

		button.setImages(images[0], images[1], images[3], images[2]);

    }

    /**
     * Loads images the same way as changeImageButton but returns a new ImageButton instead of
     * restyling one.
     */
    public static ImageButton makeImageButton(UIPack pack,
											  Component observer,
											  String name) {

		String imageNames[] = new String[4];
		String realNames[] = new String[4];

		imageNames[0] = ImageStore.makeName(name + ImageStore.NORMAL);
		imageNames[1] = ImageStore.makeName(name + ImageStore.PRESSED);
		imageNames[2] = ImageStore.makeName(name + ImageStore.HIGHLIGHTED);
		imageNames[3] = null;

		Image images[] = Oscar.images.getImages(pack, imageNames, observer,
												true, false, realNames);
		images = Oscar.images.getMissingButtonImages(images, observer);

		images[3] = Oscar.images.makeDimImage(images[0], observer,
											  realNames[0] + 4);
		return new ImageButton(images[0], images[1], images[3], images[2]);

    }

    private void createImages() {

		String imageNames[] = new String[12];
		String realNames[] = new String[12];

		// Three groups of four names hold the left, center and right pieces, each with normal,
		// pressed, highlighted and a null slot. State i therefore uses images[i], images[i + 4]
		// and images[i + 8].
		imageNames[0] = ImageStore.makeName("BlankL" + ImageStore.NORMAL);
		imageNames[1] = ImageStore.makeName("BlankL" + ImageStore.PRESSED);
		imageNames[2] = ImageStore.makeName("BlankL" + ImageStore.HIGHLIGHTED);
		imageNames[3] = null;

		imageNames[4] = ImageStore.makeName("BlankC" + ImageStore.NORMAL);
		imageNames[5] = ImageStore.makeName("BlankC" + ImageStore.PRESSED);
		imageNames[6] = ImageStore.makeName("BlankC" + ImageStore.HIGHLIGHTED);
		imageNames[7] = null;

		imageNames[8] = ImageStore.makeName("BlankR" + ImageStore.NORMAL);
		imageNames[9] = ImageStore.makeName("BlankR" + ImageStore.PRESSED);
		imageNames[10] = ImageStore.makeName("BlankR" + ImageStore.HIGHLIGHTED);
		imageNames[11] = null;

		Image images[] = Oscar.images.getImages(pack, imageNames, observer,
												true, false, realNames);
		images = Oscar.images.getMissingButtonImages(images, observer);


		// A missing label is drawn as "Unknown".
		if (label == null) {
			label = "Unknown";
		}

        FontMetrics fm = observer.getFontMetrics(font);
		// Baseline example: a piece height of 24, ascent 12 and descent 3 give a text height of 15
		// and y = (24 - 4 - 15) / 2 + 15 - 3 = 14.
		Rectangle stringRect = new Rectangle(0, 0, 0, 0);
		stringRect.width = fm.stringWidth(label);
		stringRect.height = fm.getAscent() + fm.getDescent();

        // find middle using left top
        stringRect.y = (images[0].getHeight(observer) - 4 -
            stringRect.height) / 2 + stringRect.height - fm.getDescent();

		int width = images[0].getWidth(observer);
		int middleWidth = images[4].getWidth(observer);


		// Adds center pieces until the inner width reaches the text width. With a left width of
		// 10, BUTTON_MARGIN 2, a center width of 5 and text 30 wide, the widths tried are 16, 21,
		// 26 and 31, so count is 3 and totalWidth is 31.
		int count = 0;
		int totalWidth = 0;

		while ( ((totalWidth = 2 * width - 2 * ImageStore.BUTTON_MARGIN +
				 count * middleWidth ) < stringRect.width)) {
			count++;
		}

        //find middle
        stringRect.x = (totalWidth + 2 * ImageStore.BUTTON_MARGIN - stringRect.width) / 2;

		// In that example the image is totalWidth + 2 * BUTTON_MARGIN = 35 wide, and the text
		// starts at (35 - 30) / 2 = 2.
		Graphics g;
		String realName;
		Image buttonImage;
		ImagePanel panel;
		Image tile = null;

		Image finalImages[] = new Image[4];

		// An ImagePanel observer lends its tile as the background. Otherwise red fills the image,
		// and makeTransparent later turns that red into transparency.
		if (observer instanceof ImagePanel) {
			panel = (ImagePanel)observer;
			tile = panel.getTile();
		}

		for (int i = 0; i < 3; i++) {
			realName = realNames[i] + " " + label;
			// The cache key is the piece name plus the label, so buttons with the same skin and
			// text share images that are drawn only once.
			buttonImage = (Image)Oscar.images.get(realName);


			if (buttonImage == null) {


				buttonImage = observer.createImage(totalWidth + 2 * ImageStore.BUTTON_MARGIN,
												   images[i].getHeight(observer));

				g = buttonImage.getGraphics();


				if (tile != null) {
					g.drawImage(tile, 0, 0, observer);
				} else {
					g.setColor(Color.red);
					g.fillRect(0, 0, buttonImage.getWidth(observer),
								   buttonImage.getHeight(observer));
				}
				g.drawImage(images[i], 0, 0, observer);

				// Center pieces start right after the left piece, and the right piece follows the
				// last one; with count 3 and width 10 it lands at x = 25.
				for (int j = 0; j < count; j++) {

					g.drawImage(images[i + 4], width + j * middleWidth, 0, observer);
				}
				g.drawImage(images[i + 8], width + count * middleWidth , 0, observer);

				g.setColor(Color.white);
				g.setFont(font);

				// The pressed state shifts the text 3 pixels right and down.
				if (i == 1) {
					g.drawString(label, stringRect.x + 3,
								 stringRect.y + 3);

				} else {
					g.drawString(label, stringRect.x, stringRect.y);
				}

				buttonImage = ImageStore.makeTransparent(buttonImage, Color.red, this);
				finalImages[i] = buttonImage;
				Oscar.images.put(realNames[i] + " " + label, buttonImage);
			} else  {
				finalImages[i] = buttonImage;
			}
		}

		// The disabled image is a dimmed normal image, cached under its own name that includes the
		// label.
		finalImages[3] = Oscar.images.makeDimImage(finalImages[0], observer,
											  realNames[0] + ImageStore.DISABLED +
											  " " + label);
		// After this build, getLabel and addNotify fall back to etchedLabel for the text.
		label = null;
		setImages(finalImages[0], finalImages[1], finalImages[3], finalImages[2]);
    }
}
