/*
 * Turns a grouped value into another object through one method.
 */
package net.talvomex.gui.grid;

public interface GroupValueMappingStrategy {
    Object transformValue(Object groupedValue);
}
