/*
 * Wraps a Comparable cell value together with the tree-table data that travels with it. It orders
 * cells so tables can sort them, comparing strings case-insensitively and placing null values
 * first.
 */
package net.talvomex.rssp.web.beans;

public class RenderableTableData implements Comparable {

	Comparable renderable;
	int occurancesInSubtree = 0;
	boolean directDescendant = false;
	boolean isRecursion = false;

	public RenderableTableData(Comparable c, int occurances,
				boolean descendant, boolean recursion) {
		renderable = c;
		occurancesInSubtree = occurances;
		directDescendant = descendant;
		isRecursion = recursion;
	}

	public Object getRenderable() {
		return renderable;
	}

	public boolean isRecursionOn() {
		return isRecursion;
	}

	public int getOccurancesInSubtree() {
		return occurancesInSubtree;
	}

	public boolean isDirectDescendant() {
		return directDescendant;
	}

	/**
	 * A null value prints as empty text.
	 */
	public String toString() {
		return renderable == null ? "" : renderable.toString();
	}

	/**
	 * Null sorts before non-null, and two nulls compare equal. Comparing "apple" with "Banana"
	 * compares "apple" with "banana", which is negative. Other values use their own compareTo, and
	 * any argument that is not a RenderableTableData throws ClassCastException.
	 */
	public int compareTo(Object o) {
		if (o instanceof RenderableTableData && o != null) {
			// If this value is a String and the other value is not null, the other value is cast
			// to String as well; a non-String there throws ClassCastException.
			if (renderable instanceof String
						&& ((RenderableTableData) o).getRenderable() != null) {
				String stringToCompare = ((String) ((RenderableTableData) o)
							.getRenderable()).toLowerCase();
				String currentStringVal = ((String) renderable).toLowerCase();
				return currentStringVal
							.compareTo(stringToCompare);
			} else if (renderable == null
						&& ((RenderableTableData) o).getRenderable() == null) {

				return 0;
			} else if (renderable == null
						&& ((RenderableTableData) o).getRenderable() != null) {

				return -1;
			} else if (renderable != null
						&& ((RenderableTableData) o).getRenderable() == null) {

				return 1;
			}

			return renderable.compareTo(((RenderableTableData) o)
						.getRenderable());

		}

		throw new java.lang.ClassCastException();

	}
}
