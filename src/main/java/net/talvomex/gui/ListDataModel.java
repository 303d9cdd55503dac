package net.talvomex.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractListModel;

/**
 * A <code>ListModel</code> that is also a <code>java.util.List</code>: the list operations change
 * the data and tell the list's listeners which interval was added, removed or changed.
 */
public class ListDataModel extends AbstractListModel implements List {

	protected List data;

	public ListDataModel() {
		this(new ArrayList());
	}

	/**
	 * The model works on the given list itself, not on a copy.
	 */
	public ListDataModel(List listData) {
		this.data = listData;
	}

	/**
	 * Makes the model work on the given list (itself, not a copy) in place of its data.
	 */
	public void setList(List listData) {
		int oldSize = data.size();
		data = listData;
		if (oldSize > 0) {
			fireIntervalRemoved(this, 0, oldSize - 1);
		}
		if (data.size() > 0) {
			fireIntervalAdded(this, 0, data.size() - 1);
		}
	}

	/**
	 * Returns the list the model works on.
	 */
	public List getOriginalList() {
		return data;
	}

	// ListModel

	public int getSize() {
		return data.size();
	}

	public Object getElementAt(int index) {
		return data.get(index);
	}

	// List: queries

	public int size() {
		return data.size();
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public boolean contains(Object o) {
		return data.contains(o);
	}

	public boolean containsAll(Collection c) {
		return data.containsAll(c);
	}

	public Object get(int index) {
		return data.get(index);
	}

	public int indexOf(Object o) {
		return data.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return data.lastIndexOf(o);
	}

	public Object[] toArray() {
		return data.toArray();
	}

	public Object[] toArray(Object[] a) {
		return data.toArray(a);
	}

	public Iterator iterator() {
		return listIterator(0);
	}

	public ListIterator listIterator() {
		return listIterator(0);
	}

	/**
	 * Changes made through the iterator are told to the listeners like the list operations.
	 */
	public ListIterator listIterator(final int index) {
		final ListIterator it = data.listIterator(index);
		return new ListIterator() {
			private int last = -1;

			public boolean hasNext() {
				return it.hasNext();
			}

			public Object next() {
				last = it.nextIndex();
				return it.next();
			}

			public boolean hasPrevious() {
				return it.hasPrevious();
			}

			public Object previous() {
				last = it.previousIndex();
				return it.previous();
			}

			public int nextIndex() {
				return it.nextIndex();
			}

			public int previousIndex() {
				return it.previousIndex();
			}

			public void remove() {
				it.remove();
				fireIntervalRemoved(ListDataModel.this, last, last);
				last = -1;
			}

			public void set(Object o) {
				it.set(o);
				fireContentsChanged(ListDataModel.this, last, last);
			}

			public void add(Object o) {
				int at = it.nextIndex();
				it.add(o);
				fireIntervalAdded(ListDataModel.this, at, at);
				last = -1;
			}
		};
	}

	public List subList(int fromIndex, int toIndex) {
		return data.subList(fromIndex, toIndex);
	}

	// List: changes

	public boolean add(Object o) {
		int index = data.size();
		boolean added = data.add(o);
		if (added) {
			fireIntervalAdded(this, index, index);
		}
		return added;
	}

	public void add(int index, Object element) {
		data.add(index, element);
		fireIntervalAdded(this, index, index);
	}

	public boolean addAll(Collection c) {
		int index = data.size();
		boolean added = data.addAll(c);
		if (added) {
			fireIntervalAdded(this, index, data.size() - 1);
		}
		return added;
	}

	public boolean addAll(int index, Collection c) {
		boolean added = data.addAll(index, c);
		if (added) {
			fireIntervalAdded(this, index, index + c.size() - 1);
		}
		return added;
	}

	public Object set(int index, Object element) {
		Object old = data.set(index, element);
		fireContentsChanged(this, index, index);
		return old;
	}

	public Object remove(int index) {
		Object removed = data.remove(index);
		fireIntervalRemoved(this, index, index);
		return removed;
	}

	public boolean remove(Object o) {
		int index = data.indexOf(o);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	public boolean removeAll(Collection c) {
		int size = data.size();
		boolean changed = data.removeAll(c);
		if (changed) {
			fireIntervalRemoved(this, 0, size - 1);
			if (data.size() > 0) {
				fireIntervalAdded(this, 0, data.size() - 1);
			}
		}
		return changed;
	}

	public boolean retainAll(Collection c) {
		int size = data.size();
		boolean changed = data.retainAll(c);
		if (changed) {
			fireIntervalRemoved(this, 0, size - 1);
			if (data.size() > 0) {
				fireIntervalAdded(this, 0, data.size() - 1);
			}
		}
		return changed;
	}

	public void clear() {
		int size = data.size();
		data.clear();
		if (size > 0) {
			fireIntervalRemoved(this, 0, size - 1);
		}
	}

	public String toString() {
		return data.toString();
	}
}
