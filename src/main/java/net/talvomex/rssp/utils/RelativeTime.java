/*
 * Turns a duration in milliseconds into readable text such as "3 days" or "3 days 18 hours". A
 * RelativeTimePrecision splits the duration into unit counts and holds the localized unit labels.
 * A RelativeTimeAccuracy picks which counts to print, and a MinimumIntervalRepresentation supplies
 * the text when no count is printed. RelativeTime holds one of each plus an outer pattern, and
 * format passes them all to the accuracy object, whose text fills {0} of that pattern.
 */
package net.talvomex.rssp.utils;

import java.text.MessageFormat;

import net.talvomex.rssp.console.I18n;

/**
 * RelativeTime
 */
public class RelativeTime {
	private RelativeTimeAccuracy accuracy;
	private RelativeTimePrecision precision;
	private MinimumIntervalRepresentation minimumIntervalPrecision;
	/**
	 * Outer MessageFormat pattern; the unit text built by the accuracy strategy replaces its {0},
	 * as in "({0} ago)".
	 */
	private String relativeComponentFormat;

	public static interface RelativeTimeAccuracy {
		public String format(long duration, RelativeTimePrecision p, MinimumIntervalRepresentation m, final String format);
	}

	/**
	 * Subclasses fill the label arrays and the component pattern in their constructors. compute
	 * must return one count per label, ordered from the largest unit to the smallest, because the
	 * accuracy classes use the array index to look up the label.
	 */
	public static abstract class RelativeTimePrecision {
		protected String[] fieldsSingular;
		protected String[] fieldsPlural;
		protected String timeComponantFormat;
		/**
		 * Holds the array from the most recent compute call and is replaced on every call,
		 * including the compute(0) made by LessThanMinimumIntervalRepresentation.
		 */
		protected long[] computedTimeValues;

		public long[] getComputedTimeValues() {
			return computedTimeValues;
		}

		public String getTimeComponantFormat() {
			return timeComponantFormat;
		}

		/**
		 * A localized list with fewer comma-separated entries than compute returns counts makes
		 * this throw ArrayIndexOutOfBoundsException.
		 */
		public String getSingularField(int i) {
			return fieldsSingular[i];
		}
		
		public String getPluralField(int i) {
			return fieldsPlural[i];
		}
		
		public abstract long[] compute(final long duration);

		protected String getI18n(I18n localizer, String key, String defaultRes) {
			String res = localizer.containsKey(key) ? localizer.getI18n(key) : defaultRes;
			return res;
		}
	}

	/**
	 * Splits a duration into days, hours and minutes.
	 */
	public static class DaysToMinutes extends RelativeTimePrecision {
		public DaysToMinutes(I18n localizer) {
			// The localized lists must keep three entries in day, hour, minute order to match the
			// compute indexes.
			fieldsSingular = getI18n(localizer, "RelativeTime.fieldsSingular", "day,hour,minute").split(",");
			fieldsPlural = getI18n(localizer, "RelativeTime.fieldsPlural", "days,hours,minutes").split(",");
			timeComponantFormat = getI18n(localizer, "RelativeTime.timeComponentFormat", "{0} {1}");
		}

		/**
		 * Integer division drops partial units and days are not wrapped: 59999 ms gives [0, 0, 0],
		 * and 90000000 ms gives [1, 1, 0].
		 */
		public long[] compute(final long duration) {
			computedTimeValues = new long[3];
			computedTimeValues[2] = (duration / 60000) % 60;
			computedTimeValues[1] = (duration / 3600000) % 24;
			computedTimeValues[0] = (duration / 86400000);
			return computedTimeValues;
		}
	}

	/**
	 * Splits a duration into days, hours, minutes and seconds.
	 */
	public static class DaysToSeconds extends RelativeTimePrecision {
		public DaysToSeconds(I18n localizer) {
			fieldsSingular = getI18n(localizer, "RelativeTime.DHMS.fieldsSingular", "day,hour,minute,second").split(",");
			fieldsPlural = getI18n(localizer, "RelativeTime.DHMS.fieldsPlural", "days,hours,minutes,seconds").split(",");
			timeComponantFormat = getI18n(localizer, "RelativeTime.timeComponentFormat", "{0} {1}");
		}

		/**
		 * Same split as DaysToMinutes plus a seconds slot; 3723000 ms gives [0, 1, 2, 3].
		 */
		public long[] compute(final long duration) {
			computedTimeValues = new long[4];
			computedTimeValues[3] = (duration / 1000) % 60;
			computedTimeValues[2] = (duration / 60000) % 60;
			computedTimeValues[1] = (duration / 3600000) % 24;
			computedTimeValues[0] = (duration / 86400000);
			return computedTimeValues;
		}
	}

	/**
	 * Splits a duration into days, hours, minutes, seconds and milliseconds.
	 */
	public static class DaysToMilliseconds extends RelativeTimePrecision {
		public DaysToMilliseconds(I18n localizer) {
			fieldsSingular = getI18n(localizer, "RelativeTime.DHMSMS.fieldsSingular", "day,hour,minute,second,millisecond").split(",");
			fieldsPlural = getI18n(localizer, "RelativeTime.DHMSMS.fieldsPlural", "days,hours,minutes,seconds,milliseconds").split(",");
			timeComponantFormat = getI18n(localizer, "RelativeTime.timeComponentFormat", "{0} {1}");
		}

		/**
		 * For 324590120 ms this yields [3, 18, 9, 50, 120]: 3 whole days, 90 hours mod 24, 5409
		 * minutes mod 60, 324590 seconds mod 60 and 120 leftover milliseconds.
		 */
		public long[] compute(final long duration) {
			computedTimeValues = new long[5];
			computedTimeValues[4] = (duration) % 1000;
			computedTimeValues[3] = (duration / 1000) % 60;
			computedTimeValues[2] = (duration / 60000) % 60;
			computedTimeValues[1] = (duration / 3600000) % 24;
			computedTimeValues[0] = (duration / 86400000);
			return computedTimeValues;
		}
	}

	/**
	 * Returns the empty string when the duration is below the smallest unit.
	 */
	public static class BlankMinimumIntervalRepresentation implements MinimumIntervalRepresentation {
		public String format(RelativeTimePrecision p) {
			return "";
		}
	}

	/**
	 * Represents a duration below the smallest unit as "less than 1 [smallest unit]".
	 */
	public static class LessThanMinimumIntervalRepresentation implements MinimumIntervalRepresentation {
		protected final String formatString;

		public LessThanMinimumIntervalRepresentation(I18n localizer) {
			formatString = getI18n(localizer, "RelativeTime.minimumIntervalRepresentation.lessThan", "less than 1 {0}");
		}

		public String format(RelativeTimePrecision p) {
			// compute(0) is called only to learn how many units the precision has. The last index
			// is the smallest unit, so DaysToSeconds gives "less than 1 second" with the default
			// pattern.
			long[] durationTime = p.compute(0);
			String minimumField = p.getSingularField(durationTime.length - 1);
			return MessageFormat.format(formatString, minimumField);
		}

		protected String getI18n(I18n localizer, String key, String defaultRes) {
			String res = localizer.containsKey(key) ? localizer.getI18n(key) : defaultRes;
			return res;
		}
	}

	public static interface MinimumIntervalRepresentation {
		public String format(RelativeTimePrecision p);
	}

	public static class LeastAccurate implements RelativeTimeAccuracy {
		/**
		 * Formats only the largest non-zero unit of the duration.
		 */
		public String format(final long duration, final RelativeTimePrecision p, final MinimumIntervalRepresentation m, final String format) {
			// Scans from the largest unit and stops at the first positive count, so 324590120 ms
			// with DaysToMilliseconds prints only "3 days". A count of exactly one takes the
			// singular label.
			long[] durationTime = p.compute(duration);

			StringBuffer output = new StringBuffer();
			for (int i = 0; i < durationTime.length; i++) {
				final long d = durationTime[i];
				// Zero counts are skipped, and so are negative ones, which truncating division
				// gives for a negative duration; that case also ends in the minimum
				// representation.
				if (d <= 0) {
					continue;
				}

				if (d > 1) {
					output.append(MessageFormat.format(p.getTimeComponantFormat(), new Object[] { new Long(d), p.getPluralField(i) }));
				} else {
					output.append(MessageFormat.format(p.getTimeComponantFormat(), new Object[] { new Long(d), p.getSingularField(i) }));
				}
				break;
			}

			String val = output.toString().trim();
			
			// An empty result means no count was positive, as for a duration of 0, so the text
			// comes from the minimum representation instead.
			if (val.equals("")) {
				val = m.format(p);
			}

			return MessageFormat.format(format, new Object[] { val });
		}
	}

	public static class MostAccurate implements RelativeTimeAccuracy {
		/**
		 * Formats every non-zero unit of the duration, separated by spaces.
		 */

		public String format(final long duration, final RelativeTimePrecision p, final MinimumIntervalRepresentation m, final String format) {
			// Every non-zero count is printed in order, so 324590120 ms gives "3 days 18 hours 9
			// minutes 50 seconds 120 milliseconds".
			long[] durationTime = p.compute(duration);

			StringBuffer output = new StringBuffer();
			for (int i = 0; i < durationTime.length; i++) {
				final long d = durationTime[i];
				if (d == 1) {
					output.append(MessageFormat.format(p.getTimeComponantFormat(), new Object[] { new Long(d), p.getSingularField(i) }));
					// A space follows each printed unit except the last slot. When the last count
					// is zero a trailing space remains, and the trim below removes it.
					if (i != (durationTime.length - 1)) {
						output.append(" ");
					}
				} else if (d != 0) {
					output.append(MessageFormat.format(p.getTimeComponantFormat(), new Object[] { new Long(d), p.getPluralField(i) }));
					if (i != (durationTime.length - 1)) {
						output.append(" ");
					}
				}
			}
			String val = output.toString().trim();
			
			if (val.equals("")) {
				val = m.format(p);
			}

			return MessageFormat.format(format, new Object[] { val });
		}
	}

	public RelativeTime(I18n localizer, RelativeTimeAccuracy accuracy, RelativeTimePrecision precision, MinimumIntervalRepresentation minimumIntervalPrecision) {
		// The outer pattern defaults to "{0}", which passes the unit text through unchanged.
		this(localizer, accuracy, precision, minimumIntervalPrecision, localizer.containsKey("RelativeTime.relativeComponentFormat.plain") ? localizer.getI18n("RelativeTime.relativeComponentFormat.plain") : "{0}");
	}

	public RelativeTime(I18n localizer, RelativeTimeAccuracy accuracy, RelativeTimePrecision precision, MinimumIntervalRepresentation minimumIntervalPrecision, final String format) {
		this.relativeComponentFormat = format;
		this.accuracy = accuracy;
		this.precision = precision;
		this.minimumIntervalPrecision = minimumIntervalPrecision;
	}

	public String format(final long duration) {
		// The precision object stores its last computed array, so format calls that share one
		// precision replace each other's stored values.
		return accuracy.format(duration, precision, minimumIntervalPrecision, relativeComponentFormat);
	}

	/**
	 * When the localizer lacks the keys, the defaults make this print "(3 days ago)" and "( ago)"
	 * with the blank representation. It then prints "(less than 1 second ago)" and, with
	 * millisecond precision, "(less than 1 millisecond ago)".
	 */
	public static void main(final String[] args) {
		RelativeTime t = new RelativeTime(I18n.getInstance(), new LeastAccurate(), new DaysToMilliseconds(I18n.getInstance()), new BlankMinimumIntervalRepresentation(), "({0} ago)");
		System.out.println("Relative time is: " + t.format(324590120));
		System.out.println("Relative time is: " + t.format(0));

		MinimumIntervalRepresentation r = new LessThanMinimumIntervalRepresentation(I18n.getInstance());
		System.out.println(MessageFormat.format("({0} ago)", new Object[] { r.format(new DaysToSeconds(I18n.getInstance())) }));

		RelativeTime t2 = new RelativeTime(I18n.getInstance(), new LeastAccurate(), new DaysToMilliseconds(I18n.getInstance()), r, "({0} ago)");
		System.out.println("Relative time is: " + t2.format(0));
	}
}
