package net.talvomex.rssp.console.document;

import java.awt.Color;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.HostLabelRenderer;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Panel that displays agents together with the groups of their hosts.
 *
 */
public class SensorToGroupPanel extends HostToGroupPanel
{
	private AgentComparator agentComparator = new AgentComparator();

	/**
	 * Constructor of type SensorToGroupPanel.
	 * @param agent the agent to display
	 * @param theTree tree within which hosts live
	 * @param aRenderer The HostLabelRenderer.
	 * 
	 */
	public SensorToGroupPanel( Agent agent, Tree theTree, HostLabelRenderer aRenderer, TabContext context )
	{
		this( theTree, aRenderer, context );
	
		addAgent( agent );
	}
	    
	/**
	 * Constructor.
	 * @param theTree
	 * @param aRenderer
	 */
	public SensorToGroupPanel( Tree theTree, HostLabelRenderer aRenderer, TabContext context ) 
	{
		super( theTree, aRenderer, context );
		
		// Focus cannot leave the panel until a group is selected.
		setInputVerifier( new InputVerifier()
		{
			public boolean verify( JComponent input )
			{
				return getSelectedGroup() != null;
			}
		} );
	}
	
	/**
	 * Replaces the displayed entities with the given agent.
	 */
	public void setAgent( Agent agent )
	{
		clearEntityList();
			
		addAgent( agent );
	}
	
	/**
	 * {@inheritDoc}
	 */	
	public void addAgent( Agent agent )
	{
		if ( agent != null )
		{
			entityList.add( agent );
		}
	}
	
	/**
	* {@inheritDoc}
	*/
	public void buildEntityNodes()
	{
		rootNode.removeAllChildren();
		
		// Sorts entityList in place by sensor name, ignoring case, so agent nodes appear in that
		// order.
		Collections.sort( entityList, agentComparator );
		
		for ( Iterator i = entityList.iterator(); i.hasNext(); )
		{
			Agent agent = (Agent) i.next();
			
			rootNode.add( buildTreeNodesFor( agent ) );
		}
		
		refresh();
	}

	/**
	 * Removes the agents whose host belongs to at most one group.
	 * As long as an entity has at least 2 groups, it is kept.			
	 * 
	 * {@inheritDoc}
	 */
	protected void removeEntitiesWithSingleGroups()
	{
		LinkedList deleteList = new LinkedList();
		for ( Enumeration e = rootNode.children(); e.hasMoreElements(); )
		{
			DefaultMutableTreeNode current = (DefaultMutableTreeNode) e.nextElement();
			Host host = ((Agent)current.getUserObject()).getHost();
			// Hosts with zero or one group are removed. Nodes are collected first and removed
			// afterwards, so the children enumeration is not changed while it is walked.
			if ( host.getGroupIds().size() <= 1 )
			{
				deleteList.add( current );
			}
		}
		
		while( !deleteList.isEmpty() )
		{			
			rootNode.remove( (MutableTreeNode) deleteList.removeFirst() );
		}		
		refresh();
	}
	
	/**
	 * Build all the nodes for an agent
	 * @param agent Agent whose host groups are added as child nodes
	 * @return A tree node for the agent with its group nodes
	 */
	private DefaultMutableTreeNode buildTreeNodesFor( Agent agent )
	{
		GroupComparator comparator = new GroupComparator( theTree );
		
		DefaultMutableTreeNode aNode = new DefaultMutableTreeNode( agent );
		
		Host host = agent.getHost();
		
		//get the hierarchy
		List<Group> hostGroups = getGroupsForHost( host );
		
		addGroupNodes( hostGroups, aNode, comparator );
		
		return aNode;
	}

	protected void addGroupNodes(List<Group> hostGroups, DefaultMutableTreeNode aNode, GroupComparator comparator) {
		//add each group as a sorted child node
		for ( Group hostGroup: hostGroups )
		{
			insertNodeInSortedOrder( aNode, comparator, new DefaultMutableTreeNode( hostGroup ) );
		}
	}
	
	/**
	 * Returns the groups the given host belongs to.
	 */
	private List<Group> getGroupsForHost( Host host )
	{
		List groupIds = new ArrayList();
		try
		{
			// On a service error the error is shown and the host gets no group nodes, rather than
			// the build failing.
			groupIds = getAllGroupsForHost( host );
		}
		catch ( ServiceException e )
		{
			context.showError( e );
		}
		
		List<Group> groups = new ArrayList<Group>( groupIds.size() );
		for ( Object groupId : groupIds )
		{
			// Each id is looked up in theTree; an id unknown to the tree is added as whatever get
			// returns.
			groups.add( theTree.get( (Integer) groupId ) );
		}
		
		return groups;
	}
	
	/**
	 * Retrieve the tree cell renderer. Made protected to allow for extension
	 */
	protected TreeCellRenderer getTreeCellRender( HostLabelRenderer renderer )
	{
		return new EntityToGroupTreeCellRenderer( renderer );
	}
	
 	/**
 	 * Tree cell renderer for sensors to group selection.
 	 */
 	protected class EntityToGroupTreeCellRenderer extends DefaultTreeCellRenderer
 	{
 		HostLabelRenderer renderer;
 		
 		Icon groupIcon = UIManager.getIcon( "Tree.closedIcon" ); //$NON-NLS-1$
 		
 		/*
 		 * Internationalized pattern use to as message format to render a sensor in HTML
 		*/
 		String pattern = I18n.getInstance().getI18n( "HostToGroupPanel.HostRendering" ); //$NON-NLS-1$

 		/**
 		 * One buffer is reused across all cells by getPathAsStr, so rendering must stay on one
 		 * thread.
 		 */
 		StringBuffer buffer = new StringBuffer();
 		
 		/**
 		 * Constructor.
 		 * @param renderer
 		 */
 		public EntityToGroupTreeCellRenderer( HostLabelRenderer renderer )
 		{
 			this.renderer = renderer;
 		}
 		
 		public Component getTreeCellRendererComponent(
 			JTree tree,
 			Object value,
 			boolean sel,
 			boolean expanded,
 			boolean leaf,
 			int row,
 			boolean hasFocus )
 		{
 			// Blow away whatever was there.
 			super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
 			
 			// Get the value as a default tree node
 			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
 			
 			// Get the user object stored in the node.
 			Object userObject = node.getUserObject();
 			if ( userObject instanceof Agent )
 			{
 				String agentLabel = getAgentLabel( (Agent) userObject );
 				setText( renderHtmlText( agentLabel, sel ) );
 				
 				// Set the icon within the Tree Node
 				Role role = ( (Agent) userObject ).getRole();
 				setIcon( role.getIcon() );
 			}
 			else if ( node.getUserObject() instanceof Group )
 			{
 				setText( theTree.getPathAsStr( (Group) node.getUserObject(), buffer ) );
 				setIcon( groupIcon );
 			}
 			
 			return this;
 		}

		private String getAgentLabel( Agent agent )
		{
			return agent.getSensorName() + " [" + renderer.getLabel( agent.getNic() ) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		protected String renderHtmlText( String label, boolean isSelected )
		{	
			// Unselected agents use a fixed grey. Selected ones use the selection text colour, so
			// red 255, green 0, blue 16 becomes "#ff0010".
			String color = "#C0C0C0"; //$NON-NLS-1$
			if ( isSelected )
			{
				color = convertToHex( getTextSelectionColor() );
			}
				
			// Set the appropriate color based on whether the node is selected
			return MessageFormat.format( pattern, label, Integer.valueOf( 1 ), color );	
		}

		private String convertToHex( Color textSelectionColor )
		{
			return String.format( "#%02x%02x%02x", textSelectionColor.getRed(), textSelectionColor.getGreen(), textSelectionColor.getBlue() );
		}

 	}
	
	/**
	 * Comparator used to sort the Agent based on sensor name.
	 * 
	 *
	 */
	private static class AgentComparator implements Comparator
	{
		/**
		 * Compare two agents based on their sensor name
		 * 
		 * @param o1 1st object to compare
		 * @param o2 2nd object to compare
		 * 
		 * @return value of <code>s1.compareToIgnoreCase( s2 )</code>
		 */
		public int compare( Object o1, Object o2 )
		{
			Agent s1 = (Agent) o1;
			Agent s2 = (Agent) o2;
			
			return s1.getSensorName().compareToIgnoreCase( s2.getSensorName() );
		}
	}
	
}
