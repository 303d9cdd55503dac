package net.talvomex.gui.table.filter;

import org.jdom.Element;

/**
 * Lets a row pass when the value of its column equals the chosen value.
 */
public class SingleChoiceFilter extends AbstractFilter {

	private Object value;

	public SingleChoiceFilter(String filterViewName, Object value) {
		super(filterViewName);
		this.value = value;
	}

	public boolean filter(Object data) {
		return value == null ? data == null : value.equals(data);
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The value is written as its text; {@link SingleChoiceFilterUI} matches it back to its
	 * choices.
	 */
	public Element toElement() {
		Element filterElement = super.toElement();
		filterElement.setAttribute("value", String.valueOf(value));
		return filterElement;
	}
}
