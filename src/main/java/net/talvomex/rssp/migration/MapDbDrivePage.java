/*
 * Wizard page that can always advance, and whose Next always leads to the controller's
 * toSiteDbAuthenticationPage; onShow enables Next and Cancel and disables Finish each time the
 * page is shown.
 */
package net.talvomex.rssp.migration;

import javax.swing.JPanel;

public class MapDbDrivePage extends DefaultWizardPage
{
    private MigrationWizardController controller;
    
    public MapDbDrivePage(String name, String headerTitle, 
            String description, JPanel view, 
            MigrationWizardController controller)
    {
        super(name, headerTitle, description, view);
        this.controller = controller;
    }

    public boolean onNext()
    {
        // Set on every Next, so the target is whatever the controller field holds at that moment.
        setNextPage(controller.toSiteDbAuthenticationPage);
        return true;
    }    
    
    public boolean hasNext()
    {
        return true;
    }    
    
    public void onShow()
    {
        setEnabledNext(true);
        setEnabledFinish(false);
        setEnabledCancel(true);
    }
    
}
