package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * This class is a placeholder for response log objects.
 * 
 *
 */
public class TicketResponseLog implements Serializable {

	/**
	 * Plain holder for one response log entry; the DB_KEY constants are the labels for its fields.
	 */
	private String ticketId;
	private Date auditTimestamp;
	private String optionName;
	private String result;
	private String status;
	private String details;
	/**
	 * Starts at 0 until set.
	 */
	private int failureCount;
	
	/**
	 * These labels must match the keys used where log rows are read or written.
	 */
	public static final String DB_KEY_TICKET_ID = "Ticket number";
	public static final String DB_KEY_OPTION_NAME = "Option";
	public static final String DB_KEY_RESULTS = "Results";
	public static final String DB_KEY_STATUS = "Status";
	public static final String DB_KEY_DETAILS = "Details";
	public static final String DB_KEY_FAILURE_COUNT = "Failure Count";
	
	/**
	 * 
	 * @return ID of the ticket.
	 */
	public String getTicketId() {
		return ticketId;
	}
	
	/**
	 * 
	 * @param ticketId - Sets the ID of the ticket.
	 */
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
	
	/**
	 * 
	 * @return Date and time of the audit.
	 */
	public Date getAuditTimestamp() {
		return auditTimestamp;
	}
	
	/**
	 * 
	 * @param auditTimestamp - Sets the date and time of the audit.
	 */
	public void setAuditTimestamp(Date auditTimestamp) {
		this.auditTimestamp = auditTimestamp;
	}
	
	/**
	 * 
	 * @return optionName - The option or script that was executed.
	 */
	public String getOptionName() {
		return optionName;
	}
	
	/**
	 * 
	 * @param optionName - Sets the option or script that was executed.
	 */
	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}
	
	/**
	 * 
	 * @return result - Results from the execution and any response provided by the execution.
	 */
	public String getResult() {
		return result;
	}
	
	/**
	 * 
	 * @param result - Sets the result from the execution and any response provided by the execution.
	 */
	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * 
	 * @return status - The status of the ticket.
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * 
	 * @param status - Sets the status of the ticket.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 
	 * @return details - The details of the response.
	 */
	public String getDetails() {
		return details;
	}

	/**
	 * 
	 * @param details - Sets the details of the response.
	 */
	public void setDetails(String details) {
		this.details = details;
	}

	/**
	 * 
	 * @return - The number of times this ticket's email messages failed.
	 */
	public int getFailureCount() {
		return failureCount;
	}

	/**
	 * 
	 * @param failureCount - Sets the number of times this ticket's email messages failed.
	 */
	public void setFailureCount(int failureCount) {
		this.failureCount = failureCount;
	}
	
	
}
