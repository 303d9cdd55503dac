package net.talvomex.rssp.cas;

import java.io.ByteArrayInputStream;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;

import net.talvomex.rssp.utils.jms.JmsConnectionAdapter;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * CSListener is the class responsible for processing the Component Status 
 * messages.
 * This class listens for JMS messages.  Once a message arrives, it is parsed
 * and handed to the CS client for processing.
 * 
 *
 */
public class CsListener implements MessageListener {
  private TopicConnection topicConnectionCentralAlart = null;
  
  private  TopicSession   topicSessionCentralAlert = null;
  
  private TopicSubscriber topiicSubscriberCentralAlert = null;
  
  /**
   * An instance of the Logger class that can be used to put brief tace/debug
   */
  protected transient Logger trace;

	// *******************************************************************************************
  /**
   * Constructor
   */
  public CsListener() {
    trace = Logger.getLogger("net.talvomex.rssp.cas");
    // Setup failures are only logged, so the listener can exist without a subscription and never
    // receive messages.
    setupJMS();
  }
  
	// *******************************************************************************************
  /**
   * Sets up the JMS communication with Alert Manager
   */
  private void setupJMS()
  {
    TopicConnectionFactory factory  = null;
    InitialContext         jndi     = null;
    Topic                  theCentralAlertTopic = null;

    try {
      // Make connection to the JMS provider.
      JmsConnectionAdapter connAdapater = JmsConnectionAdapter.getInstance();
      factory  = (TopicConnectionFactory) connAdapater.getConnectionFactory();
            
      //Make connections to the topics
      topicConnectionCentralAlart  = factory.createTopicConnection();
      topicSessionCentralAlert     = topicConnectionCentralAlart.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
      theCentralAlertTopic= connAdapater.getTopic("topic/CrsNotification");
  
      //Set subscribers and listeners
      topiicSubscriberCentralAlert = topicSessionCentralAlert.createSubscriber(theCentralAlertTopic);
      // The listener is set before start() so no message arrives with no handler.
      topiicSubscriberCentralAlert.setMessageListener(this);
      topicConnectionCentralAlart.start();
    } catch (Exception e) {
        String msg = "Failure in JMS setup.";
        trace.error(msg, e);
        e.printStackTrace();
    }
  }
	// *******************************************************************************************
  /**
   * Unsubscribes from the topic and closes the JMS connection.
   */
  public void stop()
  {
    try {
      if ( topicConnectionCentralAlart != null )
      {
        topiicSubscriberCentralAlert.close();
        topicConnectionCentralAlart.close();
        // stop() runs after close(); a failure here is caught and only logged.
        topicConnectionCentralAlart.stop();
      }
    } catch(Exception e) {
        String msg = "Failure in stopping JMS event listener.";
        trace.error(msg, e);
    }
  }
	// *******************************************************************************************
  /** 
   * Processes the Component Status message.
   * The received Message is checked and parsed into an XML document,
   * which is then passed to the CS client of the CS package for processing.
   * @param message Component Status message received from CSC.
   */
  public void onMessage (Message message) 
  {
     try 
     {
        String msg = "---------------->  CsListener received message:"+message;
        trace.debug(msg);

        // if the client is not active, then the incoming messages will not be processed.
        // and just ignored.
        if(!CsClient.getInstance().isActive())
        {
            msg = "Not processing the message -- Client is in IDLE state.";
            trace.info(msg);
            return;
        }
        
        // first verify the message type. 
        if(!"CrsNotification".equals(message.getJMSType()))
        {
            msg = "Invalid message type received, not processing the message.";
            trace.error(msg);
            return;
        }
        
        // A non-text message throws ClassCastException, which the catch below logs.
        String strMsg = ((TextMessage)message).getText();
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities in received messages
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // getBytes uses the platform default charset, so non-ASCII text relies on the parser
        // reading the same encoding.
        Document doc = builder.build(new ByteArrayInputStream( strMsg.getBytes()));
        
        // hand the parsed message to the CS client for processing
        CsClient.getInstance().addCsMessage(doc);
     } catch(Exception e) {
       String msg = "An exception occurred while processing Component Status message.";
       trace.error(msg, e);
       e.printStackTrace();
     }
  }
	// *******************************************************************************************

}
