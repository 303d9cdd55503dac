package net.talvomex.rssp.console;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane drawn without a border around it or on its divider.
 */
public class BorderlessSplitPane extends JSplitPane {

    public BorderlessSplitPane(int orientation) {
        super(orientation);
        removeBorders();
    }

    public BorderlessSplitPane(int orientation, Component first, Component second) {
        super(orientation, first, second);
        removeBorders();
    }

    /**
     * Creates a borderless split pane without one touch expand buttons.
     */
    public static BorderlessSplitPane createStrippedSplitPane(int orientation, boolean continuousLayout,
            Component first, Component second) {
        BorderlessSplitPane splitPane = new BorderlessSplitPane(orientation, first, second);
        splitPane.setContinuousLayout(continuousLayout);
        splitPane.setOneTouchExpandable(false);
        return splitPane;
    }

    public void updateUI() {
        super.updateUI();
        removeBorders();
    }

    private void removeBorders() {
        setBorder(null);
        if (getUI() instanceof BasicSplitPaneUI) {
            ((BasicSplitPaneUI) getUI()).getDivider().setBorder(null);
        }
    }
}
