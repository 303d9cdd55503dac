package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This object is a collection of ticket response objects, both the originating email and destination
 * emails.
 * 
 *
 */
public class TicketResponseWrapperObject implements Serializable {
	
	/**
	 * Every field starts null until set, and the add methods create their lists on first use.
	 */
	private String receiverEmail, senderEmail, emailSubject, emailContent;
	private List<TicketResponse> tktResponseObjs;
	private List<String> ticketIdList;
	
	
	/**
	 * 
	 * @return Email address of the receiver.
	 */
	public String getReceiverEmail() {
		return receiverEmail;
	}
	
	/**
	 * 
	 * @param receiverEmail - Sets the email address of the receiver.
	 */
	public void setReceiverEmail(String receiverEmail) {
		this.receiverEmail = receiverEmail;
	}
	
	/**
	 * 
	 * @return Email address of the sender.
	 */
	public String getSenderEmail() {
		return senderEmail;
	}
	
	/**
	 * 
	 * @param senderEmail - Sets the email address of the sender.
	 */
	public void setSenderEmail(String senderEmail) {
		this.senderEmail = senderEmail;
	}
	
	/**
	 * 
	 * @return Subject of the email.
	 */
	public String getEmailSubject() {
		return emailSubject;
	}
	
	/**
	 * 
	 * @param emailSubject - Subject of the email
	 */
	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}
	
	/**
	 * 
	 * @return Email content.
	 */
	public String getEmailContent() {
		return emailContent;
	}
	
	/**
	 * 
	 * @param emailContent - Sets the email content.
	 */
	public void setEmailContent(String emailContent) {
		this.emailContent = emailContent;
	}
	
	/**
	 * 
	 * @return List<TicketResponse> - The list of tickets or email
	 *    messages.
	 */
	public List<TicketResponse> getTicketResponseList() {
		return tktResponseObjs;
	}
	
	/**
	 * 
	 * @param tktResponseObjs - Sets the tickets that are to be included in an email message.
	 */
	public void setTicketResponseList(List<TicketResponse> tktResponseObjs) {
		this.tktResponseObjs = tktResponseObjs;
	}
	
	/**
	 * 
	 * @param tktResponseObj - Adds a ticket response to the list
	 *     that will be included in this email.
	 */
	public void addTicketResponse(TicketResponse tktResponseObj) {
		
		// A null response is ignored rather than added.
		if(null == tktResponseObj) {
			return;
		}
		
		if(null == tktResponseObjs) {
			tktResponseObjs = new ArrayList<TicketResponse>();
		}
		
		// Duplicates are kept out using the element's equals, so adding the same response twice
		// leaves one copy.
		if(!tktResponseObjs.contains(tktResponseObj)) {
			tktResponseObjs.add(tktResponseObj);
		}
	}
	
	/**
	 * 
	 * @param tktResponseObj - removes the ticket response from the ticket list.
	 */
	public void removeTicketResponse(TicketResponse tktResponseObj) {
		
		if(null == tktResponseObj) {
			return;
		}
		
		// Nothing to remove from a missing or empty list, and the list is not created here.
		if(null == tktResponseObjs || tktResponseObjs.size() == 0) {
			return;
		}
		
		if(tktResponseObjs.contains(tktResponseObj)) {
			// remove drops only the first matching element; the add method keeps that to at most
			// one.
			tktResponseObjs.remove(tktResponseObj);
		}
	}
	
	/**
	 * 
	 * @return List<String> - Gets the list of ticket IDs.
	 */
	public List<String> getTicketIdList() {
		return ticketIdList;
	}
	
	/**
	 * 
	 * @param ticketIdList - Sets a list of ticket IDs.
	 */
	public void setTicketIdList(List<String> ticketIdList) {
		this.ticketIdList = ticketIdList;
	}
	
	/**
	 * 
	 * @param ticketId -Adds a ticket ID to the list of ticket IDs.
	 */
	public void addTicketId(String ticketId) {
		
		// Unlike addTicketResponse, a null ticket ID is not rejected and can be stored once.
		if(null == ticketIdList) {
			ticketIdList = new ArrayList<String>();
		}
		
		if(!ticketIdList.contains(ticketId)) {
			ticketIdList.add(ticketId);
		}
	}
	
	/**
	 * 
	 * @param ticketId - Removes a ticket ID from the list of ticket IDs.
	 */
	public void removeTicketId(String ticketId) {
		
		if(null == ticketIdList) {
			return;
		}
		
		if(ticketIdList.contains(ticketId)) {
			// Called with an Object, so this removes by value and not by index.
			ticketIdList.remove(ticketId);
		}
	}
	
	/**
	 * 
	 * @param ticketId - Checks to see if a ticket ID is in the list of IDs.
	 * @return boolean - Returns true if the ID is contained in the list.
	 */
	public boolean isTicketIdInTheList(String ticketId) {
		
		// A list that was never created counts as not containing the ID.
		if(null == ticketIdList) {
			return false;
		}
		return ticketIdList.contains(ticketId);
	}
}
