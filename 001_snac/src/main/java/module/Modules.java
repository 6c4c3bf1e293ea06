/*
 * Loads module classes from class names or jar files and keeps each loaded instance in a static
 * table keyed by its module name. loadModule picks the strategy by suffix, checks the class
 * against an optional required type, instantiates it with its no-argument constructor and
 * registers it. loadModules does this for every key of a binding set. Failures are logged or
 * printed and yield null rather than an exception.
 */
package module;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import main.Oscar;

import util.JarFile;
import util.KeyBindings;
import util.Log;

/**
 * Keep a centralized store for modules to be loaded by. 
 */
public class Modules 
{
   /**
    * Shared by all callers; a second module with the same name replaces the first.
    */
   static Hashtable loadedModules = new Hashtable();

   private static final String MODULE = "Modules";
   
   static void register(Module m)
   {
      loadedModules.put(m.getModuleName(), m);
   }
   
   public static Enumeration keys()
   {
      return loadedModules.keys();
   }
   
   public static Enumeration elements()
   {
      return loadedModules.elements();
   }
   
   public static Module lookup(String name)
   {
      return (Module)loadedModules.get(name);
   }
   
   /**
    * Load a module by name. 
    * 
    * @param name - The name of the module. 
    *        Supported modules are: 
    *               Java class files.
    *               Jar files.
    * Jar files are searched for in Oscar's config directory first,
    * then in Oscar's root directory.
    */
   public static Module loadModule(String name, Class class_to_check)
   {
      if (name.endsWith(".class"))
      {
	      try 
	      {
	         // The suffix is stripped to a class name, so 'foo.Bar.class' becomes 'foo.Bar', which
	         // must be reachable from this class's loader.
	         Class c =  Class.forName(name.substring(0, name.length()-".class".length()));
	         // With no required type any class passes this check, but one that is not a Module
	         // fails the cast below and ends in the catch, returning null.
	         if (class_to_check != null)
              if (class_to_check.isAssignableFrom(c) == false)
              {
                 Log.log(MODULE, Log.ERROR, c+" is  not of type "+class_to_check);
                 return null;
              }

             Module token = (Module)c.newInstance();
	         
	         register(token);
	         
	         return token;
	      }
	      catch (Exception e)
	      {
	         e.printStackTrace();
	      }
	      return null;
      }
      else if (name.endsWith(".jar"))
      {
	      // A copy in the config directory wins over one in the root directory.
	      File file = new File(Oscar.CONFIG_DIR +"modules", name);
          if (!file.exists()){
	          file = new File(Oscar.ROOT +"modules", name);
         }
	      if (!file.exists())
	      {
	         Log.log(MODULE, Log.NOTICE, "Can't file jar file "+name+" anywhere.");
	         return null;
	      }
	      
	      try
	      {
	         JarFile bean = new JarFile(file.getPath());
	         bean.loadEntireJar();
	         
	         // Only the first bean name is used; a jar without any yields null.
	         Vector possible = bean.getBeanNames();
	         
	         if (possible.size() < 1)
	         {
	            return null;
	         }
	         
	         Class c = bean.loadClass((String)possible.elementAt(0));
              if (class_to_check != null)
              if (class_to_check.isAssignableFrom(c) == false)
              {
                 Log.log(MODULE, Log.ERROR, c+" is not of type "+class_to_check);
                 return null;
              }
	         Module res = (Module)c.newInstance();
	         
           register(res);
           
	         return res;
	      }
	      catch (Exception e)
	      {
	         e.printStackTrace();
	      }
	      return null;
      }
      
      Log.log(MODULE, Log.ERROR, "Don't know how to load module "+name+" yet.");
      return null;
   }
   
   /**
    * Loads a set of modules given a set of names as initial values in a set
    * of key bindings.
    */
   public static Vector loadModules(KeyBindings keys, Class class_to_check)
   {
     // Keys are tried in binding order and modules that fail to load are dropped, so the result
     // may be shorter than keys.size().
     Vector in = new Vector();

     if (keys == null)
       return in;
    
     Module entry;
     int i;
     for(i = 0; i < keys.size(); i++)
     {
       entry = loadModule(keys.getKeyAt(i), class_to_check);
       if (entry != null)
         in.addElement(entry);
     }
     
     return in;
   }
}
