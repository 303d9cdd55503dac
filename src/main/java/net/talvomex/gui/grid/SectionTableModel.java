package net.talvomex.gui.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree table model dividing the rows of a table model into named sections: a {@link RowSection}
 * starting at a row holds that row and those after it, up to the next section. Rows before the
 * first section stay at the top level.
 */
public class SectionTableModel extends GenericTreeTableModel {

	private List sections;

	public SectionTableModel(TableModel model) {
		super(model, true);
	}

	protected GroupingNode createRootNode(String rootName) {
		return new SectionNode(rootName);
	}

	private List getSections() {
		// the constructor of the base class already regroups
		if (sections == null) {
			sections = new ArrayList();
		}
		return sections;
	}

	public boolean doGroupsExist() {
		return !getSections().isEmpty();
	}

	protected void internalResetGrouping() {
		getSections().clear();
	}

	public void regroup() {
		GroupingNode rootNode = (GroupingNode) root;
		rootNode.removeAllChildren();
		List sorted = new ArrayList(getSections());
		Collections.sort(sorted);
		DefaultMutableTreeNode current = rootNode;
		int next = 0;
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			while (next < sorted.size() && ((RowSection) sorted.get(next)).getStartIndex().intValue() <= row) {
				current = new SectionNode(sorted.get(next++));
				rootNode.add(current);
			}
			current.add(new LeafNode(row));
		}
		// sections starting past the last row stay empty
		while (next < sorted.size()) {
			rootNode.add(new SectionNode(sorted.get(next++)));
		}
	}

	/**
	 * Adds the section, replacing one starting at the same row.
	 */
	public void addSection(RowSection section) {
		getSections().remove(section);
		getSections().add(section);
		regroupAndFire();
		EventListener[] listeners = listenerList.getListeners(GenericGroupingListener.class);
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof SectionGroupingListener) {
				((SectionGroupingListener) listeners[i]).sectionAdded(section);
			}
		}
	}

	public void renameSection(RowSection section, String name) {
		section.setName(name);
		GroupingNode rootNode = (GroupingNode) root;
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(i);
			if (node.getUserObject() == section) {
				fireTreeNodesChanged(this, new Object[] { root }, new int[] { i }, new Object[] { node });
			}
		}
		EventListener[] listeners = listenerList.getListeners(GenericGroupingListener.class);
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof SectionGroupingListener) {
				((SectionGroupingListener) listeners[i]).sectionRenamed(section);
			}
		}
	}

	public void addSectionGroupingListener(SectionGroupingListener listener) {
		listenerList.add(GenericGroupingListener.class, listener);
	}

	public void removeSectionGroupingListener(SectionGroupingListener listener) {
		listenerList.remove(GenericGroupingListener.class, listener);
	}

	/**
	 * Group node of a section; its user object is the {@link RowSection}.
	 */
	public class SectionNode extends GroupingNode {
		public SectionNode(Object userObject) {
			super(userObject);
		}
	}
}
