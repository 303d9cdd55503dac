package net.talvomex.rssp.console;

import javax.swing.JTabbedPane;
import javax.swing.plaf.TabbedPaneUI;

/**
 * A JTabbedPane that always uses a CloseableTabbedPaneUI.
 */

public class CustomTabbedPane extends JTabbedPane {

    /**
     * Sets the UI that will be used for this tabbed pane. The given UI is ignored and a CloseableTabbedPaneUI is used
     * instead.
     *
     * @param _ui the new UI.
     */

    @Override
    public void setUI(final TabbedPaneUI _ui) {
        // The requested UI is ignored, so look-and-feel changes still install
        // CloseableTabbedPaneUI.
        super.setUI(new CloseableTabbedPaneUI());
    }

    /**
     * Uninstalls the UI so that it releases any resources currently in use.
     */

    @Override
    public void removeNotify() {
        try {
            // A NullPointerException during uninstall is swallowed so that super.removeNotify
            // always runs.
            getUI().uninstallUI(this);
        } catch (NullPointerException e) { ; // squelch it.
        }
        super.removeNotify();
    }
}
