/*
 * One filter entry, made of an operation code with a start value and an optional end value, plus
 * its display text and value equality. The create factory picks the concrete class from the
 * instance name.
 */
package net.talvomex.rssp.console.analysis.cpe;

public abstract class AbstractFilterListDataElement {

	protected String startValue;
	protected String endValue;
	protected String operation;
	protected String specialValue;

	public String getStartValue () {
		return startValue;
	}

	public String getEndValue () {
		return endValue;
	}

	public String getOperation () {
		return operation;
	}

	protected abstract String getFormattedStartValue ();

	protected abstract String getFormattedEndValue ();

	/**
	 * BETWEEN shows "start - end", IN shows "= start", NOT IN shows "!= start", and the comparison
	 * codes are prefixed by themselves. Any other code shows only the formatted start value.
	 */
	public String toString () {
		if (operation.equals ("BETWEEN")) {
			return getFormattedStartValue () + " - " + getFormattedEndValue ();
		} else if (operation.equals ("IN")) {
			return "= " + getFormattedStartValue ();
		} else if (operation.equals (">")) {
			return "> " + getFormattedStartValue ();
		} else if (operation.equals (">=")) {
			return ">= " + getFormattedStartValue ();
		} else if (operation.equals ("<=")) {
			return "<= " + getFormattedStartValue ();
		} else if (operation.equals ("<")) {
			return "< " + getFormattedStartValue ();
		} else if (operation.equals ("NOT IN")) {
			return "!= " + getFormattedStartValue ();
		} else {
			return getFormattedStartValue ();
		}
	}

	/**
	 * Equality covers start, end and operation but not specialValue, and listModel.contains relies
	 * on it to skip duplicates. The argument is cast without a type check, so it must be an
	 * AbstractFilterListDataElement.
	 */
	public boolean equals (Object element) {
		return startValue.equals (((AbstractFilterListDataElement) element).startValue) &&
			endValue.equals (((AbstractFilterListDataElement) element).endValue)
			 && operation.equals (((AbstractFilterListDataElement) element).operation);
	}

	public static AbstractFilterListDataElement create (String startValue, String endValue, 
		String operation, String name) {
		// Any name containing the substring cvssType anywhere gets CvssFilterListDataElement;
		// every other name gets FilterListDataElement.
		if (name.contains ("cvssType")) {
			return new CvssFilterListDataElement (startValue, endValue, operation);
		} else {
			return new FilterListDataElement (startValue, endValue, operation);
		}
	}
	
}
