package net.talvomex.rssp.i18n;

import java.io.Serializable;
import java.util.MissingResourceException;

import net.talvomex.rssp.console.I18n;

/**
 * A class for the exchange of localized messages.
 *
 */

public class LocalizedMessage implements Serializable {

    /**
     * Prefix that marks text returned in place of a message that failed to render.
     */
    protected static final String ERROR_MSG = "BUNDLE MESSAGE ERROR: ";
    private String fqClassName;

    /**
     * The unique message key
     */
    protected String key = null;
    
    /**
     * The list of all parameters for the localized message
     */
    protected Object[] paramsArray = null;
    
    /**
     * 
     * @param key the message key
     * @param params the list of parameters for the localized message
     */
    public LocalizedMessage(String key, Object... params) {
        // Passing no class makes the constructor work out the calling class from the stack.
        this(null, key, params);
    }
    
    /**
     * Constructor with the given key the message is built of.
     * @param clazz The desired class name
     * @param key The unique message key
     * @param paramsArray The list of parameters for the localized message
     */
    public LocalizedMessage(Class clazz, String key, Object... paramsArray ) {
        this.key = key;
        this.paramsArray = paramsArray;
        // The class name becomes the key prefix used by getFQKey when the plain key is not found.
        if (clazz != null) {
        	fqClassName = clazz.getName();
        } else {
            fqClassName = determineCaller();
        }
    }

    /**
     * A method to try to determine the caller of this class.
     * 
     * @return A qualified path to the caller of this class (or null if it cannot be determined).
     */
    private String determineCaller() {
        // The first frame that is neither LocalizedMessage nor Thread is taken. Through a
        // subclass, getClass() is the subclass, so LocalizedMessage's own constructor frame is
        // taken as the caller.
        String ret = null;
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        for (StackTraceElement frame : frames) {
            String clazz = frame.getClassName();
            if (clazz.equals(this.getClass().getName()) || clazz.equals("java.lang.Thread")) {
                // skip any entries that us or the Thread itself since we only want the parent.
            }
            else {
                // we are at the caller's class so take it and return it.
                ret = frame.getClassName();
                break;
            }
        }
        return ret;
    }
    
    // ----------------------------------------------------------------------------------------------------------------------------------------------
    // Bean accessors
    // ----------------------------------------------------------------------------------------------------------------------------------------------    
    /**
     * Gets the message key without any prefix.
     */
    public String getKey() {
        return key;
    }
    
    /**
     * Sets the message key.
     * @param key the new message key.
     */
    public void setKey(String key) {
        this.key = key;
    }
    
    /**
     * Gets the list of parameters for the localized message
     * @return the list of parameters for the localized message
     */
    public Object[] getParamsArray() {
    	return paramsArray;
    }
    
    /**
     * Sets the new list of parameters for the localized message
     */
    public void setParamsArray(Object... params) {
    	paramsArray = params;
    }

    /**
     * Gets the FQ key which has a classname prefix of the current 
     * message calling class with the message key.
     * @return The fully qualified classname plus message key.
     */
    public String getFQKey() {
        // With no class name the plain key is used, e.g. "Foo" + "." + "save" gives "Foo.save".
        return fqClassName != null ? fqClassName + "." + key : key;
    }
    
    /**
     * Gets the default key for the message.
     * @return The message key.
     */
    public String getDefaultKey() {
    	return key;
    }

    public String getFqClassName() {
		return fqClassName;
	}
    
	public void setFqClassName(String fqClassName) {
		this.fqClassName = fqClassName;
	}

	/**
	 * Converts and formats key passed in to a locale specific representation using the key information, params and current
	 * locale.
	 * 
	  * @return Locale enabled message
	 */
	public String renderMessage() {
	    // first attempt to use the key specified
	    String usedKey = key;
	    // Tries the plain key first, then the key with the class prefix. If both are invalid it
	    // falls back to the plain key, and format is left to report the failure.
	    if (I18n.getInstance().isKeyInvalid(usedKey)) {
	        // if that is invalid then attempt to use the key prefixed with the class name
	        usedKey = getFQKey();
	        if (I18n.getInstance().isKeyInvalid(usedKey)) {
	            // if that is still invalid then use the old style key ... IT WILL PROBABLY FAIL TOO!!!
	            usedKey = getDefaultKey();
	        }
	    }
		return I18n.getInstance().format(usedKey, paramsArray);
	}

	/**
	 * Formatting exceptions are turned into an ERROR_MSG string. Other exceptions still propagate.
	 */
	public String safeRenderMessage() {
		    try {
		        return renderMessage();
		    } catch (MissingResourceException mre) {
		        return ERROR_MSG + mre.toString();
		    } catch (NumberFormatException nfe) {
		        return ERROR_MSG + nfe.toString();
		    } catch (ArrayIndexOutOfBoundsException aioobe) {
		        return ERROR_MSG + aioobe.toString();
		    } catch (IllegalArgumentException iae) {
		        return ERROR_MSG + iae.toString();
		    }
	}

    /**
     * Creates a LocalizedMessage.
     * 
     * @param key the message key
     * @param params the list of parameters for the localized message
     * @return The new message.
     */
	public static LocalizedMessage createBundleMessage(String key, Object... params) {
		return new LocalizedMessage(key, params);
	}

    @Override
	public String toString() {
		// A null key gives an empty string instead of attempting a lookup.
		if (key != null) {
			return safeRenderMessage();
		}
		return "";
	}
	
}
