/*
 * Draws a deployment target as an icon and text in trees, lists and tables. Each entry point fills
 * a lazily built Swing default renderer for its component type and then calls renderTarget, which
 * picks the icon and text according to whether the target is a group or an agent. In trees the
 * label sits beside a check box that mirrors DeploymentTargetNode.isSelected. When a
 * PolicyDeploymentPanel is given, a node is enabled only if every chosen policy version fits its
 * usage scope, and that flag is written back to the node.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.GroupDeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;

/**
 *  Renders deployment targets, which might be a group, or might be up an agent.
 */
public class DeploymentTargetCellRenderer extends RowHighlightCellRenderer implements TreeCellRenderer, ListCellRenderer, TableCellRenderer {
	/**
	 * panel, checkBox and treeRenderer are built together on first tree use and are reused for
	 * every tree cell painted afterwards.
	 */
	private JPanel panel;
	private JCheckBox checkBox;
	private DefaultTreeCellRenderer treeRenderer;
	private DefaultListCellRenderer listRenderer;
	/**
	 * Null when the no-argument constructor is used, as in DeploymentSummaryPanel; shouldEnable
	 * then enables every node.
	 */
	private PolicyDeploymentPanel policyDeploymentPanel;
	private DefaultTableCellRenderer tableRenderer;

	public DeploymentTargetCellRenderer(){
		super();
	}

    public DeploymentTargetCellRenderer(PolicyDeploymentPanel policyDeploymentPanel) {
    	this.policyDeploymentPanel = policyDeploymentPanel;
    }


	private void createTreeRendererComponenet() {
		treeRenderer = new DefaultTreeCellRenderer();
		checkBox = new JCheckBox();
		panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(checkBox, "West");
        panel.add(treeRenderer, "Center");
        panel.setOpaque(false);
        checkBox.setOpaque(false);
	}

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    	if(treeRenderer == null){
    		createTreeRendererComponenet();
    	}
    	// The default renderer sets selection colours and the node text first. For a
    	// DeploymentTargetNode, the check box, enabled state, icon and text are then applied on
    	// top.
    	treeRenderer.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
        if (value instanceof DeploymentTargetNode) {
            DeploymentTargetNode targetNode = (DeploymentTargetNode) value;
            checkBox.setSelected(targetNode.isSelected());
            setEnabled(targetNode,shouldEnable(targetNode));
            renderTarget(targetNode.getTarget(), treeRenderer, expanded);
        }
        panel.revalidate();
        return panel;
    }

    /**
     * A node is enabled when there is no policy panel, when no versions are chosen, or when every
     * chosen version passes UsageScope.isInUsageScope. For versions A and B where only A fits, the
     * loop returns false at B.
     */
    private boolean shouldEnable(DeploymentTargetNode targetNode) {
		if( policyDeploymentPanel != null){
			List<PolicyVersion> selectedVersions = policyDeploymentPanel.getPolicyVersions();
			if(selectedVersions.isEmpty()){
				return true;
			}

			for(PolicyVersion selectedVersion : selectedVersions){
		    	if(!UsageScope.isInUsageScope(selectedVersion, targetNode)){
		    		return false;
		    	}
			}
		}
		return true;
	}

    /**
     * The flag is written to the node as well as to the drawn components, because
     * DeploymentTargetPanel reads node.isEnabled before letting a click or space press toggle it.
     * Painting is what keeps that flag current.
     */
    private void setEnabled(DeploymentTargetNode targetNode, boolean enabled) {
    	checkBox.setEnabled(enabled);
        treeRenderer.setEnabled(enabled);
        targetNode.setEnabled(enabled);
	}

	/**
	 * A GroupDeploymentTarget is unwrapped to its Group. Groups get a directory or ordinary folder
	 * icon, open when expanded, and their name. Agents get their role's icon and best host name.
	 * Other targets keep what the default renderer set. List and table callers pass expanded as
	 * false, so groups always show the closed icon there.
	 */
	protected void renderTarget(DeploymentTarget target, JLabel renderer, boolean expanded) {
        if (target instanceof GroupDeploymentTarget) {
            target = ((GroupDeploymentTarget)target).getGroup();
        }
        if (target instanceof Group) {
            Group group = (Group)target;
            if (group.isActiveDirGroup()) {
                if (expanded)
                    renderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ACTIVE_DIRECTORY_FODLER_EXPANDED));
                else
                    renderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ACTIVE_DIRECTORY_FOLDER_CLOSED));
            } else {
                if (expanded)
                    renderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE_OPEN));
                else
                    renderer.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE));
            }
            renderer.setText(((Group) target).getName());
        } else if (target instanceof Agent) {
            Agent agent = (Agent)target;
            renderer.setIcon(agent.getRole().getIcon());
            renderer.setText(agent.getBestHostName());
        }
	}

    /*
    (non-Javadoc)
    @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
    */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    	if(listRenderer == null){
    		listRenderer = new DefaultListCellRenderer();
    	}
        listRenderer.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
		// value must be a DeploymentTarget, or the cast throws.
		renderTarget((DeploymentTarget)value, listRenderer, false);
    	return listRenderer;
	}

	/*
	(non-Javadoc)
	@see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	*/
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The inherited row-highlight renderer is called with hasFocus forced to false. The
        // component returned is the separate DefaultTableCellRenderer, which is filled with the
        // real focus flag.
        super.getTableCellRendererComponent(table,value,isSelected, false,row,column);
        if (tableRenderer == null) {
            tableRenderer = new DefaultTableCellRenderer();
        }
        tableRenderer.getTableCellRendererComponent(table,value,isSelected, hasFocus,row, column);
		renderTarget((DeploymentTarget)value, tableRenderer, false);
		return tableRenderer;
    }
}
