/*
 * Shows and edits a time held in a shared CalendarValueModel through a JSpinner. On each
 * dateChanged the spinner value is copied from the value model, and the text formatter is rebuilt
 * around a clone of the value model's calendar. Arrow steps go through RollingDateSpinnerModel,
 * which rolls one field of a local copy and also writes that change back to the value model. The
 * step field starts as AM_PM, so a step moves the time by twelve hours on the same date.
 */
package net.talvomex.gui.calendar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * A <code>JSpinner</code> based time component.
 * 
 */
public class TimeSpinner extends JSpinner implements CalendarListener {

	private CalendarValueModel valueModel;

	private SpinnerDateModel model;

	private String dateFormatPattern;

	public TimeSpinner(String dateFormatPattern, CalendarValueModel valueModel) {

		this.valueModel = valueModel;
		this.dateFormatPattern = dateFormatPattern;
		valueModel.addCalendarListener(this);
		init();
	}

	private void init() {

		// Starts at the current time with no start or end bound, so getNextValue and
		// getPreviousValue never return null until bounds are set.
		model = new RollingDateSpinnerModel(new Date(), null, null, Calendar.AM_PM);
		setModel(model);
		
		DateEditor dateEditor = new DateEditor(this, dateFormatPattern);
		dateEditor.getTextField().setBorder(null);
		dateEditor.getTextField().addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				System.out.println("TimeSpinner.propertyChange");
				
			}
		});
		
		setEditor(dateEditor);
		
		setFormatterFactory();
	}

	private void setFormatterFactory() {
		
		DateEditor dateEditor = (DateEditor) getEditor();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
		// A clone is used because formatting sets the time on the format's calendar, which would
		// otherwise overwrite the shared value.
		dateFormat.setCalendar((Calendar) valueModel.getValue().clone());
		
		DateFormatter formatter = new TimeZoneDateEditorFormatter(model, dateFormat);
		DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
		dateEditor.getTextField().setFormatterFactory(factory);
	}

	public void dateChanged() {

		// The formatter is rebuilt after each change so it formats with the value model's current
		// calendar settings.
		model.setValue( valueModel.getValue().getTime() );
		setFormatterFactory();
	}

	public class RollingDateSpinnerModel extends SpinnerDateModel {

		public RollingDateSpinnerModel(Date value, Comparable start, Comparable end, int calendarField) {
			super(value, start, end, calendarField);
		}

		public Object getNextValue() {

			Calendar cal = Calendar.getInstance();
			cal.setTime(getDate());
			rollCalendarField(cal, 1);
			Date next = cal.getTime();
			return ((getEnd() != null) && (getEnd().compareTo(next) < 0)) ? null : next;
		}

		private void rollCalendarField(Calendar cal, int amount) {
			
			// The AM_PM case rolls the Calendar returned by valueModel.getValue() as well as the
			// local copy, instead of going through valueModel.set.
			if (getCalendarField() == Calendar.AM_PM) {
				rollAM_PM(cal, amount);
				rollAM_PM(valueModel.getValue(), amount);
			}
			else {
				// roll wraps inside the field without carrying, e.g. minute 59 plus 1 gives minute
				// 0 of the same hour.
				cal.roll(getCalendarField(), amount);
				valueModel.set(getCalendarField(), cal.get(getCalendarField()));
			}					
		}

		private void rollAM_PM(Calendar calendar, int amount) {

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Adding 12 hours may cross midnight. The date is then put back, so 18:00 on
			// the 5th becomes 06:00 on the 5th, not the 6th.
			calendar.add(Calendar.HOUR, (12 * amount));
			calendar.set(year, month, day);
		}

		public Object getPreviousValue() {

			Calendar cal = Calendar.getInstance();
			cal.setTime(getDate());
			rollCalendarField(cal, -1);
			Date prev = cal.getTime();
			return ((getStart() != null) && (getStart().compareTo(prev) > 0)) ? null : prev;
		}
	}

	public static void main(String[] args) {

	}

	/**
	 * Keeps the formatter's minimum and maximum in the spinner model's start and end, so both use
	 * one pair of bounds.
	 */
	private static class TimeZoneDateEditorFormatter extends DateFormatter {

		private final SpinnerDateModel model;

		TimeZoneDateEditorFormatter(SpinnerDateModel model, DateFormat format) {
			super(format);
			this.model = model;
		}

		public void setMinimum(Comparable min) {

			model.setStart(min);
		}

		public Comparable getMinimum() {

			return model.getStart();
		}

		public void setMaximum(Comparable max) {

			model.setEnd(max);
		}

		public Comparable getMaximum() {

			return model.getEnd();
		}
	}
}
