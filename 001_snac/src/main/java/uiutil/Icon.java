/*
 * Component that draws one image centred within a fixed size, which is taken from the image or
 * given directly.
 */
package uiutil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A utility that just paints an image in a subclass of component.
 */
public class Icon extends Component {
  private Image image;
  private Dimension size;

  public void destroy() {
    image = null;
    size = null;
  }

  public Icon(Image i) {
    image = i;
    // With a null image, size stays null, so both size getters return null.
    if (image != null) {
      size = new Dimension(image.getWidth(this),image.getHeight(this));
    }
  }

  public Icon(int width, int height) {
    image = null;
    size = new Dimension(width,height);
  }

  public void paint(Graphics g) {
    if (image != null) {
      g.drawImage(image,(size.width-image.getWidth(this))/2,(size.height-image.getHeight(this))/2,this);
    }
  }

  public void setImage(Image i) {
    // Size is not recomputed, so a new image of another size is centred within the old size.
    image = i;
    if (isValid()) {
      repaint();
    }
  }

  public void update(Graphics g) {
    paint(g);
  }

  public Dimension getMinimumSize() {
    return size;
  }

  public Dimension getPreferredSize() {
    return size;
  }
}
