/*
 * Listener with a single callback, groupsReset.
 */
package net.talvomex.gui.grid;

import java.util.EventListener;

public interface GenericGroupingListener extends EventListener {
  void groupsReset();
}
