package net.talvomex.rssp.console.grouping;

import java.io.Serializable;
import java.util.List;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.entity.RemoteConsoleTreeChange;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.security.IdentificationToken;
import net.talvomex.rssp.utils.jms.JMSReceiver;
import net.talvomex.rssp.utils.jms.JMSSender;

import org.apache.log4j.Logger;

/**
 * A listener that listens for JMS messages from a single site.
 *
 */
public class SiteJMSListener implements MessageListener, ExceptionListener {

	//-- members ---------------------------------------------------------------
	//logging
	public static final Logger trace = Logger.getLogger(SiteJMSListener.class);
	private Site site;
	private JMSReceiver jmsReceiver;
	private List<String>destinations;

	private static final int DEFAULT_JNDI_PORT = 3988; //default JNDI port

	
	//-- construction ----------------------------------------------------------
	public SiteJMSListener(Site aSite) {
		site = aSite;
		// The receiver only stores its settings here and connects in start(). A port of -1 means
		// no server config was available yet.
		jmsReceiver = new JMSReceiver(site.getSite(), this, getJndiPort()); //JMSReceiver waits until started to make connection
	}

	//return the jndi port that JMS should use to make connection.  If
	//the server config for the site cannot get determined at the time
	//of this call, then we should return -1 so JMS can use the default
	//jndi port configured separately.
	private int getJndiPort() {

		ServerConfig serverConfig = site.getServerConfig();
		if ( serverConfig != null) {
			return serverConfig.getJndiPort();
		}

		return -1;

	}

	//note that you must run start() in order to actually start listening to the queue/topic
	public void start(List<String>destinations) throws JMSException, NamingException {
		// Kept so onException can restart the receiver on the same queues and topics after a
		// broker failure.
		this.destinations = destinations;
		jmsReceiver.start(destinations, this);
	}
	
	
    //-- operations ---------------------------------------------------------------
	@Override
	public void onMessage(Message message) {
		
		ObjectMessage objMsg = null;
		IssMessage issMessage = null;

		// Anything that is not an ObjectMessage carrying an IssMessage is dropped without a log
		// entry.
		if ( message instanceof ObjectMessage ) {
			objMsg = (ObjectMessage) message;
			try {
				Serializable serialiable = objMsg.getObject();
				if ( serialiable != null && serialiable instanceof IssMessage) {
					issMessage = (IssMessage)serialiable;
				}
			}
			catch( JMSException e) {
				trace.error("ObjectMessage.getObject() encountered JMSException: " + e.getMessage() );
			 	return;
			}
		}
		
		if ( null != issMessage ) {
			if ( issMessage instanceof RemoteConsoleTreeChange ) {
				IdentificationToken token = ((RemoteConsoleTreeChange)issMessage).getToken();
				IdentificationToken localToken = site.getRemoteManager().getTokenId();
				// A tree change this console published comes back from the broker. It is skipped
				// so it is not handled a second time.
				if (token.equals(localToken)) {
					trace.debug("RemoteTreeChange message was sent from this console, so ignore my own message...");
					return;
				}
			}
			 //notify the site that a message was received so it can take
			 //action, if necessary
			site.onMessage(site.getSiteMemento(), issMessage);
		}
	}
	
	
	//call to stop listening to the broker
	public void stop() throws JMSException {
		jmsReceiver.stop();
	}
	
	
	//-- ExceptionListener --------------------------------------------------------
	/**
	 * for ExceptionListener
	 */	
	@Override
	public void onException(JMSException e) {
		// This runs on the calling thread and does not return until a reconnect succeeds or the
		// thread is interrupted.
		trace.warn("SiteJMSListener.onException, e=" + e.toString() );
		
		/*
		 * Keep trying to reconnect until the broker is reachable again
		 * or the thread is interrupted.
		 */
	        JMSSender sender = new JMSSender(site.getSite(), getJndiPort());
			
	        // Nothing is logged on the first pass. Every later pass logs an error, once per retry
	        // interval.
	        int count=0;
			while (true){
			   if (++count>1){
			      trace.error("SiteJMSListener: trying to reconnect to JMS provider without success. this site (" 
			      	+ site.getSite() + ") may be malfunctioning.  Please check the server.");
			   }
			   // Read on every pass, so a changed property applies from the next retry. If it is
			   // missing or not numeric, parseInt throws and 5000 ms is used.
			   String retryInterval = System.getProperty("iss.jms.retry.interval");
			   int interval = 5000;
			   try {
				   interval = Integer.parseInt(retryInterval);
			   } catch (NumberFormatException e1) {
				   // ignore
			   }
			   // The sleep comes first, so even the first attempt waits one full interval.
			   try {
					Thread.sleep(interval);
					// A cheap probe with a 500 ms timeout. The receiver is only touched once the
					// broker answers; otherwise the loop sleeps again.
					if (!sender.connectToJmsOk(500 /*timeout*/)){
						continue;
					}
					
			    	// now reconnect receiver
					// but first close old receiver object.
					try {
						// The old connection is already broken, so errors from closing it are
						// ignored. A JMS or naming error from the restart below sends the loop
						// round again.
						jmsReceiver.stop();
					} catch (JMSException ignoreException){
					}
					// now re-start receiver
					jmsReceiver.start(destinations, this);
				
					trace.info("Reconnected JMS to server: " + site.getSite() );
			    break;

			   } catch (InterruptedException inte){
				   trace.info("interrupted while try reconnect jms client.");
				   break;

			   } catch (JMSException e1) {
			       
				} catch (NamingException e1) {
				
				}
			}

			// Reached after both a reconnect and an interrupt.
			sender.close();

	}

}
