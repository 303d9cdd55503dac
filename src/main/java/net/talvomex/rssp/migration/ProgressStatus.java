/*
 * Carries one progress report: message text, percentage, rate with its unit, a completion flag, a
 * time estimate and a file-copy flag that starts as true. Only setters for text, percentage and
 * the file-copy flag are here.
 */
package net.talvomex.rssp.migration;

public class ProgressStatus {

	String text = "";
	int percentage;
	double rate;
	String rateUnit;
	boolean completed;
	long estimateToComplete;
	boolean bFileCopy = true;

	public boolean isFileCopy() {
		return bFileCopy;
	}

	public void setIsFileCopy(boolean bFileCopy) {
		this.bFileCopy = bFileCopy;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setValue(int pValue) {
		percentage = pValue;

	}

	@Override
	public boolean equals(Object obj) {
		return ((obj!=null) && (obj instanceof ProgressStatus) && equals((ProgressStatus)obj));
	}

	/**
	 * Compares only percentage and estimateToComplete, so two reports with different text, rate or
	 * completion flag still count as equal.
	 */
	public boolean equals(ProgressStatus other) {
		return (other != null &&
				this.percentage == other.percentage &&
				this.estimateToComplete == other.estimateToComplete);
	}

}
