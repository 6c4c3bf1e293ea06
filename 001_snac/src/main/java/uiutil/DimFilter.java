/*
 * Works as an RGBImageFilter: the constructor splits the packed tint into channels once, and
 * filterRGB reuses them for every pixel.
 */
package uiutil;

import java.awt.image.RGBImageFilter;

//Blends each RGB color component halfway toward the given tint color,
//keeping the alpha unchanged
class DimFilter extends RGBImageFilter {
    private int redTint;
    private int greenTint;
    private int blueTint;
    private int colorTint;
    
    public DimFilter(int tint) {
        // The result depends only on the color, not on x or y, so AWT may filter an indexed
        // image's palette instead of each pixel.
        canFilterIndexColorModel = true;
        redTint   = (tint & 0xff0000) >> 16;
        greenTint = (tint & 0xff00) >> 8;
        blueTint  = (tint & 0xff);
    }
    
    public int filterRGB(int x, int y, int rgb) {
        int alpha = (rgb & 0xff000000);
        int red   = ((rgb & 0xff0000) >> 16);
        int green = ((rgb & 0xff00) >> 8);
        int blue  = (rgb & 0xff);
        // Example: red 200 with a tint red of 0 gives 100; an average of two 0–255 values stays in
        // 0–255.
        red = (red + redTint) / 2;
        green = (green + greenTint) / 2;
        blue = (blue + blueTint) / 2;
        return alpha | (red << 16) | (green << 8) | blue;
            
    }
}
