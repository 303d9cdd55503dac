package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * The category (global filter) an event falls in, as the analysis views show it: its name and
 * description. Categories that Fusion creates are named after the signature tag they stand for,
 * followed by a "~" and a distinguishing part.
 */
public class GlobalFilterCreator implements Comparable, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String description;

	public GlobalFilterCreator(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public boolean isCreatedByFusion() {
		return name != null && name.indexOf('~') > 0;
	}

	public int compareTo(Object o) {
		return toString().compareTo(o.toString());
	}

	public boolean equals(Object o) {
		return o instanceof GlobalFilterCreator && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * The name is the text the category is shown and filtered by.
	 */
	public String toString() {
		return name == null ? "" : name;
	}
}
