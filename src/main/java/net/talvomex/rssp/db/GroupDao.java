/*
 * Queries the group tree, which is stored as rows linked by parentId, with every query aliasing
 * the group entity as "aGroup". Tree walks recurse through findChildren, one query per visited
 * group. getAllSubGroups collects a group and all its descendants, and findDeployedOrScheduled
 * hands that list to PolicyVersionDao. hasPolicyRepository asks PolicyRepositoryDao about each
 * group in turn until one has a repository.
 */
package net.talvomex.rssp.db;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class GroupDao extends JpaDaoImpl<Group> {

    private static final String OBJECT_ALIAS = "aGroup";

    public GroupDao(EntityManager entityManager) {
        super(Group.class);
        this.entityManager = entityManager;
    }
    @Override
    public QuickQuery createQuickQuery() {
        return super.createQuickQuery().alias(OBJECT_ALIAS);
    }

    public Group findParent(Group group) {
        // Returns null without querying when the group has no parentId.
        return group.getParentId() != null ? findSingle(createQuickQuery().where(OBJECT_ALIAS + ".id = ?1", group.getParentId())) : null;
    }

    public List<Group> findChildren(Group group) {
        // A null group selects the groups that have no parent.
        if (group != null) {
            return find(createQuickQuery().where(" " + OBJECT_ALIAS + ".parentId = ?1 ", group.getId()));
        } else {
            return find(createQuickQuery().where(" agroup.parentId IS null"));
        }
    }

    public List<Group> findByName(String name) {
        return find(createQuickQuery().where(OBJECT_ALIAS + ".name = ?1", name));
    }

    public Group findRootGroup() {
        List<Group> groups = findChildren(null);
        // When several groups lack a parent, only the first one returned is used; with none, null.
        return groups.size() > 0 ? groups.get(0) : null;
    }

    /**
     * Depth-first search that stops at the first group, this one or any descendant, with a
     * repository.
     */
    public boolean hasPolicyRepository(Group group) {
        PolicyRepositoryDao repositoryDao = new PolicyRepositoryDao(entityManager);
        if (repositoryDao.findByGroup(group) != null) {
            return true;
        }
        List<Group> children = findChildren(group);
        for (Group child : children) {
            if (hasPolicyRepository(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result lists the group itself first, then descendants depth-first: for root R with
     * children A and B, and C under A, it is [R, A, C, B].
     */
    public List<Group> getAllSubGroups(Group group) {
        ArrayList<Group> groups = new ArrayList<Group>();
        groups.add(group);
        return getAllSubGroups(group, groups);
    }

    /**
     * Appends into the shared list passed down through each recursive call and returns that same
     * list.
     */
    private List<Group> getAllSubGroups(Group group, ArrayList<Group> currentSubgroups) {
        List<Group> children = findChildren(group);
        for (Group child : children) {
            currentSubgroups.add(child);
            getAllSubGroups(child, currentSubgroups);
        }
        return currentSubgroups;
    }

    public List<PolicyVersion> findDeployedOrScheduled(Group group) {
        List<Group> groups = getAllSubGroups(group);
        return new PolicyVersionDao(entityManager).getDeployedOrScheduledVersions(groups, null);
    }

}
