package net.talvomex.rssp.cml.licensingservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.cml.LicenseAllocation;
import net.talvomex.rssp.entity.ComponentInfo;
import net.talvomex.rssp.entity.LicenseMessage;

/**
 * Contains information about license compliance.
 */
public class LicenseComplianceMessages implements Serializable {
	/**
	 * Every message lands here, including those linked to components, because
	 * linkComponentsToMessages adds to this list too.
	 */
	private List messages = new ArrayList(5);
	/**
	 * A hashtable maping components to license messages
	 */
	public Map componentToMessageMap = new HashMap(22); 
	
	public boolean hasMessages() {
		// True as soon as either collection has an entry.
		return !messages.isEmpty() || !componentToMessageMap.isEmpty();
	}

	/**
	 *  Returns true if one or more of the messages are error messages (i.e. not warnings)
	 */
	public boolean hasErrorMessages() {
		boolean hasAnError = false;
		Iterator iterator = messages.iterator();
		LicenseMessage licenseMessage;
		// Stops at the first message that is not a warning; an empty list gives false.
		while ( (! hasAnError) && iterator.hasNext()) {
			licenseMessage = (LicenseMessage) iterator.next();
			hasAnError = !licenseMessage.isWarningMessage();
		}
		return hasAnError ;
	}
	
	/**
	 *  Returns true if there are messages and all of them are warnings
	 */
	public boolean hasOnlyWarningMessages() {
		// An empty list also has no errors, so the emptiness check keeps this false when there are
		// no messages.
		return !hasErrorMessages() && !messages.isEmpty();
	}

	/** Add messages that are not linked to a specific component */
	public void addAdditionalMessages(List additionalMessages) {
		this.messages.addAll(additionalMessages);
	}
	
	public void addAdditionalMessage(LicenseMessage msg) {
		this.messages.add(msg);
	}
	
	public LicenseMessage getMessageFor(ComponentInfo component) {
		// Entries are stored under each allocation's agent id, so this lookup only matches when
		// the component's GUID or ID holds that same value.
		return (LicenseMessage) componentToMessageMap.get(component.getGuidOrComponentID());
	}

	public void linkComponentsToMessages(List list, String message) {
		LicenseMessage licenseMessage = new LicenseMessage(null, 0, message, 0, false);
		linkComponentsToMessages(list, licenseMessage);
	}

	public void linkComponentsToMessages(List allocationsList, LicenseMessage licenseMessage) {
		// The message is recorded even for a null list, so it still counts in hasMessages and
		// hasErrorMessages. A later link for the same agent id replaces the earlier one.
		messages.add(licenseMessage);
		if ( allocationsList == null)
			return;
		Iterator iter = allocationsList.iterator();
		while (iter.hasNext()) {
			LicenseAllocation type = (LicenseAllocation) iter.next();
			componentToMessageMap.put(type.getAgentId(), licenseMessage);
		}
	}

	public List getMessages() {
		return Collections.unmodifiableList(messages);
	}

} // end LicenseComplianceMessages
