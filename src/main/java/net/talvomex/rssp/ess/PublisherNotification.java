package net.talvomex.rssp.ess;

import net.talvomex.rssp.ccengine.applicationdata.SynchronizedBoolean;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A notification builds its XML document once, in the constructor, and the type and sent and
 * failed flags are never written into it.
 */
public class PublisherNotification {

	/**
	 * This static member stores the constant TYPE_NOT_SET.
	 */
	public final static int TYPE_NOT_SET =  0;
	/**
	 * This static member stores the constant TYPE_ADD.
	 */
	public final static int TYPE_ADD     =  1;
	/**
	 * This static member stores the constant TYPE_UPDATE.
	 */
	public final static int TYPE_UPDATE  =  2;
	/**
	 * This static member stores the constant TYPE_REMOVE.
	 */
	public final static int TYPE_REMOVE  =  3;

	private String strEventStreamID = ""; // ID of the event stream
	private String strTopic = ""; // Publisher topic
	private int iType = TYPE_NOT_SET;
	private Document document = null; // contain content of the notification 

	/**
	 * The topic and config must be set before the document is built, because both are copied into
	 * it here and later setters do not change it.
	 */
	public PublisherNotification(String strEventStreamID) {
		document = new Document();	
		this.setEventStreamID(strEventStreamID);
		// get Event Stream Topic and Configuration 
		EventStream es = EventStreamService.getInstance().getEventStreamById(strEventStreamID);
		// An unknown stream ID leaves the topic as "" and the config null, so the document then
		// has no event-stream-settings element.
		if (es != null) {
			this.setTopic(es.getTopic()); 
			this.setEventStreamConfig(es.getEventStreamConfig());
		}
		// document content
		Element root = EventStreamService.createRootElement("event-stream-notification");
		document.addContent(root);
		Element elementES = new Element("event-stream");
		root.addContent(elementES);
		Element elementESInfo = new Element("event-stream-info");
		elementESInfo.setAttribute("stream-id", strEventStreamID);
		// The topic is read once, so a later setTopic call changes getTopic but not this
		// attribute.
		elementESInfo.setAttribute("topic", this.getTopic());
		elementES.addContent(elementESInfo);
		
		// add event-stream-settings if config exists
		if (this.getEventStreamConfig() != null) {
			Element elementESSetting = new Element("event-stream-settings");
			// The config content is cloned because a JDOM node can have only one parent, and
			// adding the originals would move them out of the config.
			elementESSetting.addContent(this.getEventStreamConfig().getContent().cloneContent());
			elementES.addContent(elementESSetting);
		}
	}
	
	
	/**
	 * This member stores the Event Stream Config object of the changed or to be notified eventstream
	 */
	private EventStreamConfig esConfig = null;
	
	/**
	 * Gets the id of the event stream.
	 */
	public String getEventStreamID() {
		return strEventStreamID;
	}
	/**
	 * Sets the id of the event stream.
	 */
	public void setEventStreamID(String strEventStreamID) {
		this.strEventStreamID = strEventStreamID;
	}

	/**
	 * Gets this publisher's topic which identifies this publisher.
	 */
	public String getTopic() {
		return strTopic;
	}
	/**
	 * Sets this publisher's topic which identifies this publisher.
	 */
	public void setTopic(String topic) {
		this.strTopic = topic;
	}
	
	/**
	 * Get type of this notification.
	 */
	public int getType() {
		return iType;
	}

	/**
	 * Set type of this notification. The type can be passed  
	 * PublisherNotification.TYPE_ADD/UPDATE/REMOVE
	 */
	public void setType(int iType) {
		this.iType =  iType;
	}

	/**
	 * Returns the Config of this event stream. 
	 */
	public EventStreamConfig getEventStreamConfig() {
		return esConfig;
	}
	public void setEventStreamConfig(EventStreamConfig esConfig) {
		this.esConfig = esConfig;
	}
	
	/**
	 * This member is to indicate the notification is already sent
	 */
	private SynchronizedBoolean bIsSent = new SynchronizedBoolean(false);
	
	/**
	 * This member is to indicate the delivery of the notification has been failed.
	 */
	private SynchronizedBoolean bIsFailed = new SynchronizedBoolean(false);
	/**
	 * Set the flag of notification status to indicate if it is sent. 
	 */
	public void setIsSent(boolean bool) {
		bIsSent.setValue(bool);
	}
	
	/**
	 * Return true if notification was already sent. Otherwise, it was not sent.  
	 */
	public boolean isSent() {
		return bIsSent.getValue();
	}
	
	/**
	 * Set the flag of notification status to indicate if delivery has been failed. 
	 */
	public void setIsFailed(boolean bool) 
	{
		bIsFailed.setValue(bool);
	}
	/**
	 * Return true if delivery of the notification was failed. 
	 */
	public boolean isFailed()
	{
		return bIsFailed.getValue();
	}
	
	/**
	 * Is the content document for this notification. 
	 * Return value is the jdom document containing notification details/changes.
	 */
	public Document asDocument() {
		return this.document;
	}
	
	/**
	 * Generate an indented text representation of this notification.
	 */
	public String asString() {
		XMLOutputter outputter = new XMLOutputter();
		Format format = outputter.getFormat();
		// The declaration is kept and lines end in CRLF with two-space indents, so the output is
		// the same whichever platform it runs on.
		format.setOmitDeclaration(false);
		format.setIndent("  ");
		format.setLineSeparator("\r\n");
		outputter.setFormat(format);
		return outputter.outputString(this.asDocument());
	}	
	
	/**
	 * Generate an indented text representation of this notification
	 * using the given encoding in the declaration.
	 */
	public String asString(String encoding) {
		XMLOutputter outputter = new XMLOutputter();
		Format format = outputter.getFormat();
		format.setOmitDeclaration(false);
		format.setIndent("  ");
		format.setLineSeparator("\r\n");
		// Only the encoding named in the declaration changes; the returned String is not encoded
		// with it.
		format.setEncoding(encoding);
		outputter.setFormat(format);
		return outputter.outputString(this.asDocument());
	}
	
	
	
}
