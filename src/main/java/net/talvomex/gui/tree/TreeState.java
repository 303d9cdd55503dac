package net.talvomex.gui.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.talvomex.gui.table.SelectionTrackable;

/**
 * What a user has done to a tree table, kept so it can be done again after the rows are rebuilt:
 * the primary keys of the selected rows and the expanded nodes (each as the path of user objects
 * from the root).
 */
public class TreeState {

	private SelectionTrackable model;

	private Set selectedKeys;

	private List expandedPaths;

	/**
	 * @param model the model giving the rows' primary keys, used to find the rows to select again;
	 *            may be null for a state that is only kept
	 */
	public TreeState(SelectionTrackable model, Set selectedKeys, List expandedPaths) {
		this.model = model;
		this.selectedKeys = new HashSet(selectedKeys);
		this.expandedPaths = new ArrayList(expandedPaths);
	}

	public Set getSelectedKeys() {
		return new HashSet(selectedKeys);
	}

	/**
	 * Each path is an <code>Object[]</code> of user objects from the root.
	 */
	public List getExpandedPaths() {
		return new ArrayList(expandedPaths);
	}

	/**
	 * Returns the rows of the model whose primary keys were selected, none without a model.
	 */
	public int[] getSelectedRows() {
		List rows = new ArrayList();
		if (model != null && model.isSelectionTrackingSupported()) {
			for (int row = 0; row < model.getRowCount(); row++) {
				if (selectedKeys.contains(model.getPrimaryKey(row))) {
					rows.add(Integer.valueOf(row));
				}
			}
		}
		int[] result = new int[rows.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer) rows.get(i)).intValue();
		}
		return result;
	}
}
