package net.talvomex.rssp.security;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * A runtime exception that encapsulates the problem of instantiating a RemoteManager.
 * It keeps the localized message together with the text and stack trace of the cause.
 *
 */
public class InstantiateRemoteManagerException extends RuntimeException {

	LocalizedMessage bundle;
	String stackTrace;
	String message;
	/**
	 * The cause's trace and text are captured as strings when the exception is built, so they
	 * survive even though the cause itself is not kept.
	 */
	public InstantiateRemoteManagerException(LocalizedMessage msg, Exception e)
	{
		this.bundle = msg;
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter( writer );
		
		// The trace is printed to a StringWriter, and the flush makes sure the whole trace reaches
		// it before it is read.
		e.printStackTrace( out );
		out.flush();
		this.stackTrace = writer.toString();
		message = e.toString();
	}
	
	public String getMessage(){
		// The message is the rendered localized text, a newline, then the cause's toString.
		StringBuffer buf = new StringBuffer( bundle.renderMessage() );
		buf.append( "\n" );
		buf.append( this.message );
		return buf.toString();
	}
	
	/**
	 * Returns the localized message
	 */
	public LocalizedMessage getBundle(){
		return bundle;
	}
	
	/**
	 * This exception's own trace is printed first, then the captured trace of the cause.
	 */
	public void printStackTrace( PrintStream out ){
		super.printStackTrace( out );
		out.println( this.stackTrace );
	}
	
	public void printStackTrace( PrintWriter out ){
		super.printStackTrace( out );
		out.println( this.stackTrace );
	}
}
