/*
 * A wizard page that shows a fixed panel, sets its header from a stored title and description, and
 * links to at most one following page.
 */
package net.talvomex.rssp.migration;

import javax.swing.JPanel;

public class DefaultWizardPage extends WizardPage
{
    JPanel view;
    String title;
    String description;
    WizardPage nextPage;
    
    public DefaultWizardPage(String name, String headerTitle, String description, JPanel view)
    {
        super(name);
        title = headerTitle;
        this.description = description;
        this.view = view;
    }
    public JPanel getWizardPanel()
    {
        return view;
    }
    public void updateHeader()
    {
        setHeaderText(title, description);
    }
    
    /**
     * Returns its argument so links can be chained, e.g. a.setNextPage(b).setNextPage(c) makes a
     * lead to b and b lead to c.
     */
    public WizardPage setNextPage(WizardPage nextPage)
    {
        this.nextPage = nextPage;
        return nextPage;
    }
    
    public boolean hasNext()
    {
        return nextPage != null;
    }
    
    public WizardPage nextPage() { return nextPage; }
    
}
