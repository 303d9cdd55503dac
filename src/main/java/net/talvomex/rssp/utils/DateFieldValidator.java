/*
 * Checks that a start date is not after an end date and returns an int code.
 */
package net.talvomex.rssp.utils;

import java.util.Calendar;

public class DateFieldValidator {
	
	// Constants
	public static final int OK = 0;
	public static final int START_BEYOND_END = 1;
    
	public static int validate(Calendar start, Calendar end) {

		GMTTimestamp startValue = start == null ? null : new GMTTimestamp(start.getTime().getTime());
		GMTTimestamp endValue = end == null ? null : new GMTTimestamp(end.getTime().getTime());

		// If either date is null there is nothing to compare, and the result is OK.
		if (startValue != null && endValue != null) {
			if (startValue.after(endValue)) {
				return START_BEYOND_END;
			}
			return OK;
		}
		return OK;
	}

}
