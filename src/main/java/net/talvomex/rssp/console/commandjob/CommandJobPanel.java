/*
 * Presents command jobs in a filterable, sortable table above a tabbed detail pane, and rebuilds
 * the details whenever a single row is selected. The constructor builds the filter dropdowns and
 * creates the table through createFilterTable, which registers the job actions in the table's
 * action map; it then hooks this object up as selection and popup listener. valueChanged
 * dispatches on the row's type: task commands fetch their subtasks from the CommandBroker, Quartz
 * firing records show report or analysis export details, and other commands are refetched from the
 * server and written back into the model before their operator builds the detail UI. The detail
 * pane and cachedCommandOperator are shared state that selection handling replaces and
 * clearDetailPanel resets. Most broker calls report failures through context.showError instead of
 * throwing, while the Quartz path only logs them.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.gui.table.filter.AbstractFilterUI;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.ManagedObjectDescriptor;
import net.talvomex.rssp.console.commandjob.operators.AbstractCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.ApplyXpuCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.TaskCommandOperator;
import net.talvomex.rssp.console.commandjob.taskCommand.TaskCommandActivityPanel;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.properties.PropertiesContentController;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.console.report.ReportLoaderImpl;
import net.talvomex.rssp.console.report.ReportViewerContentController;
import net.talvomex.rssp.console.report.ReportViewerNavigationObject;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.commands.QuartzJobStatus;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.Pair;

import org.apache.log4j.Logger;

/**
 * Listens to the table's selection model, to rebuild the detail pane, and to the table's popup
 * menu, to refill it with the job actions each time it opens.
 */
public class CommandJobPanel implements ListSelectionListener,PopupMenuListener{
	/**
	 * Number of days back the job view starts from when the display setting is absent or not an
	 * integer.
	 */
	private static final int DEFAULT_DAYS_DISPLAY = 7;
	/**
	 * These keys are the i18n label keys for the actions and, apart from OPEN, also their keys in
	 * the table's action map; the open action is stored under "iss.menu.object.open" instead.
	 */
	public static final String OPEN = "iss.properties.commandjob.edit";
	public static final String RERUN = "iss.properties.commandjob.rerun";
	public static final String PAUSE = "iss.properties.commandjob.pause";
	public static final String RESUME = "iss.properties.commandjob.resume";
	public static final String CANCEL = "iss.properties.commandjob.cancel";
	public static final String DETAILS = "iss.properties.commandjob.details";
	public static final String GET_LOGS = "iss.menu.action.agent.downloadLogs";
	public static final String FORCE_UPDATE= "iss.properties.commandjob.forceUpdate";
	protected TabContext context;
	protected CommandJobTableModel commandJobTableModel;
	protected FilterTable filterTable;
	/**
	 * Operator of the command whose details are currently shown; set by the task and plain-command
	 * paths and reset to null when the selection is cleared.
	 */
	protected AbstractCommandOperator cachedCommandOperator;
	protected JTabbedPane detailPanel;
	/**
	 * Maps a task command's unique identifier to its subtask activity panel, so reselecting the
	 * same task reuses the panel rather than building a new one.
	 */
	protected HashMap activityPanelMap = new HashMap();
	private JSplitPane theCommandJobPanel;

	// Keeps a handle on the CommandJobJMSHandler.
	private CommandJobJMSHandler jmsHandler;

	public CommandJobPanel(TabContext context, FilterTableViewState state) {
		this.context = context;
		commandJobTableModel = new CommandJobTableModel(context);
		detailPanel = CommandJobDetailBuilder.buildDecoratedTab();

		// ensure that the cache directory exists
		File home = context.getConsoleDirectory();
		// The cache directory is the configured relative path resolved under the console
		// directory; mkdirs also creates any missing parent folders.
		File jobsDir = new File(home, context.getConfig("/iss/console/commandjob/view/@directory"));
		if (!jobsDir.exists()){jobsDir.mkdirs();}

		//columns to be visible in the dropdowns
		ArrayList<AbstractFilterUI> list = new ArrayList<AbstractFilterUI>();
		FilterFactory filterFactory = context.getFilterFactory();
		// The order of this list is the order in which the filter fields are handed to the table.
		list.add(buildCategoryFilterUI(filterFactory));
		list.add(buildStatusFilterUI(filterFactory));
		list.add(buildCommandFilterUI(filterFactory));
		list.add(filterFactory.createRegularExpression("object", "iss.properties.commandJob.column.object"));
		list.add(filterFactory.createDate("startTime", "iss.properties.commandJob.column.startTime"));
		list.add(filterFactory.createRegularExpression("user", "iss.properties.commandJob.column.scheduledBy"));

		filterTable = createFilterTable(jobsDir, commandJobTableModel, state, list);
		filterTable.getTable().addPopupMenuListener(this);
		// A double-click opens the monitoring details only when the selected command passes
		// commandCanBeMonitored; the DETAILS action comes from the action map filled in
		// createFilterTable and is invoked with a null event.
		filterTable.getTable().addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e)
			{
				if ( e.getClickCount() == 2 && commandCanBeMonitored(getSelectedCommand()))
            		{
					filterTable.getTable().getActionMap().get(DETAILS).actionPerformed(null);
            		}
			}
		});

		filterTable.getSelectionModel().addListSelectionListener(this);

		// Single selection keeps getSelectedCommand and valueChanged working on one row at a time.
		filterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		filterTable.disableTooltipForColumnModel(commandJobTableModel.getProgressModelIndex());
		// Sorting descending by start time puts the most recent jobs at the top.
		filterTable.sortDescending(commandJobTableModel.getStartTimeModelIndex());
		ContentController.updateTable(filterTable.getTable(), context);
		// Incoming JMS messages reach this handler through onMessage.
		jmsHandler = new CommandJobJMSHandler(this);
	}

	/**
	 * Returns true only for commands run by an ApplyXpuCommandOperator that are still processing
	 * or waiting; a null command or any other status gives false.
	 */
	protected boolean commandCanBeMonitored( BaseCommand command ) {
		if ( command == null ) return false;
		return command.getCommandOperator() instanceof ApplyXpuCommandOperator
			&& ( command.getStatus() == ActionJobConstants.STATUS_PROCESSING
				|| command.getStatus() == ActionJobConstants.STATUS_WAITING );
	}

	/**
	 * Create a multiple choice filter ui field for commandJob category column
	 */
	protected MultiChoiceFilterUI buildCategoryFilterUI(FilterFactory filterFactory) {
		MultiChoiceFilterUI categoryFilterUI = filterFactory.createMultiChoice("category", "iss.properties.commandJob.column.category");
		// Keys are translated before sorting, so the choices appear in alphabetical order of the
		// user's language rather than of the keys.
		String [] categoryLabelKeys = CommandJobCategory.getStatusLabelKeys();
		String [] categoryLabels = new String[categoryLabelKeys.length];
		for(int i=0;i<categoryLabelKeys.length;i++)
		{
			categoryLabels[i] = I18n.getInstance().getI18n(categoryLabelKeys[i]);
		}
		Arrays.sort(categoryLabels);
		for(int i=0;i<categoryLabels.length;i++)
		{
			categoryFilterUI.addChoice(categoryLabels[i]);
		}
		return categoryFilterUI;
	}
	/**
	 * Create a multiple choice filter ui field for commandJob status column
	 */
	protected MultiChoiceFilterUI buildStatusFilterUI(FilterFactory filterFactory) {
		FixedValueCellRenderer statusRenderer = new FixedValueCellRenderer();

		MultiChoiceFilterUI statusFilterUI = filterFactory.createMultiChoice("status", "iss.properties.commandJob.column.status");
		// The status choices are Integer status codes ordered by their string keys; the renderer
		// maps each code to its display name and icon so the dropdown shows text and icons rather
		// than numbers.
		String [] statusLabels = ActionJobConstants.getAllStatusStringKeys();
		Arrays.sort(statusLabels);
		for(int i=0;i<statusLabels.length;i++)
		{
			Integer status = ActionJobConstants.getStatusInt(statusLabels[i]);
			statusFilterUI.addChoice(status);
			statusRenderer.addDisplayValue(status, ActionJobConstants.getStatusName(status), CommandJobStatusRenderer.getIcon(status.intValue()));
		}
		statusFilterUI.setCellRenderer(statusRenderer);
		return statusFilterUI;
	}

	/**
	 * Create a multiple choice filter ui field for commandJob Command column
	 */
	protected MultiChoiceFilterUI buildCommandFilterUI(FilterFactory filterFactory) {
		MultiChoiceFilterUI categoryFilterUI = filterFactory.createMultiChoice("command", "iss.properties.commandJob.column.command");
		String [] commandLabels = CommandConstants.getAllCommandNames();
		Arrays.sort(commandLabels);
		for(int i=0;i<commandLabels.length;i++)
		{
			categoryFilterUI.addChoice(commandLabels[i]);
		}
		return categoryFilterUI;
	}

	/**
	 * Calculate the default divider location
	 * @param mainWindowHeight
	 */
	private int calculateDividerLocation(double mainWindowHeight)
	{
		// Example: a main window 800 pixels high gives 440; a height of 1001 gives 550.55, which
		// intValue truncates to 550.
		double perHeight = 0.55;		//The table upto 55% space of the mainWindow
		Double spliterLocation = new Double(mainWindowHeight*perHeight);
		int finalLocation = spliterLocation.intValue();
		return finalLocation;
	}

	protected JComponent getView() {
		// The split pane is built only on the first call and the same instance is returned
		// afterwards, so the divider position comes from the main window height at that first
		// call.
		if (theCommandJobPanel == null) {
			int spliterLocation = calculateDividerLocation(context.getMainWindow().getHeight());
			theCommandJobPanel = new BorderlessSplitPane(JSplitPane.VERTICAL_SPLIT);
			// A resize weight of 1 gives all extra height to the table and none to the detail pane
			// when the split pane grows.
			theCommandJobPanel.setResizeWeight(1);
			theCommandJobPanel.setTopComponent(filterTable);
			theCommandJobPanel.setBottomComponent(detailPanel);
			theCommandJobPanel.setDividerLocation(spliterLocation);
			theCommandJobPanel.setFocusable(false);
			// Clearing this input map drops the split pane's own keyboard bindings that would
			// otherwise apply while a child component has focus.
			theCommandJobPanel.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
			theCommandJobPanel.setVisible(true);
			theCommandJobPanel.setOneTouchExpandable(false);
			theCommandJobPanel.setContinuousLayout(true);
		}
		return theCommandJobPanel;
	}

	public JComponent getFocusableComponent() {
		return filterTable;
	}

	/**
	 * Replaces the whole table contents; rows may be AbstractCommand or QuartzTriggerFiredRecord
	 * objects, as handled by getSelectedCommand and valueChanged.
	 */
	public void setTable(List rawCommandList) {
		commandJobTableModel.setModelList(rawCommandList);
	}

	/**
	 * Start of the displayed period: local midnight of the day lying the configured number of days
	 * back.
	 */
	public Date getBeginDate() {
		return getBeginDate(getNumDays());
	}

	private int getNumDays() {
		int days = DEFAULT_DAYS_DISPLAY;
		// Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
		// setting, so both cases fall back to DEFAULT_DAYS_DISPLAY of 7.
		try {
			days = Integer.parseInt(context.getConfig("/iss/console/commandjob/display/@value"));
		}catch(NumberFormatException ex) {}
		return days;
	}

	private Date getBeginDate(int numDaysAgo) {
		// set the begin date based on the difference in days
		Calendar nowCalendar = new GregorianCalendar();
		// The year/month/day constructor drops the time of day, leaving local midnight of today in
		// the default time zone.
		Calendar midnightCalendar = new GregorianCalendar(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH));
		// Example: at 14:30 on day D with numDaysAgo 7 the result is 00:00 on day D-7, so the
		// window covers seven full days plus today.
		midnightCalendar.add(Calendar.DAY_OF_MONTH, -1 * numDaysAgo);
		return midnightCalendar.getTime();
	}

	protected FilterTable createFilterTable(File viewDirectory,
			AbstractTableModel tableModel, FilterTableViewState state,
			List<AbstractFilterUI> filterUIList) {
		FilterTable table = ContentController.createFilterTable(context, viewDirectory, tableModel, filterUIList);
		// The saved view state is restored before renderers and actions are set up.
		table.restoreState(state);
		setColumnRenderers(table);

		I18n i18n = I18n.getInstance();
		Action editCommandAction = new EditCommandJobAction(i18n.getI18n(OPEN),
				context,this);
		Action rerunCommandAction = new RerunCommandJobAction(i18n
				.getI18n(RERUN), context,this);
		Action pauseCommandAction = new PauseCommandJobAction(i18n
				.getI18n(PAUSE), context,this);
		Action resumeCommandAction = new ResumeCommandJobAction(i18n
				.getI18n(RESUME), context,this);
		Action cancelCommandAction = new CancelCommandJobAction(i18n
				.getI18n(CANCEL), context,this);
		Action forceUpdateCommandAction = new ForceUpdateForUnknownStateAction(i18n.getI18n(FORCE_UPDATE), context, this);
		Action getLogsCommandAction = new ViewLogsCommandJobAction(i18n.getI18n(GET_LOGS), context, this);
		Action detailsCommandAction = new MonitorXPUCommandJobAction(i18n.getI18n(DETAILS), context, this);
		// add actions to action map
		table.getActionMap().put("iss.menu.object.open", editCommandAction);
		table.getActionMap().put(RERUN, rerunCommandAction);
		table.getActionMap().put(PAUSE, pauseCommandAction);
		table.getActionMap().put(RESUME, resumeCommandAction);
		table.getActionMap().put(CANCEL, cancelCommandAction);
		table.getActionMap().put(DETAILS, detailsCommandAction);
		table.getActionMap().put(GET_LOGS, getLogsCommandAction);
		table.getActionMap().put(FORCE_UPDATE,forceUpdateCommandAction);
		setColumnRenderers(table);
		return table;
	}

	public BaseCommand getSelectedCommand() {
		// The selected visual row is translated through sorting and filtering to a model row; a
		// plain command row is returned as is, a Quartz firing record yields its job's command,
		// and no selection or any other row type gives null.
		int selectedRow = filterTable.getSelectedRow();
		if (selectedRow > -1) {
        	final int modelIndex = filterTable.translateVisualRow(selectedRow);
        	if (commandJobTableModel.get(modelIndex) instanceof net.talvomex.rssp.entity.AbstractCommand)
        	{
        		return (AbstractCommand)commandJobTableModel.get(modelIndex);
        	}

        	if (commandJobTableModel.get(modelIndex) instanceof QuartzTriggerFiredRecord)
        	{
        		return ((QuartzTriggerFiredRecord)commandJobTableModel.get(modelIndex)).getJob().getCommand();
        	}
		}
		return null;
	}


	private void setColumnRenderers(FilterTable table) {
		// The status, object, start time and progress columns get their own renderers, while the
		// category, command and scheduled-by columns share this one row-highlighting renderer.
		RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();
		TableColumnModel model = table.getColumnModel();
		model.getColumn(commandJobTableModel.getCategoryModelIndex()).setCellRenderer(renderer);
		model.getColumn(commandJobTableModel.getStatusModelIndex()).setCellRenderer(new CommandJobStatusRenderer());
		model.getColumn(commandJobTableModel.getCommandModelIndex()).setCellRenderer(renderer);
		model.getColumn(commandJobTableModel.getObjectModelIndex()).setCellRenderer(new CommandJobObjectRenderer());
		model.getColumn(commandJobTableModel.getScheduledByIndex()).setCellRenderer(renderer);
		model.getColumn(commandJobTableModel.getStartTimeModelIndex()).setCellRenderer(new RowHighlightDateCellRenderer(context));
		model.getColumn(commandJobTableModel.getProgressModelIndex()).setCellRenderer(new CommandJobProgressRenderer());
	}

	/**
	 * This method is added to notify the table about the change to user properties.
	 * @param key
	 */
	public void configChanged(String key) {

		// grid lines or font size changed
		if(key.equals("/iss/console/base/tables/gridlines/@show") ||
				key.equals("/iss/console/base/tables/gridlines/@color") ||
				key.equals("/iss/console/base/tables/@fontSize")) {
				ContentController.updateTable(filterTable.getTable(), context);
		}
		// Date format is changed then re render the table.
		else if(key.equals("/iss/console/base/time/@format") ||
				key.equals("/iss/console/base/time/@zone")) {
			// Only the date cells are re-rendered for a format or zone change; keys not listed
			// here are ignored.
			ContentController.updateDateTableCellRenderers(filterTable.getTable());
		}
	}

	/**
	 * Exposes the table's action map, which holds the job actions registered in createFilterTable.
	 */
	public ActionMap getActionMap() {
		return filterTable.getActionMap();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		final JPopupMenu menu = (JPopupMenu)e.getSource();
		// The menu is emptied and refilled on every opening, so it always lists the same eight
		// actions in a fixed order before the action enable rules are applied to it.
		menu.removeAll();
		menu.add(filterTable.getActionMap().get("iss.menu.object.open"));
		menu.add(filterTable.getActionMap().get(RERUN));
		menu.add(filterTable.getActionMap().get(PAUSE));
		menu.add(filterTable.getActionMap().get(RESUME));
		menu.add(filterTable.getActionMap().get(CANCEL));
		menu.add(filterTable.getActionMap().get(DETAILS));
		menu.add(filterTable.getActionMap().get(GET_LOGS));
		menu.add(filterTable.getActionMap().get(FORCE_UPDATE));
		AppMenuBar.evaluateActionEnableRules(menu);
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

	public void popupMenuCanceled(PopupMenuEvent e) {}

	/**
	 * Called by the selection model of the filter table.
	 * 
	 * When a row is selected, the detail panel is rebuilt for the selected
	 * command; when nothing is selected, the detail panel is cleared.
	 */
	public void valueChanged(ListSelectionEvent e) {

		int selectedRow = filterTable.getSelectedRow();

		if (selectedRow>-1)
		{
			final int modelIndex = filterTable.translateVisualRow(selectedRow);

			// Details are rebuilt only once the selection has settled on both the event and the
			// selection model, so dragging across rows does not refetch for every row passed over.
			if ( !e.getValueIsAdjusting()
					&& !filterTable.getSelectionModel().getValueIsAdjusting()
					&& modelIndex > -1
					&& filterTable.getSelectedRows().length > 0) {

				// Dispatch is by the row's runtime type; TaskCommand is tested first, and any row
				// that is neither a TaskCommand nor a Quartz firing record is treated as an
				// AbstractCommand.
				Object command = commandJobTableModel.get(modelIndex);
				if ( command instanceof TaskCommand) {
					TaskCommand taskCommand = (TaskCommand)command;
					createTaskCommandDetails(taskCommand);
				}
				else if ( command instanceof QuartzTriggerFiredRecord){
					try {
						createQuartzCommandDetails(((QuartzTriggerFiredRecord)command));
					} catch (ServiceException e1) {
						// A broker failure while collecting Quartz details is only logged, and the
						// previously shown detail pane stays in place.
						Logger.getLogger(getClass()).error(e1,e1);
					}
				}
				else {
					createAbstractCommandDetails((AbstractCommand)command,modelIndex);
				}
			}

		} else {
			clearDetailPanel();
		}

	}

	private void createQuartzCommandDetails(QuartzTriggerFiredRecord record) throws ServiceException
	{
		QuartzBaseCommand command  = record.getJob().getCommand();
		// Only report schedules and analysis export schedules rebuild the pane; for any other
		// scheduled command type the existing details stay and are just repainted.
		if(command instanceof ReportSchedule)
		{
			ReportTemplate template = (ReportTemplate)command.getCommandObject();
			File templateDirectory = context.getSiteProtectorRepository().getReportTemplatesDirectory();
			String templateName = template.getI18n(template.getTemplateName(), templateDirectory);
			ArrayList<Pair> detailPairs =  collectNameValuePairs(record, command);
			reCreateDetail(CommandJobDetailBuilder.buildCustomDetailPanel(context, detailPairs), true);
			String title = detailPanel.getTitleAt(0);
			// reCreateDetail leaves a single tab at index 0, so its title becomes the Details
			// label followed by "-" and the template name.
			detailPanel.setTitleAt(0, title+"-"+templateName);
			
		}else if(command instanceof AnalysisDataExportSchedule){
			ArrayList<Pair> detailPairs =  collectNameValuePairs(record, command);
			reCreateDetail(CommandJobDetailBuilder.buildCustomDetailPanel(context, detailPairs), true);
			
		}
		repaintDetails();
	}
	
	private ArrayList<Pair> collectNameValuePairs(
			QuartzTriggerFiredRecord record, QuartzBaseCommand command) throws ServiceException {
		// Rows are built in display order: status and command name first, then type-specific rows;
		// for any other command type only those two rows are returned.
		ArrayList<Pair> nameValueList = new ArrayList<Pair>();
		nameValueList.add(new Pair(I18n.getInstance().getI18n("CommandJobDetailPanel.status"), record.getStatus()));
		nameValueList.add(new Pair(I18n.getInstance().getI18n("CommandJobDetailPanel.command"), CommandConstants.getName(command.getCommandId())));
		
		if(command instanceof ReportSchedule){
		
			//Report template name
			ReportTemplate template = (ReportTemplate)command.getCommandObject();
			File templateDirectory = context.getSiteProtectorRepository().getReportTemplatesDirectory();
			String templateName = template.getI18n(template.getTemplateName(), templateDirectory);
			nameValueList.add(new Pair(I18n.getInstance().getI18n("CommandJobDetailPanel.report.template.title"), templateName));
			
			//report name, linking to the report once it has completed
			ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class,true);			
			// The report is looked up for every firing, but it becomes a clickable link only when
			// the run completed and a report was found; otherwise the plain report name is shown.
			final Report report = broker.findReport(record);
			if (record.getStatus().equals(QuartzJobStatus.COMPLETED) && report != null)
			{
				HyperlinkLabel label = new HyperlinkLabel(((ReportSchedule)command).getReportSettings().getReportName(), new AbstractAction() 
				{
					public void actionPerformed(ActionEvent e) {					
						// Clicking opens a report viewer in a new tab for the current site and
						// loads the found report into it.
						ReportViewerNavigationObject navObj = new ReportViewerNavigationObject(context.getCurrentSite(), ((ReportSchedule)command).getReportSettings().getReportName());
						ReportViewerContentController viewer =  (ReportViewerContentController)context.navigateInNewTab(navObj, false);
						ReportLoaderImpl loader = new ReportLoaderImpl(report);
						viewer.loadReport(loader);
					}
				});				
				nameValueList.add(new Pair(I18n.getInstance().getI18n("CommandJobDetailPanel.report.title"), label));
			}
			else
			{
				nameValueList.add(new Pair(I18n.getInstance().getI18n("CommandJobDetailPanel.report.title"), ((ReportSchedule)command).getReportSettings().getReportName()));
			}
			nameValueList.add(new Pair(I18n.getInstance().getI18n("CommandJobDetailPanel.runTime"),  getFormattedDate(record.getFireTime())));
			nameValueList.add(new Pair(I18n.getInstance().getI18n("CommandJobDetailPanel.report.job.comment"), record.getComments()));
		}else if(command instanceof AnalysisDataExportSchedule){
			// Target Root group name
			PersistenceView persistenceView = ((AnalysisDataExportSchedule)command).getAnalysisExportParameters(context).getPersistenceView();
			// The export's persisted view names a managed object whose node ID identifies the root
			// group, and that group's full path is shown as the target group.
			ManagedObjectDescriptor desc = new ManagedObjectDescriptor(persistenceView.getManagedObject());
			Group group = context.getAppBusinessModel().getGroup(
					context.getCurrentSite(), desc.getNodeID()); // root
			String targetGroupPath = context.getGroupPath(context.getCurrentSite(), group.getId());
			nameValueList.add(new Pair(I18n.getInstance().getI18n("AnalysisDataExport.Details.TargerGroup"), targetGroupPath));
			
			// Target View name
			nameValueList.add(new Pair(I18n.getInstance().getI18n("AnalysisDataExport.Details.TargetView"), persistenceView.getDescription()));
			
			nameValueList.add(new Pair(I18n.getInstance().getI18n("CommandJobDetailPanel.runTime"),  getFormattedDate(record.getFireTime())));	
		}
		
		return nameValueList;
	}
	
	private String getFormattedDate( Date date )
    {
    	// Formats with the configured time pattern and the current time zone, falling back to
    	// "yyyy-MM-dd HH:mm:ss zzz" and GMT when either is null.
    	String dateFormatPattern = context.getConfig("/iss/console/base/time/@format");
    	TimeZone timeZone = context.getCurrentTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat();

	  	if (dateFormatPattern == null) {
	  		sdf.applyPattern("yyyy-MM-dd HH:mm:ss zzz");
	  	} else {
	  		sdf.applyPattern(dateFormatPattern);
	  	}

	  	if (timeZone == null) {
	  		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	  	} else {
	  		sdf.setTimeZone(timeZone);
	  	}

	  	return sdf.format(date);
    }

	private void createAbstractCommandDetails(AbstractCommand command,
			int modelIndex) {
		// Refetches the command so the details reflect the server's current state; if the fetch
		// fails refetchCommandJob returns null and updatedTableModelWithCommand falls back to the
		// row already in the model.
		AbstractCommand abstractCommand = refetchCommandJob(command);
		// The fresh copy also replaces the table row, so the row and the detail pane show the same
		// data.
		abstractCommand = (AbstractCommand)updatedTableModelWithCommand(modelIndex, abstractCommand);
		cachedCommandOperator = (AbstractCommandOperator) abstractCommand.getCommandOperator();
		reCreateDetail(cachedCommandOperator.getDetailUI(context, abstractCommand), true);
		repaintDetails();
	}

	private void reCreateDetail(JComponent newDetails, boolean inScrollPane) {
		// Every call discards all tabs, so callers that add further tabs must do so after this
		// call.
		detailPanel.removeAll();
		if(inScrollPane) {
			detailPanel.add(I18nCommon.DETAILS.getString(), new BorderlessScrollPane(newDetails));
		} else {
			detailPanel.add(I18nCommon.DETAILS.getString(), newDetails);
		}
	}

	/**
	 * Repaints the detail panel.
	 */
	protected void repaintDetails() {
		// revalidate lays the tabs out again after components were removed and added, and repaint
		// then redraws them.
		detailPanel.revalidate();
		detailPanel.repaint();
	}

	private void createTaskCommandDetails(AbstractCommand command) {
		TaskCommand taskCommand = (TaskCommand)command;
		// Null is passed for both the active and the finished flag; on a broker error getSubtasks
		// returns an empty list, so the task shows no subtasks.
		List subtasks = getSubtasks(taskCommand.getTaskId(),taskCommand.getInstanceId(),null, null);
		taskCommand.setSubtasks(subtasks);
		TaskCommandOperator taskCommandOperator = (TaskCommandOperator)taskCommand.getCommandOperator();
		// The operator's transforms run on the subtask list before the detail UI is built from the
		// command.
		taskCommandOperator.applyTransformsSubtasks(context, taskCommand.getSubtasks());
		cachedCommandOperator = taskCommandOperator;
		reCreateDetail(cachedCommandOperator.getDetailUI(context, command), true);
		String title = detailPanel.getTitleAt(0);
		detailPanel.setTitleAt(0, title+"-"+((TaskCommand)command).getLabel());

		JComponent activityComponent = null;
		TaskCommandActivityPanel activityPanel = null;
		// Activity panels are reused per task identifier, and each is refilled with the freshly
		// fetched subtasks.
		if (activityPanelMap.containsKey(command.getUniqueIdentifier())) {
			activityPanel = (TaskCommandActivityPanel)activityPanelMap.get(command.getUniqueIdentifier());
		} else {
			activityPanel = new TaskCommandActivityPanel(context);
			activityPanelMap.put(command.getUniqueIdentifier(), activityPanel);
		}
		activityPanel.setTable(taskCommand.getSubtasks());
		activityComponent = activityPanel.getView();
		// Adds a second tab after the Details tab created by reCreateDetail.
		detailPanel.add(I18n.getInstance().getI18n("TaskCommand.SubtaskDetails"), activityComponent);
		repaintDetails();
	}

	protected Object updatedTableModelWithCommand(int modelIndex,AbstractCommand abstractCommand) {
		// A non-null refetched command is written into the model row and returned; with null the
		// current row object is returned unchanged.
		if ( abstractCommand != null ) {
			commandJobTableModel.set(modelIndex, abstractCommand);
			return abstractCommand;
		} else {
			return commandJobTableModel.get(modelIndex);
		}
	}

	protected void clearDetailPanel() {
		// The empty placeholder is added without a scroll pane.
		reCreateDetail(CommandJobDetailBuilder.buildEmptyDetailPanel(), false);
		repaintDetails();
		// No operator is cached while nothing is selected.
		cachedCommandOperator = null;
	}

	protected AbstractCommand refetchCommandJob(AbstractCommand abstractCommand) {
		// The command is looked up again by its unique identifier through the CommandBroker; on a
		// ServiceException the error is shown to the user and null is returned instead of
		// throwing.
		Object actionJobID = abstractCommand.getUniqueIdentifier();
		CommandBroker broker = null;
		try {
			broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, true);
			return broker.getCommandJobForActionJobID(actionJobID);
		} catch ( ServiceException se ) {
			context.showError(se);
			return null;
		}
	}

	protected List getSubtasks(String taskId, String instanceId, Integer activeFlag, Integer finishedFlag) {
		// Starts as the empty list so that a failed call still returns a non-null list.
		List subtasks = Collections.EMPTY_LIST;
		try {
			CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, true);
			subtasks = broker.getSubtasks(taskId,instanceId,activeFlag,finishedFlag);
		} catch ( ServiceException se ) {
			context.showError(se);
		}
		return subtasks;
	}

	/**
	 * Asks the server to run the task instance again; failures are shown through the context and
	 * not thrown, so callers get no indication of the outcome.
	 */
	protected void rerunTask(String taskId, String instanceId) {
		try {
			CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, true);
			broker.rerunTask(taskId, instanceId);
		} catch ( ServiceException se ) {
			context.showError(se);
		}
	}

	/**
	 * Sends the new status for the task command to the server; errors are shown through the
	 * context and not thrown.
	 */
	protected void setStatusTask(TaskCommand taskCommand, Integer status) {
		try {
			CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, true);
			broker.setStatusTask(taskCommand, status);
		} catch ( ServiceException se ) {
			context.showError(se);
		}
	}

	/**
	 * Forwards the message unchanged to the JMS handler created in the constructor.
	 */
	public void onMessage(SiteMemento site, IssMessage message) {
		jmsHandler.onMessage(site, message);
	}

	protected void refresh() {
		refreshCommandJobs();
	}

	/**
	 * The returned state can be passed to the constructor's state argument, which restores it into
	 * a new table.
	 */
	public FilterTableViewState getFilterTableState() {
		return filterTable.getState();
	}

	public void refreshCommandJobs() {
		// Refreshes only when the active content controller is a properties controller whose
		// selected property sheet is a CommandJobContentController; in any other case the call
		// does nothing.
		ContentController current = context.getActiveContentController();
		if (current instanceof PropertiesContentController) {
			PropertiesContentController pController =(PropertiesContentController) current;
			PropertySheetContentController psController=pController.getSelectedPropertySheetController();
			if(psController instanceof CommandJobContentController)
			{
				CommandJobContentController cmmdController=(CommandJobContentController)psController;
				cmmdController.refresh();
			}
		}
	}
}
