/*
 * Supplies the property sheet navigation objects for a factory and tab context.
 */
package net.talvomex.rssp.console.properties;

import java.util.List;

import net.talvomex.rssp.console.TabContext;

public interface PropertyContainer {
    List getPropertySheetNavObjects(String factoryName, TabContext context);
}
