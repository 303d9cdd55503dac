package net.talvomex.rssp.console.analysis.filters;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;

import net.talvomex.rssp.components.validatingtext.ValidatedTextEntry;

public class DefaultFilterModelBuilder implements ValidatingTextModelBuilder {

  @SuppressWarnings("unchecked")
  public DefaultListModel getListModel(List<ValidatedTextEntry> validateTextEntryList) {

    //List model object to store data from validation 
    DefaultListModel listModel = new DefaultListModel();

    Iterator i = validateTextEntryList.iterator();

    // Iterate over the list so we have a filter object with which to build the model.
    // An operator is combined with the entry that follows it.
    while (i.hasNext()) {
      Object o = ((ValidatedTextEntry) i.next()).getValidated();

      if (o instanceof FilterOperator) {

        String operator = ((FilterOperator) o).getOperator();
        // Operators without operands become an element with empty start and end values.
        if (!operatorRequiresOperands(operator)) {
          listModel.addElement(new FilterListDataElement("", "", operator));
          continue;
        }
        // An operator at the end of the list, or one followed by something other than a data
        // element, adds nothing.
        if (i.hasNext()) {
          Object p = ((ValidatedTextEntry) i.next()).getValidated();

          if (p instanceof FilterListDataElement) {
            FilterListDataElement filterData = (FilterListDataElement) p;

            // Here is where we handle all the special 'NOT IN, 'NOT BETWEEN', etc...stuff
            if ("NOT IN".equalsIgnoreCase(operator)) {
              checkAndSwitchNotOperator(filterData);
            }
            else {
              filterData.setOperation(((FilterOperator) o).getOperator());
              if ("LIKE".equalsIgnoreCase(operator)) {
                checkAndUpdateWildcard(filterData);
              }
            }

            listModel.addElement(filterData);
          }
        }
      }
      else if (o instanceof FilterListDataElement) {
        // An entry without a preceding operator is added as it is.
        listModel.addElement((FilterListDataElement) o);
      }
    }
    return listModel;
  }

  private boolean operatorRequiresOperands(String operator) {
    return !"IS NULL".equalsIgnoreCase(operator)
        && !"NOT NULL".equalsIgnoreCase(operator);
  }

  private void checkAndSwitchNotOperator(FilterListDataElement filterData) {
    if ("BETWEEN".equalsIgnoreCase(filterData.getOperation())) {
      filterData.setOperation("NOT BETWEEN");
    }
    else {
      if (filterData.startValue.contains("*")
          || filterData.startValue.contains("%")) {
        filterData.setOperation("NOT LIKE");
      }
      else {
        filterData.setOperation("NOT IN");
      }
    }
  }

  /**
   * Ensures that some type of wildcard is used.
   */
  private void checkAndUpdateWildcard(FilterListDataElement filterData) {
    if (!filterData.startValue.contains("*")
        && !filterData.startValue.contains("%")) {
      // e.g. a LIKE value of "abc" becomes "abc*".
      filterData.startValue = filterData.startValue.concat("*");
    }
  }

  public String buildStringFromModel(DefaultListModel listModel) {

    StringBuffer buffer = new StringBuffer("");
    for (int i = 0; i < listModel.getSize(); i++) {
      FilterListDataElement filterData = (FilterListDataElement) listModel.get(i);
      if (i < listModel.getSize()) {
        buffer.append(filterData.toFilterString());

        //Dont append carriage return, if this is the last line
        if (i + 1 < listModel.getSize()) {
          buffer.append("\n");
        }
      }
    }

    return buffer.toString();
  }

}
