/*
 * Builds a single-condition Filter on a column looked up by name. The value is wrapped in one
 * AnalysisDimensionInfo, that goes into one FilterData with the operator, and the resulting
 * one-element list is set on the filter.
 */
package net.talvomex.rssp.entity;

import java.util.ArrayList;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class BasicObjectFilter extends Filter {
  private int analysisDimensionInfoId=-1;

  public BasicObjectFilter(Map<String,ObservanceColumn> allColumns,String columnName, String op, Object filterVal){
    super(allColumns.get(columnName));
    ArrayList<FilterData> fdl = createFilterData(op, filterVal);
    this.setFilterData(fdl);
  }

  public BasicObjectFilter(Map<String,ObservanceColumn> allColumns,String columnName, String op, Object filterVal, int analysisDimInfoId){
    super(allColumns.get(columnName));
    // Assigned before createFilterData runs, because that method reads this field; the first
    // constructor leaves it at the initializer's -1.
    this.analysisDimensionInfoId = analysisDimInfoId;
    ArrayList<FilterData> fdl = createFilterData(op,filterVal);
    this.setFilterData(fdl);
  }


  private ArrayList createFilterData(String op, Object filterVal) {
    AnalysisDimensionInfo adi = new AnalysisDimensionInfo(analysisDimensionInfoId,filterVal);
    ArrayList adil = new ArrayList(1);
    adil.add(adi);
    FilterData fd = new FilterData(op,adil);
    ArrayList<FilterData> fdl = new ArrayList(1);
    fdl.add(fd);
    return fdl;
  }

}
