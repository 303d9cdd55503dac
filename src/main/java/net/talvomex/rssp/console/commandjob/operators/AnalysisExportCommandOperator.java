/*
 * Builds, commits and submits the edit dialog for a scheduled analysis data export command. getUI
 * casts the command to an AnalysisDataExportSchedule and builds a CommandEditPanel with a detail
 * panel, the analysis parameters screen and a schedule editor. It keeps the parameters screen in a
 * field that commitUI reads back, so getUI must run before commitUI on the same instance. The
 * detail panel's identifier comes from the managed object in the export parameters given at
 * construction. issueCommand stores those parameters as a string on the schedule and sends the
 * schedule to the remote AnalysisBroker.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.util.TimeZone;

import javax.swing.Action;
import javax.swing.JComponent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.AnalysisDataExportActionStrategyImpl;
import net.talvomex.rssp.console.analysis.ManagedObjectDescriptor;
import net.talvomex.rssp.console.analysis.ScheduleAnalysisPanel;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.document.CommandScheduleAdapter;
import net.talvomex.rssp.console.export.AnalysisExportParameters;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.scheduler.ScheduleItem;

public class AnalysisExportCommandOperator extends BaseCommandOperator {

	/**
	 * Set by getUI and read by commitUI; it holds the parameters screen of the most recently built
	 * dialog.
	 */
	private ScheduleAnalysisPanel scheduleAnalysisPanel;
	/**
	 * Its persistence view's managed object decides whether the detail panel shows a group, a site
	 * range or the ungrouped label.
	 */
	private AnalysisExportParameters exportParameters;
	
	public AnalysisExportCommandOperator(String actionName, AnalysisExportParameters exportParameters) {
		super(actionName);
		this.exportParameters = exportParameters;
	}

	@Override
	protected String getUITitle(BaseCommand command) {
		return I18n.getInstance().getI18n("ScheduleAnalysisPanel.Title");
	}
	
	@Override
	public void editCommand(TabContext context,	BaseCommand command)
	{
		super.editCommand(context, command);
	}
	
	@Override
	protected JComponent getUI(TabContext context, BaseCommand command) throws ServiceException 
	{
		AnalysisDataExportSchedule exportSchedule = (AnalysisDataExportSchedule)command;
		scheduleAnalysisPanel = new ScheduleAnalysisPanel(exportSchedule, context);
		CommandEditPanel panel = new CommandEditPanel();
		AnalysisDataExportActionStrategyImpl strategy = getActionStrategyImpl(context);
		panel.addCommandDetailPanel(21, strategy);
		panel.addScreen(I18nCommon.PARAMETERS.getString(), ImageManager.getInstance().getLargeIcon(ImageManager.ICON_ANALYSIS), scheduleAnalysisPanel);
		
		// The stored command schedule is unwrapped through the adapter to its ScheduleItem, which
		// supplies both the schedule to edit and the time zone ID used to display it.
		ScheduleItem scheduleItem = new CommandScheduleAdapter(exportSchedule.getCommandSchedule()).getSchedule().getSchedule();
		CommandSchedule commandSchedule = new CommandSchedule(scheduleItem);
		panel.addSchedule(commandSchedule, TimeZone.getTimeZone(scheduleItem.getTimeZoneID()), context.getCurrentDateFormat());
			
		return panel;
	}

	@Override
	protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {
		AnalysisDataExportSchedule exportSchedule = (AnalysisDataExportSchedule)command;
		// Copies the parameter screen's values onto the schedule; the panel's edited schedule is
		// then written through the adapter, and the adapter's reference replaces the command
		// schedule.
		scheduleAnalysisPanel.updateExportCommand(exportSchedule);
		
		CommandScheduleAdapter adapter = new CommandScheduleAdapter(exportSchedule.getCommandSchedule());
		adapter.setSchedule(((CommandEditPanel)ui).getSchedule());
		exportSchedule.setCommandSchedule(adapter.getReference());
	}
	
	@Override
	public void issueCommand(SiteMemento siteMemento, TabContext context, BaseCommand command) {
		AnalysisDataExportSchedule schedule =  (AnalysisDataExportSchedule)command;
		try
		{
			// The export parameters are serialized into the stored XML string before the broker
			// call, so they travel with the schedule.
			schedule.setExportParameterXml(schedule.getAnalysisExportParameters(context).generateStringForStorage());
			AnalysisBroker broker = (AnalysisBroker) context.getRemoteObject(AnalysisBroker.class);
			broker.createAnalysisDataExportSchedule(schedule);
		}
		catch (ServiceException e)
		{
			// Service failures are shown through the context and are not rethrown.
			context.showError(e);
		}
	}
	
	private AnalysisDataExportActionStrategyImpl getActionStrategyImpl(TabContext context) {
		ManagedObjectDescriptor desc = new ManagedObjectDescriptor(exportParameters.getPersistenceView().getManagedObject());
		
		// The descriptor type is compared case-insensitively: G looks up the group by node ID in
		// the current site and uses its name, R uses the text of the site range for that node ID,
		// and U gives an empty identifier with the ungrouped label.
		if (desc.getType().equalsIgnoreCase("G")) {
			String identifierLabel = I18n.getInstance().getI18n("CommandDetailsPanel.GroupLabel");
			Group group = getGroupForCommand(context);
			return new AnalysisDataExportActionStrategyImpl(group.getName(), identifierLabel);
		} else if (desc.getType().equalsIgnoreCase("R")) {
			SiteRangeItem siteRangeItem = context.getSiteRange(desc.getNodeID());
			return new AnalysisDataExportActionStrategyImpl(siteRangeItem.toString(), I18n.getInstance().getI18n("iss.menu.object.new.siteRange"));
		} else if (desc.getType().equalsIgnoreCase("U")) {
			return new AnalysisDataExportActionStrategyImpl("", I18n.getInstance().getI18n("iss.tree.ungrouped"));
		} 
		return null;
	}

	private Group getGroupForCommand(TabContext context) {
		ManagedObjectDescriptor desc = new ManagedObjectDescriptor(exportParameters.getPersistenceView().getManagedObject());
		return context.getAppBusinessModel().getGroup(context.getCurrentSite(), desc.getNodeID());
	}

	@Override
	public Action getHelpAction(TabContext context, BaseCommand command) {
		return null;
	}

	@Override
	protected boolean isPermissionGranted(BaseCommand command,
			TabContext context, AclPermission perm)
			throws PermissionSecurityException {
		// Only the permission itself is checked against the context; the command plays no part.
		return context.isPermissionGranted(perm);
	}
	
}
