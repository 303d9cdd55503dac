package net.talvomex.rssp.ccengine.applicationdata;

import java.io.Serializable;

/**
 *	This is a wrapper class for boolean to provide synchronized
 *	access in a multi threaded environment.
 */
public class SynchronizedBoolean implements Serializable
{
	/**
	 * Reads and writes go through the synchronized accessors, which lock on this object.
	 */
	boolean 				m_bValue;

	public SynchronizedBoolean(){ m_bValue = false; }
	public SynchronizedBoolean(boolean b){ m_bValue = b;}
	public boolean equals(boolean b){ return(getValue() == b); }
	public boolean equals(SynchronizedBoolean b){ return(getValue() == b.getValue()); }
	
	public synchronized boolean getValue(){ return(m_bValue); }
	public synchronized void setValue(boolean b){
	
		m_bValue  = b;
	}
	
	
	public boolean equals(Object o){
		// Matches by class name, so instances of subclasses never compare equal to this class.
		if(o != null &&	o.getClass().getName().equals(getClass().getName())){
		
			return(equals((SynchronizedBoolean)o));
	
		}else{
		
			return(false);
		}
	}
}
