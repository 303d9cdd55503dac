/*
 * Holds one tree row: the managed node, its offline agent count, and the node's name taken at
 * construction, which toString returns as the tree label.
 */
package net.talvomex.rssp.console.summary;

import net.talvomex.rssp.console.grouping.ManagedObject;

public class OfflineAgentsData {

    private String groupName;
    private Integer offlineCount;
    private ManagedObject node;

    public OfflineAgentsData(ManagedObject node, Integer offlineCount) {

        this.groupName = node.getName();
        this.offlineCount = offlineCount;
        this.node = node;

    }

    public String toString() {

        return groupName;

    }

    public ManagedObject getNode() {

        return node;
    }

    public Integer getCount() {

        return offlineCount;
    }

}
