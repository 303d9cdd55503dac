package net.talvomex.rssp.cas;

import java.util.Vector;

/**
 * The GlobalResponseEmail wraps a reference to a related PolicyElement object
 * which belongs to the global responses policy
 * 
 */

public class GlobalResponseEmail extends CARuleElement {

	/**
	 * Constructor
	 */
	public GlobalResponseEmail(PolicyElement policyElement, CASPolicyContainer policyContainer) {
		super(policyElement, policyContainer);
	}

	/**
	 * @return the name of the corresponding gateway
	 */
	public String getGateway() {
		return this.getPolicyElement().getAttributeValue("gateway");
	}

	/**
	 * @return the email account used as sender
	 */
	public String getSender() {
		return this.getPolicyElement().getAttributeValue("from");
	}

	/**
	 * @return the email account
	 */
	public String getAccount() {
		return this.getPolicyElement().getAttributeValue("account");
	}

	/**
	 * @return the subject of the message
	 */
	public String getSubject() {
		// Returns the text between the first <subject> and the first </subject>, or an empty
		// string when either tag is absent; for example "<subject>Hi</subject>" gives "Hi".
		int index, index2;
		String subjectBody = this.getPolicyElement().getAttributeValue("subjectBody");
		if (subjectBody != null) subjectBody = subjectBody.trim();
		if (subjectBody == null || subjectBody.equals("")) return new String("");
		index = subjectBody.indexOf("<subject>");
		index2 = -1;
		// A </subject> that comes before <subject> makes substring throw, because the end index is
		// smaller than the start.
		if (index != -1) index2 = subjectBody.indexOf("</subject>");
		return (index <= -1 || index2 <= -1) ? new String("") : subjectBody
				.substring(index + "<subject>".length(), index2);
	}

	/**
	 * @return the body of the message
	 */
	public String getBody() {
		// Same extraction as getSubject, but between the first <body> and </body> tags.
		int index, index2;
		String subjectBody = this.getPolicyElement().getAttributeValue("subjectBody");
		if (subjectBody != null) subjectBody = subjectBody.trim();
		if (subjectBody == null || subjectBody.equals("")) return new String("");
		index = subjectBody.indexOf("<body>");
		index2 = -1;
		if (index != -1) index2 = subjectBody.indexOf("</body>");
		return (index <= -1 || index2 <= -1) ? new String("") : subjectBody
				.substring(index + "<body>".length(), index2);
	}

	/**
	 * @return the corresponding PolicyElement for this GlobalResponseEmail object
	 */
	@Override
	public PolicyElement getPolicyElement() {
		// Looked up again by path on every call, so values follow the current global responses
		// policy.
		return m_policyContainer.getGlobalResponsesPolicy().getPolicyElementFromPath(
				this.getPolicyElementPath());
	}

	/**
	 * Nothing to reset for Global Response Email
	 */
	@Override
	public void reset() {}

	/**
	 * @return a vector containing all <field> tags in the subject and body of this E-Mail msg
	 */
	public Vector getInfoFields() {
		Vector infoFields = new Vector();
		String subject = null;
		// The loop runs only for i of 0 and 1, so the last branch never executes.
		for (int i = 0; i < 2; i++) {
			if (i == 0)
				subject = getSubject();
			else if (i == 1)
				subject = getBody();
			else
				subject = new String("");
			int fromIndex = 0;
			String[] fieldContainer = new String[1];
			// The loop depends on getTokenFromString returning a negative index once no tokens are
			// left.
			while (fromIndex >= 0) {
				fromIndex = getTokenFromString(subject, fromIndex, fieldContainer, null,
						null);
				// Empty tokens are skipped.
				if (fromIndex <= -1 || fieldContainer[0].length() <= 0) continue;
				/* Change SourcePort to Source_Port -- the client software does this */
				if (fieldContainer[0].equals(EventFiltersPolicy.SOURCE_PORT_TAG)) {
					fieldContainer[0] = EventFiltersPolicy.SOURCE_PORT_MOD_CLIENT_TAG;
				}
				if (!infoFields.contains(fieldContainer[0])) infoFields.add(fieldContainer[0]);
			}
		}
		return infoFields;
	}
}
