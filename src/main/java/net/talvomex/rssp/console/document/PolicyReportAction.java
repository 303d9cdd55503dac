/*
 * Runs a policy report for the policy versions that a RepositoryActionContextStrategy reports as
 * selected. The action is enabled only when exactly one version is selected. When triggered, each
 * version's owner and document type go through PermissionUtil.isDocumentReadOnly, and the first
 * PermissionSecurityException stops the run with an access-denied message. A parameters dialog
 * listing the distinct policies involved is then shown. On OK, a report viewer opens in a new tab
 * and receives a PolicyReportLoader built from the versions, the strategy's session and the
 * dialog's parameters.
 */
package net.talvomex.rssp.console.document;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.MultiItemPanel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.report.PolicyReportLoader;
import net.talvomex.rssp.console.report.ReportViewerContentController;
import net.talvomex.rssp.console.report.ReportViewerNavigationObject;
import net.talvomex.rssp.console.report.parameters.GeneralPolicyParameters;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialog;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialogFactory;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * App action to provide access to policy report functionality on Policy panel (Document | Policy)
 */
public class PolicyReportAction extends BlockableTabAppAction
{
    private RepositoryActionContextStrategy strategy;

    public PolicyReportAction(TabContext context, RepositoryActionContextStrategy strategy)
    {
        super(I18n.getInstance().getI18n("iss.document.report"),
              ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ADD_REPORT), context);
        this.strategy = strategy;

        addActionEnabler(new ActionEnabler()
        {
            public boolean shouldEnable()
            {
                // Exactly one version enables the action; none or two versions disable it.
                return PolicyReportAction.this.strategy.getSelectedPolicyVersions().size() == 1;
            }
        });
    }

    public void actionPerformed(ActionEvent e)
    {
        List<PolicyVersion> selectedPolicyVersions = strategy.getSelectedPolicyVersions();

        // An empty selection does nothing, which also keeps runPolicyReport from reading the first
        // policy of an empty list.
        if (selectedPolicyVersions.size() > 0)
        {
            runPolicyReport(selectedPolicyVersions);
        }
    }

    /**
     * Runs the policy report.
     *
     * @param policyVersions the policy versions selected
     */
    private void runPolicyReport(List<PolicyVersion> policyVersions)
    {
        // Every version is checked before any dialog appears. On the first exception, the owner's
        // label and the denied permission are shown and the method returns without a report.
        for (int i = 0; i < policyVersions.size(); i++)
        {
            PolicyVersion policyVersion = policyVersions.get(i);
            try
            {
                PermissionUtil.isDocumentReadOnly(context,
                                                  policyVersion.getPolicyRepository().getOwner(),
                                                  policyVersion.getDocumentType());
            }
            catch (PermissionSecurityException e1)
            {
                context.showAccessDenied(policyVersion.getPolicyRepository().getOwner().getLabel(),
                                         e1.getPermission());
                return;
            }
        }
        // Versions of the same policy collapse to one entry here, for display only.
        List<Policy> policiesToSave = getDistinctPolicies(policyVersions);

        // The message is empty, so the panel shows just the policy list.
        JPanel jPanel = createConfirmationMessage(context, policiesToSave, "");
        // The panel takes the first distinct policy's name; the list is non-empty because the
        // caller passes at least one version.
        jPanel.setName(policiesToSave.get(0).getName());
        ReportParametersDialog dialog =
                ReportParametersDialogFactory.createPolicyReportDialog(context, jPanel);

        int returnCode = dialog.showDialog();
        // Any other return code, such as a cancel, ends without opening a viewer.
        if (StandardDialog.OK_OPTION == returnCode)
        {
            // Parameters are looked up by the class name and cast to GeneralPolicyParameters.
            GeneralPolicyParameters parameters =
                    (GeneralPolicyParameters) dialog.getReportParameters(GeneralPolicyParameters.class.getName());
            ReportViewerNavigationObject navObj = new ReportViewerNavigationObject(context.getCurrentSite(),
                                                                                   parameters.getReportName());
            navObj.setReportType(ReportViewerNavigationObject.POLICY_REPORT);
            // The cast assumes this navigation object opens a ReportViewerContentController.
            ReportViewerContentController viewer =
                    (ReportViewerContentController) context.navigateInNewTab(navObj, false);
            // The loader receives every selected version, not the distinct policies shown in the
            // dialog.
            PolicyReportLoader loader = new PolicyReportLoader(policyVersions, strategy.getSitePolicySession(),
                                                               parameters);
            viewer.loadReport(loader);

        }
    }

    /**
     * Returns a list of distinct <code>Policy</code>
     *
     * @param versions list of policy versions
     *
     * @return a list of <code>Policy</code>
     */
    private List<Policy> getDistinctPolicies(List<PolicyVersion> versions)
    {
        // Keeps first-appearance order and relies on Policy equality in contains: versions v1 and
        // v2 of one policy yield a single entry.
        List<Policy> policies = new ArrayList<Policy>();
        for (PolicyVersion policyVersion : versions)
        {
            Policy policy = policyVersion.getPolicy();
            if (!policies.contains(policy))
            {
                policies.add(policy);
            }
        }
        return policies;
    }

    /**
     * Creates a message panel listing a list of policy objects with their icons.
     *
     * @param context  tab context used to look up the icons
     * @param policies list of policy objects to list
     * @param msg      I18n message to show before listing policy objects
     *
     * @return confirmation message panel
     */
    private JPanel createConfirmationMessage(final TabContext context, List<Policy> policies, String msg)
    {
        ListCellRenderer renderer = new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // The default rendering is kept, and only the icon is replaced with the policy's
                // document type icon. Every list value must be a Policy for this cast.
                setIcon(((Policy) value).getDocumentType().getIcon(context.getCmlRepository()));
                return this;
            }
        };

        return new MultiItemPanel(msg, policies, renderer, 10);
    }
}
