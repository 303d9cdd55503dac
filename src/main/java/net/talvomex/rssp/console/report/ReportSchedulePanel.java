/*
 * Shows report schedules in an upper filterable table and, below it in a vertical split, the jobs
 * run for the selected schedules together with the reports they produced. refresh loads every
 * schedule from the ReportBroker off the event thread, fills reportScheduleTableModel, then
 * reapplies any saved view state. Selecting schedule rows triggers refreshDetail, which fetches
 * status/report pairs for that selection into jobTableModel. Schedule and job actions are stored
 * in each table's action map under the key constants, and the popup menu and the application
 * action menu look them up there. The state field carries a filter view state from
 * getFilterTableState or restoreState until the next refresh applies it.
 */
package net.talvomex.rssp.console.report;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.TitleBarPanel;
import net.talvomex.gui.table.filter.FilterEditorLoader;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.FocusDelegateAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.server.commands.QuartzJobStatus;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.SortedTableModel;

/**
 * Panel for the report schedule view; it also serves as the filter editor loader, popup listener
 * and selection listener for both of its tables.
 */
public class ReportSchedulePanel
	extends AbstractReportPanel
	implements PopupMenuListener, FilterEditorLoader, ListSelectionListener, ReportSelection
	{

	/**
	 * Backing model for the upper table; rows are ReportSchedule entities.
	 */
	protected ReportScheduleTableModel	reportScheduleTableModel;
	/**
	 * Backing model for the lower table; each record pairs a QuartzJobStatus with a Report that
	 * may be null.
	 */
	protected ReportScheduleJobTableModel	jobTableModel;
	protected FilterTable				filterTable;	
	protected FilterTable				jobFilterTable;	
	/**
	 * Lower half of the split: the job table under its title bar.
	 */
	protected JPanel					detailPanel;		

	/**
	 * Initial divider position of the split pane, applied once in the constructor.
	 */
	private int	dividerLocation	= 500;
	/**
	 * Choices for this filter and userFilterUI are filled only when openFilterEditor is called,
	 * not at construction.
	 */
	private MultiChoiceFilterUI	templateFilterUI;
	private MultiChoiceFilterUI	userFilterUI;

	/**
	 * Action map keys; popupMenuWillBecomeVisible and populateActionMenu look actions up by these
	 * exact strings.
	 */
	public static final String EDIT_SCHEDULE_KEY	= "net.talvomex.rssp.console.report.EditScheduleAction";
	public static final String CANCEL_SCHEDULE_KEY	= "net.talvomex.rssp.console.report.CancelScheduleAction";
	public static final String SAVE_REPORT_KEY		= "net.talvomex.rssp.console.report.SaveReportAction";
	public static final String SHOW_REPORT_TEMPLATE_KEY = "net.talvomex.rssp.console.report.ShowReportTemplateAction";

	/**
	 * Pending view state; refresh applies it once after the data arrives and then sets it back to
	 * null.
	 */
	private FilterTableViewState	state;

	/**
	 * The models must exist before initTable and initDetailTable build filter tables over them,
	 * and createActions must run after both because it writes into those tables' action maps.
	 */
	public ReportSchedulePanel(ReportContentController controller)
		{
		super(controller);
		reportScheduleTableModel	= new ReportScheduleTableModel();
		jobTableModel				= new ReportScheduleJobTableModel();
		detailPanel					= new JPanel();
		initTable();
		initDetailTable();
		createActions(controller);

		JPanel northernView = new JPanel();
		northernView.setLayout(new BorderLayout());
		JPanel topPanel = northernView;
		TitleBarPanel		titlePanel;
		titlePanel		= new TitleBarPanel(
			I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.report.ReportSchedulePanel.schedules.title"),
			Color.GRAY,
			Color.GRAY
			);
		titlePanel.setTitleBarIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_COMMAND_QUEUED));
		topPanel.add(titlePanel, BorderLayout.NORTH);
		JScrollPane scrollPane = new BorderlessScrollPane(filterTable);
		scrollPane.getViewport().setBackground(SystemColor.window);
		topPanel.add(scrollPane, BorderLayout.CENTER);

		// A new panel replaces the one created above, so only this instance ends up in the split
		// pane.
		detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout());
		titlePanel		= new TitleBarPanel(
			I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.report.ReportSchedulePanel.detailPanel.title"),
			Color.GRAY,
			Color.GRAY
			);
		detailPanel.add(titlePanel, BorderLayout.NORTH);

		JScrollPane scrollPaneDetail = new BorderlessScrollPane(jobFilterTable);
		scrollPaneDetail.getViewport().setBackground(SystemColor.window);
		detailPanel.add(scrollPaneDetail, BorderLayout.CENTER);
		
		// A zero preferred viewport size and zero minimum sizes let the divider shrink either half
		// all the way, instead of being stopped by the tables' preferred heights.
		Dimension dimension = new Dimension(0,0);
		filterTable.getTable().setPreferredScrollableViewportSize(
			dimension);
		jobFilterTable.getTable().setPreferredScrollableViewportSize(
			dimension);
		topPanel.setMinimumSize(dimension);
		detailPanel.setMinimumSize(dimension);
		this.setLayout(new BorderLayout());
		
		JSplitPane splitPane = new BorderlessSplitPane(
			JSplitPane.VERTICAL_SPLIT, 
			topPanel, 
			detailPanel);
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(false);
		splitPane.setDividerLocation(dividerLocation);
		add(splitPane, BorderLayout.CENTER);
		}

	/**
	 * Builds the schedule table: its saved-view directory, renderers, column filters, selection
	 * listener and view-menu enablers.
	 */
	private void initTable()
		{
		File home = getContext().getConsoleDirectory();
		// The directory comes from console configuration with a default relative to the console
		// directory, and is created if it is absent so createFilterTable always gets an existing
		// folder.
		File jobsDir = new File(
			home,
			getContext().getConfig(
				"/iss/console/reporting/scheduleview/@directory",
				"config/reporting/schedule"));
		if (!jobsDir.exists())
			jobsDir.mkdirs();
		FilterFactory filterFactory	= getContext().getFilterFactory();
		filterTable = ContentController.createFilterTable(getContext(), jobsDir, reportScheduleTableModel, new ArrayList());
		filterTable.setFilterEditorLoader(this);
		filterTable.getTable().addPopupMenuListener(this);
		ReportTemplateNameRenderer templateRenderer = new ReportTemplateNameRenderer(controller);
		TableColumnModel columnModel = filterTable.getTable().getColumnModel();
		// Renderers are attached by fixed column positions 2 and 1, not through the model's index
		// getters, so they depend on the model's column order.
		columnModel.getColumn(2).setCellRenderer(templateRenderer);
		
		ScheduleDescriptionRenderer descRenderer = new ScheduleDescriptionRenderer(controller);
		columnModel.getColumn(1).setCellRenderer(descRenderer);
		
		templateFilterUI = filterFactory.createMultiChoice(
				"templateName", 
				"net.talvomex.rssp.console.report.ReportTemplateTableModel.column.templateName");
		// The template filter shares the column's renderer so its choices display the same way as
		// the cells.
		templateFilterUI.setCellRenderer(templateRenderer);
		
		userFilterUI = filterFactory.createMultiChoice(
				"user",
				"net.talvomex.rssp.console.report.ReportScheduleTableModel.column.user");
		
		
		MultiChoiceFilterUI statusFilterUI = buildCommandStatusFilterUI(
				filterFactory, 
				"net.talvomex.rssp.console.report.ReportScheduleTableModel.column.status");
		// Free-text columns get regular-expression filters; template, user and status use
		// multi-choice filters.
		filterTable.addFilterUI(reportScheduleTableModel.getNameIndex(),
				filterFactory.createRegularExpression(
					"name", "net.talvomex.rssp.console.report.ReportScheduleTableModel.column.name"));
		filterTable.addFilterUI(reportScheduleTableModel.getDescriptionIndex(),
				filterFactory.createRegularExpression(
					"description", "net.talvomex.rssp.console.report.ReportScheduleTableModel.column.scheduleDesc"));
		filterTable.addFilterUI(reportScheduleTableModel.getTemplateNameIndex(),
				templateFilterUI);
		filterTable.addFilterUI(reportScheduleTableModel.getCreatedByIndex(),
				userFilterUI);
		filterTable.addFilterUI(reportScheduleTableModel.getStatusIndex(), statusFilterUI);
		// Every selection change here reloads the job table through valueChanged.
		filterTable.getTable().getSelectionModel().addListSelectionListener(this);
		filterTable.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		filterTable.getTable().resizeToBestFit();
		
		// An enabler that always answers true keeps the view menu actions (columns, filter, sort,
		// load/save view, clear filters) enabled for this table.
		ActionEnabler actionEnabler = new ActionEnabler()
			{
			public boolean shouldEnable()
				{
				return true;
				}
			};
		((EnablingAction)filterTable.getActionMap().get("iss.menu.view.addRemoveColumns"))
			.addActionEnabler(actionEnabler);
		((EnablingAction)filterTable.getActionMap().get("iss.menu.view.filter"))
			.addActionEnabler(actionEnabler);
		((EnablingAction)filterTable.getActionMap().get("iss.menu.view.sort"))
			.addActionEnabler(actionEnabler);
		((EnablingAction)filterTable.getActionMap().get("iss.menu.view.loadView"))
			.addActionEnabler(actionEnabler);
		((EnablingAction)filterTable.getActionMap().get("iss.menu.view.saveView"))
			.addActionEnabler(actionEnabler);

		((EnablingAction)filterTable.getActionMap().get("iss.menu.view.clearFilters"))
			.addActionEnabler(actionEnabler);
		// The table model is cast to SortedTableModel; sorting the template column then compares
		// with the template renderer instead of the default ordering.
		SortedTableModel sortedModel = (SortedTableModel) filterTable.getTable().getModel();
		sortedModel.addComparator(reportScheduleTableModel.getTemplateNameIndex(), templateRenderer);
		}

	/**
	 * Builds the job table the same way as the schedule table, adding a hyperlink-style name
	 * column, date and status renderers, and mouse handling that opens reports.
	 */
	private void initDetailTable()
		{
		File home = getContext().getConsoleDirectory();
		File jobsDir = new File(
			home,
			getContext().getConfig(
				"/iss/console/reporting/schedulejobview/@directory",
				"config/reporting/history"));
		if (!jobsDir.exists())
			jobsDir.mkdirs();
		FilterFactory filterFactory	= getContext().getFilterFactory();
		jobFilterTable = ContentController.createFilterTable(getContext(), jobsDir, jobTableModel, new ArrayList());
		jobFilterTable.setFilterEditorLoader(this);
		jobFilterTable.getTable().addPopupMenuListener(this);
		MultiChoiceFilterUI statusFilterUI = buildStatusFilterUI(
			filterFactory, 
			"net.talvomex.rssp.console.report.ReportScheduleJobTableModel.column.status");
		jobFilterTable.addFilterUI(jobTableModel.getNameIndex(),
				filterFactory.createRegularExpression(
					"name", "net.talvomex.rssp.console.report.ReportScheduleJobTableModel.column.name"));
		jobFilterTable.addFilterUI(jobTableModel.getFireTimeIndex(),
				filterFactory.createDate(
					"date", "net.talvomex.rssp.console.report.ReportScheduleJobTableModel.column.fireTime"));
		jobFilterTable.addFilterUI(jobTableModel.getStatusIndex(), statusFilterUI);
		// The name column looks like a link, matching the click handler and the hand cursor set
		// below.
		jobFilterTable.getTable().getColumnModel().getColumn(jobTableModel.getNameIndex()).setCellRenderer(
			new CustomReportHyperlinkRenderer(jobFilterTable.getTable(), jobTableModel.getNameIndex()));

		RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();
		TableColumnModel columnModel = jobFilterTable.getTable().getColumnModel();
		columnModel.getColumn(jobTableModel.getStatusIndex()).setCellRenderer(renderer);
		
		RowHighlightDateCellRenderer dateRenderer = new RowHighlightDateCellRenderer(controller.getContext());
		columnModel.getColumn(jobTableModel.getFireTimeIndex()).setCellRenderer(dateRenderer);
		
		jobFilterTable.getTable().resizeToBestFit();
		// a left click on a job name opens its report in a new viewer tab
		jobFilterTable.getTable().addMouseListener(new MouseAdapter() 
			{
			// Only a left click in the name column acts; other buttons and columns are ignored.
			public void mouseClicked(MouseEvent e)
				{
				if (e.getButton() == MouseEvent.BUTTON1)
					{
					int column = SwingUtils.getTableColumnFromPoint(jobFilterTable.getTable(),e.getPoint());
					if (column == jobTableModel.getNameIndex())
						{
						// The visual row is translated to a model row, because filtering and
						// sorting change the order on screen.
						int row = jobFilterTable.translateVisualRow(
							SwingUtils.getTableRowFromPoint(jobFilterTable.getTable(),e.getPoint()));
						Pair<QuartzJobStatus,Report> record = jobTableModel.getRecord(row);
						// A job with no stored report produces only an information dialog.
						if (record.getSecond() == null)
							{
							JOptionPaneMultiLine.showMessageDialog(
								controller.getCurrentPanel(),
								new LocalizedMessage(
									"net.talvomex.rssp.console.report.ReportSchedulePanel.optionPane.message").renderMessage(),
								new LocalizedMessage(
									"net.talvomex.rssp.console.report.ReportSchedulePanel.optionPane.title").renderMessage(),
								JOptionPane.INFORMATION_MESSAGE);
							return;	
							}
						Report report = record.getSecond();
						// Report settings are refreshed from the broker against the report's
						// template before viewing; if this fails the error is shown and the report
						// still opens with its existing settings.
						try
							{
							ReportBroker broker = (ReportBroker) controller.getContext().getRemoteObject(ReportBroker.class);
							ReportSettings reportSettings = report.getReportSettings();
							reportSettings = broker.updateReportSettings(
									reportSettings, 
									report.getReportTemplate());
							report.setReportSettings(reportSettings);
							}
						catch (Exception exc)
							{
							controller.getContext().showError(exc);
							}
						// The new tab is named after the report, and the controller returned for
						// it is cast to the viewer type, which then loads the report through a
						// ReportLoaderImpl.
						ReportViewerNavigationObject navObj = new ReportViewerNavigationObject(
								controller.getContext().getCurrentSite(), 
								report.getReportSettings().getReportName());
						ReportViewerContentController viewer = 
							(ReportViewerContentController)controller.getContext().navigateInNewTab(navObj, false);
						ReportLoaderImpl loader = new ReportLoaderImpl(report);
						viewer.loadReport(loader);
						}
					}
				}
			});

		// show a hand cursor over job names that have a report
		jobFilterTable.getTable().addMouseMotionListener(new MouseAdapter()
			{
			// The row is bounds-checked before lookup, since the pointer can rest below the last
			// row; out of range inside the name column leaves the cursor unchanged.
			public void mouseMoved(MouseEvent e)
				{
				int row = jobFilterTable.translateVisualRow(
					SwingUtils.getTableRowFromPoint(jobFilterTable.getTable(),e.getPoint()));
				int column = SwingUtils.getTableColumnFromPoint(jobFilterTable.getTable(),e.getPoint());
				if (column == jobTableModel.getNameIndex())
					{
					if ((row > -1) &&
						(row < jobTableModel.getRowCount()))
						{
						Pair<QuartzJobStatus,Report> record = jobTableModel.getRecord(row);
						// A hand cursor appears only where a click would open a report; rows with
						// no report keep the default cursor.
						if (record.getSecond() != null)
							jobFilterTable.getTable().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						else
							jobFilterTable.getTable().setCursor(Cursor.getDefaultCursor());
						}		
					}
				else
					jobFilterTable.getTable().setCursor(Cursor.getDefaultCursor());
				}
			});
		ActionEnabler actionEnabler = new ActionEnabler()
			{
			public boolean shouldEnable()
				{
				return true;
				}
			};
		((EnablingAction)jobFilterTable.getActionMap().get("iss.menu.view.addRemoveColumns"))
			.addActionEnabler(actionEnabler);
		((EnablingAction)jobFilterTable.getActionMap().get("iss.menu.view.filter"))
			.addActionEnabler(actionEnabler);
		((EnablingAction)jobFilterTable.getActionMap().get("iss.menu.view.sort"))
			.addActionEnabler(actionEnabler);
		((EnablingAction)jobFilterTable.getActionMap().get("iss.menu.view.loadView"))
			.addActionEnabler(actionEnabler);
		((EnablingAction)jobFilterTable.getActionMap().get("iss.menu.view.saveView"))
			.addActionEnabler(actionEnabler);

		((EnablingAction)jobFilterTable.getActionMap().get("iss.menu.view.clearFilters"))
			.addActionEnabler(actionEnabler);
		}	
	
	public FilterTable getFilterTable()
		{
		return filterTable;
		}

	public JComponent getFocusableComponent()
		{
		return filterTable;
		}

	/**
	 * Gridline and font-size keys restyle both tables; time format and zone keys refresh only the
	 * date renderers; any other key is ignored.
	 */
	public void configChanged(String key)
		{
		if (key.equals("/iss/console/base/tables/gridlines/@show")	||	
			key.equals("/iss/console/base/tables/gridlines/@color")	||
			key.equals("/iss/console/base/tables/@fontSize"))	
			{
			ContentController.updateTable(
				filterTable.getTable(),
				getContext());
			ContentController.updateTable(
					jobFilterTable.getTable(),
					getContext());
			}
		else if (key.equals("/iss/console/base/time/@format")	||
				key.equals("/iss/console/base/time/@zone"))
			{
			ContentController.updateDateTableCellRenderers(filterTable.getTable());
			ContentController.updateDateTableCellRenderers(jobFilterTable.getTable());
			}
		}

	
	/**
	 * The menu is emptied and rebuilt on every opening, so items never pile up and match the table
	 * that raised it.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
		JPopupMenu menu = (JPopupMenu)e.getSource();
		
		menu.removeAll();
		
		AppMenuBar.evaluateActionEnableRules(menu);
		// The invoker picks the item set: schedule edit/cancel/delete for the upper table, open
		// and save for the job table.
		if (menu.getInvoker() == filterTable.getTable())
			{
			menu.add(filterTable.getTable().getActionMap().get(EDIT_SCHEDULE_KEY));
			menu.add(filterTable.getTable().getActionMap().get(CANCEL_SCHEDULE_KEY));
			menu.add(filterTable.getTable().getActionMap().get("iss.menu.edit.delete"));
			}
		else if (menu.getInvoker() == jobFilterTable.getTable())
			{
			menu.add(jobFilterTable.getTable().getActionMap().get("iss.menu.object.open"));
			menu.add(jobFilterTable.getTable().getActionMap().get(SAVE_REPORT_KEY));
			}
		}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{

		}
	
	public void popupMenuCanceled(PopupMenuEvent e)
		{
		
		}

	/**
	 * Registers the actions under the keys that the popup and action menus use later; the delete
	 * action goes only into the schedule table's map.
	 */
	@Override
	public void createActions(ReportContentController controller)
		{
		filterTable.getTable().getActionMap().put(EDIT_SCHEDULE_KEY, new EditScheduleAction(this));
		filterTable.getTable().getActionMap().put(CANCEL_SCHEDULE_KEY, new CancelScheduleAction(this));
		filterTable.getTable().getActionMap().put("iss.menu.edit.delete", new DeleteScheduleAction(this));
		
		jobFilterTable.getTable().getActionMap().put("iss.menu.object.open", new OpenReportAction(this, controller.getContext()));
		jobFilterTable.getTable().getActionMap().put(SAVE_REPORT_KEY, new SaveReportAction(this, controller.getContext()));
		}

	/**
	 * Loads every schedule asynchronously; execute runs the remote call and updateUI applies its
	 * result.
	 */
	@Override
	public void refresh()
		{
		getContext().executeAsynchronous(
			new AsynchronousCall()
				{
				public Object execute()
					throws Exception
					{
					ReportBroker broker = (ReportBroker)getContext().getRemoteObject(
						ReportBroker.class, true);
					return broker.getAllReportSchedules();
					}
				public void onException(Throwable exception)
					{
					getContext().showError(exception);
					}
				public void updateUI(Object result)
					{
					reportScheduleTableModel.setModel((List)result);
					// The stored state is applied after the rows exist so the saved selection can
					// match them, then cleared so a later refresh keeps whatever the user has
					// selected.
					getFilterTable().selectRowsAndColumnsFromFilterTableViewState(state);
					state = null;
					// Switches the controller to the report panel card once data is shown.
					controller.showCard("reportPanel", false);
					}
				});
		}

	/**
	 * Schedule actions and the save action are wrapped as focus delegates under their keys; open
	 * and delete come from the application context's shared actions.
	 */
	@Override
	public void populateActionMenu(JMenu menu)
		{
		menu.removeAll();
		menu.add(createFocusDelegateAction(
				filterTable.getTable().getActionMap().get(EDIT_SCHEDULE_KEY),
				EDIT_SCHEDULE_KEY));
		menu.add(createFocusDelegateAction(
				filterTable.getTable().getActionMap().get(CANCEL_SCHEDULE_KEY),
				CANCEL_SCHEDULE_KEY));
		menu.addSeparator();
		menu.add(controller.getContext().getAction("iss.menu.object.open"));

		menu.add(createFocusDelegateAction(
				jobFilterTable.getTable().getActionMap().get(SAVE_REPORT_KEY),
				SAVE_REPORT_KEY));
		
		menu.add(controller.getContext().getAction("iss.menu.edit.delete"));
		}

	/**
	 * The delegate copies the wrapped action's name, small icon and long description; calls go
	 * through the window context with actionKey rather than to the action itself.
	 */
	private FocusDelegateAction createFocusDelegateAction(Action action, String actionKey)
		{
		WindowContext context = controller.getContext().getWindowContext();
		FocusDelegateAction delegateAction = 
			new FocusDelegateAction((String)action.getValue(AbstractAction.NAME), context, actionKey);
		delegateAction.putValue(AbstractAction.SMALL_ICON, action.getValue(AbstractAction.SMALL_ICON));
		delegateAction.putValue(Action.LONG_DESCRIPTION, action.getValue(Action.LONG_DESCRIPTION));
		return delegateAction;
		}

	/**
	 * Besides returning the table's state, it keeps that state so the next refresh reapplies it.
	 */
	public FilterTableViewState getFilterTableState()
		{
		state = filterTable.getState();
		return state;
		}

	/**
	 * searchTerm is a field inherited from the base panel; the quick search runs over the schedule
	 * table.
	 */
	public void setSearchTerm(String searchTerm)
		{
		this.searchTerm = searchTerm;
		reportScheduleTableModel.quickSearch(searchTerm, filterTable.getTable());
		}

	/**
	 * Returns schedules in the order of the selected visual rows, each translated to its model
	 * row; with nothing selected the list is empty.
	 */
	public List<ReportSchedule> getSelectedSchedules()
		{
		int[] selectedRows = filterTable.getSelectedRows();
		List<ReportSchedule> list = new ArrayList<ReportSchedule>(selectedRows.length);
		int row;
		for (int selectedRow : selectedRows)
			{
			row = filterTable.translateVisualRow(selectedRow);
			list.add((ReportSchedule) reportScheduleTableModel.getEntity(row));
			}
		return list;
		}

	/**
	 * Only a ReportNavObject is used, and any other navigation object is ignored. Its state is
	 * applied now and kept so refresh can apply it again after reloading the data.
	 */
	@Override
	public void restoreState(NavigationObject state)
		{
		if (state instanceof ReportNavObject)
			{
			this.state = ((ReportNavObject)state).getState();
			filterTable.restoreState(this.state);
			}
		}

	@Override
	public NavigationObject getCurrentViewOnScreen()
		{
		return new ReportNavObject(getController().getFactoryName(), filterTable.getState(), getName());
		}

	/**
	 * Choices are filled each time the editor opens. Templates come from the controller cache and
	 * are sorted in place with the renderer as comparator.
	 */
	public void openFilterEditor()
		{
		List<ReportTemplate> reportTemplates = controller.getCachedTemplates();
		Collections.sort(reportTemplates, new ReportTemplateNameRenderer(controller));
		templateFilterUI.setChoices(reportTemplates);
		List<User> users = null;
		// Users are fetched while blocking the main window; on failure the error is shown and the
		// user choices are set to null.
		try
			{
			PrincipalService broker = (PrincipalService)getContext().getRemoteObject(
				PrincipalService.class,
				(BlockableWindow)getContext().getMainWindow());
			users =(List<User>) broker.getAllUsersWithoutIssInternalSystemUser();
			}
		catch (Exception e)
			{
			controller.getContext().showError(e);
			}
		userFilterUI.setChoices(users);
		}

	public void restoreState(FilterTableViewState state)
		{
		filterTable.restoreState(state);
		}
	
	/**
	 * Adds one choice per QuartzJobStatus constant, in declaration order, labelled by toString.
	 */
	protected MultiChoiceFilterUI buildStatusFilterUI(FilterFactory filterFactory, String I18nName)
		{
		MultiChoiceFilterUI statusFilterUI = filterFactory.createMultiChoice(
				"jobStatus", 
				I18nName);
		QuartzJobStatus[] statuses = QuartzJobStatus.values();
		for (QuartzJobStatus status : statuses)
			statusFilterUI.addChoice(status.toString());
		return statusFilterUI;
		}
	
	/**
	 * Offers six fixed status names, in this order: failed, pending, completed, cancelled,
	 * processing, unknown.
	 */
	protected MultiChoiceFilterUI buildCommandStatusFilterUI(FilterFactory filterFactory, String I18nName)
		{
		MultiChoiceFilterUI statusFilterUI = filterFactory.createMultiChoice(
				"status", 
				I18nName);
		statusFilterUI.addChoice(ActionJobConstants.getStatusName(ActionJobConstants.STATUS_FAILED));
		statusFilterUI.addChoice(ActionJobConstants.getStatusName(ActionJobConstants.STATUS_PENDING));
		statusFilterUI.addChoice(ActionJobConstants.getStatusName(ActionJobConstants.STATUS_COMPLETED));
		statusFilterUI.addChoice(ActionJobConstants.getStatusName(ActionJobConstants.STATUS_CANCELLED));
		statusFilterUI.addChoice(ActionJobConstants.getStatusName(ActionJobConstants.STATUS_PROCESSING));
		statusFilterUI.addChoice(ActionJobConstants.getStatusName(ActionJobConstants.STATUS_UNKNOWN));
		return statusFilterUI;
		}
	
	public void valueChanged(ListSelectionEvent e)
		{
		// Events from a selection still in progress are skipped, so a drag selection makes one
		// remote fetch instead of one per row.
		if (!e.getValueIsAdjusting())
			refreshDetail(getSelectedSchedules());	
		}

	/**
	 * The selected list is captured as final for use on the worker side; updateUI swaps the result
	 * into the job model.
	 */
	private void refreshDetail(final List<ReportSchedule> selectedSchedules) 
		{
		getContext().executeAsynchronous(
				new AsynchronousCall()
				{

				public Object execute() throws Exception
					{
					ReportBroker broker = (ReportBroker)getContext().getRemoteObject(
							ReportBroker.class,
							(BlockableWindow)getContext().getMainWindow());
					List<Pair<QuartzJobStatus,Report>> pairs = (List) broker.getScheduleJobs(selectedSchedules);
					return pairs;
					}
				public void onException(Throwable e)
					{
					getContext().showError(e); 
					}
	
				public void updateUI(Object result)
					{
					jobTableModel.setModel((List)result);
					}
				});
		}

	/**
	 * Gives output only when exactly one job row is selected and that row has a report; every
	 * other case returns null.
	 */
	public ReportOutput getReportOutput(ReportType type) throws Exception
		{
		if (jobFilterTable.getSelectedRows().length == 1)
			{
			ReportBroker broker = (ReportBroker)controller.getContext().getRemoteObject(ReportBroker.class, true);
			int row = jobFilterTable.translateVisualRow(jobFilterTable.getSelectedRow());
			Report report = (Report)jobTableModel.getRecord(row).getSecond();
			if (report != null)
				{
				ReportLoaderImpl loader = new ReportLoaderImpl(report);
				return loader.getReportOutput(report, broker, type);
				}
			}
		return null;
		}

	/**
	 * The count skips selected rows that have no report, so it can be smaller than the number of
	 * rows selected.
	 */
	public int getSelectedReportCount()
		{
		return getSelectedReports().size();
		}

	public List<Report> getSelectedReports()
		{
		int[] selectedRows = jobFilterTable.getSelectedRows();
		List<Report> reports = new ArrayList<Report>();
		for (int selectedRow : selectedRows)
			{
			int row = jobFilterTable.translateVisualRow(selectedRow);
			if(jobTableModel.getRecord(row).getSecond() != null) 
				{
				reports.add((Report)(jobTableModel.getRecord(row).getSecond()));
				}
			}
		return reports;
		}

	/**
	 * The argument is not read; the job table is simply reloaded from the server for the current
	 * schedule selection.
	 */
	public void removeReports(List<Report> reports)
		{
		refreshDetail(getSelectedSchedules());
		}
	}
