/*
 * Sends text and object messages to named JMS destinations or to a fresh temporary queue, sharing
 * one adapter, connection and session that createSession builds lazily and close tears down. The
 * named-destination sends open the session, resolve the destination through a per-instance cache,
 * send through a new producer, and then close everything, so every call reconnects. Only the
 * resolved destinations outlive close. The sender also listens for connection failures and resets
 * itself so the next send starts over. The public sends are synchronized on the instance because
 * they share one session.
 */
package net.talvomex.rssp.utils.jms;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.NamingException;

import net.talvomex.jms.GroupPolicyChangeMessage;
import net.talvomex.rssp.entity.RemoteConsoleTreeChange;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.server.UserSecurityManager;

public class JMSSender  extends JMSClient implements ExceptionListener {
    /**
     * -1 means unset and makes getDeliveryMode fall back to NON_PERSISTENT.
     */
    private int deliveryModel = -1;
    private JmsConnectionAdapter jmsConnectionAdapter;
    private Connection conn;
    private Session session;
    /**
     * Keyed by JNDI name and never cleared, so entries survive close and later sends skip the
     * lookup.
     */
    private HashMap<String, Destination> destinations = new HashMap<String, Destination>();

    public JMSSender( String serverName, int port ) {
        super( serverName, port );
    }

    public JMSSender () {
    }

    /**
     * Unlike the other sends, this one leaves the connection and session open, because a temporary
     * queue lasts only as long as its connection. The caller receives on the returned destination
     * and later calls close. Only the adapter and its JNDI context are released here, and the next
     * createSession builds a new one.
     */
    public  synchronized Destination sendTextMessageToTempQueue(String msg,String msgType ) throws NamingException, JMSException {
        createSession();
        Destination dest = session.createTemporaryQueue();
        jmsConnectionAdapter.close();
        jmsConnectionAdapter = null;
        
        Message txtMsg  = session.createTextMessage( msg );
        sendMessage( session, dest, txtMsg, msgType );
        return dest;
    }

    /**
     * A producer is created per message, so no producer settings carry over between sends. A null
     * msgType leaves the JMS type unset.
     */
    private synchronized void sendMessage( Session session, Destination dest, Message msg, String msgType ) throws JMSException {
        MessageProducer producer = session.createProducer( dest );
        producer.setDeliveryMode( getDeliveryMode() );
        msg.setJMSExpiration( MESSAGE_EXPIRATION );
        if (null != msgType )
        	msg.setJMSType(msgType);
        
        addUserSIDTo( msg );
        
        producer.send( msg );
    }

    /**
     * Adds the current thread's user SID as the string property SID. When no user is on the
     * thread, or NoTokenForThreadException is thrown, the message goes out without it.
     */
    private void addUserSIDTo( Message msg ) throws JMSException {
        try {
            if ( UserSecurityManager.isUserOnCurrentThread() ){
                User user = UserSecurityManager.getUser();
                msg.setStringProperty( "SID", user.getSID() );
            }
        } catch ( NoTokenForThreadException e ) { }
    }


    public synchronized void sendObjectMessage( String destination, Serializable message ) throws NamingException, JMSException {
        sendObjectMessage( destination, message, null );
    }

    public synchronized void sendTextMessage( String destination, String msg, String msgType ) throws NamingException, JMSException {
        createSession();
        Destination dest = getDestination( destination );
        Message txtMsg = session.createTextMessage( msg );
        sendMessage( session, dest, txtMsg, msgType );
        // Tears down the session, adapter and connection after every send, so the next call builds
        // all of them again.
        close();
    }

    public synchronized void sendObjectMessage( String destination, Serializable msg, String msgType ) throws NamingException, JMSException {
        createSession();
        Destination dest = getDestination( destination );
        Message objMsg  = session.createObjectMessage( msg );
        sendMessage( session, dest, objMsg, msgType );
        close();
    }

    /**
     * Null results are not cached, so a missing name is looked up again on the next call. This
     * runs after createSession, which guarantees jmsConnectionAdapter is set for the lookup.
     */
    private synchronized Destination getDestination( String destString ) throws NamingException {
        Destination dest = destinations.get( destString );
        if( null == dest){
            dest = jmsConnectionAdapter.getDestination( destString );
            if( dest != null ){
                destinations.put( destString, dest );
            }
        }
        return dest;
    }

    /**
     * Builds only the missing pieces. For example, after sendTextMessageToTempQueue has nulled the
     * adapter, the open connection and session are kept and only a new adapter is made.
     */
    private synchronized void createSession() throws NamingException, JMSException {
        if ( jmsConnectionAdapter == null )  jmsConnectionAdapter =  createJmsConnection();
        if ( conn == null ) {
            conn = createConnection( jmsConnectionAdapter );
            // Registers this sender so that a broken connection triggers onException and a full
            // reset.
            conn.setExceptionListener( this );
        }
        if ( session == null ) {
            session = conn.createSession( false, Session.AUTO_ACKNOWLEDGE );
        }
    }

    private int getDeliveryMode(){
        return this.deliveryModel != -1 ? this.deliveryModel :  DeliveryMode.NON_PERSISTENT;
    }


    /**
     * Called by the JMS provider on connection failure. Closing nulls all three fields, so the
     * next send reconnects.
     */
    public void onException(JMSException e) {
        System.out.println("JMSSender.onException");
        close();
    }

    @Override
    public void finalize() {
    	close();
    }

    /**
     * The listener is removed before the connection closes. A JMSException skips the remaining
     * closes, but the fields are still nulled afterwards, so the next createSession starts from
     * nothing.
     */
    public void close(){
    	try {
	        if ( session != null ) session.close();
	        if ( jmsConnectionAdapter != null ) jmsConnectionAdapter.close();
			if( conn != null ) {
			    conn.setExceptionListener(null);
			    conn.close();
			}
		} catch (JMSException e) {
			e.printStackTrace();
		}
		session = null;
		conn = null;
		jmsConnectionAdapter = null;
        
    }
    
    /**
     * Demo run against localhost port 3988, which getInstance maps to the JBoss adapter outside
     * Geronimo. It probes the connection with a 100 ms timeout, then one worker thread sends five
     * pairs of object messages 30 ms apart, and the main thread joins the worker before closing
     * the sender.
     */
    public static void main( String[] args ) {
        final JMSSender engine3 = new JMSSender( "localhost", 3988 );

        boolean connectionOK = engine3.connectToJmsOk( 100 );
        System.out.println("connectionOK = " + connectionOK );
        final String dest = "topic/SPGroupTreeChange";

        final String msg1 = "Tree Changed";
        final String msg2 = "SPCore Change";
        for ( int j = 0; j < 1; j++ ) {
            Thread t = new Thread( new Runnable() {
                public void run() {
                    for ( int i = 0; i < 5; i++ ) {
                        try {
                            Thread.sleep( 30 );
                        } catch ( InterruptedException e ) {
                            e.printStackTrace();
                        }
                        try {
                            Properties payload = new Properties();
                            payload.put("GROUP_ID", new Integer( 1 ) );
                            payload.put("NAME_SPACE", "some name space" );
                            payload.put("SCHEMA_VERIONS", "version xxx" );
                            System.out.println("JMSSender.run: sending message..." );
                            engine3.sendObjectMessage( "topic/GroupPolicyDocChange", new GroupPolicyChangeMessage( payload ) );
                            engine3.sendObjectMessage( dest, new RemoteConsoleTreeChange( null, null, null  ) );
                        } catch ( NamingException e ) {
                            e.printStackTrace();
                        } catch ( JMSException e ) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "Thread_" + j );
            t.start();
            try {
                t.join();
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }
        }
        engine3.close();

    }
}
