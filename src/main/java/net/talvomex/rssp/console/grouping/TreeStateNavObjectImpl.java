/*
 * Holds one history entry for the grouping tree view. It wraps another navigation entry and takes
 * that entry's factory name, then adds the tree's saved expansion and selection memento, the
 * divider position and two toggles. getTreeRows and getSiteMemento read the memento, so
 * setGroupingTreeState must be called before either. dispose passes straight to the wrapped entry,
 * and equality and hashing combine the superclass's result with the memento and the wrapped entry.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.console.history.NavigationObject;

public class TreeStateNavObjectImpl extends NavigationObject implements TreeStateNavObject {
    private NavigationObject wrappedViewState;
    private int treeDividerLocation;
    private TreeStateMemento treeStateMemento;
    private boolean autoRefreshOn;
    private boolean recursionOn;

    public TreeStateNavObjectImpl(NavigationObject view) {
        super(view.getFactoryName());
        this.wrappedViewState = view;
    }

    public boolean isAutoRefreshOn() {
        return autoRefreshOn;
    }

    public boolean isRecursionOn() {
        return recursionOn;
    }

    public void setAutoRefreshOn(boolean autoRefreshOn) {
        this.autoRefreshOn = autoRefreshOn;
    }

    public void setRecursionOn(boolean recursionOn) {
        this.recursionOn = recursionOn;
    }

    public TreeStateMemento getGroupingTreeState() {
        return treeStateMemento;
    }

    public void setGroupingTreeState(TreeStateMemento treeStateMemento) {
        this.treeStateMemento = treeStateMemento;
    }

    /**
     * Counts rows as the size of the memento's expansion list, so with no memento set this throws
     * a NullPointerException.
     */
    public int getTreeRows(){
        return treeStateMemento.getExpansionList().size();
    }

    public void setTreeDividerLocation(int treeDividerLocation) {
        this.treeDividerLocation = treeDividerLocation;
    }

    public int getTreeDividerLocation() {
        return treeDividerLocation;
    }

    public NavigationObject getWrappedViewState() {
        return wrappedViewState;
    }

    /**
     * Gets the first site memento in the selected path of the tree memento.
     *
     * @return the first site memento, or null if there is none
     */
    public SiteMemento getSiteMemento() {
        // Scans from index 0 and stops at the first SiteMemento; a null path skips the loop and
        // yields null.
        Object[] selectedPath = treeStateMemento.getSelectedUserObjectPath();
        for (int i = 0; selectedPath != null && i < selectedPath.length; i++) {
            Object o = selectedPath[i];
            if (o instanceof SiteMemento) return (SiteMemento) o;
        }
        return null;
    }

    public void dispose() {
        wrappedViewState.dispose();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        if (!super.equals(o)) return false;

        TreeStateNavObjectImpl that = (TreeStateNavObjectImpl) o;

        // A null memento matches only another null memento.
        if (treeStateMemento != null ? !treeStateMemento.equals(that.treeStateMemento) : that.treeStateMemento != null) return false;
        // Once the mementos match, two entries are equal when their wrapped view states are
        // equal.
        if (wrappedViewState != null && wrappedViewState.equals(that.wrappedViewState)) return true;

        // Also reached when this entry's wrapped state is null, so such an entry equals only
        // itself.
        return false;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Null fields add 0; these are the same two fields that equals compares beyond the
        // superclass check.
        result = 31 * result + (wrappedViewState != null ? wrappedViewState.hashCode() : 0);
        result = 31 * result + (treeStateMemento != null ? treeStateMemento.hashCode() : 0);
        return result;
    }
}
