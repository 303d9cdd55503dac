/*
 * Opens an OK/Cancel dialog for editing the filter of the grid table's current column. The steps
 * run in order: build a Factory from the controller's context, get the column's filter panel, and
 * load it from the current persistence view. The title names the column. Only on OK is a cloned
 * view given the panel's filter and passed to controller.loadView, so Cancel leaves the view
 * untouched. GridFilterActionEnabler ties the enabled state to whether the current column supports
 * filtering.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.analysis.FilterGridTable;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class GridFilterAction extends EnablingAction
{
    AnalysisContentController controller;

    public GridFilterAction(AnalysisContentController controller)
    {
        super(I18n.getInstance().getI18n("iss.analysis.filter.edit"),ImageManager
                .getInstance().getSmallIcon(
                        ImageManager.ANALYSIS_FILTER_ADVANCED_INACTIVE));

        this.controller = controller;
        addActionEnabler(new GridFilterActionEnabler(controller));
    }

    public void actionPerformed(ActionEvent e)
    {
        Factory factory = new Factory(new ClientFilterBuilderStrategy(controller
                .getContext()));

        FilterGridTable table = controller.getGridTable();
        ObservanceColumn column = table.getObservanceColumn(table
                .getCurrentColumn());
        FilterFactoryInterface factoryInterface;
        // For AVP columns, the column's filter category is set to EventDetails before the lookup,
        // so the factory sees that category. This changes the column object itself. Otherwise both
        // branches make the same getFilter call.
        if (column.isAvpColumn())
        {
            column
                    .setFilterCategory(FilterCategory.EventDetails);
            factoryInterface = factory.getFilter(column);
        }
        else
        {
            factoryInterface = factory
                    .getFilter(column);
        }
        // Fills the panel with the filter already applied in the controller's current view.
        factoryInterface.load(controller.getPersistenceView());

        StandardDialog filterActionDialog = StandardDialog.createOkCancel(table
                .getTopLevelAncestor(), factoryInterface.getPanel(), null);
        filterActionDialog.setTitle(I18n.getInstance().getI18n(
                "iss.analysis.filter.edit.title",
                new Object[] { column.getI18nName() }));
        filterActionDialog.setMinimumSize(new Dimension(300, 200));

        filterActionDialog.turnOffOKActionAutoFocus();

        // 1 = OK pressed
        if (filterActionDialog.showDialog() == StandardDialog.OK_OPTION)
        {
            // setFilter is applied to the clone rather than the controller's own view object, and
            // loadView then receives the clone.
            PersistenceView newView = (PersistenceView) controller
                    .getPersistenceView().clone();
            newView.setFilter(factoryInterface.getFilter(newView));

            // update view with new one
            controller.loadView(newView, true);
        }
    }
}
