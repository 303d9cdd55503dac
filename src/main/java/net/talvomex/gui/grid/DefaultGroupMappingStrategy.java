/*
 * Identity mapping: each value is returned unchanged.
 */
package net.talvomex.gui.grid;

public class DefaultGroupMappingStrategy implements GroupValueMappingStrategy {
  public Object transformValue(Object valueAt) {
    return valueAt;
  }
}
