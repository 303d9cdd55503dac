/*
 * Second wizard step: shows a SelectAgentPanel listing the event collectors for the context's EC
 * role, plus two radio buttons that choose automatic or manual agent registration. Each radio
 * button carries the wizard page it leads to as a Swing client property. onShow builds fresh pages
 * and selects automatic. nextPage reads the selected button's page, gives it the chosen collector
 * and the host list received through setHosts, and returns it, so setHosts must be called before
 * Next is taken.
 */
package net.talvomex.rssp.console.asset;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.SelectAgentPanel;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.wizard.WizardPage;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class ChooseECWizardPage extends WizardPage {
    private SelectAgentPanel selectAgentPanel;

    private TabContext context;

    private ButtonGroup btGroup;

    private JRadioButton autoRegist;

    private JRadioButton manualRegist;

    private JPanel panel;

    /**
     * Client-property key under which each radio button stores the AddAgentWizardPage it leads to.
     */
    private static String NEXT_PAGE_KEY = "nextPage";

    private TreeController treeController;

    /**
     * Set by setHosts from the previous step and passed on to whichever registration page is
     * chosen.
     */
    private List selectedHosts;
    
    private AddAgentWizardPage nextPage;

    public ChooseECWizardPage(TabContext context, TreeController controller) {
        super("ChooseEC");
        this.context = context;
        treeController = controller;
        init();
    }
    
    /**
     * Creates new page instances on every call, so each visit to this step leads to a next page in
     * a fresh state, such as an automatic page that is not cancelled.
     */
    private void setupNextPage()
    {
     
        autoRegist.putClientProperty(NEXT_PAGE_KEY, new AutoAddAgentWizardPage("Auto Register Agent"
                , treeController, context));
        manualRegist.putClientProperty(NEXT_PAGE_KEY, new ManualSelectAgentWizardPage("Manual Register Agent"
                , treeController, context));

    }

    private void init() {
        // create SelectAgentPanel
        
        try {
            Sensor ec = context.getECRole();
            selectAgentPanel = new SelectAgentPanel(ec, context.getSensorInfoForRole(ec),
                    I18n.getInstance().getI18n(
                            "ChooseECWizardPage.chooseEventCollector.EventCollectorLabel"));

            // If the collector lookup throws, the error is shown, selectAgentPanel stays null and
            // is not added to centerPanel below.
            selectAgentPanel.init(null);
        } catch (ServiceException e) {
            context.showError(e.getMessage(), e);
        }
        // Grouping the two buttons makes their selection mutually exclusive, which
        // getSelectedNextPage relies on to find a single page.
        btGroup = new ButtonGroup();
        autoRegist = new JRadioButton(I18n.getInstance().getI18n(
                "ChooseECWizardPage.autoRegisterAgent"));
        manualRegist = new JRadioButton(I18n.getInstance().getI18n(
                "ChooseECWizardPage.manualRegisterAgent"));
        btGroup.add(autoRegist);
        btGroup.add(manualRegist);

        Insets insets = new Insets(10, 20, 10, 20);
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        SwingUtils.addUsingConstraints(autoRegist, buttonPanel, 0, 1, 1, 1, 0, 0,
                GridBagConstraints.CENTER, 0, 0, 0, insets);
        SwingUtils.addUsingConstraints(manualRegist, buttonPanel, 1, 1, 1, 1, 0, 0,
                GridBagConstraints.CENTER, 0, 0, 0, insets);

        panel = new JPanel(new BorderLayout());
        JPanel centerPanel = new JPanel();
        if (selectAgentPanel != null) {
            centerPanel.add(selectAgentPanel);
        }
        panel.add(centerPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
    }


    public boolean onShow() {
        // Automatic registration is the default each time the page is shown.
        autoRegist.setSelected(true);
        panel.revalidate();
        setupNextPage();
        // Next stays disabled when the collector panel could not be built, because nextPage reads
        // the selected collector from it.
        setEnabledNext(selectAgentPanel != null);
        updateHeader();
        return true;
    }

    /**
     * Returns the page of the first selected button, or null if neither is selected; onShow always
     * selects one before Next can be used.
     */
    private AddAgentWizardPage getSelectedNextPage() {
        for (Enumeration enu = btGroup.getElements(); enu.hasMoreElements();) {
            JRadioButton jRadioButton = (JRadioButton) enu.nextElement();
            if (jRadioButton.isSelected()) {
                return (AddAgentWizardPage) jRadioButton.getClientProperty(NEXT_PAGE_KEY);
            }
        }
        return null;
    }

    /**
     * Always true; whether Next can actually be used is set by setEnabledNext in onShow.
     */
    public boolean hasNext() {
        return true;
    }

    /**
     * The collector and hosts are set on the page before the wizard shows it, because
     * AutoAddAgentWizardPage.onShow starts registering with them at once.
     */
    public WizardPage nextPage() {
        SensorInfo selectedEC = selectAgentPanel.getSelectedEventCollector();
        nextPage = getSelectedNextPage();
        nextPage.setSelectedEventCollector(selectedEC); 
        nextPage.setSelectedHosts(selectedHosts);
        return nextPage;
    }

    public JPanel getWizardPanel() {
        return panel;
    }

    public void updateHeader() {
        String header = I18n.getInstance().getI18n(
                "ChooseECWizardPage.chooseEventCollector.title");
        String desc = I18n.getInstance().getI18n(
                "ChooseECWizardPage.chooseEventCollector.description");
        setHeaderText(header, desc);
    }


    /**
     * Called by ChooseHostWizardPage.onNext with its table model's own row list, so this page
     * holds that list rather than a copy.
     */
    public void setHosts(List selectedHosts) {
        this.selectedHosts = selectedHosts;
    }
    
    
    
}
