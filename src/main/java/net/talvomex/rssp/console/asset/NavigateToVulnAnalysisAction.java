/*
 * Opens the vulnerability analysis view filtered to the hosts selected in the asset controller.
 * Like the agents action, it is its own enabler and is active only while table rows are selected.
 * actionPerformed reads the view name from internal configuration with a default key as second
 * argument, builds an analysis navigation object with a host filter and the default date filter,
 * and navigates to it; any exception is shown as a localized error instead of propagating.
 */
package net.talvomex.rssp.console.asset;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.AnalysisNavObject;

public class NavigateToVulnAnalysisAction extends BlockableTabAppAction implements ActionEnabler {

    AssetContentController controller;
     
    public NavigateToVulnAnalysisAction(String name, TabContext context, AssetContentController aController) {
        super(I18n.getInstance().getI18n(name), context);
        controller = aController;
        putValue(javax.swing.Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));

        addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
        try {
            List selected = controller.getSelectedHosts();
            
            String viewName = context.getAppContext().getInternalConfig("/iss/console/asset/vuln/view/@name", "iss.analysis.view.vulnAnalysisVulnName");
            
            AnalysisNavObject vulnNav = new AnalysisNavObject().setView(viewName, context);
            
            vulnNav.addHostFilter(selected)
            .addDefaultDateFilter(context);
            
            context.navigate(vulnNav);
        } catch(Exception exc) {
            // Failures while reading configuration, building filters or navigating all end here,
            // so the user sees one localized message with the exception.
            context.showError(
                I18n.getInstance().getI18n("NavigateToVulnAnalysisAction.Error.Message"), 
                I18n.getInstance().getI18n("NavigateToVulnAnalysisAction.Error.Title"), 
                exc);
        }
        
    }

    public boolean shouldEnable() {
        return controller.getFilterTable().getSelectedRows().length > 0;
    }
}
