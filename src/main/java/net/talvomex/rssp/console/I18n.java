package net.talvomex.rssp.console;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.ExceptionStringOutputter;

import org.apache.log4j.Logger;

/**
 * singleton for getting text content from i18n resource bundle given
 * i18n variable names
 */
public class I18n {
	
	private static I18n instance;

	/**
	 * When true, no logger is created and every logging branch below is skipped, so it must be set
	 * before the first getInstance() call to have any effect on logger creation.
	 */
	private static boolean runningInApplet = false;
	
	private static Logger trace;
	
	ResourceBundle help;
	ResourceBundle bundle;
	ResourceBundle eula;
	
	/**
	 * constructor that intializes the bundle.
	 */
	private I18n(){
		// All three bundles are loaded eagerly, so a missing base bundle makes the constructor
		// throw MissingResourceException and no instance is stored.
		bundle = ResourceBundle.getBundle("net.talvomex.rssp.i18n.gui");
		help = ResourceBundle.getBundle("net.talvomex.rssp.i18n.HelpMap");
		eula = ResourceBundle.getBundle("net.talvomex.rssp.i18n.eula");
	}
	
	/**
	 * Drops the singleton, so that the next getInstance() loads the bundles again.
	 */
	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Formats a message whose pattern is the value of the key in the bundle, or the given text
	 * itself when the bundle has no such key.
	 * @param keyOrPattern the key of the pattern, or the pattern
	 * @param args the values for the pattern's placeholders
	 * @return the formatted message
	 */
	public static String createFormatString(String keyOrPattern, Object[] args) {
		String pattern = getInstance().containsKey(keyOrPattern) ? getInstance().getI18n(keyOrPattern) : keyOrPattern;
		return MessageFormat.format(pattern, args);
	}

	public static String createFormatString(String keyOrPattern) {
		return createFormatString(keyOrPattern, new Object[0]);
	}

	public static void setRunningInApplet(boolean runningInApplet) {
		I18n.runningInApplet = runningInApplet;
	}
	
	/**
	 * get the singleton instance.
	 * @return the singleton instance.
	 */
	public static I18n getInstance(){
		// Lazy creation without synchronization, so two threads calling at once can each build an
		// instance. The logger is only created on that first call.
		if (instance == null) {
			instance = new I18n();
			if ( !runningInApplet ) 
				trace = Logger.getLogger(I18n.class);
		}
		
		return instance;
	}
	
	/**
	 * looks up the resource bundle for the given key and returns
	 * the value.
	 * @param key the key to be looked up
	 * @param logMissingResource true if you want to log missing 
	 * resources.
	 * @return the value associated with the key.
	 */
	public String getI18n(String key, boolean logMissingResource){
		// A missing key never throws to the caller: the key itself is returned, so the UI shows
		// the raw key text instead of failing.
		try {
			return bundle.getString(key);
		} catch( MissingResourceException e){
			if ( !runningInApplet && logMissingResource)
				trace.warn(ExceptionStringOutputter.toString(e));
			
			return key;
		}
	}
	
	
	/**
	 * Shows a message dialog using the title and content from the i18n bundle
	 * @param parent
	 * @param msgKey
	 * @param titleKey
	 * @param messageType
	 */
	public void showMessageDialog(Component parent, String msgKey, String titleKey, int messageType) {
		JOptionPaneMultiLine.showMessageDialog(parent, 
								getInstance().getI18n(msgKey),
								getInstance().getI18n(titleKey), messageType);
	}
	
	
	/**
	 * Shows a message dialog using the title and content from the i18n bundle
	 * @param parent
	 * @param msgKey
	 * @param titleKey
	 * @param messageType
	 */
	public void showMessageDialog(Component parent, 
								int messageType, String titleKey, String msgKey, Object ...params) {

		JOptionPaneMultiLine.showMessageDialog(parent, 
								getInstance().getI18n(msgKey, params),
								getInstance().getI18n(titleKey), messageType);
	}
	
	
	
	
	/**
	 * gets the i18n value associated with the given key, and logs missing
	 * resources.
	 * @param key the key to look up
	 * @return the i18n associated value.
	 */
	public String getI18n(String key){
		return getI18n(key, true);
	}
	
	/**
	 * Removes any ampersand characters from an i18n String (generally for mnemonic set on
	 * corresponding JLabel).
	 * 
	 * @param key the key to look up
	 * @return the i18n value for the key with all ampersand characters removed
	 */
	public String getI18nNoAmpersand(String key){
		return getI18n(key, true).replaceAll("&","");
	}
	
	
	/**
	 * go through the resource bundle and do your checks.
	 * @param key the resource to check
	 * @return true if the key is for an invalid resource.
	 */
	public boolean isKeyInvalid(String key) {
		return !bundle.containsKey(key);
	}
	
	/**
	 * do a contains key on the resource bundle.
	 * @param key the resource to check
	 * @return true if bundle contains key
	 */
	public boolean containsKey(String key) {
		return bundle.containsKey(key);
		
	}
	
	/**
	 * looks up a resource using the key then formats the resource
	 * using the message format.
	 * @param key the key to lookup
	 * @param objects the object array to be formatted
	 * @return formatted value.
	 */
	public String getI18n(String key, Object ... objects ){
		String value = null;
		try{
			value = bundle.getString(key);
			return MessageFormat.format(value, objects);
		} catch (MissingResourceException e) {
			// Unlike the single-argument lookup, a miss here is always logged, at error level,
			// outside an applet.
			if ( !runningInApplet )
				trace.error(ExceptionStringOutputter.
					toString(e));
			
			return key;
		}
	}
	
	
	/**
	 * Built on the varargs overload, so the ELLIPSES_FORMAT value must contain a {0} placeholder
	 * for the text to appear.
	 */
	public String appendEllipses(String localizedTxt) {
		return getI18n(I18nCommon.ELLIPSES_FORMAT.getKey(), new Object[] { localizedTxt } );
	}
	
	public String getHelpTopic(String key){
		try {
			if ( !runningInApplet )
				trace.debug("Looking up help topic : " + key);
			
			return help.getString(key);
		} catch( MissingResourceException e) {
			if ( !runningInApplet )
				trace.info(ExceptionStringOutputter.toString(e));
		
			return key;
		}
		
	}
	
	/**
	 * The EULA text comes from its own bundle under a fixed key; on a miss the key string is
	 * returned as the text.
	 */
	public String getEula() {
		String eulaKey = "ManageLicensesDialog.LicenseAgreement.Agreement";
		String eulaText = null;
		try{
			eulaText = eula.getString(eulaKey);
			return eulaText;
		}catch(MissingResourceException mre) { 
			if ( !runningInApplet )
				trace.error(ExceptionStringOutputter.
					toString(mre));
			
			return eulaKey;
		}
		
		
	}
	
	/**
	 * formats the message using the given Object array.
	 * @param i18nKey the i18n key for the message
	 * @param args the arguments to be formatted
	 * @return i18n value formatted with the passed in values.
	 */
	public String format(String i18nKey, Object[] args){
		// The key is resolved first and then formatted. On a miss the key text itself becomes the
		// pattern.
		return MessageFormat.format(getI18n(i18nKey), args);
	}
	
	/**
	 * Developer check run from main: it walks directories recursively and scans only .java files.
	 * listFiles returns null on an I/O error, which would throw here.
	 */
	private static void checkI18nForFile(File aFile) {
		if ( aFile.isDirectory() ) {
			File[] files = aFile.listFiles(new FileFilter(){
				public boolean accept(File aFile) {
					return aFile.isDirectory() || aFile.getName().endsWith(".java");
				}
			});
			
			for ( int i =0; i< files.length; i++) {
				checkI18nForFile(files[i]);
			}
		}
		else if ( aFile.isFile() ) {
			try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(aFile));
			// The file length is cast to int and read with a single read call, which may return
			// fewer bytes than requested; the rest of the array then stays zero.
			byte[] contents = new byte[(int)aFile.length()];
			bis.read(contents);
			checkFilesI18nKeys(aFile.getPath(), contents);
			}
			catch(Exception e){
				System.out.println("sumpin bad happened: " + e);
			}
		}
			
			
	}
	/**
	 * Only literal calls written as getI18n("key" are found. Keys passed through variables, or
	 * constants such as the I18nCommon ones, are not checked.
	 */
	private static void checkFilesI18nKeys(String fileName, byte[] contents) {
		//group(1) = "getI18n("
		//group(2) = key
		//group(3) = "

		String patternStr = "(getI18n\\(\")([^\"]*)(\")";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(new String(contents));
	
		boolean printedFileName = false;
		
		while(matcher.find()) {
            String theKey = matcher.group(2);
			if ( I18n.getInstance().isKeyInvalid(theKey)) {
				// The file name is printed once, before the first bad key found in that file;
				// files with no bad keys print nothing.
				if ( printedFileName == false ){
					System.out.println("\n" + fileName + ":");
					printedFileName = true;
				}
				System.out.println("\t'" + theKey + "'");
			}
		}
	}
	
	public static void main (String[] args) throws Exception {
		File aFile = new File("src");
		System.out.println("Possible bad I18n keys under src:\n\n");
		checkI18nForFile(aFile);
	}

	public int showConfirmDialog(Component component, String i18nMessageKey, String i18nTitleKey,
			int option, int messageType) {
		return JOptionPaneMultiLine.showConfirmDialog(component, getInstance().getI18n(i18nMessageKey), 
				getInstance().getI18n(i18nTitleKey), option, messageType);
	}

}
