/*
 * Carries a chain of localized bundle messages with captured stack-trace text and renders them on
 * demand, in place of the usual single message and trace. Constructors fill messageList and
 * traceList in step, so each index pairs a message (or a null placeholder) with a trace. Wrapping
 * another instance appends that instance's entries after the new one. getMessage joins the
 * rendered messages and the root throwable's text, while the printStackTrace overrides interleave
 * messages with traces.
 */
package net.talvomex.rssp.i18n;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;

import net.talvomex.util.BundleMessage;

public abstract class BundleRuntimeException extends RuntimeException {

  private static final String                LINE_SEPARATOR = System.getProperty("line.separator");

  /**
   * Indexed in parallel with traceList; generateStackTrace reads traceList at every message index,
   * so the two must keep equal length.
   */
  protected LinkedList                       messageList          = new LinkedList();
  protected LinkedList                       traceList            = new LinkedList();
  protected LinkedList                       exceptionTraceList   = new LinkedList();
  /**
   * Text of the root cause, carried over when wrapping so the outer getMessage still ends with it.
   */
  protected String                           throwableText      = null;

  /**
   * Leaves all lists empty, so getMessage returns an empty string until a subclass fills them.
   */
  protected BundleRuntimeException() {
  }

  public BundleRuntimeException(BundleMessage bundleMessage) {
    addThisStackTrace();
    messageList.add(bundleMessage);
  }

  /**
   * t must be non-null because its toString is taken; the null message pairs with t's captured
   * trace so both lists stay the same length.
   */
  public BundleRuntimeException(BundleMessage bundleMessage, Exception t) {
    addThisStackTrace();
    messageList.add(bundleMessage);
    addStackTrace(t);
    messageList.add(null);
    exceptionTraceList.add(t);
    throwableText = t.toString();
  }
  
  public Throwable getNestedException() {
    if (exceptionTraceList.isEmpty()) {
      return null;
    }
    return (Throwable)exceptionTraceList.getLast();
  }

  public BundleRuntimeException(BundleMessage bundleMessage, BundleRuntimeException bundleException) {
    addThisStackTrace();
    messageList.add(bundleMessage);
    // Copying the wrapped traces and messages keeps the indices paired: one entry for this
    // exception, then the nested entries in their order.
    traceList.addAll(bundleException.traceList);
    messageList.addAll(bundleException.messageList);
    exceptionTraceList.add(bundleException);
    throwableText = bundleException.throwableText;
  }

  // ----------------------------------------------------------------------------------------------------------------------------------------------
  // RuntimeException instance methods
  // ----------------------------------------------------------------------------------------------------------------------------------------------

  public String getMessage() {
    // Example: messages [A, null] with throwableText "java.io.IOException: x" give A's text and a
    // separator, then that text and a separator.
    return generateMessage(messageList, throwableText);
  }

  public void printStackTrace() {
    System.out.println(generateStackTrace(messageList, traceList));
  }

  public void printStackTrace(PrintStream s) {
    // A null stream is ignored rather than raising an error.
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

  // ----------------------------------------------------------------------------------------------------------------------------------------------
  // Protected instance methods
  // ----------------------------------------------------------------------------------------------------------------------------------------------

  protected void addStackTrace(Throwable t) {
    if (t == null) {
      // An empty trace keeps traceList aligned with messageList without recording any exception.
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
    // super is needed here: this class's own printStackTrace(PrintWriter) prints the rendered
    // lists, whereas the inherited one writes this exception's real call stack.
    super.printStackTrace(prntWriter);
    traceList.add(strWriter.toString());
    prntWriter.close();
  }

  // ----------------------------------------------------------------------------------------------------------------------------------------------
  // Protected static methods
  // ----------------------------------------------------------------------------------------------------------------------------------------------

  protected static String generateStackTrace(List messageList, List traceList) {
    String all = "";
    BundleMessage bmsg = null;
    String trace = null;
    for (int idx = 0; idx < messageList.size(); idx++) {
      bmsg = (BundleMessage) messageList.get(idx);
      if (bmsg != null) {
        all += safeRenderMessage(bmsg);
        all += LINE_SEPARATOR;
      }
      trace = (String) traceList.get(idx);
      if (trace != null) {
        all += trace;
        all += LINE_SEPARATOR;
      }
    }
    return all;
  }

  protected static String generateMessage(List messageList, String throwableText) {
    String msg = "";
    BundleMessage bmsg = null;
    for (int idx = 0; idx < messageList.size(); idx++) {
      bmsg = (BundleMessage) messageList.get(idx);
      if (bmsg != null) {
        msg += safeRenderMessage(bmsg) + LINE_SEPARATOR;
      }
    }
    if (throwableText != null) {
      msg += throwableText + LINE_SEPARATOR;
    }
    return msg;
  }
  
  /**
   * Catches only the four formatting exception types; any other runtime exception from
   * renderMessage propagates.
   */
  protected static String safeRenderMessage(BundleMessage bmsg) {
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
    // The fallback lists bundle, key, each non-null parameter followed by two spaces, and the
    // exception text, so a bad key or argument can still be traced.
    String altMsg = "FAILURE FORMATTING MESSAGE!" + LINE_SEPARATOR;
    altMsg += "BUNDLE: " + bmsg.getBundle() + LINE_SEPARATOR;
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
