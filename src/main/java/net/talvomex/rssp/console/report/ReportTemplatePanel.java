/*
 * Shows the report templates loaded from the server in a grouped, sortable grid, with a detail
 * panel below it. initPanel wraps a ReportTemplateTableModel in a GridTableModel and builds the
 * table, its renderers and comparators. It then registers the actions in the table's ActionMap and
 * splits the space between the table and a ReportTemplateDetailPanel. refresh fetches templates
 * through ReportBroker asynchronously, caches them in allTemplates and hands them to the table
 * model. Selection changes push the selected leaf template into the detail panel, and the action
 * menu and context popup are both filled from the ActionMap entries that createActions registers.
 */
package net.talvomex.rssp.console.report;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.grid.DelegateToggableComparator;
import net.talvomex.gui.grid.GenericTreeTableModel;
import net.talvomex.gui.grid.GridGroupingPanel;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.ReportBroker;

/**
 * Tab panel that displays the report templates
 */
public class ReportTemplatePanel extends AbstractReportPanel implements ListSelectionListener, PopupMenuListener, ReportTemplateSelection
{
	/**
	 * Grouping and sorting wrapper around tableModel; the table displays this, so visual row
	 * positions differ from tableModel row positions.
	 */
	private GridTableModel model;
	private ReportTemplateTableModel tableModel;

	/**
	 * Stays null until the first successful refresh.
	 */
	private List<ReportTemplate> allTemplates; // cached list of the templates last loaded from the server
	private GridTable table;
	private ReportTemplateDetailPanel detailPanel;
	private JSplitPane splitPane;
	
    /**
     * ActionMap keys shared by createActions, populateActionMenu and the popup builder, so each
     * lookup must use the key the action was registered under.
     */
    public static final String EDIT_TEMPLATE_KEY			= "iss.report.EditReportTemplateAction";
    public static final String SCHEDULE_REPORT_KEY			= "net.talvomex.rssp.console.report.ScheduleReportAction";
    public static final String SHOW_SCHEDULES				= "net.talvomex.rssp.console.report.ShowSchedulesForTemplateAction";
    public static final String SHOW_REPORTS					= "net.talvomex.rssp.console.report.ShowReportsForTemplateAction";
    public static final String EDIT_PERMISSION_KEY			= "net.talvomex.rssp.console.report.EditPermissionOnTemplateAction";
    public static final String IMPORT_REPORT				= "net.talvomex.rssp.console.report.ImportReportAction";
    public static final String EXPORT_REPORT				= "net.talvomex.rssp.console.report.ExportReportAction";

	/**
	 *  Constructs a panel, sets table selection mode, adds listeners.
	 */
	public ReportTemplatePanel(ReportContentController controller)
	{
		super(controller);
		initPanel();
	}

	 /**
	 *  Initializes the table, adds listeners, assembles and displays the panel
	 */
	protected void initPanel()
	{
		tableModel	 		= new ReportTemplateTableModel();
		model	 			= new GridTableModel(tableModel); // builds a tree style table model with grouping and sorting
		table 				= ContentController.createGridTable(getContext(), model); // builds a renderable table ui
		// Single selection keeps getSelectedTemplate to one row and the detail panel to one
		// template.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		table.addPopupMenuListener(this);
	    // Lets any column render as a group-by header when the model groups on it.
	    for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
	    	table.enableRenderGroupByColumnRenderer(i, true);

		// group-by columns get custom renderers and comparators
		SortableTableColumn categoryColumn = (SortableTableColumn)table.getColumnModel().getColumn(tableModel.getCategoryIndex());
		SortableTableColumn nameColumn = (SortableTableColumn)table.getColumnModel().getColumn(tableModel.getTemplateNameIndex());
		SortableTableColumn modifiedDateColumn = (SortableTableColumn)table.getColumnModel().getColumn(tableModel.getModificationTimeIndex());
        
		ReportTemplateNameRenderer reportTemplateNameRenderer = new ReportTemplateNameRenderer(controller);
		ReportCategoryRenderer reportCategoryRenderer = new ReportCategoryRenderer(controller);
        categoryColumn.setDelegateComparator(new DelegateToggableComparator(reportCategoryRenderer, categoryColumn, true));
        categoryColumn.setCellRenderer(reportCategoryRenderer);
        nameColumn.setDelegateComparator(new DelegateToggableComparator(reportTemplateNameRenderer, nameColumn, true));
        nameColumn.setCellRenderer(reportTemplateNameRenderer);
    	// Compares whole seconds, so two dates within the same second compare equal: 1500 ms and
    	// 1999 ms both become 1.
    	Comparator dateComparator = new Comparator() {
    		public int compare (Object o1, Object o2)
    		{
    			Date date1 = (Date) o1;
    			Date date2 = (Date) o2;
    			return (int) ((date1.getTime() / 1000L) - (date2.getTime() / 1000L));
    		}
    	};
        modifiedDateColumn.setDelegateComparator(new DelegateToggableComparator(dateComparator, modifiedDateColumn, true));
        modifiedDateColumn.setCellRenderer(new RowHighlightCellRenderer()
        {
        	@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        	{
				// Passes false for hasFocus so the superclass renders the cell as unfocused; the
				// text it sets is then replaced below.
				super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
				if (value == null)
					setText("");
				else if (value instanceof Date)
					setText(new SimpleDateFormat(getContext().getCurrentDateFormat()).format(value));
				else 
					setText(value.toString());
				return this;
			}
        });
        
		GridGroupingPanel gutter = new GridGroupingPanel(model);

		// Must follow table creation, since every action is stored in the table's ActionMap.
		createActions(controller);
		
		JPanel tablePanel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new BorderlessScrollPane(table);
		scrollPane.getViewport().setBackground(SystemColor.window);
		tablePanel.add(gutter, BorderLayout.NORTH);
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		
		
		detailPanel = new ReportTemplateDetailPanel(controller, this);
		detailPanel.setMinimumSize(new Dimension(0,0)); // lets the divider shrink the detail panel completely
		
		splitPane = new BorderlessSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, detailPanel);
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(false);
		// A resize weight of 1 gives all extra height to the table, so the detail panel keeps its
		// size when the panel grows.
		splitPane.setResizeWeight(1);
		
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
		model.getTreeTableColumn().setPreferredWidth(30); // we don't need a large tree column!!! do it after the ui has been apended.

		// defaults
		model.groupBy(tableModel.getCategoryIndex());	
		model.sortBy(tableModel.getTemplateNameIndex());	
	}

	 @Override
	public void addNotify() 
	 {
	 	super.addNotify();
		// Deferred so the divider is placed after layout, when getSize holds the real height. E.g.
		// height 600, detail preferred height 150 and divider size 5 give location 445, leaving
		// the detail panel exactly its preferred height.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				splitPane.setDividerLocation(getSize().height - detailPanel.getPreferredSize().height - splitPane.getDividerSize());
			}
		});
	 }

	/**
	 * Builds the ActionMap. Names are the keys to the map; instances are the 
	 * 	actions.
	 */
	@Override
	public void createActions(ReportContentController controller)
	{
		table.getActionMap().put("iss.menu.object.new.report", new ReportAction(this, controller.getContext()));
		table.getActionMap().put(EDIT_TEMPLATE_KEY, 		new EditReportTemplateAction(EDIT_TEMPLATE_KEY, controller, this));
		table.getActionMap().put(SCHEDULE_REPORT_KEY,		new ScheduleReportAction(this, controller.getContext()));					
		table.getActionMap().put(SHOW_REPORTS,				new ShowReportsForTemplateAction(this, controller));
		table.getActionMap().put(SHOW_SCHEDULES,			new ShowSchedulesForTemplateAction(this, controller));
		table.getActionMap().put(EDIT_PERMISSION_KEY, 		new EditPermissionOnTemplateAction(this, controller));
		table.getActionMap().put("iss.menu.action.expandAll",   table.getActionMap().get("ExpandAction")); // repurpose these actions for this panel
		table.getActionMap().put("iss.menu.action.collapseAll", table.getActionMap().get("CollapseAction"));	
		table.getActionMap().put(IMPORT_REPORT, 			new ImportReportAction(controller));
		table.getActionMap().put(EXPORT_REPORT, 			new ExportReportAction(controller.getContext(), this));
		table.getActionMap().put("iss.menu.edit.delete", 		new DeleteReportTemplateAction(controller, this));
	}
	
	private AsynchronousCall createAsynchronousCall()
	{
		AsynchronousCall asyncCall = new AsynchronousCall()
		{
			@Override
			public Object execute() throws Exception
			{
				// pre-execute
				ReportBroker broker = (ReportBroker) getContext().getRemoteObject(ReportBroker.class, true);
				// Caches the list before returning it, so getAllTemplates reflects the last fetch
				// that succeeded; a failed fetch leaves the previous list in place.
				allTemplates = broker.getReportTemplates();
				return allTemplates;
			} 

	    	@Override
    		public void onException(Throwable e)
    		{
    			getContext().showError(e); // post-execute
    		}
	    	
	    	@Override
			public void updateUI(Object result)
			{
	    		tableModel.setModel((List<ReportTemplate>)result); // and if there is no exception, update the ui
				model.getTreeTableColumn().setPreferredWidth(30); // we don't need a large tree column!!!
				// Switches the controller to the "reportPanel" card once the new data is in the
				// model.
				controller.showCard("reportPanel", false);
			}
		};
		return asyncCall;
	}
	
	@Override
	public void refresh()
	{
		// Each call builds a fresh AsynchronousCall; loading, error display and the table update
		// go through its execute, onException and updateUI.
		getContext().executeAsynchronous(createAsynchronousCall());
	}

	@Override
	public void populateActionMenu(JMenu menu)
	{
		// Cleared first so repeated calls don't append duplicate entries; unlike the context
		// popup, this menu has no delete or expand/collapse entries.
		menu.removeAll();
    	menu.add(table.getActionMap().get("iss.menu.object.new.report"));
    	menu.add(table.getActionMap().get(SCHEDULE_REPORT_KEY));
    	menu.addSeparator();
    	menu.add(table.getActionMap().get(EDIT_TEMPLATE_KEY));
    	menu.add(table.getActionMap().get(SHOW_REPORTS));
    	menu.add(table.getActionMap().get(SHOW_SCHEDULES));
    	menu.addSeparator();
    	menu.add(table.getActionMap().get(IMPORT_REPORT));
    	menu.add(table.getActionMap().get(EXPORT_REPORT));	
    	menu.addSeparator();
    	menu.add(table.getActionMap().get(EDIT_PERMISSION_KEY));
   	  
	}

	@Override
	public void restoreState(NavigationObject obj)
	{
		// no state to restore
		
	}

	@Override
	public NavigationObject getCurrentViewOnScreen()
	{
		return new ReportNavObject(getController().getFactoryName(), this.getName()); // in this case, safe to use the name of this object.		
	}

	public JComponent getActionMapComponent()
	{
		return this;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Ignores intermediate events while the selection is still changing, so the detail panel
		// reloads once per final selection; a group row or empty selection sends null.
		if (!e.getValueIsAdjusting())
			detailPanel.refresh(getSelectedTemplate());
	}	

	public ReportTemplate getSelectedTemplate()
	{
		int selectedRow = table.getSelectedRow();
		if ((selectedRow != -1))
		{
			// if the visual row index is an instanceof LEAF NODE, then get to the model value and recreate the object.
			TreePath path =  table.getTree().getPathForRow(selectedRow); // tree path of the selected visual row
			// Group header rows are not LeafNodes, so selecting one yields null.
			if (path.getLastPathComponent() instanceof GenericTreeTableModel.LeafNode)
			{
				int visualRowIndex = table.getTree().getRowForPath(path);
				// E.g. if sorting moved the template stored at model row 4 to visual row 0, this
				// returns 4 and getEntity(4) yields that template.
				int modelRowIndex = table.getModelRowIndex(visualRowIndex); // we get the unsorted model index from the currently sorted view index.
				return (ReportTemplate)tableModel.getEntity(modelRowIndex); 
			}
		}
		return null;
	}	
	
	public ReportTemplate getReportTemplate() {
		return getSelectedTemplate();
	}
	
	/**
	 * Asks the server for the settings of the selected template, passing the main window to
	 * getRemoteObject; any error is shown and null returned. With no leaf selected, null is passed
	 * to the broker.
	 */
	public ReportSettings getReportSettings() {
		try {
			ReportBroker broker = (ReportBroker) 
				getContext().getRemoteObject(
						ReportBroker.class, 
						(BlockableWindow)getContext().getMainWindow()
			);
			
			return broker.getReportSettings(getSelectedTemplate());
		} catch (Exception e) {
			getContext().showError(e);
		}
		
		return null;
	}
	
	/**
	 * PopupMenuListener interface
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) 
	{
		// Rebuilt each time the popup opens; unlike populateActionMenu it adds delete and
		// expand/collapse all.
		JPopupMenu menu = (JPopupMenu)e.getSource();
		menu.removeAll();
		menu.add(table.getActionMap().get("iss.menu.object.new.report"));
    	menu.add(table.getActionMap().get(SCHEDULE_REPORT_KEY));
    	menu.addSeparator();
    	menu.add(table.getActionMap().get(EDIT_TEMPLATE_KEY));
    	menu.add(table.getActionMap().get("iss.menu.edit.delete"));
    	menu.addSeparator();
    	menu.add(table.getActionMap().get(IMPORT_REPORT));
    	menu.add(table.getActionMap().get(EXPORT_REPORT));
    	menu.add(table.getActionMap().get(SHOW_REPORTS));
    	menu.add(table.getActionMap().get(SHOW_SCHEDULES));
    	menu.addSeparator();
    	menu.add(table.getActionMap().get(EDIT_PERMISSION_KEY));
    	menu.addSeparator();
    	menu.add(table.getActionMap().get("iss.menu.action.expandAll"));
    	menu.add(table.getActionMap().get("iss.menu.action.collapseAll")); 	
    	getContext().showActionDescriptionsFor(menu);
	}
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
	public void popupMenuCanceled(PopupMenuEvent e) { }

	public void setSearchTerm(String searchTerm) {
		// searchTerm is an inherited field; it is stored and then applied to the table through
		// quickSearch.
		this.searchTerm = searchTerm;
		tableModel.quickSearch(this.searchTerm, table);		
	}

	public List<ReportTemplate> getAllTemplates() {
		// Null until the first load succeeds.
		return allTemplates;
	}
}
