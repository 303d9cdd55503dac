package net.talvomex.rssp.i18n;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;

/**
 * An intermediate class for the communication of localized message, providing a uniform interface for
 * internationalized message and key definition.
 */
public abstract class LocalizedRuntimeException extends RuntimeException {

    private static final String                       LINE_SEPARATOR     = System.getProperty("line.separator");

    /**
     * Index-aligned with traceList. generateStackTrace reads both lists at the same index.
     */
    protected LinkedList<LocalizedMessage> messageList        = new LinkedList<LocalizedMessage>();
    protected LinkedList<String>           traceList          = new LinkedList<String>();
    protected LinkedList<Throwable>        exceptionTraceList = new LinkedList<Throwable>();
    protected String throwableText = null;

    /**
     * Empty constructor for subclassed exceptions.
     */
    protected LocalizedRuntimeException() {
    }

    /**
     * Constructor for an exception with only a localized message.
     * @param bundleMessage the main message for the exception
     */
    public LocalizedRuntimeException(LocalizedMessage bundleMessage) {
        addThisStackTrace();
        messageList.add(bundleMessage);
    }

    /**
     * Constructor for exception, when Java code throws an exception.
     * @param bundleMessage the main message for the exception
     * @param t the Throwable that is the cause of the exception
     */
    public LocalizedRuntimeException(LocalizedMessage bundleMessage, Throwable t) {
        // The cause's trace goes at index 1 with a null message, keeping the two lists the same
        // length. A null t throws at t.toString().
        addThisStackTrace();
        messageList.add(bundleMessage);
        addStackTrace(t);
        messageList.add(null);
        // addStackTrace has already added a non-null t, so it is listed twice. The last entry is
        // still t.
        exceptionTraceList.add(t);
        throwableText = t.toString();
    }

    /**
     * Get the exception that caused this LocalizedRuntimeException to be created
     * @return Throwable instance or null
     */
    public Throwable getNestedException() {
        if (exceptionTraceList.isEmpty()) {
            return null;
        }
        // Returns the most recently added throwable: the cause or the wrapped exception.
        return exceptionTraceList.getLast();
    }

    /**
     * Constructor for exception, when exception is created within a method of a class where an exception has been thrown.
     * @param bundleMessage the main message for the exception
     * @param bundleException the source exception
     */
    public LocalizedRuntimeException(LocalizedMessage bundleMessage, LocalizedRuntimeException bundleException) {
        // The source's traces and messages are appended in matching order, which keeps the index
        // pairing.
        addThisStackTrace();
        messageList.add(bundleMessage);
        traceList.addAll(bundleException.traceList);
        messageList.addAll(bundleException.messageList);
        exceptionTraceList.add(bundleException);
        throwableText = bundleException.throwableText;
    }

    // RuntimeException instance methods

    public String getMessage() {
        return generateMessage(messageList, throwableText);
    }

    public void printStackTrace() {
        System.out.println(generateStackTrace(messageList, traceList));
    }

    public void printStackTrace(PrintStream s) {
        if (s == null) {
            return;
        }
        s.println(generateStackTrace(messageList, traceList));
    }

    public void printStackTrace(PrintWriter s) {
        if (s == null) {
            return;
        }
        s.println(generateStackTrace(messageList, traceList));
    }

    // Protected instance methods

    protected void addStackTrace(Throwable t) {
        // An empty placeholder keeps traceList aligned when there is no throwable.
        if (t == null) {
            traceList.add("");
            return;
        }
        StringWriter strWriter = new StringWriter();
        PrintWriter prntWriter = new PrintWriter(strWriter);
        t.printStackTrace(prntWriter);
        traceList.add(strWriter.toString());
        exceptionTraceList.add(t);
        prntWriter.close();
    }

    protected void addThisStackTrace() {
        StringWriter strWriter = new StringWriter();
        PrintWriter prntWriter = new PrintWriter(strWriter);
        // The superclass version gives the real JVM trace, not the override that renders messages.
        super.printStackTrace(prntWriter);
        traceList.add(strWriter.toString());
        prntWriter.close();
    }

    // Protected static methods

    protected static String generateStackTrace(List<LocalizedMessage> messageList, List<String> traceList) {
        String all = "";
        LocalizedMessage bmsg;
        String trace;
        for (int idx = 0; idx < messageList.size(); idx++) {
            bmsg = messageList.get(idx);
            if (bmsg != null) {
                all += safeRenderMessage(bmsg);
                all += LINE_SEPARATOR;
            }
            trace = traceList.get(idx);
            if (trace != null) {
                all += trace;
                all += LINE_SEPARATOR;
            }
        }
        return all;
    }

    protected static String generateMessage(List<LocalizedMessage> messageList, String throwableText) {
        String msg = "";
        LocalizedMessage bmsg;
        for (int idx = 0; idx < messageList.size(); idx++) {
            bmsg = messageList.get(idx);
            if (bmsg != null) {
                msg += safeRenderMessage(bmsg) + LINE_SEPARATOR;
            }
        }
        // The cause text comes last, after all non-null messages, each followed by a line
        // separator.
        if (throwableText != null) {
            msg += throwableText + LINE_SEPARATOR;
        }
        return msg;
    }

    /**
     * Shows the key and the non-null params when rendering fails, so building the message never
     * throws for these four exceptions.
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

}
