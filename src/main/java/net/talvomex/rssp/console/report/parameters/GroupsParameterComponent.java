/*
 * Multi-group variant whose parameter value is a comma-separated list of group ids. getComponent
 * creates a fresh id list, builds the tree with a check-box renderer that shares that list, loads
 * the stored ids and expands their paths, and then toggles list membership on a single mouse click
 * or a space-key release. verify joins the list back into the parameter and, when the parameter is
 * required, rejects an empty list. The list is the state shared by the renderer, both listeners
 * and verify; the JTree's own selection only highlights a row, while the check boxes show the
 * list.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class GroupsParameterComponent extends GroupParameterComponent {
    /**
     * Key that links the space keystroke in the input map to the toggle action in the action map.
     */
    private final static String SELECT_TARGET = "select_target";
    /**
     * Keeps insertion order, so the saved value lists ids in the order they were loaded or ticked.
     */
    private List<Integer> selectedGroupIds;



	public GroupsParameterComponent(ReportParameter parameter) throws ServiceException {
		super(parameter);
	}
	
	@Override
    public JComponent getComponent( ReportTemplate template, TabContext context ) throws Exception 	{
        // Must exist before the renderer and selectAndExpandPaths, which both read it.
        selectedGroupIds = new ArrayList<>();
        panel.setLayout(new BorderLayout(5, 5));

        Tree tree = context.getAppBusinessModel().getTree(context.getCurrentSite());
        // create the GroupTreeModel holding the groups and setup the JTree
        GroupTreeModel treeModel = new GroupTreeModel(tree);
        theTree = new JTree(treeModel);
        theTree.setRootVisible(false);
        theTree.setVisibleRowCount(10);
        theTree.setCellRenderer(new GroupTreeCellRenderer(selectedGroupIds, true));
        theTree.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // Dispatches to the override below, which expands the saved groups without selecting any
        // row.
        selectAndExpandPaths(theTree, parameter);

        theTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only events with a click count of 1 toggle, so the second event of a double
                // click (count 2) does not undo the first.
                if(e.getClickCount() == 1){
                    Point clickPoint = e.getPoint();
                    int row = theTree.getRowForLocation(clickPoint.x, clickPoint.y);
                    // getRowForLocation gives -1 for clicks below the last row, and those are
                    // ignored.
                    if(row >= 0){
                        GroupNode treeNode = (GroupNode)theTree.getPathForRow(row)
                                .getLastPathComponent();
                        // Calls the one-argument overload, which toggles the id in the list.
                        setNodeSelected(treeNode);
                        // Repainting makes the renderer re-read the list and redraw the check
                        // boxes.
                        theTree.repaint();
                    }
                }
            }
        });

        ActionMap actionMap = theTree.getActionMap();
        actionMap.put(SELECT_TARGET,
                new EnablingAction() {
                    public void actionPerformed(ActionEvent e) {
                        TreePath selectionPath = theTree.getSelectionPath();
                        // Acts on the lead selected row and does nothing when no row is selected.
                        if (selectionPath == null) {
                            return;
                        }
                        GroupNode treeNode = (GroupNode) selectionPath.getLastPathComponent();
                        setNodeSelected(treeNode);
                        theTree.repaint();
                    }
                });
        // The true argument binds the action to the key release rather than the press.
        theTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true), SELECT_TARGET);

        // set the titles and put the whole thing together
        panel.add(new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GroupsParameterComponent.selectGroup")), BorderLayout.NORTH);
        panel.add(new JScrollPane(theTree), BorderLayout.CENTER);

        return panel;
    }

    /**
     * Example: [3, 7, 12] becomes "3,7,12"; an empty list becomes "".
     */
    private void updateSelectedGroupList(ReportParameter parameter) {
        StringBuilder builder = new StringBuilder();
        for(Integer id : selectedGroupIds){
            if(builder.length() > 0){
                builder.append(",");
            }
            builder.append(id);
        }
        parameter.setValue(builder.toString());
    }

    @Override
    protected void selectAndExpandPaths( JTree theTree, ReportParameter parameter ) {
        setSelectedGroups(parameter);

        // Each saved group's node path is expanded and scrolled into view.
        for(Integer groupId : selectedGroupIds){
            Group selectedGroup = new Group("");
            selectedGroup.setId(groupId);
            GroupTreeModel treeModel = (GroupTreeModel)theTree.getModel();
            GroupNode treeNode = (GroupNode)treeModel.getManagedObjectFor( selectedGroup, (ManagedObject)treeModel.getRoot() );
            TreePath   newNodePath = treeModel.getPathToRoot( treeNode );

            theTree.expandPath( newNodePath );
            theTree.scrollPathToVisible(newNodePath);
        }
    }

    private void setSelectedGroups(ReportParameter parameter) {
        // A null parameter value makes the StringTokenizer constructor throw a
        // NullPointerException.
        StringTokenizer tokenizer = new StringTokenizer(parameter.getValue(), ",");
        while(tokenizer.hasMoreTokens()){
            String token = tokenizer.nextToken();
            try{
                // Example: "3,,x,7" yields the tokens "3", "x" and "7", since the tokenizer skips
                // empty tokens; "x" is dropped, leaving [3, 7].
                selectedGroupIds.add(Integer.parseInt(token));
            } catch (NumberFormatException e) { }
        }
    }
    protected void setNodeSelected( GroupNode node ) {
        Integer groupId = node.getId();
        // groupId is an Integer, so remove takes the object overload and removes the value rather
        // than an index.
        if ( selectedGroupIds.contains( groupId ) ) {
            selectedGroupIds.remove(groupId);
        }else{
            selectedGroupIds.add(groupId);
        }
    }

    @Override
	public boolean verify(TabContext ctx) {
        // Always writes the list back, even for optional parameters, so the parameter reflects the
        // current ticks.
        updateSelectedGroupList(parameter);
        if(parameter.isRequired()){
            if(selectedGroupIds.size() == 0) {
                String msg =  I18n.getInstance().getI18n("net.talvomex.rssp.console.report.parameters.GroupsParameterComponent.noGroupSelected");
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(panel), msg, I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
                return false;
            }

		}

		return true;
	}
}
