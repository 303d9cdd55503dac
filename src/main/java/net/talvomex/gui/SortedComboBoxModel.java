package net.talvomex.gui;

import java.util.Collection;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;

/**
 * A sorted version of the DefaultComboBoxModel
 * 
 */
public class SortedComboBoxModel extends DefaultComboBoxModel {
	private Comparator comparator = null;

	/**
	 * Creates a new SortedComboBoxModel object.
	 */
	public SortedComboBoxModel() {
		this(new StringComparator());
	}
	
	public SortedComboBoxModel(Comparator aComparator) {
		comparator = aComparator;
	}

	/**
	 * Creates a new SortedComboBoxModel object.
	 */
	public SortedComboBoxModel(Object[] items) {
		// Array and collection constructors always use the case-insensitive toString ordering.
		this(new StringComparator());

		for (int i = 0; i < items.length; i++)
			addElement(items[i]);
	}

	/**
	 * Creates a new SortedComboBoxModel object.
	 */
	public SortedComboBoxModel(Collection items) {
		this(items.toArray());
	}

	public void refresh(int index) {
		fireContentsChanged(this,index,index);
	}
	
	/**
	 * Linear insertion before the first larger element; equal elements go after existing ones,
	 * keeping insertion order among ties.
	 */
	public void addElement(Object element) {
		int size = getSize();

		// Determine where to insert element to keep model in sorted order
		for (int i = 0; i < size; i++) {
			Object current = getElementAt(i);

			
			// Order is only kept if elements are added through this method; inserting at an index
			// bypasses it.
			if (comparator.compare(element,current) < 0) {
				insertElementAt(element, i);
				return;
			}
		}

		// Insert element at the end of the list
		insertElementAt(element, size);
	}

	static class StringComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			// Compares toString() in lower case, so null elements fail here.
			String lowStr1 = o1.toString().toLowerCase();
			String lowStr2 = o2.toString().toLowerCase();
			return lowStr1.compareTo(lowStr2);
		}
	}
}
