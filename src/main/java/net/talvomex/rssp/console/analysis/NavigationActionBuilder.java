/*
 * Builds the navigation actions an analysis table offers, then picks the ones that apply to the
 * current view. The constructor reads every ".navigation" file in the controller's analysis view
 * directory into an XMLNavigationObject and wraps each one in a DefaultAnalysisNavigationAction.
 * It then appends the source and target DNS actions, and the list is kept for the life of the
 * builder. getVisibleActions checks each stored action against the view's flags, its view kind,
 * the selection mode and the names of the columns not hidden in the table, and groups the actions
 * that pass by type.
 */
package net.talvomex.rssp.console.analysis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;

import net.talvomex.rssp.console.analysis.io.NavigationTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLNavigationObject;
import net.talvomex.rssp.console.analysis.io.XMLNavigationReader;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.util.CustomFilenameFilter;

/**
 * The NavigationActionBuilder is responsible for interrogating an
 * AnalysisContentController and building the set of NavigationActions
 * available from it.
 * 
 */
public class NavigationActionBuilder {

    /**
     * Stores an AnalysisContentController.
     */
    private AnalysisContentController controller;

    /**
     * Stores a list of all possible NavigationActions.
     */
    ArrayList allNavActions = new ArrayList();

    /**
     * Constructs a NavigationActionBuilder.
     * 
     * @param multipleSelection
     *            boolean
     * @param analysisController
     *            AnalysisContentController
     */
    public NavigationActionBuilder(boolean multipleSelection,
            AnalysisContentController analysisController) {
        // This field must be set before createActions runs, because getFileList reads the
        // directory from the field and not from the parameter.
        this.controller = analysisController;
        allNavActions = createActions(multipleSelection,
                analysisController);
    }

    /**
     * Initial construction of all NavigationActions.
     * 
     * @param multipleSelection
     *            boolean
     * @param analysisController
     *            AnalysisContentController
     * @return List
     */
    private ArrayList createActions(boolean multipleSelection,
            AnalysisContentController analysisController) {

        ArrayList actionList = new ArrayList();

        XMLNavigationObject navObj = null;
        File xmlFile = null;
        File[] fileArray = null;

        XMLNavigationReader reader = new XMLNavigationReader();

        fileArray = getFileList();

        // Step through the list of native navigation files
        for (int i = 0, len = fileArray.length; i < len; i++) {
            // A file that fails translation only has its nested message printed to stderr and is
            // skipped, so the remaining files still load.
            try {
                xmlFile = fileArray[i];
                navObj = reader.read(xmlFile);
                // File actions keep the order that listFiles returns, and the DNS actions added
                // below come after them.
                actionList.add(new DefaultAnalysisNavigationAction(navObj,
                        multipleSelection, analysisController));
            } catch (NavigationTranslationException ntE) {
                Throwable nested = ntE.getNestedException();
                System.err.println(nested.getLocalizedMessage());
            }
        }

        // Add the DNS Navigation Actions
        actionList.add(new SourceDNSNavigationAction(multipleSelection,
                analysisController));
        // Both DNS actions are added whether or not any navigation file was found or could be
        // read.
        actionList.add(new TargetDNSNavigationAction(multipleSelection,
                analysisController));

        return actionList;
    }

    /**
     * Get the list of native navigation file objects.
     * 
     * @return File[]
     */
    private File[] getFileList() {
        File[] fileArray = null;
        File analysisDir = null;
        CustomFilenameFilter filter = null;

        filter = new CustomFilenameFilter(".navigation");
        analysisDir = controller.getAnalysisViewDirectory();

        fileArray = analysisDir.listFiles(filter);
        return fileArray;
    }

    /**
     * Go through the allActions list and return a Map of action type to list of
     * actions suitable for the current PersistenceView.
     * 
     * @param multipleSelection
     *            boolean
     * @param analysisController
     *            AnalysisContentController
     * @return Map
     */
    public Map<String, ArrayList> getVisibleActions(boolean multipleSelection,
            AnalysisContentController analysisController) {

        // With no selected row or no view, an empty map is returned rather than null, so callers
        // can iterate the result without a check.
        if (analysisController.getSelectedRowCount() >= 1
                && analysisController.getPersistenceView() != null) {

            DefaultAnalysisNavigationAction action = null;

            PersistenceView view = analysisController.getPersistenceView();

            List<String> visibleColumns = getVisibleColumnDatabaseNames(controller);

            Map<String, ArrayList> visibleActions = new HashMap<String, ArrayList>();

            boolean actionIsVisible = false;

            Iterator i = allNavActions.iterator();

            while (i.hasNext()) {
                action = (DefaultAnalysisNavigationAction) i.next();

                // The visibility test gets the view, the column names that are actually shown, the
                // view's flags, the selection mode and the six view-kind booleans taken from the
                // view.
                actionIsVisible = action.isVisible(view, visibleColumns, view
                        .getFlags(), multipleSelection, view.isVulnView(), view
                        .isEventView(), view.isAppMonitoringView(), view
                        .isAppScanView(), view.isFileIntegrityView(), view
                        .isVirtualView());

                if (actionIsVisible) {

                    // This changes the shared action in place, so its question text follows the
                    // selection mode of the most recent call.
                    action.setActionQuestion(multipleSelection);

                    // Actions are grouped into one list per type. For example, two visible actions
                    // of type "X" give a single "X" entry holding both.
                    ArrayList list = visibleActions.get(action.getType());

                    if (list == null) {
                        list = new ArrayList();
                    }

                    // check action has not already been added before adding it
                    // again
                    if (!list.contains(action)) {
                        // The contains check keeps an action from appearing twice in its type's
                        // list.
                        list.add(action);
                    }

                    // Putting the list back on every pass stores the newly created list the first
                    // time and is harmless for a list that is already there.
                    visibleActions.put(action.getType(), list);
                }
            }

            return visibleActions;
        }
        return new HashMap<String, ArrayList>();
    }

    private List<String> getVisibleColumnDatabaseNames(
            AnalysisContentController controller) {

        // Each hidden TableColumn's identifier is cast to ObservanceColumn, so the table must be
        // built with ObservanceColumn identifiers.
        List hiddenTableColumns = controller.getHiddenColumns();
        List<ObservanceColumn> hiddenColumns = new ArrayList<ObservanceColumn>();
        TableColumn tableColumn;
        for (Iterator iterator = hiddenTableColumns.iterator(); iterator
                .hasNext();) {
            tableColumn = (TableColumn) iterator.next();
            hiddenColumns.add((ObservanceColumn) tableColumn.getIdentifier());
        }

        List<ObservanceColumn> columns = controller.getPersistenceView()
                .getVisibleColumns(true);

        List<String> visibleColumns = new ArrayList<String>();

        // Columns the view marks visible but the user has hidden are dropped. For example, if the
        // view shows A, B and C and B is hidden, the result is the database names of A and C.
        for (ObservanceColumn column : columns) {
            if (!hiddenColumns.contains(column)) {
                visibleColumns.add(column.getDatabaseName());
            }
        }

        return visibleColumns;

    }

}
