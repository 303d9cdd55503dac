package net.talvomex.util;

import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;

/**
 * Base class for all Exceptions that have Exception error messages that
 * can be stored in a resource bundle so they are fully internationalized
 * (not just the message to the user, but the actual actual internal text
 * message of the exception).
 */

public abstract class BundleException extends Exception {
    /**     
     * The serial version identifier.
     */
    static final long serialVersionUID = 8094006237513406731L;
    protected LinkedList messageList = new LinkedList();
    protected LinkedList traceList = new LinkedList();
	protected LinkedList exceptionTraceList = new LinkedList();
	/**
	 * Read once at class load and used to join message parts.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    /**
     * Default constructor.
     */
    protected BundleException() {
        super();
    }
    
    /**
     * Constructor that passes up a message to exception
     * @param message message
     */
    protected BundleException(String message) {
        super(message);
    }

    /**
     * Constructor that passes up a BundleMessage to exception.
     * The message text is rendered by the BundleException.
     * @param bundleMessage
     */
    public BundleException(BundleMessage bundleMessage) {
    	// Rendering failures become the message text instead of escaping the constructor.
    	super(safeRenderMessage(bundleMessage));
    }
    
	/**
	 * Constructs exception from BundleMessage and nested
	 * Throwable.  
	 * 
	 * @param bundleMessage 
	 * @param t 
	 */
	public BundleException(BundleMessage bundleMessage, Throwable t) {
		this(bundleMessage, null, t);
	}
    
	/**
	 * Consructs exception from two BundleMessage objects
	 * and nested Throwable. The bundle messages are rendered
	 * then concatentated into a single message.
	 *
	 * @param bundleMessage
	 * @param aDetailMessage
	 * @param t
	 */
	public BundleException(BundleMessage bundleMessage, BundleMessage aDetailMessage, Throwable t){
		// A null detail renders as "", so the message then ends with a bare line separator.
		super(safeRenderMessage(bundleMessage) + LINE_SEPARATOR + safeRenderMessage(aDetailMessage), t);
	}

    /**
     * Returns Fully rendered list of all message elements.
     */
    public String getDetails() {
        return getMessage();
    }

	/**
	 * Returns a basic detail message or null. Override this method if the concrete class of Exception
	 * needs a detail message at construction.
	 *
	 * @return The detail message or null.
	 */
	public BundleMessage getDetailMessage(){
		return null;
	}

    /**
     * Utility routine that returns a fully rendered message
     * generated from the passed list of BundleMessage items.
     * Line feed characters are interjected between
     * message elements. This method can be used by subclasses
     * to generate their getMessage return values. The method
     * renders each message individually so that it can use
     * safe methods.
     * @param List of BundleMessage elements
     * return message
     * @exception NullPointerException if message list null
     */
    protected static String generateMessage(List messageList) {
        // Null elements are skipped. An empty or all-null list yields null, not "". For example,
        // [A, null, B] gives "A", a separator, then "B".
        String msg = null;
        BundleMessage bmsg = null;
        
        for (int idx = 0; idx < messageList.size(); idx++) {
            bmsg = (BundleMessage )messageList.get(idx);
            if (bmsg != null) {
                if (msg == null) {
                    msg = safeRenderMessage(bmsg);
                }
                else {
                    msg = msg + LINE_SEPARATOR + safeRenderMessage(bmsg);
                }
            }
        }
        return msg;
    }
    
    /**
     * Internal utility to render a message, if there is trouble with
     * localized string them print the incoming item values and
     * exception that occurred in place of the message.
     * A null BundleMessage renders as an empty string.
     */
    protected static String safeRenderMessage(BundleMessage bmsg) {
        // Returned for a null message, and replaced by the exception text if rendering fails.
        String exc = ""; // holding place for exception if need be
		if (bmsg == null) {
			return exc; // return empty
		}
    	// Only these four unchecked exceptions are caught. Any other exception, such as a
    	// NullPointerException from a null bundle or key, propagates.
    	try {
    		return bmsg.renderMessage();
		}
		catch (MissingResourceException mre) { exc = mre.toString(); }
		catch (NumberFormatException nfe) { exc = nfe.toString(); }
		catch (ArrayIndexOutOfBoundsException aioobe) { exc = aioobe.toString(); }
		catch (IllegalArgumentException iae) { exc = iae.toString(); }
        // construct text for component items
		String altMsg = "FAILURE FORMATTING MESSAGE!" + LINE_SEPARATOR;
		// The fallback lists bundle, key and the non-null params, each param followed by two
		// spaces, then the exception. It differs from BundleMessage.safeRenderMessage, which uses
		// the ERROR_MSG prefix.
		altMsg += "BUNDLE: " + bmsg.getBundle() + LINE_SEPARATOR;
		altMsg += "KEY: " + bmsg.getKey() + LINE_SEPARATOR;
        Object [] arr = bmsg.getParamsArray();
		if (arr != null) {
			altMsg += "PARAMS: ";
			for (int idx = 0; idx < arr.length; idx++) {
				if (null != arr[idx]) {
					altMsg += arr[idx].toString() + "  ";
				}
			}
			altMsg += LINE_SEPARATOR;
		}
		altMsg += "EXCEPTION: " + LINE_SEPARATOR;
		altMsg += exc;
		return altMsg;
    }

	/**
	 * Returns the cause of this exception.
	 */
    public Throwable getNestedException() {
        return getCause();
    }
}
