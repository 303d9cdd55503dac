/*
 * Swing panel for editing VPN meshes: a tree on the left lists the meshes with their members and
 * IKE/IPSec settings, and a card layout on the right shows the editor that fits the tree
 * selection. valueChanged drives navigation. It first writes back edits from any IKE or IPSec
 * panel being left, then fills the inventory table, network list or settings panel from the newly
 * selected node and switches the card. Changes to meshes and members go through MeshModel, after
 * which the table model is told to refresh. A panel-level input verifier validates every active
 * mesh and then warns about overlaps, and meshAll runs the model's mesh operation off the event
 * thread with a progress meter.
 */
package net.talvomex.rssp.console.command.vpn;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.NullHighlighter;
import net.talvomex.gui.ProgressMeter;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.SensorInfoTableCellRenderer;
import net.talvomex.rssp.console.RemindAgainPrompt;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.EditSelectionTreeCellEditor;
import net.talvomex.rssp.console.grouping.TextFieldCellEditor;
import net.talvomex.rssp.console.grouping.TypedTreeCellEditor;
import net.talvomex.rssp.entity.AgentDocumentTypeContainer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.jdom.JDOMException;

/**
 * Registers itself as the tree's selection listener in the constructor, so every selection change
 * in the mesh tree reaches valueChanged.
 */
public class VPNMeshPanel extends JPanel implements TreeSelectionListener {

	/**
	 * Config key that decides whether overlap warnings are shown; it is read with a default of
	 * "true" and set to "false" once the user ticks the remind-again box.
	 */
	private final static String REMIND_ON_OVERLAP_CONFIG_KEY = "/iss/console/agent/VPNMesh/@remindOnOverlap";
	private TabContext context;
	private JTree meshTree;
	/**
	 * Holds the tree model and all mesh data; the tree, the table model and the actions below read
	 * and change meshes only through it.
	 */
	private MeshModel meshModel;
	private JSplitPane splitPane;
	private JPanel rightHandPanel;
	/**
	 * The card names registered in initRightHandPanel ("meshCreation", "meshInventory",
	 * "networkInventory", "ikeEditPanel", "ipsecPanel") must match the strings passed to show in
	 * the show* methods.
	 */
	private CardLayout rightHandLayout;
	private JTable meshInventoryTable;
	private MeshInventoryTableModel meshTableModel;
	private JList networkList;
	/**
	 * Refilled from the selected member's network list each time showNetworkInventory runs.
	 */
	private ListDataModel networkInventoryModel;
	private IkeEditPanel ikeEditPanel;
	private IPSecEditPanel ipsecPanel;
	private Sensor agentType;
	
	/**
	 * Order matters here: the tree must exist before createTreeCellEditor and the key bindings use
	 * it, and initRightHandPanel must run before the split pane is built, because rightHandPanel
	 * is null until then.
	 */
	public VPNMeshPanel(final TabContext aContext, Sensor anAgentType, AgentDocumentTypeContainer aContainer) throws ServiceException, IOException,
	JDOMException {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		context = aContext;
		agentType = anAgentType;
		// The model context gets the tab context, the agent type, the document container and two
		// XSL resource paths.
		meshModel = new MeshModel(new SiteProtectorVPNmeshContext(context, agentType, aContainer, "cml/NetworkProtector/xsl/vpnmeshadd300.xsl", "cml/NetworkProtector/xsl/fwm300fixallruleids.xsl"));
		meshTree = new JTree(meshModel.getTreeModel());
		
		// The root is shown so it can be selected; selecting it brings up the intro card.
		meshTree.setRootVisible(true);
		meshTree.setShowsRootHandles(false);
		meshTree.addTreeSelectionListener(this);
		meshTree.setEditable(true);
		// Chooses the icon by node class. Row 0 is the root and keeps the default icon set by the
		// superclass call; any other node of an unlisted class gets no icon.
		meshTree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean sel, boolean expanded, boolean leaf,
					int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
						hasFocus);

				if (value instanceof VPNMeshNode) {
					setIcon(ImageManager.getInstance().getImage("services.png"));
				} else if (value instanceof MeshMemberNode) {
					setIcon(((MeshMemberNode)value).getIcon());
				} else if (value instanceof IkeNode) {
					setIcon(ImageManager.getInstance().getImage("VPNwizard.png"));
				} else if (value instanceof IPSecNode) {
					setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_COMMAND_JOB_TITLE));
				} else if (row != 0) {
					setIcon(null);
				}				
				
				return this;
			}
		});		
		// Only VPNMeshNode is registered with the typed editor, so mesh names are the only tree
		// labels that can be edited in place.
		meshTree.setCellEditor(createTreeCellEditor());
		
		Action createNewMeshAction = new EnablingAction(I18n.getInstance().getI18n(
		"VPNMesh.new")) {

			public void actionPerformed(ActionEvent e) {
				// A new mesh starts with the localized default name and no agents; createNewMesh
				// then opens its name for editing.
				createNewMesh(I18n.getInstance().getI18n("VPNMesh.new.defaultName"), Collections.EMPTY_LIST);
			}
		};
		
		Action saveMeshAction = new EnablingAction(I18n.getInstance().getI18n(
		"VPNMesh.save")) {

			public void actionPerformed(ActionEvent e) {
				saveMesh();
			}
		};
		
		Action deleteMeshAction = new EnablingAction(I18n.getInstance().getI18n(
		"VPNMesh.delete")) {

			public void actionPerformed(ActionEvent e) {
				deleteMesh();
			}
		};
		// Only the first character of each localized key string is used, combined with Ctrl.
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the binding fire when the tree or anything
		// inside it has focus.
		addAction(meshTree, "new", createNewMeshAction, KeyStroke.getKeyStroke(I18n.getInstance().getI18n("AddNewGroupMeshTree.New.getKeyStroke").charAt(0), KeyEvent.CTRL_MASK));
		addAction(meshTree, "delete", deleteMeshAction, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		addAction(meshTree, "save", saveMeshAction, KeyStroke.getKeyStroke(I18n.getInstance().getI18n("ViewMeshPolicyAction.Save.getKeyStroke").charAt(0), KeyEvent.CTRL_MASK));
		
		initRightHandPanel();

		JScrollPane meshTreePane = new JScrollPane(meshTree);
		// The minimum size keeps the tree from being squeezed away when the split divider is
		// dragged.
		meshTreePane.setMinimumSize(new Dimension(175, 240));
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, meshTreePane, rightHandPanel);
		splitPane.setBorder(null);
		add(splitPane, BorderLayout.CENTER);
		
		//input verifier that validates every active mesh and then checks for overlaps
		setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				Iterator it = meshModel.getActiveMeshIterator();
				//for each vpnmesh....
				while(it.hasNext()) {
					VPNMeshNode node = (VPNMeshNode)it.next();
					try {
						//... make sure they are 'good'
						node.validateMesh();
					} catch(VPNMeshException e) {
						setSelectedNode(node);
						JOptionPaneMultiLine.showMessageDialog(VPNMeshPanel.this, e.getMessage(), I18nCommon.WARNING.getString(), JOptionPane.WARNING_MESSAGE);
						meshTree.setSelectionPath(new TreePath(node.getPath()));
						return false;
					}
				}
				checkForOverlaps();						
				return true;
			}
		});
	}

	/**
	 * The success message appears only when saveMesh returns normally; IO and service failures are
	 * both routed to the context's error display instead.
	 */
	private void saveMesh() {
		try {
			meshModel.saveMesh();
			JOptionPaneMultiLine.showMessageDialog(VPNMeshPanel.this, I18n.getInstance().getI18n("VPNMesh.save.done"), I18n.getInstance().getI18n("VPNMesh.save.title"), JOptionPane.INFORMATION_MESSAGE);
		} catch(IOException ex) {
			context.showError(ex.getMessage(), ex);
		} catch(ServiceException ex) {
			context.showError(ex.getMessage(), ex);
		}
	}

	/**
	 * Acts only when the selection is a VPNMeshNode other than the root, so pressing Delete on a
	 * member, IKE or IPSec node does nothing. The confirmation text is built from the node's user
	 * object.
	 */
	private void deleteMesh() {
		TreePath selectedPath = meshTree.getSelectionPath();
		if(selectedPath != null && selectedPath.getLastPathComponent() != meshModel.getRoot() && (selectedPath.getLastPathComponent() instanceof VPNMeshNode)) {
			VPNMeshNode selected = (VPNMeshNode)selectedPath.getLastPathComponent();
			String mesg = I18n.getInstance().getI18n("VPNMesh.delete.areYouSure", new Object[] {selected.getUserObject() } );
			int opt = JOptionPaneMultiLine.showConfirmDialog(meshTree, 
					mesg, 
					I18n.getInstance().getI18n("VPNMesh.delete"), 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE);
			if(opt == JOptionPane.YES_OPTION)
				removeMesh(selected);
		}
	}

	/**
	 * Once the last mesh is gone, the intro card is shown so the right side does not keep
	 * displaying the removed mesh's inventory.
	 */
	private void removeMesh(VPNMeshNode selected) {
		meshModel.removeMesh(selected);
		if(meshModel.getRoot().getChildCount() == 0) {
			showIntroPage();
		}
	}

	/**
	 * Binds name to action in the component's action map and the key to that name in its ancestor
	 * input map. Each component has its own maps, so "delete" can mean a different action on the
	 * tree, the network list and the table.
	 */
	private void addAction(JComponent component, String name, Action action, KeyStroke ks) {
		component.getActionMap().put(name, action);
		component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, name);
	}
	
	private TreeCellEditor createTreeCellEditor() {
		TypedTreeCellEditor typedEditor = new TypedTreeCellEditor(meshTree);
		typedEditor.addTreeCellEditorFor(VPNMeshNode.class, new TextFieldCellEditor());
		return new EditSelectionTreeCellEditor(meshTree, typedEditor);
	}
	
	/**
	 * Builds every card once up front; switching views later only flips the card and loads data
	 * into the existing editors.
	 */
	private void initRightHandPanel() {
		rightHandLayout = new CardLayout();
		rightHandPanel = new JPanel(rightHandLayout);
		rightHandPanel.setPreferredSize(new Dimension(600, 480));
		rightHandPanel.add(createMeshCreationPanel(), "meshCreation");
		rightHandPanel.add(createMeshInventory(), "meshInventory");
		rightHandPanel.add(createNetworkInventory(), "networkInventory");
		rightHandPanel.add(createIkeEditPanel(), "ikeEditPanel");
		rightHandPanel.add(createIPSecPanel(), "ipsecPanel");
	}

	private Component createMeshCreationPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		// Text antialiasing and fractional metrics are set on the graphics before the superclass
		// paints the HTML description.
		JEditorPane pane = new JEditorPane("text/html", I18n.getInstance().getI18n("VPNMesh.VPNDescription")) {
			public void paintComponent(Graphics g) {
				Graphics2D g2d = (Graphics2D)g;
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, 
						RenderingHints.VALUE_FRACTIONALMETRICS_ON);

				super.paintComponent(g2d);
			}
		};

		pane.setEditable(false);
		pane.setHighlighter(new NullHighlighter());
		pane.addHyperlinkListener(new HyperlinkListener() {

			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only ACTIVATED (a click) triggers the action, not hover enter or exit. Any link
				// in the description runs the tree's "new" action, the same one bound to the Ctrl
				// shortcut.
				if(HyperlinkEvent.EventType.ACTIVATED == e.getEventType()) {
					Action newAction = meshTree.getActionMap().get("new");
					
					// add a new mesh
					newAction.actionPerformed(new ActionEvent(this, 1, "new"));
				}
			}
		});

		panel.add(new JScrollPane(pane), BorderLayout.CENTER);
		return panel;
	}

	private Component createNetworkInventory() {
		JPanel networkInventoryPanel = new JPanel(new BorderLayout(5,5));
		networkInventoryModel = new ListDataModel();
		networkList = new JList<>(networkInventoryModel);
		
		Action addNetwork = new EnablingAction(I18n.getInstance().getI18n(
				"VPNMesh.add")) {
			public void actionPerformed(ActionEvent e) {
				NetworkEditor editor = new NetworkEditor();
				
				// The returned list is passed straight on; addNetworkToMember ignores null or
				// empty results.
				java.util.List<VPNNetwork> networks = editor.showEditor(VPNMeshPanel.this,"Add Networks");
				
				addNetworkToMember(networks);
			}
		};
		
		Action editNetwork = new EnablingAction(I18n.getInstance().getI18n(
				"VPNMesh.edit")) {

			public void actionPerformed(ActionEvent e) {
				Object selected  = networkList.getSelectedValue();
				if(selected != null) {
					String oldNetwork = ((selected).toString());
					// showNetworkInputDialog returns null on cancel, and editSelectedNetwork does
					// nothing in that case.
					String newNetwork = showNetworkInputDialog("Edit Network", oldNetwork);
					editSelectedNetwork(oldNetwork, newNetwork);
				}
			}
		};
		
		Action removeNetwork = new EnablingAction(I18n.getInstance().getI18n(
				"VPNMesh.remove")) {
			public void actionPerformed(ActionEvent e) {
				// All selected entries are removed in a single call rather than one at a time.
				networkInventoryModel.removeAll(Arrays.asList(networkList.getSelectedValues()));
			}			
		};
		
		// Columns are a 5-pixel gap, the button width and a 5-pixel gap; rows alternate 5-pixel
		// gaps with button rows, so the constraints "1 1", "1 3" and "1 5" put the three buttons
		// in column 1, rows 1, 3 and 5.
		JPanel buttonStack = new JPanel(new TableLayout(
				new double[][] {
						{ 5, TableLayout.PREFERRED, 5},
						{ 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED} }));
		buttonStack.add(new JButton(addNetwork), "1 1");
		buttonStack.add(new JButton(editNetwork), "1 3");
		buttonStack.add(new JButton(removeNetwork), "1 5");
		
		addAction(networkList, "delete", removeNetwork, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		
		networkInventoryPanel.add(new JScrollPane(networkList), BorderLayout.CENTER);
		networkInventoryPanel.add(buttonStack, BorderLayout.EAST);
		
		return networkInventoryPanel;
	}

	/**
	 * Finds the entry whose network string equals the old text and replaces it in place with a new
	 * VPNNetwork. For example, if the list holds A, B, C and B is edited to D, the index found is
	 * 1 and the list becomes A, D, C.
	 */
	private void editSelectedNetwork(String oldNetwork, String newNetwork) {
		if(newNetwork != null) {
			int oldIndex = findVpnNetwork(oldNetwork);
			networkInventoryModel.set(oldIndex, new VPNNetwork(newNetwork));
		}
	}

	/**
	 * Returns the index of the first entry whose network string equals the argument, so with
	 * duplicates only the first is found; it returns -1 when nothing matches.
	 */
	private int findVpnNetwork(String oldNetwork) {
		int i = 0;
		for(Object n : networkInventoryModel) {
			VPNNetwork network = (VPNNetwork)n;
			if(network.getNetwork().equals(oldNetwork))
				return i;
			i++;
		}
		return -1;
	}

	/**
	 * The network card is shown only for member nodes, so the tree selection is cast to
	 * MeshMemberNode. New networks are appended to the list model, not set on the node directly.
	 */
	private void addNetworkToMember(java.util.List<VPNNetwork> networks) {
		MeshMemberNode node = (MeshMemberNode)getSelectedNode();
		if(networks != null && !networks.isEmpty() && node != null)
			(networkInventoryModel).addAll(networks);
	}

	/**
	 * Assumes a tree selection exists; the path is used without a null check.
	 */
	private TreeNode getSelectedNode() {
		TreePath path = meshTree.getSelectionPath();
		return (TreeNode)path.getLastPathComponent();
	}

	/**
	 * The verifier reports whether the field text forms a valid VPNNetwork. The field text is
	 * returned when the dialog ends with OK and null otherwise.
	 */
	private String showNetworkInputDialog(String title, String network) {
		final JTextField field = new JTextField(network);
		JPanel panel = new JPanel(new BorderLayout(5,5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel label = new JLabel(I18n.getInstance().getI18n("VPNMesh.addNetwork.label"));
		
		panel.add(label, BorderLayout.NORTH);
		panel.add(field, BorderLayout.CENTER);
		StandardDialog dialog = StandardDialog.createOkCancel(this, panel, new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				String network = field.getText();
				VPNNetwork vpnnetwork = new VPNNetwork(network);
				return vpnnetwork.isValid();
			}
		});
		dialog.setTitle(title);
		if(dialog.showDialog() == StandardDialog.OK_OPTION)
			return field.getText();
		return null;
	}

	private Component createMeshInventory() {
		JPanel meshInventoryPanel = new JPanel(new BorderLayout(5,5));
		
		Action addMember = new EnablingAction(I18n.getInstance().getI18n(
				"VPNMesh.add")) {
			public void actionPerformed(ActionEvent e) {
				addMemberToMesh();	
			}
		};
		
		Action editMember = new EnablingAction(I18n.getInstance().getI18n(
				"VPNMesh.edit")) {
			public void actionPerformed(ActionEvent e) {
				int row = meshInventoryTable.getSelectedRow();
				// The bounds check keeps the edit action from running when no row is selected
				// (getSelectedRow returns -1).
				if(row >= 0 && row < meshInventoryTable.getRowCount())
					editMeshMember(row);
			}			
		};
		
		Action removeMember = new EnablingAction(I18n.getInstance().getI18n(
				"VPNMesh.remove")) {
			public void actionPerformed(ActionEvent e) {
				removeMemberFromMesh();	
			}			
		};
		
		JPanel buttonStack = new JPanel(new TableLayout(
				new double[][] {
						{ 5, TableLayout.PREFERRED, 5},
						{ 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED} }));
		buttonStack.add(new JButton(addMember), "1 1");
		buttonStack.add(new JButton(editMember), "1 3");
		buttonStack.add(new JButton(removeMember), "1 5");
		
		meshTableModel = new MeshInventoryTableModel();
		meshInventoryTable =new EnhancedTable(meshTableModel);
		meshInventoryTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a plain double-click opens the editor; popup-trigger clicks are ignored.
				if(!e.isPopupTrigger() && e.getClickCount() == 2) {
					int row = meshInventoryTable.rowAtPoint(e.getPoint());
					if(row >= 0 && row < meshInventoryTable.getRowCount())
						editMeshMember(row);
				}				
			}
		});
		TextFieldCellEditor editor = new TextFieldCellEditor();
		editor.setCommitOnFocusLoss(true);
		// Column 0 holds MeshMember values drawn by the sensor-info renderer; column 1 holds each
		// member's network list drawn by the IP component renderer.
		meshInventoryTable.getColumnModel().getColumn(0).setCellRenderer(new SensorInfoTableCellRenderer());
		meshInventoryTable.getColumnModel().getColumn(1).setCellEditor(editor);
		meshInventoryTable.getColumnModel().getColumn(1).setCellRenderer(new VPNMeshIpComponentCellRenderer());
		
		addAction(meshInventoryTable, "delete", removeMember, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		
		meshInventoryPanel.add(new TableScrollPane(meshInventoryTable).prefSize(new Dimension(450,338)), BorderLayout.CENTER);
		meshInventoryPanel.add(buttonStack, BorderLayout.EAST);

		return meshInventoryPanel;
	}

	/**
	 * The member is looked up by row in the mesh currently shown in the table. Its networks and
	 * agent are replaced only when the editor returns a non-empty list, so a null or empty result
	 * leaves the member unchanged.
	 */
	private void editMeshMember(int row) {
		MeshMember member = meshTableModel.getMeshNode().getDefinition(row);
		NetworkEditor editor = new NetworkEditor(member);
		java.util.List<VPNNetwork> networks = editor.showEditor(this, I18n.getInstance().getI18n("VPNMesh.addNetwork.title"));
		if(networks != null && !networks.isEmpty()) {
			member.getNetworks().clear();
			member.getNetworks().addAll(networks);
			member.setAgent(editor.getAgent());
		}
	}

	private Component createIPSecPanel() {
		// Both settings panels take their strings from the agent type's i18n bundle and are reused
		// for every IKE or IPSec node; show* loads a node into them.
		ipsecPanel = new IPSecEditPanel(agentType.getI18nBundle());
		setPlafBorder(ipsecPanel);
		return ipsecPanel;
	}
	
	private Component createIkeEditPanel() {
		ikeEditPanel = new IkeEditPanel(agentType.getI18nBundle());
		setPlafBorder(ikeEditPanel);
		return ikeEditPanel;
	}

	/**
	 * Candidates come from the model for the mesh in the table. With no candidates, the message
	 * depends on the mesh: if it already has members, it names the sensor versions compatible with
	 * the first member; otherwise a generic notice is shown. Otherwise a multi-select list is
	 * offered, and on OK the chosen agents are added to the mesh selected in the tree.
	 */
	private void addMemberToMesh() {
		try {
			//get the list of all possible agents
			ListDataModel model = getMembersToAdd();
			if(model.size() == 0) {				
				VPNMeshNode current = meshTableModel.getMeshNode();
				if(current.size() > 0) {
					String version = meshModel.getCompatibleSensorVersions(current.getDefinition(0));
					String msg = I18n.getInstance().getI18n("VPNMesh.NoMWithVersion", new Object[] { version });
					JOptionPaneMultiLine.showMessageDialog(getTopLevelAncestor(), msg, I18n.getInstance().getI18n("VPNMesh.NoMTitle"), JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPaneMultiLine.showMessageDialog(getTopLevelAncestor(), I18n.getInstance().getI18n("VPNMesh.NoM"), I18n.getInstance().getI18n("VPNMesh.NoMTitle"), JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				JList list = new JList<>(model);
				
				list.setCellRenderer(new DefaultListCellRenderer() {
					@Override
					public Component getListCellRendererComponent(JList list,
							Object value, int index, boolean isSelected,
							boolean cellHasFocus) {
							
						super.getListCellRendererComponent(list, value, index, isSelected,
								cellHasFocus);
						
						// Every list entry is a SensorInfo; its role supplies the icon and its
						// full software name the text.
						SensorInfo info = (SensorInfo)value;
						setIcon(info.getRole().getIcon());
						setText(info.getFullSoftwareName());
						return this;
					}			
				});
				list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				list.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
					}
				});
				list.setVisibleRowCount(10);
				JPanel selectionPanel = new JPanel(new BorderLayout(5, 5));
				selectionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				selectionPanel.add(new JScrollPane(list), BorderLayout.CENTER);
				selectionPanel.add(new JLabel(I18n.getInstance().getI18n("VPNMesh.add.label")), BorderLayout.NORTH);
				StandardDialog dialog = StandardDialog.createOkCancel(this, selectionPanel, null);
				list.requestFocus();
				dialog.setTitle(I18n.getInstance().getI18n("VPNMesh.add.title"));
				if(dialog.showDialog() == StandardDialog.OK_OPTION) {
					Object[] selection = list.getSelectedValues();
					TreePath path = meshTree.getSelectionPath();
					if(path != null && selection.length > 0) {
						VPNMeshNode node = (VPNMeshNode)path.getLastPathComponent();
						meshModel.addMembersToMesh(node, Arrays.asList(selection));
						// The table model reads rows live from the node, so a data-changed event
						// is enough to show the new members.
						meshTableModel.fireTableDataChanged();
					}
				}
			}
		} catch(ServiceException ex) {
			context.showError(ex.getMessage(), ex);
		}
	}

	/**
	 * The candidate list is computed by the model from the mesh shown in the table, then wrapped
	 * in a list model for the dialog.
	 */
	private ListDataModel getMembersToAdd() throws ServiceException {
		List data = meshModel.getAllComponents(meshTableModel.getMeshNode());
		return new ListDataModel(data);
	}
	
	/**
	 * When the selection would leave at most one member, the user is asked to remove the whole
	 * mesh. For example, with 3 members, selecting 2 gives 3 - 2 = 1 and brings up the prompt,
	 * while selecting 1 leaves 2 and removes just that member. With no rows selected the else
	 * branch runs with nothing to remove and only refreshes.
	 */
	private void removeMemberFromMesh() {
		//get the currently-selected vpnmesh from the tree
		TreePath path = meshTree.getSelectionPath();
		if(path != null) {
			VPNMeshNode node = (VPNMeshNode)path.getLastPathComponent();
			//get the selected rows in the table
			int rows[] =  meshInventoryTable.getSelectedRows();
			if(rows.length > 0 && (meshInventoryTable.getRowCount() - rows.length) <= 1) {
				String askToRemoveAll = I18n.getInstance().getI18n("VPNMesh.remove.askToRemoveAll"); 
				String title = I18n.getInstance().getI18n("VPNMesh.remove.title");
				int opt  =JOptionPaneMultiLine.showConfirmDialog(meshInventoryTable, askToRemoveAll, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if(opt == JOptionPane.YES_OPTION) {
					removeMesh(node);
					meshTableModel.fireTableDataChanged();
				}
			} else {
				// The members are looked up by row before any removal, then removed one by one
				// from the node.
				List<MeshMember> members = new ArrayList<>();
				// Collecting first matters because each removal shifts later rows: with rows {1,
				// 2}, removing row 1 first would turn the old row 2 into row 1.
				for(int row : rows) {
					members.add(node.getDefinition(row));
				}
				for(MeshMember member : members) {
					meshModel.removeMeshMember(node, member);
				}
				meshTableModel.fireTableDataChanged();
			}
		}
	}
	
	private void setPlafBorder(JComponent comp) {
		// A one-pixel line on the top, bottom and right sides, with no left edge, so the panel
		// joins the split pane's tree side.
		comp.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, new Color(127, 157, 185)));
	}

	/**
	 * Edits in the IKE or IPSec panel are otherwise saved only when the selection moves away (see
	 * valueChanged), so the currently shown node is saved first to include them.
	 */
	public void meshAll(Component parent) {
		TreePath path = meshTree.getSelectionPath();
		if(path != null) {
			//get the object that is currently selected and make sure those edits are not lost
			Object selected = path.getLastPathComponent();
			if(selected instanceof IkeNode) {
				ikeEditPanel.saveIkeNode((IkeNode)selected);
			} else if(selected instanceof IPSecNode) {
				ipsecPanel.saveIPSecNode((IPSecNode)selected);
			}
		}
		
		DefaultMutableTreeNode root = meshModel.getRoot();		
		// The meter runs from 0 to the mesh count plus 2; with 3 meshes, for example, its maximum
		// is 5.
		final ProgressMeter monitor = new ProgressMeter(parent, I18n.getInstance().getI18n("VPNMesh.progress.saveMesh"), 0,root.getChildCount() + 2);
		monitor.setTitle(I18n.getInstance().getI18n("VPNMesh.progress.title"));		
		monitor.setIntialDelay(500);
		monitor.setButtonText(I18n.getInstance().getI18n("VPNMesh.progress.background"));
		// The model's meshAll runs off the event thread through the context; there is no UI update
		// on success, and any exception is reported through the context's error display.
		context.executeAsynchronous(new AsynchronousCall() {
			public Object execute() throws Exception {
				meshModel.meshAll(monitor);
				return null;
			}

			public void updateUI(Object result) {
			}

			public void onException(Throwable e) {
				context.showError(e.getMessage(), e);
			}
		});
	}

	/**
	 * The old node is saved before the new one is loaded, because the IKE and IPSec panels are
	 * shared and loading a new node replaces what they show.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		//get the object that was previously selected and make sure those edits are not lost
		TreePath oldPath = e.getOldLeadSelectionPath();
		if(oldPath != null) {
			if(oldPath.getLastPathComponent() instanceof IkeNode) {
				ikeEditPanel.saveIkeNode((IkeNode)oldPath.getLastPathComponent());
			} else if(oldPath.getLastPathComponent() instanceof IPSecNode) {
				ipsecPanel.saveIPSecNode((IPSecNode)oldPath.getLastPathComponent());
			}
		}
		
		if(e.getNewLeadSelectionPath() != null) {
			// All tree nodes come from the model as DefaultMutableTreeNode subclasses; the root is
			// matched by identity before the class checks.
			DefaultMutableTreeNode selected = (DefaultMutableTreeNode)e.getNewLeadSelectionPath().getLastPathComponent();
			if(selected == meshModel.getRoot()) {
				//show intro page
				showIntroPage(); 
			} else if(selected instanceof VPNMeshNode) {
				VPNMeshNode current = (VPNMeshNode)selected;
				showVPNMeshInventory(current);
			} else if(selected instanceof MeshMemberNode) {
				showNetworkInventory((MeshMemberNode)selected);
			} else if(selected instanceof IkeNode) {
				IkeNode current = (IkeNode)selected;
				showMeshIKESettings(current);
			} else if(selected instanceof IPSecNode) {
				IPSecNode current = (IPSecNode)selected;
				showIPSecSettings(current);
			}
		} else {
			showIntroPage();
		}
	}

	private void showIPSecSettings(IPSecNode current) {
		ipsecPanel.setIPSecNode(current);
		rightHandLayout.show(rightHandPanel, "ipsecPanel");
	}

	private void showMeshIKESettings(IkeNode current) {
		ikeEditPanel.setIkeNode(current);
		rightHandLayout.show(rightHandPanel, "ikeEditPanel");
	}

	private void showVPNMeshInventory(VPNMeshNode current) {
		meshTableModel.setMeshNode(current);
		rightHandLayout.show(rightHandPanel, "meshInventory");
	}

	private void showIntroPage() {
		rightHandLayout.show(rightHandPanel, "meshCreation");
	}

	private void showNetworkInventory(MeshMemberNode current) {
		List networks = current.getNetworks();
		networkInventoryModel.setList(networks);
		rightHandLayout.show(rightHandPanel, "networkInventory");
	}

	/**
	 * Selecting the node fires valueChanged at once and shows its inventory. Name editing is
	 * posted to the event queue so it starts only after the current event, including that
	 * selection handling, has finished.
	 */
	public VPNMeshNode createNewMesh(String name, List agentsToMesh) {
		VPNMeshNode node = meshModel.createNewMesh(name, agentsToMesh);
		final TreePath nodePath = setSelectedNode(node);		
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				meshTree.startEditingAtPath(nodePath);				
			}
		});
		return node;
	}

	/**
	 * Builds the path from the node up to the root, selects it and returns it for callers that act
	 * on it again.
	 */
	private TreePath setSelectedNode(DefaultMutableTreeNode node)
	{
		TreePath nodePath = new TreePath(node.getPath());
		meshTree.setSelectionPath(nodePath);
		return nodePath;
	}
	
	/**
	 * meshIndex counts the meshes taken from the active iterator and is used as the starting index
	 * into the root's children, so each current mesh is compared with the children from that
	 * position onward. The identity check skips comparing a mesh with itself.
	 */
	public void checkForOverlaps() {
		Iterator i = meshModel.getActiveMeshIterator();				
		int meshIndex = 0;
		//for each vpnmesh...
		while(i.hasNext()) {
			VPNMeshNode current = (VPNMeshNode)i.next();				
			DefaultMutableTreeNode root = meshModel.getRoot();
			//...compare it with the meshes from its own position onwards
			for(int index = meshIndex; index < root.getChildCount(); index++) {
				VPNMeshNode node = (VPNMeshNode)root.getChildAt(index);
				if(current != node && current.hasOverlap(node)) {
					// The flag is read again for every overlapping pair, so after the user opts
					// out, the remaining overlaps in the same pass are not reported either.
					boolean shouldRemind = Boolean.valueOf(context.getConfig(REMIND_ON_OVERLAP_CONFIG_KEY, "true")).booleanValue();
					if(shouldRemind) {
						String message = I18n.getInstance().getI18n("VPNMesh.overlapWarning", current.getName(), node.getName());
						RemindAgainPrompt prompt = new RemindAgainPrompt(message, I18n.getInstance().getI18n("VPNMesh.overlapWarning.remindAgain"), I18n.getInstance().getI18n("VPNMesh.overlapWarning.title"));
						prompt.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
						prompt.showRemind(getTopLevelAncestor(), false, null);
						if(prompt.isDoNotRemindAgain())
							context.setConfig(REMIND_ON_OVERLAP_CONFIG_KEY, "false");
					}
				}
			}				
			meshIndex++;
		}		
	}
	
	/**
	 * Read-only view of one mesh's members: one row per member, with the gateway in column 0 and
	 * its network list in column 1.
	 */
	public class MeshInventoryTableModel extends AbstractTableModel {
		VPNMeshNode meshNode;
		public String getColumnName(int column) {
			switch(column) {
			case 0: return I18n.getInstance().getI18n("VPNMesh.meshInventory.vpnGateway");
			case 1: return I18n.getInstance().getI18n("VPNMesh.meshInventory.networkInMesh");
			default: return I18n.getInstance().getI18n("VPNMesh.unknown");
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public int getColumnCount() {
			return 2;
		}

		public int getRowCount() {
			// Reports no rows until setMeshNode has been called, so an empty table is safe to
			// display before any mesh is chosen.
			return meshNode == null ? 0 : meshNode.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Rows are read live from the node on every call, with nothing cached, which is why
			// the callers fire a data-changed event after changing a mesh.
			MeshMember mesh = meshNode.getDefinition(rowIndex);
			switch(columnIndex) {
			case 0: return mesh;
			case 1: return mesh.getNetworks();
			default: return "";
			}			
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex){			
		}
		
		/**
		 * Switching meshes fires a full data-changed event so the table reloads its rows and row
		 * count.
		 */
		public void setMeshNode(VPNMeshNode current) {
			this.meshNode = current;
			fireTableDataChanged();
		}

		public VPNMeshNode getMeshNode() {
			return meshNode;
		}	
	}
}
