package net.talvomex.gui.calendar;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.util.JarOnlyResourceLoader;

public class TimePanel extends JPanel implements CalendarListener {

	private CalendarValueModel valueModel;

	private SimpleDateFormat dateFormat;

	private IntegerSpinner hourSpinner;

	private IntegerSpinner minuteSpinner;

	private IntegerSpinner secondSpinner;

	private AmPmSpinner amPmSpinner;

	private char hourType;

	private boolean isEmpty = true;

	/**
	 * Set while the hour spinner writes its value into the model, so that
	 * the resulting date change is not written back to the spinners.
	 */
	private boolean isValueAdjusting = false;

	private static final char NUM_DIGITS_PATTERN = '+';

	private static ResourceBundle calendarBundle = JarOnlyResourceLoader.getBundle(TimePanel.class
			.getPackage().getName()
			+ "." + "calendar", TimePanel.class);

	/**
	 * TimePanel constructor.
	 * 
	 * @param valueModel
	 *            a model containing the value for this <code>TimePanel</code>
	 * @param dateFormat
	 *            the date format for the panel - this can contain
	 *            <code>h</code>, <code>H</code>, <code>k</code>,
	 *            <code>K</code>, <code>m</code>, <code>s</code> and/or
	 *            <code>a</code>
	 */
	public TimePanel(CalendarValueModel valueModel, SimpleDateFormat dateFormat) {

		this.valueModel = valueModel;
		this.dateFormat = dateFormat;
		valueModel.addCalendarListener(this);

		init();
	}

	/**
	 * Create the panel.
	 */
	private void init() {

		Calendar calendar = valueModel.getUnderlyingCalendar();

		parseDateFormat(calendar);

		// Fields must nest: minutes need hours, seconds need both, and AM/PM needs hours.
		if (minuteSpinner != null && hourSpinner == null) {
			throw new IllegalArgumentException("dateFormat must contain hours format when "
					+ "minutes format is used.");
		}
		if (secondSpinner != null && (hourSpinner == null || minuteSpinner == null)) {
			throw new IllegalArgumentException("dateFormat must contain hours and minutes formats "
					+ "when seconds format is used.");
		}
		if (amPmSpinner != null && hourSpinner == null) {
			throw new IllegalArgumentException("dateFormat must contain hours format "
					+ "when am/pm format is used.");
		}

		if (hourSpinner != null) {
			add(hourSpinner);
		}
		if (minuteSpinner != null) {
			add(minuteSpinner);
		}
		if (secondSpinner != null) {
			add(secondSpinner);
		}
		if (amPmSpinner != null) {
			add(amPmSpinner);
		}

		// If hours is the only field shown, a label is added to explain it.
		if (minuteSpinner == null && secondSpinner == null && amPmSpinner == null) {
			add(new JLabel(calendarBundle.getString("time.panel.hour")));
		}
	}

	/**
	 * This is the heart of the date format pattern parsing code. The code uses
	 * the <code>StringTokenizer</code> class to split the format string at the
	 * time pattern letters and creates a spinner for each one found. The length
	 * of the matching letter run sets the number of digits the number spinners
	 * use.
	 * 
	 * @param calendar
	 */
	private void parseDateFormat(Calendar calendar) {

		// The delimiters are returned as tokens, so every pattern letter and every quote becomes
		// its own token and the text between them stays together.
		StringTokenizer st = new StringTokenizer(dateFormat.toPattern(), "khKHmsa'", true);

		boolean isQuoted = false;
		CharSequence inputStr = dateFormat.toPattern();

		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			// Example: the pattern "HH:mm" with token "m" gives the regex "m+", and its first
			// match "mm" means a two-digit spinner.
			String patternStr = new StringBuffer(Pattern.quote(token)).append(NUM_DIGITS_PATTERN).toString();
			// The search covers the whole pattern, so the width comes from the first run of this
			// letter even when that run is inside quotes.
			String groupStr = zeroPadChecker(patternStr, inputStr);

			// Single quotes escape the enclosed string. Don't pay attention
			// to any symbol characters (a, k, m, etc) while parsing.
			if (token.equals("\'")) {
				// Only a single quote token toggles quoting. Letters inside quotes are skipped,
				// but the quote token itself is seen while isQuoted is already true.
				isQuoted = !isQuoted;
			}

			if (!isQuoted) {

				// hour formats
				if (token.equals("h") && hourSpinner == null) {
					hourType = 'h';
					int value = getCorrectHourValue(hourType, calendar.get(Calendar.HOUR_OF_DAY));
					hourSpinner = new IntegerSpinner(value, 1, 12, groupStr.length());
					addHourSpinnerListener();
				}
				if (token.equals("H") && hourSpinner == null) {
					hourType = 'H';
					int value = getCorrectHourValue(hourType, calendar.get(Calendar.HOUR_OF_DAY));
					hourSpinner = new IntegerSpinner(value, 0, 23, groupStr.length());
					addHourSpinnerListener();
				}
				if (token.equals("k") && hourSpinner == null) {
					hourType = 'k';
					int value = getCorrectHourValue(hourType, calendar.get(Calendar.HOUR_OF_DAY));
					hourSpinner = new IntegerSpinner(value, 1, 24, groupStr.length());
					addHourSpinnerListener();
				}
				if (token.equals("K") && hourSpinner == null) {
					hourType = 'K';
					int value = getCorrectHourValue(hourType, calendar.get(Calendar.HOUR_OF_DAY));
					hourSpinner = new IntegerSpinner(value, 0, 11, groupStr.length());
					addHourSpinnerListener();
				}

				// min formats
				if (token.equals("m") && minuteSpinner == null) {
					minuteSpinner = new IntegerSpinner(calendar.get(Calendar.MINUTE), 0, 59,
							groupStr.length());
					minuteSpinner.addSpinnerListener(new SpinnerListener() {

						public void spinnerValueChanged(int newValue) {
							valueModel.set(Calendar.MINUTE, newValue);
						}
					});
				}

				// second formats
				if (token.equals("s") && secondSpinner == null) {
					secondSpinner = new IntegerSpinner(calendar.get(Calendar.SECOND), 0, 59,
							groupStr.length());
					secondSpinner.addSpinnerListener(new SpinnerListener() {

						public void spinnerValueChanged(int newValue) {
							valueModel.set(Calendar.SECOND, newValue);
						}
					});
				}

				// Unlike the other fields, every unquoted "a" makes a new AM/PM spinner, and only
				// the last one is kept.
				if (token.equals("a")) {
					amPmSpinner = new AmPmSpinner(dateFormat, valueModel.get(Calendar.AM_PM));
					amPmSpinner.addSpinnerListener(new SpinnerListener() {

						public void spinnerValueChanged(int newValue) {

							int hour = valueModel.get(Calendar.HOUR_OF_DAY);

							// The AM/PM switch moves HOUR_OF_DAY by 12 and leaves the hour shown
							// on the 12-hour clock unchanged. Example: 15 with AM becomes 3.
							if (newValue == Calendar.AM) {
								if (hour >= 12) {
									valueModel.set(Calendar.HOUR_OF_DAY, hour - 12);
								}
							}
							else { // Calendar.PM
								if (hour < 12) {
									valueModel.set(Calendar.HOUR_OF_DAY, hour + 12);
								}
							}
						}
					});
				}
			}
		}
	}

	public void addHourSpinnerListener() {

		hourSpinner.addSpinnerListener(new SpinnerListener() {

			public void spinnerValueChanged(int newValue) {

				// The flag blocks dateChanged from writing the converted hour back while the model
				// changes. Example: 'h' showing 12 in AM must stay 12 and not be redrawn from the
				// 0 it is stored as.
				isValueAdjusting = true;

				switch (hourType) {
				case 'h':
					if (valueModel.get(Calendar.AM_PM) == Calendar.AM) {
						// With 'h', 12 AM is hour 0 and 12 PM is hour 12. Other PM hours add 12,
						// so 3 PM becomes 15.
						if (newValue == 12) {
							newValue = 0;
						}
					}
					else if (newValue != 12) {
						newValue += 12;
					}
					valueModel.set(Calendar.HOUR_OF_DAY, newValue);
					break;

				case 'H':
					valueModel.set(Calendar.HOUR_OF_DAY, newValue);
					break;

				case 'k':
					// With 'k', 24 stands for midnight, which is hour 0.
					if (newValue == 24) {
						valueModel.set(Calendar.HOUR_OF_DAY, 0);
					}
					else {
						valueModel.set(Calendar.HOUR_OF_DAY, newValue);
					}
					break;

				case 'K':
					if (valueModel.get(Calendar.AM_PM) == Calendar.PM) {
						newValue += 12;
					}
					valueModel.set(Calendar.HOUR_OF_DAY, newValue);
					break;
				}

				isValueAdjusting = false;
			}
		});
	}

	/**
	 * Converts an hour of day (0-23) to the value shown for the given hour
	 * pattern letter.
	 */
	private int getCorrectHourValue(char hourType, int hourValue) {

		switch (hourType) {
		case 'K':
			if (hourValue >= 12) {
				hourValue -= 12;
			}
			break;

		case 'h':
			if (hourValue == 0) {
				hourValue = 12;
			}
			else if (hourValue > 12) {
				hourValue -= 12;
			}
			break;

		case 'k':
			if (hourValue == 0) {
				hourValue = 24;
			}
			break;
		}
		return hourValue;
	}

	/**
	 * Only spinners added through this overload clear isEmpty; the label added in init uses the
	 * inherited add.
	 */
	public Component add(IntegerSpinner spinner) {

		isEmpty = false;
		return super.add(spinner);
	}

	public void dateChanged() {

		// Do not write the hour/minute/second values back while the hour
		// spinner is updating the model...
		if (!isValueAdjusting) {
			if (hourSpinner != null) {
				int hour = valueModel.get(Calendar.HOUR_OF_DAY);

				switch (hourType) {
				case 'H':
					hourSpinner.setValue(hour, false);
					break;

				case 'k':
					if (hour == 0) {
						hourSpinner.setValue(24, false);
					}
					else {
						hourSpinner.setValue(hour, false);
					}
					break;

				case 'K':
					if (hour >= 12) {
						hour -= 12;
						setAmPm(Calendar.PM);
					}
					hourSpinner.setValue(hour, false);
					break;

				case 'h':
					if (hour == 0) {
						hour = 12; // 12:00am...
					}
					else if (hour > 12) {
						hour -= 12;
						setAmPm(Calendar.PM);
					}
					else if (hour == 12) {
						setAmPm(Calendar.PM);
					}
					hourSpinner.setValue(hour, false);
					break;
				}
			}

			if (minuteSpinner != null) {
				minuteSpinner.setValue(valueModel.get(Calendar.MINUTE), false);
			}
			if (secondSpinner != null) {
				secondSpinner.setValue(valueModel.get(Calendar.SECOND), false);
			}
		}
		// AM/PM is updated even while the flag is set, because changing the hour can cross noon.
		setAmPm(valueModel.get(Calendar.AM_PM));
	}

	private void setAmPm(int value) {

		if (amPmSpinner != null) {
			amPmSpinner.setValue(value, false);
		}
	}

	public boolean isEmpty() {

		return isEmpty;
	}

	/**
	 * There doesn't seem to be any method for checking whether a numeric field
	 * will be zero padded in the <code>SimpleDateFormat</code> class.
	 */
	private String zeroPadChecker(String patternStr, CharSequence inputStr) {

		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(inputStr);
		boolean matchFound = matcher.find();

		// An empty result means no match, which gives width 0.
		CharSequence groupStr = "";
		if (matchFound) {
			groupStr = matcher.group();
		}
		return groupStr.toString();
	}
}
