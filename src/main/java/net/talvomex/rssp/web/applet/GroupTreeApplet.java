/*
 * Swing applet that shows a server-supplied group hierarchy as a tree and reports each newly
 * selected group, with a recursive on/off flag, to the hosting web page through the JavaScript
 * bridge. init loads the UI strings, reads page handles and applet parameters, installs the
 * JGoodies look and feel, loads the data source and builds a button bar above the tree. start then
 * attaches the selection listener and preselects a group. A selection flows from valueChanged to
 * notifyNewGroupSelection, which writes hidden form fields and calls a page function; a "blocked"
 * field shared with the page means selections made while it reads "1" are only recorded. The
 * reload button and F5 resync the model and restore expansion and selection by matching user
 * objects.
 */
package net.talvomex.rssp.web.applet;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.talvomex.gui.ImagePanel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.entity.Group;
import net.talvomex.util.JarOnlyResourceLoader;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Implements TreeSelectionListener itself; the listener is only added in start, and only when init
 * managed to build the tree.
 */
public final class GroupTreeApplet extends JApplet implements
        TreeSelectionListener {

    /**
     * Built in createTree from the data source; reloadTree asks it to resync with the server and
     * then walks its root to restore expansion and selection.
     */
    private WebClientTreeModel model;

    /**
     * Name of a page JavaScript function, taken from the "urlBase" applet parameter, that
     * getUrlBase calls on the window to learn the page's address.
     */
    private String jsFuncName_getUrlBase;

    /**
     * Value of the "groupingAction" parameter, handed to GroupDataSourceImpl together with the
     * base URL.
     */
    private String groupActionName;

    /**
     * From the "treeAction" parameter; in this class it is only read and logged.
     */
    private String treeActionName;

    private GroupDataSource dataSource;

    /**
     * Last value given to setRowHeight; it starts at zero, so the first call fires a change from 0
     * to 19.
     */
    private int rowHeight;

    private JTree tree;

    /**
     * Loaded by setupIcones and swapped onto the recursive button when recursion is switched off.
     */
    private ImageIcon noneRecursiveIcon;

    /**
     * Also the recursive button's starting icon, so setupIcones must run before createIconPane.
     */
    private ImageIcon recursiveIcon;

    /**
     * Flag sent as "true" or "false" with every group id; createIconPane sets it true to match the
     * button's first icon, and tossRecursion flips it.
     */
    private boolean recursive;

    /**
     * Name of the page JavaScript function, from "submitFuncName", that notifyNewGroupSelection
     * calls with the group id and recursive flag.
     */
    private String jsFuncName_submitForm;

    /**
     * The leading slash makes getResource resolve these names from the root of the classpath
     * rather than from this class's package.
     */
    public static final String imageUrlBase = "/net/talvomex/rssp/console/images/";

    private static final String recursiveOffName = "recursionOff.gif";

    private static final String recursiveOnName = "recursionOn.gif";

    private static final String refreshName = "refresh.gif";

    /**
     * Group sent to the page most recently, or recorded by the first selection; setRecursive
     * re-sends it when the flag changes.
     */
    private Group currentGroupSelection;

    /**
     * Stays null until the first selection arrives; valueChanged uses that null to record the
     * first selection without notifying the page.
     */
    private Group previousGroupSelection;

    /**
     * Browser window handle; it stays null in testing mode, because setupParameters returns before
     * fetching it.
     */
    private JSObject win;

    private JSObject document;

    /**
     * Page form "blockForm"; the five handles below are its fields, used as a handshake between
     * the applet and the page.
     */
    private JSObject blockForm;

    /**
     * A value of "1" marks a submit as pending; while it reads "1", notifyNewGroupSelection only
     * overwrites lastGroup and lastRecursive.
     */
    private JSObject blockedField;

    private JSObject lastGroup;

    /**
     * Written together with firstRecursive only on the call that sets blocked, so these hold the
     * selection that triggered the submit.
     */
    private JSObject firstGroup;

    private JSObject firstRecursive;

    private JSObject lastRecursive;

    /**
     * Cached base URL, filled on the first getUrlBase call and also used to build the login
     * address in notifySessionExpired.
     */
    private String urlBase;

    private ResourceBundle rc;

    private String recursiveToolTip;

    private String nonRecursiveToolTip;

    private String reloadToolTip;

    private String status_loading;

    private String status_loaded;

    private String status_refreshing;

    private String status_loading_failed;

    //for testing
    private boolean testingMode = false;

    /**
     * Static, so it is shared by every instance loaded by the same class loader; the static log
     * method reads it, and each init overwrites it from its own parameter.
     */
    private static boolean doLogging = false;

    /**
     * Raw "currentGroup" parameter; start parses it as an int and falls back to the root row when
     * it is missing or not a number.
     */
    private String currentSelectedGroupID;

    /**
     * Initialize the applet.
     */

    public void init() {
        // Logging is configured first so that every later step can log.
        setupLoggin();

        try {
            // Everything from here runs inside a catch of Throwable, so a failure not handled by
            // the inner catches ends with a fatal dialog and the load-failed status instead of
            // reaching the browser.
            log("GroupTreeApplet.init", "starting...");

            // setup resource bundle
            rc = JarOnlyResourceLoader.getBundle(
             "net.talvomex.rssp.web.i18n.AppletUI", GroupTreeApplet.class);

            // The bundle is loaded before anything else because every error dialog below builds
            // its text from rc.
            status_loading = rc.getString("rssp.web.applet.loading");
            status_loaded = rc.getString("rssp.web.applet.loaded");
            recursiveToolTip = rc.getString("rssp.web.applet.recursive");
            nonRecursiveToolTip = rc.getString("rssp.web.applet.nonrecursive");
            reloadToolTip = rc.getString("rssp.web.applet.reloadtooltip");
            status_refreshing = rc.getString("rssp.web.applet.refreshing");
            status_loading_failed = rc.getString("rssp.web.applet.loadfailed");

            showStatus(status_loading);

            // Must run before setupDataSource: getUrlBase calls the page function named here
            // through win, and the data source needs groupActionName.
            setupParameters();

            // Must precede createIconPane, which builds the recursive button with recursiveIcon.
            setupIcones();

            try {
                // A look and feel failure is only a warning; loading continues with whichever look
                // and feel is current.
                setupLookAndFeel();
            } catch (UnsupportedLookAndFeelException e) {
                log("GroupTreeApplet.init",
                 "caught UnsupportedLookAndFeelException");
                e.printStackTrace();

                Object[] errorMsg = { e.getMessage() };
                String msg = MessageFormat.format(rc.getString(
                  "rssp.web.applet.badlookfeel"), errorMsg);

                String title = rc.getString("title.warning");
                JOptionPaneMultiLine.showMessageDialog(this, msg, title,
                 JOptionPane.WARNING_MESSAGE);
            }

            try {
                // Any of the three data source failures ends init before the UI is built, so tree
                // stays null and start skips its selection work.
                setupDataSource();
            } catch (java.lang.ClassNotFoundException e) {
                log("GroupTreeApplet.init", "caught ClassNotFoundException");
                e.printStackTrace();

                Object[] errorMsg = { e.getMessage() };
                String msg = MessageFormat.format(
                   rc.getString("error.classnotfound"), errorMsg);

                String title = rc.getString("title.fatal");

                JOptionPaneMultiLine.showMessageDialog(this, msg, title,
                 JOptionPane.ERROR_MESSAGE);
                showStatus(status_loading_failed);

                return;

            } catch (java.io.IOException e) {
                log("GroupTreeApplet.init", "cauight IOException");
                e.printStackTrace();

                Object[] errorMsg = { e.getMessage() };
                String msg = MessageFormat.format(rc.getString(
                   "error.ioexception"), errorMsg);

                String title = rc.getString("title.fatal");

                JOptionPaneMultiLine.showMessageDialog(this, msg, title,
                   JOptionPane.ERROR_MESSAGE);
                showStatus(status_loading_failed);

                return;

            } catch (InvalidSessionException inse) {
                log("GroupTreeApplet.init", "Session expired or invalid.");
                // An invalid session sends the browser to the login page instead of showing an
                // error dialog.
                notifySessionExpired();

                return;
            }

            Container contentPane = getContentPane();
            contentPane.setLayout(new BorderLayout());
            // Buttons along the top, with the tree filling the rest of the applet.
            contentPane.add(createIconPane(), BorderLayout.NORTH);
            contentPane.add(createTreePane(), BorderLayout.CENTER);

            // F5 reloads the tree
            InputMap inputMap = rootPane
                                .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            ActionMap actionMap = rootPane.getActionMap();

            // Binding on the root pane with WHEN_IN_FOCUSED_WINDOW makes F5 work whichever
            // component in the applet has focus; the key maps to the name "Refresh", and the
            // action stored under that name does the reload.
            inputMap.put(KeyStroke.getKeyStroke("F5"), "Refresh");
            actionMap.put("Refresh", new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    log("GroupTreeApplet",
                            "F5 pressed, try to refresh...");
                    reloadTree();
                }
            });

            showStatus(status_loaded);

            // debugging
            debugTreeFont();
        } catch (Throwable t) {
            log("GroupTreeApplet", "GroupTreeApplet caught exception: "
                    + t.getMessage());
            t.printStackTrace();

            Object[] errorMsg = { t.getMessage() };
            // Every unexpected throwable is reported with the I/O error text, using the
            // throwable's message as the argument.
            String msg = MessageFormat.format(rc.getString(
              "error.ioexception"), errorMsg);

            String title = rc.getString("title.fatal");

            JOptionPaneMultiLine.showMessageDialog(this, msg, title,
                    JOptionPane.ERROR_MESSAGE);
            showStatus(status_loading_failed);
        }
    }

    private void setupLoggin() {
        String shouldLogStr = getParameter("web.applet.logging");
        // Printed unconditionally, because doLogging is not yet known at this point.
        System.out.println("shouldLogStr = " + shouldLogStr);

        // Boolean(String) is true only for "true" in any letter case, so a missing parameter
        // (null) or any other text turns logging off.
        if (new Boolean(shouldLogStr).booleanValue()) {
            doLogging = true;
        } else {
            doLogging = false;
        }
    }

    /**
     * Does nothing unless doLogging is set; otherwise it prints one timestamped "context: message"
     * line to standard output.
     */
    public static void log(String context, String msg) {
        if (!doLogging) {
            return;
        }

        Date date = new Date();
        System.out.println(date.toString() + ": " + context + ": " + msg);
    }

    private JComponent createTreePane() {
        log("GroupTreeApplet.createTreePane", "entering");

        // Watermark image that ImagePanel paints behind the tree.
        ImageIcon image = new ImageIcon(
                getClass().getResource(
                        imageUrlBase + "watermark" + ".png"));

        ImagePanel imagePanel = new ImagePanel(image);
        imagePanel.setLayout(new BorderLayout());

        // The scroll pane, its viewport and the tree are all made non-opaque so the watermark
        // shows through.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // createTree must run here, before the tree field is read on the next lines.
        createTree();
        scrollPane.setViewportView(tree);
        tree.setOpaque(false);
        imagePanel.add(scrollPane);
        return imagePanel;
    }

    private JPanel createIconPane() {
        JPanel topPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        ImageIcon reLoadIcon = new ImageIcon(getClass().getResource(imageUrlBase + refreshName));
        JButton reloadButton = new JButton(reLoadIcon);
        reloadButton.setPreferredSize(new Dimension(20, 25));
        reloadButton.setForeground(Color.LIGHT_GRAY);
        reloadButton.setBackground(Color.LIGHT_GRAY);
        reloadButton.setFocusPainted(false);

        // Reload runs on mouse press rather than through an action listener, so it fires as soon
        // as the button goes down.
        reloadButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                reloadTree();
            }
        });
        reloadButton.setToolTipText(reloadToolTip);

        final JButton recursiveButton = new JButton(recursiveIcon);
        recursiveButton.setToolTipText(recursiveToolTip);
        recursiveButton.setForeground(Color.LIGHT_GRAY);
        recursiveButton.setBackground(Color.LIGHT_GRAY);
        recursiveButton.setPreferredSize(new Dimension(20, 25));
        recursiveButton.setFocusPainted(false);
        // Matches the button's starting icon and tooltip; tossRecursion reads this flag to pick
        // the opposite state.
        recursive = true;

        recursiveButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // recursiveButton is final so that this listener can pass it on.
                tossRecursion(recursiveButton);
            }
        });

        topPane.add(reloadButton);
        topPane.add(recursiveButton);

        topPane.setBorder(BorderFactory.createEmptyBorder());
        topPane.setBackground(Color.WHITE);

        return topPane;
    }

    /**
     * Toggles recursion by swapping the icon and tooltip and, through setRecursive, re-sending the
     * current group with the new flag. For example, with recursive true, one press shows
     * noneRecursiveIcon and sends "false".
     */
    private void tossRecursion(JButton recursiveButton) {
        // Disarms the button model so that the pending mouse release does not complete a button
        // click.
        recursiveButton.getModel().setArmed(false);

        if (recursive) {
            recursiveButton.setIcon(noneRecursiveIcon);
            setRecursive(false);
            recursiveButton.setToolTipText(nonRecursiveToolTip);

        } else {
            recursiveButton.setIcon(recursiveIcon);
            setRecursive(true);
            recursiveButton.setToolTipText(recursiveToolTip);
        }
    }

    /**
     * Refreshes the model from the server and restores expansion and selection; any failure shows
     * a fatal dialog and leaves the status at load failed.
     */
    private void reloadTree() {
        showStatus(status_refreshing);

        try {
            // the following code is to ensure when reloading the
            // tre the tree selection information be maintained
            Enumeration expandedNodes = tree
                    .getExpandedDescendants(new TreePath(model.getRoot()));

            // The expanded paths and the selection are both captured before resyncWithServer,
            // because restoring them afterwards matches their user objects against the resynced
            // model.
            TreePath[] selectedPaths = tree.getSelectionPaths();

            model.resyncWithServer();
            resetSelection(expandedNodes, selectedPaths);

        } catch (java.lang.ClassNotFoundException e) {
            e.printStackTrace();

            Object[] errorMsg = { e.getMessage() };
            String msg = MessageFormat.format(rc.getString(
              "error.classnotfound"), errorMsg);

            String title = rc.getString("title.fatal");
            JOptionPaneMultiLine.showMessageDialog(this, msg, title,
             JOptionPane.ERROR_MESSAGE);
            showStatus(status_loading_failed);

            return;
        } catch (java.io.IOException e) {
            e.printStackTrace();

            Object[] errorMsg = { e.getMessage() };
            String msg = MessageFormat.format(rc.getString(
              "error.ioexception"), errorMsg);

            String title = rc.getString("title.fatal");
            JOptionPaneMultiLine.showMessageDialog(this, msg, title,
             JOptionPane.ERROR_MESSAGE);
            showStatus(status_loading_failed);

            return;
        } catch (InvalidSessionException ise) {
            notifySessionExpired();
            return;
        }

        // Reached only when the resync succeeded, since every failure path above returns first.
        showStatus(status_loaded);

        // for debugging
        debugTreeFont();
    }

    /**
     * Logs the tree font's metrics and names; this output appears only when logging is on.
     */
    private void debugTreeFont() {
        Font ft = tree.getFont();
        FontMetrics ftMtrcs = tree.getFontMetrics(ft);

        log("debugTreeFont", "ftMtrcs = " + ftMtrcs);
        log("debugTreeFont", "fontFamily from JTable [ft.getFamily()] = "
                + ft.getFamily());
        log("debugTreeFont", "fontFaceName from JTable [ft.getFontName()] = "
                + ft.getFontName());
        log("debugTreeFont", "fontLogicalName [ft.getName()] = "
                + ft.getName());
    }

    /**
     * This matchs the expanded nodes from the lastExpansion againse the
     * model. When we load a new model then we re-expand as much of the model's
     * expanded tre as is found in the tree that existed previous to the
     * "refresh". After that have finished we redo the selection part, to
     * match what we used to have selected.
     */
    private void resetSelection(Enumeration expandedNodes,
            TreePath[] selectedPaths) {
        // Nothing is restored when expandedNodes is null, which JTree returns when the root is not
        // expanded; the selection then also stays as the resync left it.
        log("GroupTreeApplet.resetSelection", " entering");

        // we get a node from the old tre and add it to an ArrayList. We 
        // then compare the old node with each node in the new model and
        // if we find this node's contained object is in the old model then
        // lets expand all the paths that contain this node

        if (expandedNodes != null) {
            log("GroupTreeApplet.resetSelection", "expandedNodes not null");
            // the user objects of all expanded paths
            Collection expandedObjects = getExpandedObjects(expandedNodes);

            expandKnownNodes((DefaultMutableTreeNode) model.getRoot(),
                    expandedObjects);

            // getSelectionPaths returns null when nothing was selected, so the root row is
            // selected instead.
            if (selectedPaths == null) {
                log("GroupTreeApplet.resetSelection", "no previous selection");

                // we had no selection
                tree.setSelectionRow(0);
            } else if (selectedPaths.length > 0) {
                log("GroupTreeApplet.resetSelection", "previously selecte "
                        + selectedPaths.length + " nodes");

                // Matching starts again from the root of the model as it stands after the resync.
                reselectNodes((DefaultMutableTreeNode) model.getRoot(),
                        selectedPaths);
            }
        }
    }

    /**
     * Keeps only the user object of the last node in each expanded path; for example, expanded
     * paths root and root/A yield the objects of root and A. The old node instances are not needed
     * after this.
     */
    private Collection getExpandedObjects(Enumeration expandedNodes) {
        ArrayList expendedObjects = new ArrayList();

        while (expandedNodes.hasMoreElements()) {
            TreePath path = (TreePath) expandedNodes.nextElement();
            expendedObjects.add(((DefaultMutableTreeNode) path
                    .getLastPathComponent()).getUserObject());
        }

        return expendedObjects;
    }

    /**
     * Pre-order walk of the whole model. A node is expanded when knownObjects contains its user
     * object, tested through equals, and its children are visited whether or not it matched.
     */
    private void expandKnownNodes(DefaultMutableTreeNode node,
            Collection knownObjects) {
        log("GroupTreeApplet.expandKnownNodes", "entering");

        if (knownObjects.contains(node.getUserObject())) {
            log("GroupTreeApplet.expandKnownNodes", "expanding to "
                    + node.getUserObject());
            // expandPath also expands the node's ancestors, so a known node under a collapsed
            // parent still ends up visible.
            tree.expandPath(new TreePath(node.getPath()));
        }

        Enumeration children = node.children();

        while (children.hasMoreElements()) {
            expandKnownNodes((DefaultMutableTreeNode) children
                    .nextElement(), knownObjects);
        }
    }

    /**
     * Pre-order walk that selects each node whose user object equals that of the last component of
     * an old selected path. setSelectionPath replaces the selection rather than adding to it. In
     * single-selection mode, the return after a match ends only this call, so walks of later
     * sibling subtrees still run.
     */
    private void reselectNodes(DefaultMutableTreeNode node,
            TreePath[] selectedPaths) {
        boolean singleSelection = tree.getSelectionModel()
                .getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION;

        for (int i = 0; i < selectedPaths.length; i++) {
            TreePath path = selectedPaths[i];

            // Null entries in the old selection are skipped.
            if (null != path) {
                if (((DefaultMutableTreeNode) path.getLastPathComponent())
                        .getUserObject().equals(node.getUserObject())) {
                    tree.setSelectionPath(new TreePath(node.getPath()));

                    if (singleSelection) {
                        return;
                    }
                }
            }
        }

        Enumeration children = node.children();

        while (children.hasMoreElements()) {
            DefaultMutableTreeNode aChild = (DefaultMutableTreeNode) children
                    .nextElement();

            reselectNodes(aChild, selectedPaths);
        }
    }

    /**
     * Stores the flag and, only when a group is already selected, sends that group again with the
     * new flag, so a toggle takes effect on the page immediately.
     */
    private void setRecursive(boolean recursiveOn) {
        recursive = recursiveOn;

        if (currentGroupSelection != null) {
            String isRecursive = recursive ? "true" : "false";
            notifyNewGroupSelection(currentGroupSelection.getId().toString(),
                    isRecursive);
        }
    }

    /**
     * Builds the JTree over a new WebClientTreeModel; when the data source holds no tree, it
     * returns early and the tree field stays null.
     */
    private void createTree() {
        log("GroupTreeApplet.createTree", "starting...");

        if (dataSource == null) {
            log("GroupTreeApplet.createTree", "data source is null");
        }

        if (dataSource.getTree() == null) {
            log("GroupTreeApplet.createTree", "tree in datasource is null");

            return;
        }

        model = new WebClientTreeModel(dataSource);
        tree = new JTree(model);
        // Single selection means valueChanged and reselectNodes deal with at most one lead path.
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Must follow the JTree's creation, because setRowHeight fires its event on the tree.
        setRowHeight(19);
        // Client property that the tree UI reads to draw angled lines between nodes.
        tree.putClientProperty("JTree.lineStyle", "Angled");

        WebGroupTreeRenderer renderer = new WebGroupTreeRenderer();
        tree.setCellRenderer(renderer);
        tree.setBackground(Color.WHITE);
    }

    /**
     * Records the height in this class's own field, fires a "rowHeight" property change on the
     * tree with the old and new values, and invalidates the tree for the next layout.
     */
    private void setRowHeight(int rowHeight) {
        int oldValue = this.rowHeight;
        this.rowHeight = rowHeight;

        tree.firePropertyChange("rowHeight", oldValue, this.rowHeight);
        tree.invalidate();
    }

    /**
     * Null until setupParameters has run, and it stays null in testing mode.
     */
    public String getJsFuncName_getUrlBase() {
        return jsFuncName_getUrlBase;
    }

    /**
     * Both icons are loaded through the absolute imageUrlBase path and must exist before
     * createIconPane runs.
     */
    private void setupIcones() {
        noneRecursiveIcon = new ImageIcon(getClass().getResource(
                imageUrlBase + recursiveOffName));

        recursiveIcon = new ImageIcon(getClass().getResource(
                imageUrlBase + recursiveOnName));
    }

    /**
     * Picks the source: a test source in testingMode, otherwise one built from the page's base URL
     * and groupActionName. It stores the source in dataSource and initialises it; the checked
     * exceptions reach init's handlers. init ignores the return value and relies on the field.
     */
    private GroupDataSource setupDataSource()
            throws java.lang.ClassNotFoundException, java.io.IOException,
            InvalidSessionException {
        showStatus(status_loading);

        if (testingMode) {
            dataSource = new TestGroupDataSource();
        }
        else {
            String urlBase = getUrlBase();
            dataSource = new GroupDataSourceImpl(urlBase, groupActionName);
        }

        // When initSource throws, the loaded status below is never shown.
        dataSource.initSource();

        showStatus(status_loaded);
        return dataSource;
    }

    /**
     * Asks the page only once, through the function named by jsFuncName_getUrlBase, and caches the
     * answer with its last path segment removed. For example, a returned "host/ctx/tree.jsp" gives
     * "host/ctx"; a string with no slash, or whose only slash is at index 0, is kept whole.
     */
    private String getUrlBase() {
        Object obj;

        if (urlBase != null) {
            return urlBase;
        }

        obj = win.call(jsFuncName_getUrlBase, null);

        urlBase = obj.toString();

        // strip everything after the last slash
        int index = urlBase.lastIndexOf('/');

        if (index > 0) {
            urlBase = urlBase.substring(0, urlBase
                    .lastIndexOf('/'));
        }

        log("GroupTreeApplet.getUrlBase()", "Got url from browser: "
                + urlBase);

        return urlBase;
    }

    /**
     * The theme and the JGoodies options are set first, so they are already in place when
     * UIManager installs the PlasticXP look and feel. The install itself can throw
     * UnsupportedLookAndFeelException, which init reports as a warning.
     */
    private void setupLookAndFeel() throws UnsupportedLookAndFeelException {
        setLookAndFeelTheme("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
        UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
    }

    /**
     * Acts only on class names under the JGoodies plastic package; other names are ignored.
     */
    private void setLookAndFeelTheme(String lookAndFeel) {
        // if this is a JGoodies plastic LAF set its options and theme
        if (lookAndFeel.startsWith("com.jgoodies.looks.plastic.")) {
            // A reflective failure in either step is printed and not rethrown, so setupLookAndFeel
            // still goes on to install the look and feel.
            try {
                // set the JGoodies options
                setJGoodiesOptions();

                // set the theme
                setJGoodiesTheme(lookAndFeel);

            } catch (Exception e) {
                // we didn't find a theme installation we use the default
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds a public setMyCurrentTheme(PlasticTheme) on the given look and feel class by
     * reflection. It creates ExperienceBlue through its no-argument constructor and invokes the
     * setter with a null receiver, which Method.invoke accepts only for a static method.
     */
    private void setJGoodiesTheme(String lookAndFeel)
            throws ClassNotFoundException, NoSuchMethodException,
            InstantiationException, IllegalAccessException,
            java.lang.reflect.InvocationTargetException {
        // get the look and feel class
        Class lookAndFeelClass = Class.forName(lookAndFeel);

        // class for plastic theme
        Class plasticThemeClass = Class
                .forName("com.jgoodies.looks.plastic.PlasticTheme");

        // get the method
        Method setThemeMethod = lookAndFeelClass.getMethod("setMyCurrentTheme",
                new Class[] { plasticThemeClass });

        // get the plastic theme
        Class themeClass = Class
                .forName("com.jgoodies.looks.plastic.theme.ExperienceBlue");

        // create a new instance of this class
        Object themeInstance = themeClass.newInstance();

        // set the theme
        setThemeMethod.invoke(null, new Object[] { themeInstance });
    }

    /**
     * Calls three static setters by reflection: narrow buttons on Options, then the Metal tab
     * style and high-contrast focus colours on PlasticLookAndFeel. The variable
     * plasticLookAndFeelClass first holds the Options class and is then reassigned.
     */
    private void setJGoodiesOptions() throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException,
            java.lang.reflect.InvocationTargetException {
        // One boolean signature and one TRUE argument array, shared by both boolean setters below.
        Class[] booleanSignature = { boolean.class };
        Object[] booleanTrueArgs = { Boolean.TRUE };

        // set the options
        Class plasticLookAndFeelClass = Class
                .forName("com.jgoodies.looks.Options");

        // use narrow buttons
        Method setNarrowButtonsMethod = plasticLookAndFeelClass
                .getMethod("setUseNarrowButtons",
                        booleanSignature);

        setNarrowButtonsMethod.invoke(null, booleanTrueArgs);

        // metal style for the tabs
        plasticLookAndFeelClass = Class
                .forName("com.jgoodies.looks.plastic.PlasticLookAndFeel");

        // set the tab style
        Method setTabStyleMethod = plasticLookAndFeelClass.getMethod(
                "setTabStyle",
                new Class[] { String.class });

        Object[] args = { "Metal" };
        setTabStyleMethod.invoke(null, args);

        // enable the high contrast focus colors
        Method setHighContrastFocusColorsEnabledMethod = plasticLookAndFeelClass
                .getMethod("setHighContrastFocusColorsEnabled",
                        booleanSignature);

        setHighContrastFocusColorsEnabledMethod.invoke(null, booleanTrueArgs);
    }

    /**
     * Caches the JavaScript handles for the page and reads the applet parameters. In testing mode
     * it returns at once, leaving every handle and parameter null.
     */
    private void setupParameters() {
        // this values are all passed in from the calling Js Component
        if (testingMode) {
            return;
        }

        try {
            // A JSException from any step here, including getWindow, is caught below; init
            // continues after the warning, with the remaining fields left unset.
            win = getWindow();
            document = (JSObject) win.getMember("document");

            // setup the blockFlag field set
            blockForm = (JSObject) document.getMember("blockForm");
            // The five hidden fields used by notifyNewGroupSelection.
            blockedField = (JSObject) blockForm.getMember("blocked");
            lastGroup = (JSObject) blockForm.getMember("lastGroup");
            firstGroup = (JSObject) blockForm.getMember("firstGroup");
            firstRecursive = (JSObject) blockForm.getMember("firstRecursive");
            lastRecursive = (JSObject) blockForm.getMember("lastRecursive");

            // The parameters are read only after the page handles, so a bridge failure above
            // leaves them unset too.
            jsFuncName_getUrlBase = getParameter("urlBase");
            jsFuncName_submitForm = getParameter("submitFuncName");

            treeActionName = getParameter("treeAction");
            groupActionName = getParameter("groupingAction");
            currentSelectedGroupID = getParameter("currentGroup");

            log("GroupApplet", "jsFuncName_getUrlBase = "
                    + jsFuncName_getUrlBase);
            log("GroupApplet", "jsFuncName_submitForm = "
                    + jsFuncName_submitForm);
            log("GroupApplet", "treeActionName = " + treeActionName);
            log("GroupApplet", "groupActionName = " + groupActionName);
            log("GroupApplet", "current selected group ID = "
                    + currentSelectedGroupID);

        } catch (JSException jse) {
            jse.printStackTrace();
            Object[] errorMsg = { jse.getMessage() };
            String msg = MessageFormat.format(rc.getString(
              "rssp.web.applet.jsperror"), errorMsg);

            String title = rc.getString("title.fatal");
            JOptionPaneMultiLine.showMessageDialog(this, msg, title,
             JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * The window of the page; JDK 17's JSObject no longer declares getWindow(Applet), so the
     * browser's bridge is asked for it by name.
     */
    private JSObject getWindow() throws JSException {
        // Any failure of the reflective lookup or call, including an exception thrown by getWindow
        // itself, is wrapped in a JSException so setupParameters handles it like any other bridge
        // error.
        try {
            return (JSObject) JSObject.class.getMethod("getWindow", java.applet.Applet.class).invoke(null, this);
        } catch (Exception e) {
            throw new JSException(e.toString());
        }
    }

    /**
     * Start the applet.
     */

    public void start() {
        // Constructing a SecurityManager throws SecurityException when an installed security
        // manager denies the createSecurityManager permission, so this only probes whether the
        // applet runs with full permissions; the object itself is discarded.
        try {
            new SecurityManager();
        } catch (SecurityException sec) {
            sec.printStackTrace();

            String msg = "<HTML>The program may behave incorrectly "
                    + "because the applet is not trusted.<BR>Please restart "
                    + "the browser and choose to trust the signed applet</HTML>";
            String title = "Warning";

            JOptionPaneMultiLine.showMessageDialog(this, msg, title,
             JOptionPane.WARNING_MESSAGE);
        }

        // tree is null when init stopped early or the data source had no tree; in that case no
        // listener is added and nothing is selected.
        if (tree != null) {
            // The listener is added before the selection below, so that selection reaches
            // valueChanged, which records it as the first selection without notifying the page.
            tree.addTreeSelectionListener(this);

            // if we have a currentSelectedGroup set it
            int currentGpID = -1;

            // A missing or non-numeric currentGroup, such as null or "abc", leaves -1; "12" makes
            // start search for group 12.
            try {
                currentGpID = Integer.parseInt(currentSelectedGroupID);
            } catch (java.lang.NumberFormatException nfe) {
            }

            log(getClass().getName(), "Current Group Selection (ID) = "
                    + currentGpID);

            // A literal "-1" parameter also lands here and selects the root.
            if (currentGpID == -1) {
                tree.setSelectionRow(0); // select root of tree
            } else {
                setExistingSelectionOnTree(currentGpID);
            }
        }
    }

    /**
     * Selects the first node in pre-order whose group id equals groupId, or the root row when no
     * node matches.
     */
    private void setExistingSelectionOnTree(int groupId) {
        DefaultMutableTreeNode match = findTreeNode(groupId,
                (DefaultMutableTreeNode) model.getRootNode());

        if (match != null) {
            log("GroupTreeApplet.setExistingSelectionOnTree",
                    "set selection to found match");
            tree.setSelectionPath(new TreePath(match.getPath()));
        } else {
            log("GroupTreeApplet.setExistingSelectionOnTree",
                    "no match found, setting selection to root");
            tree.setSelectionRow(0);
        }
    }

    // recursively pass down the tree until we find the matching node
    private DefaultMutableTreeNode findTreeNode(int groupId,
            DefaultMutableTreeNode thisNode) {
        // Every node's user object is cast to Group, so the model must hold only Group user
        // objects. The search is pre-order and depth-first and returns the first match; for root 1
        // with children 2 (child 5) and 3, looking for id 5 checks 1, 2, then 5.
        Group aGroup = (Group) thisNode.getUserObject();

        if (aGroup.getId().intValue() == groupId) {
            return thisNode;
        }

        int childrenCount = thisNode.getChildCount();

        // Leaf shortcut; the loop below would also end with null.
        if (childrenCount <= 0) {
            return null; // we are at a leaf node and didn't find anything
        }

        for (int i = 0; i < childrenCount; i++) {
            DefaultMutableTreeNode node = findTreeNode(groupId,
                    (DefaultMutableTreeNode) thisNode.getChildAt(i));

            if (node != null) {
                return node;
            }
        }

        // we didn't found what we want
        return null;
    }

    /**
     * Turns a change of lead selection into a page notification. For example, start selects the
     * root, which is only recorded; clicking group 7 then sets previous to the root and current to
     * 7, and sends "7" with the recursive flag.
     */
    public void valueChanged(TreeSelectionEvent e) {
        log("GroupTreeApplet.valueChanged()", "start");

        // only take action when we get a new selection
        TreePath oldPath = e.getOldLeadSelectionPath();
        log("GroupTreeApplet.valueChanged()", "oldPath=" + oldPath);

        TreePath newPath = e.getNewLeadSelectionPath();
        log("GroupTreeApplet.valueChanged()", "newPath = " + newPath);

        // A cleared selection gives a null new lead path and is ignored, so currentGroupSelection
        // keeps the last group.
        if (newPath == null) {
            // no selection
            return;
        }

        // The first selection is only recorded, not sent, so the selection made in start does not
        // submit the page form.
        if (previousGroupSelection == null) {
            //	set the currentSelection
            currentGroupSelection = (Group) (
              (DefaultMutableTreeNode) newPath.getLastPathComponent())
              .getUserObject();

            previousGroupSelection = currentGroupSelection;

            return;
        }

        // Only a lead path that differs from the old one is sent; re-selecting the same path does
        // nothing.
        if (null == oldPath || !oldPath.equals(newPath)) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) newPath
                    .getLastPathComponent();
            Object userObject = node.getUserObject();

            // Non-Group user objects are ignored and leave both selection fields unchanged.
            if (userObject instanceof Group) {
                previousGroupSelection = currentGroupSelection;
                log("GroupTreeApplet.valueChanged()",
                        "previousGroupSelection = "
                                + previousGroupSelection.getName());

                // set the current selection
                currentGroupSelection = (Group) userObject;
                log("GroupTreeApplet.valueChanged()",
                        "currentGroupSelection = "
                                + currentGroupSelection.getName());

                String groupId = currentGroupSelection.getId().toString();
                String isRecursive = recursive ? "true" : "false";
                notifyNewGroupSelection(groupId, isRecursive);
            }
        }
    }

    /**
     * Handshake with the page through hidden fields of blockForm. When blocked reads "1", only the
     * latest choice is kept in lastGroup and lastRecursive. Otherwise it sets blocked, writes the
     * choice into both the first and last fields, and calls the page's submit function. For
     * example, group 4 chosen while unblocked sets blocked "1" and first and last group "4"; a
     * later choice of 9, still blocked, changes only lastGroup to "9".
     */
    private void notifyNewGroupSelection(String groupId, String isRecursive) {
        log("GroupTreeApplet.notifyNewGroupSelection", "enter");

        try {
            // Only the exact string "1" counts as blocked.
            String blocked = (String) blockedField.getMember("value");
            log("GroupTreeApplet.notifyNewGroupSelection", "blocked = "
                    + blocked);

            if (blocked.equals("1")) {
                log("GroupTreeApplet.notifyNewGroupSelection",
                        "blocked, saving last group and recursive field = "
                                + blocked);

                // update last group field
                lastGroup.setMember("value", groupId);

                // update last recursive field
                lastRecursive.setMember("value", isRecursive);

                // exit from this method
                return;
            }

            log("GroupTreeApplet.notifyNewGroupSelection",
                    "setting blocked status to ONE");

            // first, make the status bit as BLOCKED
            blockedField.setMember("value", "1");

            // notify the JspPage via js
            firstGroup.setMember("value", groupId);
            lastGroup.setMember("value", groupId);
            lastRecursive.setMember("value", isRecursive);
            firstRecursive.setMember("value", isRecursive);

            log("GroupTreeApplet.notifyNewGroupSelection", "blocked status set");

            // Called last, after blocked and all four fields are written, so the page sees the
            // complete state when its submit function runs.
            win.call(jsFuncName_submitForm, new Object[] { groupId,
                    isRecursive });

        } catch (JSException jse) {
            // A bridge failure shows a warning and leaves any fields already written as they are.
            jse.printStackTrace();
            Object[] errorMsg = { jse.getMessage() };
            String msg = MessageFormat.format(rc.getString(
              "rssp.web.applet.jsperror"), errorMsg);

            String title = rc.getString("title.fatal");
            JOptionPaneMultiLine.showMessageDialog(this, msg, title,
             JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Opens login.do under the cached base URL in the frame named "right"; a malformed URL shows
     * the invalid-session message instead.
     */
    public void notifySessionExpired() {
        log("GroupTreeApplet.notifySessionExpired", "enter");

        // use applet context to display a new page
        try {
            getAppletContext().showDocument(new URL(urlBase + "/" +
                  "login.do"), "right");

        } catch (MalformedURLException e) {
            log("GroupTreeApplet.notifySessionExpired",
                    "MalformedURLException");
            e.printStackTrace();

            String title = rc.getString("title.fatal");
            String msg = rc.getString("rssp.web.applet.invalidSession");

            JOptionPaneMultiLine.showMessageDialog(this, msg, title,
             JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Only logs; no listener, field or page state is cleared.
     */
    public void destroy() {
        log("GroupTreeApplet.destroy", "enter");
    }

}
