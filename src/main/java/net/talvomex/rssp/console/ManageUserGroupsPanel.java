/*
 * Manages user groups in a split pane: a tree of the groups loaded from PrincipalService on the
 * left, and a card layout on the right with one AddEditUserGroupPanel per group, keyed by group
 * name. Add and remove run through context.executeAsynchronous: execute makes the remote calls,
 * and updateUI then changes the tree model, the selection and the cards. Selecting a tree node
 * loads members when needed and shows that node's card. The card container must exist before
 * createModel runs, because addToParent registers each group's card in it. The panel counts as
 * dirty if its own flag is set or any group's panel is dirty.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.layout.ShiftViewPanel;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.grouping.EditSelectionTreeCellEditor;
import net.talvomex.rssp.console.grouping.TypedTreeCellEditor;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.acl.DeletingAdminException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;

import org.apache.log4j.Logger;

/**
 * Class defining the GUI elements on the Manage User Groups panel.
 */
public class ManageUserGroupsPanel extends JPanel implements TreeSelectionListener {
	private static final Logger log = Logger.getLogger(ManageUserGroupsPanel.class);

	/**
	 * Supplies the remote service lookup, asynchronous execution, the main window and the error
	 * and access-denied dialogs used throughout.
	 */
	private TabContext context;
	/**
	 * Card container: a blank card under INVALID plus one card per group, registered under the
	 * group's name.
	 */
	private JPanel addEditUserGroupPanel;
	private DefaultTreeModel userGroupsTreeModel;
	private JTree userGroupsTree;
	private CardLayout addEditLayout;
	private AppAction addAction;
	private RemoveUserGroupAction removeAction;
	/**
	 * Hidden root whose direct children are the group nodes; assigned in createModel.
	 */
	private PrincipalNode root;
	/**
	 * Lead selection before the latest selection change, set in valueChanged; removal uses it to
	 * restore the previous selection.
	 */
	private PrincipalNode previousSelectedUserGroupNode = null;
	private boolean dirty = false;
	/**
	 * Card name of the blank panel shown when no group is left.
	 */
	private String INVALID = "invalid";
	/**
	 * Panel of the node most recently selected.
	 */
	private AddEditUserGroupPanel form;

	public ManageUserGroupsPanel(TabContext aContext) {
		context = aContext;
		initForm();
	}

	/************************************************************************************/
	/**
	* Builds the actions, the user group tree and the card layout of the panel
	*/
	public void initForm() {

		// The action disables itself until updateUI or onException enables it again, so a second
		// click cannot start another add while one is pending.
		addAction = new AppAction(I18nCommon.ADD_ELLIPSES.getString()) {
			public void actionPerformed(ActionEvent ae) {
				setEnabled(false);
				context.executeAsynchronous(new AsynchronousCall() {
					public Object execute() throws Exception {
						return addNewUserGroup();
					}
					public void updateUI(Object result) {
						UserGroup userGroup = (UserGroup) result;
						updateAddUserGroupUI(userGroup);
					}
					public void onException(Throwable e) {
						addAction.setEnabled(true);
						if (e instanceof PermissionSecurityException) {
							context.showAccessDenied(((PermissionSecurityException) e).getPermission());
						} else {
							context.showError(e);
						}
					}
				});
			} // actionPerformed

		};

		// Enabled by valueChanged only when a direct child of root is selected.
		removeAction = new RemoveUserGroupAction(I18n.getInstance().getI18n("RemoveButton"));

		addAction.setEnabled(true);
		removeAction.setEnabled(false);

		addEditLayout = new CardLayout(5, 5);
		// Must be created before createModel at 194, which adds each loaded group's card to this
		// container.
		addEditUserGroupPanel = new JPanel(addEditLayout);
		addEditUserGroupPanel.add(INVALID, new JPanel());
		addEditUserGroupPanel.setBorder(new ShadowBorder());
		BorderlessScrollPane addEditUserGroupScrollPane = new BorderlessScrollPane(addEditUserGroupPanel);
		// createModel assigns root, which setUpTreeForRightHandPanel and the first-child selection
		// below depend on.
		userGroupsTreeModel = createModel();
		userGroupsTree = new JTree(userGroupsTreeModel);
		// Group panels are built in createModel before the tree exists, so each is handed the tree
		// here.
		setUpTreeForRightHandPanel();
		userGroupsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		userGroupsTree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				// The cast requires every node in the model to be a PrincipalNode; each node shows
				// the group icon and its name at a fixed 130 by 16 preferred size.
				PrincipalNode obj = (PrincipalNode) value;
				setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER_GROUP_SP));
				setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 2));
				setIconTextGap(6);
				setText(obj.getName());
				setPreferredSize(new Dimension(130, 16));
				return this;
			}
		});

		userGroupsTree.setShowsRootHandles(false);
		userGroupsTree.setRootVisible(false);
		userGroupsTree.setEditable(true);

		TypedTreeCellEditor typedEditor = new TypedTreeCellEditor(userGroupsTree) {
			public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
				Component component = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
				JTextField textField = (JTextField) component;
				// Each edit gets a new UserGroupNameDocument, then the text is filled from the
				// node's form name field. A rename therefore starts from what the form currently
				// holds.
				textField.setDocument(new UserGroupNameDocument());
				if (value != null && value instanceof PrincipalNode) {
					PrincipalNode principalNode = (PrincipalNode) value;
					if (principalNode.getPanel() != null && principalNode.getPanel().getNameField() != null) {
						textField.setText(principalNode.getPanel().getNameField());
					}
				}
				return textField;
			}
		};
		PrincipalTreeEditor editorUserGroups = new PrincipalTreeEditor(this, context);
		// Commit on focus loss keeps a typed name when the user clicks elsewhere instead of
		// pressing Enter.
		editorUserGroups.setCommitOnFocusLoss(true);
		typedEditor.addTreeCellEditorFor(PrincipalNode.class, editorUserGroups);
		EditSelectionTreeCellEditor editor = new EditSelectionTreeCellEditor(userGroupsTree, (DefaultTreeCellRenderer) userGroupsTree.getCellRenderer(), typedEditor);
		userGroupsTree.setCellEditor(editor);

		userGroupsTree.addTreeSelectionListener(this);
		userGroupsTree.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		//deleting a user group with the Delete key
		userGroupsTree.getActionMap().put("delete", removeAction);
		userGroupsTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");

		// Six columns: preferred, 5 px gap, preferred, fill, 5 px gap and a 100 px button column.
		// Six rows: preferred, gap, preferred, gap, preferred, fill.
		double sizes[][] = { {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL, 5, 100 }, //columns
		{ TableLayout.PREFERRED, //rows
		5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL }
		};

		JPanel treePanel = new JPanel(new TableLayout(sizes));
		JScrollPane scrollPane = new JScrollPane(userGroupsTree);
		JButton add = new JButton(addAction);
		JButton remove = new JButton(removeAction);

		// The tree's scroll pane spans columns 0 to 3 and rows 2 to 5, beside the buttons in
		// column 5.
		treePanel.add(scrollPane, "0,2,3,5");

		Component[] components = { add, remove };

		ShiftViewPanel componentsPanel = ShiftViewPanel.createShiftViewPanelForSameWidthComponents(components);
		treePanel.add(componentsPanel, "5, 2, 5, 5");
		treePanel.setBorder(BorderFactory.createTitledBorder(""));
		treePanel.setPreferredSize(new Dimension(300, 400));

		BorderlessSplitPane splitPane = new BorderlessSplitPane(BorderlessSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(treePanel);
		splitPane.setRightComponent(ShiftViewPanel.createShiftViewPanel(addEditUserGroupScrollPane));
		// Matches the tree panel's 300 px preferred width.
		splitPane.setDividerLocation(300);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		add(splitPane, BorderLayout.CENTER);

		expandChildNodes((DefaultMutableTreeNode) userGroupsTree.getModel().getRoot());
		if (root.getChildCount() > 0) {
			// Selecting the first group fires valueChanged, which loads members and shows that
			// group's card.
			userGroupsTree.setSelectionPath(getTreePathForNode((PrincipalNode) root.getChildAt(0)));
		}

	}

	/************************************************************************************/
	/**
	* On success of getting a new user group update the UI accordingly. Put the user group
	* in a panel and add this panel into the Card Layout
	*/
	private void updateAddUserGroupUI(UserGroup newUserGroup) {
		//need to create a new AddEditUserGroupPanel for each new user group in the table

		AddEditUserGroupPanel newPanel = new AddEditUserGroupPanel(context, newUserGroup, new ArrayList(), true, userGroupsTree);

		// The card is keyed by the name the service returned.
		addEditUserGroupPanel.add(newPanel, newPanel.getCurrentUserGroup().getName());
		//create new tree node
		PrincipalNode child = new PrincipalNode(newUserGroup, newPanel);

		// Appended as the last child through the model, so the tree shows it; selection then shows
		// its card, and editing starts at once so the user can rename it.
		userGroupsTreeModel.insertNodeInto(child, root, root.getChildCount());
		userGroupsTree.setSelectionPath(getTreePathForNode(child));
		userGroupsTree.startEditingAtPath(getTreePathForNode(child));

		addEditUserGroupPanel.add(newPanel, child.getName());
		addEditLayout.show(addEditUserGroupPanel, child.getName());
		// Enables the add action again after the UI has been updated.
		addAction.setEnabled(true);
	}

	/************************************************************************************/
	/**
	* called when the add button is clicked. Picks a name for the new user group that is
	* not yet used in the tree and adds the user group to the DB
	*/
	private UserGroup addNewUserGroup() throws Exception {
		// Set only when a child is named exactly NewUserGroup.
		boolean newUserGroupFound = false;
		List<String> usersGroupList = new ArrayList<String>();
		int newUserGroupCount = 0;

		Enumeration nodes = root.children();
		while (nodes.hasMoreElements()) {
			PrincipalNode node = (PrincipalNode) nodes.nextElement();
			if (node.getName().equals("NewUserGroup")) {
				newUserGroupFound = true;
			}

			// Only names that start with NewUserGroup and contain both '(' and ')' are collected
			// and counted as numbered copies.
			if (node.getName().startsWith("NewUserGroup")) {
				int start = node.getName().lastIndexOf('(');
				int end = node.getName().lastIndexOf(')');

				if (start != -1 && end != -1) {
					usersGroupList.add(node.getName());
					newUserGroupCount++;
				}
			}
		}

		// Used unchanged whenever the bare base name is free, even if numbered copies exist.
		UserGroup newUserGroup = newUserGroup("NewUserGroup");
		if (newUserGroupFound) {

			// Tries numbers 1 to count+1 in turn and stops at the first formatted name not yet
			// collected. Example: with NewUserGroup and one collected name equal to the formatted
			// name for 1, count is 1, so 1 is skipped and 2 is used. With count collected names
			// and count+1 candidates, one is always free as long as the pattern gives a distinct
			// string per number.
			for (int size = 0; size <= newUserGroupCount; size++) {
				String duplicatePattern = I18n.getInstance().getI18n("TreeController.duplicatePattern");
				String newGroupString = MessageFormat.format(duplicatePattern, new Object[] { "NewUserGroup", new Integer(size + 1)});

				if (!usersGroupList.contains(newGroupString)) {
					newUserGroup = newUserGroup(MessageFormat.format(duplicatePattern, new Object[] { "NewUserGroup", new Integer(size + 1)}));
					break;
				}
			}
		} //endif

		// add the group to the DB
		PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class, (BlockableWindow) context.getMainWindow());

		// Only the name and description go to the service; the group it returns is what updateUI
		// receives.
		return broker.addUserGroup(newUserGroup.getName(), newUserGroup.getDescription());

	}

	/************************************************************************************/
	/**
	* Check if there already is a usergroup with the given name
	*/
	public UserGroup checkDuplicate(UserGroup existing, String name) {
		// Returns a different group that already uses the name, or null. Null comes back when
		// nothing is found, when the match has the same id as existing, or when the lookup fails
		// after showing an error. With existing null, any match is returned.
		try {
			PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class, (BlockableWindow) context.getMainWindow());
			UserGroup found = broker.findUserGroup(name);
			if (existing == null) {
				return found;

			} else if (found == null) {
				return found;
			} else if (existing.getId().equals(found.getId()) == false) {
				return found;
			} else {
				return null; //the found one is the same as the existing one.
			}
		} catch (Exception e) {
			context.showError("Error in saving members of the user group", "Error", e);
			return null;
		}

	}

	/************************************************************************************/
	/**
	* removes a user group and its members from the DB.
	* called when 'Remove' button is pressed
	*/
	private PrincipalNode removeUserGroup(PrincipalNode node) throws Exception {
		if (node.getPrincipal() != null) {
			//remove from DB
			PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class, (BlockableWindow) context.getMainWindow());
			//remove members from group and the group itself
			List<DbPrincipal> memberToDelete = broker.getGroupMembers(node.getPrincipal());
			// Members are removed before the group itself.
			broker.removeMembers(node.getPrincipal(), memberToDelete);
			broker.removeUserGroup(node.getPrincipal());
			return node;

		}
		// A node with no principal is left untouched on the server, and null is returned.
		return null;
	}

	/**
	 * A new selection is chosen before the node leaves the model, because selectSibling reads the
	 * node's siblings, which are gone after removal. The previous selection is restored only if it
	 * has a different name, siblings remain and it is still attached to a parent; otherwise a
	 * sibling is picked.
	 */
	private void updateRemoveUserGroupUI(PrincipalNode node) {
		if (previousSelectedUserGroupNode != null) {
			if (!previousSelectedUserGroupNode.getName().equals(node.getName())) {
				// an existing group thats not the one about to be deleted
				if (node.getSiblingCount() > 1) {
					if (previousSelectedUserGroupNode.getParent() != null) {
						userGroupsTree.setSelectionPath(getTreePathForNode(previousSelectedUserGroupNode));
					} else {
						previousSelectedUserGroupNode = null;
						selectSibling(node);
					}

				} else {
					// an existing group thats not the one about to be deleted
					previousSelectedUserGroupNode = null;
					selectSibling(node);
				}
			} else {
				//the group to be deleted is the one being previously selected
				previousSelectedUserGroupNode = null;
				selectSibling(node);
			}
		} else {
			selectSibling(node);
		}

		// Removes the node from the model and unregisters its card from the card layout.
		userGroupsTreeModel.removeNodeFromParent(node);
		addEditLayout.removeLayoutComponent(node.getPanel());
		// Remove stays enabled only if something is still selected.
		removeAction.setEnabled(userGroupsTree.getSelectionCount() > 0);

	}

	private void selectSibling(PrincipalNode node) {
		// Prefers the previous sibling and falls back to the next one. If the node is the only
		// group, the blank card is shown instead.
		if (node.getSiblingCount() > 1) {
			if (node.getPreviousSibling() != null) {
				userGroupsTree.setSelectionPath(getTreePathForNode((PrincipalNode) node.getPreviousSibling()));
			} else {
				userGroupsTree.setSelectionPath(getTreePathForNode((PrincipalNode) node.getNextSibling()));
			}
		} else {
			//there are no user groups after the one that is deleted
			addEditLayout.show(addEditUserGroupPanel, INVALID);
			this.repaint();
		}
	}

	/************************************************************************************/
	/**
	* Put up a confirm dialog.
	*/
	public int confirmDialog(String message, String title) {
		// Returns the JOptionPane result code, with the main window as parent.
		return JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(), message, title, JOptionPaneMultiLine.YES_NO_OPTION, JOptionPaneMultiLine.QUESTION_MESSAGE);
	}

	/**
	 * The root's children are the group nodes.
	 */
	public DefaultMutableTreeNode getCurrentItems() {
		return root;
	}

	/************************************************************************************/

	/**
	* Expands the child nodes for the main root node
	*/
	private void expandChildNodes(DefaultMutableTreeNode treeNode) {

		// Children are expanded first, depth first, then the node's own path.
		Enumeration enumeration = treeNode.children();
		while (enumeration.hasMoreElements()) {
			expandChildNodes((DefaultMutableTreeNode) enumeration.nextElement());
		}
		TreePath treePath = new TreePath(treeNode.getPath());
		userGroupsTree.expandPath(treePath);
	}

	/************************************************************************************/
	/**
	* Method for the TreeSelectionListener
	* When a form is selected from the tree then the card layout is told to show the corresponding panel
	*/
	public void valueChanged(TreeSelectionEvent e) {
		if (e.getOldLeadSelectionPath() != null) {
			// Records the old lead so that removal can select it again.
			previousSelectedUserGroupNode = (PrincipalNode) e.getOldLeadSelectionPath().getLastPathComponent();
		} else {
			previousSelectedUserGroupNode = null;
		}

		TreePath path = e.getPath();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

		// The model index check is -1 for any node that is not a direct child of root, which keeps
		// remove disabled for those.
		removeAction.setEnabled(userGroupsTree.getSelectionCount() > 0 && userGroupsTree.getModel().getIndexOfChild(root, node) != -1);

		form = ((PrincipalNode) node).getPanel();
		// Members are loaded lazily: the first selected group whose form is not loaded triggers a
		// reload of every group's members.
		if (!form.isMembersLoaded()) {
			refreshPanel();
		}
		// The card is unregistered and registered again under the group's current name, so show
		// finds it even after a rename.
		addEditLayout.removeLayoutComponent(form);
		addEditUserGroupPanel.add(form, form.getCurrentUserGroup().getName());
		addEditLayout.show(addEditUserGroupPanel, form.getCurrentUserGroup().getName());
	}

	/************************************************************************************/
	/**
	* Used to get the members of all the groups in the tree again and hand them to
	* their panels.
	*/
	public void refreshPanel() {

		// One getGroupMembers call per group. An exception stops the loop, and the groups after
		// the failing one keep their old members.
		try {
			PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class, (BlockableWindow) context.getMainWindow());

			Enumeration nodes = root.children();
			while (nodes.hasMoreElements()) {
				PrincipalNode node = (PrincipalNode) nodes.nextElement();
				node.getPanel().refreshPanel(broker.getGroupMembers(node.getPrincipal()), true);
			}
		} catch (PermissionSecurityException pse) {
			context.showAccessDenied(pse.getPermission());
		} catch (Exception exc) {
			context.showError("Error", exc);
		}
	}

	/************************************************************************************/
	/**
	* Get the current panel that is being viewed
	*/
	public AddEditUserGroupPanel getAddEditPanel() {
		// Requires a selection; with none, getSelectionPath returns null and this call fails.
		PrincipalNode node = (PrincipalNode) userGroupsTree.getSelectionPath().getLastPathComponent();
		return node.getPanel();
	}

	/************************************************************************************/
	/**
	* Create a model to populate the tree
	*/
	public DefaultTreeModel createModel() {

		//create and add the root node to the tree
		root = new PrincipalNode(newUserGroup("root"), null);
		try {
			// add a child to the root node for each user group
			PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class, (BlockableWindow) context.getMainWindow());
			List<UserGroup> userGroupsOriginal = broker.getUserGroups();

			for (UserGroup userGroup : userGroupsOriginal) {
				// Each group gets a node and a new panel, and its card is registered through
				// addToParent.
				addToParent(root, new PrincipalNode(userGroup, new AddEditUserGroupPanel(context, userGroup, null, false)));
			} //endfor

		} catch (PermissionSecurityException pse) {
			context.showAccessDenied(pse.getPermission());
		} catch (Exception e) {
			context.showError("Error", e);
		}
		// With asksAllowsChildren true, getAllowsChildren decides whether a node is a leaf, not
		// its child count.
		return new DefaultTreeModel(root, true);
	}

	/************************************************************************************/
	/**
	* When the tree is populated the panels have not been setup correctly.
	*/
	private void setUpTreeForRightHandPanel() {
		for (int i = 0; i < root.getChildCount(); i++) {
			PrincipalNode node = (PrincipalNode) root.getChildAt(i);
			node.getPanel().setTree(userGroupsTree);
		}

	}

	/************************************************************************************/
	/**
	* Add a child node to the default root parent
	*/
	private DefaultMutableTreeNode addToParent(PrincipalNode root, PrincipalNode childNode) {
		// Adds the node straight to the node instead of through the model, so no model events
		// fire; this is only called before the model is built. The parameter hides the root field.
		root.add(childNode);
		addEditUserGroupPanel.add(childNode.getPanel(), childNode.getName());
		return childNode;
	}

	/************************************************************************************/
	/**
	* Return the tree path for the given node so that it can be selected in the JTree
	*/
	public TreePath getTreePathForNode(PrincipalNode treeNode) {
		// Returns null for a null node, which setSelectionPath accepts.
		if (treeNode == null) {
			return null;
		}
		return treeNode.getPathToRoot();
	}

	/************************************************************************************/
	/**
	* Create a new instance of UserGroup with the given name
	*/
	private static UserGroup newUserGroup(final String name) {
		// Placeholder group: id -1, empty description, setters that ignore their input and null
		// collections. Only its name and description are read when a new group is added.
		return new UserGroup() {
			public String getDescription() {
				return "";
			}

			public Integer getId() {
				return -1;
			}

			public void setId(Integer id) {

			}

			public List<DbPrincipal> getGroups() {
				return null;
			}

			public String getGroupsString() {
				return null;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {

			}

			public void setDescription(String desc) {

			}

			public Collection<DbPrincipal> getMembers() {
				return null;
			}

		};
	}

	/************************************************************************************/
	// Tells this panel something has changed
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/************************************************************************************/
	public boolean isDirty() {
		// Dirty if the panel flag is set or any group's panel reports dirty; with no groups and no
		// flag, false.
		if (dirty) {
			return true;
		} else {
			Enumeration children = root.children();
			while (children.hasMoreElements()) {
				PrincipalNode sibling = (PrincipalNode) children.nextElement();
				if (sibling.getPanel().isDirty()) {
					return true;
				}
			}
			return false;
		}
	}

	/************************************************************************************/
	/************************************************************************************/
	/**
	* Action that removes a user group from the table of user groups
	*/
	public class RemoveUserGroupAction extends AppAction {
		public RemoveUserGroupAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent ae) {
			// Acts on the current selection; the confirm message shows the principal in single
			// quotes.
			final PrincipalNode node = (PrincipalNode) userGroupsTree.getSelectionPath().getLastPathComponent();
			if (confirmDialog(I18n.getInstance().getI18n("ManageUserGroupsPanel.confirmDialog.removeMessage", new Object[] { "'" + node.getPrincipal() + "'" }), I18n.getInstance().getI18n("ManageUserGroupsPanel.confirmDialog.removeTitle")) == JOptionPane.YES_OPTION) {
				// Disabled during the remote call; updateRemoveUserGroupUI sets it again from the
				// selection count.
				setEnabled(false);
				context.executeAsynchronous(new AsynchronousCall() {
					public Object execute() throws Exception {
						return removeUserGroup(node);
					}
					public void updateUI(Object result) {
						PrincipalNode node = (PrincipalNode) result;
						updateRemoveUserGroupUI(node);

					}
					public void onException(Throwable e) {

						// A DeletingAdminException gets its own warning dialog instead of the
						// generic error.
						if (e instanceof DeletingAdminException) {
							JOptionPaneMultiLine.showMessageDialog(
								context.getMainWindow(),
								I18n.getInstance().getI18n("DeleteAdminException.Message"),
								I18n.getInstance().getI18n("DeleteAdminException.Title"),
								JOptionPaneMultiLine.WARNING_MESSAGE,
								null);
						} else if (e instanceof PermissionSecurityException) {
							context.showAccessDenied(((PermissionSecurityException) e).getPermission());
						} else {
							context.showError(e);
						}
					}
				});
			}
		}
	}
}
