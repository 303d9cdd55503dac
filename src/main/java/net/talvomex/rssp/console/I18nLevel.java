/*
 * Wraps a log4j Level so that its toString gives a localized label, looked up through I18n under
 * an "SPTrace." key, with one shared instance for each of six levels. getI18nLevel maps a log4j
 * Level back to that shared instance by its integer value.
 */
package net.talvomex.rssp.console;

import org.apache.log4j.Level;

public class I18nLevel {
	
	public static  I18nLevel FATAL = new I18nLevel(Level.FATAL);
	public static  I18nLevel ERROR = new I18nLevel(Level.ERROR);
	public static  I18nLevel WARN = new I18nLevel(Level.WARN);
	public static  I18nLevel INFO = new I18nLevel(Level.INFO);
	public static  I18nLevel DEBUG = new I18nLevel(Level.DEBUG);
	public static  I18nLevel ALL = new I18nLevel(Level.ALL);
	private Level logLevel;
	/**
	 * Matches on level.toInt(), so any Level with one of the six integer values gets the shared
	 * instance; any other level, such as OFF, gives null.
	 */
	public static I18nLevel getI18nLevel(Level level){
		
		switch(level.toInt()){
			case Level.FATAL_INT: {
				return FATAL;
			}
			case Level.WARN_INT: {
				return WARN;
			}
			case Level.ERROR_INT: {
				return ERROR;
			}
			case Level.INFO_INT: {
				return INFO;
			}
			case Level.DEBUG_INT: {
				return DEBUG;
			}
			case Level.ALL_INT: {
				return ALL;
			}
			default:
				return null;
		}//end of switch
			
		
	}
	
	public I18nLevel(Level level){
		logLevel = level;
		
	}
	/**
	 * Looks the label up on every call instead of caching it. A wrapped level outside the six
	 * cases leaves ret null.
	 */
	public String toString(){
		String ret = null;
		
		switch(logLevel.toInt()){
			case Level.FATAL_INT: {
				ret = I18n.getInstance().getI18n("SPTrace.FATAL");
				break;
			}
			case Level.WARN_INT: {
				ret = I18n.getInstance().getI18n("SPTrace.WARN");
				break;
			}
			case Level.ERROR_INT: {
				ret = I18n.getInstance().getI18n("SPTrace.ERROR");
				break;
			}
			case Level.INFO_INT: {
				ret = I18n.getInstance().getI18n("SPTrace.INFO");
				break;
			}
			case Level.DEBUG_INT: {
				ret = I18n.getInstance().getI18n("SPTrace.DEBUG");
				break;
			}
			case Level.ALL_INT: {
				ret = I18n.getInstance().getI18n("SPTrace.ALL");
				break;
			}
		}//end of switch
	
		return ret;
	}

	public Level getLogLevel() {
		return logLevel;
	}

}
