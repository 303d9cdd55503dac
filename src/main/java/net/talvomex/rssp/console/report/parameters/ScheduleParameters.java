/*
 * Wraps a recurrence editor as a schedule panel for the report dialog. The editor starts either
 * from a new schedule or from an existing schedule item. Checking the panel means asking the
 * editor to build a schedule item.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.Icon;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.command.RecurrencePanel;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.scheduler.ScheduleItem;

public class ScheduleParameters extends AbstractReportParameters
{
	private RecurrencePanel recurrencePanel;
	
	/**
	 * New schedule starting at the current moment in the given time zone, named by its zone ID.
	 */
	public ScheduleParameters(TimeZone timeZone, String dateFormat)
	{
		CommandSchedule commandSchedule = new CommandSchedule(new Date(), timeZone.getID());
		recurrencePanel = new RecurrencePanel(commandSchedule, timeZone, dateFormat);
		
		init();
	}
	
	/**
	 * Edits an existing schedule item; the time zone and date format only affect how the editor
	 * displays it.
	 */
	public ScheduleParameters(ScheduleItem scheduleItem, TimeZone timeZone, String dateFormat)
	{
		CommandSchedule commandSchedule = new CommandSchedule(scheduleItem);
		recurrencePanel = new RecurrencePanel(commandSchedule, timeZone, dateFormat);
		
		init();
	}
	
	private void init()
	{
		setLayout(new BorderLayout());
		add(recurrencePanel, BorderLayout.CENTER);
	}
	
	public RecurrencePanel getRecurrencePanel()
	{
		return recurrencePanel;
	}
	
	public Icon getIcon()
	{
		return ImageManager.getInstance().getLargeIcon(ImageManager.ICON_SCHEDULE);
	}
	
	public String getTitle()
	{
		return I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.ScheduleParameters.ScheduleParameters");
	}

	/**
	 * Passes or fails on whether the recurrence panel can build a schedule item from its own
	 * current state.
	 */
	public boolean verify()
	{
		return recurrencePanel.buildScheduleItem(recurrencePanel);
	}
	
}
