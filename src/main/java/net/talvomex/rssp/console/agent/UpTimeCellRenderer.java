/*
 * Shows how long ago a date was as elapsed uptime text, and gives a tooltip with the absolute
 * date. Message patterns and the RelativeTime converter are set up once in the constructor, from
 * I18n strings.
 */
package net.talvomex.rssp.console.agent;

import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.DateTableCellRenderer;
import net.talvomex.rssp.utils.RelativeTime;

public class UpTimeCellRenderer extends DateTableCellRenderer
{
	private String displayFormat;
	private String toolTipFormat;
	private RelativeTime timeConverter;
	
	public UpTimeCellRenderer(String dateFormat, TimeZone timeZone)
	{
		super(dateFormat, timeZone);
		displayFormat = I18n.getInstance().getI18n("UpTimeCellRenderer.displayFormat");
		toolTipFormat = I18n.getInstance().getI18n("UpTimeCellRenderer.toolTipFormat");
		String relativeComponentFormat = I18n.getInstance().getI18n("RelativeTime.relativeComponentFormat.plain");
		timeConverter = new RelativeTime(I18n.getInstance(), new RelativeTime.MostAccurate(), new RelativeTime.DaysToMinutes(I18n.getInstance()),
			new RelativeTime.LessThanMinimumIntervalRepresentation(I18n.getInstance()), relativeComponentFormat);
	}
	
	public String formatDate(Date date)
	{
		// A date in the future would give a negative duration, so it is clamped to zero and shows
		// as the smallest interval.
		long duration = System.currentTimeMillis() - date.getTime();
		if(duration < 0)
			duration = 0;
		return MessageFormat.format(displayFormat, timeConverter.format(duration));
	}

	public String getToolTip(Date date)
	{
		// Uses the inherited sdf formatter rather than the relative converter, so the tooltip
		// shows the exact start time.
		return MessageFormat.format(toolTipFormat, sdf.format(date));
	}
}
