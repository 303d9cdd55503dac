package net.talvomex.rssp.cas.client;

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
 * This class reads messages from JMS and creats Document objects from the xml messages and
 * places them into a queue.
 *
 */
public class CsListener implements MessageListener {

	/** Connection for the TopicSubscriber (consumer). */
	private TopicConnection topicConnectionCentralAlart = null;

	/** Session for the TopicSubscriber. */
	private TopicSession topicSessionCentralAlert = null;

	/** TopicSubscriber used to receive topic messages. */
	private TopicSubscriber topiicSubscriberCentralAlert = null;

	/** Trace Logger */
	protected transient Logger trace = Logger
	.getLogger("net.talvomex.rssp.cas");

	/**
	 * Constructor.
	 */
	public CsListener() {
		setupJMS();
	}

	/**
	 * Sets up a topic connection and a listener.
	 */
	private void setupJMS() {
		TopicConnectionFactory factory = null;
		InitialContext jndi = null;
		Topic theCentralAlertTopic = null;

		try {
			//  connet to jndi
			JmsConnectionAdapter connAdapater = JmsConnectionAdapter.getInstance();
			//  get conection factory for topic
			factory = (TopicConnectionFactory)connAdapater.
			getConnectionFactory();
			//  get connection to topic
			topicConnectionCentralAlart =
				factory.createTopicConnection();
			topicSessionCentralAlert =
				topicConnectionCentralAlart.createTopicSession(
						false,
						Session.AUTO_ACKNOWLEDGE);

			theCentralAlertTopic = connAdapater.getTopic(
			"topic/CrsNotification");
			topiicSubscriberCentralAlert = topicSessionCentralAlert.
			createSubscriber(theCentralAlertTopic);
			// The listener is registered before start(), so no message is delivered before a
			// handler exists.
			topiicSubscriberCentralAlert.setMessageListener(this);

			topicConnectionCentralAlart.start();

		}
		catch (Exception e) {
			String msg = "Failure in JMS setup.";
			trace.error(msg, e);
			e.printStackTrace();
		}
	}

	/**
	 * This stops the topic connection and listener.
	 */
	public void stop() {
		try {
			if (topicConnectionCentralAlart != null) {
				topiicSubscriberCentralAlert.close();
				topicConnectionCentralAlart.close();
				topicConnectionCentralAlart.stop();
			}
		}
		catch (Exception e) {
			String msg = "Failure in stopping JMS event listener.";
			trace.error(msg, e);
		}
	}

	/**
	 * This method extracts the message from the JMS Message and 
	 * creates a Document object and adds it into the queue.
	 *
	 */
	public void onMessage(Message message) {
		try {
			//  Recieve the message and process it
			String msg = "---------------->  CsListener received message:"+message;
			trace.debug(msg);
			//  If inactive, then return.
			if(!CsClient.getInstance().isActive()) {
				msg = "Not processing the message -- Client is in IDLE state.";
				trace.info(msg);
				return;
			}
			//  Make sure the message has the expected type
			if ( !("CrsNotification".equals(message.getJMSType()) ) ) {
				msg = "Invalid message type received, not processing the message.";
				trace.error(msg);
				return;
			}
			// A message that is not a TextMessage throws a ClassCastException here, which the
			// catch below logs.
			String strMsg = ((TextMessage)message).getText();
			//  Parse the message into a Document, without resolving external entities
			SAXBuilder builder = new SAXBuilder();
			// External general and parameter entities and external DTDs are turned off, so parsing
			// does not fetch any outside resource.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// getBytes uses the platform default charset, so non-ASCII text must survive that
			// encoding before it is parsed.
			Document doc = builder.build(new ByteArrayInputStream(strMsg.getBytes()));
			CsClient.getInstance().addCsMessage(doc);
		}
		catch (Exception e) {
			String msg = "An exception occurred while processing Component Status message.";
			trace.error(msg, e);
			e.printStackTrace();
		}
	}
}
