/*
 * Deletes the schedules selected in a ReportSchedulePanel after the user confirms with OK. The
 * broker call runs in a background call with the tab disabled. Both the success and the failure
 * callbacks re-enable the tab, and success also refreshes the panel's controller. The action is
 * enabled whenever at least one schedule is selected, without any check of trigger state.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.PermissionSecurityException;

public class DeleteScheduleAction extends BlockableTabAppAction implements ActionEnabler
{
    private ReportSchedulePanel panel;
    
    public DeleteScheduleAction( ReportSchedulePanel panel )
    {
        super( "net.talvomex.rssp.console.report.DeleteScheduleAction.action", ImageManager.ICON_DELETE, panel.getController().getContext() );
        this.panel = panel;
        addActionEnabler( this );
    }
    
    public void actionPerformed( ActionEvent e )
    {
        String message = I18n.getInstance().getI18n( "net.talvomex.rssp.console.report.DeleteScheduleAction.optionPane.message" );
        String title = I18n.getInstance().getI18n( "net.talvomex.rssp.console.report.DeleteScheduleAction.optionPane.title" );
        int confirmDialog = JOptionPane.showConfirmDialog( context.getMainWindow(), message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE );
        if ( confirmDialog == JOptionPane.OK_OPTION )
        {
            // The panel's context is captured as a final local for the anonymous callbacks and
            // shadows the inherited field.
            final TabContext context = panel.getContext();
            context.executeAsynchronous( new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    context.disableTab();
                    ReportBroker reportBroker = (ReportBroker) context.getRemoteObject( ReportBroker.class, true );
                    // The selection is read when the background call runs, so the deletion covers
                    // whatever is selected at that moment.
                    reportBroker.deleteSchedules( panel.getSelectedSchedules() );
                    return null;
                }
                
                public void onException( Throwable e )
                {
                    context.enableTab();
                    // The access-denied message uses the template stored under the exception
                    // argument target, shown by its localized name together with the denied
                    // permission.
                    if ( e instanceof PermissionSecurityException )
                    {
                        PermissionSecurityException pse = (PermissionSecurityException) e;
                        ReportTemplate template = (ReportTemplate) pse.getArgument( "target" );
                        context.showAccessDenied( panel.getController().getI18n( template, template.getTemplateName() ), pse.getPermission() );
                    }
                    else
                    {
                        context.showError( e );
                    }
                }
                
                public void updateUI( Object result )
                {
                    // The tab is re-enabled first, and then the controller is refreshed after the
                    // deletion.
                    context.enableTab();
                    panel.getController().refresh();
                }
            } );
        }
    }
    
    public boolean shouldEnable()
    {
        return panel.getSelectedSchedules().size() > 0;
    }
    
}
