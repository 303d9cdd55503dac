package net.talvomex.rssp.console.command;

import net.talvomex.rssp.console.I18n;

import org.apache.log4j.Level;

/**
 * A wrapper around a log4j {@link Level} with a localized display string.
 */
public final class SPLogLevel {
	
	private final Level theLevel;   
	private String display;

	// Define the typesafe enum
	public static final SPLogLevel FATAL = new SPLogLevel( Level.FATAL );
	public static final SPLogLevel ERROR = new SPLogLevel( Level.ERROR );
	public static final SPLogLevel WARN = new SPLogLevel( Level.WARN );
	public static final SPLogLevel INFO = new SPLogLevel( Level.INFO );
	public static final SPLogLevel DEBUG = new SPLogLevel( Level.DEBUG );
	public static final SPLogLevel ALL = new SPLogLevel( Level.ALL );

	/**
	 * Constructor
	 * @param level
	 */
	protected SPLogLevel( Level level ) {
		theLevel = level;
		
		setDisplayString();
	}
	
	/**
	 * Gets the internal {@link Level}
	 */
	public Level getInternal() {
		return theLevel;
	}
	
	/**
	 * Converts an integer to a LogLevel
	 * @param level must be 0 to 5
	 * @return corresponding LogLevel
	 */
	public static SPLogLevel toLogLevel( int level ) {
		// Index order runs from most to least severe: 0 is FATAL and 5 is ALL.
		switch ( level ) {
			case 0: return FATAL;
			case 1: return ERROR;
			case 2: return WARN;
			case 3: return INFO;
			case 4: return DEBUG;
			case 5: return ALL;
			default: throw new ArrayIndexOutOfBoundsException( "Shoult be 0-5 but was " + level );
		}
	}

	private void setDisplayString() {
		// A null level still reaches the equals calls below and throws a NullPointerException
		// there.
		if (theLevel == null) {
			display = "";
		}
		
		// the following is mapping between log4j.Levels and our string for Log Levels. (SPTrace.LEVEL)
		if (theLevel.equals(Level.FATAL)) {
			display = I18n.getInstance().getI18n("SPTrace.FATAL");
		} else if (theLevel.equals(Level.ERROR)) {
			display = I18n.getInstance().getI18n("SPTrace.ERROR");
		} else if (theLevel.equals(Level.WARN)) {
			display = I18n.getInstance().getI18n("SPTrace.WARN");
		} else if (theLevel.equals(Level.INFO)) {
			display = I18n.getInstance().getI18n("SPTrace.INFO");
		} else if (theLevel.equals(Level.DEBUG)) {
			display = I18n.getInstance().getI18n("SPTrace.DEBUG");
		} else if (theLevel.equals(Level.ALL)) {
			display = I18n.getInstance().getI18n("SPTrace.ALL");
		} // other levels leave the display string unset
	}

	/**
	 * Equality compares the wrapped level only, not the display string.
	 */
	public boolean equals( Object obj ) {
		if ( obj instanceof SPLogLevel ) {
			SPLogLevel spLevel = (SPLogLevel)obj;
			return theLevel.equals( spLevel.theLevel );
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes the localized display string, which stays consistent with equals only while each
		// level maps to a distinct string.
		return 37 * toString().hashCode();
	}

	@Override
	public String toString() {
		// Null for levels outside the six mapped here.
		return display;
	}
}
