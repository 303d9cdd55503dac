package net.talvomex.rssp.utils.jms;

public class SiteProtectorEARContextClassLoader {

    // Makes the class loader of the given class the current thread's context class loader.
    public static void setContextClassLoader(Class clazz) {
      ClassLoader cl = clazz.getClassLoader();
      // Leaves the thread untouched when it already uses that loader.
      if (!Thread.currentThread().getContextClassLoader().equals (cl)) {
      	Thread.currentThread().setContextClassLoader (cl);
      }
    }
}
