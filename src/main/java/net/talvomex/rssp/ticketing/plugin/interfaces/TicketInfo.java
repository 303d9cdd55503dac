/*
 * Exposes only a ticket's synopsis, as a String.
 */
package net.talvomex.rssp.ticketing.plugin.interfaces;

public interface TicketInfo {

	public String getSynopsis(); 
	
}
