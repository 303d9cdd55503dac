/*
 * Supplies the JmsConnectionAdapter base with a JMS connection factory and a list of topics, both
 * set through setters. Lookups by name scan the topic list in order and return the first topic
 * whose name matches, so getTopic and getDestination give the same result for the same name.
 */
package net.talvomex.rssp.utils.jms;

import java.util.Iterator;
import java.util.List;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Topic;

public class SpringJmsConnectionAdapter extends JmsConnectionAdapter {
	private ConnectionFactory connectionFactory;
	private List<Topic> topics;
		
	public SpringJmsConnectionAdapter() {
		super();
	}
	
	public void setConnectionFactory(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}
	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}

	@Override
	public ConnectionFactory getConnectionFactory() {
		return this.connectionFactory;
	}

	@Override
	public Topic getTopic(String topicName) {
		try {
			// Returns null when no topic matches or when reading a topic name throws JMSException;
			// a null topic list or a null name throws NullPointerException, which is not caught.
			for (Topic t : this.topics) {
				if (topicName.equals(t.getTopicName())) return t;
			}
			
			return null;
		} catch (JMSException jmse) {
			return null;
		}
	}

	@Override
	public Destination getDestination(String destName) {
		try {
			for (Topic t : this.topics) {
				if (destName.equals(t.getTopicName())) return t;
			}
			
			return null;
		} catch (JMSException jmse) {
			return null;
		}
	}
}
