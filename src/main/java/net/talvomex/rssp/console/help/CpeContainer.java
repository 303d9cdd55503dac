/*
 * Declares an interface for supplying the CPE editing panel.
 */
package net.talvomex.rssp.console.help;

import net.talvomex.cpe.CpePanel;

public interface CpeContainer {
  public CpePanel getCpePanel();
}
