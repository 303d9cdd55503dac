/*
 * A list data element whose formatted start and end values are the strings given at construction,
 * returned unchanged.
 */
package net.talvomex.rssp.console.analysis.filters;

public class FilterListDataElement extends AbstractFilterListDataElement {

	public FilterListDataElement(String startValue, String endValue,
			String operation) {
		super(startValue, endValue, operation);
	}

	@Override
	protected String getFormattedStartValue() {
		return startValue;
	}

	@Override
	protected String getFormattedEndValue() {
		return endValue;
	}
}
