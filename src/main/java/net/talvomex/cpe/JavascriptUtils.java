package net.talvomex.cpe;

import java.applet.Applet;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Calls JavaScript functions of the page an applet is in, through the browser's JavaScript bridge
 * (netscape.javascript.JSObject). Where the Java runtime gives no bridge for applets, the call is
 * logged and not made.
 */
public final class JavascriptUtils {

    private static final Logger logger = Logger.getLogger(JavascriptUtils.class.getName());

    private JavascriptUtils() {
    }

    /**
     * @return the function's result, or null if it could not be called
     */
    public static Object callJavascriptMethod(Applet applet, String method, Object[] arguments) {
        try {
            Class jsObject = Class.forName("netscape.javascript.JSObject");
            Method getWindow = jsObject.getMethod("getWindow", new Class[]{Applet.class});
            Object window = getWindow.invoke(null, new Object[]{applet});
            Method call = jsObject.getMethod("call", new Class[]{String.class, Object[].class});
            return call.invoke(window, new Object[]{method, arguments != null ? arguments : new Object[0]});
        } catch (NoSuchMethodException e) {
            logger.log(Level.WARNING, "no JavaScript bridge to call " + method);
        } catch (Exception e) {
            logger.log(Level.WARNING, "cannot call the JavaScript function " + method, e);
        }
        return null;
    }
}
