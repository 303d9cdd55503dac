/*
 * Shows the central response configuration as a left-hand tree of policy documents plus one policy
 * deployment entry, with a card panel on the right that switches between an edit controller and a
 * deployment controller according to the tree selection. The constructor reads the response rules
 * namespace, then initForm builds everything: createModel sets up the site policy session and
 * loads policies from the remote PolicyBroker, then both controllers, the tree, its renderer and
 * the split layout are created. The first row is then shown and the tree starts blocked.
 * saveConfig saves forced-dirty panels first, then any other dirty ones, and sets the flag that
 * dispose reads to decide whether to save views and dispose the edit controller.
 */
package net.talvomex.rssp.console.centralResponse;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.CpePanel;
import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ConfigurationForm;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.document.AbstractEditPolicyContentController;
import net.talvomex.rssp.console.document.EditCentralResponseObjectContentController;
import net.talvomex.rssp.console.document.EditPolicyVersionNavObject;
import net.talvomex.rssp.console.document.PolicyDeployObjectsContentController;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyKey;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class CentralResponsePanel extends JPanel
                            implements TreeSelectionListener {

    protected WindowContext context;
    /**
     * Set in createModel to the type memento of the first document type whose namespace matches
     * responseRulesNamespace, ignoring case; stays null when no type matches.
     */
    protected DocumentTypeMemento RESPONSE_RULES_TYPE;
    protected JTree globalObjectSelectionTree;
    protected JPanel treePanel;
    protected DefaultTreeModel configModel;
    /**
     * Applied to every tree cell by the renderer, replacing the border set by the default
     * renderer.
     */
    protected Border border = BorderFactory.createEmptyBorder(1, 3, 1, 2);
         
    protected EditCentralResponseObjectContentController cpeEditController;
    protected PolicyDeployObjectsContentController policyDeployController;
    protected SitePolicySession sitePolicySession;
    protected TabContext tabContext;

    protected AbstractEditPolicyContentController controllerToShow;

    protected JPanel cardPanel;
    protected CardLayout cardLayout;

    /**
     * Read from tab configuration in the constructor before initForm, because createModel compares
     * document type namespaces against it.
     */
    protected String responseRulesNamespace;
    
    /**
     * Set true by saveConfig; dispose only saves the deployment table view and disposes the edit
     * controller when it is true.
     */
    protected boolean isToSaveView;
    
    /** Tree pane blocking/unblocking reference counting var. */
    protected int blockRefCount;


    /** Constructor -- must supply the window context. */
    public CentralResponsePanel(WindowContext aContext) {
        context = aContext;
        tabContext = context.getActiveTabContext();
        // The second argument is the default used when the configuration path has no value.
        responseRulesNamespace = tabContext.getConfig("/iss/console/centralResponse/responseRules/@namespace", "http://www.talvomex.net/cml/CentralAlerting/securityEventsFilters");
        initForm();
        setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				// The verifier walks the whole tree model, not only the selected node, so an
				// invalid form anywhere blocks focus leaving this panel.
				DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) configModel.getRoot();
				return verifyConfigForms(input, rootNode);
			}
        });
    }
    
    /**
     * Checks children before the node itself, stopping at the first failure. Only nodes whose user
     * object is a ConfigurationForm with a non-null verifier are tested. A failing node is
     * selected in the tree so its form is shown.
     */
    private boolean verifyConfigForms(JComponent input, DefaultMutableTreeNode node) {
    	if (node.getChildCount() > 0) {
    		for (int i=0; i<node.getChildCount(); i++) {
    			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
    			boolean verified = verifyConfigForms(input, childNode);
    			if (!verified) {
    				return false;
    			}
    		}
    	}
    	
		Object userObject = node.getUserObject();
		if (userObject != null && userObject instanceof ConfigurationForm) {
			ConfigurationForm configForm = (ConfigurationForm) userObject;
			InputVerifier verifier = configForm.getInputVerifier();
			if (verifier != null) {
				if (!verifier.verify(input)) {
					// Selecting the node fires valueChanged, which switches the card panel to the
					// failing form's controller.
					globalObjectSelectionTree.setSelectionPath(new TreePath(node.getPath()));
					return false;
				}
			}
		}
    	return true;    	
    }

    /** Initialize GUI. */
    private void initForm() {
        
        // create card panel
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        
        // Must run before the controllers are built: createModel creates sitePolicySession, which
        // is passed to the edit controller and used for the CML repository lookup below.
        configModel = createModel();

        // Both controllers share this one response collection.
        DeploymentResponseCollection responseCollection = new DeploymentResponseCollectionImpl(tabContext);
     
        cpeEditController = new EditCentralResponseObjectContentController(
        				EditCentralResponseObjectContentController.class.getName(),
        				tabContext, responseCollection, this);      
        cpeEditController.setSitePolicySession(sitePolicySession);
        // Cards are keyed by controller class name; valueChanged shows them with the same keys.
        cardPanel.add(cpeEditController.getClass().getName(), cpeEditController.getView());
        
        policyDeployController = new PolicyDeployObjectsContentController(tabContext, responseCollection);
        cardPanel.add(policyDeployController.getClass().getName(), policyDeployController.getView());

        globalObjectSelectionTree = new JTree(configModel);
        // Called while the root is still visible, so row 1 here is the root's first child.
        globalObjectSelectionTree.setSelectionRow(1);
        globalObjectSelectionTree.setShowsRootHandles(false);
        globalObjectSelectionTree.setRootVisible(false);
        globalObjectSelectionTree.setEditable(false);
        globalObjectSelectionTree.addTreeSelectionListener(this);
        globalObjectSelectionTree.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

        // Resolved once outside the renderer so each cell paint reuses the same repository for
        // icons.
        final CmlRepository cmlRepository = context.getAppBusinessModel().getSiteProtectorRepository(sitePolicySession.getSiteMemento()).getCmlRepository();
        globalObjectSelectionTree.setCellRenderer(new DefaultTreeCellRenderer() {            
                public Component getTreeCellRendererComponent(
                                    JTree tree,
                                    Object value,
                                    boolean sel,
                                    boolean expanded,
                                    boolean leaf,
                                    int row,
                                    boolean hasFocus) {

                    // Passing false for hasFocus keeps the default renderer from drawing its focus
                    // border.
                    super.getTreeCellRendererComponent(
                            tree, value, sel,
                            expanded, leaf, row, false);

                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                    // Policy nodes show their document type label and icon, the deployment entry
                    // shows its own title and icon, and any other node keeps the default renderer
                    // text.
                    if (node.getUserObject() instanceof Policy) {
                        Policy globalObject = (Policy)node.getUserObject();
                        String documentLabel = globalObject.getDocumentType().getDocumentLabel();
                        setText(documentLabel);
                        setIcon(globalObject.getDocumentType().getIcon(cmlRepository));
                    } else if (node.getUserObject() instanceof PolicyDeployNavObject) {
                    	PolicyDeployNavObject navObject = (PolicyDeployNavObject) node.getUserObject();
                        setText(navObject.getTitle());
                        setIcon(navObject.getIcon());
                    }
   
                    setBorder(border);
                    return this;
                }
            });
        
        treePanel = new JPanel(new BorderLayout());
        treePanel.setBorder(new ShadowBorder());
        BorderlessScrollPane scrollPane = new BorderlessScrollPane(globalObjectSelectionTree);        
        treePanel.add(scrollPane, BorderLayout.CENTER);
        
        // left panel, right panel split pane
        BorderlessSplitPane splitPane = new BorderlessSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        splitPane.setLeftComponent(treePanel);
        splitPane.setRightComponent(cardPanel);

        // layout top level panel
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        this.add(splitPane, BorderLayout.CENTER);
        
        Dimension scrollDim = scrollPane.getPreferredSize();
        // Worked example: with a 1000-pixel-wide main window the card panel asks for 1000 - 130 -
        // 60 = 810 pixels, and its height matches the tree's preferred height plus 40.
        int treeScrollPaneWidth = 130;
        scrollDim.height += 40;        
        scrollPane.setMinimumSize(new Dimension(treeScrollPaneWidth, scrollDim.height));
        Dimension mainWindowSize = context.getMainWindow().getSize();
        cardPanel.setPreferredSize(new Dimension(mainWindowSize.width - treeScrollPaneWidth - 60, scrollDim.height));
   
        // Expand all tree nodes
        expandChildNodes((DefaultMutableTreeNode) globalObjectSelectionTree.getModel().getRoot());

        // Select the first top-level element
        valueChanged(new TreeSelectionEvent(globalObjectSelectionTree,
                globalObjectSelectionTree.getPathForRow(0), true, null, null));

        // Leaves the tree disabled with blockRefCount at 1 and the wait cursor on until
        // enableTreePane is called.
        disableTreePane();
    }

    /** Create tree model. */
    private DefaultTreeModel createModel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();      

        // retrieve sensor
        SiteMemento site = tabContext.getCurrentSite();
        // Replaces any previous session; every later step in this class reads the session created
        // here.
        sitePolicySession = new SitePolicySession(site);
        Sensor centralResponse = tabContext.getRole(
                site,
                tabContext.getConfig("/iss/console/centralResponse/sensorType/@name", "CentralAlertingModule"));
        // Sensor type name and version come from tab configuration, falling back to the defaults
        // given here.
        sitePolicySession.update(centralResponse, tabContext.getConfig("/iss/console/centralResponse/sensorType/@version", "1.0"), null);

        // When the site is not authenticated, no default repository is cached and no policies are
        // loaded, so the tree holds only the deployment entry.
        if (tabContext.isAuthenticated(site)) {
            try {
                final PolicyRepository defaultPolicyRepository = ((PolicyBroker) context.getAppBusinessModel().getRemoteObject(PolicyBroker.class, tabContext.getBlockableWindow(), site)).getDefaultPolicyRepository();
                sitePolicySession.setCachedDefaultPolicyRepository(defaultPolicyRepository);
            } catch (ServiceException e) {
                // Service errors are shown to the user and construction continues with whatever
                // was loaded.
                tabContext.showError(e);
            }
        }

        // With asksAllowsChildren set to true, leaf status follows each node's allowsChildren flag
        // rather than its child count.
        DefaultTreeModel treeModel = new DefaultTreeModel(root, true);
        List<DocumentType> documentTypes = sitePolicySession.getAgentVersionAndMode().getDocumentTypes(tabContext, UsageScope.REPOSITORY, UsageScope.SITE);
        if (documentTypes != null && documentTypes.size() > 0) {
            for(DocumentType docType:documentTypes) {
                if (docType.getTypeMemento().getNamespace().equalsIgnoreCase(responseRulesNamespace)) {
                	RESPONSE_RULES_TYPE = docType.getTypeMemento();
        	    	break;
                }
            }
        }
                
        // build the tree
        if (tabContext.isAuthenticated(site)) {
            try {
            	
        		// The same document type list is passed to getPolicies, so the returned policies
        		// are limited to the types resolved above.
        		final List<Policy> data = ((PolicyBroker) context.getAppBusinessModel().getRemoteObject(PolicyBroker.class, tabContext.getBlockableWindow(), site)).getPolicies(documentTypes, null, Boolean.FALSE);
                // The fetched policies are merged into the session's object session before tree
                // nodes are built for them.
                sitePolicySession.getObjectSession().mergeAll(data);
                for (Policy globalObject : data) {
                    // Policies whose document type is hidden are merged into the session but get
                    // no tree node; visible ones keep the order the broker returned.
                    if (!context.getActiveTabContext().getDocumentType(globalObject.getDocumentTypeMemento()).isHidden())
                        root.add(new CentralResponseNode(context.getActiveTabContext().getDocumentType(globalObject.getDocumentTypeMemento()), globalObject));
                }
            } catch (ServiceException e) {
                tabContext.showError(e);
            }
        }

        PolicyDeployNavObject policyDeployNavObject = new PolicyDeployNavObject(I18n.getInstance().getI18n("centralResponse.policyDeployment.tabSelecterName"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_POLICY_DEPLOYMENT_OBJECTS));
        // Always added last, so the deployment entry follows all policy nodes whether or not
        // loading succeeded.
        root.add(new DefaultMutableTreeNode(policyDeployNavObject));

        return treeModel;
    }


    /** Expand all children of a particular tree node. */
    private void expandChildNodes(DefaultMutableTreeNode treeNode) {
        // Recurses depth-first so descendants are expanded before their parent path.
        for (Enumeration enumeration = treeNode.children(); enumeration.hasMoreElements() ;) {
            expandChildNodes((DefaultMutableTreeNode)enumeration.nextElement());
        }
        TreePath treePath = new TreePath(treeNode.getPath());
        this.globalObjectSelectionTree.expandPath(treePath);
    }

    
    /**
     * Opens the policy's latest version in the edit controller; the null check skips this if
     * called before initForm has created the controller.
     */
    public void setCurrentGlobalObject(Policy managedObject) {
        if (cpeEditController != null) {
            EditPolicyVersionNavObject navObject = new EditPolicyVersionNavObject(managedObject.getLatestVersion(), sitePolicySession, false);
            cpeEditController.setViewStateFrom(navObject);
        }
    }
    
    
    public void enableTreePane() {
        blockTree(false);
    }

    
    public void disableTreePane() {
        blockTree(true);
    }

    
    /**
     * Block or unblock the tree and display a wait cursor while the tree is
     * blocked.
     */
    private void blockTree(boolean block) {
        // The enabled state follows the most recent call, while the cursor follows the reference
        // count.
        globalObjectSelectionTree.setEnabled(!block);

        if (block) {
            blockRefCount++;
        } else {
            // The count never drops below zero, so extra unblock calls are ignored.
            if (blockRefCount > 0) {
                blockRefCount--;
            }
        }
        // Worked example: two blocks raise the count to 2 with the wait cursor kept from the
        // first; one unblock brings it to 1 and sets the wait cursor again; the second brings it
        // to 0 and restores the default cursor.
        if (blockRefCount == 1) {
            // turn on wait cursor
            treePanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else if (blockRefCount == 0) {
            // turn off wait cursor
            treePanel.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    // implement TreeSelectionListener
    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getPath();
        // initForm also calls this directly with a synthetic event for row 0 to show the first
        // card.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        
        if (node instanceof CentralResponseNode) {        	
        	Policy managedObject = ((CentralResponseNode) node).getGlobalObject();
        	setCurrentGlobalObject(managedObject);
        	cardLayout.show(cardPanel, cpeEditController.getClass().getName());
        } else {
			policyDeployController.setViewStateFrom((NavigationObject)node.getUserObject());
        	cardLayout.show(cardPanel, policyDeployController.getClass().getName());
        }
    }

    
    public void cancelButtonAction() {
        // When nothing needs saving the method returns without showing a dialog.
        if (isSaveNeeded()) {
            int ret = JOptionPaneMultiLine.showConfirmDialog(
                    this.context.getMainWindow(),
                    I18n.getInstance().getI18n("net.talvomex.rssp.console.centralResponse.CentralResponsePanel.unsavedChangesMsg"),
                    I18n.getInstance().getI18n("iss.document.unsavedChangesTitle"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);
    
            // "no" or a closed dialog leaves without saving
            if (ret == JOptionPane.NO_OPTION || ret == JOptionPane.CLOSED_OPTION) {
                return;
            } else if (ret == JOptionPane.YES_OPTION) {
                // save all dirty configuration forms
                saveConfig();
            }
        }
    }

    
    /**
     * True when at least one forced-dirty policy key exists or the session reports at least one
     * dirty panel.
     */
    protected boolean isSaveNeeded() {
    	Collection<PolicyKey> forcedDirtyPolicyKeys = cpeEditController.getforcedDirtyPolicyKeyList();
        Collection<CpePanel> dirtyPanels = sitePolicySession.getDirtyGlobalPanels();
        return forcedDirtyPolicyKeys.size() > 0 || dirtyPanels.size() > 0;
    }

    
    /**
     * Forced-dirty panels are saved unconditionally and recorded, so the second pass does not save
     * them again and only saves other panels that report a dirty policy.
     */
    public void saveConfig() {
        // save configuration for each dirty document
    	//Save the forcedDirty CpePanel first.
    	Collection<PolicyKey> forcedDirtyPolicyKeys = cpeEditController.getforcedDirtyPolicyKeyList();
    	Collection<CpePanel> forcedDirtyCpePanel = new ArrayList<CpePanel>();
    	if(forcedDirtyPolicyKeys.size() > 0) {
    		for (PolicyKey policyKey: forcedDirtyPolicyKeys) {
    			// Each forced-dirty key is looked up in the session's panel cache; the panel is
    			// saved without checking isPolicyDirty.
    			CpePanel cpePanel = sitePolicySession.getCachedGlobalPanel(policyKey);
    			forcedDirtyCpePanel.add(cpePanel);
    			cpePanel.savePolicy();
    		}
    	}
    	
        Collection<CpePanel> dirtyPanels = sitePolicySession.getDirtyGlobalPanels();
        for (CpePanel cpePanel: dirtyPanels) {
        	if (!forcedDirtyCpePanel.contains(cpePanel)) {
        		if (cpePanel.isPolicyDirty())
        			cpePanel.savePolicy();
        	}
		}
        
        // Clearing the forced list after saving makes isSaveNeeded depend only on dirty panels
        // until new keys are forced.
        cpeEditController.resetforcedDirtyPolicyKeyList();
        // Marks that a save happened, which makes dispose save the deployment table view and
        // dispose the edit controller.
        this.setToSaveView(true);
	}

    /** Clean up resources. */
    public void dispose() {
    	// Without a prior saveConfig only the session is disposed here.
    	if (isToSaveView()) {
            // Mark the edit controller as ready to be disposed.
            cpeEditController.setReadyToBeDisposed(true);
        	((CentralResponsePolicyDeploymentPanel)policyDeployController.getView()).saveTableView();
            cpeEditController.dispose();
    	}
    	// Runs whether or not a save happened.
    	sitePolicySession.dispose();
    }

    /** Represents a node in the tree; a config object node. */
    class CentralResponseNode extends DefaultMutableTreeNode {
        private DocumentType docType;
        private Policy globalObject;

        public CentralResponseNode(DocumentType docType, Policy policy) {
        	super(policy);
        	this.docType = docType;
            globalObject = policy;
        }
        public String toString() {
        	// Prefers the document type's text and falls back to the policy's own text when no
        	// type was given.
        	if (docType != null) {
        		return docType.toString();
        	}; 
            return globalObject.toString();
        }
        public Policy getGlobalObject() {
            return globalObject;
        }
    }


	/**
	 * @return the isToSaveView
	 */
	public boolean isToSaveView() {
		return isToSaveView;
	}


	/**
	 * @param isToSaveView the isToSaveView to set
	 */
	public void setToSaveView(boolean isToSaveView) {
		this.isToSaveView = isToSaveView;
	}


	/**
	 * Passes the component through to the deployment controller unchanged.
	 */
	public void setContainingUIComponent(Component component){
	    policyDeployController.setContainingUIcomponent(component);	    
	}
}
