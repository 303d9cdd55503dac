/*
 * Parses a threshold string made of a count, the literal "x/", a number and an optional unit, such
 * as "5x/10min", into an event count and a time window in seconds. Either constructor or
 * convertCountAndTime fills both fields, and the getters read them afterward; malformed input
 * resets both to zero instead of keeping partial values.
 */
package net.talvomex.rssp.cas;

public class ThresholdConverter {
	
	private int count;
	/**
	 * Window length in seconds after unit conversion; zero when no valid threshold has been
	 * parsed.
	 */
	private int timeInSecs;
	
	public static final int SECONDS_PER_MINUTE = 60;
	public static final int SECONDS_PER_HOUR = 60 * 60;
	public static final int SECONDS_PER_DAY = 60 * 60 * 24;
	protected static final String DAY = "day";
	protected static final String HOUR = "hour";
	protected static final String MIN = "min";
	
	public ThresholdConverter() {
		reset();
	}
	
	public ThresholdConverter(String threshold) {
		this();
		convertCountAndTime(threshold);
	}
	
	public void reset() {
		count = 0;
		timeInSecs = 0;
	}
	
	public void convertCountAndTime(String threshold) {
		if (threshold == null) {
			reset();
			return;
		}
		// Splits at the literal "x/"; trailing empty pieces are dropped, so "5x/" yields one piece
		// and goes to the reset branch, while "5x/10x/2" yields three and is reset too.
		String[] thresholdInfo = threshold.split("x/");
		//The threshold has always 'x/' in it
		if (thresholdInfo.length == 2) {
			try {
				count = Integer.valueOf(thresholdInfo[0]);
			} catch(NumberFormatException nfe) {
				reset();
				return;
			}
			String timeString = "";
			String timeTypeString = "";
			char[] timeCharArray = thresholdInfo[1].toCharArray();
			String aChar = "";
			//See if a character is Integer or not. If an Integer, should be spelling out the count
			//like 99, otherwise the time type such as min, hour, day etc
			for (int i = 0; i < timeCharArray.length; i++) {
				try {
					aChar = String.valueOf(timeCharArray[i]).toString();
					// Used only as a digit test: a non-digit throws and the character goes to the
					// unit text instead, so digits and letters are separated even when
					// interleaved, e.g. "10min" gives "10" and "min".
					Integer.valueOf(aChar).intValue();
					timeString += aChar;
				}catch (Exception e) {
					timeTypeString += aChar;
				}
			}
			int timeCount = 0;
			// Fails when no digits were present, e.g. "5x/min", and the reset then also clears the
			// count parsed above.
			try {
				timeCount = Integer.valueOf(timeString);
			}catch(NumberFormatException nfe) {
				reset();
				return;
			}
			converTimeToSeconds(timeTypeString, timeCount);
		}else {
			reset();
		}
	}
	
	private void converTimeToSeconds(String timeTypeString, int timeCount) {
		if (timeTypeString.equals(DAY)) {
			timeInSecs = timeCount * SECONDS_PER_DAY;
		} else if (timeTypeString.equals(HOUR)) {
			timeInSecs = timeCount * SECONDS_PER_HOUR;
		} else if (timeTypeString.equals(MIN)) {
			timeInSecs = timeCount * SECONDS_PER_MINUTE;
		}else {
			// Any unit other than day, hour or min, including none, is taken as seconds: "3x/30"
			// and "3x/30sec" both give 30, while "5x/10min" takes the min branch and gives 600.
			timeInSecs = timeCount;
		}
	}

	public int getCount() {
		return count;
	}

	public int getTimeInSecs() {
		return timeInSecs;
	}
	
}
