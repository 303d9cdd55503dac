/*
 * Keeps a Swing tree of filter entries and inserts each new element among its siblings in
 * case-insensitive order of its toString text. Reputation score columns (IPR columns that are
 * neither geo nor avp) go under one of two group nodes instead, one for source and one for target.
 * Each group node is created on first use and sorted into the root like any other element. Removal
 * and lookup search only the root's direct children.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class FilterEditorTreeModel extends DefaultTreeModel {

	/**
	 * Compares lowercased toString text, so addElement and getNodeFromElement need non-null
	 * elements whose text sets their order.
	 */
	private Comparator comparator = null;
	/**
	 * Once set, these group nodes are kept, so later score columns for the same side share one
	 * parent.
	 */
	private DefaultMutableTreeNode sourceIPRLastReadNode = null;
	private DefaultMutableTreeNode targetIPRLastReadNode = null;

	public FilterEditorTreeModel( TreeNode root) {
		super( root);
		comparator = new StringComparator();
	}

	public FilterEditorTreeModel( TreeNode root, boolean asksAllowsChildren ) {
		super( root, asksAllowsChildren);
		comparator = new StringComparator();
	}

	/**
	 * Tells listeners that the root child at this index changed, for example after its label
	 * changed; it reports no insertion or removal.
	 */
	public void refresh( int index) {
		int []childIndexes = new int[1];
		childIndexes[0] = index;
		nodesChanged( root, childIndexes);
	}

	public void addElement( Object element) {
		if (element == null) return;
		if(element instanceof FilterFactoryInterface) {
			FilterFactoryInterface columnNode = (FilterFactoryInterface)element;
			ObservanceColumn observanceColumn = columnNode.getObservanceColumn();
			if (observanceColumn.isIPRColumn() && !observanceColumn.isIPRGeo() && !observanceColumn.isAvpColumn()) {		//reputation score columns are grouped under their own nodes
				addIPRScoreElement(element);
				return;
			}
		}
		
		DefaultMutableTreeNode top = (DefaultMutableTreeNode)root;
		addElement(element, top);
	}

	public void addElement( Object element, DefaultMutableTreeNode top) {
		if (element == null || top==null) return;
		//Is it already a node?
		DefaultMutableTreeNode newElement;
		// A node passed in is inserted as it is; the comparison below still uses the element's
		// text, which for a DefaultMutableTreeNode is its user object's text.
		if( element instanceof DefaultMutableTreeNode) newElement = (DefaultMutableTreeNode)element;
		else newElement = new DefaultMutableTreeNode( element);
		
		//Where does it go?
		int size = top.getChildCount();
		for( int i=0; i<size; i++) {
			Object current = ((DefaultMutableTreeNode)top.getChildAt(i)).getUserObject();
			// Goes before the first child that sorts after it, so equal keys land after existing
			// ones. Example: with children "Alpha" and "delta", adding "Beta" skips index 0
			// ("beta" is not less than "alpha") and is inserted at 1.
			if( comparator.compare( element, current) < 0) {	//insert here
				top.insert( newElement, i);
				return;
			}
			//continue until the end of the list
		}
		top.insert( newElement, size);	//insert last
	} 

	public void addIPRScoreElement(Object element) {
		DefaultMutableTreeNode top = null;
		if(element instanceof FilterFactoryInterface) {
			FilterFactoryInterface columnNode = (FilterFactoryInterface)element;
			ObservanceColumn observanceColumn = columnNode.getObservanceColumn();
			//figure out which ipr category this is
			if(observanceColumn.getDatabaseName().startsWith("SourceReputationScore")) {
				if(sourceIPRLastReadNode == null) {
					String rootTitle = I18n.getInstance().getI18n("iss.rssp.console.ipr.SourceReputationUnknown");
					sourceIPRLastReadNode = new DefaultMutableTreeNode(rootTitle);
					// The group node is not a FilterFactoryInterface, so it is sorted among the
					// root's children by its translated title.
					addElement(sourceIPRLastReadNode);
				}
				top = sourceIPRLastReadNode;
			}
			else if(observanceColumn.getDatabaseName().startsWith("TargetReputationScore")) {
				if(targetIPRLastReadNode == null) {
					String rootTitle = I18n.getInstance().getI18n("iss.rssp.console.ipr.TargetReputationUnknown");
					targetIPRLastReadNode = new DefaultMutableTreeNode(rootTitle);
					addElement(targetIPRLastReadNode);
				}
				top = targetIPRLastReadNode;
			}
			else {
				return;
			}
			
			addElement(element, top);
		}
	}

	public void removeElement( Object element) {
		DefaultMutableTreeNode top = (DefaultMutableTreeNode)root;
		DefaultMutableTreeNode removeNode = null;

		// Matches by identity and only among the root's children, so an element under a group node
		// is not found and nothing is removed.
		if( !( element instanceof DefaultMutableTreeNode)) {	//search for selected object; remove its tree node
			int i = 0;
			while( i < top.getChildCount()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)top.getChildAt(i);
				if( node.getUserObject() == element) {
					removeNode = node;
					break;
				}
				i++;
			}
		} else {
			//we were passed in a node
			removeNode = (DefaultMutableTreeNode)element;
		}
		if(removeNode != null) {
			top.remove( removeNode);
		}
	}

	public TreeNode getNodeFromElement( Object element) {
		DefaultMutableTreeNode top = (DefaultMutableTreeNode)root;
		int size = top.getChildCount();
		for( int i=0; i<size; i++) {
			TreeNode node = top.getChildAt(i);
			Object current = ((DefaultMutableTreeNode)node).getUserObject();
			// Unlike removeElement, this matches by case-insensitive text, returning the first
			// root child whose text equals the element's.
			if( comparator.compare( element, current) == 0) {	//found it
				return node;
			}
		}
		return null;
	}

	static class StringComparator implements Comparator {
		public int compare( Object o1, Object o2 ) {
			String lowStr1 = o1.toString().toLowerCase();
			String lowStr2 = o2.toString().toLowerCase();
			return lowStr1.compareTo( lowStr2 );
		}
	}
}
