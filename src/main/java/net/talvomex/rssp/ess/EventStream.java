/*
 * Holds one event stream's identity, subscriber, topic and configuration, plus a map from
 * component ID to that component's last reported status. Streams made by createEventStream get a
 * fresh GUID as their ID, and equality depends on that ID alone.
 */
package net.talvomex.rssp.ess;

import java.io.Serializable;
import java.util.HashMap;

public class EventStream implements Serializable{
  
  private String strEventStreamID = "";
  private String strSubscriberID = "";
  private String strTopic = "";
  private EventStreamConfig esConfig = null;
  /**
   * Keyed by component ID; one status per component, so a second put for the same ID replaces the
   * first.
   */
  private HashMap<String,EventStreamStatus> esStatus = null;
  
  /**
   * Leaves the status map null, so the status setters need the four-argument constructor.
   */
  public EventStream() {
    
  }
  
  public EventStream(String eventStreamID, 
                     String subscriberID, 
                     String topic,
                     EventStreamConfig esc) {
    strEventStreamID = eventStreamID;
    strSubscriberID = subscriberID;
    strTopic = topic;
    esConfig = esc;
    esStatus = new HashMap<String,EventStreamStatus>();
  }
  
  public String getEventStreamID() {
    return strEventStreamID;
  }
  
  public String getSubscriberID() {
    return strSubscriberID;
  }
  
  public String getTopic() {
    return strTopic;
  }
  
  public EventStreamConfig getEventStreamConfig() {
    return esConfig;
  }
  
  /**
   * Returns the live map, so callers' changes alter this stream's state.
   */
  public HashMap<String,EventStreamStatus> getEventStreamStatus() {
    return esStatus;
  }
  
  public void setEventStreamID(String eventStreamID) {
    strEventStreamID  = eventStreamID;
  }
  
  public void setSubscriberID(String subscriberID) {
    strSubscriberID = subscriberID;
  }
  
  public void setTopic(String topic) {
    strTopic = topic;
  }
  
  public void setEventStreamConfig(EventStreamConfig esc) {
    esConfig = esc;
  }
  
  public void setEventStreamStatus(String componentID, EventStreamStatus essStatus) {
    esStatus.put(componentID, essStatus);
  }
  
  public void removeEventStreamStatus(String componentID) {
    esStatus.remove(componentID);
  }
  
  /**
   * Compares only stream IDs; subscriber, topic, config and statuses are ignored.
   */
  public boolean equals(Object ob) {
    return (ob != null)
      && (ob instanceof EventStream)
      && (((EventStream)ob).getEventStreamID().equals((getEventStreamID())));
  }
  
  /**
   * The ID comes from GuidGenerator.createGuid, not from the caller.
   */
  public static EventStream createEventStream(String subscriberID, String topic, EventStreamConfig esc) {
    String strNewGuid = net.talvomex.rssp.ess.GuidGenerator.createGuid();
    EventStream es = new EventStream(strNewGuid, subscriberID, topic, esc);
    return es;
  }
}
