/*
 * Icon-only action that requests a JVM garbage collection through System.gc() each time it fires.
 */
package net.talvomex.rssp.console.statusbar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.talvomex.rssp.entity.ImageManager;

public class MemoryMonitorStatusGarbageCollect extends AbstractAction {

    public MemoryMonitorStatusGarbageCollect() {
        super("",ImageManager.getInstance().getIcon(ImageManager.ICON_DELETE[0]));
    }

    public void actionPerformed(ActionEvent e) {
        System.gc();
    }
}
