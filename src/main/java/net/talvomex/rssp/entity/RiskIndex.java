/*
 * Holds a tag name, a severity and a one-character type, fixed at construction, as risk metadata
 * for event arrays.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * Instances of this class contain risk index meta data associated with event
 * arrays.
 */
public class RiskIndex implements Serializable {

	private String strTagName = ""; //$NON-NLS-1$
	private int iSeverity = 0;
	private char cType = ' ';

	public RiskIndex() {

	}

	public RiskIndex(String strTagName, int iSeverity, char cType) {
		this.strTagName = strTagName;
		this.iSeverity = iSeverity;
		this.cType = cType;
	}

	public String getTagName() {
		return strTagName;
	}

	public int getSeverity() {
		return iSeverity;
	}

	public char getType() {
		return cType;
	}

	/**
	 * Equality checks only the tag name, so indexes that share a tag but differ in severity or
	 * type are equal.
	 */
	public boolean equals(Object object) {
		return (object != null && object instanceof RiskIndex && strTagName.equals(((RiskIndex) object).getTagName()));
	}

	public String toString() {
		return strTagName;
	}
}
