/*
 * Holds a snapshot of an analysis view so it can be restored or compared as a history entry: the
 * persistence view plus row and column selection, scroll positions and tree path. A new element
 * starts with no selection, both scrolls at 0 and a one-element tree path of an empty string; the
 * setters fill in the rest. equals decides whether two entries show the same view and ignores
 * selection and scroll state.
 */
package net.talvomex.rssp.console.analysis;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import net.talvomex.rssp.entity.PersistenceView;

/**
 * Stores the state of an analysis view: the persistence view, the selection,
 * the scroll bar positions and the tree path.
 */
public class AnalysisHistoryElement {

	private PersistenceView persView;
	private List selectedRows;
	private int[] selectedColumns;
	private int vScrollBarValue;
	private int hScrollBarValue;
	private TreePath treePath;

	public AnalysisHistoryElement(PersistenceView persView) {
		super();
		this.persView = persView;
		selectedRows = null;
		selectedColumns = null;
		vScrollBarValue = 0;
		hScrollBarValue = 0;
		this.treePath = new TreePath("");
	}

	/**
	 * The persistence view is cloned and the selected rows copied into a new list, but the
	 * selected columns array and tree path are shared with the original, so changing that array's
	 * contents changes both.
	 */
	@Override
	protected Object clone() {
		PersistenceView cloneView = (PersistenceView)persView.clone();
		AnalysisHistoryElement clone = new AnalysisHistoryElement(cloneView);
		if (selectedRows != null) {
			List selRows = new ArrayList();
			selRows.addAll(selectedRows);
			clone.setSelectedRows(selRows);
		}
		clone.setSelectedColumns(selectedColumns);
		clone.setVScrollBarValue(vScrollBarValue);
		clone.setHScrollBarValue(hScrollBarValue);
		clone.setTreePath(treePath);
		return clone;
	}

	/**
	 * Compares the analysis mode, the filters, the tree path and the columns
	 * of two history elements.
	 *
	 * @param obj
	 * @return true if this item is the same as obj
	 */
	@Override
	public boolean equals(Object obj) {
		// Null and any other type are unequal.
		if(! (obj instanceof AnalysisHistoryElement) ) {
			return false;
		}

		AnalysisHistoryElement other = (AnalysisHistoryElement) obj;

		// analysis modes differ
		if (other.persView.getAnalysisModeType() != persView.getAnalysisModeType()) {
			return false;
		}

		// filters differ
		if (!other.persView.getFilters().equals(persView.getFilters())) {
			return false;
		}

		// A null tree path on the other element skips this check.
		if (other.treePath != null && !other.treePath.equals(treePath)) {
			return false;
		}
		
		// columns differ
		List col1 = other.persView.getColumns();
		List col2 = persView.getColumns();
		// Columns are compared by size and containment, ignoring order: [A, B] equals [B, A].
		if (col1.size() != col2.size()) {
			return false;
		}
		
		if (!col1.containsAll(col2)) {
			return false;
		}

		return true;
	}

	public PersistenceView getPersistenceView() {
		return persView;
	}

	public void setPersistenceView(PersistenceView persView) {
		this.persView = persView;
	}

	public void setSelectedRows(List selectedRows) {
		this.selectedRows = selectedRows;
	}

	public List getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedColumns(int[] selectedColumns) {
		this.selectedColumns = selectedColumns;
	}

	public int[] getSelectedColumns() {
		return selectedColumns;
	}

	public void setVScrollBarValue(int vScrollBarValue) {
		this.vScrollBarValue = vScrollBarValue;
	}

	public int getVScrollBarValue() {
		return vScrollBarValue;
	}

	public void setHScrollBarValue(int hScrollBarValue) {
		this.hScrollBarValue = hScrollBarValue;
	}

	public int getHScrollBarValue() {
		return hScrollBarValue;
	}

	public TreePath getTreePath() {
		return treePath;
	}

	public void setTreePath(TreePath treePath) {
		this.treePath = treePath;
	}

	@Override
	public String toString() {
		StringBuffer strbf = new StringBuffer("AnalysisHistoryElement: hash = ");
		strbf.append(this.hashCode());
		strbf.append(" vscroll = " + vScrollBarValue);
		strbf.append(" view = ");
		strbf.append(persView.getDescription());
		strbf.append(" treePath = " + treePath.toString());
		return strbf.toString();
	}
}
