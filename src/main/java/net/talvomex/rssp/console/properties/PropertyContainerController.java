/*
 * Exposes a controller's property sheet navigation objects and its focus.
 */
package net.talvomex.rssp.console.properties;

import java.util.List;

import net.talvomex.rssp.console.FocusedContext;

public interface PropertyContainerController {
    List getPropertySheetNavObjects();

    FocusedContext getFocusedContext();
}
