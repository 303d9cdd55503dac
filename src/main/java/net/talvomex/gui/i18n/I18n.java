package net.talvomex.gui.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Singleton giving the text of the shared GUI widgets (dialogs, tables, filters, export) from the
 * bundle <code>net/talvomex/gui/i18n/I18n.properties</code>. A missing key is logged and the key
 * itself is returned, so the widget shows the raw key instead of failing.
 */
public class I18n {

	private static final String BUNDLE_NAME = "net.talvomex.gui.i18n.I18n";

	private static final Logger log = Logger.getLogger(I18n.class);

	private static I18n instance;

	private final ResourceBundle bundle;

	private I18n() {
		bundle = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	public static synchronized I18n getInstance() {
		if (instance == null) {
			instance = new I18n();
		}
		return instance;
	}

	/**
	 * Returns the text for the key, or the key when the bundle lacks it.
	 */
	public String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			log.warn("Missing resource: " + key);
			return key;
		}
	}

	/**
	 * Returns the text for the key formatted with the arguments by <code>MessageFormat</code>.
	 */
	public String getString(String key, Object[] arguments) {
		return MessageFormat.format(getString(key), arguments);
	}
}
