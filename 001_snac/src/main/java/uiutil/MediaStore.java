/*
 * Keeps a static registry from string keys to MediaStoreItem entries for per-tool GIF images and
 * AU sounds. addMedia registers entries from a ".uipack.jar" archive and a ".uipack" directory
 * next to a path. Registration records only names; getImage and getSound load the data on first
 * request and cache it in the entry's object field. Lookups build keys of the form
 * "tools/<tool>/<type>/<name>" and fall back to "tools/share/...", so the toolName given to
 * addMedia must carry that "tools/" prefix for lookups to find its entries.
 */
package uiutil;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;

import util.JarFile;

public class MediaStore
{
    /**
     * Maps keys such as toolName + "/images/" + file name to MediaStoreItem; shared by all
     * callers.
     */
    protected static Hashtable media = new Hashtable();
    /**
     * Type filters for addMedia: both kinds, sounds only, or images only.
     */
    public static final int ALL = 0;
    public static final int SOUNDS = 1;
    public static final int IMAGES = 2;

    /**
     * For path "x/foo" it tries "x/foo.uipack.jar" and then the directory "x/foo.uipack". A
     * failure in the first does not stop the second, and directory entries replace jar entries
     * with the same key.
     */
    public static void addMedia(String path, String toolName, int type)
    {
        File f;
        try
        {
            f = new File(path+".uipack.jar");
            if (f.exists())
                loadJarFileInfo(f, toolName, type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            f = new File(path+".uipack");
            if (f.isDirectory() == false)
                return;
            loadDirInfo(f, toolName, type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Drops the cached object of the matching image entry so the next getImage reloads it; returns
     * false when no entry matches.
     */
    public static boolean unloadMedia(String toolName, String type, String object)
    {
    	MediaStoreItem msi;
    	if ((msi = getMSI( toolName, "images", object )) == null)
    		return false;
    		
    		msi.object = null;
    	return true;
    }
    public static Image getImage(String toolName, String object)
    {
        return getImage(toolName, object, true);
    }
    /**
     * With cache false a fresh image is returned without storing it, but an already cached image
     * is still returned. Toolkit creates the image without waiting for it to be decoded.
     */
    public static Image getImage(String toolName, String object, boolean cache)
    {
        MediaStoreItem msi;
        if ((msi = getMSI( toolName, "images", object )) == null)
            return null;
        if (msi.object == null)
        {
            byte b[];
            Image iconImage;
            if (msi.jarFile == null)
                iconImage = Toolkit.getDefaultToolkit().getImage(msi.filename);
            else
            {
                b = msi.jarFile.getBytes(msi.filename);
                iconImage = Toolkit.getDefaultToolkit().createImage(b);
            }
            if (cache)
                msi.object = iconImage;
            else
                return iconImage;
        }
        // Reached only when the entry already holds an image or the new one was just stored.
        return (Image) msi.object;
    }
    /**
     * Jar sounds are cached as one ByteArrayInputStream that every caller shares and that is
     * rewound on each request. Directory sounds open a new FileInputStream on each call, which the
     * caller has to close.
     */
    public static InputStream getSound(String toolName, String object)
    {
        MediaStoreItem msi;
        if ((msi = getMSI( toolName, "sounds", object )) == null)
            return null;
        if (msi.object != null)
        {
            ByteArrayInputStream bais = (ByteArrayInputStream) msi.object;
            // Rewinds to the mark, which is the start of the buffer when no mark was set.
            bais.reset();
            return bais;
        }
        else
        {
            try
            {
            	if (msi.jarFile == null)
                    return new FileInputStream(msi.filename);
            	else
            	{
                    ByteArrayInputStream bais = new ByteArrayInputStream(msi.jarFile.getBytes(msi.filename));
                    msi.object = bais;
                    return bais;
            	}
            }
            catch (Exception e)
            {
            	e.printStackTrace();
                return null;
            }
        }
    }

    // Registers the media entries of the jar file by name only; the data
    // itself is read when the item is first requested.
    private static void loadJarFileInfo(File file, String toolName, int type)
    {
        JarFile jarFile;
        ZipEntry zipEntry;
        Enumeration entries;
        String key, strTmp;
        try
        {
        	// The open JarFile is referenced by each entry created from it, so later getBytes
        	// calls read from it.
        	jarFile = new JarFile(file.getPath());
            entries = jarFile.getEntries();
            while (entries.hasMoreElements())
            {
            	strTmp = (zipEntry = (ZipEntry) entries.nextElement()).getName();
                // Only ".au" files under "sounds/" and ".gif" files under "images/" are
                // registered; other entries are skipped.
                if ((type == SOUNDS || type == ALL) && strTmp.startsWith("sounds/") && strTmp.endsWith(".au"))
                {
                    key = toolName + '/' + strTmp;
                    media.put(key, new MediaStoreItem(strTmp, jarFile));
                }
                if ((type == IMAGES || type == ALL) && strTmp.startsWith("images/") && strTmp.endsWith(".gif"))
                {
                    key = toolName + '/' + strTmp;
                    media.put(key, new MediaStoreItem(strTmp, jarFile));
                }
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }


    /**
     * Registers every file name in the "sounds" and "images" subdirectories with no extension
     * filter. A missing subdirectory makes list() return null, and that kind is skipped.
     */
    private static void loadDirInfo(File dir, String toolName, int type)
    {
        File file;
        String filenames[];

        if ((type == SOUNDS || type == ALL))
        {
            file = new File(dir, "sounds");
            filenames = file.list();
            for (int i = 0; (filenames != null) && (i < filenames.length); i++)
            {
                media.put(toolName + "/sounds/" + filenames[i], new MediaStoreItem(file.getPath() + File.separator + filenames[i]));
            }
        }
        if ((type == IMAGES || type == ALL))
        {
            file = new File(dir, "images");
            filenames = file.list();
            for (int i = 0; (filenames != null) && (i < filenames.length); i++)
            {
                media.put(toolName + "/images/" + filenames[i], new MediaStoreItem(file.getPath() + File.separator + filenames[i]));
            }
        }
    }
 
    /**
     * Example: toolName "My Tool", type "images", object "a.gif" gives
     * "tools/My_Tool/images/a.gif", then "tools/share/images/a.gif" if the first key has no entry.
     */
    private static MediaStoreItem getMSI(String toolName, String type, String object)
    {
        MediaStoreItem msi;
        String shared, key;
        key = "tools/" + toolName.replace(' ','_') + "/" + type + "/" + object;
        if ((msi = (MediaStoreItem) media.get(key)) == null)
        {
            shared = "tools/share/" + type + "/" + object;
            if ((msi = (MediaStoreItem) media.get(shared)) == null)
            {
                return null;
            }
        }
        return msi;
    }
}
