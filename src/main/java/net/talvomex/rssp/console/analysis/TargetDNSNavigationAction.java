/*
 * DNS drill-down navigation bound to the Target IP column. It passes its label key, inclusion
 * column key, null and the navigation column name to the superclass.
 */
package net.talvomex.rssp.console.analysis;

public class TargetDNSNavigationAction extends DNSAnalysisNavigationAction {

    private static final String RESOURCE_BUNDLE_KEY = "Nav.ShowDNSofTarget";
    private static final String[] INCLUSION_COLUMNS_KEYS = {"Target IP"};
    
    public TargetDNSNavigationAction(boolean pMultipleSelection, AnalysisContentController pDrillController) {
        super(RESOURCE_BUNDLE_KEY,INCLUSION_COLUMNS_KEYS,null,"Target IP",pMultipleSelection,pDrillController);
    }

}
