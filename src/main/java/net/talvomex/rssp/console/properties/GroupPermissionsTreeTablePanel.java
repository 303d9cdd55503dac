/*
 * Shows one principal's group permissions as a tree table, with a row per target and a column per
 * action. The constructor builds the target tree, wraps it in a GroupPermissionsTreeTableModel and
 * the table, and wires left clicks and a space-key release to one toggle path. Each toggle goes
 * through togglePermission, which needs a selected principal, a non-tree column and a valid row.
 * It then lets the model edit its permission lists, repaints the table and marks the owning panel
 * unsaved. setData and clearData hand lists to the model, so toggles made later edit those same
 * lists.
 */
package net.talvomex.rssp.console.properties;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.FullyVisiblePopupMenu;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.GroupPermissionsPropertyConfigObject;
import net.talvomex.rssp.console.I18n;

import org.apache.log4j.Logger;

public class GroupPermissionsTreeTablePanel extends JPanel {

	private GroupPrincipalsAndPermissionsPanel principalsAndPermissionsPanel;
	private JList principalList;
	private DefaultMutableTreeNode rootNode;

	private GroupPermissionsTreeTable permissionsTreeTable;
	private GroupPermissionsTreeTableModel permissionsTreeTableModel;

	private Logger log = Logger.getLogger(GroupPermissionsTreeTablePanel.class.getName());

	public GroupPermissionsTreeTablePanel(
		GroupPrincipalsAndPermissionsPanel principalsAndPermissionsPanel,
		JList prinList,
		ArrayList<String> actionNames, 
		ArrayList<GroupPermissionsPropertyConfigObject.Target> rootTargets, 
		ArrayList<String> validPermissionKeys) {

		super();

		this.principalsAndPermissionsPanel = principalsAndPermissionsPanel;
		this.principalList = prinList;

		// The root holds a String rather than a Target, which the model treats as a node with no
		// permission key.
		rootNode = new DefaultMutableTreeNode("", true);
		for (GroupPermissionsPropertyConfigObject.Target target : rootTargets) {
			addTargetNodes(rootNode, target);
		}
		
		// create model
        permissionsTreeTableModel = new GroupPermissionsTreeTableModel(rootNode, actionNames, validPermissionKeys);

		// create table
        permissionsTreeTable = new GroupPermissionsTreeTable(permissionsTreeTableModel);
		// With single selection, the anchor indices used by the space-key action point at the one
		// selected cell.
		permissionsTreeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// add a mouse listener to toggle permissions
        permissionsTreeTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

            	// Only the left button toggles, so right clicks reach mouseReleased for the popup
            	// without changing a permission.
            	if (e.getButton() != MouseEvent.BUTTON1) {
            		return;
            	}

            	int row = permissionsTreeTable.rowAtPoint(e.getPoint());
            	int col = permissionsTreeTable.columnAtPoint(e.getPoint());

                togglePermission(row, col);
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				// The menu opens only when this release is the platform's popup trigger.
				if (evt.isPopupTrigger()) {
					getPopupMenu().show(permissionsTreeTable, evt.getX(), evt.getY());
				}
			}
		});

		// toggle permission using the spacebar
		permissionsTreeTable.getActionMap().put("spaceKeyPressed", new AbstractAction() {

			public void actionPerformed(ActionEvent ae) {

				// Row and column anchors come from two separate selection models, the table's rows
				// and its column model.
				int row = permissionsTreeTable.getSelectionModel().getAnchorSelectionIndex();
				int col = permissionsTreeTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex();

				togglePermission(row, col);
			}
		});

		// expand all nodes in tree
		permissionsTreeTable.getActionMap().put("expandAll", new EnablingAction(I18n.getInstance().getI18n("GroupPermissionsTreeTablePanel.ExpandAll")) {
			
			public void actionPerformed(ActionEvent ae) {
				permissionsTreeTable.expandAll(new TreePath(permissionsTreeTableModel.getRoot()), true);
			}
		});

		// collapse all nodes in tree
		permissionsTreeTable.getActionMap().put("collapseAll", new EnablingAction(I18n.getInstance().getI18n("GroupPermissionsTreeTablePanel.CollapseAll")) {
			
			public void actionPerformed(ActionEvent ae) {
				permissionsTreeTable.expandAll(new TreePath(permissionsTreeTableModel.getRoot()), false);
			}
		});

		// The last argument true binds the action to the key release, so holding space does not
		// toggle repeatedly.
		permissionsTreeTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true), "spaceKeyPressed");

		setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));
		setLayout(new BorderLayout());
		
		JLabel titleLabel = new JLabel(I18n.getInstance().getI18n("GroupPermissionsTreeTablePanel.mainTitle"));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
		add(titleLabel, BorderLayout.NORTH);
		
		add(new TableScrollPane(permissionsTreeTable), BorderLayout.CENTER);
	}

	/**
	 * Recurses depth-first, so each Target's child targets end up as tree children below its own
	 * node.
	 */
	private void addTargetNodes(
		DefaultMutableTreeNode treeNode, 
		GroupPermissionsPropertyConfigObject.Target target) {
		
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(target, true); 
		treeNode.add(node);

		ArrayList<GroupPermissionsPropertyConfigObject.Target> childTargets = target.getChildTargets();

		// A null or empty child list leaves the node as a leaf.
		if (childTargets != null && childTargets.size() > 0) {

			for (GroupPermissionsPropertyConfigObject.Target childTarget : childTargets) {
			
				addTargetNodes(node, childTarget);
			}
		}
	}

	private void togglePermission(int rowIndex, int colIndex) {

		// nothing to toggle without a selected principal
		if  (principalList.getSelectedIndices().length < 1) {
			return;
		}

		// ensure is not the first column
		if (colIndex == 0) {
			
			return;
		}

		// The row is a visible tree row, so it is mapped back to a node through the table's tree;
		// getPathForRow gives null for a row outside the tree, such as -1.
		TreePath treePath = permissionsTreeTable.getTree().getPathForRow(rowIndex);
		if (treePath == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent(); 

		permissionsTreeTableModel.togglePermission(node, colIndex);
		// The model's toggle only edits its lists, so the table is repainted to show the new cell
		// values.
		permissionsTreeTable.repaint();

		principalsAndPermissionsPanel.setChangesSaved(false);
	}

	public void clearData() {
		
		// The model clears its lists in place, so lists passed earlier to setData are emptied as
		// well.
		permissionsTreeTableModel.clearData();
		permissionsTreeTable.repaint();
	}

	public ArrayList<String> getNonInheritedData() {
		
		// Returns the model's live list, which later toggles go on editing.
		return (permissionsTreeTableModel.getNonInheritedData());
	}

	public void setData(
		ArrayList<String> nonInheritedData, 
		ArrayList<String> inheritedData) {
		
		// The model keeps these references rather than copies, so toggles change the caller's
		// lists.
		permissionsTreeTableModel.setData(nonInheritedData, inheritedData);
		permissionsTreeTable.repaint();
	}

    private JPopupMenu getPopupMenu(){

		// A new menu is built on each popup, but it reuses the shared actions from the action map.
		JPopupMenu popupMenu = new FullyVisiblePopupMenu();
		popupMenu.add(permissionsTreeTable.getActionMap().get("expandAll"));
		popupMenu.add(permissionsTreeTable.getActionMap().get("collapseAll"));

        return popupMenu;
	}
}
