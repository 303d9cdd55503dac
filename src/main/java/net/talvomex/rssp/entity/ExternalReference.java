/*
 * Holds a title, source and external reference; equality looks at the title alone, while ordering
 * falls back to source and then reference only when this object's title, then source, is null.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * Immutable class 
 * 
 *
 */
public class ExternalReference implements Serializable, Comparable {
	
	String title = "";
	String source = "";
	String externalRef = "";
	
	public ExternalReference(String title, String source, String externalRef) {
		this.title = title;
		this.source = source;
		this.externalRef = externalRef;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getExternalRef() {
		return externalRef;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof ExternalReference)) return false;
		
		ExternalReference ef = (ExternalReference)obj;
		
		// A null title on the other object is never equal, even when this title is null too.
		if (ef.getTitle() == null) return false;
		
		//Since title has to be non-null for the object to be valid, thats what it compares on.
		if (ef.getTitle().equals(title)) return true;
		
		return false;
	}

	public int compareTo(Object o) {
		
		// Any other type throws instead of being ordered, and when all three of this object's
		// strings are null the result is -1.
		if (!(o instanceof ExternalReference)) throw new RuntimeException("Not same object type, can not sort.");
		
		ExternalReference er = (ExternalReference)o;
		
		String title = getTitle();		
		if (title != null) return title.compareTo(er.getTitle());
		
		String source = getSource();
		if (source != null) return source.compareTo(er.getSource());
		
		String ref = getExternalRef();
		if (ref != null) return ref.compareTo(er.getExternalRef());
		
		return -1;
	}

}
