package net.talvomex.gui;

import java.util.List;

/**
 * Contract for returning a copy of the specified data sorted. The returned
 * sorted data should be considered read-only since it may be immutable or
 * shared.
 */
public interface ListDataSorter {
	/**
	 * Return a copy of the specified data sorted. The returned data may be
	 * mutable or immutable and may be shared - do not assume it is a mutable
	 * copy.
	 * 
	 * @return The sorted copy
	 */
	List getSortedValues();
}

//eof ListDataSorter
