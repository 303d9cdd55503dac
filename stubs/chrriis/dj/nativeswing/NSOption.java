/*
 * Stand-in for the DJ Native Swing class of this name: an option given to a native component
 * when it is created.
 */
package chrriis.dj.nativeswing;

public class NSOption {

    private final String name;

    public NSOption(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
