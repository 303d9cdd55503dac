/*
 * Builds an options screen that pairs a tree of configuration forms on the left with a card panel
 * on the right, which shows the form selected in the tree. createModel fills the tree with fixed
 * forms and then with any node each content controller factory supplies. Every node added through
 * addToParent also registers its form as a card under the form's name, so valueChanged can switch
 * cards by that same name. A verifier set on the panel lets any form's own verifier block the
 * input and selects that form. saveConfig walks the same tree to have every form store its values.
 */
package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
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
import net.talvomex.rssp.console.summary.GlobalSummaryConfigForm;
import net.talvomex.rssp.entity.ImageManager;

public class ConsoleOptionPanel extends JPanel implements TreeSelectionListener {
    /**
     * Each element is cast to ContentControllerFactory while the tree is built, so any other
     * element type fails in createModel.
     */
    private Collection factories;
    private AppContext context;
    private JTree configTree;
    private DefaultTreeModel configModel;
    private CardLayout rightLayout;
    private JPanel configPanel;
    /**
     * One shared padding that the renderer sets on every tree row.
     */
    private Border border = BorderFactory.createEmptyBorder(1, 3, 1, 2);

    public ConsoleOptionPanel(AppContext aContext, Collection someFactories) {
        this(aContext, someFactories, null);
    }

    /**
     * initForm must run first, because both the preselection and the verifier read configTree and
     * configModel, which it creates.
     */
    public ConsoleOptionPanel(AppContext aContext, Collection someFactories, Class configFormClass) {
        factories = someFactories;
        context = aContext;
        initForm();
        // With no form class, the selection made in initForm is left as it is.
        if (configFormClass != null) {
            setSelectedForm(configFormClass, (DefaultMutableTreeNode) configModel.getRoot());
        }
        // The verifier is stored on this panel so callers can fetch it with getInputVerifier, and
        // it checks every form in the tree, not only the one shown.
        setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) configModel.getRoot();
                return verifyConfigForms(input, rootNode);
            }
        });
    }

    /**
     * Checks a node's children in tree order before the node itself and stops at the first form
     * whose verifier rejects the input. It then selects that form's node so its card comes into
     * view. Nodes without a form or without a verifier count as passing. For example, if the
     * Logging form fails, no later root child is checked.
     */
    private boolean verifyConfigForms(JComponent input, DefaultMutableTreeNode node) {
        if (node.getChildCount() > 0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
                boolean verified = verifyConfigForms(input, childNode);
                if (!verified) {
                    return false;
                }
            }
        }
        final Object userObject = node.getUserObject();
        if (userObject != null && userObject instanceof ConfigurationForm) {
            ConfigurationForm configForm = (ConfigurationForm) userObject;
            InputVerifier inputVerifier = configForm.getInputVerifier();
            if (inputVerifier != null) {
                boolean verified = inputVerifier.verify(input);
                if (!verified) {
                    configTree.setSelectionPath(new TreePath(node.getPath()));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Searches depth first and tests a node only after its children, so a matching descendant wins
     * over a matching ancestor. isAssignableFrom lets a subclass of the requested class match too.
     * A true result means a node was selected and stops the search in every caller up the
     * recursion.
     */
    private boolean setSelectedForm(Class configFormClass, DefaultMutableTreeNode node) {
        if (configFormClass == null ) {
            return false;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            if (setSelectedForm(configFormClass, child)) {
                return true;
            }
        }
        // The root node carries no user object, so it can never match.
        if (node.getUserObject() == null) {
            return false;
        }
        if (configFormClass.isAssignableFrom(node.getUserObject().getClass())) {
            configTree.setSelectionPath(new TreePath(node.getPath()));
            return true;
        }
        return false;
    }

    private void initForm() {
        rightLayout = new CardLayout(5, 5);
        configPanel = new JPanel(rightLayout);
        configPanel.setBorder(new ShadowBorder());

        // configPanel must already exist here, because createModel goes through addToParent, which
        // adds each form to configPanel as a card.
        configModel = createModel();
        configTree = new JTree(configModel);
        configTree.setSelectionRow(1);
        configTree.setShowsRootHandles(false);
        configTree.setRootVisible(false);
        configTree.setEditable(false);
        configTree.addTreeSelectionListener(this);
        configTree.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
        // Rows show the form's own name and icon instead of the node's toString. hasFocus is
        // passed on as false, so no focus outline is drawn around the row.
        configTree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                          boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, false);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                ConfigurationForm form = (ConfigurationForm) node.getUserObject();
                setText(form.getName());
                setIcon(form.getIcon());
                setBorder(border);
                return this;
            }
        });

        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.setBorder(new ShadowBorder());
        BorderlessScrollPane scrollPane = new BorderlessScrollPane(configTree);
        treePanel.add(scrollPane, BorderLayout.CENTER);

        BorderlessSplitPane splitPane = new BorderlessSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(treePanel);
        splitPane.setRightComponent(configPanel);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        add(splitPane, BorderLayout.CENTER);

        Dimension scrollDim = scrollPane.getPreferredSize();
        // Keeps the tree side at least 100 pixels wide when the split divider is dragged, while
        // its minimum height stays at the preferred height.
        scrollPane.setMinimumSize(new Dimension(100, scrollDim.height));

        // Runs after the tree is built so that nested forms, such as those under General, start
        // out visible.
        expandChildNodes((DefaultMutableTreeNode) configTree.getModel().getRoot());
    }

    /**
     * The order of the addToParent calls sets the order shown in the tree. Tables and Auto refresh
     * are nested under General, and factory nodes follow the fixed forms.
     */
    private DefaultTreeModel createModel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();

        DefaultMutableTreeNode generalNode = addToParent(root, new GeneralConfigForm(context, I18n.getInstance().getI18n("iss.config.general.title"),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SHOW_USAGE)));
        addToParent(generalNode, new TableConfigForm(context, I18n.getInstance().getI18n("iss.config.general.tables.title"),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_TABLES)));
        addToParent(generalNode, new AutoRefreshConfigForm(context, I18n.getInstance().getI18n("iss.config.general.tables.autoRefresh"),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REFRESH)));

        addToParent(root, new LoggingConfigForm(context, I18n.getInstance().getI18n("iss.config.logging.title"),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EDIT)));

        addToParent(root, new DocumentationConfigForm(context, I18n.getInstance().getI18n("iss.config.documentation.title"),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENTATION)));

        addToParent(root, new ProxyConfigForm(context, I18n.getInstance().getI18n("iss.config.browser.title"),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PROXY)));
        addToParent(root, new GlobalSummaryConfigForm(context, I18n.getInstance().getI18n("iss.config.globalSummary.title"),
                ImageManager.getInstance().getImage("iss_logo.png")));
        addToParent(root, new NotificationConfigForm(context, I18n.getInstance().getI18n("iss.config.notifications.title"),
                ImageManager.getInstance().getImage(ImageManager.ICON_NOTIFICATION_INACTIVE[0])));
        addToParent(root, new ReportLogoConfigForm(context, I18n.getInstance().getI18n("iss.config.reportLogo.title"),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REPORT_TEMPLATES)));
        addToParent(root, new AuthenticationConfigForm(context, I18n.getInstance().getI18n("iss.config.auth.title"),
        ImageManager.getInstance().getSmallIcon(ImageManager.ICON_AUTHENTICATION)));

        // A factory that returns null adds nothing, so it has no tree entry and no card.
        for (Iterator it = factories.iterator(); it.hasNext();) {
            ContentControllerFactory factory = (ContentControllerFactory) it.next();
            DefaultMutableTreeNode formNode = factory.createConfigurationFormNode(context);
            if (formNode != null) {
                addToParent(root, formNode);
            }
        }

        // With asksAllowsChildren set to true, leaf status comes from getAllowsChildren and not
        // from the child count.
        return new DefaultTreeModel(root, true);
    }

    /**
     * Expands the children before the node itself, so every nested level ends up open.
     */
    private void expandChildNodes(DefaultMutableTreeNode treeNode) {
        for (Enumeration e = treeNode.children(); e.hasMoreElements();) {
            expandChildNodes((DefaultMutableTreeNode) e.nextElement());
        }
        TreePath treePath = new TreePath(treeNode.getPath());
        configTree.expandPath(treePath);
    }

    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getPath();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        ConfigurationForm form = (ConfigurationForm) node.getUserObject();
        // Looks up the card by the form's name, the same key addToParent used when it registered
        // the card.
        rightLayout.show(configPanel, form.getName());
    }

    /**
     * Appends the form as a new top-level node and registers its card with configPanel.
     */
    public void addConfigPanel(ConfigurationForm panel) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) configModel.getRoot();
        addToParent(root, panel);
    }

    private DefaultMutableTreeNode addToParent(DefaultMutableTreeNode parent, ConfigurationForm form) {
        return addToParent(parent, new DefaultMutableTreeNode(form));
    }

    /**
     * breadthFirstEnumeration starts with the child itself, so the new node and every node beneath
     * it become cards. Each of their user objects must be a Component, and its name is used as its
     * card key.
     */
    private DefaultMutableTreeNode addToParent(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
        parent.add(child);
        for (Enumeration e = child.breadthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) e.nextElement();
            Component component = (Component) nextNode.getUserObject();
            configPanel.add(component, component.getName());
        }
        return child;
    }

    public void saveConfig() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) configModel.getRoot();
        saveConfig(root);
    }

    /**
     * Saves the children before their parent. saveProperties runs after each form, so a tree of n
     * forms calls it n times.
     */
    private void saveConfig(DefaultMutableTreeNode treeNode) {
        for (int i = 0; i < treeNode.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            saveConfig(child);
        }
        if (treeNode.getUserObject() instanceof ConfigurationForm) {
            ConfigurationForm configForm = (ConfigurationForm) treeNode.getUserObject();
            configForm.saveToConfiguration();
            context.saveProperties();
        }
    }

}
