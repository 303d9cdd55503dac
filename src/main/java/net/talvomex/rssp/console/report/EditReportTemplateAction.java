/*
 * Lets the user edit a non-system report template in a dialog and sends the changes to the report
 * broker. The action first checks write permission on the template, then refuses system templates.
 * It then shows an EditReportTemplatePanel whose verify method is wrapped as the dialog's input
 * verifier, and on OK applies the edits and uploads them.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

public class EditReportTemplateAction extends BlockableTabAppAction 
    implements ActionEnabler
{
    private ReportContentController controller;
    private ReportTemplateSelection templateSelection;
    
    public EditReportTemplateAction(String nameKey, ReportContentController controller
        , ReportTemplateSelection templateSelection)
    {
        super(nameKey, ImageManager.ICON_EDIT, controller.getContext());
        this.controller = controller;
        this.templateSelection = templateSelection;
        addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        ReportTemplate template = templateSelection.getReportTemplate();
        
        try
        {
            // Throws when the permission is missing; both catch branches return before any dialog
            // is shown.
            template.isPermissionGrantedClient(PermissionUtil.REPORT_WRITE, context);
        }
        catch (PermissionSecurityException pse)
        {
            // The exception carries the template concerned under the key target, and that
            // template's localized name goes into the access-denied message.
            ReportTemplate view = (ReportTemplate)pse.getArgument("target");
            controller.getContext().showAccessDenied(
                controller.getI18n(view, view.getTemplateName()),
                pse.getPermission());
            return;
        }
        catch (Exception exc)
        {
            controller.getContext().showError(exc);
            return;
        }
        
        // System templates get an error box instead of the editor; shouldEnable also returns false
        // for them.
        if (template.isSystem())
        {
            String message = I18n.getInstance().getI18n(
                "iss.report.EditReportTemplateAction.cannotEdit");
            String title = I18nCommon.ERROR.toString();
            JOptionPane.showMessageDialog(context.getMainWindow(), message, title,
                JOptionPane.ERROR_MESSAGE);
        }
        else
        {   
            final EditReportTemplatePanel panel = new EditReportTemplatePanel(controller, template);
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            StandardDialog dialog = StandardDialog.createOkCancel(controller.getContext().getMainWindow(),
                panel, getInputVerifier(panel));
            dialog.setTitle(I18n.getInstance().getI18n(
                "iss.report.EditReportTemplateAction.title"));
            if (dialog.showDialog() == StandardDialog.OK_OPTION)
            {
                // The panel writes its values into the template object before the remote update,
                // so if the broker call fails the local template still holds the edits.
                panel.updateReportTemplate(template);
                try
                {
                    ReportBroker broker = (ReportBroker)controller.getContext()
                        .getRemoteObject(ReportBroker.class, true);
                    broker.updateReportTemplate(template);
                }
                catch (RemoteSiteException exc)
                {
                    controller.getContext().showError(exc);
                }
            }
        }
    }
    
    private InputVerifier getInputVerifier(final EditReportTemplatePanel panel)
    {
        // Verification depends only on the panel, whatever component is passed in.
        InputVerifier iv = new InputVerifier()
        {
            public boolean verify(JComponent input)
            {
                return panel.verify();
            }
        };
        
        return iv;
    }

    public boolean shouldEnable()
    {
        ReportTemplate template = templateSelection.getReportTemplate();
        // Disabled when nothing is selected, for system templates and for analysis reports.
        return template != null && !template.isSystem() && !template.isAnalysisReport();
    }
}
