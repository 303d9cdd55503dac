package net.talvomex.rssp.cas;

import java.util.LinkedList;

import javax.servlet.ServletException;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.jdom.Document;

/**
 * The CsClient class is responsible for managing the processing of Component Status messages. CSC runs on its own thread and retrieves inbound Component Status messages from a queue. 
 */

public class CsClient extends CASThread {
	private static CsClient s_instance;

	// listen to the JMS message q
	protected CsListener m_CsListener;

	// inbound Component Status messages waiting to be processed
	protected static LinkedList s_cscList = new LinkedList();

	// a list mutex
	protected static Object s_cscListMutex = new Object();
	protected static Object s_cscStateMutex = new Object();
	protected static Object s_cscRuleMutex = new Object();
	
	/**
	 * Static although read via an instance. Guarded by s_cscStateMutex.
	 */
	private static boolean m_Active = false;

	/**
	 * Set when new rules are loaded. callbackOnInterval clears it after activating the rules.
	 */
	public boolean isNewCsRuleAvailable() {
		synchronized (s_cscRuleMutex) {
			return m_newCsRuleAvailable;
		}
	}

	public void setNewCsRuleAvailable(boolean newCsRuleAvailable) {
		synchronized (s_cscRuleMutex) {
			m_newCsRuleAvailable = newCsRuleAvailable;
			s_cscRuleMutex.notifyAll();
		}
	}

	private boolean m_newCsRuleAvailable = false;

    /**
     * Indicates whether CSC is active. 
     * @return boolean 
     */
	public boolean isActive() {
		synchronized (s_cscStateMutex) {
			return CsClient.m_Active;
		}
	}

    /**
     * Sets the CSC state to active or IDLE
     * @param flag
     */
	public void setActive(boolean flag) {
		// CS_STATES[0] is the IDLE state name and [1] is the active one.
		String newState = flag ? CsConstants.CS_STATES[1]
				: CsConstants.CS_STATES[0];
		synchronized (s_cscStateMutex) {

			String prevState = m_Active ? CsConstants.CS_STATES[1]
					: CsConstants.CS_STATES[0];

			String msg = "Present state is <" + prevState
					+ ">, received request to change state to <" + newState
					+ ">";
			trace.debug(msg);
			m_Active = flag;
			s_cscStateMutex.notifyAll();
		}
	}

	
	protected CsClient() throws ServletException {
		// 5 ms interval. In practice the thread is paced by the wait on s_cscListMutex in
		// callbackOnInterval.
		super(new String("Component Status Client thread"), 5L);
		m_CsListener = new CsListener();
	}

	/**
	 * Returns the instance of this class
	 * @return instance of CSC
	 */
	public static CsClient getInstance() throws ServletException {
		// Not synchronized, so concurrent first calls could create two instances.
		if (s_instance == null)
			s_instance = new CsClient();
		return s_instance;
	}

    /**
     * Starts the CSC thread
     * @throws ServletException
     */
	public void startThread() throws ServletException {
		// The policy manager is started after the base thread, and stopThread stops it first.
		super.startThread();
		//	This enables the Cs Policy manager.
		CsPolicyManager.getInstance().startThread();
		String msg = "Component Status Client thread started.";
		trace.debug(msg);
	}

	 /**
     * Stops the CSC thread
     */
	public void stopThread() {
		String msg = "Received request to stop the Component Status Client thread.";
		trace.debug(msg);
		
		try {
			CsPolicyManager.getInstance().stopThread();
		} catch (ServletException e) {
			e.printStackTrace();
		}
		// Wakes the worker out of its wait in callbackOnInterval. Without this, the join in
		// super.stopThread would wait out its full timeout.
		synchronized (s_cscListMutex) {
			// kick it out from the inner wait() as well.
			s_cscListMutex.notifyAll();
		}

		super.stopThread();
	}

	public static void setMaxCscListSize(int size) {
		CsConstants.MAX_CSC_LIST_SIZE = size;
	}

	public static int getMaxCscListSize() {
		return CsConstants.MAX_CSC_LIST_SIZE;
	}

    /**
     * Handles adding an arrived Component Status message to the local queue for processing by CSC
     * @param  doc
     */
	public void addCsMessage(Document doc) {
		// While idle, incoming messages are discarded rather than queued.
		if (!isActive()) {            
			String msg = "The arrived Component Status message will not be processed as CSC is in IDLE state.";
			trace.debug(msg);
			return;
		}

		synchronized (s_cscListMutex) {
			// When the queue is full, the new message is dropped and older queued ones are kept.
			if ((s_cscList.size() >= CsConstants.MAX_CSC_LIST_SIZE)) {
				LocalizedMessage msg = new LocalizedMessage(
						"CAS.Info.CASCAInfoListTooLongDrop");
				trace.debug(msg);

				// see if we can drop an older record, or a newer one.
				// we drop the newer one.
				return;
			}

			// add the new CS info to the list.
			s_cscList.addLast(doc);
			// Tell everybody that there is one message at least in the list
			s_cscListMutex.notifyAll();
		}
	}

	public static int getCscListSize() {
		int listSize = 0;
		synchronized (s_cscListMutex) {
			listSize = s_cscList.size();
		}
		return listSize;
	}

    /**
     * When the CSC transitions into IDLE state, this method removes any CS messages that have not been processed
     */
	protected void reset() {
		synchronized (s_cscListMutex) {
			// drop all records
			String msg = "Transitioning into IDLE state and flushing <"
					+ s_cscList.size() + "> Component Status events.";
			trace.debug(msg);
			s_cscList.clear();

			s_cscListMutex.notifyAll();
		}
	}

    /**
     * Method responsible for processing a Component Status message that is received from CA
     */
	protected void callbackOnInterval() {
		// Each pass while idle flushes whatever is queued before waiting.
		if (!isActive()) {
			reset();
		}

		Document doc = null;
		synchronized (s_cscListMutex) {
			// Should not do nested synchronization
			while (s_cscList.size() <= 0 && !m_isToStopThread) {
				try {
					s_cscListMutex.wait();
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return;
				}
			}

			if (!m_isToStopThread) {
				doc = (Document) s_cscList.removeFirst();
			}
		}

		if (doc != null) {
						
			CsMessage csMessage = new CsMessage();
			if (!csMessage.init(doc)) {
				// this must be some invalid message, throw it away.
				String msg = "Invlaid message:<" + doc + "> is discarded!";
				trace.error(msg);
				return;
			}

			// first check if rules are to be activated.
			if (isNewCsRuleAvailable()) {
				String msg = "Activating the new rules.";
				trace.debug(msg);
				CsRuleEngine.getInstance().activateNewCsRules();

				// Get the responses activated as well
				msg = "Activating the new responses.";
				trace.debug(msg);
				CsInfoGen.getInstance().activateNewCsResponses();

				// reset the flag
				setNewCsRuleAvailable(false);
			}

			String ruleId = CsRuleEngine.getInstance().getMatchingRuleID(csMessage);
			// A message that matches no rule produces no CAInfo.
			if (ruleId != null) {				
				CsInfoGen.getInstance().generateCAInfo(ruleId, csMessage);
			}
		}
	}
}
