/*
 * Resolves localized health text for one check from a properties bundle, using key prefixes built
 * from a base key, an optional sub key and a check state. The given bundle becomes the defaults of
 * this Properties, so lookups reach its entries. When no entry is found, a getter returns the key
 * it last tried instead of null, so isDefaultValue can tell a missing entry from a real one.
 */
package net.talvomex.rssp.console.health;

import java.util.Properties;

public class HealthProperties extends Properties {
	public static final String TITLE = ".title";
	public static final String SHORT_DESC = ".shortDesc";
	public static final String STATUS = ".status";
	public static final String REMEDY = ".remedy";
	public static final String NOTIFICATION = ".notification";

	private String keyBase;
	private String subKey;
	private String checkState;
	
	public HealthProperties(final Properties properties, String keyBase, final String subKey, final String checkState) {
		super(properties);
		this.keyBase = keyBase;
		this.subKey = subKey;
		this.checkState = checkState;
	}

	public String getTitle() {
		String titleKey =keyBase + TITLE; 
		// A missing title comes back as the key itself; for keyBase "cpu" that is "cpu.title".
		return this.getProperty(titleKey, titleKey);
	}
	
	public String getShortDesc() {
		String descKey = keyBase + SHORT_DESC;
		return this.getProperty(descKey, descKey);
	}
	public String getStatus() {
		return keyFind(STATUS);
	}
	public String getRemedy() {
		return keyFind(REMEDY);
	}
	public String getNotification() {
		return keyFind(NOTIFICATION);
		
	}
	
	/**
	 * Tries keys from most to least specific. With keyBase "cpu", checkState "Fail", subKey "x"
	 * and key ".status", it tries "cpu.Fail.x.status", then "cpu.Fail.status", then "cpu.status",
	 * then the bare ".status". If all four are missing it returns "cpu.status". A null subKey
	 * skips the first and second forms and starts at "cpu.Fail.status".
	 */
	private String keyFind(String key) {
		String searchKey = keyBase + "." + checkState;
		if (subKey != null) {
			searchKey += "." + subKey;
		}
		searchKey+=key;
		String output = this.getProperty(searchKey);
		if (output == null) {
			if (subKey != null) {
				searchKey = keyBase+ "." + checkState+ key;
				output = this.getProperty(searchKey);
			}
			
			if (output == null) {
				searchKey = keyBase+ key;
				output = this.getProperty(searchKey);
			}
			
			if (output == null) {
				output = this.getProperty(key, searchKey);
			}
		}
		
		return output;
	}
	
	/**
	 * True when keyFind fell back to returning a key string, which begins with keyBase and ends
	 * with the suffix, instead of a bundle value. A real value shaped the same way also counts as
	 * default.
	 */
	public boolean isDefaultValue(String key) {
		String s = keyFind(key);
		return (s.startsWith(keyBase) && s.endsWith(key));
	}
}
