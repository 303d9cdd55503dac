package net.talvomex.rssp.console.properties;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.gui.grid.AbstractTreeTableModel;
import net.talvomex.gui.grid.TreeTableModel;
import net.talvomex.rssp.console.GroupPermissionsPropertyConfigObject;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.PermissionsPropertyConfigObject;

import org.apache.log4j.Logger;

/**
 * Tree-table model for a group's permissions: one row per tree node, column 0 is the tree and each
 * further column is one action. A cell is derived from two key lists, inherited and non-inherited,
 * where each key is "targetDbName^actionDbName".
 */
public class GroupPermissionsTreeTableModel extends AbstractTreeTableModel {

	private ArrayList<String> actionNames;
	private ArrayList<String> validPermissionKeys;
	private ArrayList<String> nonInheritedData;
	private ArrayList<String> inheritedData;
	private static final Logger log = Logger.getLogger(PermissionsPropertyConfigObject.class);

	/**
	 * The action and valid-key lists are kept by reference, not copied. Both data lists start
	 * empty, so cells read NONE until setData is called.
	 */
	public GroupPermissionsTreeTableModel(DefaultMutableTreeNode root, ArrayList<String> actionNames, ArrayList<String> validPermissionKeys) {

		super(root);
		
		this.actionNames = actionNames;
		this.validPermissionKeys = validPermissionKeys;

		// initialize the data model
		nonInheritedData = new ArrayList<String>();
		inheritedData = new ArrayList<String>();
	}

	@Override
	public Class getColumnClass(int column) {

		if (column == 0) {
			return TreeTableModel.class;
		} else {
			// Non-tree columns always carry GroupPermissionsTreeTableValue objects or null.
			return GroupPermissionsTreeTableValue.class;
		}
	}

	/**
	 * This is the number of valid keys, not the number of tree rows.
	 */
	public int getRowCount() {

		return validPermissionKeys.size();
	}

	public int getColumnCount() {

		// The extra column is the tree column, so action i is shown in column i + 1.
		return actionNames.size() + 1;
	}

	public String getColumnName(int column) {

		if (column == 0) {
			return I18n.getInstance().getI18n("GroupPermissionsTable.permissionColumnName");
		} else {
			// Column 1 maps to actionNames index 0.
			return actionNames.get(column - 1);
		}
	}

	/**
	 * Returns an empty string for the tree column. For the other columns the return value is a
	 * GroupPermissionsTreeTableValue, or null if the permission is not valid at this node.
	 */
	public Object getValueAt(Object node, int colIndex) {

		// first column is the treeTableModel
		if (colIndex == 0) {
			return (new String(""));
		}

		// Inherited data is checked first, so a key present in both lists is shown as inherited.
		// An inherited cell cannot be toggled.
		DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode) node;

		// has it been assigned at this node - leaf or inner
		GroupPermissionsTreeTableValueEnum inheritedPermission = getPermissionTreeValue(defaultMutableTreeNode, colIndex, true);
		if (inheritedPermission == GroupPermissionsTreeTableValueEnum.SET_AT_THIS_NODE) {
			return new GroupPermissionsTreeTableValue(true, GroupPermissionsTreeTableValueEnum.SET_AT_THIS_NODE);
		}

		// check for inherited
		if (defaultMutableTreeNode.getChildCount() > 0) {
			// check if set by a child node
			if (isPermissionSetByChildNode(defaultMutableTreeNode, colIndex, true)) {
				return new GroupPermissionsTreeTableValue(true, GroupPermissionsTreeTableValueEnum.SET_BY_CHILD_NODE);
			}

			// check if set by some of its child nodes, but not all
			if (isPermissionSetBySomeChildNodes(defaultMutableTreeNode, colIndex, true)) {
				return new GroupPermissionsTreeTableValue(true, GroupPermissionsTreeTableValueEnum.SOME_SET_BY_CHILD_NODE);
			}
		}

		// has it been assigned at this node - leaf or inner
		GroupPermissionsTreeTableValueEnum permission = getPermissionTreeValue(defaultMutableTreeNode, colIndex, false);

		// if permission is null, then this permission has been disabled at this node and all child nodes
		if (permission == null) {
			return null;
		} else if (permission == GroupPermissionsTreeTableValueEnum.SET_AT_THIS_NODE) {
			// the permission has been explicitly set at this node
			return new GroupPermissionsTreeTableValue(false, GroupPermissionsTreeTableValueEnum.SET_AT_THIS_NODE);

		} else if (defaultMutableTreeNode.getChildCount() > 0) {
			// first check if this node has any valid child nodes, otherwise leave cell greyed out
			if (!isPermissionWithValidChildNodes(defaultMutableTreeNode, colIndex)) {
				return null;
			}

			// check if set by a child node
			if (isPermissionSetByChildNode(defaultMutableTreeNode, colIndex, false)) {
				return new GroupPermissionsTreeTableValue(false, GroupPermissionsTreeTableValueEnum.SET_BY_CHILD_NODE);
			}

			// check if set by some of its child nodes, but not all
			if (isPermissionSetBySomeChildNodes(defaultMutableTreeNode, colIndex, false)) {
				return new GroupPermissionsTreeTableValue(false, GroupPermissionsTreeTableValueEnum.SOME_SET_BY_CHILD_NODE);
			}
		}

		return new GroupPermissionsTreeTableValue(false, GroupPermissionsTreeTableValueEnum.NONE);
	}

	/**
	 * Returns true if at least one direct child has a non-null cell value. Each call evaluates
	 * getValueAt on that child, which recurses down its subtree.
	 */
	private boolean isPermissionWithValidChildNodes(
		DefaultMutableTreeNode defaultMutableTreeNode, 
		int colIndex) {
		
		boolean validChildNodes = false;

		int ii = defaultMutableTreeNode.getChildCount();
		for (int i=0; i<ii; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)defaultMutableTreeNode.getChildAt(i);

			GroupPermissionsTreeTableValue treeTableValue = getTreeTableValue(childNode, colIndex);
			if (treeTableValue != null) {
				validChildNodes = true;
			}
		}

		return validChildNodes;
	}

    /**
     * Returns true only if every child with a valid key is fully set (SET_AT_THIS_NODE or
     * SET_BY_CHILD_NODE), and the children's inherited flags match the requested mode. Any empty
     * or partial child makes it return false at once. With no children, or no child holding a
     * value, it returns false.
     */
    private boolean isPermissionSetByChildNode(
    	DefaultMutableTreeNode defaultMutableTreeNode, 
    	int colIndex, 
    	boolean inherited) {

		// presume that all child nodes have been set as inherited or not inherited - no mix
		boolean childNodesWithValidValues = false;
		boolean childNodesInherited = true;

		boolean childNodesWithEmptyData = false;

		int ii = defaultMutableTreeNode.getChildCount();
		for (int i=0; i<ii; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)defaultMutableTreeNode.getChildAt(i);

			// check if all child nodes set permission to inherited
			GroupPermissionsTreeTableValue treeTableValue = getTreeTableValue(childNode, colIndex);
			if (treeTableValue != null) {
				childNodesWithValidValues = true;
				if (!treeTableValue.isInherited()) {
					childNodesInherited = false;
				}
			}  

			String permissionKey = getPermissionKey(childNode, colIndex);
			
			// flag is true if this child node has invalid permission keys, but has child nodes. 
			// this is so that a parent node isnt shown as 'inherited' if a child node is shown as invalid data - 
			// (in getTreeTableValue(...))	
			boolean parentWithNoValidChildNodes = (childNode != null && !childNode.isLeaf() && treeTableValue == null);

			// if the permission key is valid but the child node has no data set, then this is empty data - return false
			if (validPermissionKeys.contains(permissionKey) && !parentWithNoValidChildNodes) {
				// a valid key - data may be one of: null, NONE, SET_AT_THIS_NODE, SET_BY_CHILD_NODE, SOME_SET_BY_CHILD_NODE
				if (treeTableValue == null || treeTableValue.getValue() == GroupPermissionsTreeTableValueEnum.NONE || treeTableValue.getValue() == GroupPermissionsTreeTableValueEnum.SOME_SET_BY_CHILD_NODE) {
					childNodesWithEmptyData = true;
				}
			}

			if (childNodesWithEmptyData) {
				return false;
			}
		}

		// check if the parent is inherited too - only want to return true if child nodes
		// are *directly set* to inherited
		if (!childNodesInherited && inherited) {
			return false;
		} 

		// if the parent is *directly set* to non-inherited, the child nodes must be set to non-inherited
		else if (!inherited && childNodesInherited) {
			return false;
		}
		
		return childNodesWithValidValues;
    }

    /**
     * Depth-first search that returns true as soon as any descendant has the key directly in the
     * requested list. Children that are themselves set by their own children do not count here;
     * only the leaves' explicit keys are found.
     */
    private boolean isPermissionSetBySomeChildNodes(
    	DefaultMutableTreeNode defaultMutableTreeNode, 
    	int colIndex, 
    	boolean inherited) {

		int ii = defaultMutableTreeNode.getChildCount();
		for (int i=0; i<ii; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)defaultMutableTreeNode.getChildAt(i);

			// check if rights set explicitly
			GroupPermissionsTreeTableValueEnum permission = getPermissionTreeValue(childNode, colIndex, inherited);
			if (permission == GroupPermissionsTreeTableValueEnum.SET_AT_THIS_NODE) {
				return true;
			}

			// if this node is leaf, continue iterating through child nodes. If is a
			// node with children, then recursively  call this method.
			if (childNode.getChildCount() > 0 && isPermissionSetBySomeChildNodes(childNode, colIndex, inherited)) {
				return true;
			}
		}

		return false;
    }

    /**
     * Returns null when there is no key or the key is not valid. Otherwise it returns
     * SET_AT_THIS_NODE if the key is in the chosen list, or NONE if it is not.
     */
    private GroupPermissionsTreeTableValueEnum getPermissionTreeValue(
    	DefaultMutableTreeNode defaultMutableTreeNode, 
    	int colIndex, 
    	boolean inherited) {
		
		String permissionKey = getPermissionKey(defaultMutableTreeNode, colIndex);
		if (permissionKey != null) {
			if (validPermissionKeys.contains(permissionKey)) {
				if (inherited) {
					if (inheritedData != null && inheritedData.contains(permissionKey)) {
						return GroupPermissionsTreeTableValueEnum.SET_AT_THIS_NODE;
					} else {
						return GroupPermissionsTreeTableValueEnum.NONE;
					}
				} else {
					if (nonInheritedData != null && nonInheritedData.contains(permissionKey)) {
						return GroupPermissionsTreeTableValueEnum.SET_AT_THIS_NODE;
					} else {
						return GroupPermissionsTreeTableValueEnum.NONE;
					}
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
    }

	/**
	 * Builds a key such as "Folder^Write" from the target's DB name and the action's DB name.
	 * Nodes whose user object is null or a String (the root) get "", which is not expected to be
	 * among the valid keys. Returns null if the target has no DB name for this action.
	 */
	private String getPermissionKey(
		DefaultMutableTreeNode node, 
		int colIndex) {
		
		// the root node has no target
		if (node.getUserObject() == null) {
			return "";
		} else if (node.getUserObject() instanceof String) {
			return "";
		}

		GroupPermissionsPropertyConfigObject.Target target = (GroupPermissionsPropertyConfigObject.Target) node.getUserObject();

		String action = target.getDbName(actionNames.get(colIndex - 1));

		// check if the action is valid, otherwise return null
		if (action == null) {
			return null;
		}

		String permissionKey = new StringBuffer(target.getDbName()).append("^").append(action).toString();

		return permissionKey;
	}

	public Object getIdentityAt(Object node) {

		// Tree nodes here hold a Target or a String, which serves as the identity.
		return ((DefaultMutableTreeNode) node).getUserObject();
	}

	public Object getChild(Object parent, int index) {

		DefaultMutableTreeNode p = (DefaultMutableTreeNode) parent;
		return p.getChildAt(index);
	}

	public int getChildCount(Object parent) {

		return (((DefaultMutableTreeNode) parent).getChildCount());
	}

	/**
	 * Column 0 stays editable so the tree can expand and collapse. Permission cells change only
	 * through togglePermission.
	 */
	@Override
	public boolean isCellEditable(Object node, int colIndex) {

		// readonly table
		return (colIndex == 0);
	}

	public ArrayList<String> getNonInheritedData() {
		
		return nonInheritedData;
	}

	/**
	 * The lists are kept by reference, so later toggles change the caller's lists in place.
	 */
	public void setData(ArrayList<String> nonInheritedData, ArrayList<String> inheritedData) {
		
		this.nonInheritedData = nonInheritedData;  
		this.inheritedData = inheritedData;  
	}

	public void clearData() {
		
		if (nonInheritedData != null)
			nonInheritedData.clear();
		
		if (inheritedData != null)
			inheritedData.clear();
	}

	/**
	 * Wraps getValueAt and maps the "" of column 0 (and any other non-value) to null, logging a
	 * warning.
	 */
	public GroupPermissionsTreeTableValue getTreeTableValue(
		Object node, 
		int colIndex) {
		
		Object value = getValueAt(node, colIndex);

		if (value == null) {

			return null;

		} else if (!(value instanceof GroupPermissionsTreeTableValue)) {
			
			log.warn("Invalid class instance '" + value.getClass().getName() + "' returned from getValueAt.");
			return null;
		}

		return (GroupPermissionsTreeTableValue) value;
	}

	
	// WITH INHERITANCE!!!
	public void togglePermission(Object node, int colIndex) {

		GroupPermissionsTreeTableValue permissionTreeValue = getTreeTableValue(node, colIndex);
		if (permissionTreeValue == null) {
			return;
		}
		if (permissionTreeValue.isInherited()) 
			return;

		// the permission may be null if it has no child nodes and has never been set 
		DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode)node;

		String permission = getPermissionKey(defaultMutableTreeNode, colIndex);

		if (permissionTreeValue != null && validPermissionKeys.contains(permission)) {

			if (nonInheritedData == null) {
				nonInheritedData = new ArrayList<String>();
			}

			// if this is a parent node, set or unset all children
			if (defaultMutableTreeNode.getChildCount() > 0) {

				if (permissionTreeValue.getValue() == GroupPermissionsTreeTableValueEnum.SET_BY_CHILD_NODE ||
					permissionTreeValue.getValue() == GroupPermissionsTreeTableValueEnum.SOME_SET_BY_CHILD_NODE ||
					permissionTreeValue.getValue() == GroupPermissionsTreeTableValueEnum.SET_AT_THIS_NODE) {

					nonInheritedData.remove(permission);
					clearChildNodePermissions(defaultMutableTreeNode, colIndex);

				} else {

					setChildNodePermissions(defaultMutableTreeNode, colIndex);
				}

			} else {

				if (permissionTreeValue.getValue() == GroupPermissionsTreeTableValueEnum.NONE) {

					// add the permission; a write permission also needs the read permission
					nonInheritedData.add(permission);
					// Adding Write also adds the matching Read key, unless Read is already
					// inherited or already present.
					if (permission.endsWith("Write")) {

						String key = constructPermissionKey(permission, "Read");

						if ((inheritedData == null || !inheritedData.contains(key)) && 
							(!nonInheritedData.contains(key))) {

							nonInheritedData.add(key);
						}
					}

				} else if (permissionTreeValue.getValue() == GroupPermissionsTreeTableValueEnum.SET_AT_THIS_NODE) {
					
					// remove the permission; removing a read permission also removes the write permission
					nonInheritedData.remove(permission);
					// Removing Read also drops the matching Write key, so Write never stays
					// without Read.
					if (permission.endsWith("Read")) {
						
						String key = constructPermissionKey(permission, "Write");

						if (nonInheritedData.contains(key)) {

							nonInheritedData.remove(key);
						}
					}
				}
			}
		}
	}

	// call recursively to remove child permissions
	private boolean clearChildNodePermissions(
		DefaultMutableTreeNode defaultMutableTreeNode, 
		int colIndex) {
		
		int ii = defaultMutableTreeNode.getChildCount();
		for (int i=0; i<ii; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)defaultMutableTreeNode.getChildAt(i);

			String permission = getPermissionKey(childNode, colIndex);
			if (permission != null) {

				// clear the permission
				if (nonInheritedData.contains(permission)) {
					nonInheritedData.remove(permission);
				}

				// This applies the same rule as togglePermission: clearing Read also clears the
				// matching Write key.
				if (permission.endsWith("Read")) {

					String key = constructPermissionKey(permission, "Write");

					if (nonInheritedData.contains(key)) {

						nonInheritedData.remove(key);
					}
				}
			}

			// if this node is leaf, then clear. If is a node with children, then
			// recursively recall this method.
			if (childNode.getChildCount() > 0) {
				if (clearChildNodePermissions(childNode, colIndex))
					return true;
			}
		}

		return false;
	}

	// call recursively to set child permissions
	private boolean setChildNodePermissions(
		DefaultMutableTreeNode defaultMutableTreeNode, 
		int colIndex) {

		int ii = defaultMutableTreeNode.getChildCount();
		for (int i=0; i<ii; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)defaultMutableTreeNode.getChildAt(i);

			// if this node is leaf, then set. If is a node with children, then
			// recursively recall this method.
			if (childNode.isLeaf()) {

				String permission = getPermissionKey(childNode, colIndex);
				if (permission != null && validPermissionKeys.contains(permission)) { 

					// set the permission
					if (!nonInheritedData.contains(permission)) {
						nonInheritedData.add(permission);
					}

					if (permission.endsWith("Write")) {

						String key = constructPermissionKey(permission, "Read");

						if ((inheritedData == null || !inheritedData.contains(key)) && 
							(!nonInheritedData.contains(key))) {

							nonInheritedData.add(key);
						}
					}
				}
			}

			if (childNode.getChildCount() > 0) {

				if (setChildNodePermissions(childNode, colIndex)) {

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Tries each "^"-separated token as a target with the new action, e.g. "Doc^Write" with "Read"
	 * gives "Doc^Read" if that key is valid. If no built key is valid, it returns the input
	 * unchanged.
	 */
	private String constructPermissionKey(
		String permissionKey, 
		String actionStr) {

		StringTokenizer tokenizer = new StringTokenizer(permissionKey, "^");
		while (tokenizer.hasMoreElements()) {
			String target = (String) tokenizer.nextElement();
			
			String newString = new StringBuffer(target).append("^").append(actionStr).toString();

			if (validPermissionKeys.contains(newString)) 
				return newString;
		}

        return permissionKey;
	}	

	private void debugValidPermissions() {
		
		System.out.println("");
		System.out.println("");
		System.out.println("");
		System.out.println("Valid permission keys: ");

		for (String validPermissionKey : validPermissionKeys) {
			System.out.println(validPermissionKey);
		}

		System.out.println("");
		System.out.println("");
		System.out.println("");
	}
}
