package net.talvomex.rssp.web.applet;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;

/**
 * WebClientTreeModel
 * <p>
 * Creates a tree model from the Tree of a GroupDataSource.
 * 
 */
public class WebClientTreeModel extends DefaultTreeModel
{
	private GroupDataSource dataSource;

	public WebClientTreeModel(GroupDataSource dataSource)
	{
		// The superclass needs a root, so this placeholder is used and replaced at once. getTree()
		// must already return a tree, so initSource has to succeed before this model is built.
		super(new DefaultMutableTreeNode(dataSource.getTree().getRoot()));
		this.dataSource = dataSource;
		setRoot(populateTree(dataSource.getTree()));
	}

	/**
	 * Rebuilds the whole node hierarchy from scratch; the earlier nodes are discarded.
	 */
	private TreeNode populateTree(Tree tree)
	{
		GroupTreeApplet.log("WebClientTreeModel.populateTree", "enter");
		// Create the root
		root = new DefaultMutableTreeNode(tree.getRoot());
		populateChildren((DefaultMutableTreeNode) root, tree);
		return root;
	}

	/**
	 * populateChildren() <p/>
	 * 
	 * Given a DefaultMutableTreeNode call createChildrenGroupsFor(node), and iterate
	 * through children. Repeat until no further Groups remain unprocessed in
	 * the tree.
	 * 
	 * @param rootNode
	 * @param aTree
	 */
	private void populateChildren(DefaultMutableTreeNode rootNode, Tree aTree)
	{
		GroupTreeApplet.log("WebClientTreeModel.populateChildren", "enter");
		// Breadth-first queue: each node is expanded exactly once, level by level, so deep trees
		// do not add recursion depth.
		LinkedList list = new LinkedList();

		list.add(rootNode);

		Group groupRefreshed = aTree.get(((Group) rootNode.getUserObject()).getId());

		// Set the UserObject of the root as a refreshed copy of the
		// group matching it's id. This is what ensures that if a name changes
		// during a refresh the change will be reflected in the tree by the use
		// of
		// the most recent version of the group.
		rootNode.setUserObject(groupRefreshed);

		while (!list.isEmpty())
		{
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) list.removeFirst();
			createChildrenGroupsFor(currentNode, list);
		}
	}

	/**
	 * createChildrenGroupsFor() <p/>
	 * 
	 * Adds a node for each child group of the given node, sorted, and queues
	 * each new node in the list for further processing.
	 * 
	 * @param currentNode
	 * @param list
	 */
	private void createChildrenGroupsFor(DefaultMutableTreeNode currentNode, LinkedList list)
	{
		GroupTreeApplet.log("WebClientTreeModel.createChildrenGroupsFor", "enter");
		// Children come from the data source's current tree, which is the same tree populateTree
		// was given by both callers here.
		List children = dataSource.getTree().getChildrenFor((Group) currentNode.getUserObject());

		/**
		 * The Comparator's purpose is to sort groups first by providing active
		 * dir groups (indicated by the user object Group instance) to the end
		 * of the tree. Next group names will be provided in alphabetical
		 * ascending order.
		 */
		Comparator c = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				if ((o1 instanceof Group) && (o2 instanceof Group))
				{
					Group group1 = (Group) o1;
					Group group2 = (Group) o2;

					// Active Directory groups sort after all other groups. Within each kind, names
					// compare ignoring case, so "alpha" comes before "Beta".
					if (group1.isActiveDirGroup() && !group2.isActiveDirGroup())
					{
						return 1;
					}
					else if (!group1.isActiveDirGroup() && group2.isActiveDirGroup())
					{
						return -1;
					}

					return group1.getName().compareToIgnoreCase(group2.getName());
				}
				else
				// If it is not a Group instance, we don't care...
				{
					return 0;
				}
			}
		};

		// Reorders in place the list that getChildrenFor returned.
		Collections.sort(children, c);

		Iterator i = children.iterator();
		while (i.hasNext())
		{
			Group group = (Group) i.next();

			DefaultMutableTreeNode child = new DefaultMutableTreeNode(group);
			currentNode.add(child);
			list.add(child);
		}
	}

	/**
	 * The model is read-only from the UI: edits made in the tree are discarded.
	 */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// Do nothing
	}

	/**
	 * resyncWithServer() <p/>
	 * 
	 * Calls the resyncWithServer() method of the DataSource associated with
	 * this model, then populates the tree with the newly retrieved Tree
	 * instance from the server.
	 * 
	 * @throws ClassNotFoundException
	 * @throws IOException
	 * @throws InvalidSessionException
	 */
	public void resyncWithServer() throws ClassNotFoundException, IOException,
	InvalidSessionException
	{
		GroupTreeApplet.log("WebClientTreeModel.reSyncWithServer", "enter");
		dataSource.resyncWithServer();
		setRoot(populateTree(dataSource.getTree()));
		nodeStructureChanged(root);
	}

	public TreeNode getRootNode()
	{
		return root;
	}
}
