/*
 * Action that copies the filter panel's settings into the controller and then shows the filter
 * panel; a GroupAndSiteRangeActionEnabler built on the same controller governs when it is enabled.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;

/**
 * The Action which applies all the Filters
 */
public class FilterAction extends BlockableTabAppAction {
    public FilterAction(AnalysisContentController controller) {
        super(controller.getContext());
        this.controller = controller;
        addActionEnabler(new GroupAndSiteRangeActionEnabler(controller));
    }

    public void actionPerformed(ActionEvent e) {
        controller.setFiltersFromFilterPanel();
        controller.showFilterPanel();
    }

    private AnalysisContentController controller;
}
