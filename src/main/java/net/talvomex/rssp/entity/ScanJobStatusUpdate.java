package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;

/**
 * Message to clients carrying a scan job status update.
 *  
 */
public class ScanJobStatusUpdate extends IssMessage {

	/**
	 * Both arguments are passed unchanged to IssMessage.
	 */
	public ScanJobStatusUpdate(Object changedEntity, String type) {
		super(changedEntity, type);
	}
}
