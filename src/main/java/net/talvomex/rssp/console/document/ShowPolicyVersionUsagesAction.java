/*
 * Shows where one selected policy version is in use, split into current deployments and scheduled
 * deployment jobs. The action is enabled only when exactly one version is selected and it has at
 * least one deployment or scheduled job. When invoked, it asks the site policy session to find
 * usages asynchronously. The callback builds a two-tab pane from the result and shows it in a
 * dialog with close and help buttons. A failed lookup is passed to the tab context's error display
 * instead.
 */
package net.talvomex.rssp.console.document;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class ShowPolicyVersionUsagesAction extends BlockableTabAppAction {
    /**
     * Supplies both the current selection and the site policy session, and is read by the enabler
     * as well as by actionPerformed.
     */
    private RepositoryActionContextStrategy strategy;

    public ShowPolicyVersionUsagesAction(TabContext context, final RepositoryActionContextStrategy strategy) {
        super(I18n.getInstance().getI18n("iss.document.showUsages"), context);

        this.strategy = strategy;
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                // Zero or several selected versions disable the action, which is what lets
                // actionPerformed read index 0 without checking the size.
                if (strategy.getSelectedPolicyVersions().size() != 1) {
                    return false;
                }

                PolicyVersion policyVersion = strategy.getSelectedPolicyVersions().get(0);
                // Either count being positive is enough, so a version with 0 deployments and 2
                // scheduled jobs still enables the action.
                return policyVersion.getDeploymentCount().intValue() > 0 || policyVersion.getScheduledCount().intValue() > 0;
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        List<PolicyVersion> policyVersions = strategy.getSelectedPolicyVersions();
        // Relies on the enabler having allowed exactly one selected version.
        final PolicyVersion version = policyVersions.get(0);

        strategy.getSitePolicySession().findUsages(
            context,
            version,
            new AsynchronousCallback() {
                public void dataLoaded(Object data) {
                    // The loaded data is read as a list whose first element holds the current
                    // deployments and whose second holds the scheduled jobs.
                    JTabbedPane messagePanel = createTabbedPane((List)data);
                    StandardDialog dialog = StandardDialog.createCloseHelp(
                        context.getMainWindow(),
                        messagePanel,
                        null,
                        context.getHelpAction(getClass(), "showUsages"));

                    // The version object itself is the message argument, so its string form
                    // appears in the dialog title.
                    dialog.setTitle(I18n.getInstance().getI18n("iss.document.policyUsages.title", new Object[] {version}));
                    dialog.showDialog();
                }
                public void error(Throwable t) {
                    context.showError(t);
                }
            });
    }

    /**
     * Reads index 0 as the deployed list and index 1 as the scheduled list; a result with fewer
     * than two elements throws IndexOutOfBoundsException here.
     */
    private JTabbedPane createTabbedPane(List<List> targets) {
        JTabbedPane pane = new JTabbedPane();
        // Empty insets of 0 top, 7 left, 3 bottom and 6 right pad the tabs away from the dialog
        // edge.
        pane.setBorder(BorderFactory.createEmptyBorder(0, 7, 3, 6));

        List deployed = targets.get(0);
        List scheduled = targets.get(1);

        pane.addTab(
            I18n.getInstance().getI18n("ShowPolicyVersionUsagesAction.currentDeployments"),
            createUsagePanel(deployed));

        pane.addTab(
            I18n.getInstance().getI18n("ShowPolicyVersionUsagesAction.scheduledDeployments"),
            createScheduledPanel(scheduled));

        return pane;
    }

    /**
     * Builds the scheduled tab: column 0 shows the deployment target, column 1 the job action with
     * an icon, and columns 2 and 3 share one date renderer.
     */
    private JScrollPane createScheduledPanel(List<DeploymentJob> scheduled) {
        ScheduledUsagesTableModel tableModel = new ScheduledUsagesTableModel(scheduled);
        EnhancedTable table = new EnhancedTable(tableModel);

        RowHighlightDateCellRenderer defaultRenderer = new RowHighlightDateCellRenderer(context);

        // Column 1 holds DeploymentJob.Action values. The superclass call first sets the text and
        // row highlighting, and only then is the icon added on top.
        table.getColumnModel().getColumn(1).setCellRenderer(
            new RowHighlightDateCellRenderer(context) {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                    // DEPLOY gets the deploy-policy icon and UNDEPLOY the remove-deployment icon;
                    // any other value gets no icon from this method.
                    if (value.equals(DeploymentJob.Action.DEPLOY)) {
                        setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DEPLOY_POLICY));
                    } else if (value.equals(DeploymentJob.Action.UNDEPLOY)) {
                        setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REMOVE_DEPLOYMENT));
                    }

                    return this;
                }
            });

        table.getColumnModel().getColumn(0).setCellRenderer(new DeploymentTargetCellRenderer());
        // Swing reconfigures a renderer for every cell it paints, so one instance can serve both
        // date columns.
        table.getColumnModel().getColumn(3).setCellRenderer(defaultRenderer);
        table.getColumnModel().getColumn(2).setCellRenderer(defaultRenderer);

        table.resizeToBestFit();

        return new TableScrollPane(table);
    }

    /**
     * Builds the current-deployments tab the same way as the scheduled one: column 0 shows the
     * deployment target, and columns 1 and 2 share one date renderer.
     */
    private JScrollPane createUsagePanel(List<PolicyDeployment> deployed) {
        PolicyDeploymentTableModel tableModel = new PolicyDeploymentTableModel(deployed);

        EnhancedTable table = new EnhancedTable(tableModel);

        RowHighlightDateCellRenderer defaultRenderer = new RowHighlightDateCellRenderer(context);

        table.getColumnModel().getColumn(0).setCellRenderer(new DeploymentTargetCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(defaultRenderer);
        table.getColumnModel().getColumn(1).setCellRenderer(defaultRenderer);

        table.resizeToBestFit();
        return new TableScrollPane(table);
    }
}
