/*
 * Draws each node of a ManagedObject tree as a label whose text, icon, tooltip and colors are
 * chosen by node kind. The static loadTextAndIcon dispatch fills a reused Pair with the text and
 * icon. Instance methods then set the border, text color, tooltip and enabled state, and
 * getIconToRender may add a ticket badge to groups that have a rule when configuration allows it.
 * One renderer instance serves every cell, so per-cell fields such as isSelected, theTree and
 * treeHasPermanentFocus are overwritten on each call and read back by the color overrides when the
 * cell paints. configChanged rereads the badge setting and runs once from the constructor.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import net.talvomex.gui.DecoratedIcon;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.admin.AdminControlTreeNode;
import net.talvomex.rssp.console.document.AgentDeploymentLocation;
import net.talvomex.rssp.console.document.AgentDeploymentNode;
import net.talvomex.rssp.console.document.AgentRepositoryNode;
import net.talvomex.rssp.console.document.DeploymentLocation;
import net.talvomex.rssp.console.document.DeploymentLocationNode;
import net.talvomex.rssp.console.document.PolicyDeploymentNode;
import net.talvomex.rssp.console.document.RepositoryNode;
import net.talvomex.rssp.console.document.SandboxNode;
import net.talvomex.rssp.console.document.SandboxedAgentNode;
import net.talvomex.rssp.console.document.UndeployablePolicyNode;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.utils.Pair;

public class GroupingTreeRenderer extends DefaultTreeCellRenderer  {
    private StringBuffer buffer         = new StringBuffer();
    private TabContext   context;
    private boolean      hasFocus;
    /**
     * Set only when a group node is rendered, so it keeps the last group's value while other nodes
     * render; getIconToRender also checks isGroup, so that leftover value has no effect there.
     */
    private boolean      hasRule                  = false;

    /**
     * Recomputed for each cell and true only while this tree owns permanent keyboard focus; it
     * switches the selection and text colors in the two overrides at the end.
     */
    private boolean      treeHasPermanentFocus;
    private boolean      isSelected;
    private JTree        theTree;
    /**
     * Captured in the constructor while theTree is still null, so these hold the unmodified
     * renderer defaults, and each cell starts again from them.
     */
    private Color        defaultNonSelectionBackground;
    private Color        defaultNonSelectionTextColor;

    /**
     * First holds the display text, second the Icon; both are overwritten in place for every cell,
     * so the contents are valid only during the current call.
     */
    private Pair         textAndIcon          = new Pair(null, null);
    /**
     * Padding of 1 pixel top and bottom, 3 left and 2 right, applied to every cell in
     * renderFontsAndColors.
     */
    private Border       border               = BorderFactory.createEmptyBorder(1, 3, 1, 2);
    private Font         italicFont           = null;
    /**
     * Set by configChanged; false when the setting is missing.
     */
    private Boolean      showAutoTicketIcon = false;
    
    public GroupingTreeRenderer(TabContext context) {
    	// context has to be assigned before configChanged runs, because the setting is read
    	// through it.
    	this.context = context;
    	defaultNonSelectionBackground = getBackgroundNonSelectionColor();
    	defaultNonSelectionTextColor = getTextNonSelectionColor();
    	configChanged();
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        this.isSelected = sel;
        theTree = tree;
        // Resets the background so a value set while drawing a previous cell does not carry over
        // to this one.
        this.setBackgroundNonSelectionColor(defaultNonSelectionBackground);
        // render the default look first, then adjust it below
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, false);
        
        // super was called with focus false, so the default focus marking is not drawn for any
        // cell; the real value is only stored here.
        this.hasFocus =  hasFocus;
        // Compares the focus manager's permanent owner with this tree, so focus in another
        // component makes this false even when a row is selected.
        this.treeHasPermanentFocus = (KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == tree);

        if (italicFont == null) {
        	italicFont = tree.getFont().deriveFont(Font.ITALIC);
        }
        
        buffer.delete(0, buffer.length());
        // Every value handed to this renderer must be a ManagedObject; any other node type fails
        // this cast.
        ManagedObject obj = (ManagedObject) value;
        
        if(obj.isGroup()) {
        	setRuleAdded( ((GroupNode)obj).getGroup().isGroupHasRule() );
        }

        loadTextAndIcon(context, textAndIcon, obj, expanded);
        setFont(tree.getFont());
        renderFontsAndColors(obj, tree);
        
        setIconTextGap(6);
        // The text comes from toString on the first value, so a node whose name is null makes this
        // call throw.
        setText( textAndIcon.getFirst().toString());
        setIcon(getIconToRender(obj));

        return this;
    }
    
    // Adds the auto ticketing icon to groups that have a rule
	private Icon getIconToRender(ManagedObject obj) {
		// Example: a group whose isGroupHasRule returns 1, with the setting "true", gets its
		// folder icon combined with the ticket image in a new DecoratedIcon; with the setting at
		// its default or a rule value of 0, the plain icon is returned.
		Icon primaryIcon = (Icon)textAndIcon.getSecond();
    	if( isRuleAdded() && obj.isGroup() && showAutoTicketIcon.booleanValue()){
    		return new DecoratedIcon( primaryIcon, ImageManager.getInstance().getIcon("ticket-12px.png"));
    	}
    	
		return primaryIcon;
	}

    
    /**
     * Only 1 sets the flag; 0, negative numbers and any other value clear it.
     */
    public void setRuleAdded(int ruleAdded)    {
    	if(ruleAdded == 1)
    		hasRule = true;
    	else
    		hasRule = false;
    }

	public boolean isRuleAdded() {
		return hasRule;
	}
    
	/**
	 * Keeps the default red, green and blue but takes the alpha of the tree's background; a
	 * default of (255,255,255,255) with a tree background alpha of 0 gives (255,255,255,0), so
	 * unselected cells are as transparent as the tree. Before any cell is rendered theTree is null
	 * and the default comes back unchanged.
	 */
	public Color getBackgroundNonSelectionColor() {
		Color backgroundNonSelectionColor = super.getBackgroundNonSelectionColor();
		if(theTree != null){
			return new Color(backgroundNonSelectionColor.getRed(), backgroundNonSelectionColor.getGreen(), backgroundNonSelectionColor.getBlue(), theTree.getBackground().getAlpha());
		}
		return backgroundNonSelectionColor;
	}
	/**
	 * Same alpha adoption for the text color, skipped when the tree has no foreground set.
	 */
	public Color getTextNonSelectionColor() {
		Color textNonSelectionColor = super.getTextNonSelectionColor();
		if(theTree != null && theTree.getForeground() != null){
			return new Color(textNonSelectionColor.getRed(), textNonSelectionColor.getGreen(), textNonSelectionColor.getBlue(), theTree.getForeground().getAlpha());
		}
		return textNonSelectionColor;
	}
	

    /**
     * Border and text color are reset first, so red text from a deleted group drawn earlier does
     * not carry into the next cell. Groups for which isActiveDirGroup is true never turn red, even
     * when marked deleted, which matches setupGroupNode giving them their folder icon ahead of the
     * deleted icon.
     */
    private void renderFontsAndColors(ManagedObject obj, JTree tree) {
        this.setBorder(border);
        setTextNonSelectionColor(defaultNonSelectionTextColor);
        
        if(obj.isGroup()) {
            Group group = (net.talvomex.rssp.entity.Group)obj.getUserObject();

            if( ! group.isActiveDirGroup() &&  
            		group.isDeleted() ){
            	setTextNonSelectionColor(Color.red); // new color indicates deleted group
            	setToolTipText(I18n.getInstance().getI18n("GroupingTreeRenderer.SiteGroupDeleted"));
            }
            else{
            	setTextNonSelectionColor(defaultNonSelectionTextColor);
                setToolTipText(null);
            }
        }
        else if(obj.isSiteRange()) {
            // Site ranges follow the same red text and tooltip rule, with no exception.
            if (  ((SiteRangeItem)obj.getUserObject()).isDeleted() ) {
                setTextNonSelectionColor(Color.red); // new color indicates deleted site range
                setToolTipText(I18n.getInstance().getI18n("GroupingTreeRenderer.SiteRangeDeleted"));
            }
            else {
            	setTextNonSelectionColor(defaultNonSelectionTextColor);
                setToolTipText(null);
            }
        }
        else if(obj instanceof AgentDeploymentNode) {
            // setEnabled(false) further down does not stick, because DefaultTreeCellRenderer sets
            // the enabled state from tree.isEnabled at the start of each call.
            renderDeviceDeploymentNode((DefaultTreeModel)tree.getModel(), (AgentDeploymentNode)obj);
        }
        else if(obj instanceof PolicyDeploymentNode) {
            renderDeployment((PolicyDeploymentNode)obj);
        }
        else if (obj instanceof SandboxNode) {
            setToolTipText(I18n.getInstance().getI18n("GroupingTreeRenderer.locallyConfiguredAgentsNode"));
        }
        else if (obj instanceof AdminControlTreeNode) {
            renderControlNode();
        }     
        else {
        	setToolTipText(null);
        }
    }

    
    private void renderDeviceDeploymentNode(DefaultTreeModel treeModel, AgentDeploymentNode obj) {
	    // An agent node that is a SandboxedAgentNode is shown normally; any other agent node whose
	    // agent is a sandbox is greyed out and given a tooltip.
	    if(!(obj instanceof SandboxedAgentNode) && obj.getAgent().isSandbox()) {
	        setToolTipText(I18n.getInstance().getI18n("GroupingTreeRenderer.locallyConfiguredAgent"));
	        setEnabled(false);
	    }
	    else {
	        setToolTipText(null);
	    }
	}
    
    private void renderControlNode() {
    	setFont(this.getFont());
    }

	/**
	 * Static, so a Pair can be filled without a renderer. The order of the checks decides the
	 * result for a node that matches more than one test; a node matching none shows its name with
	 * no icon.
	 */
	static public void loadTextAndIcon(TabContext context, Pair hint, ManagedObject obj, boolean expanded) {   
        if(obj.isGroup()) {
			setupGroupNode(hint, obj, expanded);
        }
        else if(obj.isUngrouped()) {
		    setupUngroupNode(hint, obj);
		}

        // all subclasses must be checked BEFORE their superclasses
		else if(obj.isSiteRange()) {
		    setupSiteRangeNode(hint, obj);
		}
        else if(obj instanceof RootManagedObject) {
			setupRootNode(hint, (RootManagedObject)obj);
        }
		else if(obj instanceof SiteNode) {
		    setupSiteNode(context, hint, (SiteNode)obj);
		}
        else if(obj instanceof AgentDeploymentNode) {
            setupDeviceNode(hint, (AgentDeploymentNode)obj);
        }
        else if(obj instanceof PolicyDeploymentNode) {
            setupDeploymentNode(context, hint, (PolicyDeploymentNode)obj);
        }
        else if(obj instanceof RepositoryNode) {
        	setupRepositoryNode(hint, obj);
		}
        else if(obj instanceof AgentRepositoryNode) {
        	setupAgentRepositoryNode(hint, obj);
		}
        else if(obj instanceof UndeployablePolicyNode) {
            setupUndeployablePolicyNode(context, hint, (UndeployablePolicyNode)obj);
        }
        else if(obj instanceof SandboxNode) {
            setupSandboxNode(hint, obj);
        }
        else if (obj instanceof AdminControlTreeNode) {
            setupControlTreeNode(hint, (AdminControlTreeNode)obj);
        }
		else {
			hint.setFirst(obj.getName());
			hint.setSecond(null);
		}
    }
    
		 
    private static void setupControlTreeNode(Pair hint, AdminControlTreeNode node) {
        hint.setFirst(node.getDisplayName());
        hint.setSecond(node.getDisplayIcon());
    }

    private static void setupDeviceNode(Pair hint, AgentDeploymentNode obj) {
        hint.setFirst(obj.getAgent().getBestHostName());
        // The agent's role must be a Sensor; its icon becomes the node icon.
        Sensor type = (Sensor)obj.getAgent().getRole();
        hint.setSecond(type.getIcon());
    }

    private void renderUsages(DefaultTreeModel treeModel, DeploymentLocationNode obj) {
        DeploymentLocation deployTo = obj.getDeploymentLocation();
        if(deployTo != null) {
            setBackgroundNonSelectionColor(defaultNonSelectionBackground);
            setFont(getFont());
        }
        else
            ((ManagedObject)obj).expand(treeModel);
    }

    static private void setupDeploymentNode(TabContext context, Pair hint, PolicyDeploymentNode obj) {
        hint.setFirst(obj.toString());

        // Falls back to the generic document icon when the document type has none for this
        // repository.
        Icon icon = obj.getDeployment().getDocumentType().getIcon(context.getCmlRepository());
        if(icon == null) 
            icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT);
        hint.setSecond(icon);
    }

    static private void setupUndeployablePolicyNode(TabContext context, Pair hint, UndeployablePolicyNode obj) { 
        hint.setFirst(obj.getName());
        SiteMemento agentSiteMemento = obj.getSitePolicySession().getSiteMemento();
        // Uses the repository of the site the policy session belongs to; unlike
        // setupDeploymentNode there is no fallback, so the icon may be null.
        Icon icon = obj.getPolicy().getDocumentType().getIcon(context.getCmlRepository(agentSiteMemento)); 
        hint.setSecond(icon);
    }
    
    private static void setupSandboxNode(Pair hint, ManagedObject obj) { 
        hint.setFirst(obj.getName());
        hint.setSecond(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SANDBOX_AGENTS));
    }

    
    
	private void renderDeployment(PolicyDeploymentNode obj) {
		{
		    // Deployments to a sandbox agent location are greyed out; others get the default font
		    // and text color, and both lose any tooltip.
		    if(
		            (obj.getDeploymentLocation() instanceof AgentDeploymentLocation) &&
		            ((Agent)obj.getDeploymentLocation().getUserObject()).isSandbox()) {
		        setEnabled(false);
            }
            else {
                setFont(getFont());
		        setTextNonSelectionColor(defaultNonSelectionTextColor);
                
            }
            setToolTipText(null);
		}
    }

    static private void setupRootNode(Pair hint, RootManagedObject obj) { 
        hint.setFirst(obj.toString());
         hint.setSecond(obj.getIconForRender());
    }
    
    static private void setupSiteNode(TabContext context, Pair hint, SiteNode obj) {
        hint.setFirst(obj.getName());

        // Three outcomes: a site that is not authenticated gets the plain site icon; an
        // authenticated one gets the secondary icon when the business model marks it secondary,
        // and the connected icon otherwise.
        if ( context.isAuthenticated(obj.getSiteMemento())) {
        	
        	if ( context.getAppBusinessModel().getSite(obj.getSiteMemento()).isSecondarySite() ) {
        		hint.setSecond(ImageManager.getInstance().getSmallIcon( ImageManager.SITE_SECONDARY));
        	}
        	else {
        		hint.setSecond(ImageManager.getInstance().getSmallIcon( ImageManager.SITE_CONNECTED ));
        	}
        	
        } else {
            hint.setSecond( ImageManager.getInstance().getSmallIcon( ImageManager.SITE ) );
        }    
    }
    
    static private void setupSiteRangeNode(Pair hint, ManagedObject obj ) {
        assert SiteRangeItem.class.isAssignableFrom( obj.getClass() );
        SiteRangeItem si = ((SiteRangeNode)obj).getSiteRange();
        hint.setFirst(obj.toString());

        // A deleted range gets the delete icon; otherwise the node has no icon at all.
        if ( si.isDeleted() ) {
            hint.setSecond(ImageManager.getInstance().getSmallIcon(ImageManager.DASH_DELETE_GROUP));
        }
        else {
            hint.setSecond(null);
        }         
    }  

    static private void setupUngroupNode(Pair hint, ManagedObject obj) {
        hint.setFirst(obj.toString());
        hint.setSecond(ImageManager.getInstance().getSmallIcon(ImageManager.UNGROUPED_FOLDER));
    }

    static private void setupRepositoryNode(Pair hint, ManagedObject obj) {
    	hint.setFirst(obj.getName());
    	hint.setSecond(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WORKSPACE));
    }
    
    static private void setupAgentRepositoryNode(Pair hint, ManagedObject obj) {
    	hint.setFirst(obj.getName());
    	hint.setSecond(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WORKSPACE));
    }
    
    static private void setupGroupNode(Pair hint, ManagedObject mo, boolean expanded) { 
        Group group = ((GroupNode)mo).getGroup();
        
        hint.setFirst(mo.toString());
        // Precedence is isActiveDirGroup, then deleted, then an ordinary folder; the first and
        // last pick an open or closed icon from expanded, while a deleted group shows the same
        // icon in both states.
        if(group.isActiveDirGroup()) {
            if (expanded) {
                hint.setSecond(ImageManager.getInstance().getSmallIcon( ImageManager.ACTIVE_DIRECTORY_FODLER_EXPANDED ) );
            }
            else {
                hint.setSecond(ImageManager.getInstance().getSmallIcon( ImageManager.ACTIVE_DIRECTORY_FOLDER_CLOSED) );
            }
        }
        else if( group.isDeleted() ) {
            hint.setSecond(ImageManager.getInstance().getSmallIcon( ImageManager.DASH_DELETE_GROUP));
        }
        else {
            if (expanded)
                hint.setSecond(ImageManager.getInstance().getSmallIcon( ImageManager.ICON_FILE_OPEN ) );
            else
                hint.setSecond(ImageManager.getInstance().getSmallIcon( ImageManager.ICON_FILE ) ); 
        }
    }
    
    // Selected rows use the control color while the tree has no permanent focus
    public Color getBackgroundSelectionColor() {

        // Four cases: focused and selected gives the normal selection color, focused but
        // unselected gives the control color, unfocused and selected gives the control color, and
        // unfocused and unselected gives the non-selection background.
        if (treeHasPermanentFocus)
            return ((isSelected)
                   ? backgroundSelectionColor
                   : SystemColor.control);
        return ((isSelected)
                ? SystemColor.control
                : backgroundNonSelectionColor);
    }
    
    public Color getForeground() {

        // Without permanent focus, selected and unselected rows both use the non-selection text
        // color.
        if ( treeHasPermanentFocus ) {
            return ((isSelected)
               ? textSelectionColor
               : textNonSelectionColor);
        }
        else {
        	return textNonSelectionColor;
        }
    }
    
    public void configChanged(){
    	// Boolean.valueOf ignores case, so "true" or "TRUE" turns the badge on, while any other
    	// string, or the "false" default used when the setting is absent, turns it off; the new
    	// value shows at the next repaint.
    	showAutoTicketIcon = Boolean.valueOf(context.getConfig("/iss/console/autoTicketing/showAutoTicketIcon/@value", Boolean.FALSE.toString()));
    }
}
