package util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public class JarDir implements FilenameFilter
{
    String dir;
    JarFile jars[];

    /**
     * A missing or unreadable directory leaves jars null, which findClasses reports as null.
     */
    public JarDir (String directory) {
	try {
            dir = directory;
            Log.log("JAR",    Log.DB2,    "jar dir = "+directory);
            File f = new File (directory);
            // Only names ending in .jar pass the filter in accept.
            String fns[] = f.list(this);
	    if (fns == null) {
		return;
	    }

            jars = new JarFile[fns.length];
            for (int i=0; i<jars.length; i++) {
                try {
                    jars[i] = new JarFile(directory+File.separatorChar+fns[i]);
		    jars[i].loadEntireJar();
                } catch (Exception e) {
                    e.printStackTrace();
                    jars[i] = null;
                }
            }
	} catch (Exception e) {
		e.printStackTrace();
	}
    }

    /**
     * This method is used to go through the jars, class by class, and
     * find out which of those classes are assignable to the given class
     * (interfaces are skipped).
     */
    public Vector findClasses (Class parent) {

if (jars == null) {
    return null;	// no jars were loaded
}

        Vector validClasses = new Vector();

        for (int i=0; i<jars.length; i++) {
            JarFile jf = jars[i];
            if (jf == null) {
                continue;
            }

            // look on each jar file for a class that implements "this"

            for (int j=0; j<jf.classList.size(); j++) {

                try {
                    String s = (String) jf.classList.elementAt(j);
                    // Classes failing to load are printed and skipped, so one bad class does not
                    // stop the search.
                    Class c = jf.loadClass(s);

                    // Interfaces are skipped even when assignable, leaving only classes.
                    if ((!c.isInterface()) && (parent.isAssignableFrom(c))) {
                        Log.log("JAR",    Log.DB3,  "Found a matching class "+c);
                        validClasses.addElement(c);
		    }
                } catch (Exception e) {
		    e.printStackTrace();
                }
            }
        }

        return validClasses;
    }

    public boolean accept (File dir, String name) {
        return name.endsWith(".jar");
    }

}
