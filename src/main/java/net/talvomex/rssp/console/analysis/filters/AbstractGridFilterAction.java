package net.talvomex.rssp.console.analysis.filters;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.analysis.FilterGridTable;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * AbstractGridFilterAction is a base class for filtering actions.
 * The controller specified in the constructor is used to get the selected values of the current column
 * and to reload the filtered view.
 */
public abstract class AbstractGridFilterAction extends EnablingAction implements ActionEnabler {

  /**
   * The controller for the action.
   */
  protected AnalysisContentController controller;

  // Whether the filter type is in or out. If true, the in ('=') keyword will be used (values in list) otherwise the out ('!=')
  // keyword will be used (values not in list).
  protected boolean filterType = false;

  Factory factory;

  /**
   * Constructor.
   */
  public AbstractGridFilterAction(AnalysisContentController controller, String text, ImageIcon icon) {
    super(text, icon);
    this.controller = controller;
    // Kept only for shouldEnable; actionPerformed builds a fresh factory each time it runs.
    factory = new Factory(new ClientFilterBuilderStrategy(controller.getContext()));
    ActionEnabler gridFilterEnabler = new GridFilterActionEnabler(controller);
    addActionEnabler(gridFilterEnabler);
    // The action enables itself through shouldEnable as well as through the grid filter enabler.
    addActionEnabler(this);
  }

  /**
   * Takes the user selected values of the current column, applies them as a filter and reloads the view.
   */
  public void actionPerformed(ActionEvent e) {
      FilterGridTable table = controller.getGridTable();
      int visualIndex = table.getCurrentColumn();
      // The selected rows are indexed by model column, so the visual index must be mapped after
      // columns are moved.
      int modelIndex = table.getColumnModel().getColumn(visualIndex).getModelIndex();
      // Works on a clone so the current view stays untouched until loadView applies the result.
      PersistenceView persistenceView = (PersistenceView)controller.getPersistenceView().clone();
      ObservanceColumn observanceColumn = controller.getCurrentColumn();
      // A fresh factory means no widget state is carried over from an earlier invocation.
      Factory newfactory = new Factory(new ClientFilterBuilderStrategy(controller.getContext()));
      FilterFactoryInterface factoryInterface = newfactory.getFilter(observanceColumn);
      // Loads the existing filters first, so the new values are added to the current filter.
      factoryInterface.load(persistenceView);
      Set uniqueSelectedValues = getUniqueValues(controller.getSelectedRows(), modelIndex, observanceColumn);
      factoryInterface.filter(uniqueSelectedValues, filterType);
      persistenceView.setFilter(factoryInterface.getFilter(persistenceView));
      controller.loadView(persistenceView, true);
  }
    
  /**
   * Gets a set of unique selected values.
   */
  protected Set getUniqueValues(List<AnalysisTableRow> tableRows, int modelIndex, ObservanceColumn column) {
      // A set removes duplicates, so rows that share a value give one filter criterion.
      HashSet<Object> uniqueValues = new HashSet<Object>();
      for (AnalysisTableRow analysisTableRow : tableRows) {
          // Database list values are used as they are; other categories are passed through
          // wrapSpacesInString.
          if (column.getFilterCategory() == FilterCategory.DatabaseList) {
          	uniqueValues.add(analysisTableRow.getField(modelIndex));
          } else {
          	uniqueValues.add(controller.wrapSpacesInString(analysisTableRow.getField(modelIndex)));
          }
      }
      return uniqueValues;
  }

  /**
   * Returns whether the menu option should be enabled.
   */
  public boolean shouldEnable() {
      ObservanceColumn observanceColumn = controller.getCurrentColumn();
      FilterFactoryInterface filter = factory.getFilter(observanceColumn);
      // The action is enabled only when the current column's factory supports both in and out
      // filtering.
      return filter.supportsFilterOutAndIn();
  }
}
