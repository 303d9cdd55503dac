package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The settings of a console session that the server keeps with the user who logged in: the
 * console's locale and time zone.
 */
public class ConsoleConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private Locale locale;
	private TimeZone timeZone;

	public ConsoleConfig(Locale locale, TimeZone timeZone) {
		this.locale = locale;
		this.timeZone = timeZone;
	}

	public Locale getLocale() {
		return locale;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}
}
