/*
 * Adapts a remote RemoteSourceSink to the local SourceSink interface by forwarding each message
 * exchange and turning RMI failures into authentication errors.
 */
package net.talvomex.rssp.security;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.talvomex.rssp.remote.interfaces.RemoteSourceSink;

public class RemoteSourceSinkAdapter implements Serializable, SourceSink
{
	private RemoteSourceSink remoteSink = null;

	public RemoteSourceSinkAdapter( RemoteSourceSink remoteSink )
	{
		this.remoteSink = remoteSink;
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.SourceSink#exchangeMessage(java.lang.Object)
	 */
	public Object exchangeMessage( Object obj ) throws AuthenticationException
	{
		try
		{
			return remoteSink.exchangeMessage( obj );
		}
		catch ( RemoteException exc )
		{
			// The RemoteException is wrapped so the method keeps the SourceSink signature, which
			// declares only AuthenticationException.
			throw new AuthenticationCommunicationException( exc );
		}
	}
}
