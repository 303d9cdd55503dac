/*
 * Schedules an export of the analysis data shown by the controller. After a permission check it
 * copies the controller's persistence view into export parameters tagged with the user's groups.
 * It then wraps them in a schedule for the context's time zone and hands that schedule to its own
 * command operator for editing.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.export.AnalysisExportParameters;
import net.talvomex.rssp.console.grouping.SiteNodeDescendentActionEnabler;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Schedules an export of the current analysis data.
 * 
 *
 */
public class ScheduleAnalysisDataExportAction extends BlockableTabAppAction
{
    private AnalysisContentController controller;
     
    public ScheduleAnalysisDataExportAction(String name,
            TabContext context, AnalysisContentController controller)
    {
        super(name, ImageManager.ICON_COMMAND_QUEUED, context);
		this.controller = controller;
        // Starts disabled; changing that is left to the enabler registered below.
        setEnabled(false);
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        // The accelerator is Ctrl plus the first character of this localized string, so the string
        // must not be empty or charAt(0) throws.
        String getKeyStroke = I18n.getInstance().getI18n("ScheduleAnalysisDataExportAction.ScheduleAnalysis.getKeyStroke");
        KeyStroke pressed = KeyStroke.getKeyStroke(getKeyStroke.charAt(0), ActionEvent.CTRL_MASK);
        putValue(Action.ACCELERATOR_KEY, pressed);
        addActionEnabler(new SiteNodeDescendentActionEnabler(context));
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.talvomex.rssp.console.AppAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent evt)
    {        
        // Without EXPORT_ANALYSIS_DATA nothing is built, and the user only sees an access-denied
        // message for that permission.
        if (context.isPermissionGranted(PermissionUtil.EXPORT_ANALYSIS_DATA))
        {
        	// A clone is exported, so later changes to the controller's view do not alter the
        	// scheduled parameters.
        	PersistenceView persistenceView = (PersistenceView) controller.getPersistenceView().clone();
            AnalysisExportParameters analysisExportParameters = new AnalysisExportParameters(persistenceView);
            User user = context.getAppBusinessModel().getUser(context.getCurrentSite());
			// The user is looked up for the current site, and its groups string becomes the
			// parameters' user id list.
			analysisExportParameters.setUserIdList(user.getGroupsString());
            AnalysisDataExportSchedule exportSchedule = new AnalysisDataExportSchedule(analysisExportParameters, context.getCurrentTimeZone());
            // The schedule's own command operator receives the context and the schedule and
            // carries out the editing.
            exportSchedule.getCommandOperator().editCommand(context, exportSchedule);     	
        }
        else
        {
            context.showAccessDenied(PermissionUtil.EXPORT_ANALYSIS_DATA);
        }             
    }
}
