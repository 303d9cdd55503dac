package net.talvomex.rssp.console.grouping;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

import net.talvomex.rssp.console.document.AgentDeploymentNode;
import net.talvomex.rssp.console.document.PolicyDeploymentNode;
import net.talvomex.rssp.entity.Group;

/**
 * Comparator for ManagedObjects: groups come first (Active Directory groups
 * after the others, each sorted by name), followed by the remaining nodes.
 * 
 */
public class GroupComparator
  implements Comparator, Serializable
{
  /**
   * Ordering: groups first, with non-Active-Directory groups before Active Directory ones and each
   * set in collator order by name. Then non-groups, with the ungrouped node last and agent
   * deployment nodes before policy deployment nodes. All remaining nodes sort by name ignoring
   * case.
   */
  public int compare(Object obj1, Object obj2)
  {
    ManagedObject mo1 = (ManagedObject) obj1;
    ManagedObject mo2 = (ManagedObject) obj2;
    if (mo1.isGroup() && mo2.isGroup()) {
      GroupNode gn1 = (GroupNode) mo1;
      GroupNode gn2 = (GroupNode) mo2;
      // Both objects are cast to GroupNode, so any ManagedObject reporting isGroup must be a
      // GroupNode.
      if (gn1.getGroup().isActiveDirGroup() && !gn2.getGroup().isActiveDirGroup())
        return 1;
      if (!gn1.getGroup().isActiveDirGroup() && gn2.getGroup().isActiveDirGroup())
        return -1;
      else
        return Collator.getInstance().compare(((Group) mo1.getUserObject()).getName(), ((Group)
            mo2.getUserObject()).getName());
    }
    // put the hosts always at the end
    else if (mo1.isGroup() && !mo2.isGroup())
      return -1;
    else if (!mo1.isGroup() && mo2.isGroup())
      return 1;
    // put the ungrouped group at the end
    else if (mo1.isUngrouped())
      return 1;
    else if (mo2.isUngrouped())
      return -1;
    // AgentDeploymentNode should be above PolicyDeploymentNode
    else if (mo1 instanceof AgentDeploymentNode && mo2 instanceof PolicyDeploymentNode)
      return -1;
    else if (mo1 instanceof PolicyDeploymentNode && mo2 instanceof AgentDeploymentNode)
      return 1;
    else {
      // compare names, ignoring case
      return mo1.getName().compareToIgnoreCase(mo2.getName());
    }
  }

  /**
   * All instances are stateless, so any two are equal. hashCode is not overridden to match.
   */
  public boolean equals(Object obj)
  {
    return obj instanceof GroupComparator;
  }

}
