/*
 * Enables the grid filter action only while the grid table's current column supports filtering,
 * asking the controller's table afresh on every shouldEnable call.
 */
package net.talvomex.rssp.console.analysis.filters;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.analysis.AnalysisContentController;

public class GridFilterActionEnabler implements ActionEnabler
{
    AnalysisContentController controller;

    public GridFilterActionEnabler(AnalysisContentController controller)
    {
        this.controller = controller;
    }

    public boolean shouldEnable()
    {
        return controller.getGridTable().doesColumnSupportFiltering();
    }
}
