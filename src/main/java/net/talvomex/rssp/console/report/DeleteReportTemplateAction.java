/*
 * Deletes the selected non-system report template after first asking ReportBroker whether any
 * reports were generated from it. If reports exist, a dialog lists them and offers an action to
 * save them, and OK confirms the deletion; if there are none, a yes/no prompt names the template.
 * All broker calls run on the calling thread, and a confirmed delete is followed by a controller
 * refresh. A permission failure shows the denied template's localized name, and any other
 * exception shows a general error.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.PermissionSecurityException;

public class DeleteReportTemplateAction extends BlockableTabAppAction implements ActionEnabler
{
    private ReportTemplateSelection templateSelection;
    private ReportContentController controller;
    
    public DeleteReportTemplateAction( ReportContentController controller, ReportTemplateSelection templateSelection )
    {
        super( I18n.getInstance().getI18n( "iss.report.DeleteReportTemplateAction.delete" ), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_DELETE ), controller.getContext() );
        this.templateSelection = templateSelection;
        this.controller = controller;
        // Assigns the same context the super constructor already received.
        context = controller.getContext();
        addActionEnabler( this );
    }
    
    public void actionPerformed( ActionEvent e )
    {
        try
        {
            ReportTemplate template = templateSelection.getReportTemplate();
            ReportBroker broker = (ReportBroker) context.getRemoteObject( ReportBroker.class, true );
            // The reports are fetched before the user is asked, so the kind of prompt depends on
            // whether the template has any.
            List<Report> reports = broker.getReports( template );
            
            boolean deleteTemplate = false;
            // An empty list leads to the simple yes/no prompt; any report, even a single one,
            // leads to the dialog.
            if ( reports.size() > 0 )
            {
                // There are reports generated using this template. Provide options to
                // export or delete them.
                deleteTemplate = deleteTemplateWithReports( template, reports );
            }
            else
            {
                String templateName = controller.getI18n( template, template.getTemplateName() );
                String message = I18n.getInstance().getI18n( "iss.report.DeleteReportTemplateAction.noReports.message", new Object[]
                { templateName } );
                String title = I18n.getInstance().getI18n( "iss.report.DeleteReportTemplateAction.title" );
                int response = JOptionPane.showConfirmDialog( context.getMainWindow(), message, title, JOptionPane.YES_NO_OPTION );
                // Only YES deletes; NO or closing the prompt leaves the template in place.
                deleteTemplate = response == JOptionPane.YES_OPTION;
            }
            
            if ( deleteTemplate )
            {
                broker.deleteReportTemplate( template );
                // The refresh runs only after a successful delete; a broker failure skips it and
                // goes to the catch blocks.
                controller.refresh();
            }
        }
        catch ( PermissionSecurityException pse )
        {
            ReportTemplate template = (ReportTemplate) pse.getArgument( "target" );
            context.showAccessDenied( controller.getI18n( template, template.getTemplateName() ), pse.getPermission() );
        }
        catch ( Exception exc )
        {
            context.showError( exc );
        }
    }
    
    /**
     * Builds a 500 by 350 OK/Cancel dialog around DeleteTemplatePanel, adds the panel's
     * save-reports action to it, and returns true only when OK is chosen.
     */
    private boolean deleteTemplateWithReports( ReportTemplate template, List<Report> reports )
    {
        String messageKey = "iss.report.DeleteReportTemplateAction.reports.message";
        DeleteTemplatePanel panel = new DeleteTemplatePanel( context, template, reports, messageKey );
        StandardDialog dialog = StandardDialog.createOkCancel( context.getMainWindow(), panel, null, new Action[]
        { panel.getSaveReportsAction() } );
        dialog.setTitle( I18n.getInstance().getI18n( "iss.report.DeleteReportTemplateAction.title" ) );
        dialog.setSize( 500, 350 );
        return dialog.showDialog( false ) == StandardDialog.OK_OPTION;
    }
    
    public boolean shouldEnable()
    {
        ReportTemplate template = templateSelection.getReportTemplate();
        // System templates cannot be deleted, and the action stays disabled when no template is
        // selected.
        return template != null && ( !template.isSystem() );
    }
}
