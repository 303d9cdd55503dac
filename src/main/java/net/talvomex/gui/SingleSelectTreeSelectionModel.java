/*
 * A tree selection model limited to one selected path. Its removeSelectionPaths does nothing, so
 * calls to it leave the current selection unchanged.
 */
package net.talvomex.gui;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SingleSelectTreeSelectionModel extends DefaultTreeSelectionModel {

	public SingleSelectTreeSelectionModel() {
		setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	@Override
	public void removeSelectionPaths(TreePath[] paths) {
	}
}
