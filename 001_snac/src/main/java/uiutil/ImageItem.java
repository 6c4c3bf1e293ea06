/*
 * Item that draws an image centred vertically on a line and returns the x where drawing ends.
 */
package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * An image item for use in subclasses of Items.
 */
public class ImageItem extends Item {
  private Image image;

  public void destroy() {
    image = null;
  }

  public ImageItem() {
    image = null;
  }

  public ImageItem(Image img) {
    // img must be non-null, and its width and height are read once, here.
    image = img;
    width = image.getWidth(null);
    height = image.getHeight(null);
  }

  public Image getImage() {
    return image;
  }

  public boolean isImage() {
    return true;
  }
 
  public void setImage(Image image) {
    // Width and height keep their earlier values.
    this.image = image;
  }

  public String toString() {
    return "ImageItem: "+((image != null)?image.toString():"null");
  }

  public int drawIt(Component caller, Graphics g, int x, int y, int baseline, Color bgColor) {
    g.setColor(bgColor);
    if (image != null) {
      // Centred on the baseline: with baseline 20 and height 10, the image is drawn at y+5.
      g.drawImage(image,x,y+(baseline - height)/2,null);
    }

    return x+width;
  }
}
