package net.talvomex.rssp.console.document;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;

/**
 * An abstract implementation of a data store that supports a remote broker session policy object.
 */
public abstract class SessionSupportDocumentDataStore extends AbstractSupportDocumentDataStore
{
	protected SitePolicySession sitePolicySession;

	public SessionSupportDocumentDataStore( SitePolicySession sitePolicySession, TabContext context)
	{
		super( context );
		
		this.sitePolicySession = sitePolicySession;
	}

	/**
	 * {@inheritDoc}
	 */
	protected PolicyBroker getPolicyBroker() throws RemoteSiteException
	{
		// The broker is fetched from the session once and cached in policyBroker; later calls
		// reuse it through the superclass getter.
		if( policyBroker == null )
		{
			policyBroker = sitePolicySession.getPolicyBroker( context );
		}

		return super.getPolicyBroker();
	}
}
