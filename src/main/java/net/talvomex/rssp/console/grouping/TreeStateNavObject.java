package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.console.history.NavigationObject;

/**
 * View state saved for navigation history: toggle flags, tree expansion and selection, divider
 * position, and the site.
 */
public interface TreeStateNavObject {
    public boolean isAutoRefreshOn();

    public boolean isRecursionOn();

    public void setAutoRefreshOn(boolean autoRefreshOn);

    public void setRecursionOn(boolean recursionOn);

    public TreeStateMemento getGroupingTreeState();

    public void setGroupingTreeState(TreeStateMemento groupingTreeState);

    public int getTreeRows();

    /**
     * The left hand divider location when we switched off this view
     * @param treeDividerLocation
     */
    public void setTreeDividerLocation(int treeDividerLocation);

    /**
     * Get the left hand divider location when we switched off a view.
     */
    public int getTreeDividerLocation();

    public NavigationObject getWrappedViewState();

    public SiteMemento getSiteMemento();
}
