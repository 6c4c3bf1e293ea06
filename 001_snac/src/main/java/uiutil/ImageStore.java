package uiutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;
import java.awt.image.RGBImageFilter;
import java.util.Hashtable;

/**
 * Cache of loaded images over MediaStore. An image named "Logo" is the file Logo.gif of the pack's
 * tool, or of the shared pack. Images come back fully loaded; missing art comes back as a blank
 * (transparent) placeholder of MINI_ICON_SIZE, never null.
 */
public class ImageStore extends Hashtable
{
    /** Button faces, numbered as ImageButton numbers its states. */
    public static final int NORMAL = 0;
    public static final int HIGHLIGHTED = 1;
    public static final int PRESSED = 2;
    public static final int DISABLED = 4;
    public static final int BUTTON_MARGIN = 2;

    public static final int MINI_ICON_SIZE = 16;

    /**
     * Index class code + 1 (code -1: no class, also the icon shown when classes are hidden);
     * the selected row variants of codes 0-4 follow at class code + 6.
     */
    public static final String CLASS_ICON_FILES[] = {
        "NoClass", "DT", "NBFree", "NBPay", "AOL16", "Admin",
        "DTSel", "NBFreeSel", "NBPaySel", "AOL16Sel", "AdminSel" };
    public static final String CLASS_ICON_LABELS[] = {
        "Unknown", "Trial", "Free", "Pay", "Online Service", "Administrator" };
    /** Signed on, signed off, and their selected row variants. */
    public static final String LOG_ICON_FILES[] = {
        "Signon", "Signoff", "SignonSel", "SignoffSel" };

    /** MediaStore's shared pack, used for a null pack. */
    private static final String SHARED = "share";

    /**
     * Created once and shared by every missing image; it is never put in the table.
     */
    private Image blank;

    public static String makeName(String name)
    {
        // For example, "Buddy List" becomes "Buddy_List".
        return name.replace(' ', '_');
    }

    public Image getImage(UIPack pack, String name, Component observer, boolean cache)
    {
        Image image = findImage(pack, name, observer, cache);
        if (image == null)
            image = getBlank(observer);
        return image;
    }

    public Image[] getImages(UIPack pack, String names[], Component observer, boolean cache)
    {
        return getImages(pack, names, observer, cache, true, null);
    }

    /**
     * Null names stay null. Without placeholder, missing art stays null too (getMissingButtonImages
     * fills it). realNames, if given, gets the cache key of each name.
     */
    public Image[] getImages(UIPack pack, String names[], Component observer, boolean cache,
                             boolean placeholder, String realNames[])
    {
        Image images[] = new Image[names.length];
        for (int i = 0; i < names.length; i++)
        {
            if (names[i] == null)
                continue;
            if (realNames != null)
                realNames[i] = realName(pack, names[i]);
            if (placeholder)
                images[i] = getImage(pack, names[i], observer, cache);
            else
                images[i] = findImage(pack, names[i], observer, cache);
        }
        return images;
    }

    /**
     * Groups of four: normal, pressed, highlighted, free. A missing normal face becomes the blank,
     * a missing pressed or highlighted face the normal one. The fourth slot is left alone.
     */
    public Image[] getMissingButtonImages(Image images[], Component observer)
    {
        // A trailing group with fewer than three slots is skipped: length 6 handles only i=0, and
        // length 7 handles i=0 and i=4.
        for (int i = 0; i + 2 < images.length; i += 4)
        {
            if (images[i] == null)
                images[i] = getBlank(observer);
            if (images[i + 1] == null)
                images[i + 1] = images[i];
            if (images[i + 2] == null)
                images[i + 2] = images[i];
        }
        return images;
    }

    /** The image blended halfway to light grey, cached under key. */
    public Image makeDimImage(Image image, Component observer, String key)
    {
        // Dim images share this table with image and meter keys, so key must not clash with
        // "tool/name" or "meter ..." keys.
        Image dim = (Image) get(key);
        if (dim == null)
        {
            dim = observer.createImage(new FilteredImageSource(image.getSource(),
                                                               new DimFilter(Color.lightGray.getRGB())));
            loadFiltered(dim, observer);
            put(key, dim);
        }
        return dim;
    }

    /** A copy of the image where pixels of the key colour are transparent. */
    public static Image makeTransparent(Image image, Color key, Component observer)
    {
        Image transparent = observer.createImage(new FilteredImageSource(image.getSource(),
                                                                         new KeyFilter(key.getRGB())));
        // Not cached, so each call filters the image again.
        loadFiltered(transparent, observer);
        return transparent;
    }

    public Image evilIcon(int evil, Component observer, boolean normal)
    {
        return meterImage(evil, 1, observer, normal);
    }

    public Image idleIcon(int idle, Component observer, boolean normal)
    {
        return meterImage(idle, 2, observer, normal);
    }

    /**
     * Draws a meter at 0,0 in MINI_ICON_SIZE: a frame filled from the bottom by the warning level
     * (type 1, full at 100) or the idle minutes (type 2, full at 60). Values below 1 draw it empty.
     */
    public void paintIcon(Graphics g, int value, int type)
    {
        int size = MINI_ICON_SIZE;
        int bar = barHeight(value, type);
        g.setColor(Color.black);
        g.drawRect(size / 4, 0, size / 2 - 1, size - 1);
        g.fillRect(size / 4, size - 1 - bar, size / 2, bar);
    }

    /** The meter of paintIcon as an image: black for normal rows, white for selected ones. */
    private Image meterImage(int value, int type, Component observer, boolean normal)
    {
        int size = MINI_ICON_SIZE;
        int bar = barHeight(value, type);
        // Cached by bar height, not by value: idle 30 and 31 both give bar 7 (30*14/60, 31*14/60)
        // and share one image.
        String key = "meter " + type + " " + bar + " " + normal;
        Image image = (Image) get(key);
        if (image != null)
            return image;
        // Opaque black or white; the untouched pixels stay 0, which is fully transparent.
        int colour = normal ? 0xff000000 : 0xffffffff;
        int pixels[] = new int[size * size];
        for (int y = 0; y < size; y++)
            for (int x = size / 4; x < size / 4 + size / 2; x++)
                if (x == size / 4 || x == size / 4 + size / 2 - 1 || y == 0 || y >= size - 1 - bar)
                    pixels[y * size + x] = colour;
        image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(size, size, pixels, 0, size));
        IUtil.loadImage(observer, image);
        put(key, image);
        return image;
    }

    private static int barHeight(int value, int type)
    {
        int full = (type == 1) ? 100 : 60;
        if (value < 1)
            return 0;
        // Inside rows run from 1 to 14: warning 50 gives 50*14/100 = 7, warning 150 is capped at
        // 100 and gives 14, and warning 7 truncates to 0.
        return Math.min(value, full) * (MINI_ICON_SIZE - 2) / full;
    }

    private Image findImage(UIPack pack, String name, Component observer, boolean cache)
    {
        String key = realName(pack, name);
        Image image = (Image) get(key);
        if (image != null)
            return image;
        // A null result is taken as missing art.
        image = MediaStore.getImage(toolName(pack), name + ".gif", cache);
        if (image == null)
            return null;
        IUtil.loadImage(observer, image);
        // A file that does not decode counts as missing.
        if (image.getWidth(observer) < 0)
            return null;
        // An image loaded without cache is fetched and loaded again on every call.
        if (cache)
            put(key, image);
        return image;
    }

    /**
     * A filtered copy of an off-screen image is made at once; the MediaTracker alone stops watching
     * it after the first frame, which drops it before it is complete, so the observer watches too.
     */
    private static void loadFiltered(Image image, Component observer)
    {
        observer.prepareImage(image, observer);
        IUtil.loadImage(observer, image);
    }

    private Image getBlank(Component observer)
    {
        if (blank == null)
        {
            int size = MINI_ICON_SIZE;
            blank = Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(size, size, new int[size * size], 0, size));
            IUtil.loadImage(observer, blank);
        }
        return blank;
    }

    private static String toolName(UIPack pack)
    {
        return (pack == null) ? SHARED : pack.getName();
    }

    private static String realName(UIPack pack, String name)
    {
        return toolName(pack) + "/" + name;
    }

    /** Turns pixels of one colour transparent. */
    static class KeyFilter extends RGBImageFilter
    {
        private int key;

        KeyFilter(int key)
        {
            // Lets the filter work on the colour table alone; this holds only because filterRGB
            // ignores x and y.
            canFilterIndexColorModel = true;
            // Alpha is dropped so the match compares RGB only.
            this.key = key & 0xffffff;
        }

        public int filterRGB(int x, int y, int rgb)
        {
            // key has alpha 0, so the pixel keeps its RGB but becomes fully transparent.
            if ((rgb & 0xffffff) == key)
                return key;
            return rgb;
        }
    }
}
