/*
 * Ends the selected report schedules. After the user confirms, a background call stamps each
 * selected schedule with the current time as its end time and asks ReportBroker to cancel them,
 * and on success the controller is refreshed. The tab is disabled while the call runs and
 * re-enabled on both the success and the failure path. shouldEnable keeps the action available
 * only when the selection holds a schedule whose trigger is not cancelled and that still has a
 * next fire record.
 */
package net.talvomex.rssp.console.report;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.server.commands.QuartzJobStatus;

public class CancelScheduleAction extends BlockableTabAppAction implements ActionEnabler
{
    private ReportSchedulePanel panel;
    
    public CancelScheduleAction( ReportSchedulePanel panel )
    {
        super( I18n.getInstance().getI18n( "net.talvomex.rssp.console.report.CancelScheduleAction.name" ), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_CANCEL ), panel
                .getController().getContext() );
        this.panel = panel;
        putValue( Action.LONG_DESCRIPTION, I18n.getInstance().getI18n( "net.talvomex.rssp.console.report.CancelScheduleAction.description" ) );
        // Registering itself as its own enabler lets shouldEnable decide whether the action is
        // enabled.
        addActionEnabler( this );
    }
    
    public void actionPerformed( ActionEvent e )
    {
        String title = I18n.getInstance().getI18n( "net.talvomex.rssp.console.report.CancelScheduleAction.name" );
        int confirmDialog = JOptionPaneMultiLine.showConfirmDialog( context.getMainWindow(), new LocalizedMessage( "net.talvomex.rssp.console.report.CancelScheduleAction.optionPane.message" )
                .renderMessage(), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE );
        if ( confirmDialog == JOptionPane.OK_OPTION )
        {
            // Taken from the panel as a final local so that the anonymous call's callbacks can use
            // it.
            final TabContext context = panel.getContext();
            context.executeAsynchronous( new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    context.disableTab();
                    // The selection is read when the background call runs, not at the moment the
                    // user confirmed.
                    List<ReportSchedule> cancelSchedules = panel.getSelectedSchedules();
                    for ( ReportSchedule schedule : cancelSchedules )
                    {
                        // Each schedule sent to the broker carries the current time as its end
                        // time.
                        schedule.getCommandSchedule().setEndTime( new Date() );
                    }
                    ReportBroker reportBroker = (ReportBroker) context.getRemoteObject( ReportBroker.class, true );
                    reportBroker.cancelSchedules( cancelSchedules );
                    return null;
                }
                
                public void onException( Throwable e )
                {
                    context.enableTab();
                    // A permission failure names the denied template under the argument key
                    // target; it is shown by its localized name together with the missing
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
                    context.enableTab();
                    // The tab is re-enabled before the controller is refreshed after a successful
                    // cancel.
                    panel.getController().refresh();
                }
            } );
        }
    }
    
    public boolean shouldEnable()
    {
        // With exactly one selected schedule, its trigger state must differ from CANCELED
        // (compared ignoring case) and its next fire record must be non-null.
        boolean singleSelectionClause = panel.getSelectedSchedules().size() == 1 &&
                !panel.getSelectedSchedules().get( 0 ).getJob().getTrigger().getTriggerState().equalsIgnoreCase( QuartzJobStatus.CANCELED.toString() ) &&
                panel.getSelectedSchedules().get( 0 ).getCommandSchedule().getNextFireRecord() != null;
        // For a multiple selection one active schedule is enough; for example, two selected
        // schedules, one cancelled and one still due to fire, give true.
        boolean hasActiveSchedules = false;
        for (ReportSchedule schedule : panel.getSelectedSchedules())
        {
            if( !schedule.getJob().getTrigger().getTriggerState().equalsIgnoreCase( QuartzJobStatus.CANCELED.toString() ) &&
                schedule.getCommandSchedule().getNextFireRecord() != null )
            {
                hasActiveSchedules = true;
                break;
            }
        }
        boolean multiSelectionClause = panel.getSelectedSchedules().size() > 1 &&
                hasActiveSchedules;
        // An empty selection satisfies neither clause, so the action stays disabled.
        return singleSelectionClause || multiSelectionClause;
    }
    
}
