package net.talvomex.rssp.security;

/**
 * More or less a client-side message broker.  This interface is equivalent to RemoteSourceSink.  It 
 * is mainly provided to merge client/server objects into a same API.  This interface has no real
 * significance in the local JVM.  It is only here for protocol compatibility.
 *  
 */ 
public interface SourceSink 
{
	/**
	 * Sends one message of the protocol and returns the peer's reply.
	 */
	public abstract Object exchangeMessage( Object obj ) throws AuthenticationException;
}
