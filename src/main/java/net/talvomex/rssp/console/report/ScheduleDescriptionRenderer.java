package net.talvomex.rssp.console.report;

import java.awt.Component;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.document.CommandScheduleAdapter;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.server.commands.QuartzTrigger;

/**
 * Renders a report schedule's recurrence ("Daily at ...") in the schedule table. The cell holds
 * the schedule, or null while its job has no trigger, which shows as an empty cell.
 */
public class ScheduleDescriptionRenderer extends RowHighlightCellRenderer {
	public ScheduleDescriptionRenderer(ReportContentController controller) {
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText(getDescription(value));
		return this;
	}

	private String getDescription(Object value) {
		if (!(value instanceof ReportSchedule)) {
			return "";
		}
		QuartzTrigger trigger = ((ReportSchedule) value).getCommandSchedule();
		if (trigger == null || trigger.isEventDriven()) {
			return "";
		}
		try {
			if (trigger.getDescription() == null) {
				return new CommandScheduleAdapter(trigger).getDescription();
			}
			// The schedule page's description, stored with the trigger, ends in {0} for the start
			// time; only it keeps a run-once schedule's "immediately", which the trigger does not store.
			SimpleDateFormat timeFormat = new SimpleDateFormat(I18n.getInstance().getI18n("RecurrenceDlg.TimeFormat"));
			timeFormat.setTimeZone(trigger.getTimeZone());
			return MessageFormat.format(trigger.getDescription(), timeFormat.format(trigger.getStartTime()));
		} catch (Exception e) {
			// A trigger whose recurrence cannot be read shows the text stored with it.
			return trigger.getDescription() == null ? "" : trigger.getDescription();
		}
	}
}
