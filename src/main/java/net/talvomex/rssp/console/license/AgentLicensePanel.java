/*
 * Tabbed container for a summary, a license list and a warnings panel, all driven by one
 * LicenseController. Data is loaded only for the selected tab, each time the tab changes or
 * refresh is called, and a ServiceException is shown through the controller. The sub-panels are
 * built in the constructor while parent is still null, so setParentWindow must later push the
 * owning dialog to all three.
 */
package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.cml.licensingservice.LicenseComplianceMessages;
import net.talvomex.rssp.console.CustomTabbedPane;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.licensing.EntitlementComplianceMessages;
import net.talvomex.rssp.licensing.TokenComplianceMessages;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AgentLicensePanel extends JPanel implements ChangeListener {
    private JTabbedPane tabbedPane;
    private AgentLicenseSummaryPanel summaryPanel;
    private AgentLicenseInfoPanel licenseInfoPanel;
    private AgentLicenseWarningPanel licenseWarningPanel;
    private AbstractBlockingDialog parent;
    private LicenseController licenseController;
    private TabContext tabContext;
    /**
     * These indexes follow the order of the tabs added in buildUI; refresh switches on the same
     * literal values, so adding or reordering tabs means updating both places.
     */
    private static final int INDEX_SUMMARY = 0;
    private static final int INDEX_LICENSE = 1;
    private static final int INDEX_WARNING = 2;

    public AgentLicensePanel(LicenseController controller, TabContext tabContext) {
        this.licenseController = controller;
        this.tabContext = tabContext;
        this.buildUI(tabContext);
    }

    public JComponent getFocusableComponent() {
        return this.tabbedPane;
    }

    public void refresh() {
        this.refresh(this.parent);
    }

    /**
     * Only the visible tab is reloaded; the other tabs keep their last data until they are
     * selected.
     */
    public void refresh(BlockableWindow parent) {
        try {
            int index = this.tabbedPane.getSelectedIndex();
            List stats;
            switch (index) {
                case 0:
                    stats = this.licenseController.getLicenseStats(parent);
                    this.summaryPanel.setLicenseStats(stats);
                    this.summaryPanel.validate();
                    break;
                case 1:
                    stats = this.licenseController.getAllLicensesByProdNameId(new Integer(0), parent);
                    this.licenseInfoPanel.setLicenses(stats);
                    this.licenseInfoPanel.validate();
                    break;
                case 2:
                    LicenseComplianceMessages licenseSrvWarningMessages = this.licenseController.getLicenseWarningMessages(parent);
                    // The warnings panel gets the service messages together with new, empty
                    // entitlement and token message objects.
                    this.licenseWarningPanel.setWarnings(this.tabContext, licenseSrvWarningMessages, new EntitlementComplianceMessages(), new TokenComplianceMessages());
            }
        } catch (ServiceException e) {
            this.licenseController.showError(e);
        }

    }

    public void onException(Exception e) {
        this.licenseController.showError(e);
    }

    protected void buildUI(TabContext tabContext) {
        // This model is created here and given only to the license info panel, which fills it
        // through setLicenses.
        SensorLicenseTableModel model = new SensorLicenseTableModel();
        this.tabbedPane = new CustomTabbedPane();
        this.summaryPanel = new AgentLicenseSummaryPanel(this.licenseController);
        // this.parent is still null here; setParentWindow supplies the real dialog later.
        this.licenseInfoPanel = new AgentLicenseInfoPanel(tabContext, this.parent, this.licenseController, model);
        this.licenseWarningPanel = new AgentLicenseWarningPanel(this.parent, this.licenseController);
        this.tabbedPane.add(I18n.getInstance().getI18n("SensorLicensePooledViewPane.Summary"), this.summaryPanel);
        this.tabbedPane.add(I18n.getInstance().getI18n("SensorLicensePooledViewPane.Licenses"), this.licenseInfoPanel);
        this.tabbedPane.add(I18n.getInstance().getI18n("SensorLicensePooledViewPane.Warnings"), this.licenseWarningPanel);
        // The listener is added after the tabs, so the selection change caused by adding the first
        // tab does not start a refresh while the panel is being built.
        this.tabbedPane.addChangeListener(this);
        this.setLayout(new BorderLayout());
        this.add(this.tabbedPane, "Center");
    }

    /**
     * Each tab switch reloads the newly selected tab through refresh().
     */
    public void stateChanged(ChangeEvent e) {
        this.refresh();
    }

    public AbstractBlockingDialog getParentWindow() {
        return this.parent;
    }

    /**
     * Keeps the dialog for refresh() and passes it to each sub-panel, which need it for their
     * prompts and controller calls.
     */
    public void setParentWindow(AbstractBlockingDialog parent) {
        this.parent = parent;
        this.summaryPanel.setParentDlg(parent);
        this.licenseInfoPanel.setParentWindow(parent);
        this.licenseWarningPanel.setParentWindow(parent);
    }
}
