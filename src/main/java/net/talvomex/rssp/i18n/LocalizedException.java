package net.talvomex.rssp.i18n;

import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;

/**
 * An intermediate class for the communication of localized exception, providing a uniform interface for 
 * internationalized exception message and key definition.
 *
 */
public abstract class LocalizedException extends Exception {

    private static final String   LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * May hold null entries, added when no detail message is given. generateMessage skips them.
     */
    protected LinkedList<LocalizedMessage> messageList  = new LinkedList<LocalizedMessage>();
    
    /**
     * The text contained in the throwable if exist.
     * Only if the throwableText != null that it exists a throwable
     */
    protected String throwableText = null;
    
    /**
     * The detailed message if exists
     * if detailedMessage != null this means it exists a detailed
     * message
     */
    protected LocalizedMessage detailedMessage = null;


    /**
     * Empty constructor for subclassed exceptions.
     */
    protected LocalizedException() {
    }

    /**
     * Constructor for an exception with only a localized message.
     * @param localizedMessage the main message for the exception
     */
    public LocalizedException(LocalizedMessage localizedMessage) {
        messageList.add(localizedMessage);
    }
    
    /**
     * Constructor for an exception with a localized message and a detailed localized
     * message as well.
     * @param bundleMessage the main message for the exception
     * @param aDetailMessage the detail message
     */
    public LocalizedException(LocalizedMessage bundleMessage, LocalizedMessage aDetailMessage) {
        messageList.add(bundleMessage);
        detailedMessage = aDetailMessage;
    }
    
    /**
     * Constructor for exception, when Java code throws an exception.
     * @param bundleMessage the main message for the exception
     * @param t the Throwable that is the cause of the exception
     */
    public LocalizedException(LocalizedMessage bundleMessage, Throwable t) {
        this(bundleMessage, null, t);
    }

    /**
     * Constructor for exception, when Java code throws an exception.
     * @param localizedMessage the main message for the exception
     * @param aDetailMessage the detail message
     * @param t the Throwable that is the cause of the exception
     */
    public LocalizedException(LocalizedMessage localizedMessage, LocalizedMessage aDetailMessage, Throwable t) {
        // The detail message is added to messageList as well, so getMessage shows it after the
        // main message. A null t throws at t.toString().
        super(t);
        messageList.add(localizedMessage);
        messageList.add(aDetailMessage);
        throwableText = t.toString();
        detailedMessage = aDetailMessage;
    }

    /**
     * Constructor for exception, when exception is created within a method of a class where an exception has been thrown.
     * @param localizedMessage the main message for the exception
     * @param bundleException the source exception
     */
    public LocalizedException(LocalizedMessage localizedMessage, LocalizedException bundleException) {
        super(bundleException);
        messageList.add(localizedMessage);
        // The source's messages follow ours. The source becomes the cause, so getNestedException
        // returns it.
        messageList.addAll(bundleException.messageList);
        throwableText = bundleException.throwableText;
    }

    /**
     * Gets the details of the exception if existing, null otherwise
     */
    public String getDetails() {
        // Rendering uses the non-throwing path. Failures come back as text, never as an exception.
        if(detailedMessage != null) {
            return detailedMessage.safeRenderMessage();
        }
        return null;
    }
    
    /**
     * Gets the LocalizedMessage that is the details of the exception if 
     * existing, null otherwise
     */
    public LocalizedMessage getDetailMessage() {
        if(detailedMessage != null) {
            return detailedMessage;
        }
        return null;
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------
    // Exception instance methods
    // ----------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String getMessage() {
        // Unlike the runtime variant, the cause text is not appended here. The result is null when
        // all messages are null.
        return generateMessage(messageList);
    }
    
    // ----------------------------------------------------------------------------------------------------------------------------------------------
    // Protected static methods
    // ----------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Generate all the error message from the LocalizedMessage list.
     * @param messageList the messages to render
     * @return the rendered messages separated by line separators, or null if there is none
     */
    protected static String generateMessage(List messageList) {
        // Stays null until the first non-null message, so there is no leading separator and an
        // all-null list returns null.
        String msg = null;
        LocalizedMessage bmsg = null;
        for (int idx = 0; idx < messageList.size(); idx++) {
            bmsg = (LocalizedMessage) messageList.get(idx);
            if (bmsg != null) {
            	if(msg == null) {
            		msg = safeRenderMessage(bmsg);
            	}
            	else
            	{
                    msg += LINE_SEPARATOR + safeRenderMessage(bmsg);
            	}
            }
        }
        return msg;
    }
    
    /**
     * return the LocalizedMessage in its localized format
     * @param bmsg the LocalizedMessage to render
     * @return the LocalizedMessage in its localized format
     */
    protected static String safeRenderMessage(LocalizedMessage bmsg) {
        String exc = "";
        try {
            return bmsg.renderMessage();
        }
        catch (MissingResourceException mre) {
            exc = mre.toString();
        }
        catch (NumberFormatException nfe) {
            exc = nfe.toString();
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            exc = aioobe.toString();
        }
        catch (IllegalArgumentException iae) {
            exc = iae.toString();
        }
        String altMsg = "FAILURE FORMATTING MESSAGE!" + LINE_SEPARATOR;
        altMsg += "KEY: " + bmsg.getKey() + LINE_SEPARATOR;
        Object[] arr = bmsg.getParamsArray();
        if (arr != null) {
            altMsg += "PARAMS: ";
            for (int idx=0; idx < arr.length; idx++) {
            	if((null != arr[idx])) {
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
     * Relies on the cause set by super(t) or super(bundleException). It is null for the other
     * constructors.
     */
    public Throwable getNestedException() {
        return this.getCause();
    }    
}
