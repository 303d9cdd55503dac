package net.talvomex.rssp.entity.report;

import java.io.Serializable;

/**
 * One of the values a report parameter can be chosen from, with its label.
 */
public class ParameterOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String label;
	private final Object value;

	public ParameterOption(String label, Object value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The label is what a combo box shows.
	 */
	public String toString() {
		return label;
	}
}
