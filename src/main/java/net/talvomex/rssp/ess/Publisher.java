package net.talvomex.rssp.ess;

import java.util.Vector;

/**
 * Publisher class represents a publisher of an Event Stream Topic.
 * <P>
 * A Publisher holds its ID, the name of the topic and the list of URLs to notify.
 */
public class Publisher {
	/**
	 * The publisher ID is the only field equals compares, so two publishers with different topics
	 * or URLs are still equal when their IDs match.
	 */
	private String strGUID = ""; // publisher ID
	private String strTopic = "";
	private Vector<String> notifyUrlList;
	
	public Publisher(String publisherID, String notificationURL, String topic) {
		strGUID = publisherID;
		strTopic = topic;
		notifyUrlList = new Vector<String>();
		notifyUrlList.add(notificationURL);
	}
	public String getTopic() {
		return strTopic;
	}
	public void setTopic(String topic) {
		strTopic = topic;
	}
	public String getPublisherID() {
		return strGUID;
	}
	public void setPublisherID(String id) {
		strGUID = id;
	}
	/**
	 * Duplicate URLs are skipped, so the notify list keeps each URL once however often it is
	 * added.
	 */
	public void addNotifyUrl(String url) {
		if (!notifyUrlList.contains(url)) 
			notifyUrlList.add(url);
	}
	public Vector<String> getNotifyUrlList() {
		return notifyUrlList;
	}
	public void setNotifyUrlList(Vector<String> urlList) {
		notifyUrlList = urlList;
	}
	/**
	 * hashCode is not overridden, so equal publishers can land in different hash buckets.
	 */
	public boolean equals(Object o) {
		if ((o != null) && (o instanceof Publisher)) {
			return ((Publisher)o).getPublisherID().equals(this.getPublisherID());
		}
		return false;
	}
}
