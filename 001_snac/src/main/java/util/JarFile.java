package util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * JarFile gives access to ZipFile-like methods given a jar file name.
 */
public class JarFile {
    private ZipFile zipf;
    private JarClassLoader loader;
    private String jarName;
    Vector classList;
    private String mTitle;
    private String mVersion;
    private String mDescription;
    private String mAuthor;
    private Vector beanNames = new Vector();

    public JarFile (String name) throws FileNotFoundException, IOException {
        loader = JarClassLoader.ourLoader;
        jarName = name;

        // Make sure the file exists
        File f = new File(name);
        // Only existence is checked here; the zip is opened on first use.
        if (!f.exists())
          throw new FileNotFoundException();
    }

    /**
     * Return beans from jar's Java-Bean archive entries.
     */
    public Vector getBeanNames() {
	return beanNames;
    }

    /**
     * Return a Class from within the jar.
     */
    public Class loadClass(String className) throws ClassNotFoundException {
        return loader.loadClass(className);
    }

    public Enumeration getEntries () {
        try {
            if (zipf == null) {
                zipf = new ZipFile(jarName);
            }
            return zipf.entries();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] getBytes (String name) {
        try {
            if (zipf == null) {
                zipf = new ZipFile(jarName);
            }
            ZipEntry ze = zipf.getEntry(name);
            InputStream is = zipf.getInputStream(ze);
            // Assumes the entry reports its size; the loop keeps reading until the array is full.
            byte[] b = new byte[(int)ze.getSize()];
            for (int i=0; i<b.length; i+=is.read(b,i,b.length-i));
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public InputStream getInputStream (String name) {
        try {
            if (zipf == null) {
                zipf = new ZipFile(jarName);
            }
            ZipEntry ze = zipf.getEntry(name);
            InputStream is = zipf.getInputStream(ze);
            return is;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void loadManifest () {
	try {
	    readManifest(getInputStream("META-INF/MANIFEST.MF"));
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
    }

    /**
     * Name: lines set the entry a following Java-Bean line refers to; a Java-Bean line before any
     * Name: line has no entry.
     */
    public void readManifest( InputStream is ) throws IOException {
	BufferedReader dis = new BufferedReader( new InputStreamReader(is) );
        String line;
        String entry = null;
	int startIndex;
	while( (line = dis.readLine()) != null ) {
	    if (line.startsWith("ModuleTitle: ")) {
		startIndex = "ModuleTitle: ".length();
		mTitle = line.substring(startIndex);
	    } else if (line.startsWith("ModuleVersion: ")) {
		startIndex = "ModuleVersion: ".length();
		mVersion = line.substring(startIndex);
	    } else if (line.startsWith("ModuleDescription: ")) {
            	    startIndex = "ModuleDescription: ".length();
		    mDescription = line.substring(startIndex);
	    } else if (line.startsWith("ModuleAuthor: ")) {
            	    startIndex = "ModuleAuthor: ".length();
		    mAuthor = line.substring(startIndex);
	    } else if (line.startsWith("Name: ")) {
            	    startIndex = "Name: ".length();
		    entry = line.substring(startIndex);
	    } else if (line.equals("Java-Bean: True")) {
		    // Drops the six-character ".class" suffix, so com/x/Bean.class becomes com.x.Bean.
		    String classname = entry.substring(0, entry.length()-6).replace('/', '.');
		    beanNames.addElement(classname);
	    }
	}
    }

    public void loadEntireJar()
        throws IOException
    {
        // store the classes in a vector as strings
        classList = new Vector();

        byte dbuf[] = new byte[1024];
        // open up the file as a stream resource
        ZipInputStream zis = new ZipInputStream(new FileInputStream(jarName));

        ZipEntry ze = null;

        while ((ze = zis.getNextEntry()) != null) {
          String entName = ze.getName();

          // Check for the manifest entry
	    if (entName.equals("META-INF/MANIFEST.MF"))
	        readManifest(zis);

          // If this entry ends with .class, treat it as a class definition
          else
          if (entName.endsWith(".class")) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int len;
            // read returns -1 at the end of the current entry, not the whole jar.
            while ((len = zis.read(dbuf)) >= 0) {
              baos.write(dbuf, 0, len);
            }

            byte[] bytes = baos.toByteArray();

            // generate a name from the entry
            String name = entName.substring(0,entName.length()-6);
            name = name.replace('/', '.');

            // pass the definition off to Jar ClassLoader
            loader.setDefinition(name, bytes);
            classList.addElement(name);
          }
        }

        // Make sure that this is really closed before we move on
        if (zis != null) try { zis.close(); } catch (Exception x) {}

        // Once all of the class definitions have been loaded into the loader,
        // attempt to resolve them in one pass (so that other classes are still
        // around for the resolve to work okay)
        loader.applyDefinitions(classList);
  }

    // Manifest values for a titled Jarfile
    public String getModuleTitle() {
	return mTitle;
    }

    public String getModuleVersion() {
	return mVersion;
    }

    public String getModuleDescription() {
	return mDescription;
    }

    public String getModuleAuthor() {
	return mAuthor;
    }
}
