package net.talvomex.rssp.cas.client;

import java.util.LinkedList;

import javax.servlet.ServletException;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.jdom.Document;

/**
 * This class implements the Component Status client thread: it queues incoming
 * Component Status messages and matches them against the active rules.
 *
 */

public class CsClient extends CASThread {

	/** The thread's instance. */
	private static CsClient s_instance;

	/** The queue to be used for incoming messages */
	protected  CsListener m_CsListener;

	/** The list for incoming msgs stored into this cscList */
	protected static LinkedList s_cscList = new LinkedList();

	/** Mutex for the cscList queue */
	protected static Object s_cscListMutex = new Object();

	/** Mutex for the CSC state variable */
	protected static Object s_cscStateMutex = new Object();

	/** Mutex for the CSC rule available flag */
	protected static Object s_cscRuleMutex = new Object();

	/** Whether the client is in the ACTIVE state */
	private static boolean m_Active = false;

	/** Whether new rules have been staged and are waiting to be activated */
	private boolean m_newCsRuleAvailable = false;

	/**
	 * All access to the flag goes through s_cscRuleMutex, so the rule-staging side and the
	 * processing thread see a consistent value.
	 */
	public boolean isNewCsRuleAvailable() {
		synchronized (s_cscRuleMutex) {
			return m_newCsRuleAvailable;
		}
	}

	public void setNewCsRuleAvailable(boolean newCsRuleAvailable) {
		synchronized (s_cscRuleMutex) {
			m_newCsRuleAvailable = newCsRuleAvailable;
			// Wakes any thread waiting on the rule mutex for a change of this flag.
			s_cscRuleMutex.notifyAll();
		}
	}

	public boolean isActive() {
		synchronized (s_cscStateMutex) {
			return m_Active;
		}
	}

	public void setActive(boolean flag) {
		// Index 1 is ACTIVE and index 0 is IDLE, matching the order of CsConstants.CS_STATES.
		String newState = flag ? CsConstants.CS_STATES[1] : CsConstants.CS_STATES[0];
		synchronized (s_cscStateMutex) {
			String prevState = m_Active ? CsConstants.CS_STATES[1] : CsConstants.CS_STATES[0];
			String msg = "Present state is <"+prevState+">, received request to change state to <"+newState+">";
			trace.debug(msg);
			m_Active = flag;
			s_cscStateMutex.notifyAll();
		}
	}

	/**
	 * Constructor.
	 */
	protected CsClient() throws ServletException {
		// A 5 ms interval; callbackOnInterval blocks until a message arrives, so the thread does
		// not actually spin at that rate.
		super(new String("Component Status Client thread"), CsConstants.CSC_MSG_PROCESS_INTERVAL);

		// Creating the listener subscribes to JMS, so messages can arrive before startThread is
		// called; they are dropped while the client is inactive.
		m_CsListener = new  CsListener();
	}

	/**
	 * Creates and returns the single instance of the CsClient. That instance
	 * is accessible via s_instance.
	 */
	public static CsClient getInstance() throws ServletException {
		// Not synchronized; concurrent first calls could each create an instance, and each one
		// opens its own JMS subscription.
		if (s_instance == null) {
			s_instance = new CsClient();
		}
		return s_instance;
	}

	@Override
	public void startThread() throws ServletException {
		super.startThread();
		// The policy manager is started together with the message thread, so rules get loaded
		// while messages are being queued.
		CsPolicyManager.getInstance().startThread();
		String msg = "Component Status Client thread started.";
		trace.debug(msg);
	}

	/**
	 * Stops the thread.
	 */
	@Override
	public void stopThread() {
		String msg = "Received request to stop the Component Status Client thread.";
		trace.debug(msg);
		try {
			//	stop the policy management thread
			CsPolicyManager.getInstance().stopThread();
		}
		catch (ServletException e) {
			e.printStackTrace();
		}
		
		//	notify the waiting cscList thread
		synchronized( s_cscListMutex ) {
			// Wakes the callback blocked in wait() so it sees m_isToStopThread; it must come
			// before super.stopThread, whose join would otherwise wait out the whole timeout.
			s_cscListMutex.notifyAll();
		}
		//  stop the CSC thread
		super.stopThread();
	}

	public static void setMaxCscListSize(int size) {
		CsConstants.MAX_CSC_LIST_SIZE = size;
	}

	public static int getMaxCscListSize() {
		return CsConstants.MAX_CSC_LIST_SIZE;
	}

	/** 
	 * Add a Component Status message to the Component Status message list
	 * 
	 */
	public void addCsMessage(Document doc) {
		//  If inactive, then return. 
		if ( !isActive() ) {
			String msg = "The arrived Component Status message will not be processed as CSC is in IDLE state.";
			trace.debug(msg);
			return;
		}
		synchronized (s_cscListMutex) {

			// The queue is bounded by MAX_CSC_LIST_SIZE; once it is full, new messages are dropped
			// and are not kept for later.
			if ( s_cscList.size() >= CsConstants.MAX_CSC_LIST_SIZE) {
				//  the list is full, drop the message
				LocalizedMessage msg = new LocalizedMessage("CAS.Info.CASCAInfoListTooLongDrop");
				trace.debug(msg);
			}
			else {
				//  Add the message to the list
				s_cscList.addLast(doc);
				s_cscListMutex.notifyAll();
			}
		}
	}

	public static int getCscListSize() {
		int listSize = 0;
		synchronized (s_cscListMutex) {
			listSize = s_cscList.size();
		}
		return listSize;
	}

	protected void reset() {
		//	delete the messages in the cscList list
		synchronized (s_cscListMutex) {
			String msg = "Transitioning into IDLE state and flushing <"+s_cscList.size()+"> Component Status events.";
			trace.debug(msg);
			s_cscList.clear();
			// Wakes the processing thread so it re-checks the list after it was cleared.
			s_cscListMutex.notifyAll();
		}
	}
	
	/**
	 * Callback to process the thread's requirement.
	 */
	@Override
	protected void callbackOnInterval() {
		//	If inactive, flush the queued messages.
		if ( !isActive() ) {
			// Flushes the queue on each tick while IDLE, so anything queued before the switch to
			// IDLE is discarded rather than processed.
			reset();
		}
			
		Document document = null;

		synchronized( s_cscListMutex ) {
			//  Wait until a message arrives or the thread is asked to stop.
			while (s_cscList.size() <= 0 && !m_isToStopThread) {
				try {
					s_cscListMutex.wait();
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}

			//  Take the next message unless stopping
			if (!m_isToStopThread) {
				document = (Document)s_cscList.removeFirst();
			}
		}
		//  Process the message
		if (document != null) {
			CsMessage csMessage = new CsMessage();
			//	validate the message
			if (csMessage.init(document) == false) {
				String msg = "Invlaid message:<"+document+"> is discarded!";
				trace.error(msg);
				return;
			}
			//	activate the new rules if we are not already using them
			//	if the flag is set, then we definitely need to have new rules.
			if ( isNewCsRuleAvailable()  ) {
				String msg = "Activating the new rules.";
				trace.debug(msg);
				CsRuleEngine.getInstance().activateNewCsRules();
				//	activate the new responses too after activating the new rules
				msg = "Activating the new responses.";
				trace.debug(msg);
				// Responses are activated after rules, so each active rule ID has its responses in
				// place before it can match.
				CsInfoGen.getInstance().activateNewCsResponses();
				setNewCsRuleAvailable(false);
			}

			//	get the matching rule
			String ruleId = CsRuleEngine.getInstance().getMatchingRuleID(csMessage);
			//	generate the CAInfo; unmatched messages are silently dropped
			if ( ruleId != null ) {
				CsInfoGen.getInstance().generateCAInfo(ruleId, csMessage);
			}
		}

	}
}
