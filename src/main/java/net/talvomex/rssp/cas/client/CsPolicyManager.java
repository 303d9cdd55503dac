package net.talvomex.rssp.cas.client;

import java.io.File;
import java.util.List;

import javax.servlet.ServletException;

import net.talvomex.rssp.cas.server.CentralAlertingPolicyRepository;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class CsPolicyManager extends CASThread {

	private Document m_securityPolicyDoc = null;

	private String m_currChecksum = ""; // checksum of the currently loaded
										// policy.

	private String m_newChecksum = "";

	private static CsPolicyManager s_instance = null;

	private static boolean m_isToStop = false;

	/**
	 * Compares the new policy checksum with the one of the currently loaded policy.
	 */
	protected boolean isChecksumChanged() {
		// Both checksums start as empty strings, so the first non-empty checksum always counts as
		// a change.
		boolean isPolicySame = m_currChecksum.equals(m_newChecksum);
		if (isPolicySame) {
			String msg = "Policy checksum is the same. No need to load a new policy.";
			this.trace.debug(msg);
		} else {
			// The new checksum is recorded before the policy is loaded; a failed load clears it
			// again so that it is retried.
			m_currChecksum = m_newChecksum;
		}
		return !isPolicySame;
	}

	/**
	 * Returns false only when the policy is unavailable and the client was switched inactive; if
	 * switching fails the method still returns true and processing goes on.
	 */
	protected boolean validatePolicy() {
		boolean transition2IDLE = false;

		File serverCAPolicyFile = new File(CentralAlertingPolicyRepository.getInstance()
				.getTempDirectoryPath()
				+ CentralAlertingPolicyRepository.getInstance().getCentralAlertingPolicy()
						.getPolicyFileName());

		if (!serverCAPolicyFile.exists() || !CsConstants.SECURITYPOLICYFILE.exists()) {
			String msg = "Policy file does not exist, transitioning into IDLE State until it becomes available.";
			trace.debug(msg);
			transition2IDLE = true;
		}

		// A Long rendered as text is never empty or "no_file", so only the file existence test
		// above can trigger the idle transition from here.
		m_newChecksum = new Long(CentralAlertingPolicyRepository.getInstance()
				.getCentralAlertingPolicy().getChecksum()).toString();

		if (m_newChecksum.length() <= 0 || m_newChecksum.equalsIgnoreCase("no_file")) {
			String msg = "Policy file has not been constructed by server yet, transitioning into IDLE State, until it becomes available.";
			this.trace.debug(msg);
			transition2IDLE = true;
		}

		if (transition2IDLE) {
			try {
				CsClient.getInstance().setActive(false);
				m_currChecksum = "";
				return false;
			} catch (ServletException e) {
				e.printStackTrace();
				return true;
			}
		} else {
			return true;
		}
	}

	public CsPolicyManager() throws ServletException {
		// Interval of 30000 ms between callbackOnInterval runs.
		super(new String("Component Status Policy Manager thread"), 30000L);
	}

	/**
	 * Lazy singleton without synchronization; concurrent first calls may create two instances.
	 */
	public static CsPolicyManager getInstance() throws ServletException {
		if (s_instance == null) {
			s_instance = new CsPolicyManager();
		}
		return s_instance;
	}

	@Override
	protected void callbackOnInterval() {
		// will be called by CASThread superClass automatically after started
		if (m_isToStop) {
			String msg = "This thread is signaled to stop, policy management ceased.";
			trace.debug(msg);
			return;
		}
		// Rules are reloaded only when the policy is present and its checksum differs from the
		// last one seen.
		if (validatePolicy()) {
			if (isChecksumChanged()) {
				SAXBuilder builder = new SAXBuilder();

				// the policy file is shared with the server, so load it
				// while holding the policy file lock
				synchronized (CentralAlertingPolicyRepository.getPolicyFileLock()) {
					// Load the new XML policy (document Object)
					try {
						String msg = "Processing the policy file located at: "
								+ CsConstants.SECURITYPOLICYFILE.toString();
						this.trace.debug(msg);
						m_securityPolicyDoc = builder.build(CsConstants.SECURITYPOLICYFILE);
					} catch (Exception e) {
						Object[] args = { CsConstants.SECURITYPOLICYFILE };
						LocalizedMessage msg = new LocalizedMessage("CAS.LoadXMLException", args);
						this.trace.error(msg);
						e.printStackTrace();
						m_currChecksum = "";
						return;
					}
				}// sync block

				// Now get "//FilterDefinition[@ruleType='component']" from the
				// m_securityPolicyDoc
				loadComponetRules();
			}// if there is any changes made in policy file compared to old
			// version.
		}// if valid policy available
	}

	/**
	 * Empty or missing component rules deactivate the client; otherwise new rules and responses
	 * are staged from the same element list and the client is flagged to pick them up.
	 */
	private void loadComponetRules() {
		try {
			// A null document reaches XPath here when no policy has ever loaded; the resulting
			// exception is logged and caught.
			List componentElementList = XPath.selectNodes(m_securityPolicyDoc,
					"//FilterDefinition[@ruleType='component']");
			if (componentElementList == null || componentElementList.size() <= 0) {
				String msg = "There are no Component Status Rules in policy, transitioning in to IDLE state.";
				this.trace.debug(msg);
				CsClient.getInstance().setActive(false);
			} else {
				CsRuleEngine.getInstance().setNewCsRules(componentElementList);
				CsInfoGen.getInstance().setNewResponses(componentElementList);
				CsClient.getInstance().setNewCsRuleAvailable(true);
				CsClient.getInstance().setActive(true);
			}
		} catch (Exception e) {
			String msg = "An exception occurred while processing Component Filters.";
			this.trace.error(msg, e);
			e.printStackTrace();
		}
	}
	
	@Override
	public void startThread() throws ServletException {
		super.startThread();
		String msg = "Policy Mananger thread started.";
		trace.debug(msg);
	}

	@Override
	public void stopThread() {
		String msg = "Received request to stop the Policy Mananger thread.";
		trace.debug(msg);
		// The flag is static, so once it is set every later instance also stops doing work.
		m_isToStop = true;
		super.stopThread();
	}
	
}
