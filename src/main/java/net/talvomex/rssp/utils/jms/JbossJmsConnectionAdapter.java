package net.talvomex.rssp.utils.jms;

import java.util.Properties;

import javax.naming.Context;

/**
 * Builds the JNP JNDI environment in code. getJndiProperties is not overridden, so setupContext
 * always falls through to createJndiProperties.
 */
public class JbossJmsConnectionAdapter extends JndiJmsConnectionAdapter {
    private static final String URL_PACKAGE_PREFIX = "org.jboss.naming:org.jnp.interfaces";
    private static final String JNDI_CONTEXT_FACTORY = "org.jnp.interfaces.NamingContextFactory";
    private static final String       JNP_URL_PREFIX = "jnp://";
    private static final int            JBOSS_JNDI_PORT = 3988;

    public JbossJmsConnectionAdapter() {
    }

    public JbossJmsConnectionAdapter(String serverName, int jndiPort) {
        super( serverName, jndiPort );
    }

    protected Properties createJndiProperties() {
        Properties properties = new Properties();
        properties.put( Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY );
        properties.put( Context.URL_PKG_PREFIXES, URL_PACKAGE_PREFIX );
        properties.put( Context.PROVIDER_URL, createProviderUrl() );
        return properties;
    }

    public int getDefaultJndiPort() {
        return JBOSS_JNDI_PORT;
    }

    protected String createProviderUrl() {
        String server = this.getServerName() == null ? "localhost" : this.getServerName();
        int port = this.getJndiPort() > 0 ? this.getJndiPort() : JBOSS_JNDI_PORT;
        return JNP_URL_PREFIX + server + ":" + port;
    }
    
}
