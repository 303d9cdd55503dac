package net.talvomex.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Names a bundle entry plus its MessageFormat arguments, and renders only on demand so the locale
 * can be chosen late. Serializing an instance needs every element of paramsArray to be
 * serializable. Setters change what later renders produce.
 */
public class BundleMessage implements Serializable {
    /**
     * Prefix of the text returned when a message cannot be rendered.
     */
    protected static final String ERROR_MSG = "BUNDLE MESSAGE ERROR: ";
     
    protected String bundle = null;
    protected String key = null;
    /**
     * May be null, in which case MessageFormat leaves placeholders such as {0} unreplaced.
     */
    protected Object paramsArray[] = null;
    /**
    * constructor sets bundle and message key
    * @param bundle bundle file name (may include package path)
    * @param key key of message reference in bundle file
    */
    public BundleMessage(String bundle, String key) {
        this.key = key;
        this.bundle = bundle;
    }
    /**
    * constructor sets bundle, message key, and parameter list
    * @param bundle bundle file name (may include package path)
    * @param key key of message reference in bundle file
    * @param params message arguments
    */
    public BundleMessage(String bundle, String key, Object[] params){
        this.key = key;
        this.bundle = bundle;
        this.paramsArray = params;
    }
    /**
    * @return bundle name (may include package path)
    */
    public String getBundle() {return this.bundle;}
    /**
    * set bundle name (may include package path)
    * @param bundle bundle name
    */
    public void setBundle(String bundle) {this.bundle = bundle;}  
    /**
    * @return key name
    */
    public String getKey() {return this.key;}
    /**
    * set key name
    * @param key key name
    */
    public void setKey(String key) {this.key = key;} 
    /**
    * @return parameters
    */
    public Object[] getParamsArray() {return this.paramsArray;}
    /**
    * set parameters
    * @param params parameters
    */
    public void setParamsArray(Object[] params) {this.paramsArray = params;}   
    /**
     * render message for inclusion in exepction message
     * message will be rendered in default locale
     * @throws NumberFormatException
     * @throws IllegalArgumentException
     * @throws ArrayIndexOutOfBoundsException 
     * @throws MissingResourceException for key of propertie file
     * @return rendered message
     */
    public String renderMessage() {
		// getBundle throws MissingResourceException when the bundle is not found, and
		// NullPointerException for a null name, which the safe variants do not catch.
		ResourceBundle resource = ResourceBundle.getBundle(this.bundle);
		// The pattern is parsed by MessageFormat, so single quotes act as escapes and a lone
		// apostrophe disappears. A malformed pattern or an argument that doesn't fit its format,
		// such as text for {0,number}, throws IllegalArgumentException.
		MessageFormat msgFormat = new MessageFormat(resource.getString(this.key));
        return msgFormat.format(this.paramsArray);
    }
    /**
    * render message for inclusion in exepction message
    * @param locale locale to render message
    * @throws NumberFormatException
    * @throws IllegalArgumentException
    * @throws ArrayIndexOutOfBoundsException 
    * @throws MissingResourceException for key of propertie file
    * @return rendered message
    */
    public String renderMessage(Locale locale) {
		ResourceBundle resource = ResourceBundle.getBundle(this.bundle, locale);
        MessageFormat msgFormat = new MessageFormat(resource.getString(this.key));
        return msgFormat.format(this.paramsArray);
    }
    /**
     * safely render message without throwing exceptions
     * message will be rendered in default locale
     * if trouble with message arguments then 
     * text is returned rather than throwing exception
     * @return rendered message or data item exception text
     */
    public String safeRenderMessage() {
        // Catches the same four exception types as BundleException, but returns ERROR_MSG followed
        // by the exception text.
        try {
            return renderMessage();
        }
        catch (MissingResourceException mre) { 
        	return ERROR_MSG + mre.toString(); 
        }
        catch (NumberFormatException nfe) { 
        	return ERROR_MSG + nfe.toString(); 
        }
        catch (ArrayIndexOutOfBoundsException aioobe) { 
        	return ERROR_MSG + aioobe.toString(); 
        }
        catch (IllegalArgumentException iae) { 
        	return ERROR_MSG + iae.toString(); 
        }        
    }
    /**
     * safely render message without throwing exceptions
     * if trouble with message arguments then 
     * text is returned rather than throwing exception
     * @param locale locale to render message
     * @return rendered message or data item exception text
     */
    public String safeRenderMessage(Locale locale) {
        try {
            return renderMessage(locale);
        }
        catch (MissingResourceException mre) { 
        	return ERROR_MSG + mre.toString(); 
        }
        catch (NumberFormatException nfe) { 
        	return ERROR_MSG + nfe.toString(); 
        }
        catch (ArrayIndexOutOfBoundsException aioobe) { 
        	return ERROR_MSG + aioobe.toString(); 
        }
        catch (IllegalArgumentException iae) { 
        	return ERROR_MSG + iae.toString(); 
        }        
    }  
	/** 
     * static method to render message without needing exception class
     * @param bundle name of ResourceBundle
     * @param key name of key in ResourceBundle
     * @param params array message parameter substitution items
     *  @throws NumberFormatException
     *  @throws IllegalArgumentException
     *  @throws ArrayIndexOutOfBoundsException 
     *  @throws MissingResourceException for key of propertie file
     * @return message
     */
    public static String renderMessage(String bundle, String key, Object [] params) {
		ResourceBundle resource = ResourceBundle.getBundle(bundle);
		MessageFormat msgFormat = new MessageFormat(resource.getString(key));
        return msgFormat.format(params);
    }
    /** 
     * static method to render message without needing exception class
     * @param bundle name of ResourceBundle
     * @param key name of key in ResourceBundle
     * @return message
     */
    public static String renderMessage(String bundle, String key) {
        // With no params, any placeholders in the pattern are left as written.
        return renderMessage(bundle, key, null);
    }
    /** 
     * static method to render message without needing exception class
     * @param bundle name of ResourceBundle
     * @param key name of key in ResourceBundle
     * @param params array message parameter substitution items
     * @param locale locale of ResourceBundle 
     * @throws NumberFormatException
     * @throws IllegalArgumentException
     * @throws ArrayIndexOutOfBoundsException 
     * @throws MissingResourceException for key of propertie file
     * @return message
     */
    public static String renderMessage(String bundle, String key, Object [] params, Locale locale) {
		ResourceBundle resource = ResourceBundle.getBundle(bundle, locale);
		MessageFormat msgFormat = new MessageFormat(resource.getString(key));
        return msgFormat.format(params);
    }
    /** 
     * static method to create BundleMessage
     * @param bundle
     * @param key
     * @param params
     */
	public static BundleMessage createBundleMessage(String bundle, String key, Object[] params) {
		return new BundleMessage(bundle, key, params);
	}
	
	/** 
	 * static method to create BundleMessage from key only
	 * @param bundle
	 * @param key
	 */
	public static BundleMessage createBundleMessage(String bundle, String key) {
		return new BundleMessage(bundle, key);
	}

	/**
	 * toString returns safely rendered message
	 */
	public String toString(){
		// Both fields must be set, because a null name or key would throw NullPointerException,
		// which safeRenderMessage does not catch.
		if (key != null
				&& bundle != null){
			return safeRenderMessage();
		}
		return "";
	}
}
