/*
 * Chooses the JVM-wide default Locale at startup and maps hex locale codes to Locale objects for
 * language lists. setupDisplayLocale reads the configured value through getLocaleFromConfig and
 * lets system properties take over through hasUserOverride. Otherwise it sets the default and
 * writes it back to the config as language_country. A static map backs getLocaleByLcidCode and
 * getSupportedLocales; init builds it on first use. Config values may be "lang_REGION", a hex
 * code, or the keyword "default"; the last two are rewritten into the underscore form.
 */
package net.talvomex.rssp.i18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.AppController;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * Manage application locale,  override JVM default locale with application
 * default locale.
 * </p>
 */
public class CustomLocaleManager {	
	
	/**
	 * Non-standard extension, default locale representation used
	 * in config file.
	 */
	public final static String  DEFAULT_LOCALE_XPU = "default";

	/**
	 * zh_TW,  zh_SG, zh_HK,  zh_MO  --> traditional chinese 
	 */
	private final static String LCID_ZH_CN = "0x0804";
	/**
	 * Key for the traditional Chinese entry; init decides which region that entry carries.
	 */
	private final static String LCID_ZH_TW_OR_HK = "0x0404";
	
	private final static String LCID_EN = "0x0009";
	private final static String LCID_DE = "0x0007";
	private final static String LCID_IT = "0x0010";
	private final static String LCID_JA = "0x0011";
	private final static String LCID_KO = "0x0012";
	private final static String LCID_PT = "0x0416";
	private final static String LCID_RU = "0x0019";
	private final static String LCID_FR = "0x040C";
	private final static String LCID_ES = "0x000A";

	/**
	 * Stays null until the first getLocaleByLcidCode or getSupportedLocales call triggers init.
	 */
	private static Map<String, SortableLocale> lcidLocaleMap = null;
	private static Logger trace = Logger.getLogger(CustomLocaleManager.class);
	
	/**
	 * Sets the JVM default locale from the config, unless overridden by system properties.
	 */
	public static void setupDisplayLocale(ConfigBundle config) {
		
		//  default are used if any error.
		//
		Locale userLocale = null;
		// A missing or unknown value (NoSuchElementException), a short "lang_" value, or an
		// unmapped hex code (NullPointerException) is logged here and leaves userLocale null, so
		// the fallback below applies.
		try {
			userLocale = getLocaleFromConfig(config);
		}catch(Throwable t) {
			trace.error("error reading user locale.", t);
		}
		
		// When system properties decide, the method returns before setDefault and before the
		// config write-back, so the config keeps whatever getLocaleFromConfig stored.
		if(hasUserOverride(userLocale))
			return;
		
		//  Console fail-over default locale
		Locale defaultLocale = new Locale(AppController.DEFAULT_LANG, 
				              AppController.DEFAULT_REGION);
		
		//  use the configured locale if present, otherwise the default
		Locale target = userLocale == null? defaultLocale : userLocale;
		// Every later locale-sensitive call in the JVM, including the display-language sort in
		// SortableLocale, now uses this locale.
		Locale.setDefault(target);

		//  write the chosen locale back to the config.
		config.setConfigProperty("/iss/console/base/locale/@value", 
				           target.getLanguage() + "_" + target.getCountry());
	}

	/**
	 * Checks the system properties sp.language, user.language and
	 * user.region for a locale override.
	 * 
	 * @param userLocale locale read from the config, may be null
	 * @return true if the system properties decide the locale
	 */
	private static boolean hasUserOverride(Locale userLocale)  {

		String systemLang = System.getProperty("user.language");
		String systemRegion = System.getProperty("user.region");
		String spUserLang = System.getProperty("sp.language");
		
		// Precedence, traced: sp.language=fr sets fr with DEFAULT_REGION; both user.language and
		// user.region set leaves the JVM default untouched; only user.region set combines it with
		// the config language; only user.language set defers to the config when it equals
		// DEFAULT_LANG.
		if(spUserLang != null) {
			Locale.setDefault(new Locale(spUserLang, AppController.DEFAULT_REGION));
			return true;
		}
		else if(systemRegion != null && systemLang != null)
			return true;
		else if(systemRegion != null && systemLang == null) {
			// With no config locale nothing is set, yet true is still returned, so the JVM's own
			// default stays in force.
			if(userLocale != null)
				Locale.setDefault(new Locale(userLocale.getLanguage(), systemRegion));
			return true;			
		}
		else if(systemRegion == null && systemLang != null)
			if(!systemLang.equals(AppController.DEFAULT_LANG))
				return true;
		
		// Reached when no property is set, or only user.language is set and equals DEFAULT_LANG.
		return false;
	}
	
	/** locale wrapper sorted by display language for UI lists 
	 * 
	 */
	public static class SortableLocale implements Comparable<SortableLocale> {

		/**
		 * equals compares this locale, while compareTo compares only its display language, so two
		 * regions of one language order as equal.
		 */
		private Locale locale;
		
		public SortableLocale(Locale locale) {
			this.locale = locale;
		}
		
		public Locale getLocale() {
			return this.locale;
		}
		
		@Override
		public boolean equals(Object other) {
			if(this == other)
				return true;
			if(other instanceof SortableLocale) {
				SortableLocale otherLocale = (SortableLocale) other;
				return locale.equals(otherLocale.getLocale());
			}
			return false;
		}
		
		public static boolean isTraditionalChinese(Locale locale) {

			// Locale.TRADITIONAL_CHINESE is zh_TW; the check below also accepts zh with SG, HK or
			// MO, but any other language with those regions gives false.
			if(locale.equals(Locale.TRADITIONAL_CHINESE))
				return true;
			
			if(locale.getLanguage().equals("zh") && 
				(
                   locale.getCountry().equals("SG") || 
                   locale.getCountry().equals("TW") ||
		           locale.getCountry().equals("HK") ||
		           locale.getCountry().equals("MO")
                )	 
			 )
			  return true;
			
		    return false;
		}
			
		public int compare(Locale o1, Locale o2) {
			// Display-language names are produced in the current default locale, so the order
			// depends on what setupDisplayLocale chose.
			return o1.getDisplayLanguage().compareTo(o2.getDisplayLanguage());
		}

		public int compareTo(SortableLocale o)
		{
		      // String.compareTo orders by character code, so it is case-sensitive and not
		      // language-aware.
		      return (this.getLocale().getDisplayLanguage().compareTo(o.getLocale().getDisplayLanguage()));
		}
	}
	
	/** convert a supported LCID code to locale */
	public static SortableLocale getLocaleByLcidCode(String lcidHex) {
		
		if(null == lcidLocaleMap)
			init();
		// Keys match as exact strings: "0x040c" in lower case finds nothing and null comes back,
		// as for any unlisted code.
		return lcidLocaleMap.get(lcidHex);
	}

	private synchronized static void init() {
		
		// Rechecked under the class lock because callers test for null without locking, so two
		// first callers cannot both fill a new map.
		if(null == lcidLocaleMap) {
			
			// The field is assigned before the puts below run.
			lcidLocaleMap = new HashMap<String, SortableLocale>();
			Locale traditionalChinese = null;
			
			//  see SortableLocale.isTraditionalChinese(...) method.
			//
			if(  AppController.DEFAULT_REGION.equals("SG") || 
				 AppController.DEFAULT_REGION.equals("TW") ||
				 AppController.DEFAULT_REGION.equals("HK") ||
				 AppController.DEFAULT_REGION.equals("MO")
				)
				traditionalChinese = new Locale("zh", AppController.DEFAULT_REGION);
			else
				traditionalChinese = Locale.TRADITIONAL_CHINESE;
			
			// If DEFAULT_REGION is HK, the traditional entry above becomes zh_HK; for a region
			// outside the four it is zh_TW.
			Locale simplifiedChinese = Locale.SIMPLIFIED_CHINESE;				
	    
			lcidLocaleMap.put(LCID_ZH_CN,  new SortableLocale(simplifiedChinese));
			lcidLocaleMap.put(LCID_ZH_TW_OR_HK,  new SortableLocale(traditionalChinese));				
			
			// Every non-Chinese entry takes DEFAULT_REGION; with a region of "CA", the French
			// entry would be fr_CA.
			lcidLocaleMap.put(LCID_EN,  new SortableLocale(new Locale("en", 
					                                      AppController.DEFAULT_REGION)));
			lcidLocaleMap.put(LCID_FR,  new SortableLocale(new Locale("fr", 
					                                      AppController.DEFAULT_REGION)));
			lcidLocaleMap.put(LCID_DE,  new SortableLocale(new Locale("de", 
					                                      AppController.DEFAULT_REGION)));
			lcidLocaleMap.put(LCID_IT,  new SortableLocale(new Locale("it", 
					                                      AppController.DEFAULT_REGION)));
			lcidLocaleMap.put(LCID_JA,  new SortableLocale(new Locale("ja", 
					                                      AppController.DEFAULT_REGION)));
			lcidLocaleMap.put(LCID_KO,  new SortableLocale(new Locale("ko", 
					                                      AppController.DEFAULT_REGION)));
			lcidLocaleMap.put(LCID_PT,  new SortableLocale(new Locale("pt", 
					                                      AppController.DEFAULT_REGION)));
			lcidLocaleMap.put(LCID_RU,  new SortableLocale(new Locale("ru", 
					                                      AppController.DEFAULT_REGION)));
			lcidLocaleMap.put(LCID_ES,  new SortableLocale(new Locale("es", 
                                                         AppController.DEFAULT_REGION)));
		}
	}
	
	/**
	 * @return the supported locales sorted by display language
	 */
	public static List<SortableLocale> getSupportedLocales() {
		
		if(null == lcidLocaleMap)
			init();
	
		// Sorting a fresh copy leaves the map untouched, and each call returns a new list the
		// caller may change.
		ArrayList<SortableLocale> all = new ArrayList<SortableLocale>(lcidLocaleMap.values());
		Collections.sort(all);
		return all;
	}
	
	public static String getShortLocalNotation(SortableLocale theLocale) {
		// A locale with no country yields a trailing underscore, as in "en_".
		return  theLocale.getLocale().getLanguage() + "_" + theLocale.getLocale().getCountry();
	}
	
	/**
	 * Reads the user locale from the config; throws NoSuchElementException if the value is missing or unknown.
	 */
	public static Locale getLocaleFromConfig(ConfigBundle config) {
		
		Locale userLocale = null;
		// The same config path is written back by setupDisplayLocale and by the hex and "default"
		// branches below.
		String shortNotation = config.getConfigProperty("/iss/console/base/locale/@value");
		
		//  Configuration of this field is mandatory.
		if(  StringUtil.isNullOrEmpty(shortNotation) )
			throw new NoSuchElementException("Console is mis-configured, console.xml has no user locale setting field.");
		else {
			shortNotation = shortNotation.trim();
			if(shortNotation.contains("_")) {
				// "en_US" gives tokens en and US; extra tokens, as in "de_DE_x", are ignored;
				// "en_" splits to one token, so tokens[1] throws ArrayIndexOutOfBoundsException.
				String[] tokens = shortNotation.trim().split("_");
				String lang = tokens[0];
				String region = tokens[1];
				userLocale = new Locale(lang, region);
			}
			else if(shortNotation.startsWith("0x")) {
				// An unlisted hex code makes getLocaleByLcidCode return null, so getLocale throws
				// NullPointerException here.
				userLocale = getLocaleByLcidCode(shortNotation).getLocale();
				//	overwrite config with the short language_region notation
			    config.setConfigProperty("/iss/console/base/locale/@value", 
				                         getShortLocalNotation(new SortableLocale(userLocale)));
			}
			else if(shortNotation.equals(DEFAULT_LOCALE_XPU)) {
			    //  default locale
				userLocale = new Locale(AppController.DEFAULT_LANG, 
						                AppController.DEFAULT_REGION);				
				// After this rewrite, the next read takes the underscore branch instead of this
				// one.
				config.setConfigProperty("/iss/console/base/locale/@value", 
						                 getShortLocalNotation(new SortableLocale(userLocale)));
			}
			else
				//   unknown value has been set.
				throw new NoSuchElementException("Console is mis-configured, console.xml has incorrect user locale setting field.");
			
		}
		
		// Never null here: every branch either assigns a locale or throws.
		return userLocale;
	}	
}
