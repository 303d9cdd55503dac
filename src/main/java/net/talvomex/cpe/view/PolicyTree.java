package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.talvomex.cpe.model.PolicyElement;

/**
 * The tree of the policy's elements. Each node's user object is the PolicyElementController of its
 * element; hidden elements and elements shown within their parent are not nodes.
 */
public class PolicyTree extends JTree {

    private final ErrorTracker errorTracker;
    private final boolean readOnly;
    private final Map controllers = new HashMap();

    public PolicyTree(PolicyElement root, ErrorTracker errorTracker, boolean readOnly) {
        super(new DefaultTreeModel(null));
        this.errorTracker = errorTracker;
        this.readOnly = readOnly;
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setCellRenderer(new TrackableComponentTreeNodeCellRenderer(errorTracker));
        DefaultMutableTreeNode rootNode = createNode(root);
        ((DefaultTreeModel) getModel()).setRoot(rootNode);
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            expandPath(new TreePath(((DefaultMutableTreeNode) rootNode.getChildAt(i)).getPath()));
        }
        expandPath(new TreePath(rootNode));
    }

    public synchronized PolicyElementController getController(PolicyElement element) {
        PolicyElementController controller = (PolicyElementController) controllers.get(element);
        if (controller == null) {
            controller = new PolicyElementController(element, errorTracker, readOnly, this);
            controllers.put(element, controller);
        }
        return controller;
    }

    private DefaultMutableTreeNode createNode(PolicyElement element) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(getController(element));
        addChildNodes(node, element);
        return node;
    }

    private void addChildNodes(DefaultMutableTreeNode node, PolicyElement element) {
        for (Iterator i = element.getChildElements().iterator(); i.hasNext();) {
            PolicyElement child = (PolicyElement) i.next();
            if (!child.isHidden() && !getController(child).isInline()) {
                node.add(createNode(child));
            }
        }
    }

    /**
     * @return the node of the element, or of the nearest ancestor that has one
     */
    public DefaultMutableTreeNode findNode(PolicyElement element) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        for (PolicyElement current = element; current != null; current = current.getParent()) {
            for (Enumeration nodes = root.depthFirstEnumeration(); nodes.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                if (((PolicyElementController) node.getUserObject()).getPolicyElement() == current) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the nodes below the element's node after its children changed.
     */
    public void rebuild(PolicyElement element) {
        DefaultMutableTreeNode node = findNode(element);
        if (node == null) {
            return;
        }
        PolicyElementController selected = getSelectedController();
        List expanded = new ArrayList();
        for (Enumeration paths = getExpandedDescendants(new TreePath(node.getPath())); paths != null && paths.hasMoreElements();) {
            expanded.add(((PolicyElementController) ((DefaultMutableTreeNode) ((TreePath) paths.nextElement())
                    .getLastPathComponent()).getUserObject()).getPolicyElement());
        }
        node.removeAllChildren();
        addChildNodes(node, ((PolicyElementController) node.getUserObject()).getPolicyElement());
        ((DefaultTreeModel) getModel()).nodeStructureChanged(node);
        for (Iterator i = expanded.iterator(); i.hasNext();) {
            DefaultMutableTreeNode expandedNode = findNode((PolicyElement) i.next());
            if (expandedNode != null) {
                expandPath(new TreePath(expandedNode.getPath()));
            }
        }
        if (selected != null) {
            selectElement(selected.getPolicyElement());
        }
    }

    /**
     * Selects the node of the element (or of its nearest shown ancestor).
     */
    public void selectElement(PolicyElement element) {
        DefaultMutableTreeNode node = findNode(element);
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            setSelectionPath(path);
            scrollPathToVisible(path);
        }
    }

    /**
     * Selects the first node whose element has the name mapping prefix, for example ".policy.Source_IP".
     */
    public void setSelectedNode(String nameMappingPrefix) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        for (Enumeration nodes = root.preorderEnumeration(); nodes.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (((PolicyElementController) node.getUserObject()).getPolicyElement().getNameMappingPrefix().equals(nameMappingPrefix)) {
                TreePath path = new TreePath(node.getPath());
                setSelectionPath(path);
                scrollPathToVisible(path);
                return;
            }
        }
    }

    /**
     * @return the controller of the selected node, or null
     */
    public PolicyElementController getSelectedController() {
        TreePath path = getSelectionPath();
        return path != null ? (PolicyElementController) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() : null;
    }
}
