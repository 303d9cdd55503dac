/*
 * Shows audit configuration forms as a tree on the left of a split pane and switches the
 * right-hand CardLayout panel to the selected form. Each built-in form is constructed with the
 * same WindowContext and ConfigBundle, wrapped in a tree node, and registered as a card under its
 * component name. valueChanged looks cards up by the form's getName(), which is also the text the
 * tree renders. The panel's InputVerifier and saveConfig both walk the tree depth-first, children
 * before parents, and saveConfig then sends the shared bundle to the remote ServerPropertyService.
 */
package net.talvomex.rssp.audit;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;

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

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ConfigurationForm;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.ServerPropertyService;

/**
 * Audit settings panel which displays the audit configuration
 * forms in a tree.
 * The <code>ConfigurationForm</code> selected in the tree
 * will be displayed on the right pane.
 *
 **/
public class AuditSettingsPanel extends JPanel implements TreeSelectionListener {

    /**
     * Handed to every form and used by saveConfig to fetch the remote service; it must be set
     * before initForm, because createModel reads it.
     */
    private WindowContext context;
    private JTree configTree;
    /**
     * Its root holds a null user object; every other node holds a ConfigurationForm, which must
     * also be a Component because addToParent casts it.
     */
    private DefaultTreeModel configModel;
    private CardLayout rightLayout;
    /**
     * Cards are keyed by name, so two forms with the same name leave only the later one reachable
     * through show.
     */
    private JPanel configPanel;
    /**
     * A single empty border instance reused for every rendered cell.
     */
    private Border border = BorderFactory.createEmptyBorder( 1, 3, 1, 2 );
	/**
	 * Passed to each form and later sent whole to the server by saveConfig.
	 */
	private ConfigBundle bundle;

	/**
	 * Constructor
	 * Create audit settings panel
	 *
	 * @param aContext
	 * @param bundle audit configuration bundle
	 */
	public AuditSettingsPanel( WindowContext aContext , ConfigBundle bundle) {
		// Both fields are assigned before initForm because createModel passes them to each form it
		// constructs.
		this.context = aContext;
		this.bundle = bundle;
		initForm();
		// Delegates to each form's own verifier and passes along the same input component this
		// verifier receives.
		setInputVerifier( new InputVerifier() {
			public boolean verify( JComponent input ) {
				DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) configModel.getRoot();
				return verifyConfigForms( input, rootNode );
			}
		} );
	}

	/**
	 * Verify form recursively
	 *
	 * @param input JComponent
	 * @param node DefaultMutableTreeNode
	 * @return boolean
	 */
	private boolean verifyConfigForms( JComponent input, DefaultMutableTreeNode node ) {
		// Children-first walk: each child subtree is checked before the node's own form, and the
		// first failure stops the walk. Example: if the third form, the agent form, fails, the
		// general and group forms have already passed, the agent node is selected, and later forms
		// are never checked.
		boolean verified = true;
		if ( node.getChildCount() > 0 ) {
			for ( int i = 0; i < node.getChildCount(); i++ ) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt( i );
				verified = verifyConfigForms( input, childNode );
				if ( !verified ) return false;
			}
		}
		Object userObject = node.getUserObject();
		// The root's user object is null, so the root is skipped, and a form without a verifier
		// counts as passing.
		if ( userObject != null && userObject instanceof ConfigurationForm ) {
			ConfigurationForm configForm = (ConfigurationForm) userObject;
			InputVerifier verifier = configForm.getInputVerifier();
			if ( verifier != null ) {
				verified = verifier.verify( input );
				if ( !verified ) {
					// Selecting the failing node fires valueChanged, which brings that form's card
					// to the front.
					configTree.setSelectionPath( new TreePath( node.getPath() ) );
					return false;
				}
			}
		}
		return true;
	}

	private void initForm() {
		// configPanel must exist before createModel runs, because addToParent registers each form
		// as a card on it.
		rightLayout = new CardLayout( 5, 5 );
		configPanel = new JPanel( rightLayout );
		configPanel.setBorder( new ShadowBorder() );

		configModel = createModel();
		configTree = new JTree( configModel );
		// Runs while the root is still visible and expanded by the JTree constructor, so row 0 is
		// the root and row 1 is the general form; after setRootVisible(false) row 1 would be the
		// group form. No listener is attached yet, so no card switch occurs; CardLayout already
		// shows the first card added, the general form.
		configTree.setSelectionRow( 1 );
		configTree.setShowsRootHandles( false );
		configTree.setRootVisible( false );
		configTree.setEditable( false );
		// Attached after the initial selection, so valueChanged first fires on a later selection
		// change.
		configTree.addTreeSelectionListener( this );
		configTree.setBorder( BorderFactory.createEmptyBorder( 2, 5, 2, 5 ) );
		configTree.setCellRenderer( new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus ) {
				// Passes false for hasFocus so no focus outline is drawn; the text, icon and
				// border set next replace the defaults.
				super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, false );
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				// The cast and the getName call assume a form in the node, and the root's user
				// object is null, so the root must stay hidden.
				ConfigurationForm form = (ConfigurationForm) node.getUserObject();
				setText( form.getName() );
				setIcon( form.getIcon() );
				setBorder( border );
				return this;
			}
		} );

		JPanel treePanel = new JPanel( new BorderLayout() );
		treePanel.setBorder( new ShadowBorder() );
		BorderlessScrollPane scrollPane = new BorderlessScrollPane( configTree );
		treePanel.add( scrollPane, BorderLayout.CENTER );

		BorderlessSplitPane splitPane = new BorderlessSplitPane( JSplitPane.HORIZONTAL_SPLIT );
		splitPane.setLeftComponent( treePanel );
		splitPane.setRightComponent( configPanel );

		setLayout( new BorderLayout() );
		setBorder( BorderFactory.createEmptyBorder( 10, 5, 10, 5 ) );
		add( splitPane, BorderLayout.CENTER );

		Dimension scrollDim = scrollPane.getPreferredSize();
		// A minimum width of 100 lets the divider shrink the tree to that width while keeping its
		// preferred height.
		scrollPane.setMinimumSize( new Dimension( 100, scrollDim.height ) );

		// Expands every node so that any nested form nodes are visible from the start.
		expandChildNodes( (DefaultMutableTreeNode) configTree.getModel().getRoot() );
	}

	private DefaultTreeModel createModel() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		addToParent( root, new GeneralAuditForm( context, I18n.getInstance().getI18n( "audit.general.title" ), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_SHOW_USAGE ) , bundle) );
		addToParent( root, new GroupAuditForm( context, I18n.getInstance().getI18n( "audit.group.title" ), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_FILE ) , bundle) );
		addToParent( root, new AgentAuditForm( context, I18n.getInstance().getI18n( "audit.agent.title" ), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_AGENT ) , bundle) );
		addToParent( root, new AssetAuditForm( context, I18n.getInstance().getI18n( "audit.asset.title" ), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_HOST  ) , bundle) );
		addToParent( root, new RepositoryAuditForm(context, I18n.getInstance().getI18n("audit.repository.title"), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_RESPONSE  ), bundle) );	
		addToParent( root, new UserGroupAuditForm(context, I18n.getInstance().getI18n("audit.usergroup.title"), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_USER_GROUP_SP  ), bundle) );
		addToParent( root, new LicenseAuditForm(context, I18n.getInstance().getI18n("audit.license.title"), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_LICENSE  ), bundle) );
		addToParent( root, new AnalysisAuditForm(context, I18n.getInstance().getI18n("audit.analysis.title"), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_ANALYSIS  ), bundle) );
		addToParent( root, new ReportAuditForm(context, I18n.getInstance().getI18n("audit.report.title"), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_REPORT_TEMPLATES  ), bundle) );
		addToParent( root, new TicketAuditForm(context, I18n.getInstance().getI18n("audit.ticket.title"), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_TICKETING  ), bundle) );
		addToParent( root, new NotificationAuditForm(context, I18n.getInstance().getI18n("audit.notification.title"), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_NOTIFICATION_INACTIVE  ), bundle) );
		addToParent( root, new HealthAuditForm(context, I18n.getInstance().getI18n("audit.health.title"), ImageManager.getInstance().getSmallIcon( ImageManager.ICON_HEALTH_SUMMARY  ), bundle) );
		// With asksAllowsChildren true, a node is a leaf only if it disallows children;
		// DefaultMutableTreeNode allows them by default, so these nodes are not treated as leaves.
		return new DefaultTreeModel( root, true );
	}

	/**
	 * Expands children first, then the node's own path.
	 */
	private void expandChildNodes( DefaultMutableTreeNode treeNode ) {
		for ( Enumeration enumeration = treeNode.children(); enumeration.hasMoreElements(); ) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) enumeration.nextElement();
			expandChildNodes( childNode );
		}
		TreePath treePath = new TreePath( treeNode.getPath() );
		configTree.expandPath( treePath );
	}

	/**
	 * Handle Configuration panel display
	 *
	 * @param e TreeSelectionEvent
	 */
	public void valueChanged( TreeSelectionEvent e ) {
		TreePath path = e.getPath();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		// Every selectable node holds a ConfigurationForm, and its name is the card key registered
		// by addToParent.
		ConfigurationForm form = (ConfigurationForm) node.getUserObject();
		rightLayout.show( configPanel, form.getName() );
	}

	/**
	 * Add Configuration panel for the particular type.
	 * Configuration panel is added under the root tree node.
	 *
	 * @param panel ConfigurationForm
	 */
	public void addConfigPanel( ConfigurationForm panel ) {
		// A form added after construction becomes the root's last child, so verification and
		// saving reach it after the built-in forms; its card is registered as well.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) configModel.getRoot();
		addToParent( root, panel );
	}

	/**
	 * Add to parent tree node
	 * @param parent DefaultMutableTreeNode
	 * @param form ConfigurationForm
	 * @return DefaultMutableTreeNode
	 */
	private DefaultMutableTreeNode addToParent( DefaultMutableTreeNode parent, ConfigurationForm form ) {
		// The form becomes the user object of a new node that has no children.
		return addToParent( parent, new DefaultMutableTreeNode( form ) );
	}

	/**
	 * Add to parent tree node
	 * @param parent DefaultMutableTreeNode
	 * @param child DefaultMutableTreeNode tree node
	 * @return DefaultMutableTreeNode tree node
	 */
	private DefaultMutableTreeNode addToParent( DefaultMutableTreeNode parent, DefaultMutableTreeNode child ) {
		// The breadth-first walk includes the child itself, so a single form node adds exactly one
		// card.
		parent.add( child );
		for ( Enumeration e = child.breadthFirstEnumeration(); e.hasMoreElements(); ) {
			DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) e.nextElement();
			// The card key is the component's name, while valueChanged shows cards by
			// ConfigurationForm.getName(), so the two must agree.
			Component aComponent = (Component) nextNode.getUserObject();
			configPanel.add( aComponent, aComponent.getName() );
		}
		return child;
	}

	/**
	 * Save configuration
	 */
	public void saveConfig() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) configModel.getRoot();
		// Every form runs saveToConfiguration before the bundle is sent.
		saveConfig( root );
		// Only the remote lookup and send sit in the try: an exception from a form's save
		// propagates to the caller and no bundle is sent, while a remote failure leaves the forms
		// saved and shows an untitled error dialog with the exception text.
		try {
			ServerPropertyService propertyService = (ServerPropertyService) context.getActiveTabController().getRemoteObject( ServerPropertyService.class );
			propertyService.setAuditBundle( bundle );
		}catch ( Exception e ) {
			JOptionPane.showMessageDialog( this, e.toString(), null, JOptionPane.ERROR_MESSAGE );
		}
	}

	/**
	 * Save configuration of the forms in the tree node and its children
	 * @param treeNode DefaultMutableTreeNode
	 */
	private void saveConfig( DefaultMutableTreeNode treeNode ) {
		// Same children-first order as verifyConfigForms; the root fails the instanceof test and
		// saves nothing.
		for ( int i = 0; i < treeNode.getChildCount(); i++ ) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) treeNode.getChildAt( i );
			saveConfig( child );
		}
		if ( treeNode.getUserObject() instanceof ConfigurationForm ) {
			ConfigurationForm configForm = (ConfigurationForm) treeNode.getUserObject();
			configForm.saveToConfiguration();
		}
	}
}
