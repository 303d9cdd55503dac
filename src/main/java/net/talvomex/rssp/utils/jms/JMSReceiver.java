/*
 * Receives JMS messages either through listeners on a long-lived connection and session or by a
 * one-shot blocking read from a queue. start gets a connection from the adapter returned by
 * createJmsConnection, creates one consumer per destination, closes the adapter, installs an
 * exception listener and only then starts delivery. stop tears down the session and connection and
 * clears both fields. The default exception listener reuses the destinations and listener stored
 * by start to call stop and start again after a connection loss. When a security manager is set,
 * each listener is wrapped in UserToThreadListener.
 */
package net.talvomex.rssp.utils.jms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.NamingException;

import net.talvomex.jms.GroupPolicyChangeMessage;
import net.talvomex.rssp.entity.RemoteConsoleTreeChange;
import net.talvomex.rssp.security.server.UserSecurityManager;

import org.apache.log4j.Logger;

public class JMSReceiver extends JMSClient  {
    private Connection conn;
    private ExceptionListener excpListener;
    private Session session;
    /**
     * Null unless the security-manager constructor is used; when set, start wraps every listener
     * it registers.
     */
    private UserSecurityManager securityManager = null;
    Logger log = Logger.getLogger( JMSReceiver.class );
    /**
     * Kept together with messageListener so a reconnect can call start again with the same
     * arguments.
     */
    private List<String> destinations;
    private MessageListener messageListener;

    public JMSReceiver(String serverName, ExceptionListener expListener, int port) {
       this(serverName, port);
       excpListener = expListener;
    }

    public JMSReceiver(String serverName, int port) {
        super(serverName, port);
    }

    /**
     * Calls the superclass constructor with no server name or port, unlike the other two
     * constructors.
     */
    public JMSReceiver( UserSecurityManager securityManager ){
        this.securityManager = securityManager;
    }

    public UserSecurityManager getSecurityManager() {
        return securityManager;
    }

    public void setExcpListener(ExceptionListener excpListener) {
        this.excpListener = excpListener;
    }

    /**
     * Passes a null listener, so consumers are created but no callback is registered on them.
     */
    public void start( String destination ) throws JMSException, NamingException {
        start( Collections.singletonList(destination), null );
    }

    public void start( final List<String> destinations, MessageListener l ) throws NamingException, JMSException {
        JmsConnectionAdapter jmsConnectionAdapter = createJmsConnection();
        conn = jmsConnectionAdapter.createConnection();
        // Non-transacted with auto-acknowledge, so each message is acknowledged by the session
        // without explicit calls.
        this.session = conn.createSession( false, Session.AUTO_ACKNOWLEDGE );
        this.destinations = destinations;
        this.messageListener = l;
        for ( int i = 0; i < destinations.size(); i++ ) {
            String destination = destinations.get( i );
            Destination dest = jmsConnectionAdapter.getDestination( destination );
            // The consumer is only held by the session, so closing the session in stop also closes
            // it.
            MessageConsumer consumer = this.session.createConsumer( dest );
            if( null != l ){
                if ( securityManager != null )
                     consumer.setMessageListener( new UserToThreadListener( securityManager, l ) );
                else consumer.setMessageListener(l);
            }
        }
        jmsConnectionAdapter.close();
        setupExceptionListener();
        // Starting the connection last means no delivery begins before every consumer and the
        // exception listener are in place.
        conn.start();
    }

    /**
     * Builds the reconnecting listener only if none was given through a constructor or the setter.
     * On a restart the field is already set, so the same listener instance is reused.
     */
    private void setupExceptionListener() throws JMSException {
        if (excpListener == null){
            final String retryInterval = System.getProperty("iss.jms.retry.interval");
            int interval = 4000;
            try {
                // A missing property yields null, which parseInt rejects, so the interval stays
                // 4000 ms; a value of "2500" gives 2500 ms.
                interval = Integer.parseInt(retryInterval);
            } catch ( NumberFormatException ignored ) {}
            final Integer retryInt = new Integer(interval);
            this.excpListener  = new  ExceptionListener() {
                        public void onException(JMSException e) {
                        log.error("JMS exception caught, connection to JMS provider lost.", e);
                        // Loops with no attempt limit: each pass sleeps the interval, stops, then
                        // starts again, and any failure is logged before the next pass.
                        do {
                            try {
                                try {
                                    Thread.sleep(retryInt);
                                } catch (InterruptedException ignored) { }
                                // stop clears conn and session so the following start can replace
                                // them.
                                stop();
                                JMSReceiver.this.start(JMSReceiver.this.destinations, JMSReceiver.this.messageListener);
                                log.info("JMS connection re-established");
                                return;
                            } catch ( Exception ex ) {
                                log.error("Could not restore JMS listener", ex);
                            }
                        } while ( true );
                    }
                };
        }
        conn.setExceptionListener( excpListener );
    }

    /**
     * Does nothing when conn is null. The nested finally blocks close the connection and null both
     * fields even if closing the session or stopping throws.
     */
    public void stop() throws JMSException {
        if ( this.conn != null ) {
            try{
                // Detaching the listener first keeps errors raised during teardown from reaching
                // the reconnect loop.
                this.conn.setExceptionListener(null);
                this.session.close();
                this.conn.stop();
            }finally{
                try{
                    this.conn.close();
                }finally{
                    this.conn = null;
                    this.session = null;
                }
            }
        }
    }

    /**
     * Uses its own connection, separate from the one opened by start, and treats the name as a
     * queue name through createQueue rather than the adapter. A timeout of 0 blocks until a
     * message arrives; a positive value waits that many milliseconds and may return null.
     */
    public Message receive(String destination, long timeOut ) throws NamingException, JMSException {
        Message msg = null;
        JmsConnectionAdapter jmsConnectionAdapter = createJmsConnection();
        Connection conn = createConnection( jmsConnectionAdapter );
        Session session =  conn.createSession( false, Session.AUTO_ACKNOWLEDGE );
        Destination dest = session.createQueue( destination );
        MessageConsumer consumer = session.createConsumer( dest );
        jmsConnectionAdapter.close();

        conn.setExceptionListener(excpListener);
        if ( timeOut == 0 ) {
        	msg = consumer.receive();
        } else {
        	msg = consumer.receive(timeOut);
        }
        // Closing the connection also closes the session and consumer created above.
        conn.close();

        return msg;
    }

    /**
     * Needs conn from start; unlike stop, it leaves the fields and the exception listener as they
     * are.
     */
    public void closeConnection() throws JMSException {
        conn.close();
    }

    /**
     * Standalone check that connects to localhost port 3988, subscribes to two topics and prints
     * each received object.
     */
    public static void main( String[] args ) {
        JMSReceiver engine3 = new JMSReceiver( "localhost", 3988 );
        // The result is only printed; start runs whether or not it is true.
        boolean connectionOK = engine3.connectToJmsOk( 100 );
        System.out.println("connectionOK = " + connectionOK );
        try {
            List<String> dests = new ArrayList<String>();
            dests.add("topic/SPGroupTreeChange");
            dests.add("topic/GroupPolicyDocChange");

            engine3.start( dests, new MessageListener() {
                public void onMessage(Message message) {
                    System.out.println("JMSReceiver.onMessage, message=" + message);
                    if ( message != null ) {
                        // Treats every message as an ObjectMessage; any other message type throws
                        // ClassCastException inside the listener.
                        ObjectMessage objMessage = (ObjectMessage) message;
                        Object obj = null;
                        try {
                            obj = objMessage.getObject();
                            System.out.println("obj = " + obj);
                        } catch ( JMSException e ) {
                          e.printStackTrace();
                        }
                        // The two type checks are independent; an object matching neither is
                        // printed above and nothing more.
                        if ( obj instanceof RemoteConsoleTreeChange ){
                        	RemoteConsoleTreeChange me = (RemoteConsoleTreeChange) obj;
                            Object object = me.getPayload();
                            System.out.println("object = " + object );
                        }
                        if( obj instanceof GroupPolicyChangeMessage ){
                            GroupPolicyChangeMessage me = (GroupPolicyChangeMessage) obj;
                            Object object = me.getPayload();
                            System.out.println("object = " + object );
                            Integer groupId = me.getGroupId();
                            System.out.println("groupId = " + groupId );
                            String nameSpace = me.getNameSpace();
                            System.out.println("nameSpace = " + nameSpace );
                            String version = me.getSchemaVersion();
                            System.out.println("version = " + version );
                        }
                    }
                }
            } );
            // Keeps the main thread alive while the provider delivers messages to the listener on
            // its own threads.
            while ( true ) {
                Thread.sleep( 3000 );
            }
        } catch ( NamingException e ) {
            e.printStackTrace();
        } catch ( JMSException e ) {
            e.printStackTrace();
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        }

    }
}
