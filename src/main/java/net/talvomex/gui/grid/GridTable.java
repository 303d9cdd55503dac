/*
 * GridTable extends the sortable tree table so that rows can be grouped by column values, and adds
 * the actions that drive grouping, sorting, column choice and expand or collapse. createActions
 * builds these actions once, in the constructor, and stores them in the component's ActionMap
 * under the public keys declared here. The actions for a single header column read the column
 * index held by gridPopupListener and clear it after use, so addTableHeaderListener must run
 * before any of them fires. After each grouping change, enableGroupByActions recomputes whether
 * grouping is still possible. getTreeState and setTreeState save and restore the selection and the
 * expanded groups across a rebuild of the rows.
 */
package net.talvomex.gui.grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.ColumnSelectionPanel;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.gui.tree.TreeState;
import net.talvomex.util.JarOnlyResourceLoader;

/**
 * A table that can group columns
 */
public class GridTable extends SortableTreeTable
{
	/**
	 * Action key for group by action
	 */
	public static final String GROUP_BY_ACTION = "GroupByAction";
	
	/**
	 * Action key for group by header action
	 */
	public static final String GROUP_BY_HEADER_ACTION = "GroupByHeaderAction";
	
	/**
	 * Action key for show group by action
	 */
	public static final String SHOW_GROUP_BY_ACTION = "ShowGroupByAction";
	
	/**
	 * Action key for reset action
	 */
	public static final String RESET_GROUPS_ACTION = "ResetGroupsAction";
	
	/**
	 * Action key for remove column action
	 */
	public static final String REMOVE_COLUMN_ACTION = "RemoveColumnAction";

	/**
	 * Action key for select columns action
	 */
	public static final String SELECT_COLUMNS_ACTION = "addRemoveColumn";

	/**
	 * Action key for sort ascending action
	 */
	public static final String SORT_ASCENDING_ACTION = "SortAscending";
	
	/**
	 * Action key for sort descending action
	 */
	public static final String SORT_DESCENDING_ACTION = "SortDescending";
	
	/**
	 * Action key for expand action
	 */
	public static final String EXPAND_ACTION = "ExpandAction";

	/**
	 * Action key for collapse action
	 */
	public static final String COLLAPSE_ACTION = "CollapseAction";
	
	/**
	 * Loaded on first use by getGridBundle and cached for every later label and message lookup.
	 */
	private ResourceBundle gridBundle;
	/**
	 * Stays null until addTableHeaderListener creates it; the header actions dereference it to
	 * find the clicked column.
	 */
	protected GridPopupMenu gridPopupListener;

	/**
	 * Defaults to a popup and to unfocused rendering turned off.
	 */
	public GridTable(GridTableModel theModel)
	{
		this(theModel, true);
	}

	public GridTable(GridTableModel theModel, boolean includePopup)
	{
		this(theModel, includePopup, false);
	}

	/**
	 * createActions runs last, after the group renderer is set, so every action key resolves as
	 * soon as the table is constructed.
	 */
	public GridTable(GridTableModel theModel, boolean includePopup, boolean unfocusedRendering)
	{
		super(theModel, includePopup);
		
		setUnfocusedBackgroundRendering(unfocusedRendering);
		setGroupCellRenderer(new DefaultGroupCellRenderer(this, unfocusedRendering));
		createActions();
	}
	
	public void addTableHeaderListener()
	{
		// The listener is created only once, so every registration shares the same selected-column
		// state.
		if (gridPopupListener == null)
			gridPopupListener = new GridPopupMenu(this);
		getTableHeader().addMouseListener(gridPopupListener);
	}

	/**
	 * Forwards the toggle to the installed group renderer, which must be a
	 * DefaultGroupCellRenderer; any other renderer raises IllegalArgumentException.
	 */
	public void enableRenderGroupByColumnRenderer(int modelIndex, boolean enable)
	{
		TreeCellRenderer renderer = getTreeToTableCellRenderer().getGroupCellRenderer();
		if (renderer instanceof DefaultGroupCellRenderer)
		{
			DefaultGroupCellRenderer groupRenderer = (DefaultGroupCellRenderer)renderer;
			groupRenderer.enableRenderGroupByColumnRenderer(modelIndex, enable);
		}
		else
			throw new IllegalArgumentException("Expecting GroupCellRenderer to be DefaultGroupCellRenderer but was: " + renderer.getClass().getName());
	}

	/**
	 * Looks up the bundle named "<package of GridTable>.grid" through JarOnlyResourceLoader,
	 * resolved relative to GridTable, and keeps it in gridBundle.
	 */
	private ResourceBundle getGridBundle()
	{
		if (gridBundle == null)
		{
			gridBundle = JarOnlyResourceLoader.getBundle(GridTable.class.getPackage().getName() + "." + "grid", GridTable.class);
		}
		return gridBundle;
	}

	protected void createActions()
	{
		// Header version of grouping: groups by the clicked column, refreshes the group-by
		// enabling and clears the held column. It does nothing when no column is held.
		Action groupByAction = new AbstractAction(getGridBundle().getString("grid.groupBy"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if (gridPopupListener.getSelectedColumn() != null)
				{
					int col = gridPopupListener.getSelectedColumn().intValue();
					((GridTableModel)theModel).groupBy(col);
					enableGroupByActions();
					gridPopupListener.clearSelectedColumn();
				}
			}
		};
		groupByAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/folderGroupAdd.png")));
		groupByAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.groupBy.description"));
		
		// Dialog version of grouping: on OK the current grouping is reset and the panel's whole
		// list is applied in one call, so the dialog replaces the grouping rather than adding to
		// it. An empty list leaves the table ungrouped.
		Action groupByDialogAction = new AbstractAction(getGridBundle().getString("grid.toolBarGroupBy"))
		{
			public void actionPerformed(ActionEvent e)
			{
				GridTableModel model = getGridTableModel();
				GroupSelectionPanel panel = new GroupSelectionPanel(model);
				int opt = JOptionPane.showConfirmDialog(GridTable.this.getTopLevelAncestor(), panel, getGridBundle().getString("grid.selectGroups.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				if (opt == JOptionPane.OK_OPTION)
				{
					List groupedColumns = panel.getGroupedColumns();
					theModel.resetGrouping();
					if (!groupedColumns.isEmpty())
						((GridTableModel)theModel).groupBy(panel.getGroupedColumns());
					enableGroupByActions();
				}
			}
		};
		groupByDialogAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/folderGroupAdd.png")));
		groupByDialogAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.toolBarGroupBy.description"));

		// True only while at least one column is grouped; it is attached to the reset action
		// below.
		ActionEnabler resetGroupingActionEnabler = new ActionEnabler()
		{
			public boolean shouldEnable()
			{
				return getGridTableModel().getGroupedColumns().size() > 0;
			}
		};
	
		EnablingAction resetGroupingsAction = new EnablingAction(getGridBundle().getString("grid.resetGroups"))
		{
			public void actionPerformed(ActionEvent e)
			{
				theModel.resetGrouping();
				enableGroupByActions();
			}
		};
		resetGroupingsAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/deleteGroup.png")));
		resetGroupingsAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.resetGroups.description"));
		resetGroupingsAction.addActionEnabler(resetGroupingActionEnabler);

		// -1 marks "no column held". The held column is cleared before the removal, so it never
		// outlives one use.
		Action removeColumnAction = new AbstractAction(getGridBundle().getString("grid.removeColumn"))
		{
			public void actionPerformed(ActionEvent e)
			{
				int col = -1;
				if (gridPopupListener.getSelectedColumn() != null)
				{
					col = gridPopupListener.getSelectedColumn().intValue();
					gridPopupListener.clearSelectedColumn();
				}
				if (col >= 0)
					theModel.removeColumnFromDisplay(col);
			}
		};
		
		// Opens the column chooser and commits its changes only on OK. Any Throwable from the
		// commit is printed and not rethrown, so the action returns normally.
		Action addRemoveColumnsAction = new AbstractAction(getGridBundle().getString("grid.AddRemoveColumnsAction"))
		{
			public void actionPerformed(ActionEvent e)
			{
				final ColumnSelectionPanel panel = new GridColumnSelectionPanel(getGridTableModel());
				final StandardDialog dialog = StandardDialog.createOkCancel(GridTable.this.getTopLevelAncestor(), panel, null);
				dialog.setTitle(getGridBundle().getString("grid.AddRemoveColumns.title"));
				dialog.pack();

				// make the dimensions closer to the golden ratio
				Dimension dim = dialog.getSize();
				// Width times height is nudged toward 1.618. For example, 300x500 has a ratio of
				// 0.6, so the width becomes 485.4, which the double form of setSize rounds up to
				// 486. 600x300 has a ratio of 2, so the height becomes 486. Ratios from 0.75 to
				// 1.34 are left unchanged.
				if (dim.getWidth() / dim.getHeight() < .75)
					dim.setSize(dim.width * 1.618, dim.height);
				else if (dim.getWidth() / dim.getHeight() > 1.34)
					dim.setSize(dim.width, dim.height * 1.618);
				dialog.setSize(dim);

				int opt = dialog.showDialog(false);
				if (opt == StandardDialog.OK_OPTION)
				{
					try
					{
						panel.commitColumnChanges();
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
			}
		};
		addRemoveColumnsAction.putValue(AbstractAction.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/selectColumns.png")));
		addRemoveColumnsAction.putValue(AbstractAction.SHORT_DESCRIPTION, getGridBundle().getString("grid.AddRemoveColumns.description"));
		
		// Sorts the model by the held column, then repaints the header so it is redrawn after the
		// model's sort state changes. It does nothing when no column is held.
		Action sortAscending = new AbstractAction(getGridBundle().getString("grid.sortAscending"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if (gridPopupListener.getSelectedColumn() != null)
				{
					int col = gridPopupListener.getSelectedColumn().intValue();
					getGridTableModel().sortAscending(col);
					gridPopupListener.clearSelectedColumn();
					getTableHeader().repaint();
				}				
			}			
		};
		
		Action sortDescendingAction = new AbstractAction(getGridBundle().getString("grid.sortDescending"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if (gridPopupListener.getSelectedColumn() != null)
				{
					int col = gridPopupListener.getSelectedColumn().intValue();
					getGridTableModel().sortDescending(col);
					gridPopupListener.clearSelectedColumn();
					getTableHeader().repaint();
				}
			}
		};

		// Same condition as the reset enabler; this one is shared by the expand and collapse
		// actions.
		ActionEnabler actionEnabler = new ActionEnabler()
		{
			public boolean shouldEnable()
			{
				return getGridTableModel().getGroupedColumns().size() > 0;
			}
		};
		
		// Expands every group below the root; see expand for the traversal order.
		EnablingAction expandAction = new EnablingAction(getGridBundle().getString("grid.expand"))
		{
			public void actionPerformed(ActionEvent e)
			{
				GridTableModel model = getGridTableModel();
				GridTableModel.GridNode node = (GridTableModel.GridNode)model.getRoot();
				expand(node);
			}			
		};
		expandAction.addActionEnabler(actionEnabler);
		expandAction.putValue(EnablingAction.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/expandall.png")));
		
		EnablingAction collapseAction = new EnablingAction(getGridBundle().getString("grid.collapse"))
		{
			public void actionPerformed(ActionEvent e)
			{
				GridTableModel model = getGridTableModel();
				GridTableModel.GridNode node = (GridTableModel.GridNode)model.getRoot();
				collapse(node);
			}			
		};
		collapseAction.addActionEnabler(actionEnabler);
		collapseAction.putValue(AbstractAction.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/collapseall.png")));
		
		// Other code fetches the actions by these keys, and enableGroupByActions relies on
		// GROUP_BY_ACTION and GROUP_BY_HEADER_ACTION being present.
		ActionMap actionMap = getActionMap();
		actionMap.put(GridTable.GROUP_BY_ACTION, groupByDialogAction);
		actionMap.put(GridTable.GROUP_BY_HEADER_ACTION, groupByAction);
		actionMap.put(GridTable.RESET_GROUPS_ACTION, resetGroupingsAction);
		actionMap.put(GridTable.REMOVE_COLUMN_ACTION, removeColumnAction);
		actionMap.put(GridTable.SELECT_COLUMNS_ACTION, addRemoveColumnsAction);
		actionMap.put(GridTable.SORT_ASCENDING_ACTION, sortAscending);
		actionMap.put(GridTable.SORT_DESCENDING_ACTION, sortDescendingAction);
		actionMap.put(GridTable.EXPAND_ACTION, expandAction);
		actionMap.put(GridTable.COLLAPSE_ACTION, collapseAction);
	}

	/**
	 * Post-order walk: all children are handled before the node itself. Leaf nodes are skipped,
	 * and the root is expanded by its user-object path like any other group.
	 */
	private void expand(DefaultMutableTreeNode node)
	{
		for (int i=0; i < node.getChildCount(); ++i)
		{
			expand((DefaultMutableTreeNode)node.getChildAt(i));
		}
		if (!(node instanceof GenericTreeTableModel.LeafNode))
			expandPathByValue(node.getUserObjectPath());
	}

	private void collapse(DefaultMutableTreeNode node)
	{
		for (int i=0; i < node.getChildCount(); ++i)
		{
			collapse((DefaultMutableTreeNode)node.getChildAt(i));
		}
		// The root is excluded, so only its descendant groups collapse.
		if (!(node instanceof GenericTreeTableModel.LeafNode) && !node.isRoot())
			collapsePathByValue(node.getUserObjectPath());
	}

	/**
	 * Grouping stays enabled only while more than one groupable column is displayed. With exactly
	 * one left, both group-by actions are disabled.
	 */
	private void enableGroupByActions()
	{
		List displayedList = theModel.getDisplayedColumns(GenericTreeTableModel.GROUPABLE_COLUMNS);
		getActionMap().get(GridTable.GROUP_BY_ACTION).setEnabled(displayedList.size() > 1);
		getActionMap().get(GridTable.GROUP_BY_HEADER_ACTION).setEnabled(displayedList.size() > 1);
	}

	/**
	 * Builds a checkbox list of columns. A mouse click on a checkbox or the space key toggles a
	 * column's display, but only for columns that are removable and not grouped.
	 */
	private JPanel createSelectColumnsPanel(final ColumnSelectionModel model)
	{
		final JPanel panel = new JPanel(new BorderLayout(5,5));

		final JList list = new JList(model);
		list.setCellRenderer(new ColumnSelectionCellRenderer());
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				// locationToIndex returns -1 for an empty list, which skips the toggle.
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0)
				{
					ColumnSelectionCellRenderer render = (ColumnSelectionCellRenderer)list.getCellRenderer();
					SortableTableColumn col = (SortableTableColumn)list.getModel().getElementAt(index);
					// The click counts only inside the checkbox area of the cell, not anywhere on
					// the row.
					if (col.isRemovable() && !((GridTableModel)theModel).isColumnGrouped(col))
						if (render.isMouseClickInCheckBox(e.getPoint(), list.getCellBounds(index, index)))
						{
							// A false result from setDisplayColumn means the change was refused,
							// and the user is warned.
							if (!model.setDisplayColumn(col, !model.isColumnDisplayed(col)))
								showRemoveColumnWarningMessage(panel);
						}
				}
			}
		});

		Action toggleAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				SortableTableColumn col = (SortableTableColumn)list.getSelectedValue();
				if (col.isRemovable() && !((GridTableModel)theModel).isColumnGrouped(col))
					if (!model.setDisplayColumn(col, !model.isColumnDisplayed(col)))
						showRemoveColumnWarningMessage(panel);
			}
		};
		list.getActionMap().put("toggleColumn", toggleAction);
		// The binding fires while the list or a component inside it has focus.
		list.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleColumn");
		
		JLabel label = new JLabel(getGridBundle().getString("grid.selectColumns.listboxlabel"));
		label.setLabelFor(list);
		// The mnemonic is the first character of the bundle string.
		label.setDisplayedMnemonic(getGridBundle().getString("grid.selectColumns.listboxlabel.Mnemonic").charAt(0));
		
		panel.add(label, BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		return panel;
	}

	private void showRemoveColumnWarningMessage(JPanel panel)
	{
		String warningMessage = getGridBundle().getString("grid.selectColumns.removeWarning");
		String title = getGridBundle().getString("grid.selectColumns.warningTitle");
		JOptionPane.showMessageDialog(panel, warningMessage, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Resolves a path of user-object values to the current tree. When no match exists, it does
	 * nothing, so stale paths are ignored.
	 */
	public void expandPathByValue(Object[] path)
	{
		TreePath treepath = getGridTableModel().findTreePath(path);
		if (treepath != null)
			expandPath(treepath);
	}

	public void collapsePathByValue(Object[] path)
	{
		TreePath treepath = getGridTableModel().findTreePath(path);
		if (treepath != null)
			collapsePath(treepath);
	}

	/**
	 * Returns the selected rows (by primary key) and the expanded group rows (by their values), to
	 * be set again by setTreeState once the rows are rebuilt.
	 */
	public TreeState getTreeState()
	{
		// The table model must implement SelectionTrackable, or this cast fails with
		// ClassCastException.
		SelectionTrackable trackable = (SelectionTrackable)getModel();
		Set selectedKeys = new HashSet();
		if (trackable.isSelectionTrackingSupported())
		{
			int[] rows = getSelectedRows();
			for (int i = 0; i < rows.length; i++)
				selectedKeys.add(trackable.getPrimaryKey(rows[i]));
		}
		List expandedPaths = new ArrayList();
		// Expanded rows are stored as value paths rather than TreePaths, so setTreeState can match
		// them against the newly built nodes.
		for (int row = 0; row < getRowCount(); row++)
		{
			if (tree.isExpanded(row))
				expandedPaths.add(((DefaultMutableTreeNode)tree.getPathForRow(row).getLastPathComponent()).getUserObjectPath());
		}
		return new TreeState(trackable, selectedKeys, expandedPaths);
	}

	/**
	 * Expands the group rows of the state that still exist, then selects the rows of its keys.
	 */
	public void setTreeState(TreeState state)
	{
		// Groups are expanded before the selection is applied, since expanding inserts rows and
		// moves the indexes below it.
		for (Iterator it = state.getExpandedPaths().iterator(); it.hasNext();)
			expandPathByValue((Object[])it.next());
		ListSelectionModel selectionModel = getSelectionModel();
		// valueIsAdjusting batches the clear and the adds into one change for listeners that check
		// it; the finally block resets it even if a row index throws.
		selectionModel.setValueIsAdjusting(true);
		try
		{
			selectionModel.clearSelection();
			int[] rows = state.getSelectedRows();
			for (int i = 0; i < rows.length; i++)
				selectionModel.addSelectionInterval(rows[i], rows[i]);
		}
		finally
		{
			selectionModel.setValueIsAdjusting(false);
		}
	}

	/**
	 * Every GridTable is built with a GridTableModel, so this cast holds.
	 */
	public GridTableModel getGridTableModel()
	{
		return (GridTableModel)theModel;
	}

	/**
	 * These setters only delegate to the model, keyed by model column index.
	 */
	public void setGroupable(int modelIndex, boolean groupable)
	{
		getGridTableModel().setGroupable(modelIndex, groupable);
	}

	public void setRemovable(int modelIndex, boolean removable)
	{
		getGridTableModel().setRemovable(modelIndex, removable);
	}

	public void setSortable(int modelIndex, boolean sortable)
	{
		getGridTableModel().setSortable(modelIndex, sortable);
	}
}
