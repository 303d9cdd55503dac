/*
 * Pairs a TicketId with a revision id string to name one ticket revision; the constructor sets
 * both, and the class offers only getters.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

public class TicketRevisionIdentifier implements Serializable {

	protected TicketId ticketId;
	protected String revisionId;

	public TicketRevisionIdentifier(TicketId ticketId, String revisionId) {
		this.ticketId = ticketId;
		this.revisionId = revisionId;
	}

	public TicketId getTicketId() {
		return ticketId;
	}

	public String getRevisionId() {
		return revisionId;
	}
}
