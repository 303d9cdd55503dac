/*
 * Grouping listener that also receives each newly grouped column through groupingAdded.
 */
package net.talvomex.gui.grid;

public interface GridGroupingListener extends GenericGroupingListener {
	void groupingAdded(SortableTableColumn column);
}
