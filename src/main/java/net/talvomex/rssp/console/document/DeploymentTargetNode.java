/*
 * A tree node that wraps one DeploymentTarget and carries two flags: whether the user ticked it
 * and whether the renderer last found it enabled. Children added through add are kept sorted by
 * compareTo. That order puts groups before other targets, ordinary groups before directory groups,
 * groups by name and sensors by best host name. getTarget and getUsageScopes let the node stand in
 * for its target in usage-scope checks.
 */
package net.talvomex.rssp.console.document;

import java.util.Comparator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.UsageScopedObject;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.GroupDeploymentTarget;

import org.apache.commons.collections.comparators.ComparableComparator;

/**
 * Represents a node in the tree.
 */
public class DeploymentTargetNode extends DefaultMutableTreeNode implements Comparable, UsageScopedObject {

	private boolean isSelected = false;
    private boolean isEnabled = true;
	private DeploymentTarget target;
    private static Comparator comparator = new ComparableComparator();

    public DeploymentTargetNode(DeploymentTarget target) {
        super(target, true);
        this.target = target;
    }

    /**
     * Only a Boolean argument has an effect, and it becomes the selection flag. The tree's user
     * object stays the target given to the constructor.
     */
    public void setUserObject(Object userObject){
        if (userObject instanceof Boolean){
            isSelected = (Boolean)userObject;
        }
    }

    public boolean isSelected(){
        return isSelected;
    }

    public void setSelected(boolean selected){
        isSelected = selected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public DeploymentTarget getTarget() {
        // A group target is returned as its Group, so the selection list and the renderer see the
        // group itself rather than the wrapper.
        if (target instanceof GroupDeploymentTarget) {
            return ((GroupDeploymentTarget)target).getGroup();
        }
        return target;
    }

    public void setTarget(DeploymentTarget target) {
        this.target = target;
    }

    /**
	 * Overridden method to ensure sorting when sensors and groups are dynamically
	 * added to the containing node.
	 */
	public void add(MutableTreeNode newChild) {
		// Inserts before the first child that sorts equal or later, so among equal children the
		// newest comes first. With children A and C, adding B stops at C (index 1), giving A, B,
		// C.
		int index = findInsertionIndex(newChild);
		super.insert(newChild, index);
	}

	private int findInsertionIndex(MutableTreeNode newChild) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every existing child is cast to DeploymentTargetNode; any other node type throws
			// ClassCastException.
			DeploymentTargetNode node = (DeploymentTargetNode)getChildAt(i);
			if (comparator.compare(node, newChild) >= 0) {
				return i;
			}
		}
		return getChildCount();
	}

	/**
	 * @see net.talvomex.rssp.entity.UsageScopedObject#getUsageScopes()
	 */
	public List<UsageScope> getUsageScopes() {
		return target.getUsageScopes();
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// o must be a DeploymentTargetNode. Two non-group targets that are not both SensorInfo
		// compare as 0.
		DeploymentTargetNode target2 = (DeploymentTargetNode) o;
		if((getTarget() instanceof Group) && (target2.getTarget() instanceof Group)){
			Group g = (Group)getTarget();
			Group g2 = (Group)target2.getTarget();
			if(g.isActiveDirGroup() && !g2.isActiveDirGroup()){
				return 1;
			}else if(!g.isActiveDirGroup() && g2.isActiveDirGroup()){
				return -1;
			}

			return g.getName().compareTo(g2.getName());
		}else if((getTarget() instanceof Group) && !(target2.getTarget() instanceof Group)){
			return -1;
		}else if(!(getTarget() instanceof Group) && (target2.getTarget() instanceof Group)){
			return 1;
		}else if((getTarget() instanceof SensorInfo) && (target2.getTarget() instanceof SensorInfo)){
			SensorInfo i = (SensorInfo)getTarget();
			SensorInfo i2 = (SensorInfo)target2.getTarget();
			return i.getBestHostName().compareTo(i2.getBestHostName());
		}
		return 0;
	}
}
