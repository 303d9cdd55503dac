package net.talvomex.gui;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SortedListDataModel extends ListDataModel {

	private ListDataSorter sorter;

	public SortedListDataModel(ListDataSorter sorter) {
		this.sorter = sorter;
	}

	/** Inserts the element at its position in the sorter's order,
	 * or at the end of the data if that position can't be found.
	 */
	public boolean add(Object objectToAdd) {
		return internalAdd(objectToAdd, sorter.getSortedValues());
	}

	public boolean addAll(Collection c) {
		boolean returnVal = true;
		Iterator iterator = c.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			returnVal &= add(o);
		}
		return returnVal;
	}

	/**
	 * Walks the full sorted list alongside the model, advancing in the model only when both hold
	 * the same value; the new value goes at the current model index.
	 */
	protected boolean internalAdd(Object objectToAdd, List sortedList) {
		Iterator sortedAvailableValues = sortedList.iterator();
		int index = 0;

		/** Ensure we preserve the order of the values
		 * in the model, i.e. in must follow this example
		 * 
		 * TreeSet: 0,3,4,6,7
		 * Model: 3,6
		 * Add 4, now model is: 3,4,6
		 * 
		 */

		while (sortedAvailableValues.hasNext() && index < data.size()) {
			Object dataValue = data.get(index);
			Object availableValue = sortedAvailableValues.next();

			if (availableValue.equals(objectToAdd)) {
				super.add(index, objectToAdd);
				return true;
			} else if (availableValue.equals(dataValue)) {
				index++;
			}

		}

		// Nothing in the available list, add to the end
		return super.add(objectToAdd);

	}

}
