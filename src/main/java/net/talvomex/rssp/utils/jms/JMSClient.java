/*
 * Base for JMS clients that take a connection adapter either from the running environment or from
 * an explicit server and JNDI port. It can also probe the broker with a round trip through a
 * temporary queue. Each probe builds its own adapter and connection and closes both before it
 * returns.
 */
package net.talvomex.rssp.utils.jms;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public abstract class JMSClient {
    protected String serverName;
    protected int jndiPort;
    /**
     * True only after the no-argument constructor; serverName and jndiPort are then left unset and
     * the adapter comes from the environment.
     */
    boolean useInternal;
    protected Logger trace = Logger.getLogger( getClass().getName() );
    /**
     * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    public static final long MESSAGE_EXPIRATION = 1000L * 60 * 30;

    public JMSClient( String serverName, int jndiPort ) {
        this.serverName = serverName;
        this.jndiPort = jndiPort;
        this.useInternal = false;
    }

    public JMSClient() {
        this.useInternal = true;
    }

    public JmsConnectionAdapter createJmsConnection() {
        return useInternal ? JmsConnectionAdapter.getInstance()
                : JmsConnectionAdapter.getInstance( this.serverName, this.jndiPort );
    }

    /**
     * Each call asks the adapter's factory for a new connection, which the caller owns and must
     * close.
     */
    protected Connection createConnection( JmsConnectionAdapter jmsConnectionAdapter ) throws NamingException,
            JMSException {
        return jmsConnectionAdapter.createConnection();
    }

    /**
     * Returns true once a text message has been sent to a temporary queue and receive has
     * returned. The received message is not checked, so a timeout still counts as connected, and a
     * timeOut of 0 blocks until a message arrives, per the JMS API. JMS and naming failures are
     * logged and give false. Unchecked exceptions, such as the IllegalStateException a JNDI
     * adapter throws when the factory lookup fails, propagate after the finally block cleans up.
     */
    public boolean connectToJmsOk( long timeOut ) {
        Connection conn = null;
        boolean connected = false;
        JmsConnectionAdapter jmsConnectionAdapter = null;
        try {
            jmsConnectionAdapter = createJmsConnection();
            conn = createConnection( jmsConnectionAdapter );
            Session session =  conn.createSession( false, Session.AUTO_ACKNOWLEDGE );
            Destination dest = session.createTemporaryQueue();
            Message msg = session.createTextMessage( "connected" );
            MessageProducer producer = session.createProducer( dest );
            producer.setDeliveryMode( DeliveryMode.PERSISTENT );
            msg.setJMSExpiration( MESSAGE_EXPIRATION );
            producer.send( msg );
            MessageConsumer consumer = session.createConsumer( dest );
            consumer.receive( timeOut );
            connected = true;
        } catch ( JMSException ignored ) {
            Logger.getLogger( getClass() ).error( ignored );
        } catch ( NamingException ignored ) {
            Logger.getLogger( getClass() ).error( ignored );
        } finally {
            // Closing the connection also closes the session, producer and consumer made from it,
            // and deletes the temporary queue.
            if ( null != conn ) {
                try {
                    conn.close();
                } catch ( JMSException e ) {
                    trace.error("could not close JMS connection.", e );
                }
            }
            if ( jmsConnectionAdapter != null ) {
                jmsConnectionAdapter.close();
            }
        }
        return connected;
    }

}
