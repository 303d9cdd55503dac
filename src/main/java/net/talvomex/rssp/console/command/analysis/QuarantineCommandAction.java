/*
 * Adds an analysis-view action that makes sure the source IP column is part of the loaded data
 * before it delegates to AnalysisContextTabAppAction. If the column is not loaded, it finds the
 * view column whose database name equals the localized source IP name, adds it to the persistence
 * view, and reloads the data. It then removes that column from the grid, so the data carries the
 * value while the visible layout stays as it was. A failure during the reload shows an error and
 * ends the action. The action is its own enabler, and its two-argument overload only reports an
 * IllegalStateException.
 */
package net.talvomex.rssp.console.command.analysis;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.command.AnalysisContextTabAppAction;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.i18n.I18nCommon;

import org.apache.log4j.Logger;

public class QuarantineCommandAction extends AnalysisContextTabAppAction
    implements ActionEnabler {

    protected static Logger trace = Logger.getLogger(QuarantineCommandAction.class);

    /**
     * Kept with its concrete type so the action can reach source-IP, persistence-view, grid and
     * reload methods.
     */
    private AnalysisContentController analysisController;

    private static I18n i18n = I18n.getInstance();

    public QuarantineCommandAction (String name, TabContext context, AnalysisContentController controller) {
        super(name, ImageManager.getInstance ().getSmallIcon (ImageManager.ICON_EDIT_POLICY), context, controller);
        this.analysisController = controller;
        addActionEnabler(this);
    }

    /**
     * Makes sure the SourceIP column is loaded before running the action
     * @param event
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        //we check to see if the SourceIP column has been loaded.
        boolean bSourceIpLoaded = analysisController.hasSourceIP();

        if (!bSourceIpLoaded) {
            //force loading of the SourceIp
            List<ObservanceColumn> allColumns = analysisController.getPersistenceView().getAllColumns();
            // One-element list because addColumns takes a list.
            List<ObservanceColumn> sourceIpColumn = new ArrayList<ObservanceColumn>(1);
            for (ObservanceColumn aColumn: allColumns) {
                // Matches against the localized name, and the break after it means only the first
                // match is handled. If no column matches, nothing is added and the action still
                // continues to the superclass.
                if (aColumn.getDatabaseName().equals(I18n.getInstance().getI18n("iss.analysis.column.SourceIP"))) {
                    //initialize the sourceIpColumn
                    sourceIpColumn.add(aColumn);
                    // The column must be added before reloadData so that the reload fetches it.
                    analysisController.getPersistenceView().addColumns(sourceIpColumn);
                    //we need to refresh the analysis content
                    try {
                        analysisController.reloadData();
                        // Only the grid's view column is removed; the column stays in the
                        // persistence view, so the loaded rows keep the source IP.
                        TableColumn tableColumn = analysisController.getGridTable().getColumn(aColumn);
                        //we remove this column from the gridTable
                        analysisController.getGridTable().removeColumn(tableColumn);
                    } catch(Throwable t) {
                        // Any Throwable, including errors thrown by the reload or the grid lookup,
                        // ends here; the return skips the superclass action.
                        analysisController.getContext().showError(
                            I18n.getInstance().getI18n("QuarantineCommandAction.RetrieveSourceIpError"),
                            I18nCommon.ERROR.getString());
                        return;
                    }
                    break;
                }
            }
        }
        // Reached when the column was already loaded, after a successful load, or when no column
        // matched the name.
        super.actionPerformed(event);
    }

    /* (non-Javadoc)
    * @see net.talvomex.rssp.console.command.AnalysisContextTabAppAction#actionPerformed(net.talvomex.rssp.entity.Sensor, net.talvomex.rssp.entity.Group)
    */
    @Override
    public void actionPerformed(Sensor sensorType, Group group) {
        // This overload performs no work and only reports an error naming this class.
        context.showError(new IllegalStateException(getClass().getName()));
    }

    /**
     * Enabled only when at least one row is selected and the persistence view has its detail flag
     * set.
     */
    public boolean shouldEnable() {
        return analysisController.getSelectedRows().size() > 0 && analysisController.getPersistenceView().getFlag(PersistenceView.DETAIL_FLAG);
    }
}
