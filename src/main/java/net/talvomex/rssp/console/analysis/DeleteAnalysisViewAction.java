/*
 * Deletes the analysis view selected in a list after a client-side write-permission check and a
 * confirmation. If a report template tied to the view has reports, a DeleteTemplatePanel dialog
 * with an extra save-reports button asks for confirmation; otherwise a plain yes/no dialog is
 * used. On confirmation the view is deleted through the AnalysisBroker and then removed from the
 * list model and from the analysis cache.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.report.DeleteTemplatePanel;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.SortedStringListModel;

public class DeleteAnalysisViewAction extends BlockableTabAppAction {
    /**
     * Its selected value is cast to AnalysisView and its model to SortedStringListModel, so it
     * must hold those types.
     */
    private JList list;

    public DeleteAnalysisViewAction(AnalysisContentController controller, JList list) {
        super(I18nCommon.DELETE.getString(), controller.getContext());
        this.list = list;
        // Starts disabled; nothing in this class enables it.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        //the object(AnalysisView) has to be loaded in client
        //to check the WRITE permission immediately
        BlockableWindow window = null;
        try {
            // The owning window must be a BlockableWindow; it is handed to the remote-object
            // lookups below.
            window = (BlockableWindow) SwingUtilities.windowForComponent(list);
            AnalysisView analysisView = (AnalysisView) list.getSelectedValue();
            try {
                //fail if no permission
                analysisView.isPermissionGrantedClient(PermissionUtil.REPORT_WRITE, context);
            } catch (PermissionSecurityException pse) {
                // The exception carries the denied view under the "target" argument, used for the
                // message.
                AnalysisView view = (AnalysisView) pse.getArgument("target");
                context.showAccessDenied(view.getI18nName(), pse.getPermission());
                return;
            } catch (Exception exc) {
                // Other failures of the check are shown, and the method then goes on to the delete
                // flow.
                context.showError(exc);
            }

            ReportBroker reportBroker = (ReportBroker) context.getRemoteObject(
                    ReportBroker.class, window);
            AnalysisBroker analysisBroker = (AnalysisBroker) context.getRemoteObject(
                    AnalysisBroker.class, window);

            // A null template means the view has no reports tied to it, so the plain confirmation
            // is used.
            ReportTemplate template = reportBroker.getReportTemplate(analysisView, false);
            if (template != null) {
                List<Report> reports = reportBroker.getReports(template);
                if (reports.size() > 0) {
                    String messageKey = "iss.analysis.deleteViewsWithReports.message";
                    DeleteTemplatePanel panel = new DeleteTemplatePanel(context, template, reports,
                            messageKey);

                    // The save-reports action is added as an extra dialog button so reports can be
                    // kept before the view is removed.
                    StandardDialog dialog = StandardDialog.createOkCancel(context.getMainWindow(),
                            panel, null, new Action[] { panel.getSaveReportsAction() });
                    dialog.setTitle(I18n.getInstance().getI18n("iss.analysis.deleteView.title"));
                    dialog.setSize(500, 350);
                    if (dialog.showDialog(false) == StandardDialog.OK_OPTION) {
                        deleteAnalysisView(analysisView, analysisBroker);
                    }
                    // Returns whether OK or Cancel was chosen, so the plain confirmation below is
                    // not shown as well.
                    return;
                }
            }
            String message = I18n.getInstance().getI18n("iss.analysis.deleteViews.message");
            String title = I18n.getInstance().getI18n("iss.analysis.deleteView.title");
            int option = JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(list),
                    message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
                deleteAnalysisView(analysisView, analysisBroker);
            }

        } catch (PermissionSecurityException exc) {
            AnalysisView view = (AnalysisView) exc.getArgument("target");
            context.showAccessDenied(view.getI18nName(), exc.getPermission());
        }
        catch (ServiceException exc) {
            context.showError(exc);
        }
    }

    private void deleteAnalysisView(AnalysisView analysisView, AnalysisBroker analysisBroker)
            throws ServiceException {
        // The server delete runs first; if it throws, the list and the cache are left as they were
        // and actionPerformed shows the error. The cache removal keeps later name lookups from
        // finding the deleted view.
        analysisBroker.deleteAnalysisView(analysisView);
        ((SortedStringListModel) list.getModel()).removeElement(analysisView);
        //remove the analysisview from the analysis cache
        context.getAnalysisCache(false).getAnalysisViews().remove(analysisView);
    }
}
