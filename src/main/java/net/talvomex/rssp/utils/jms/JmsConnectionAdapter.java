/*
 * Abstract source of JMS connections, topics and destinations. Its factory methods choose the
 * concrete adapter from the running server and the requested port.
 */
package net.talvomex.rssp.utils.jms;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Topic;

import net.talvomex.rssp.server.GeronimoAdapter;
import net.talvomex.rssp.spring.SpringUtils;

import org.apache.log4j.Logger;

public abstract class JmsConnectionAdapter {

    protected static Logger trace= Logger.getLogger( JmsConnectionAdapter.class );
    public static final int  DEFAULT_JNDI_PORT = -1;

     protected JmsConnectionAdapter(){

    }

    abstract public ConnectionFactory getConnectionFactory();

    public Connection createConnection() throws JMSException {
        ConnectionFactory factory = getConnectionFactory();
        Connection conn = factory.createConnection();
        return conn;
    }

    abstract public Topic getTopic( String topicName );

    abstract public Destination getDestination( String destName );

    public static JmsConnectionAdapter getInstance() {

        if( GeronimoAdapter.isGeronimo() ){
            // On Geronimo the adapter is the Spring bean springJmsConnection. Elsewhere it is a
            // JBoss adapter with a null server and port 0, which its parent treats as an internal
            // lookup.
            return (SpringJmsConnectionAdapter)SpringUtils.getBean( "springJmsConnection" );
        }else{
            return new JbossJmsConnectionAdapter();
        }
    }

    public static JmsConnectionAdapter getInstance(String serverName, int jndiPort ) {
        // Port 8093, the Geronimo adapter's default, selects the Geronimo adapter even off
        // Geronimo. For example, off Geronimo port 3988 gives the JBoss adapter while port 8093
        // gives Geronimo's.
        if( !GeronimoAdapter.isGeronimo() && jndiPort != 8093 ){
            return new JbossJmsConnectionAdapter( serverName, jndiPort );
        }else{
            return new GeronimoJmsConnectionAdapter( serverName, jndiPort );
        }
    }

    /**
     * Does nothing by default; the JNDI adapters override it to release their context.
     */
    public void close() {
    }
}
