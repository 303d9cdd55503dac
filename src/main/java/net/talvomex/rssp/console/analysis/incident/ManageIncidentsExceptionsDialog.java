/*
 * A Swing dialog that lists site filters from a remote analysis broker within a date range and
 * lets the user add, edit and delete them. The constructor builds the content first: the date
 * panel and three category check boxes, whose initial states come from console configuration, then
 * the filter table with its selection listener, then the dialog buttons. Loading goes from
 * loadSiteRulesClicked or refreshExceptionsTablePanel through populateSiteRules and getSiteFilters
 * into the table model's reLoad. Selection changes in the table switch the edit and delete actions
 * on or off. saveFlagStates writes the check box states back to the same configuration keys that
 * construction reads.
 */
package net.talvomex.rssp.console.analysis.incident;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.gui.table.filter.AbstractFilterUI;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.analysis.exceptions.CommonSiteRuleException;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.PersistenceViewImpl;
import net.talvomex.rssp.entity.SiteFilter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.utils.GMTTimestamp;

import org.apache.log4j.Logger;

public class ManageIncidentsExceptionsDialog implements ListSelectionListener {

    /**
     * Preferred size handed to the dialog in the constructor, 580 by 480 pixels.
     */
    private Dimension INITIAL_DIMENSIONS = new Dimension(580, 480);

    private ExceptionsFilterTableModel tableModel;
    private FilterTable filterTable;
    private Action addAction;
    private Action editAction;
    private Action deleteAction;
    protected Logger trace = Logger.getLogger(ManageIncidentsExceptionsDialog.class);
    private IncidentDatePanel datePanel;
    private JCheckBox incidentsCheckBox;
    private JCheckBox exceptionsCheckBox;
    private JCheckBox attackPatternsCheckBox;
    /**
     * Held for callers through isCanceled and setCanceled; the dialog's own actions never change
     * it.
     */
    private boolean canceled = false;
    private AnalysisContentController analysisController;
    private StandardDialog dialog;
    /**
     * The three flags hold the configured starting states of the category check boxes. They are
     * set once in createFlagPanel and are not updated when the boxes change, so current choices
     * must be read through getIncidentFlag and its siblings.
     */
    private boolean incidentFlag = false;
    private boolean exceptionFlag = false;
    private boolean attackPatternFlag = false;

    /***************************************************************************
     * @param analysisController
     */
    public ManageIncidentsExceptionsDialog(AnalysisContentController analysisController) {
        this.analysisController = analysisController;
        // createDialogPanel runs as an argument before createStandardDialog returns, so datePanel,
        // the check boxes and filterTable all exist before the field dialog is assigned.
        // createRightSideActions on the next line needs that assigned dialog.
        this.dialog = StandardDialog.createStandardDialog(analysisController.getContext().getMainWindow(),
                createDialogPanel());
        this.dialog.setButtons(createLeftSideActions(), createRightSideActions(dialog));
        this.dialog.setTitle(analysisController.getI18nString("ViewAllExceptionString.Title"));
        this.dialog.setPreferredSize(INITIAL_DIMENSIONS);
    }

    public int showDialog() {
        // An initial load happens only when at least one category was enabled in configuration;
        // otherwise the table stays empty until Load is pressed. Going through
        // loadSiteRulesClicked means invalid dates produce an error message instead of a query.
        if (incidentFlag || exceptionFlag || attackPatternFlag) {
            loadSiteRulesClicked();
        }
        return dialog.showDialog();
    }

    private JComponent createDialogPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(createFilterPanel(), BorderLayout.NORTH);
        panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.CENTER);
        panel.add(createExceptionsTablePanel(), BorderLayout.CENTER);
        // The listener can only be registered here because createExceptionsTablePanel, called just
        // above, is what assigns filterTable.
        ListSelectionModel selectionModel = filterTable.getSelectionModel();
        selectionModel.addListSelectionListener(this);
        return panel;
    }
    
    /***************************************************************************
     * Reads a boolean flag from the console configuration.
     */
    private boolean getSiteFilterFlagFromConfigBundle(String configKey) {
    	// A missing key gives a null string, which the Boolean constructor below turns into false.
    	String flagString = analysisController.getContext().getConfig(configKey);
    	// The Boolean constructor yields true only for the text "true" in any letter case, so
    	// "TRUE" gives true while "yes", "1" or null give false.
    	return new Boolean(flagString);
    }

    private JPanel createFlagPanel() {

        JPanel filterPanel = new JPanel();

        filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));

        filterPanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n(
                "AnalysisPanelFilterView.category")));

        // Reading the flags here, during construction, is what lets showDialog decide whether to
        // load rows at once.
        exceptionFlag = getSiteFilterFlagFromConfigBundle("/iss/console/incident-exception/site-filter/exception-flag/@value");
        attackPatternFlag = getSiteFilterFlagFromConfigBundle("/iss/console/incident-exception/site-filter/attackpattern-flag/@value");
        incidentFlag = getSiteFilterFlagFromConfigBundle("/iss/console/incident-exception/site-filter/incident-flag/@value");

        incidentsCheckBox = new JCheckBox(analysisController
                .getI18nString("AnalysisPanelFilterView.IncidentsLabel"), incidentFlag);

        exceptionsCheckBox = new JCheckBox(analysisController
                .getI18nString("AnalysisPanelFilterView.ExceptionsLabel"), exceptionFlag);

        attackPatternsCheckBox = new JCheckBox(analysisController
                .getI18nString("AnalysisPanelFilterView.AttackPatternsLabel"), attackPatternFlag);

        filterPanel.add(incidentsCheckBox);

        filterPanel.add(exceptionsCheckBox);

        filterPanel.add(attackPatternsCheckBox);

        return filterPanel;

    }

    /**
     * Reloads with the current check boxes and dates but without the date validation and error
     * message that loadSiteRulesClicked performs.
     */
    private void refreshExceptionsTablePanel() {
        populateSiteRules(getStartDate(), getEndDate(), getIncidentFlag(), getExceptionFlag(),
                getAttackPatternFlag());
    }

    private JComponent createExceptionsTablePanel() {

        tableModel = new ExceptionsFilterTableModel(analysisController.getContext());
        // The filter table gets the repository's analysis directory as its save location and the
        // column filters built by getFilterUI.
        filterTable = ContentController.createFilterTable(analysisController.getContext(),
                getSaveDirectory(), tableModel, getFilterUI(tableModel));

        filterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setColumnRenderers(filterTable, tableModel);

        filterTable.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createEmptyBorder(4, 4, 4, 4), new ShadowBorder()));

        return filterTable;

    }

    private ArrayList<AbstractFilterUI> getFilterUI(ExceptionsFilterTableModel model) {

        FilterFactory factory = analysisController.getContext().getFilterFactory();
        ArrayList<AbstractFilterUI> filterList = new ArrayList<AbstractFilterUI>();

        // Each filter is tied to a model column by position, 0 through 5, with the two date
        // filters on columns 3 and 4; the property names and indices must stay in step with the
        // model's column order.
        filterList.add(factory.createRegularExpression("type", model.getColumnNameKey(0)));
        filterList.add(factory.createRegularExpression("name", model.getColumnNameKey(1)));
        filterList.add(factory.createRegularExpression("desc", model.getColumnNameKey(2)));
        filterList.add(factory.createDate("startTime", model.getColumnNameKey(3)));
        filterList.add(factory.createDate("endTime", model.getColumnNameKey(4)));
        filterList.add(factory.createRegularExpression("createdBy", model.getColumnNameKey(5)));

        return filterList;

    }

    private File getSaveDirectory() {

        SiteProtectorRepository repository = analysisController.getContext()
                .getSiteProtectorRepository();

        return repository.getAnalysisDirectory();

    }

    private void setColumnRenderers(FilterTable table, ExceptionsFilterTableModel model) {

        TableColumnModel columnModel = table.getColumnModel();
        RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();
        RowHighlightDateCellRenderer dateRenderer = new RowHighlightDateCellRenderer(
                analysisController.getContext());
        // Column positions come from the model's index getters rather than literals; the start and
        // end date columns use the date renderer, which takes the console context, and the other
        // four share one plain renderer.
        columnModel.getColumn(model.getTypeIndex()).setCellRenderer(renderer);
        columnModel.getColumn(model.getNameIndex()).setCellRenderer(renderer);
        columnModel.getColumn(model.getDescriptionIndex()).setCellRenderer(renderer);
        columnModel.getColumn(model.getStartDateIndex()).setCellRenderer(dateRenderer);
        columnModel.getColumn(model.getEndDateIndex()).setCellRenderer(dateRenderer);
        columnModel.getColumn(model.getCreatedByIndex()).setCellRenderer(renderer);

    }

    private JComponent createFilterPanel() {

        Calendar cal = GregorianCalendar.getInstance();
        // Moves the calendar to the start of today's local date by zeroing hour, minute and
        // second, which becomes the date panel's initial start.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        // The time column for the date panel is looked up under the key "Time" in the cached
        // database name map.
        ObservanceColumn timeCol = analysisController.getAnalysisCache(false)
                .getDatabaseNameMap().get("Time");
        GMTTimestamp startDate = new GMTTimestamp(cal.getTime().getTime());
        // Passing null as the end leaves the range open at the top; getEndDate supplies a
        // far-future value when the panel's end stays null.
        datePanel = new IncidentDatePanel(timeCol, analysisController, startDate, null, false);
        Border etchedBorder = BorderFactory.createEtchedBorder();
        Border titledBorder = BorderFactory.createTitledBorder(etchedBorder, I18n.getInstance()
                .getI18n("ViewAllExceptionsFiltersDialog.filterPanel.Title"));
        datePanel.setBorder(titledBorder);

        JPanel outerPanel = new JPanel();
        // Three columns, preferred, fill and preferred, with the date panel in column 0 and the
        // flag panel in column 2, so the filling middle column pushes the check boxes to the right
        // edge.
        double[][] s = {
                {
                        // Columns
                        TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED },
                {
                        // Rows
                        TableLayout.PREFERRED }
        };

        outerPanel.setLayout(new TableLayout(s));

        outerPanel.add(datePanel, "0,0");
        outerPanel.add(createFlagPanel(), "2,0");

        return outerPanel;

    }

    /**
     * Builds the Add, Edit, Delete and Load buttons; Edit and Delete are kept in fields because
     * valueChanged toggles them, while Load needs no field because it is never disabled.
     */
    private ArrayList<Action> createLeftSideActions() {

        ArrayList<Action> actionList = new ArrayList<Action>();

        addAction = new AbstractAction(I18nCommon.getString(I18nCommon.ADD)) {
            public void actionPerformed(ActionEvent e) {
            	addNewFilterButtonClicked();
            }
        };

        editAction = new AbstractAction(I18nCommon.getString(I18nCommon.EDIT)) {
            public void actionPerformed(ActionEvent e) {
                editExceptionFilterClicked();
            }
        };

        deleteAction = new AbstractAction(I18nCommon.getString(I18nCommon.DELETE)) {
            public void actionPerformed(ActionEvent e) {
                deleteExceptionFilterClicked();
            }
        };

        Action loadAction = new AbstractAction(I18nCommon.getString(I18nCommon.LOAD)) {
            public void actionPerformed(ActionEvent e) {
            	loadSiteRulesClicked();
            }
        };

        addAction.setEnabled(true);
        // Edit and Delete start disabled since no row is selected yet; valueChanged enables them
        // later.
        editAction.setEnabled(false);
        deleteAction.setEnabled(false);

        actionList.add(addAction);
        actionList.add(editAction);
        actionList.add(deleteAction);
        actionList.add(loadAction);

        return actionList;

    }

    private ArrayList<Action> createRightSideActions(StandardDialog dialog) {

        HelpStandardDialog helpAction = new HelpStandardDialog(getClass().getName(),
                analysisController.getContext(), "IncidentExceptionDialog");

        // bind F1 to the help action

        dialog.addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help", helpAction);

        ArrayList<Action> actionList = new ArrayList<Action>();
        // The close actions are cast to ArrayList, so createCloseAction must return that concrete
        // type or this line throws a ClassCastException.
        actionList = (ArrayList<Action>) dialog.createCloseAction();
        actionList.add(helpAction);

        return actionList;

    }

    /**
     * Writes each check box state as "true" or "false" to the same keys createFlagPanel reads, so
     * the next dialog built starts with these choices. Nothing in this class calls it; the owner
     * must call it.
     */
    public void saveFlagStates() {

        analysisController
                .getContext()
                .setConfig(
                        "/iss/console/incident-exception/site-filter/incident-flag/@value",
                        getIncidentFlag().toString());

        analysisController
                .getContext()
                .setConfig(
                        "/iss/console/incident-exception/site-filter/exception-flag/@value",
                        getExceptionFlag().toString());

        analysisController
                .getContext()
                .setConfig(
                        "/iss/console/incident-exception/site-filter/attackpattern-flag/@value",
                        getAttackPatternFlag().toString());

    }

    private void editExceptionFilterClicked() {

        // The edit panel receives a persistence view over the cached observance columns together
        // with the selected filter.
        IncidentExceptionEditPanel incidentExceptionPanel = new IncidentExceptionEditPanel(
        		new PersistenceViewImpl(analysisController.getAnalysisCache(false).getObservanceColumns()), 
        		analysisController,
                getSelectedFilter());

        Action helpAction = analysisController.getContext().getHelpAction(getClass(),
                "ViewAllExceptionFilterDialog.editExceptionFilter");
        StandardDialog standardDialog = StandardDialog.createOkCancelHelp(dialog,
                incidentExceptionPanel, incidentExceptionPanel.getInputVerifier(), helpAction);
        standardDialog.setTitle(I18n.getInstance()
                .getI18n("ManageIncidentsExceptionsDialog.editFilter"));
        // handleOk runs only on OK, but the table is refreshed below on either outcome.
        if (standardDialog.showDialog() == StandardDialog.OK_OPTION) {
            incidentExceptionPanel.handleOk(false);
        }

        refreshExceptionsTablePanel();

    }

    private void loadSiteRulesClicked() {

        // Invalid date ranges stop the load and show the date panel's own message in an error box
        // parented to the table.
        if (!datePanel.isInputValid()) {

            String invalidRanges = datePanel.getInvalidInputMessage();

            JOptionPane.showMessageDialog(filterTable, invalidRanges, I18n.getInstance().getI18n(
                    "AnalysisPanelFilterView.InvalidFilterError"), JOptionPane.ERROR_MESSAGE);

        } else {
            populateSiteRules(getStartDate(), getEndDate(), getIncidentFlag(), getExceptionFlag(),
                    getAttackPatternFlag());

        }

    }

    private Boolean getIncidentFlag() {

        return new Boolean(incidentsCheckBox.isSelected());

    }

    private Boolean getExceptionFlag() {

        return new Boolean(exceptionsCheckBox.isSelected());

    }

    private Boolean getAttackPatternFlag() {

        return new Boolean(attackPatternsCheckBox.isSelected());

    }

    /**
     * Falls back to a far-future moment when the date panel has no end date, so the query is
     * open-ended.
     */
    private Timestamp getEndDate() {
        GMTTimestamp endDate = datePanel.getEndDate();
        
        if (endDate != null) {
            return endDate;
        }

        Calendar now = GregorianCalendar.getInstance();
        // Calendar months count from zero, so the month argument 1 means February; only the year
        // matters for an open range.
        now.set(3000, 1, 1, 0, 0, 0);
        return new GMTTimestamp(now.getTimeInMillis());
    }

    /**
     * Falls back to one month before now when the panel has no start. Because the panel is created
     * with today's midnight as its start, this applies only if the panel reports null later.
     */
    private Timestamp getStartDate() {
        // The date panel's start date is used here when set.
        GMTTimestamp startDate = datePanel.getStartDate();
        if (startDate != null) {
            return startDate;
        }

        Calendar oneMonthAgo = GregorianCalendar.getInstance();
        oneMonthAgo.add(Calendar.MONTH, -1);
        return new GMTTimestamp(oneMonthAgo.getTimeInMillis());
    }

    /**
     * Runs only while Delete is enabled, which valueChanged allows only with a row selected; with
     * no selection getSelectedFilter returns null and the name lookup below would throw.
     */
    private void deleteExceptionFilterClicked() {

        Object[] arr = {
            getSelectedFilter().getSiteFilterName()
        };

        // The localized text takes the filter name as argument {0}.
        JLabel label = new JLabel(MessageFormat.format(I18n.getInstance().getI18n(
                "ManageIncidentsExceptionsDialog.confirmDeleteLong"), arr));

        Icon icon = UIManager.getIcon("OptionPane.warningIcon");

        label.setIcon(icon);

        // Ten-pixel margins on every side of the warning label, which sits in the middle cell 1,1.
        double s[][] = { {
                10, TableLayout.PREFERRED, 10
        }, {
                10, TableLayout.PREFERRED, 10
        } };

        JPanel panel = new JPanel(new TableLayout(s));

        panel.add(label, "1,1");

        Action helpAction = analysisController.getContext().getHelpAction(getClass(),
                "ManageIncidentsExceptionsDialog.confirmDelete");
        // This local dialog shadows the field; this.dialog is passed as its owner.
        StandardDialog dialog = StandardDialog.createOkCancelHelp(this.dialog, panel, null,
                helpAction);
        dialog.setTitle(I18n.getInstance().getI18n("ManageIncidentsExceptionsDialog.confirmDelete"));

        if (dialog.showDialog() == StandardDialog.OK_OPTION) {

            try {
                @SuppressWarnings("unused")
            	int selectedRow = filterTable.getSelectedRow();

                // The table model performs the delete; a CommonSiteRuleException from it is shown
                // with localized title and message rather than propagated.
                tableModel.deleteExceptionFilter(getSelectedFilter());

            } catch (CommonSiteRuleException sre) {
                displayErrorToUser(analysisController
                        .getI18nString("CommonSiteRuleException.Title"), analysisController
                        .getI18nString("CommonSiteRuleException.Msg"), sre);
            }
        }

        // The confirmation dialog is disposed whether the user confirmed or cancelled.
        dialog.dispose();

    }

    private void addNewFilterButtonClicked() {

        // A new, empty FilterCollection is the starting point for the added filter.
        IncidentExceptionEditPanel incidentExceptionPanel = new IncidentExceptionEditPanel(
                analysisController, new FilterCollection(), false);

        Action helpAction = analysisController.getContext().getHelpAction(getClass(),
                "ViewAllExceptionFilterDialogs.addNewFilter");

        StandardDialog standardDialog = StandardDialog.createOkCancelHelp(dialog,
                incidentExceptionPanel, incidentExceptionPanel.getInputVerifier(), helpAction);

        standardDialog.setTitle(I18n.getInstance().getI18n("ViewExceptionDetailString.AddTitle"));

        // As with editing, the panel saves only on OK, and the table is reloaded either way.
        if (standardDialog.showDialog() == StandardDialog.OK_OPTION) {
            incidentExceptionPanel.handleOk(false);
        }

        refreshExceptionsTablePanel();

    }

    /**
     * getSiteFilters catches every exception itself, shows it and returns null, so a failed read
     * arrives here as null data, which is still passed to reLoad.
     */
    public void populateSiteRules(Timestamp startDate, Timestamp endDate, Boolean includeIncidents,
            Boolean includeExceptions, Boolean includeAttackPatterns) {

        ArrayList data = null;

        try {
            // The row limit comes from configuration on each load, so a changed setting takes
            // effect without rebuilding the dialog.
            data = getSiteFilters(startDate, endDate, getMaxSiteFilterRowCount(), includeIncidents,
                    includeExceptions, includeAttackPatterns);
        } catch (CommonSiteRuleException e) {
            analysisController.getContext().showError(e);
        }

        tableModel.reLoad(data);

    }

    /***************************************************************************
     * Reads the configured maximum row count, falling back to 500.
     */
    private Integer getMaxSiteFilterRowCount() {

        Integer rowMax;

        String configRowMaxProperty = analysisController.getContext().getConfig(
                "/iss/console/base/tables/@maxRowCount");
        // The default is assigned first so that a failed parse leaves it in place; for example
        // "1000" gives 1000, while "abc" or a missing key (null) makes the Integer constructor
        // throw NumberFormatException and 500 remains.
        rowMax = new Integer(500);

        try {
            rowMax = new Integer(configRowMaxProperty);
        } catch (NumberFormatException squelched) {
        }

        return rowMax;

    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean b) {
        canceled = b;
    }

    /**
     * Returns the filter behind the selected row, or null when nothing is selected.
     */
    public SiteFilter getSelectedFilter() {

        int selectedRow = filterTable.getSelectedRow();

        if (selectedRow > -1) {
            // The visual row can differ from the model row once the table is filtered or sorted,
            // so it is translated before the model lookup.
            int modelIndex = filterTable.translateVisualRow(selectedRow);
            return tableModel.getSiteFilter(modelIndex);
        }

        return null;

    }

    public void valueChanged(ListSelectionEvent evt) {

        SiteFilter siteFilter = getSelectedFilter();
        int selectedRow = filterTable.getSelectedRow();
        // Each flag defaults to false when no row is selected, so siteFilter, which is then null,
        // is never dereferenced.
        boolean isEditable = (selectedRow == -1) ? false : siteFilter.isEditable();
        boolean itemSelected = (selectedRow != -1);
        boolean isAttackPattern = (itemSelected == false) ? false : siteFilter.isAttackPattern();
        boolean isCreatedByTicketing = (itemSelected == false) ? false : siteFilter
                .isCreatedByTicketing();
        addAction.setEnabled(true);  
        // Edit needs an editable filter that is neither an attack pattern nor created by
        // ticketing, while Delete needs only an editable one; for example a selected editable
        // attack pattern enables Delete but not Edit.
        editAction.setEnabled(itemSelected && isEditable && !isAttackPattern && !isCreatedByTicketing);
        deleteAction.setEnabled(itemSelected && isEditable);      

    }

    /***************************************************************************
     * @param title
     * @param userMsg
     * @param e
     */
    protected void displayErrorToUser(String title, String userMsg, Exception e) {

        // Hands title, message and exception to the console context's error display.
        analysisController.getContext().showError(title, userMsg, e);

    }

    /***************************************************************************
     * Returns the {@link AnalysisBroker}.
     * 
     * @return the {@link AnalysisBroker}, or null if it could not be obtained.
     */
    private AnalysisBroker getAnalysisBroker() {

        AnalysisBroker returnValue;

        try {
            // The broker is fetched from the context on each call rather than cached in a field.
            returnValue = (AnalysisBroker) analysisController.getContext().getRemoteObject(
                    AnalysisBroker.class, true);
        } catch (RemoteSiteException e) {

            // A lookup failure is shown to the user before null is returned.
            analysisController.getContext().showError(e);
            returnValue = null;

        }

        return returnValue;
    }

    /**
     * Returns the broker's filters as a list, or null after showing an error.
     */
    public ArrayList getSiteFilters(Timestamp startDate, Timestamp endDate, Integer maxRows,
            Boolean includeIncidents, Boolean includeExceptions, Boolean includeAttackPatterns)
            throws CommonSiteRuleException {

        // Every exception in this block is caught below, including a NullPointerException when
        // getAnalysisBroker returned null, so callers see null instead of a thrown
        // CommonSiteRuleException.
        try {

            Map allExceptionFilters = null;
            ArrayList allExceptionsList = new ArrayList();

            // The three Boolean flags tell the broker which categories to include, and maxRows
            // caps how many filters it returns.
            allExceptionFilters = getAnalysisBroker().readExceptionFilters(startDate, endDate,
                    maxRows, includeIncidents, includeExceptions, includeAttackPatterns);

            // The list takes the order in which the returned map yields its values; no sorting is
            // done here.
            Iterator iter = allExceptionFilters.values().iterator();
            SiteFilter sFilter = null;
            while (iter.hasNext()) {
                sFilter = (SiteFilter) iter.next();

                allExceptionsList.add(sFilter);
            }

            return allExceptionsList;

        } catch (Exception e) {
            analysisController.getContext().showError(e);
            return null;
        }

    }

}
