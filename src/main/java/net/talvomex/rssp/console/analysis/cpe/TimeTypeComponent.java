package net.talvomex.rssp.console.analysis.cpe;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JCheckBox;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.calendar.CalendarListener;
import net.talvomex.gui.calendar.CalendarPopup;

/**
 * Editor of a time filter: an optional start and an optional end date. The value is stored as
 * "start-end" in epoch milliseconds with an open side left blank, e.g. "1000-" or "-2000", the form
 * of the analysis view file's timeAttribute.
 */
public class TimeTypeComponent extends AbstractFilterTypeComponent implements ItemListener, CalendarListener {

	private JCheckBox startCheckBox;
	private JCheckBox endCheckBox;
	private CalendarPopup startPopup;
	private CalendarPopup endPopup;

	public TimeTypeComponent(TypeInstance relatedInstance) {
		super(relatedInstance);
		startCheckBox = new JCheckBox(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".startTime"));
		startCheckBox.setToolTipText(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".startTime.help"));
		endCheckBox = new JCheckBox(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".endTime"));
		endCheckBox.setToolTipText(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".endTime.help"));
		startPopup = new CalendarPopup(new GregorianCalendar(), CalendarPopup.getDefaultDateFormat());
		endPopup = new CalendarPopup(new GregorianCalendar(), CalendarPopup.getDefaultDateFormat());
		// The value is shown before the listeners are attached, so showing it does not write it
		// back.
		setValue(relatedInstance.getValue());
		startCheckBox.addItemListener(this);
		endCheckBox.addItemListener(this);
		startPopup.addCalendarListener(this);
		endPopup.addCalendarListener(this);
	}

	protected void createComponent() {
		getPanel().setLayout(new GridBagLayout());
		Insets insets = new Insets(5, 5, 5, 5);
		SwingUtils.addUsingConstraints(startCheckBox, getPanel(), 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);
		SwingUtils.addUsingConstraints(startPopup, getPanel(), 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, insets);
		SwingUtils.addUsingConstraints(endCheckBox, getPanel(), 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);
		SwingUtils.addUsingConstraints(endPopup, getPanel(), 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, insets);
	}

	public Object getValue() {
		StringBuffer value = new StringBuffer();
		if (startCheckBox.isSelected() && startPopup.getValue() != null) {
			value.append(startPopup.getValue().getTimeInMillis());
		}
		value.append("-");
		if (endCheckBox.isSelected() && endPopup.getValue() != null) {
			value.append(endPopup.getValue().getTimeInMillis());
		}
		return value.toString();
	}

	/**
	 * A value without a dash, or null, leaves both sides open.
	 */
	public void setValue(Object value) {
		String text = (value == null) ? "" : value.toString();
		int dash = text.indexOf('-');
		String start = (dash >= 0) ? text.substring(0, dash) : "";
		String end = (dash >= 0) ? text.substring(dash + 1) : "";
		setSide(start, startCheckBox, startPopup);
		setSide(end, endCheckBox, endPopup);
	}

	private void setSide(String millis, JCheckBox checkBox, CalendarPopup popup) {
		checkBox.setSelected(millis.length() > 0);
		if (millis.length() > 0) {
			Calendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(Long.parseLong(millis));
			popup.setCalendar(calendar);
		}
		popup.setEnabled(checkBox.isSelected());
	}

	public void itemStateChanged(ItemEvent e) {
		startPopup.setEnabled(startCheckBox.isSelected());
		endPopup.setEnabled(endCheckBox.isSelected());
		updateTypeInstance();
	}

	public void dateChanged() {
		updateTypeInstance();
	}
}
