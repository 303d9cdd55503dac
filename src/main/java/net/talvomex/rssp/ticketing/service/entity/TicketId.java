/*
 * Holds two string IDs for one ticket, a native one and a foreign one. They are set together
 * through the two-argument constructor or separately through the setters.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.io.Serializable;

public class TicketId implements Serializable {
	
	private String nativeId;
	private String foreignId;
	
	/**
	 * Values are stored as given, with no checks, so either one may be null.
	 */
	public TicketId(String nativeId, String foreignId) {
		
		this.nativeId = nativeId;
		this.foreignId = foreignId;
		
	}

	public TicketId() {
		
	}



	/*
	 * Returns native_id String. 
	 * 
	 */
	public String getNativeId() {
		return nativeId;
	}

	/*
	 * Sets native_id String. 
	 * 
	 */
	public void setNativeId(String nativeId) {
		this.nativeId = nativeId;
	}

	/*
	 * Returns foreign_id String. 
	 * 
	 */
	public String getForeignId() {
		return foreignId;
	}

	/*
	 * Sets foreign_id String. 
	 * 
	 */
	public void setForeignId(String foreignId) {
		this.foreignId = foreignId;
	}	
	
	
	
 
}
