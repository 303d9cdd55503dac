package net.talvomex.rssp.console.analysis;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.gui.search.AbstractQuickSearchTableModel;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * Initial data model for the analysis view
 *
 */

public class AnalysisTableModel extends AbstractQuickSearchTableModel implements SelectionTrackable {
  private AnalysisViewResult data;
  private AnalysisContentController controller;

  public AnalysisTableModel(AnalysisContentController controller) {
    super();
    this.controller = controller;
  }

  /**
   * Replacing the data drops the filter mapping, since old filtered row indexes no longer point at
   * the same rows.
   */
  public void setAnalysisViewResult(AnalysisViewResult analysisViewResult) {
    data = analysisViewResult;
    // Adding a row could change the ID of filtered rows
    filterList = null;
  }

  public AnalysisViewResult getAnalysisViewResult() {
    return data;
  }

  /**
   * With no data set the table reports zero columns and zero rows, so the view renders empty.
   */
  public int getColumnCount() {
    if (data == null) {
      return 0;
    }
    return data.getColumns().size();
  }

  public int getModelRowCount() {
  	if (data == null) {
  		return 0;
  	}
    return data.getViewRows().size();
  }
  /**
   * Unlike the count methods this assumes data is set and will fail if it is null.
   */
  public String getColumnName(int column) {
    ObservanceColumn observanceColumn = data.getColumns().get(column);;
    return observanceColumn.getI18nName();
  }
  /**
   * The row is a table coordinate and is mapped through the filter before lookup.
   */
  public Object getValueAt(int row, int column) {
  	AnalysisTableRow tableRow = get(row);
  	return tableRow.getField(column);
  }
  /**
   * You can actually call this without having the table model set
   * @param column
   * @return
   */
  public ObservanceColumn getColumnIdentifier(int column) {
    if (data == null) {
      return null;
    }
    return data.getColumns().get(column);
  }
  
  /**
   * Special getter that does a filter to actual row mapping
   * @param row table coordinate
   * @return underlying data structure
   */
  public AnalysisTableRow get(int row) {
    // Converts a filtered row index to the model index; needs data set.
    return (AnalysisTableRow)data.getViewRows().get(getFilteredRow(row));
  }
  
  /**
   * Returns a fresh empty list when there is no data, so callers adding to it do not affect any
   * model.
   */
  public List<ObservanceColumn> getColumns() {
    if (data == null) {
      return new ArrayList<ObservanceColumn>();
    }
    return data.getColumns();
  }

  public List<ObservanceColumn> getAvailableAvpColumns() {
    if (data == null) {
      return new ArrayList<ObservanceColumn>();
    }
    return data.getAvailableAvpColumns();
  }

  /* (non-Javadoc)
   * @see net.talvomex.gui.table.SelectionTrackable#getPrimaryKey(int)
   */
  public Object getPrimaryKey(int row) {
    // The row object itself serves as the key so selection can be restored after refiltering.
    return get(row);
  }
  /* (non-Javadoc)
   * @see net.talvomex.gui.table.SelectionTrackable#isSelectionTrackingSupported()
   */
  public boolean isSelectionTrackingSupported() {
    return true;
  }

}
