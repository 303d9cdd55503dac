/*
 * Adapts two lists to LongestCommonSubsequence by exposing their sizes and their elements by
 * index, with the from list as X and the to list as Y; the comparator, which may be null, goes to
 * the superclass unchanged.
 */
package net.talvomex.util;

import java.util.Comparator;
import java.util.List;

// Longest Common Subsequence of two lists.
public class ListLcsDiffer extends LongestCommonSubsequence {

	private List x;

	private List y;

	public ListLcsDiffer(List from, List to) {
		this(from, to, null);
	}

	public ListLcsDiffer(List from, List to, Comparator comparator) {
		super(comparator);
		this.x = from;
		this.y = to;
	}

	protected int lengthOfY() {
		return y.size();
	}

	protected int lengthOfX() {
		return x.size();
	}

	protected Object valueOfX(int index) {
		return x.get(index);
	}

	protected Object valueOfY(int index) {
		return y.get(index);
	}
}
