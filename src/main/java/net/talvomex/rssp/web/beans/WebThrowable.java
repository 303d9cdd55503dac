package net.talvomex.rssp.web.beans;

import java.io.Serializable;

/**
 * This class encapsulates a Java throwable and exposes its details as strings.
 */
public class WebThrowable implements Serializable {
    /**
     * Not checked for null; every getter dereferences it.
     */
    private Throwable throwable;
    
    public WebThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
    
    /**
     * Retrieves the message from the internal throwable.  Same behavior as Throwable.getMessage().
     *
     * @return The same result that internal throwable.getMessage() would return
     */
    public String getMessage() {
        return throwable.getMessage();
    }
    
    /**
     * Retrieves the cause from the internal throwable.  Unlike Throwable.getCause(), this method will ensure to return
     * a non-null String (though it may return one that says <CAUSE WAS NULL>).
     *
     * @return The same result that internal throwable.getCause().toString() would return, or if getCause() is null,
     *         the value "<CAUSE WAS NULL>".
     */
    public String getCause() {
        // Calls getCause twice; the result is the cause's toString, which includes its class name
        // and message.
        if (throwable.getCause() != null)
            return throwable.getCause().toString();    
        
        return "<CAUSE WAS NULL>";
    }
    
    /**
     * Returns the description of this exception's java type.
     *
     * @return The throwable class as a string, such as "class java.lang.NullPointerException"
     */
    public String getException() {
        return throwable.getClass().toString();
    }
    
    /**
     * Returns the stack trace from the internal throwable (as a string).
     *
     * @return The stack trace elements, each followed by "\r\n"
     */
    public String getStackTrace() {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        StringBuffer stackTraceString = new StringBuffer();
        
        for (int i=0; i<stackTrace.length; i++) {
            // Uses CRLF after each frame, including the last, for an empty trace returns "".
            stackTraceString.append(stackTrace[i].toString()+"\r\n");
        }
        
        return stackTraceString.toString();
    }
}
