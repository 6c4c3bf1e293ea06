/*
 * Makes every pixel opaque, with inverted red in the red channel and inverted blue in both green
 * and blue.
 */
package uiutil;

import java.awt.image.RGBImageFilter;

class HImageFilter extends RGBImageFilter {
  public HImageFilter() {
    canFilterIndexColorModel = true;
  }

  public int filterRGB(int x, int y, int rgb) {
    int r = (rgb >> 16) & 0xff;
    int b = rgb & 0xff;
    
    return 0xff000000 | (255-r) << 16 | (255-b) << 8 | (255-b);
  }
}
