/*
 * Takes a collection of items and returns the ones the filter keeps.
 */
package net.talvomex.gui;

import java.util.Collection;

public interface SelectionFilter {

	public Collection filterItems(Collection allItems);

}
