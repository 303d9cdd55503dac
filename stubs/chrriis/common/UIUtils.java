/*
 * Stand-in for the DJ Native Swing class of this name (the library is not served by any
 * registry): only the members the project calls.
 */
package chrriis.common;

import javax.swing.UIManager;

public class UIUtils {

    /**
     * Sets the system look and feel; if it cannot be set, the current one stays.
     */
    public static void setPreferredLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // keep the current look and feel
        }
    }
}
