/*
 * Static helpers that build the "|"-delimited strings passed to stored procedures. These cover one
 * SQL filter per row of filters, Y/N flags, removal of the artificial site-filter exclusion, and a
 * column list that includes companion columns.
 */
package net.talvomex.rssp.server.database;

import java.util.List;
import java.util.StringTokenizer;

import net.talvomex.rssp.entity.DefaultFilterSQLVisitorImpl;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterSQLVisitor;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class PersistenceViewHandler {
  
  private static final String DELIMITER = "|";
  
  /**
   * Yields one SQL string per row, with a single visitor built from the view's columns reused
   * across rows. An empty rowFilters array gives an empty result.
   */
  public static String[] generateFilters(Filter[][] rowFilters, PersistenceView pv) {
    FilterSQLVisitor sqlVisitor = new DefaultFilterSQLVisitorImpl(pv.getAllColumnsMap());
    String[] filters = new String[rowFilters.length];
    for (int i=0; i<rowFilters.length; i++){
       String panelFiltersString=sqlVisitor.generateSQL(pv, new FilterCollection(rowFilters[i]));
       filters[i]=panelFiltersString;
    }
    return filters;
  }
  
  public static String getString(boolean flag) {
    String strFlag;
    
    if (flag) {
      strFlag = "Y";
    } else {
      strFlag = "N";
    }
    return strFlag;
  }
  
  /**
   * This method removes all 'not like' filters based on 'SiteFilterType'.
   * 'SiteFilterType' is used by Event Focus mini console category events.
   * Creating an artificial 'not like' filter to prevent certain type of events from being
   * returned by the filter processor.
   * 
   * @param filter delimited filter string
   * @return the remaining filters, or null if none remain
   */
  public static String removeCategoryTypeNOTLIKEfilter(String filter) {
    StringBuffer filterString = new StringBuffer();
    String excludeFilter = "ObservanceSiteFiltersView.SiteFilterType NOT LIKE 'X' ";
    
    if (filter != null) {
      StringTokenizer tokenizer = new StringTokenizer(filter,DELIMITER);
     
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        // The token must match the exclusion text exactly, including its trailing space, ignoring
        // case only. For example "A='1'|ObservanceSiteFiltersView.SiteFilterType NOT LIKE 'X'
        // |B='2'" becomes "A='1'|B='2'". StringTokenizer skips empty tokens, so "A||B" also comes
        // back as "A|B".
        if (!token.equalsIgnoreCase(excludeFilter)) {
          if (filterString.length() > 0) {
            filterString.append(DELIMITER);
          }
          filterString.append(token);
        }
      }
      
      // An input that is null, or made up only of the exclusion, yields null rather than an empty
      // string.
      if (filterString.length() != 0) {
        return (filterString.toString());
      }
    }
    
    return null;
  }
  
  public static String buildStringFromArray(List<ObservanceColumn> columns) {
    // A null or empty list gives null, not an empty string.
    if (columns == null || columns.size() == 0) {
      return (null);
    }
    
    StringBuffer buffer = new StringBuffer();
    
    for (int i=0; i<columns.size(); i++) {
      if (buffer.length() > 0) {
        buffer.append(DELIMITER);
      }
      
      String value = columns.get(i).getDatabaseName();
      
      // Some columns bring extra columns directly after them. For example "Source IP" becomes
      // "Source IP|Source IPv6 High|Source IPv6 Low". These names match the name + "v6 High" and
      // name + "v6 Low" columns that DatabaseSensorDataReader reads for an IP column.
      if (value.equals("Vulnerability Status")
          || value.equals("Last Vulnerability Status")) {
        buffer.append(value).append(DELIMITER).append("VulnStatus Sort");
      } else if (value.equals("Category Name")) {
        buffer.append(value).append(DELIMITER).append("Category CreatedBy");
      } else if (value.equals("Source IP")) {
        buffer.append(value).append(DELIMITER).append("Source IPv6 High").append(DELIMITER).append("Source IPv6 Low");
      } else if (value.equals("Target IP")) {
        buffer.append(value).append(DELIMITER).append("Target IPv6 High").append(DELIMITER).append("Target IPv6 Low");
      } else if (value.equals("Sensor IP")) {
        buffer.append(value).append(DELIMITER).append("Sensor IPv6 High").append(DELIMITER).append("Sensor IPv6 Low");
      } else {
        buffer.append(value);
      }
    }
    return (buffer.toString());
  }
}
