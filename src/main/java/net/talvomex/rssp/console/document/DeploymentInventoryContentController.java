/*
 * Shows the policy deployments of one deployment location chosen in a tree, and keeps the
 * right-hand view in step with that tree. refresh() reads the current managed object and climbs
 * from a policy deployment node to its location node. It then either expands that node
 * asynchronously and refills the owned DeploymentInventoryPanel, or only reselects rows when the
 * panel already shows that location. currentDeploymentLocation caches the location last seen
 * there. Deployment job events are passed on to the panel's log table, and menu entries are focus
 * delegates built from the panel's actions.
 */
package net.talvomex.rssp.console.document;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTable;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.FocusDelegateAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeRemoteControl;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class DeploymentInventoryContentController
	extends PolicyRightHandContentController
	implements DeploymentJobUpdateListener
{
	protected DeploymentInventoryPanel deploymentPanel;
	private DeploymentLocation currentDeploymentLocation;
	public static final String NAVIGATE_TO_INHERITED_GROUP = "iss.document.navToInheritedGroup";
	

    public DeploymentInventoryContentController(String factoryName, TabContext context)
    {
        super(factoryName, context);
        // This runs before the panel is built, and it fills title and icon only where they are
        // still null, so values already set are kept.
        initTitleAndIcon();
        deploymentPanel =
            new DeploymentInventoryPanel(context, this);
    }
    
    public void setTreeRemoteControl(TreeRemoteControl treeRemoteControl)
    {
        super.setTreeRemoteControl(treeRemoteControl);
        // The panel's action strategy gets the same tree control, so its actions work on the tree
        // this controller shows.
        deploymentPanel.getActionStrategy().setTreeRemoteControl(treeRemoteControl);
    }
    
    /**
     * This returns null whenever the current object is not a DeploymentTreeNode.
     */
    public SitePolicySession getSitePolicySession()
    {
        ManagedObject mo = getCurrentManagedObject();
        if (mo != null && mo instanceof DeploymentTreeNode)
        {
            DeploymentTreeNode node = (DeploymentTreeNode) mo;
            return node.getSitePolicySession();
        }
        return null;
    }
    
    public DeploymentInventoryPanel getDeploymentPanel()
    {
    	return deploymentPanel;
    }
    
	public JComponent getView()
	{
		return deploymentPanel;
	}

	/**
	 * This view keeps no navigation history state: it offers nothing to record, and restoring from
	 * a NavigationObject does nothing.
	 */
	public NavigationObject getCurrentViewOnScreen()
	{
		return null;
	}

	public void setViewStateFrom(NavigationObject obj)
	{
			
	}
	
    private void initTitleAndIcon()
    {
        if (title == null)
        {
            title = I18n.getInstance().getI18n("iss.document");
        }
        if (icon == null)
        {
            icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_EDIT);
        }
    }

	/**
	 * Example: if a policy deployment node is selected, its deployment is remembered and its
	 * parent location node is handled. If the panel already shows that location and its children
	 * are loaded, only that deployment's document type is selected; otherwise the node is expanded
	 * and the table is reloaded.
	 */
	public void refresh()
	{
		ManagedObject mo = getCurrentManagedObject();
		PolicyDeployment selectedDeployment = null;
		if (mo instanceof PolicyDeploymentNode)
		{
			selectedDeployment = ((PolicyDeploymentNode) mo).getDeployment();
			mo = (ManagedObject) mo.getParent();
		}
		if (mo instanceof DeploymentLocationNode)
		{
			final DeploymentLocationNode locationNode = (DeploymentLocationNode) mo;
			if (shouldRefreshInventory((DeploymentLocationNode)mo))
			{
				refreshInventory(locationNode, selectedDeployment);
			}
			else
			{
				if (selectedDeployment != null)
				{
					deploymentPanel.setSelectedDocType(selectedDeployment.getDocumentType());
				}
				else
				{
					// With no deployment to select, the same location is loaded into the table
					// again, and no row is picked.
					deploymentPanel.updateTable(locationNode.getDeploymentLocation(), selectedDeployment);
				}
			}
			// The cache is updated straight away, even while an asynchronous table reload from
			// refreshInventory may still be pending.
			currentDeploymentLocation = ((DeploymentLocationNode) mo).getDeploymentLocation();
		}
		else
		{
			currentDeploymentLocation = null;
		}
	}

    /**
     * This returns true when the node's children are not loaded yet, when the panel shows no
     * location, or when it shows a different location.
     */
    private boolean shouldRefreshInventory(DeploymentLocationNode locationNode)
	{
		DeploymentLocation panelLocation = deploymentPanel.getPrimaryDeploymentLocation();
		return locationNode != null &&
			(! locationNode.areChildrenLoaded() ||
			panelLocation == null ||
			! panelLocation.equals(locationNode.getDeploymentLocation()));
	}

	/**
	 * The cache is filled lazily from the current tree object only while it is null; once set, it
	 * stays until refresh changes it.
	 */
	public DeploymentLocation getCurrentDeploymentLocation()
    {
    	ManagedObject mo = getCurrentManagedObject();
		if (currentDeploymentLocation == null && mo instanceof DeploymentLocationNode)
		{
			currentDeploymentLocation = ((DeploymentLocationNode) mo).getDeploymentLocation();
		}
		return currentDeploymentLocation;
	}

	private void refreshInventory(final DeploymentLocationNode node, PolicyDeployment selectedDeployment)
	{
		// If the session lacks either the sensor type or the version, both are copied from the
		// document tree controller.
		if (	getSitePolicySession().getCurrentSensorType() == null ||
				getSitePolicySession().getCurrentVersion() == null)
		{
			getSitePolicySession().currentSensorType = getSitePolicySession().getPolicySession().getDocumentTreeController().getSensorType();
			getSitePolicySession().currentVersion = getSitePolicySession().getPolicySession().getDocumentTreeController().getCurrentVersion();
		}

		// filter out deployment if it doesn't match the selected session's type.
		if (selectedDeployment != null)
		{
			// A deployment whose document type memento is not in the device descriptor is dropped,
			// so no row selection is tried for it.
			if ( ! getSitePolicySession().getAgentVersionAndMode().getDeviceDescriptor()
					.contains(selectedDeployment.getDocumentType().getTypeMemento()))
			{
				selectedDeployment = null;
			}
		}
		// This final copy lets the anonymous callback below read the possibly cleared deployment.
		final PolicyDeployment currrentDeployment = selectedDeployment;
		// The table is updated only after the node's children have loaded; a load failure is shown
		// through the tab context instead.
		node.expand(treeRemoteControl.getTreeModel(), new AsynchronousCallback()
		{
			public void dataLoaded(Object data)
			{
				deploymentPanel.updateTable(node.getDeploymentLocation(), currrentDeployment);
			}

			public void error(Throwable t)
			{
                context.showError(t);
			}
		});
	}

	public boolean populateActionMenu(JMenu actionMenu)
	{
        // A separator is added only when the menu already holds items, so an empty menu does not
        // start with one.
        if (actionMenu.getPopupMenu().getComponentCount() > 0)
        {
            actionMenu.addSeparator();
        }
        actionMenu.add(createFocusDelegate(deploymentPanel.getDeploymentLogAction("job.cancel"), "job.cancel"));
        actionMenu.add(createFocusDelegate(deploymentPanel.getViewActionMap().get(NAVIGATE_TO_INHERITED_GROUP),
        		NAVIGATE_TO_INHERITED_GROUP));
        return true;
	}
	/**
	 * The delegate copies the template's name and small icon, takes its mnemonic from AppMenuBar
	 * by key, and is bound to the window context under the same key.
	 */
	private FocusDelegateAction createFocusDelegate(Action templateAction, String actionKey)
	{
        FocusDelegateAction delegateAction = new FocusDelegateAction(
                (String)templateAction.getValue(Action.NAME),
                context.getWindowContext(),
                actionKey);
        delegateAction.putValue(Action.SMALL_ICON, templateAction.getValue(Action.SMALL_ICON));
        Integer mnemonic = AppMenuBar.getMnemonic(actionKey);
        delegateAction.putValue(Action.MNEMONIC_KEY, mnemonic);
		return delegateAction;
	}

	public void deploymentJobsAdded(List<DeploymentJob> deploymentJobs)
	{
		doJobUpdate(deploymentJobs);
	}

	/**
	 * Removed jobs are ignored; only added or changed jobs refresh the log.
	 */
	public void deploymentJobsRemoved(List<DeploymentJob> deploymentJobs)
	{
	}

	public void deploymentJobChanged(DeploymentJob deploymentJob)
	{
		doJobUpdate(Collections.singletonList(deploymentJob));
	}

	@Override
	public JComponent getTitleRightHandComponent()
	{
		// This builds a right-aligned, gray strip with a 20-pixel horizontal gap, holding a white
		// help link to the "Policy" help action.
		JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 0));
		Action helpAction = context.getHelpAction(getClass(), "Policy");
		HyperlinkLabel hyperlinkLabel = new HyperlinkLabel(
			I18n.getInstance().getI18n("DeploymentInventoryPanel.helpLink"), helpAction);
		hyperlinkLabel.setForeground(Color.WHITE);
		hyperlinkLabel.setBackground(Color.GRAY);
		linkPanel.add(hyperlinkLabel);
		linkPanel.setBackground(Color.GRAY);
		return linkPanel;
	}

	@Override
	protected List <? extends JTable> getTables()
	{
		// The inventory table and the deployment log table are both handed to the base class.
		return Arrays.asList (
			(JTable) deploymentPanel.getTable(),
			deploymentPanel.deploymentLogPanel.getTable() );
	}

	/**
	 * The log table's history is updated only while exactly one inventory row is selected, because
	 * the log then shows that single deployment.
	 */
	private void doJobUpdate(List<DeploymentJob> jobs)
	{
		for (DeploymentJob job : jobs)
		{
			if (deploymentPanel.getSelectedRowCount() == 1)
			{
				DeploymentLogPanel logPanel = deploymentPanel.deploymentLogPanel;
				logPanel.getDeploymentLogTable().updateDeploymentHistory(jobs);
			}
		}
	}
}
