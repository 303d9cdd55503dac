/*
 * Stand-in for the DJ Native Swing class of this name. The real class runs the native (SWT)
 * browser in a separate process and pumps its events; the stand-in browser (JWebBrowser) is
 * plain Swing, so opening only marks the interface open and there are no native events to pump.
 */
package chrriis.dj.nativeswing.swtimpl;

public class NativeInterface {

    private static boolean open;

    public static boolean isOpen() {
        return open;
    }

    public static void open() {
        open = true;
    }

    /**
     * Returns at once: the stand-in has no native event queue.
     */
    public static void runEventPump() {
    }
}
