/*
 * Holds a font with its name, style, size and metrics, and caches the descent taken from metrics,
 * which must be non-null.
 */
package uiutil;

import java.awt.Font;
import java.awt.FontMetrics;

class FontInfo
{
    static int PLAIN     = 0;
    static int BOLD      = 1;
    static int ITALIC    = 2;
    /**
     * Sits above the bits of PLAIN, BOLD and ITALIC, so it can be OR'd into a style.
     */
    static int UNDERLINE = 1024;

    public String name;
    public int style;
    public int size;
    public Font font;
    public FontMetrics metrics;
    public int descent;

    FontInfo(String name,
             int style,
             int size,
             Font font,
             FontMetrics metrics)
    {
        this.name = name;
        this.style = style;
        this.size = size;
        this.font = font;
        this.metrics = metrics;
        this.descent = metrics.getDescent();
    }
}
