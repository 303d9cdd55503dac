/*
 * Stand-in for the DJ Native Swing class of this name: the options of native components.
 */
package chrriis.dj.nativeswing;

public class NSComponentOptions {

    private static final NSOption DESTROY_ON_FINALIZATION = new NSOption("destroyOnFinalization");
    private static final NSOption PROXY_COMPONENT_HIERARCHY = new NSOption("proxyComponentHierarchy");

    /** The native peer is destroyed when the component is garbage collected. */
    public static NSOption destroyOnFinalization() {
        return DESTROY_ON_FINALIZATION;
    }

    /** The component may be moved in the component hierarchy without losing its peer. */
    public static NSOption proxyComponentHierarchy() {
        return PROXY_COMPONENT_HIERARCHY;
    }
}
