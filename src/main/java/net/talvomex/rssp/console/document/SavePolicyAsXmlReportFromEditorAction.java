/*
 * Exports the policy open in the editor as an XML policy report shown in a new report viewer tab.
 * The action is enabled only while a CPE panel exists. Running it asynchronously fetches the
 * repository used by the controller's deployment target and stops with an access-denied message if
 * the permission check fails. It then asks for report parameters in a dialog that lists the
 * policy. On OK, it opens a viewer tab and loads it with a loader built from the panel's printing
 * XML and the last saved version.
 */
package net.talvomex.rssp.console.document;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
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
import net.talvomex.rssp.console.report.PolicyXmlReportLoader;
import net.talvomex.rssp.console.report.ReportViewerContentController;
import net.talvomex.rssp.console.report.ReportViewerNavigationObject;
import net.talvomex.rssp.console.report.parameters.GeneralPolicyParameters;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialog;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialogFactory;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class SavePolicyAsXmlReportFromEditorAction extends BlockableTabAppAction {
    private EditPolicyContentController controller;

    public SavePolicyAsXmlReportFromEditorAction(TabContext context,
            EditPolicyContentController theController) {
        super(
                I18n.getInstance().appendEllipses(
                        I18n.getInstance().getI18n("iss.document.report")),
                ImageManager.getInstance().getSmallIcon(
                        ImageManager.ICON_ADD_REPORT), context);
        this.controller = theController;

        // Nothing can be exported without a CPE panel, since runXmlPolicyReport reads its XML from
        // that panel.
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return controller.getCpePanel() != null;

            } // end of shouldEnable()
        }); // end of ActionEnabler instantiation

    }

    /**
     * The repository arrives on a callback, so everything after this point runs only once
     * dataLoaded fires; load failures are shown as errors and nothing is exported.
     */
    public void actionPerformed(ActionEvent e) {
        controller.getSitePolicySession().getPolicyRepositoryUsedBy(context,
                controller.getDeploymentTarget(), new AsynchronousCallback() {
                    public void dataLoaded(Object data) {
                        PolicyRepository repository = (PolicyRepository) data;

                        checkPermissionAndExport(repository);
                    }

                    public void error(Throwable t) {
                        context.showError(t);
                    }
                });
    }

    private void checkPermissionAndExport(PolicyRepository repository) {

        // Only the thrown PermissionSecurityException matters here; the method's return value is
        // not used, and the export proceeds whenever no exception is raised.
        try {
            PermissionUtil
                    .isDocumentReadOnly(context, repository.getOwner(),
                            controller.getDocumentType());
        } catch (PermissionSecurityException ex) {
            context.showAccessDenied(repository.getOwner().getLabel(), ex
                    .getPermission());
            return;
        }

        runXmlPolicyReport();
    }

    private void runXmlPolicyReport() {
        // Because the input is a one-element list, the result always holds exactly one policy,
        // which makes the get(0) below well defined.
        List<Policy> pols = getDistinctPolicies(Collections
                .singletonList(controller.getLastSavedVersion()));

        JPanel pnlPrompt = createConfirmationMessage(context, pols, "");
        // The panel is named after that single policy before it is passed to the parameters
        // dialog.
        pnlPrompt.setName(pols.get(0).getName());

        ReportParametersDialog dialog = ReportParametersDialogFactory
                .createPolicyReportDialog(context, pnlPrompt);
        // Cancelling the dialog leaves the UI unchanged, and no tab is opened.
        if (StandardDialog.OK_OPTION == dialog.showDialog()) {
            GeneralPolicyParameters parameters = (GeneralPolicyParameters) dialog
                    .getReportParameters(GeneralPolicyParameters.class.getName());
            ReportViewerNavigationObject navObj = new ReportViewerNavigationObject(
                    context.getCurrentSite(), parameters.getReportName());
            navObj.setReportType(ReportViewerNavigationObject.POLICY_REPORT);
            // The new tab is assumed to be a ReportViewerContentController; the second argument is
            // passed as false.
            ReportViewerContentController viewer = (ReportViewerContentController) context
                    .navigateInNewTab(navObj, false);

            // The report content comes from the editor's current in-memory policy DOM. The version
            // list passed alongside it names the last saved version.
            String xml = controller.getCpePanel()
                    .getPolicyDomPolicy().getPrintingXml();

            PolicyReportLoader loader = new PolicyXmlReportLoader(xml,
                    Collections.singletonList(controller.getLastSavedVersion()),
                    controller.getSitePolicySession(), parameters);
            viewer.loadReport(loader);
        }
    }

    private JPanel createConfirmationMessage(final TabContext context,
            List<Policy> pols, String msg) {
        // Reuses the default renderer's text and selection colours, adding only an icon derived
        // from the policy's document type, so every list item must be a Policy.
        ListCellRenderer renderer = new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index,
                        isSelected, cellHasFocus);
                setIcon(((Policy) value).getDocumentType().getIcon(
                        context.getCmlRepository()));
                return this;
            }
        };

        return new MultiItemPanel(msg, pols, renderer, 10);
    }

    /**
     * Keeps first-seen order and relies on Policy.equals. For example, three versions of policies
     * A, A and B yield [A, B].
     */
    private List<Policy> getDistinctPolicies(List<PolicyVersion> versions) {
        List<Policy> policies = new ArrayList<Policy>();
        for (PolicyVersion policyVersion : versions) {
            Policy policy = policyVersion.getPolicy();
            if (!policies.contains(policy)) {
                policies.add(policy);
            }
        }

        return policies;
    }
}
