package net.talvomex.rssp.console.analysis;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class TitledSplitPaneUI extends BasicSplitPaneUI {
    private String title;
    private Icon icon;

    public TitledSplitPaneUI(String title, Icon icon) {
        this.title = title;
        this.icon = icon;
    }

    /**
     * The stored title and icon are read only here, when the divider is created; later title
     * changes go through setTitle.
     */
    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new TitledSplitPaneDivider(this, title, icon);
    }

    /**
     * Set the divider titlebar text
     * @param name the name of the title to display in the divider.
     */
    public void setTitle(String name) {
        ((TitledSplitPaneDivider) getDivider()).setTitle(name);
    }

}
