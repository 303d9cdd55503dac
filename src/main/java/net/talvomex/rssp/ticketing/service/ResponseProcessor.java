/*
 * Sends queued ticket notification emails on one background thread and records each send result in
 * the database. Producers call addToQueue, which appends under responseQueueMutex and wakes the
 * thread. processResponseQueue waits on the same mutex, takes the oldest wrapper, sends one email
 * and then updates every TicketResponse the wrapper carries through TicketingHandler. The handler
 * is built at construction from database credentials read from the secure config bundle.
 * getInstance creates the single instance on first use and restarts its thread whenever it is not
 * alive.
 */
package net.talvomex.rssp.ticketing.service;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.TicketingHandler;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.ResponseStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketResponse;
import net.talvomex.rssp.ticketing.service.entity.TicketResponseWrapperObject;
import net.talvomex.rssp.utils.EmailUtil;

import org.apache.log4j.Logger;

public class ResponseProcessor extends TicketingResponseThread {

	private static final String CONFIG_PARAM_DB_KEY_SYSTEM_EMAIL_SERVER =
		"ticketingResponseSystemEmailServer";
	/**
	 * Recorded as the result when the send result map has no entry for a response's recipient.
	 */
	private static final String UNKNOWN_RESULT =
		"Response Processing Result is not known";


	private static Logger log =
		Logger.getLogger(ResponseProcessor.class.getName());
	private  static ResponseProcessor m_instance;
	private TicketingHandler theHandler = null;
	ConfigBundle secureBundle = null;
	private String mail_server;
	/**
	 * Static, so the queue and its lock are shared regardless of instance; every access in this
	 * class except isResponseProcessingComplete holds responseQueueMutex.
	 */
	protected static LinkedList responseQueue = new LinkedList();
	protected static Object responseQueueMutex = new Object();

	// maximum number of responses waiting in the queue
	public static int RESPONSE_QUEUE_SIZE_LIMIT = 1000;

	/**
	 * Any failure while building the handler is rethrown as a ServletException that carries only
	 * the message.
	 */
	private ResponseProcessor() throws ServletException {
		super(new String("Ticketing Response Process thread"));
		try {
			this.init();
		} catch (Exception e) {
			throw new ServletException(e.getMessage());
		}
	}

	/**
	 * Creates the instance lazily and starts its thread if it has not run yet or has stopped, so
	 * callers get a processor whose thread is running.
	 */
	public static ResponseProcessor getInstance() throws ServletException {
		if (null == m_instance) {
			m_instance = new ResponseProcessor();
		}
		if (! m_instance.isAlive()) {
			m_instance.startThread();
		}
		return m_instance;
	}


	protected void init()
		throws ConfigBundleException, ServiceException {
		// Reads db.user and db.password from the secure bundle to open the handler, which is used
		// both for the mail server lookup and for status updates.
		theHandler = new TicketingHandler(this.getUsername(), this.getPassword());
	}


	@Override
	public void startThread() {
		super.startThread();
	}


	@Override
	public void stopThread() {
		// Wakes any thread blocked waiting on the queue so it can re-check the stop flag.
		synchronized (responseQueueMutex) {
			responseQueueMutex.notifyAll();
		}
		super.stopThread();
	}


	protected String getPassword() throws ConfigBundleException {
		String passwd =
			this.getSecureBundle().getConfigProperty("db.password");
		return passwd;
	}

	protected String getUsername() throws ConfigBundleException {
		String user = this.getSecureBundle().getConfigProperty("db.user");
		return user;
	}


	protected ConfigBundle getSecureBundle() throws ConfigBundleException {
		if (this.secureBundle == null) {
			ConfigBundleFinder finder =
				ConfigFinderFactory.getConfigFinder();
			this.secureBundle =
				finder.find(
					PropertyBundleConstants
						.getSecurePropertiesFileName());
		}
		return this.secureBundle;
	}


	@Override
	protected void processResponseQueue() {
	    log.info(
				"****Process Response Queue/thread Starting Time **** :"
					+ (new Date()).toString());
	    
	    TicketResponseWrapperObject responseInfo = null;
	    synchronized (responseQueueMutex) {
			// Loops rather than waiting once: a wakeup with an empty queue and no stop request
			// waits again, and an interrupt is ignored before the condition is re-checked.
			while (responseQueue.size() <= 0 && m_isToStopThread == false) {
				try {
					responseQueueMutex.wait();
				} catch (java.lang.InterruptedException e) {
				}
			}
			
	    	// When stopping, queued items stay in place and responseInfo stays null, so the call
	    	// only logs.
	    	if (m_isToStopThread == false)
	    		// pull up the oldest one for processing
	    		// FIFO
				responseInfo =
		    		(TicketResponseWrapperObject) responseQueue.removeFirst();
	    }

		if (responseInfo != null) {
			try {
				// If this lookup fails, the error is logged and the mail server from the previous
				// response is reused; that value is null before any lookup has succeeded.
				mail_server =
					theHandler.getConfigParamAll().getParam(
						CONFIG_PARAM_DB_KEY_SYSTEM_EMAIL_SERVER);
			} catch (ServiceException e1) {
				log.error(e1);
			}
			try {

				String receiverAddress = responseInfo.getReceiverEmail();
				String senderAddress = responseInfo.getSenderEmail();
				String subject = responseInfo.getEmailSubject();
				String content = responseInfo.getEmailContent();
				// One email goes to the wrapper's receiver, and the returned map is read below by
				// recipient address to find each response's result message.
				HashMap resultsMap =
					EmailUtil.getInstance().sendMail(
						mail_server,
						senderAddress,
						receiverAddress,
						subject,
						content,
						null);

				//
				// Retrieving a list of ticketResponse objects for updating status on the db
				//
				// get the objects, test for null, iterate over the collection
				List<TicketResponse> responseObjList =
					responseInfo.getTicketResponseList();
				if (responseObjList != null) {
					for (TicketResponse responseObj : responseObjList) {
						// get previous count
						int failureCount = responseObj.getFailureCount();
						// always an update to the attempt time
						responseObj.setActionDate((new Date()));
						ResponseStatus responseStatus =
							new ResponseStatus(ResponseStatus.NOT_PROCESSED);

						// look up the send result for this response's recipient
						String message =
							(String) resultsMap.get(
								getRecipientEmailAddress(responseObj));
						if (null == message) {
							// no result recorded for the recipient, so it is unknown
							message = UNKNOWN_RESULT;
						}
						// For example, with option isToNotifyOwnerOnAssignment the assigned email
						// is looked up. If it maps to EmailUtil.SUCCESS_MESSAGE, the status is
						// PROCESSED_SUCCEED and the results are cleared. Otherwise the status is
						// PROCESSED_FAIL, the message is saved and a failure count of 2 becomes 3.
						if (null != message
							&& message.equals(EmailUtil.SUCCESS_MESSAGE)) {
							responseStatus =
								new ResponseStatus(ResponseStatus.PROCESSED_SUCCEED);
							responseObj.setResults(null);
						}
						else {
							responseStatus =
								new ResponseStatus(ResponseStatus.PROCESSED_FAIL);
							responseObj.setResults(message);
							failureCount++;
							responseObj.setFailureCount(failureCount);
						}

						responseObj.setStatus(responseStatus);
						// construct the details based on option name
						responseObj.setDetails(
							contructResponseDetails(responseObj));
						// put in the db
						try {
							// this is synchronous for each email because this class
							// is a singleton and has a single thread processing all email.
							theHandler.updateTicketingResponse(responseObj);
						} catch (ServiceException e) {
							// A failed update is logged and the loop goes on to the next response.
							log.error(e);
						}
					}
				}

			} catch (Exception e) {
				// Any other exception ends this call and leaves the remaining responses of this
				// wrapper without an update; this includes a send failure or a null option name.
				// The wrapper is not put back in the queue.
				log.error(e);
				return;
			}
		}

		log.info(
				"****ProcessResponse Queue/thread Endtime Time **** :"
					+ (new Date()).toString());
	}

	/**
	 * Creator options put the creator name in the details and owner options put the assigned name;
	 * an unrecognized option name gives an empty string.
	 */
	private String contructResponseDetails(TicketResponse responseObj) {
		StringBuffer details = new StringBuffer();
		String optionName = responseObj.getOptionName();

		if (optionName
			.equals("isToNotifyCreatorOnLatent")) {
			details.append(responseObj.getCreatorName());
		}
		else if (
			optionName.equals(
				"isToNotifyCreatorOnStatusChange")) {
			details.append(responseObj.getCreatorName());
		}
		else if (
			optionName.equals(
				"isToNotifyOwnerOnStatusChange")) {
			details.append(responseObj.getAssignedName());
		}
		else if (
			optionName.equals(
				"isToNotifyOwnerOnAssignment")) {
			details.append(responseObj.getAssignedName());
		}
		else if (
			optionName.equals(
				"isToNotifyOwnerOnDueDateChange")) {
			details.append(responseObj.getAssignedName());
		}
		else if (
			optionName.equals(
				"isToNotifyCreatorOnDueDateChange")) {
			details.append(responseObj.getCreatorName());
		}
		else if (
			optionName.equals(
				"isToNotifyOwnerOnPriorityChange")) {
			details.append(responseObj.getAssignedName());
		}
		else if (
			optionName.equals(
				"isToNotifyCreatorOnPriorityChange")) {
			details.append(responseObj.getCreatorName());
		}
		else if (
			optionName.equals("isToNotifyOwnerOnLatent")) {
			details.append(responseObj.getAssignedName());
		}

		return details.toString();
	}

	/**
	 * Uses the same option-to-role mapping as contructResponseDetails, returning the creator or
	 * assigned email, or null for an unrecognized option.
	 */
	private String getRecipientEmailAddress(TicketResponse responseObj) {
		String address = null;
		String optionName = responseObj.getOptionName();

		if (optionName
			.equals("isToNotifyCreatorOnLatent")) {
			address = responseObj.getCreatorEmail();
		}
		else if (
			optionName.equals(
				"isToNotifyCreatorOnStatusChange")) {
			address = responseObj.getCreatorEmail();
		}
		else if (
			optionName.equals(
				"isToNotifyOwnerOnStatusChange")) {
			address = responseObj.getAssignedEmail();
		}
		else if (
			optionName.equals(
				"isToNotifyOwnerOnAssignment")) {
			address = responseObj.getAssignedEmail();
		}
		else if (
			optionName.equals(
				"isToNotifyOwnerOnDueDateChange")) {
			address = responseObj.getAssignedEmail();
		}
		else if (
			optionName.equals(
				"isToNotifyCreatorOnDueDateChange")) {
			address = responseObj.getCreatorEmail();
		}
		else if (
			optionName.equals(
				"isToNotifyOwnerOnPriorityChange")) {
			address = responseObj.getAssignedEmail();
		}
		else if (
			optionName.equals(
				"isToNotifyCreatorOnPriorityChange")) {
			address = responseObj.getCreatorEmail();
		}
		else if (
			optionName.equals("isToNotifyOwnerOnLatent")) {
			address = responseObj.getAssignedEmail();
		}

		return address;
	}

	public void addToQueue(TicketResponseWrapperObject response) {
		synchronized (responseQueueMutex) {
			// Once RESPONSE_QUEUE_SIZE_LIMIT responses (1000) are waiting, a new one is dropped
			// with only a trace message.
			if (responseQueue.size() >= RESPONSE_QUEUE_SIZE_LIMIT) {
				//Log that the queue is full and return
				LocalizedMessage msg =
					new LocalizedMessage(
						"Ticketing.Info.responseQueueLimitExceeded");
				trace.debug(msg);
				return;
			}
			responseQueue.addLast(response);
			// Wakes the processing thread if it is blocked waiting for the queue.
			responseQueueMutex.notifyAll();
		}
	}

	// true when no responses are waiting in the queue
	public boolean isResponseProcessingComplete() {
		// A response already removed from the queue and still being sent no longer counts, so true
		// does not mean its status update has finished.
		return responseQueue.isEmpty();
	}

}
