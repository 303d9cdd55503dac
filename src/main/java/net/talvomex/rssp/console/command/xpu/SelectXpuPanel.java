/*
 * Wizard page where the user picks an update type with radio buttons, then sees a tree. The tree
 * lists either that type's available updates with their release notes or the dependencies that
 * must be met first. The inner chooser makes one radio per known type, enables only types in the
 * XpuInventory, and fills the tree through populateAvailableXPUs. That step also decides whether
 * the credentials panel is needed. Selecting a release notes node enables a button that loads the
 * notes lazily and opens them in a browser from a temporary HTML file.
 */
package net.talvomex.rssp.console.command.xpu;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.ccengine.applicationdata.UpdateDescription;
import net.talvomex.rssp.ccengine.applicationdata.XpuType;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.help.BrowserUtil;
import net.talvomex.rssp.console.wizard.WizardDialogNew;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.issdk.XpuDefinition;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Wizard panel for allowing user to select both type of XPU to apply and specific XPU.
 */
public class SelectXpuPanel extends javax.swing.JPanel implements javax.swing.event.TreeSelectionListener {
   private static final Logger logger = Logger.getLogger(SelectXpuPanel.class);
   // - Private instance variables - //////////////////////////////////
   private XpuInventory xpuInventory;
   private ButtonGroup xpuTypeGroup;
   private JLabel updateDescriptionLabel;
   private JTree updateTree;
   private JButton releaseNotesButton;
   private SensorControllerService service;
   private JScrollPane updateScrollPane;
   /**
    * Radios of types that had no inventory entry when the chooser was built; setXpuInfoEnabled
    * gives them the opposite state to the details area.
    */
   private List<JRadioButton> radioButtonsToEnableOrDisable;
   private XpuTypeChooser xpuTypeChooser;
   private AuthenticationPanel authenticationPanel;
   /**
    * Set through setWizardDialog; every chooser radio click enables its Finish button, so it must
    * be set before the user can click one.
    */
   protected WizardDialogNew wizardDialog = null;

   public void setWizardDialog(WizardDialogNew d) {
      wizardDialog = d;
   }

   // - Constructors /////////////////////////////////////////////////
   public SelectXpuPanel(XpuInventory xpuInventory, SensorControllerService aService, TabContext context) {
      this.xpuInventory = xpuInventory;
      this.service = aService;

      createUpdateTree();

      updateDescriptionLabel = new javax.swing.JLabel("");
      updateDescriptionLabel.setFocusable(false);

      authenticationPanel = new AuthenticationPanel(context, aService);
      authenticationPanel.setParentPanel(this);

      // Creation order matters: this constructor already fills the tree for the first enabled
      // type, which uses updateTree, updateDescriptionLabel and authenticationPanel, so all three
      // are built before it.
      xpuTypeChooser = new XpuTypeChooser(xpuInventory, this);

      // Notes text is fetched only on the first view and stored back with setText, so later clicks
      // reuse it without another service call; with no service a fixed placeholder is stored
      // instead.
      releaseNotesButton = new JButton(new AbstractAction(I18n.getInstance().getI18n("SelectXpuPanel.releaseNotesButton")) {
         public void actionPerformed(ActionEvent e) {
            try {
               TreePath path = updateTree.getSelectionPath();
               Object selectedObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
               // The button is normally disabled by valueChanged for other nodes, so this check
               // only guards the action itself.
               if (selectedObject == null || !(selectedObject instanceof XpuDefinition.ReleaseNotes)) {
                  return;
               }
               XpuDefinition.ReleaseNotes notes = (XpuDefinition.ReleaseNotes) selectedObject;
               String text = notes.getText();
               if (StringUtil.isNullOrEmpty(text)) {
                  if (service != null) {
                     // new String(byte[]) decodes the file bytes with the platform default
                     // charset.
                     notes.setText(new String(service.loadBytesFromFile(notes.getReadmeFileName())));
                  } else {
                     notes.setText("Release notes are not available.");
                  }
               }
               viewReleaseNotes(notes.getText());
            } catch (IOException ioe) {
               // An IOException, such as one from writing or opening the temporary file in
               // viewReleaseNotes, is reported under the browser-launch error title.
               String title = I18n.getInstance().getI18n("MonitorJobStatusController.ErrorLaunchingBrowser");
               JOptionPaneMultiLine.showMessageDialog(SelectXpuPanel.this, ioe.getMessage(), title, JOptionPane.ERROR_MESSAGE);
               logger.error(ioe.getMessage(), ioe);
            } catch (Exception ex) {
               JOptionPaneMultiLine.showMessageDialog(SelectXpuPanel.this, ex.getMessage(), I18nCommon.ERROR.getString(),
                  JOptionPane.ERROR_MESSAGE);
               logger.error(ex.getMessage(), ex);
            }
         }
      });

      // Stays disabled until valueChanged sees a release notes node selected.
      releaseNotesButton.setEnabled(false);
      // One filling column; components sit in rows 0, 2, 4, 6 and 8 (chooser, label, 200 pixel
      // tall tree, button, credentials panel), with gap rows of 10, 5, 10 and 10 pixels between
      // them.
      double[][] sizes = { { TableLayout.FILL }, { TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, 200, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED } };
      setLayout(new TableLayout(sizes));
      add(xpuTypeChooser, "0, 0");
      add(updateDescriptionLabel, "0, 2, l, c");
      updateScrollPane = new JScrollPane(updateTree);
      add(updateScrollPane, "0, 4");
      add(releaseNotesButton, "0, 6, r, c");
      add(authenticationPanel, "0, 8");

      setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
   }

   public void setXpuInfoEnabled(boolean enabled) {
      updateScrollPane.setVisible(enabled);
      releaseNotesButton.setVisible(enabled);
      authenticationPanel.setVisible(enabled);
      updateDescriptionLabel.setVisible(enabled);

      // Radios of types absent from the inventory get the opposite of enabled: disabled while
      // details are shown, selectable while details are hidden.
      for (int i = 0; i < radioButtonsToEnableOrDisable.size(); i++) {
         radioButtonsToEnableOrDisable.get(i).setEnabled(!enabled);
      }
   }

   private void createUpdateTree() {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
      DefaultTreeModel dependencyModel = new DefaultTreeModel(root);

      updateTree = new JTree(dependencyModel);
      // A toggle click count of 0 means clicks never expand or collapse nodes, keeping the fully
      // expanded view from expandAllNodes.
      updateTree.setToggleClickCount(0);
      updateTree.setCellRenderer(new IconlessNodeRenderer());
      // The synthetic root is hidden so XPUs or dependencies appear as top-level rows.
      updateTree.setRootVisible(false);
      updateTree.addTreeSelectionListener(this);
      updateTree.setShowsRootHandles(false); // Hide the root handles.
   }

   /**
    * Enables the release notes button exactly when the node in the event's path holds a
    * ReleaseNotes object; XPU rows and dependency strings disable it.
    */
   public void valueChanged(TreeSelectionEvent e) {
      TreePath path = e.getPath();
      Object selectedObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
      if (selectedObject instanceof XpuDefinition.ReleaseNotes) {
         releaseNotesButton.setEnabled(true);
      } else {
         releaseNotesButton.setEnabled(false);
      }
   }

   /**
    * Rebuilds the tree for one type: clears the root, fills it with dependency strings or
    * available XPUs, and sets the heading label to match; the type must be in the inventory, since
    * its description is used directly.
    */
   private void populateAvailableXPUs(XpuType xpuType) {
      UpdateDescription description = xpuInventory.getUpdateDescription(xpuType);
      DefaultTreeModel model = (DefaultTreeModel) updateTree.getModel();
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
      root.removeAllChildren();

      if (description.hasDependencies()) {
         updateDescriptionLabel.setText(I18n.getInstance().getI18n("SelectXpuPanel.dependeciesLabel"));
         buildDependenciesNodes(description, root);
      } else {
         // There are no dependencies
         updateDescriptionLabel.setText(I18n.getInstance().getI18n("SelectXpuPanel.availableLabel"));
         buildAvailableUpdateNodes(description, root);
      }

      expandAllNodes(model, root);
   }

   private void expandAllNodes(DefaultTreeModel model, DefaultMutableTreeNode root) {
      // Notifying the model first makes the view drop the old rows and learn the new children
      // before their paths are expanded.
      model.nodeStructureChanged(root);
      // Breadth-first order visits the root and every parent before its children, so each level
      // ends up expanded.
      Enumeration e = root.breadthFirstEnumeration();
      while (e.hasMoreElements()) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
         updateTree.expandPath(new TreePath(node.getPath()));
      }
   }

   /**
    * Each available XpuDefinition becomes a top-level node with one child per release notes entry,
    * in index order 0 to getNumReleaseNotes() - 1.
    */
   private void buildAvailableUpdateNodes(UpdateDescription description, DefaultMutableTreeNode root) {
      Iterator i = description.getAvailableIterator();
      while (i.hasNext()) {
         XpuDefinition xpu = (XpuDefinition) i.next();
         DefaultMutableTreeNode xpuNode = new DefaultMutableTreeNode(xpu);

         for (int j = 0; j < xpu.getNumReleaseNotes(); j++) {
            xpuNode.add(new DefaultMutableTreeNode(xpu.getReleaseNotes(j)));
         }
         root.add(xpuNode);
      }
      logger.debug("buildAvailableUpdateNodes()");
      // The credential flag reflects only the definitions just shown, replacing the value from any
      // earlier type.
      setNeedCredentials(requiresCredentials(description.getAvailableUpdates()));
      authenticationPanel.setEnabled(getNeedCredentials());

   }

   /**
    * Dependencies become leaf nodes without release notes, so the notes button never enables in
    * this view.
    */
   private void buildDependenciesNodes(UpdateDescription description, DefaultMutableTreeNode root) {
      Iterator i = description.getDependancies().iterator();
      while (i.hasNext()) {
         String dependencyItem = (String) i.next();
         DefaultMutableTreeNode dependencyNode = new DefaultMutableTreeNode(dependencyItem);
         root.add(dependencyNode);
      }
      logger.debug("buildDependenciesNodes()");
      // The dependency list is read as strings for the tree; the credential check skips elements
      // that are not XpuDefinition objects.
      setNeedCredentials(requiresCredentials(description.getDependancies()));
      authenticationPanel.setEnabled(getNeedCredentials());

   }

   /**
    * The result is true if at least one definition requires credentials, and false for an empty
    * list. Every definition is still visited, so each one gets logged.
    */
   private boolean requiresCredentials(List xpuDefinitions) {
      boolean needCredentials = false;
      Iterator iterator = xpuDefinitions.iterator();
      while (iterator.hasNext()) {
         Object item = iterator.next();
         if (!(item instanceof XpuDefinition))
            continue;
         XpuDefinition xpuDefinition = (XpuDefinition) item;
         logger.debug(xpuDefinition.getID() + "::" + xpuDefinition.getProduct() + "::" + xpuDefinition.getAuthentication());
         if (requiresCredentials(xpuDefinition))
            needCredentials = true;
      }
      return needCredentials;
   }

   /**
    * Credentials are needed when the authentication string is non-empty: null or "" give false,
    * while a value such as "x" gives true.
    */
   private boolean requiresCredentials(XpuDefinition xpuDefinition) {
      String authentication = xpuDefinition.getAuthentication();
      return authentication != null && authentication.length() > 0;
   }

   public String getAuthentication() {
      return authenticationPanel.getAuthentication();
   }

   public XpuType getXpuType() {
      return xpuTypeChooser.getXpuType();
   }

   public void setXpuType(XpuType xpuType) {
      xpuTypeChooser.setXpuType(xpuType);
   }

   /**
    * Writes the text to a new temporary .html file on each call and opens its path. Text with no
    * "<html>" in any letter case is wrapped in pre tags so plain text keeps its line breaks. For
    * example "a\nb" is written as "<pre>\na\nb</pre>\n", while "<HTML>..." is written unchanged.
    */
   public void viewReleaseNotes(String releaseNotes) throws IOException {
      File releaseNotesFile = File.createTempFile("XPUReadmeTempFile", ".html");
      FileWriter fw = new FileWriter(releaseNotesFile);
      if (releaseNotes.toLowerCase().indexOf("<html>") < 0) {
         fw.write("<pre>\n");
         fw.write(releaseNotes);
         fw.write("</pre>\n");
      } else {
         fw.write(releaseNotes);
      }
      fw.flush();
      fw.close();
      BrowserUtil.displayURL(releaseNotesFile.getAbsolutePath());
   }


   /**
    * Row of radio buttons, one per type from getAllXpuTypes, that keeps the chosen type in
    * selectedXpu and repopulates the parent's tree on changes.
    */
   class XpuTypeChooser extends JPanel {
      /**
       * Keyed by type so setXpuType can find the radio to select or disable.
       */
      HashMap<XpuType, javax.swing.JRadioButton> xpuTypeButtons = new HashMap<XpuType, JRadioButton>();
      private XpuType selectedXpu;

      public XpuType getXpuType() {
         return selectedXpu;
      }

      /**
       * An inventory type gets its radio checked and the tree refilled here, since setSelected
       * fires no action event; a type with no entry only has its radio disabled and the current
       * selection stays.
       */
      public void setXpuType(XpuType xpuType) {
         if (xpuInventory.hasXpuType(xpuType)) {
            xpuTypeButtons.get(xpuType).setSelected(true);
            selectedXpu = xpuType;
            populateAvailableXPUs(selectedXpu);
         } else
            xpuTypeButtons.get(xpuType).setEnabled(false);
      }

      public XpuTypeChooser(XpuInventory xpuInventory, final SelectXpuPanel parentPanel) {
         TableLayout xpuLayout = new TableLayout();
         xpuLayout.insertRow(0, TableLayout.PREFERRED);
         setLayout(xpuLayout);

         // The group and the list are fields of the outer panel, so they are created here before
         // any radio is added.
         xpuTypeGroup = new ButtonGroup();
         radioButtonsToEnableOrDisable = new ArrayList<JRadioButton>();

         int col = 0;

         List xpuTypes = XpuType.getAllXpuTypes();
         Iterator i = xpuTypes.iterator();
         while (i.hasNext()) {
            final XpuType xpuType = (XpuType) i.next();
            JRadioButton radio = new JRadioButton(new AbstractAction(xpuType.getDisplayName()) {
               public void actionPerformed(ActionEvent e) {
                  // The tree is refilled only while details are visible; when they are hidden,
                  // types with no inventory entry can be picked and have no description to show.
                  if (updateScrollPane.isVisible()) {
                     populateAvailableXPUs(xpuType);
                  }
                  selectedXpu = xpuType;
               }
            });
            radio.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                  parentPanel.wizardDialog.setFinishButtonEnabled(true);
               }
            });

            xpuTypeButtons.put(xpuType, radio);
            // Each type takes a preferred-width column plus a 5 pixel gap column; with two types
            // the radios sit in columns 0 and 2 and the gaps in 1 and 3.
            int radioCol = col;
            xpuLayout.insertColumn(col++, TableLayout.PREFERRED);
            add(radio, radioCol + " 0");
            xpuLayout.insertColumn(col++, 5);

            radio.setEnabled(xpuInventory.hasXpuType(xpuType));
            xpuTypeGroup.add(radio);
            if (!radio.isEnabled()) {
               radioButtonsToEnableOrDisable.add(radio);
            }

            // The first enabled type in getAllXpuTypes order becomes the initial selection and
            // fills the tree; later enabled types stay unselected.
            if (radio.isEnabled() && selectedXpu == null) {
               radio.setSelected(true);
               selectedXpu = xpuType;
               populateAvailableXPUs(selectedXpu);
            }
         }

         setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n("SelectXpuPanel.selectXpuTypeLabel")));
      }
   }

   /**
    * Renderer that drops icons and the focus indicator, draws XPU rows bold and release notes
    * plain, and shows dependency strings as text.
    */
   class IconlessNodeRenderer extends DefaultTreeCellRenderer {
      private Object userObject;
      private Border border = BorderFactory.createEmptyBorder(1, 1, 1, 1);

      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
         boolean hasFocus) {
         super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

         // Kept so getBackgroundSelectionColor, called later during painting, knows which kind of
         // node is drawn.
         userObject = ((DefaultMutableTreeNode) value).getUserObject();
         // The foreground is reset on each call because one renderer component is reused for every
         // row; selected release notes override it afterwards.
         setForeground(getTextNonSelectionColor());
         setBorder(border);
         // Clearing the inherited hasFocus flag stops the focus indicator from being painted.
         this.hasFocus = false;

         // The argument's static type is Object, so this reaches the dispatching overload, which
         // then picks the typed overload by runtime class.
         generateComponent(((DefaultMutableTreeNode) value).getUserObject(), selected);

         // Removes the leaf or folder icon set by the superclass call.
         setIcon(null);

         return this;
      }

      /**
       * Selected XPU rows keep the non-selection background, so only release notes and dependency
       * rows look highlighted.
       */
      public Color getBackgroundSelectionColor() {
         if (userObject instanceof XpuDefinition.ReleaseNotes)
            return super.getBackgroundSelectionColor();
         if (userObject instanceof XpuDefinition)
            return super.getBackgroundNonSelectionColor();
         return super.getBackgroundSelectionColor();
      }

      private void generateComponent(XpuDefinition.ReleaseNotes releaseNotes, boolean selected) {
         setFont(getFont().deriveFont(Font.PLAIN));
         setText(releaseNotes.getDescription());
         if (selected)
            setForeground(getTextSelectionColor());
      }

      private void generateComponent(XpuDefinition xpuDefinition, boolean selected) {
         setFont(getFont().deriveFont(Font.BOLD));
         setText(xpuDefinition.getDescription());
      }

      /**
       * Null and unrecognised user objects render as empty text.
       */
      private void generateComponent(Object object, boolean selected) {
         if (object == null) {
            setText(null);
         } else if (object instanceof XpuDefinition) {
            generateComponent((XpuDefinition) object, selected);
         } else if (object instanceof XpuDefinition.ReleaseNotes) {
            generateComponent((XpuDefinition.ReleaseNotes) object, selected);
         } else if (object instanceof String) {
            setText(object.toString());
         } else {
            setText(null);
         }
      }
   }

   /**
    * Result of the last build method: true when any shown XpuDefinition has a non-empty
    * authentication string.
    */
   private boolean needCredentials = false;

   private void setNeedCredentials(boolean bool) {
      needCredentials = bool;
   }

   public boolean getNeedCredentials() {
      return needCredentials;
   }

   public boolean testCredentails() {
      return authenticationPanel.testCredentials();
   }
}
