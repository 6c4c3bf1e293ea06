/*
 * Icon whose face is painted by Oscar.images.paintIcon from a fixed type and a settable value; set
 * stores the value and repaints only once the component is valid.
 */
package component;

import java.awt.Graphics;

import main.Oscar;

import uiutil.Icon;

class PaintedIcon extends Icon
{
  private int value;
  private int type;

  public PaintedIcon(int width, int height, int type)
  {
    super(width, height);
    this.type = type;
  }

  public void destroy()
  {
    super.destroy();
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    Oscar.images.paintIcon(g, value, type);
  }

  public void set(int value)
  {
    this.value = value;
    if (isValid())
      repaint();
  }
}
