/*
 * Shows per-group offline agent counts in a tree table inside a portlet panel. Each refresh builds
 * an AsynchronousCall. Its execute asks PortletBroker for the offline agents data set of a group
 * node, or of the first child group when the node sits directly under the root. Its updateUI turns
 * the returned HashMap into a new tree root, expands every row and resizes the columns. Any other
 * node yields null, which marks the panel cancelled. An OfflineAgentsNavigation attached during
 * init handles clicks on the counts.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.RootManagedObject;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.console.renderers.BorderedTableCellRenderer;
import net.talvomex.rssp.entity.PortletStoredProcedure;
import net.talvomex.rssp.remote.interfaces.PortletBroker;
import net.talvomex.rssp.security.SecureProxy;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class OfflineAgentsPortlet extends DefaultPortlet {

    PortletPanel portletPanel;
    JPanel panel;
    OfflineAgentsTreeTable treeTable;
    OfflineAgentsTreeTableModel dataSet;
    DefaultMutableTreeNode root;
    PortletStoredProcedure storedProc;

    /**
     * Static, so it is shared by every instance; a successful update sets it to null.
     */
    static Long currentQueryId;

    static Logger trace = Logger.getLogger(SeriesTablePortlet.class);

    public OfflineAgentsPortlet(String name, Element element,
                                TabContext context) {
        super(name, element, context);

        init();
    }

    private void init() {

        // The tree starts empty until the first refresh supplies a root.
        root = new DefaultMutableTreeNode();
        dataSet = new OfflineAgentsTreeTableModel(root);

        treeTable = new OfflineAgentsTreeTable(dataSet);
        treeTable.getTableHeader().
                setBorder(BorderFactory.createMatteBorder(0, 0,
                        1, 0, PortletPanel.PORTLET_BORDER_COLOR));
        treeTable.getTableHeader().getColumnModel().setColumnSelectionAllowed(false);
        treeTable.getTableHeader().setBackground(Color.WHITE);
        treeTable.setShowGrid(true);
        treeTable.setGridColor(Color.lightGray);

        TableColumnModel model = treeTable.getColumnModel();
        // Every header gets a renderer with light gray left and right borders.
        for (int i = 0;
             i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            BorderedTableCellRenderer renderer =
                    new BorderedTableCellRenderer(
                            BorderFactory.createMatteBorder(0, 1, 0, 1, Color.lightGray));
            column.setHeaderRenderer(renderer);
        }

        int height = treeTable.getRowHeight();
        Dimension pref = treeTable.getPreferredScrollableViewportSize();
        // Sets the viewport to five rows tall, so a row height of 16 gives 80 pixels.
        treeTable.setPreferredScrollableViewportSize(new Dimension(pref.width, height * 5));

        portletPanel = new PortletPanel(new TableScrollPane(treeTable).border(BorderFactory.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR)), context);
        portletPanel.setTitle(getTitle());

        OfflineAgentsNavigation nav = new OfflineAgentsNavigation();
        // Must come after treeTable is built, because attach reads it through getTreeTable.
        nav.attach(this);

    }

    public AsynchronousCall getGroupRefresh(TabContext context, GroupNode node, Boolean isRecurseOn) {
        // The context is stored on each refresh so that the navigation's getContext reflects the
        // latest tab.
        this.context = context;
        return getOfflineAgentsTable(context, node, isRecurseOn);
    }

    private AsynchronousCall getOfflineAgentsTable(final TabContext context,
                                                   final ManagedObject node,
                                                   final Boolean isRecurseOn) {

        this.context = context;

        return new AsynchronousCall() {
            public Object execute() throws Exception {

                SecureProxy proxy = (SecureProxy) context.getRemoteObject(
                        PortletBroker.class, OfflineAgentsPortlet.this);
                proxy.setQueryId(getUniqueQueryId());

                PortletBroker broker = (PortletBroker) proxy;

                // A GroupNode is queried directly. A node whose parent is the RootManagedObject is
                // queried through its first child, which must be a GroupNode.
                if (node instanceof GroupNode)
                    return broker.getOfflineAgentsDataSet(((GroupNode) node).getGroup());
                else if (node.getParent() instanceof RootManagedObject)
                    return broker.getOfflineAgentsDataSet(((GroupNode) node.getFirstChild()).getGroup());

                // Any other node returns null, which updateUI treats as a cancelled query.
                return null;
            }

            public void updateUI(Object result) {
                if (result != null) {
                    OfflineAgentsPortlet.currentQueryId = null;
                    OfflineAgentsPortlet.this.portletPanel.setLastUpdateTime(new Date());

                    if (node instanceof GroupNode) {
                        // Builds a fresh root from the returned map and swaps it into the model,
                        // replacing the earlier tree.
                        root = dataSet.getTree((HashMap) result, node);
                        dataSet.setRoot(root);
                        // Expanding from the root makes every group's count visible without
                        // clicking.
                        treeTable.expandAll(new TreePath(root), true);
                    } else if (node.getParent() instanceof RootManagedObject) {
                        root = dataSet.getTree((HashMap) result, (GroupNode) node.getFirstChild());
                        dataSet.setRoot(root);
                        treeTable.expandAll(new TreePath(root), true);
                    }

                    // Header renderers are set again and columns resized after each model swap.
                    setCoulmnAppearance();
                } else {
                    portletPanel.setCancelled(true);
                }
            }

            public void onException(Throwable e) {
                context.showError(e);
            }

        };

    }

    private void setCoulmnAppearance() {

        BorderedTableCellRenderer renderer =
                new BorderedTableCellRenderer(
                        BorderFactory.createMatteBorder(0, 1, 0, 1, Color.lightGray));

        treeTable.getColumnModel().getColumn(0).setHeaderRenderer(renderer);
        treeTable.getColumnModel().getColumn(1).setHeaderRenderer(renderer);
        treeTable.setOpaque(true);


        treeTable.resizeToBestFit();

    }

    public AsynchronousCall getSiteRangeRefresh(TabContext context, SiteRangeNode node, Boolean isRecurseOn) {
        return getOfflineAgentsTable(context, node, isRecurseOn);
    }

    public AsynchronousCall getSiteRefresh(TabContext context, SiteNode node, Boolean isRecurseOn) {
        return getOfflineAgentsTable(context, node, isRecurseOn);
    }


    public PortletPanel getView() {
        return portletPanel;
    }

    /**
     * Does nothing, so the table keeps its last data.
     */
    public void clear() {

    }

    public OfflineAgentsTreeTable getTreeTable() {

        return treeTable;
    }

}
