package net.talvomex.rssp.utils.jms;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;

public class GeronimoJmsConnectionAdapter extends JndiJmsConnectionAdapter {

    private static final String JNDI_CONTEXT_FACTORY = "org.openejb.client.RemoteInitialContextFactory";
    private static final int    GERONIMO_JNDI_PORT   = 8093;
    private static final String JMS_URL_PREFIX       = "tcp://";
    private static final String JMS_PRINCIPAL        = "username";
    private static final String JMS_CREDS            = "password";

    protected GeronimoJmsConnectionAdapter() {
    }

    public GeronimoJmsConnectionAdapter( String serverName, int jndiPort ) {
        super( serverName, jndiPort );
    }

    public int getDefaultJndiPort() {
        return GERONIMO_JNDI_PORT;
    }

    /**
     * A missing bundle surfaces as an unchecked IllegalStateException wrapping the
     * ConfigBundleException, thrown during context setup.
     */
    protected Properties getJndiProperties() {
        try {
            ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
            ConfigBundle configBundle = finder.find( PropertyBundleConstants.getJmsJndiProperties() );
            Properties p = configBundle.getProperties();
            // Replaces any provider URL the bundle carries, so the server and port given to this
            // adapter decide where the context connects.
            p.put( Context.PROVIDER_URL, createProviderUrl() );
            return p;
        } catch( ConfigBundleException e ) {
            throw new IllegalStateException( e );
        }
    }

    /**
     * setupContext reaches this only when getJndiProperties returns null, which the override above
     * does not do once it returns normally.
     */
    protected Properties createJndiProperties() {
        Properties properties = new Properties();
        properties.put( Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY );
        properties.put( Context.PROVIDER_URL, createProviderUrl() );
        properties.put( Context.SECURITY_PRINCIPAL, JMS_PRINCIPAL );
        properties.put( Context.SECURITY_CREDENTIALS, JMS_CREDS );
        return properties;
    }

    protected String createProviderUrl() {
        String server = this.getServerName() == null ? "localhost" : this.getServerName();
        int port = this.getJndiPort() > 0 ? this.getJndiPort() : GERONIMO_JNDI_PORT;
        return JMS_URL_PREFIX + server + ":" + port;
    }
    
    @Override
    protected void removeProperties( InitialContext context ) throws NamingException {
        // setupContext runs this right after building the InitialContext, dropping the URL package
        // prefixes from its environment before the parent's hook runs.
        context.removeFromEnvironment( Context.URL_PKG_PREFIXES );
        super.removeProperties( context );
    }
}
