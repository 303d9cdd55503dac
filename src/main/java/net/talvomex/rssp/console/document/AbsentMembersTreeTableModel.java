package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import net.talvomex.gui.grid.DefaultComparator;
import net.talvomex.gui.grid.GenericTreeTableModel;
import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.grid.SortableTreeTableModel;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.rssp.entity.policy.MayBeAbsent;

/**
 * Represents a 2 level tree model with policies or deployments that are still assigned to the target but
 * the target may not necessarily be a member of the group assigning the policy for example.
 */
public class AbsentMembersTreeTableModel extends SortableTreeTableModel {

    private final String absentMembersLabel;

    /**
     * Constructor.
     * @param tableModel the backing TableModel
     * @param absentMembersLabel the grouping label
     */
    public AbsentMembersTreeTableModel(TableModel tableModel, String absentMembersLabel) {
        super(tableModel);
        this.absentMembersLabel = absentMembersLabel;
    }

    private SelectionTrackable getSelectionTrackable() {
        return (SelectionTrackable) tableModel;
    }

    /**
     * The root is a GroupingNodeImpl keyed TRUE (members), so getRootNode's cast holds and the
     * absent group (FALSE) never equals it.
     */
    protected GenericTreeTableModel.GroupingNode createRootNode(String userObject) {
        return new GroupingNodeImpl(Boolean.TRUE);
    }

    private GroupingNodeImpl getRootNode() {
        return (GroupingNodeImpl) root;
    }

    /**
     * Every column gets the comparator that keeps absent-member groups after the current members.
     */
    protected SortableTableColumn createColumn(int columnIndex) {
        SortableTableColumn tableColumn = super.createColumn(columnIndex);
        tableColumn.setDelegateComparator(new AbsentMembersTableComparator(new DefaultComparator(), tableColumn, true));
        return tableColumn;
    }

    /**
     * True when at least one row's primary key reports isAbsent() as true.
     */
    public boolean doGroupsExist() {
        return !getMemberIndicies(true).isEmpty();
    }

    protected void internalResetGrouping() {
        // nothing to do
    }

    /**
     * Rebuilds the tree from scratch. Current members become direct leaves of the root, and absent
     * ones go under a single extra group added only if any exist.
     */
    public void regroup() {
        getRootNode().removeAllChildren();
        // add current members as children to the root
        GroupingNodeImpl currentNode = getRootNode();
        addChildNodes(currentNode, getMemberIndicies(false));

        // add a grouping node
        List<Integer> absentIndicies = getMemberIndicies(true);
        if (!absentIndicies.isEmpty()) {
            // add a grouping node holding the absent members
            currentNode = new GroupingNodeImpl(Boolean.FALSE);
            getRootNode().add(currentNode);
            addChildNodes(currentNode, absentIndicies);
        }

        sort(false);
    }

    /**
     * The backing model must be a SelectionTrackable whose primary keys are MayBeAbsent; otherwise
     * the casts throw ClassCastException. A null isAbsent() result would throw on unboxing.
     */
    private List<Integer> getMemberIndicies(boolean absent) {
        List<Integer> indicies = new ArrayList<Integer>();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            MayBeAbsent mayBeAbsentMemeber = (MayBeAbsent) getSelectionTrackable().getPrimaryKey(i);
            if (absent == mayBeAbsentMemeber.isAbsent()) {
                indicies.add(Integer.valueOf(i));
            }
        }
        return indicies;
    }

    private void addChildNodes(GroupingNodeImpl parentNode, List<Integer> leafNodeIndicies) {
        for (Integer index : leafNodeIndicies) {
            parentNode.add(new GenericTreeTableModel.LeafNode(index));
        }
    }

    /**
     * Special instance of the grouping node that encapsulates whether a collection of nodes are
     * only those that are currently a member, or if they are no longer a member (i.e. they are
     * still deployed but the member may have been removed from the group that assigned the
     * deployment).
     */
    public class GroupingNodeImpl extends GenericTreeTableModel.GroupingNode {
        private Boolean created;

        public GroupingNodeImpl(Boolean deployed) {
            super("GroupNode - " + deployed);
            created = deployed;
        }

        /**
         * Every grouping node shows the same label, including the root.
         */
        public String toString() {
            return absentMembersLabel;
        }

        /**
         * Equality depends only on the flag, so two nodes of the same kind compare equal whichever
         * table they belong to.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            GroupingNodeImpl that = (GroupingNodeImpl) o;

            if (created != null ? !created.equals(that.created) : that.created != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return created != null ? created.hashCode() : 0;
        }
    }
}
