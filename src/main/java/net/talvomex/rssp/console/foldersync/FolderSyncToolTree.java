/*
 * Shows a map of path strings to contents as a Swing tree and turns the user's choices back into
 * map entries. Entries with empty contents become folders and the rest leaves; buildTree links
 * each node under the node of its parent path, and TreePathNode shows only the last path segment.
 * Enter or a double-click on a leaf publishes its full path through the ACTION_SELECT client
 * property, and findNextMatch searches node names. getSelectionMap rebuilds keys from the selected
 * tree paths, adds everything under selected folders and, after setDownloadHit(true), takes
 * Database paths out into databaseFiles and records three log paths.
 */
package net.talvomex.rssp.console.foldersync;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FolderSyncToolTree extends JTree
{
    protected Map mapFolder;
    /**
     * When set, rebuilt keys start with "<ROOT>", the separator and this name instead of the root
     * node's own name.
     */
    protected String subfolder;
    protected Action select;
    protected Boolean isDownloadHit = false;

    /**
     * Filled only by getSelectionMap while the download flag is set; they are null until then, and
     * the three log paths keep values from earlier calls because nothing clears them.
     */
    List databaseFiles = null;
    String appServerEventLog = null;
    String agentPropertiesLog = null;
    String componentHealthLog = null;

    public FolderSyncToolTree(Map mapFolder, boolean asksAllowsChildren, String subfolder)
    {
        // buildTree is static because its result is handed to the super constructor; the root is
        // the first key the map's iterator gives.
        super(buildTree(mapFolder), asksAllowsChildren);

        Icon iconFile = UIManager.getIcon("FileView.fileIcon");
        if (iconFile != null)
        {
            DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
            renderer.setLeafIcon(iconFile);
            super.setCellRenderer(renderer);
        }

        this.mapFolder = mapFolder;
        this.subfolder = subfolder;

        // Add select action
        select = createSelectAction();
        // select has to be assigned before this call, because the keyboard handler puts it into
        // the action map.
        setupKeyboardSelectHandler();
        setupMouseSelectHandler();
    }

    /**
     * Builds the tree nodes from a map of paths to contents; entries with empty
     * contents are folders and are inserted before the leaf entries of their parent.
     * @param mapFolder map of paths to contents
     * @return the root node
     */
    protected static DefaultMutableTreeNode buildTree(Map mapFolder)
    {
        DefaultMutableTreeNode root = null;
        Map mapEntries = new TreeMap();

        Iterator iterator = mapFolder.keySet().iterator();
        while (iterator.hasNext())
        {
            String strPath = (String) iterator.next();
            Object value = mapFolder.get(strPath);

            TreePathNode path = new TreePathNode(strPath);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(path, value.toString().length() == 0);
            mapEntries.put(strPath, node);

            if (root == null)
                root = node;

            int lastIndexOf = strPath.lastIndexOf(File.separator);
            // A node is attached only if its parent path was visited earlier, so parents must
            // precede children in the map's iteration order (a TreeMap sorts a prefix first);
            // nodes whose parent is absent stay detached, apart from the root.
            if (lastIndexOf >= 0)
            {
                String strPathParent = strPath.substring(0, lastIndexOf);
                if (mapEntries.containsKey(strPathParent))
                {
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)mapEntries.get(strPathParent);
                    if (value.toString().length() == 0)
                    {
                        // Finds the first leaf child; e.g. with children [dirA, f1, f2] a new
                        // folder dirB goes to index 1, giving [dirA, dirB, f1, f2], so folders
                        // stay ahead of files in arrival order.
                        int childCount = parent.getChildCount();
                        int i;
                        for (i = 0; i < childCount; i++)
                            if (!parent.getChildAt(i).getAllowsChildren())
                                break;
                        parent.insert(node, i);
                    }
                    else
                        parent.add(node);
                }
            }
        }
        return root;
    }

    public static final String ACTION_SELECT = "action.select";

    protected Action createSelectAction()
    {
        final Action action = new AbstractAction(ACTION_SELECT)
        {
            public void actionPerformed(ActionEvent evt)
            {
                handleSelectAction();
            }
        };
        return action;
    }

    protected void handleSelectAction()
    {
        // Acts on the anchor of the selection, not on the point clicked, and only when that node
        // is a leaf.
        TreePath treePath = getAnchorSelectionPath();
        if (treePath != null)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
            if (!node.getAllowsChildren())
            {
                TreePathNode tpn = (TreePathNode) node.getUserObject();

                // Clearing the property first makes the second call fire a property change even
                // when the same path is selected twice, since no event fires when a value is
                // unchanged.
                putClientProperty(ACTION_SELECT, null);
                putClientProperty(ACTION_SELECT, tpn.getPath());
            }
        }
    }

    protected void setupKeyboardSelectHandler()
    {
        InputMap im = getInputMap(WHEN_FOCUSED);
        // Bound to the key press, not the release, and only while the tree has focus.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), ACTION_SELECT);
        ActionMap am = getActionMap();
        am.put(ACTION_SELECT, select);
    }

    protected void setupMouseSelectHandler()
    {
        MouseListener ml = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                    handleSelectAction();
            }
        };

        addMouseListener(ml);
    }

    /**
     * Searches node names for a case-insensitive substring in depth-first pre-order from the root,
     * returning the first match after the anchor selection (or the root), else wrapping to the
     * first match in the tree; null or empty input returns null. Example: order root, a, b, c with
     * the anchor on a and matches at a and c returns c; if only a matches, a is returned again.
     */
    public TreePath findNextMatch(String find)
    {
        if (find == null)
            return null;

        if (find.length() < 1)
            return null;

        String findUpper = find.toUpperCase();

        DefaultTreeModel model = (DefaultTreeModel)getModel();

        TreePath treePathStart = getAnchorSelectionPath();
        if (treePathStart == null)
            treePathStart = new TreePath(model.getRoot());

        TreePath firstMatch = null;
        TreePath nextMatch = null;

        boolean foundStart = false;

        Stack stack = new Stack();
        stack.push(model.getRoot());

        while (!stack.isEmpty())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)stack.pop();

            TreePath treePath = new TreePath(model.getPathToRoot(node));

            Object object = node.getUserObject();
            String strNameUpper = object.toString().toUpperCase();

            if (strNameUpper.indexOf(findUpper) >= 0)
            {
                if (firstMatch == null)
                    firstMatch = treePath;

                if (foundStart)
                    if (nextMatch == null)
                        nextMatch = treePath;
            }

            if (nextMatch != null)
                break;

            // The start is marked after its own check, so the start node can only come back
            // through the wrap-round.
            if (treePathStart.equals(treePath))
                foundStart = true;

            // Children are pushed last to first so they are popped and searched in displayed
            // order.
            for (int i = node.getChildCount() - 1; i >= 0; i--)
            {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
                stack.push(child);
            }
        }

        return (nextMatch != null) ? nextMatch : firstMatch;
    }

    public List getDatabaseFiles() {
        return databaseFiles;
    }

    public String getAppServerEventLog() {
        return appServerEventLog;
    }

    public String getAgentPropertiesLog() {
        return agentPropertiesLog;
    }

    public String getComponentHealthLog() {
        return componentHealthLog;
    }

    public Boolean getDownloadHit() {
        return isDownloadHit;
    }

    public void setDownloadHit(Boolean downloadHit) {
        isDownloadHit = downloadHit;
    }

    /**
     * @return a map in which each entry specifies a selected pathname and its
     * contents (if it's leaf). If the folder is branch, the contents of the map
     * entry is empty string. Returns null if nothing is selected.
     */
    public Map getSelectionMap()
    {
        TreePath[] selectionPaths = getSelectionPaths();
        if (selectionPaths == null)
            return null;

        Map mapSelected = new TreeMap();
        Map mapUnselected = new TreeMap(mapFolder);
        for (int i = 0; i < selectionPaths.length; i++)
        {
            TreePath selectionPath = selectionPaths[i];

            int pathCount = selectionPath.getPathCount();
            // Joins node names back into the map key: without subfolder every component, root
            // included, is joined; with it the root is skipped, e.g. path [root, App, x.log] with
            // subfolder "Logs" and a backslash separator gives "<ROOT>\Logs\App\x.log".
            String strPath = (subfolder == null) ? "" : "<ROOT>" + File.separator + subfolder;
            for (int j = (subfolder == null) ? 0 : 1; j < pathCount; j++)
            {
                if (strPath.length() > 0)
                    strPath += File.separator;
                strPath += selectionPath.getPathComponent(j);
            }

            mapSelected.put(strPath, mapFolder.get(strPath));
            mapUnselected.remove(strPath);

            if (mapSelected.get(strPath).toString().length() == 0)
            {
                // recursive put
                List listChildren = new ArrayList();

                Iterator iteratorUnselected = mapUnselected.keySet().iterator();
                while (iteratorUnselected.hasNext())
                {
                    String strPathUnselected = (String)iteratorUnselected.next();
                    // Appending the separator keeps a sibling such as "Logs2" out when "Logs" is
                    // selected; all deeper descendants match, not only direct children.
                    if (strPathUnselected.startsWith(strPath + File.separator))
                        listChildren.add(strPathUnselected);
                }

                // Children are collected first and copied afterwards because removing from
                // mapUnselected while iterating its key set would throw
                // ConcurrentModificationException.
                Iterator iteratorChildren = listChildren.iterator();
                while (iteratorChildren.hasNext())
                {
                    String strPathChild = (String)iteratorChildren.next();
                    mapSelected.put(strPathChild, mapFolder.get(strPathChild));
                    mapUnselected.remove(strPathChild);
                }
            }

            // Once every key has been chosen the remaining selection paths cannot add anything.
            if (mapUnselected.size() == 0)
                break;
        }

        if (mapSelected != null) {
            // The prefixes are fixed strings with backslash separators. Database paths are
            // gathered and then removed from the returned map, while the three log paths stay in
            // it and are only recorded; clearing the flag means the next call skips this unless it
            // is set again.
            if (isDownloadHit) {
                databaseFiles = new ArrayList();
                Iterator iteratorPresent = mapSelected.keySet().iterator();
                while (iteratorPresent.hasNext())
                {
                    String strPathUnselected = (String)iteratorPresent.next();
                    if (strPathUnselected.startsWith("<ROOT>\\Database")) {
                        databaseFiles.add(strPathUnselected);
                    }
                    //Copy of the component Windows Event Log path from tree to variable
                    if (strPathUnselected.startsWith("<ROOT>\\AppServer\\WindowsEventLog.log")) {
                        appServerEventLog = strPathUnselected;
                    }
                    if(strPathUnselected.startsWith("<ROOT>\\Agent Health & Module Status\\AgentPropertiesModuleStatus.zip")) {
                        agentPropertiesLog = strPathUnselected;
                    }
                    if(strPathUnselected.startsWith("<ROOT>\\Agent Health & Module Status\\AgentHealthStatus.csv")) {
                        componentHealthLog = strPathUnselected;
                    }
                }
                Iterator iteratorDatabaseFiles = databaseFiles.iterator();
                while (iteratorDatabaseFiles.hasNext())
                {
                    String strPathFile = (String) iteratorDatabaseFiles.next();
                    mapSelected.remove(strPathFile);
                 }
                setDownloadHit (false);
            }
        }

        return mapSelected;
    }

    // Internal helper class

    public static class TreePathNode
    {
        protected String path;

        public TreePathNode(String path)
        {
            this.path = path;
        }

        public String getPath()
        {
            return path;
        }

        /**
         * The tree displays this last segment, findNextMatch searches it and getSelectionMap joins
         * it back into keys; e.g. "a\b\c.txt" with a backslash separator shows as "c.txt".
         */
        public String toString()
        {
            int lastIndexOf = path.lastIndexOf(File.separator);
            if (lastIndexOf >= 0)
                return path.substring(lastIndexOf + File.separator.length());

            return path;
        }
    }
}
