package util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class JarClassLoader extends ClassLoader
{
    /**
     * One loader for all jars, so classes from different jars can refer to one another.
     */
    static JarClassLoader ourLoader = new JarClassLoader();

    // All of the class definitions are stored in this hashtable
    // When it is a byte[], the class has not yet been defined
    // When it is a Class, then the class has already been defined
    private Hashtable objects = new Hashtable();

    /**
     * Associate and store byte data with a particular class name.  The
     * data will not be turned into a Class (by calling defineClass), until
     * applyDefinitions (or a recursive invocation of loadClass) happens.
     */
    public void setDefinition(String name, byte bytes[]) {
      // Store the data in the hashtable as type byte[]
      // When defineClass is called, it converts into a class

      objects.put(name, bytes);
    }

    // This is only called when initially loading the class set out of
    // a jar file, and needs to occur in one pass so that references
    // will be able to be resolved.
    public synchronized void applyDefinitions(Vector names) {
      for (Enumeration e = names.elements(); e.hasMoreElements(); ) {
        String name = (String) e.nextElement();

        // Don't try to apply already loaded definitions
        if (findLoadedClass(name) == null) {
          applyDefinition(name, true);
        }
      }
    }

    /**
     * Defines the class on first request and caches the Class object in place of its bytes, so
     * later calls return the same Class.
     */
    private Class applyDefinition(String name, boolean resolve) {

        // Get the class out of the hashtable
        Object obj = objects.get(name);

        if (obj == null)
          return null;

        Class result = null;
        if (obj instanceof Class) {
          result = (Class) obj;
        } else {
          byte[] bytes = (byte[]) obj;

          // Remove the data, so that it won't be defined again
          objects.remove(name);

          // Do defineClass to store it into the ClassLoader per se
          // and get an instance of defined Class
          result = super.defineClass(null, bytes, 0, bytes.length);

          // Store the class back into the hashtable in compiled form
          objects.put(name, result);
        }

        // Resolve the class to make it usable
        if (result != null && resolve) {
            resolveClass(result);
        }

        // Check to see if the name defined matches the name we expected
        if (! result.getName().equals(name)) {
          System.err.println("\nWARNING: file name versus class name mismatch");
          String cName = name.replace('.','/')+".class";
          System.err.println("    JAR entry \""+cName+"\" was expected "+
            "to contain class \""+name+"\"");
          System.err.println("    but instead contained class \""+
            result.getName()+"\"");
          System.err.println(
            "    This may cause future class-loading problems.\n");
        }

        // return the resolved result
        return result;
    }

    /**
     * Override loadClass to ensure that a particular class has definitions
     */
    protected Class loadClass(String name, boolean resolve)
        throws ClassNotFoundException
    {
      // First, see if the class is already loaded
      Class result = findLoadedClass(name);

      if (result == null) {
        // See if we can define it
        result = applyDefinition(name, resolve);
      }

      // Only classes not found in any jar fall back to the system loader.
      if (result == null) {
        // See if the system class loader can find it

        try {
          result = findSystemClass(name);
        } catch (ClassNotFoundException x) {
          result = null;
        }
      }

      if (result == null)
        throw new ClassNotFoundException(name);

      // Resolve the class if requested
      if (resolve)
        resolveClass(result);

      return result;
    }
}
