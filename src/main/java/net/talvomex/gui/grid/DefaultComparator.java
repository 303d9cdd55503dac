package net.talvomex.gui.grid;

import java.util.Comparator;

/**
 * Orders cell values for sorting and grouping: nulls first, text without regard to case (ties
 * broken by case), other values of one type by their natural order, values of different types by
 * their text.
 */
public class DefaultComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}
		if (o1 instanceof String && o2 instanceof String) {
			int result = String.CASE_INSENSITIVE_ORDER.compare((String) o1, (String) o2);
			return (result != 0) ? result : ((String) o1).compareTo((String) o2);
		}
		if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
			return ((Comparable) o1).compareTo(o2);
		}
		if (o2 instanceof Comparable && o2.getClass().isInstance(o1)) {
			return -((Comparable) o2).compareTo(o1);
		}
		return compare(o1.toString(), o2.toString());
	}
}
