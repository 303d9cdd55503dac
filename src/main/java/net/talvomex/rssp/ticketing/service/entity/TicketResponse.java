package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * This class is an object to represent a response to a ticket action.
 * 
 * @see TicketId
 */
public class TicketResponse implements Serializable 
{
	private Date dueDate;
	private Date actionDate;
	private String details;
	private String results;
	private String optionName;
	private ResponseStatus status;
	private TicketId id;
	private String ticketRevisionId;
	private String ticketDisplayDetails;
	private int failureCount;
	private String creatorEmail;
	private String assignedEmail;
	private String creatorName;
	private String assignedName;
	private boolean isNewTicketResponse = false;
	private int verifiedSuccessCount;
	private int verifiedFailureCount;
	public static final String TICKET_ID_DISPLAY = "Ticket ID: ";
	public static final String REVISION_ID_DISPLAY = "Revision ID: ";
	public static final String CREATOR_DISPLAY = "Creator: ";
	public static final String CREATION_TIME_DISPLAY = "Created: ";
	public static final String REVISION_AUTHOR_DISPLAY = "Rev Author: ";
	public static final String REVISION_TIME_DISPLAY = "Revised: ";
	public static final String RESPONSIBILITY_DISPLAY = "Responsibility: ";
	public static final String PRIORITY_DISPLAY = "Priority: ";
	public static final String STATUS_DISPLAY = "Status: ";
	public static final String SYNOPSIS_DISPLAY = "Synopsis: ";
	public static final String ACTIONS_DISPLAY = "Actions: ";
	public static final String DUE_DATE_DISPLAY = "Due Date: ";
	public static final String CUSTOM_CATEGORY_NAME_DISPLAY = "Category: ";
	public static final String CUSTOM_CATEGORY_DATA_DISPLAY = "Category Data: ";
	public static final String VERIFIED_SUCCESS_COUNT_DISPLAY = "Verified Success Count: ";
	public static final String VERIFIED_FAILURE_COUNT_DISPLAY = "Verified Failure Count: ";
	public static final String SYSTEM_VERIFICATION_RESULT_DISPLAY = "System Verification Results: ";
	
  /**
   * The Database Ticket Option to send email message when the ticket is
   * latent.
   */
  public static final String CONFIG_PARAM_DB_KEY_CREATOR_ON_LATENT =
      "isToNotifyCreatorOnLatent";
  
  /**
   * The Database Ticket Option to send email message when the ticket is
   * latent.
   */
  public static final String CONFIG_PARAM_DB_KEY_OWNER_ON_LATENT =
      "isToNotifyOwnerOnLatent";
  
  /**
   * Each database key below matches one of the CONFIG_PARAM_OPTION numbers through
   * getOptionAsIntValue.
   */
  public static final String CONFIG_PARAM_DB_KEY_CREATOR_ON_STATUS_CHANGE =
      "isToNotifyCreatorOnStatusChange";
  public static final String CONFIG_PARAM_DB_KEY_OWNER_ON_ASSIGNMENT =
      "isToNotifyOwnerOnAssignment";
  public static final String CONFIG_PARAM_DB_KEY_OWNER_ON_STATUS_CHANGE =
      "isToNotifyOwnerOnStatusChange";
  public static final String CONFIG_PARAM_DB_KEY_OWNER_ON_DUE_DATE_CHANGE =
      "isToNotifyOwnerOnDueDateChange";
  public static final String CONFIG_PARAM_DB_KEY_CREATOR_ON_DUE_DATE_CHANGE =
      "isToNotifyCreatorOnDueDateChange";
  public static final String CONFIG_PARAM_DB_KEY_OWNER_ON_PRIORITY_CHANGE =
      "isToNotifyOwnerOnPriorityChange";
  public static final String CONFIG_PARAM_DB_KEY_CREATOR_ON_PRIORITY_CHANGE =
      "isToNotifyCreatorOnPriorityChange";
  /**
   * These numbers are only meaningful together with the keys above; the owner-on-latent option is
   * 9 even though its key is declared second.
   */
  public static final int CONFIG_PARAM_OPTION_CREATOR_ON_LATENT = 1;
  public static final int CONFIG_PARAM_OPTION_CREATOR_ON_STATUS_CHANGE = 2;
  public static final int CONFIG_PARAM_OPTION_OWNER_ON_ASSIGNMENT = 3;
  public static final int CONFIG_PARAM_OPTION_OWNER_ON_STATUS_CHANGE = 4;
  public static final int CONFIG_PARAM_OPTION_OWNER_ON_DUE_DATE_CHANGE = 5;
  public static final int CONFIG_PARAM_OPTION_CREATOR_ON_DUE_DATE_CHANGE = 6;
  public static final int CONFIG_PARAM_OPTION_OWNER_ON_PRIORITY_CHANGE = 7;
  public static final int CONFIG_PARAM_OPTION_CREATOR_ON_PRIORITY_CHANGE = 8;
  public static final int CONFIG_PARAM_OPTION_OWNER_ON_LATENT = 9;
  
  /**
   * This is the text "null", not a null reference.
   */
  public static final String NULL_EMAIL_ADDRESS = "null";

  /**
   * The Constructor.
   */
  public TicketResponse() {

  }

  /**
   * 
   * @return TicketId - A Ticket Id is made up of a native and foreign Id.
   */
  public TicketId getId() {
    return id;
  }

  /**
   * 
   * @param id - The Ticket Id that is made up of the native and foreign 
   *    Ids.
   */
  public void setId(TicketId id) {
    this.id = id;
  }

  /**
   * 
   * @return - The results of running a response script.
   */
  public String getResults() {
    return results;
  }

  /**
   * 
   * @param results - Sets the results of running a response script.
   */
  public void setResults(String results) {
    this.results = results;
  }

  /**
   * Gets the time the action of the corresponding ticket group/action
   * was performed.
   * 
   * @return Date - The time the action of the corresponding ticket group/action
   *    was performed.
   */
  public Date getActionDate() {
	return actionDate;
  }

  /**
   * Sets the time the action of the corresponding ticket group/action
   * was performed.  The ticket group/action can be either a response
   * or a ticket update.
   * 
   * @param date - The time the action was performed.
   */
  public void setActionDate(Date date) {
	this.actionDate = date;
  }

  /**
   * 
   * @return Date - The time the due date of the ticket is set.
   */
  public Date getDueDate() {
    return dueDate;
  }

  /**
   * 
   * @param date - The time the due date of the ticket is set. 
   */
  public void setDueDate(Date date) {
    this.dueDate = date;
  }

  /**
   * Gets the details of the ticket response or ticket update.  For 
   * a ticket update, the details also can apply to the response that accompany
   * the ticket update.
   * 
   * @return String - The details of the ticket response or ticket update. 
   */  
  public String getDetails() {
    return details;
  }

  /**
   * Sets the details of the ticket response or ticket update.  For 
   * a ticket update, the details also can apply to the response that accompany
   * the ticket update.
   * 
   * @param details - The details of the ticket response 
   */  
  public void setDetails(String details) {
    this.details = details;
  }

  /**
   * 
   * @return ResponseStatus - The status of the response after the response
   *  is performed.  
   */
  public ResponseStatus getStatus() {
    return status;
  }

  /**
   * 
   * @param status - The status of the response after the response
   *  is performed.  
   */
  public void setStatus(ResponseStatus status) {
    this.status = status;
  }
  
  public void setOptionName(String option)
  {
    this.optionName = option;
  }
  
  public String getOptionName()
  {
    return optionName;
  }

  /**
   * @return the ticketRevisionId
   */
  public String getTicketRevisionId() {
    return ticketRevisionId;
  }

  /**
   * @param ticketRevisionId the ticketRevisionId to set
   */
  public void setTicketRevisionId(String ticketRevisionId) {
    this.ticketRevisionId = ticketRevisionId;
  }

  /**
   * @return the ticketDisplayDetails
   */
  public String getTicketDisplayDetails() {
    return ticketDisplayDetails;
  }

  /**
   * @param ticketDisplayDetails the ticketDisplayDetails to set
   */
  public void setTicketDisplayDetails(String ticketDisplayDetails) {
    this.ticketDisplayDetails = ticketDisplayDetails;
  }

public int getFailureCount() {
	return failureCount;
}

public void setFailureCount(int failureCount) {
	this.failureCount = failureCount;
}

public String getCreatorEmail() {
	return creatorEmail;
}

public void setCreatorEmail(String creatorEmail) {
	this.creatorEmail = creatorEmail;
}

public String getAssignedEmail() {
	return assignedEmail;
}

public String getCreatorName() {
	return creatorName;
}

public void setCreatorName(String creatorName) {
	this.creatorName = creatorName;
}

public String getAssignedName() {
	return assignedName;
}

public void setAssignedName(String assignedName) {
	this.assignedName = assignedName;
}

public void setAssignedEmail(String assignedEmail) {
	this.assignedEmail = assignedEmail;
}

public boolean isNewTicketResponse() {
	return isNewTicketResponse;
}

public void setNewTicketResponse(boolean isNewTicketResponse) {
	this.isNewTicketResponse = isNewTicketResponse;
}

/**
 * Turns the option name into its option number; for example "isToNotifyOwnerOnAssignment" gives 3.
 */
public int getOptionAsIntValue()
{
	// A null or unknown option name gives -1, so callers should treat -1 as "no matching option".
	if (this.optionName == null)
	{
		return -1;
	}
	
	// The match is exact and case-sensitive.
	if (this.optionName.equals(TicketResponse.CONFIG_PARAM_DB_KEY_CREATOR_ON_LATENT))
	{
		return TicketResponse.CONFIG_PARAM_OPTION_CREATOR_ON_LATENT;
	}
	else if (this.optionName.equals(TicketResponse.CONFIG_PARAM_DB_KEY_CREATOR_ON_STATUS_CHANGE))
	{
		return TicketResponse.CONFIG_PARAM_OPTION_CREATOR_ON_STATUS_CHANGE;
	}
	else if (this.optionName.equals(TicketResponse.CONFIG_PARAM_DB_KEY_OWNER_ON_ASSIGNMENT))
	{
		return TicketResponse.CONFIG_PARAM_OPTION_OWNER_ON_ASSIGNMENT;
	}
	else if (this.optionName.equals(TicketResponse.CONFIG_PARAM_DB_KEY_OWNER_ON_STATUS_CHANGE))
	{
		return TicketResponse.CONFIG_PARAM_OPTION_OWNER_ON_STATUS_CHANGE;
	}
	else if (this.optionName.equals(TicketResponse.CONFIG_PARAM_DB_KEY_OWNER_ON_DUE_DATE_CHANGE))
	{
		return TicketResponse.CONFIG_PARAM_OPTION_OWNER_ON_DUE_DATE_CHANGE;
	}
	else if (this.optionName.equals(TicketResponse.CONFIG_PARAM_DB_KEY_CREATOR_ON_DUE_DATE_CHANGE))
	{
		return TicketResponse.CONFIG_PARAM_OPTION_CREATOR_ON_DUE_DATE_CHANGE;
	}
	else if (this.optionName.equals(TicketResponse.CONFIG_PARAM_DB_KEY_OWNER_ON_PRIORITY_CHANGE))
	{
		return TicketResponse.CONFIG_PARAM_OPTION_OWNER_ON_PRIORITY_CHANGE;
	}
	else if (this.optionName.equals(TicketResponse.CONFIG_PARAM_DB_KEY_CREATOR_ON_PRIORITY_CHANGE))
	{
		return TicketResponse.CONFIG_PARAM_OPTION_CREATOR_ON_PRIORITY_CHANGE;
	}
	else if (this.optionName.equals(TicketResponse.CONFIG_PARAM_DB_KEY_OWNER_ON_LATENT))
	{
		return TicketResponse.CONFIG_PARAM_OPTION_OWNER_ON_LATENT;
	}
	else
	{
		return -1;
	}
}

/**
 * Builds the plain-text ticket summary with one "Label: value" line per field; a null field gives
 * an empty value after its label, so every label always appears.
 */
public static String populateResponseTicketDisplayDetails(String ticketId, String revisionId, 
		String creator, String creationTime, String revisionAuthor, String revisionTime, 
		String responsibility, String priority, String status, String synopsis, String actions,
		String dueDate, String customCategoryName, String[][] customCategoryData, 
		int verifiedSuccessCount, int verifiedFailureCount) {
	
	StringBuffer buffer = new StringBuffer();
	
	buffer.append(TICKET_ID_DISPLAY);
	if (null != ticketId) {
		buffer.append(ticketId);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(REVISION_ID_DISPLAY);
	if (null != revisionId) {
		buffer.append(revisionId);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(CREATOR_DISPLAY);
	if (null != creator) {
		buffer.append(creator);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(CREATION_TIME_DISPLAY);
	if (null != creationTime) {
		buffer.append(creationTime);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(REVISION_AUTHOR_DISPLAY);
	if (null != revisionAuthor) {
		buffer.append(revisionAuthor);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(REVISION_TIME_DISPLAY);
	if (null != revisionTime) {
		buffer.append(revisionTime);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(RESPONSIBILITY_DISPLAY);
	if (null != responsibility) {
		buffer.append(responsibility);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(PRIORITY_DISPLAY);
	if (null != priority) {
		buffer.append(priority);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(STATUS_DISPLAY);
	if (null != status) {
		buffer.append(status);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(SYNOPSIS_DISPLAY);
	if (null != synopsis) {
		buffer.append(synopsis);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(ACTIONS_DISPLAY);
	if (null != actions) {
		buffer.append(actions);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	buffer.append(DUE_DATE_DISPLAY);
	if (null != dueDate) {
		buffer.append(dueDate);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	// A blank line sets the custom category part apart from the standard fields.
	buffer.append("\n");
	buffer.append(CUSTOM_CATEGORY_NAME_DISPLAY);
	if (null != customCategoryName) {
		buffer.append(customCategoryName);
	} else {
		buffer.append("");
	}
	buffer.append("\n");
	
	// The category data header is written only when there is at least one row.
	if (null != customCategoryData && customCategoryData.length > 0) {
		buffer.append(CUSTOM_CATEGORY_DATA_DISPLAY);
		buffer.append("\n");
		for (int i = 0; i < customCategoryData.length; i++) {
			// Each row must have at least two entries, or this throws
			// ArrayIndexOutOfBoundsException; a null row throws NullPointerException.
			if (null != customCategoryData[i][0]) {
				buffer.append(customCategoryData[i][0]);
			} else {
				buffer.append("");
			}
			buffer.append(": ");
			if (null != customCategoryData[i][1]) {
				buffer.append(customCategoryData[i][1]);
			} else {
				buffer.append("");
			}
			buffer.append("\n");
		}
	}

	// The verification block appears only if at least one count is above zero; for example 0 and 0
	// leave it out, while 2 and 0 print both counts.
	if (verifiedSuccessCount > 0 || verifiedFailureCount > 0) {
		buffer.append("\n");
		buffer.append("\n");
		buffer.append(SYSTEM_VERIFICATION_RESULT_DISPLAY);
		buffer.append("\n");
		buffer.append(VERIFIED_SUCCESS_COUNT_DISPLAY);
		buffer.append(verifiedSuccessCount);
		buffer.append("\n");
		buffer.append(VERIFIED_FAILURE_COUNT_DISPLAY);
		buffer.append(verifiedFailureCount);
		buffer.append("\n");
	}
	
	return buffer.toString();
}

public void setVerifiedSuccessCount(int verifiedSuccessCount) {
	this.verifiedSuccessCount = verifiedSuccessCount;
}

public int getVerifiedSuccessCount() {
	return verifiedSuccessCount;
}

public void setVerifiedFailureCount(int verifiedFailureCount) {
	this.verifiedFailureCount = verifiedFailureCount;
}

public int getVerifiedFailureCount() {
	return verifiedFailureCount;
}


}
