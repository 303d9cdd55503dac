/*
 * Pairs a status name with an integer used to sort statuses; toString returns the bare name for
 * display.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

public class StatusSort implements Comparable, Serializable {
	private String statusName;
	private Integer sortOrder;
	
	public StatusSort(String statusName, int sortOrder) {
		this.statusName=statusName;
		this.sortOrder= new Integer(sortOrder);
	}
	
	/**
	 * Orders by sortOrder alone, while equals compares statusName alone, so two items can compare
	 * as 0 yet be unequal. Any argument that is not a StatusSort throws ClassCastException.
	 */
	public int compareTo(Object obj1) {
		StatusSort s1 = (StatusSort) obj1;
		return this.getSortOrder().compareTo(s1.getSortOrder());
	}
	
	public Integer getSortOrder() {
		return sortOrder;
	}
	
	public String getStatusName() {
		return statusName;
	}
	
	public String toString() {
		return statusName;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof StatusSort)) {
			return false;
		}
		StatusSort ss = (StatusSort)obj;
		if (ss.getStatusName().equals(statusName)) {
			return true;
		} else {
			return false;
		}

	}
    /**
     * Combines both fields as 31 times the name hash plus the order hash.
     */
    public int hashCode() {
        int result;
        result = (statusName != null ? statusName.hashCode() : 0);
        result = 31 * result + (sortOrder != null ? sortOrder.hashCode() : 0);
        return result;
    }
}
