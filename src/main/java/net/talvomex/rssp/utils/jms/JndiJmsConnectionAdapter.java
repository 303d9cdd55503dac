/*
 * Resolves JMS connection factories, topics and destinations by JNDI lookup through one lazily
 * built InitialContext, which stays cached until close. Subclasses supply the provider URL, an
 * in-code environment and a default port. They may also return loaded properties and strip
 * environment entries once the context exists. setupContext prefers the loaded properties and
 * builds the context from createJndiProperties only when none are returned.
 */
package net.talvomex.rssp.utils.jms;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public abstract class JndiJmsConnectionAdapter extends JmsConnectionAdapter {

    private String      serverName;
    private int jndiPort;
    public static final String  CONNECTION_FACTORY_NAME = "ConnectionFactory";
    protected  Context  internalContext;

    protected JndiJmsConnectionAdapter(){
        this( null, 0 );
    }

    protected JndiJmsConnectionAdapter(String serverName, int jndiPort) {
        this.serverName  = serverName;
        // The assignment below stores the port exactly as passed, so -1 stays -1; each subclass's
        // createProviderUrl turns any port of zero or less into its default.
        setJndiPort(jndiPort );
        this.jndiPort    = jndiPort;
    }

    abstract public int getDefaultJndiPort();
    private void setJndiPort(int jndiPort) {
        if( jndiPort == DEFAULT_JNDI_PORT ){
            this.jndiPort = getDefaultJndiPort();
        }else{
            this.jndiPort = jndiPort;
        }
    }

    protected String getServerName() {
        return serverName;
    }

    protected int getJndiPort() {
        return jndiPort;
    }
    
    /**
     * The factory is cast to TopicConnectionFactory, and a failed lookup becomes an unchecked
     * IllegalStateException.
     */
    public ConnectionFactory getConnectionFactory()  {
        try {
            return (TopicConnectionFactory)getContext().lookup(CONNECTION_FACTORY_NAME);
        } catch (NamingException e) {
            throw new IllegalStateException( e );
        }
    }

    private Context getContext() throws NamingException {
        // Built once per adapter and reused by every lookup until close clears it.
        if( internalContext == null ){
            internalContext = setupContext();  
        }
        return internalContext;
    }
    
    protected Properties getJndiProperties() {
        return null;
    }

    abstract protected Properties createJndiProperties();

    /**
     * True only for the no-argument constructor's state, a null server and port 0. In that case
     * setupContext adds no provider URL and uses the loaded environment as it is.
     */
    protected boolean internalLookup(){
        return getServerName()==null && getJndiPort()==0;
    }

    abstract protected String createProviderUrl();

    protected void removeProperties(InitialContext initialContext) throws NamingException {

    }

    // as of now supporting geronimo and jboss environments
    protected Context setupContext() throws NamingException {
        Properties jndiProperties = getJndiProperties();
        // A null environment makes InitialContext use system properties and jndi.properties, per
        // the JNDI API; in that case the context is closed below and replaced.
        InitialContext context = new InitialContext( jndiProperties );
        removeProperties( context );
        Hashtable jndiHashtable = null;
        try{
            jndiHashtable = context.getEnvironment();
        }catch(NamingException e){
            // ignore
        }
        if ( jndiProperties != null ) {
            String urlJNDI = (String)jndiProperties.get(Context.PROVIDER_URL );
            trace.debug("jms provider url = " + urlJNDI);
            // A provider URL is added only when the loaded properties lack one and this is not an
            // internal lookup.
            if( urlJNDI == null && !internalLookup()){
                String serverURL = createProviderUrl();
                trace.debug("setting jms provider url to [" + serverURL +"]" );
                context.addToEnvironment(Context.PROVIDER_URL, serverURL );
            }
        }else{
            context.close();
            trace.debug("Jndi properties not set, so create by code here.");
            context = new InitialContext( createJndiProperties() );
        }
        return context;
    }

    public Topic getTopic( String topicName ) {
        try {
            return (Topic)getContext().lookup( topicName );
        } catch (NamingException e) {
            throw new IllegalStateException( e );
        }
    }

    public Destination getDestination( String destName ) {
        try {
            // Every destination is cast to Topic, as in getTopic, and lookup failures become
            // IllegalStateException.
            return (Topic)getContext().lookup( destName );
        } catch (NamingException e) {
            throw new IllegalStateException( e );
        }
    }

    @Override
    public void close() {
        try {
            // A NamingException from closing is ignored, and the finally block always clears the
            // cache so the next lookup builds a new context.
            if ( this.internalContext != null ) {
                this.internalContext.close();
            }
        } catch ( NamingException e ) {
        } finally {
            this.internalContext = null;
        }
    }

}
