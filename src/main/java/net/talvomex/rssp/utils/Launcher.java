/*
 * Runs the static main method of a configured class and can be managed through its MBean
 * interface. setMainClass and setArgs must be called before start. start splits the argument
 * string on spaces and invokes main reflectively on the calling thread. stop does nothing.
 */
package net.talvomex.rssp.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Launcher implements LauncherMBean {
    private String mainClass;
    private String args;


    public void setMainClass(String mainClass) {
        this.mainClass = mainClass;
    }

    public String getMainClass() {
        return mainClass;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getArgs() {
        return args;
    }

    public void start() throws Exception {
        try {
        	Class clazz = Class.forName(mainClass);
        	Method mtd = clazz.getMethod("main", String[].class);
        	// The String[] is wrapped in an Object[] so that invoke passes it as main's single
        	// argument instead of spreading it.
        	mtd.invoke(null, new Object[] { toArgs(args) });
        } catch (InvocationTargetException e) {
            // rethrow the actual exception thrown by the invoked main method
            Throwable t = e.getCause();
            if (t instanceof Error)
                throw (Error) t;
            else
            	throw (Exception)t;
        }
    }

    public void stop() throws Exception {
    }

    private static String[] toArgs(String args) {
        // Runs of spaces collapse, and quotes are not treated specially: 'a  "b c"' yields the
        // three tokens a, "b and c".
        StringTokenizer toker = new StringTokenizer(args, " ");
        List<String> ret = new ArrayList<String>(10);
        while (toker.hasMoreTokens())
            ret.add(toker.nextToken());
        return ret.toArray(new String[ret.size()]);
    }

}
