/*
 * Lets the user pick one group from the current site's group tree for a report parameter whose
 * value is a group id held as text. getComponent builds a GroupTreeModel from the site's tree and
 * configures the JTree, then selectAndExpandPaths preselects the group named by the parameter or,
 * if the value is not a number, the first group under the hidden root. verify copies the tree
 * selection back into the parameter and, for required parameters, rejects a value that does not
 * parse as an integer. theTree is set only in getComponent, so verify depends on that call having
 * run first.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.talvomex.gui.SingleSelectTreeSelectionModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class GroupParameterComponent extends ParameterComponent {
	/**
	 * Null until getComponent runs; subclasses replace it with their own tree in their own
	 * getComponent.
	 */
	protected JTree	theTree;
	
	public GroupParameterComponent( ReportParameter parameter ) throws ServiceException {
		super(parameter);
	}

    @Override
    public JComponent getComponent( ReportTemplate template, TabContext context ) throws Exception 	{
        panel.setLayout(new BorderLayout(5, 5));

        // Groups come from the tree of the context's current site.
        Tree tree = context.getAppBusinessModel().getTree(context.getCurrentSite());
        // create the GroupTreeModel holding the groups and setup the JTree
        GroupTreeModel treeModel = new GroupTreeModel(tree);
        theTree = new JTree(treeModel);
        // Hides the "Root" node created by GroupTreeModel, so the group hierarchy appears at the
        // top level.
        theTree.setRootVisible(false);
        theTree.setVisibleRowCount(10);
        theTree.setSelectionModel(new SingleSelectTreeSelectionModel());
        theTree.setCellRenderer(new GroupTreeCellRenderer(null, false));
        theTree.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // Must run after the model is attached, since it reads the model back from the tree.
        selectAndExpandPaths(theTree, parameter);
        
        // set the titles and put the whole thing together
        panel.add(new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GroupParameterComponent.selectGroup")), BorderLayout.NORTH);
        panel.add(new JScrollPane(theTree), BorderLayout.CENTER); 
                
        return panel;
    }
    
    
    protected void selectAndExpandPaths( JTree theTree, ReportParameter parameter ) {
    	GroupNode newGroupNode = null;
    	GroupTreeModel treeModel = (GroupTreeModel)theTree.getModel();
    	try {
    		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric values,
    		// which sends control to the fallback below.
    		int id = Integer.parseInt( parameter.getValue() );
    		Group searchGroup = new Group("");
    		searchGroup.setId(id);
    		// The probe group carries only the id, and the search starts at the model root.
    		newGroupNode = (GroupNode)treeModel.getManagedObjectFor( searchGroup, (ManagedObject)treeModel.getRoot() );
    	} catch ( NumberFormatException exc ) {
    		// Fallback: expands the first row, picks the first child of the root and writes its id
    		// into the parameter, so the parameter holds a numeric id even if the user changes
    		// nothing.
    		theTree.expandRow(0);
            newGroupNode = (GroupNode)((ManagedObject)treeModel.getRoot()).getFirstChild();
            setNodeSelected( newGroupNode, parameter );
    	}
        // Selects, expands and scrolls to the chosen node so the preselected group is visible when
        // the panel opens.
        TreePath   newNodePath = treeModel.getPathToRoot( newGroupNode );
        theTree.setSelectionPath( newNodePath );
        theTree.expandPath( newNodePath );
        theTree.scrollPathToVisible(newNodePath);
    }
    
    protected void setNodeSelected( GroupNode node, ReportParameter parm ) {
    	// Stores the id as decimal text, for example 42 becomes "42".
    	parm.setValue(node.getId().toString());
    }
    
	@Override
	public boolean verify(TabContext ctx) {
		// Null when no row is selected; the loop is then skipped and the parameter keeps its
		// earlier value.
		TreePath selectionPaths[] = theTree.getSelectionPaths();
		
		// set the selected nodes
		for ( int i=0; selectionPaths != null && i<selectionPaths.length; i++ ) {
			GroupNode item = (GroupNode)selectionPaths[i].getLastPathComponent();
			setNodeSelected( item, parameter );
		}
		
		// Optional parameters pass with any value.
		if ( parameter.isRequired() ) {
			// ensure we have a valid parsable integer, the groupId
			try {
				Integer.parseInt( parameter.getValue() );
			} catch ( NumberFormatException exc ) {
		        // The error dialog is parented to the window holding the panel, and verify returns
		        // false.
		        String	msg =  I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GroupParameterComponent.noGroupSelected");
		        JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(panel), msg, I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		return true;
	}
}
