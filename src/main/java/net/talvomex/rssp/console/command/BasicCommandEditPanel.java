/*
 * Chooser panel reporting as its CpePanel whichever screen belongs to the selected tab, or null
 * when that screen is not a CpePanel.
 */
package net.talvomex.rssp.console.command;

import java.awt.Component;

import net.talvomex.cpe.CpePanel;
import net.talvomex.rssp.console.BasicChooserPanel;
import net.talvomex.rssp.console.help.CpeContainer;

public class BasicCommandEditPanel extends BasicChooserPanel implements CpeContainer {
    @Override
    public CpePanel getCpePanel() {
        Component currentComp = getScreen(tabbedPane.getSelectedIndex());
        if (currentComp instanceof CpePanel) {
            return (CpePanel) currentComp;
        }
        return null;
    }
}
