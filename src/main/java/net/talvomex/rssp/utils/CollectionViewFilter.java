package net.talvomex.rssp.utils;

/**
 * Filter in the sense of filtering invisible collection elements
 *
 */
public interface CollectionViewFilter {

	/**
	 *
	 * @param o checked object
	 * @return <code>true</code> iff should be included
	 */
	boolean filter( Object o);
}
