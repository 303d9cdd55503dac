package net.talvomex.rssp.console;

import java.awt.Insets;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI of the console's tabbed panes, whose tabs carry their own close buttons
 * (CloseableTabbedPaneComponent): a flat tab strip with tight insets.
 */
public class CloseableTabbedPaneUI extends BasicTabbedPaneUI {

    protected void installDefaults() {
        super.installDefaults();
        tabInsets = new Insets(2, 6, 2, 4);
        selectedTabPadInsets = new Insets(0, 0, 0, 0);
        contentBorderInsets = new Insets(2, 2, 2, 2);
    }
}
