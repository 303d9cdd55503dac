/*
 * Opens an editor for the incident exception rule of the category in the single selected analysis
 * row. Two enablers decide enablement: a SiteNodeDescendentActionEnabler and this class's
 * shouldEnable, which needs exactly one selected row and a "Category Name" column. When triggered,
 * it checks MANAGE_INCIDENTS_EXCEPTIONS, reads the row's category value, fetches the site filter
 * of that name through the AnalysisBroker, and shows an IncidentExceptionEditPanel in an
 * OK/Cancel/Help dialog. Changes are applied only on OK.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.incident.IncidentExceptionEditPanel;
import net.talvomex.rssp.console.grouping.SiteNodeDescendentActionEnabler;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.GlobalFilterCreator;
import net.talvomex.rssp.entity.PersistenceViewImpl;
import net.talvomex.rssp.entity.SiteFilter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

public class EditIncidentAction extends BlockableTabAppAction implements ActionEnabler {

    private AnalysisContentController analysisController;

    public EditIncidentAction(String name, AnalysisContentController analysisController) {
        // The name is used as an i18n key, and name + ".description" as the key of the long
        // description.
        super(I18n.getInstance().getI18n(name), analysisController.getContext());
        this.analysisController = analysisController;
        this.enabled = true;

        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));

        addActionEnabler(new SiteNodeDescendentActionEnabler(analysisController.getContext()));
        addActionEnabler(this);
    }

    public boolean shouldEnable() {
        // For example, two selected rows give false, and one selected row with no "Category Name"
        // column gives an index of -1 and so false.
        if (analysisController.getSelectedRowCount(true) == 1) {
            List<AnalysisTableRow> selectedRows = analysisController.getSelectedRows();
            // Guards against a reported count of one while the row list is empty.
            if (selectedRows.size() == 0) {
                return false;
            } else {
                int columnIndex = getColumnIndex("Category Name");
                return columnIndex > -1;
            }
        }

        return false;
    }

    public void actionPerformed(ActionEvent evt) {
        if (context.isPermissionGranted(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS)) {
            editSiteRule();
        } else {
            context.showAccessDenied(PermissionUtil.MANAGE_INCIDENTS_EXCEPTIONS);
        }
    }

    private void editSiteRule() {
        List<AnalysisTableRow> selectedRows = analysisController.getSelectedRows();
        int columnIndex = getColumnIndex("Category Name");
        // With one selected row the unique value is that row's category field, which must be a
        // GlobalFilterCreator.
        GlobalFilterCreator categoryName = (GlobalFilterCreator) getUniqueValueFor(selectedRows,
                columnIndex);
        SiteFilter siteFilter = null;
        try {
            // A ServiceException is only printed, so the panel is then opened with a null site
            // filter.
            siteFilter = getAnalysisBroker().getNamedSiteFilter(categoryName.getName());
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        IncidentExceptionEditPanel incidentExceptionPanel = new IncidentExceptionEditPanel(
                new PersistenceViewImpl(analysisController.getAnalysisCache(false)
                        .getObservanceColumns()), analysisController, siteFilter);
        Action helpAction = analysisController.getContext().getHelpAction(getClass(),
                "EditIncident.editRule");
        StandardDialog standardDialog = StandardDialog.createOkCancelHelp(analysisController
                .getContext().getMainWindow(), incidentExceptionPanel, incidentExceptionPanel
                .getInputVerifier(), helpAction);
        standardDialog.setTitle(I18n.getInstance().getI18n("EditIncident.editRule"));
        if (standardDialog.showDialog() == StandardDialog.OK_OPTION) {
            // handleOk(true) runs only after OK; Cancel discards the edits.
            incidentExceptionPanel.handleOk(true);
        }
    }

    /**
     * Returns the value shared by all rows, compared with equals, or null when any row differs or
     * the list is empty; values X, X, Y return null at the third row.
     */
    private Object getUniqueValueFor(List<AnalysisTableRow> rows, int columnIndex) {
        Object value = null;
        for (int i = 0; i < rows.size(); i++) {
            Object currentValue = rows.get(i).getField(columnIndex);
            if (i == 0) {
                value = currentValue;
            } else {
                if (!value.equals(currentValue)) {
                    return null;
                }
            }
        }
        return value;
    }

    /**
     * Index of the first column whose database name matches, in the order given by
     * getColumns(true), or -1 when none does.
     */
    private int getColumnIndex(String databaseColumnName) {
        List<ObservanceColumn> columns = analysisController.getColumns(true);
        for (int i = 0; i < columns.size(); i++) {
            ObservanceColumn column = columns.get(i);
            if (column.getDatabaseName().equals(databaseColumnName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A RemoteSiteException is shown to the user, and null is returned.
     */
    private AnalysisBroker getAnalysisBroker() {
        try {
            return ((AnalysisBroker) (analysisController.getContext().getRemoteObject(
                    AnalysisBroker.class, true)));
        } catch (RemoteSiteException rse) {
            analysisController.getContext().showError(rse);
        }
        return null;
    }
}
