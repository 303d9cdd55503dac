/*
 * Displays sites, their groups and site ranges as a single-selection tree that supports in-place
 * editing, a context menu and drag autoscroll. A custom selection model refuses to select deleted
 * groups or deleted site ranges. A selection listener switches editing off for Active Directory
 * groups. The context menu comes from a GroupingPopupMenuListener set after construction, and its
 * position is computed either from the mouse or from the centre of the selected row. Autoscrolling
 * is handed to an AutoScroller.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.talvomex.gui.SingleSelectTreeSelectionModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SiteTree;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SiteRangeItem;

/**
 * A class holding the specifics of the site grouping tree.  This is the tree
 * displaying sites, groups in sites, endpoint groups.
 *
 *
 */
public class GroupingTree extends SiteTree implements Autoscroll {

    /**
     * Created with this tree so that the Autoscroll methods below can delegate to it.
     */
    protected AutoScroller autoScroller = new AutoScroller(this);

    private GroupingPopupMenuListener popupMenuListener;

    public GroupingTree(TreeController controller, SiteTreeModel siteModel) {
        super(controller, siteModel);

        setSelectionModel(new SingleSelectTreeSelectionModel () {
            // Returning early drops the request, so the previous selection remains when the target
            // is a deleted group or site range.
            public void setSelectionPath(TreePath path) {
                if (path != null) { // if null, it's captured by super.setSelectionPath
                    Object obj = path.getLastPathComponent();

                    if (obj instanceof GroupNode) {
                        Group agroup = ((GroupNode)obj).getGroup();
                            if (agroup.isDeleted())
                                return;
                    }
                    if (obj instanceof SiteRangeNode) {
                        SiteRangeItem si = ((SiteRangeNode)obj).getSiteRange();
                            if (si.isDeleted())
                                return;
                    }

                }
                super.setSelectionPath(path);
            }
        });

        // Runs after the filtering selection model is installed, so the initial selection also
        // passes its checks.
        selectCurrentSite();
        setupTreeSelectionProperties();

        // Binds a keystroke read from the i18n bundle to an action name also read from it.
        getInputMap(JComponent.WHEN_FOCUSED).put(
            KeyStroke.getKeyStroke(I18n.getInstance().getI18n(
                "GroupingTree.ControlShiftP.getKeyStroke")),
            I18n.getInstance().getI18n("GroupingTree.PrintListeners.getKeyStroke"));
    }

    /**
     * Setup behavior based on selections in tree.
     *
     */
    private void setupTreeSelectionProperties() {
        getSelectionModel().
            setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                TreeNode node = (TreeNode)evt.getPath().getLastPathComponent();
                if (node instanceof GroupNode) {
                    GroupNode grNode = (GroupNode)node;
                    Group group = grNode.getGroup();
                    // Only group selections change the editable flag; selecting a site or another
                    // node keeps whatever the last group selection set.
                    if (group.isActiveDirGroup()) {
                        setEditable(false);
                    }
                    else {
                        setEditable(true);
                    }
                }
            }
        });

    }

    public void setGroupingPopupMenuListener(GroupingPopupMenuListener pml) {
        popupMenuListener = pml;
    }

    public JPopupMenu getComponentPopupMenu() {
        // The listener may return null for a node kind with no entries, and null is passed back so
        // no menu is shown.
        if (popupMenuListener != null) {
            JPopupMenu popupMenu = popupMenuListener.getPopupMenu();
            if (popupMenu != null) {
                controller.getContext().showActionDescriptionsFor(popupMenu);
            }

            return popupMenu;
        }

        return super.getComponentPopupMenu();
    }

    public Point getPopupLocation(MouseEvent e) {
        if (e != null) {
            // For a mouse trigger, focus and selection move to the clicked node first, so the menu
            // built afterwards matches it.
            requestFocus();
            popupMenuListener.handleShowPopup(e);
            return super.getPopupLocation(e);
        }

        // show menu in the current selected row
        int row = getRowForPath(getSelectionPath());
        if (row > -1) {
            Rectangle rect = getUI().getPathBounds(this, getSelectionPath());
            if (rect != null) {
                // Centres the popup on the selected row, e.g. bounds x=20, y=40, width=100,
                // height=18 give the point (70, 49).
                int x = rect.x + rect.width / 2,
                    y = rect.y + rect.height / 2;
                 return new Point(x, y);
            }
        }

        // Reached when nothing is selected, because getRowForPath then returns -1, or when the row
        // has no bounds.
        return getLocation();
    }

    /**
     * Determines if the child node is a duplicate of any siblings of the
     * parent node.  Does not check for descendants that may be duplicated.
     * Intended to be used, for example, to determine if a prospective
     * move or copy is legit.
     *
     * @param parentNode parent node.
     * @param childNode to determine if it is a duplicate sibling.
     *
     * @return true if the child node exists under the parent's children.
     *
     */
    public static boolean isDuplicateSibling(ManagedObject parentNode,
                                             ManagedObject childNode) {

        if (parentNode == null)
            return false;

        // Checks only direct children and relies on ManagedObject.equals, so what counts as a
        // duplicate depends on that equality.
        int childCount = parentNode.getChildCount();

        for (int i = 0; i < childCount; i++)
            if (parentNode.getChildAt(i).equals(childNode))
                return true;

        return false;
    }

    public void expandToNode(ManagedObject treeNode) {
        scrollPathToVisible(getTreePathForNode(treeNode));
    }

    public void setSelectedNode(TreeNode treeNode) {
        if (treeNode != null) {
            // The selection model may refuse a deleted node, but the path is still scrolled into
            // view.
            setSelectionPath(getTreePathForNode(treeNode));
            scrollPathToVisible(getTreePathForNode(treeNode));
        }
    }
    
    public ManagedObject getSelectedTreeNode() {
        // Null when nothing is selected.
        return (ManagedObject)getLastSelectedPathComponent();
    }

    public void autoscroll(Point p) {
        autoScroller.autoscroll(p);
    }

    public Insets getAutoscrollInsets() {
        return autoScroller.getAutoscrollInsets();
    }
    
    public void dispose() {
        // Drops the reference to every registered listener so they are no longer held by this
        // tree.
        listenerList = null;
    }
}
