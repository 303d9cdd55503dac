/*
 * Holds one object together with a count of how often it has been seen.
 */
package net.talvomex.rssp.utils;

public class CollectionContainer {

	private int occurrence;
	private Object containedObject;

	public CollectionContainer (Object obj) {
		this.containedObject = obj;
		// Starts at 1 because construction counts the first sighting.
		this.occurrence = 1;
	}

	public Object getContainedObject() {
		return containedObject;
	}
	
	public int getOccurrence() {
		return occurrence;
	}
	
	public void incrementOccurence() {
		occurrence++;
	}
}
