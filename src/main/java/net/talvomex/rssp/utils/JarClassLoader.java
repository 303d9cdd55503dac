/*
 * Creates an object of a named class taken from a jar file, using a new URLClassLoader for that
 * jar. When arguments are given it picks the public constructor that matches paramTypes; otherwise
 * it calls the no-argument constructor.
 */
package net.talvomex.rssp.utils;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class JarClassLoader {

    public JarClassLoader() {
    }

    public static Object loadClassFromJar(String pathJar, String classLocation, Object []args, Class []paramTypes){
        URL jarURL;
        URLClassLoader urlClassLoader;
        Class cls;
        Object newobj = null;
        try {
            // Create URL of jar file
            jarURL = new URL("file:"+pathJar);
            // Create class loader of the jar archive
            urlClassLoader = new URLClassLoader(new URL[]{jarURL});
            // Load class from jar archive
            cls = urlClassLoader.loadClass(classLocation);
            // Make a new instance of the class
            if(args!=null && args.length!=0) {
                // paramTypes must match the declared constructor types exactly, and getConstructor
                // finds only public constructors.
                Constructor ctor = cls.getConstructor(paramTypes);
                newobj = ctor.newInstance(args);
            }
            else
                newobj = cls.newInstance();
        }
        catch (MalformedURLException mue) {
            mue.printStackTrace();
        }
        catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        catch(Throwable e){
            //ignore
        }
        // Every failure is either printed or, for non-Exception throwables, dropped, so a null
        // result means the class could not be loaded or built.
        return newobj;
    }

}
