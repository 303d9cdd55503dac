package net.talvomex.rssp.console.analysis.filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ListCellRenderer;

import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.GlobalFilterCreator;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

/**
 * Factory class for populating and displaying the appropriate UI for a multiple selection list, and
 * for creating the filter for the view when the user selects the apply button.
 */
public class DatabaseListFactory extends AbstractFilterFactory {
  protected MultiChoiceFilterUI multiChoiceUI;

  // used for loading values lazily
  private Element columnElement;

  public DatabaseListFactory(ObservanceColumn observanceColumn, FilterBuilderStrategy strategy) {
    super(observanceColumn, strategy);

    multiChoiceUI = new MultiChoiceFilterUI(observanceColumn.getDatabaseName(),
        observanceColumn.getI18nName());
    mainPanel.add(multiChoiceUI.getView());
  }

  /**
   * This method is used to allow a subclass to override the operator used when adding and loading
   * values
   */
  protected String getOperator() {
    return "IN";
  }

  /**
   * This method is used to populate the filter used for the view. Only used when apply is pressed.
   * Do not use for persisting or saving.
   */
  public Filter getFilter(PersistenceView persistenceView) {
    Filter filter = new Filter(observanceColumn);

    FilterData data = null;

    // Selected entries are gathered into a single FilterData; with no selection the returned
    // filter carries no data at all.
    for (int i = 0; i < multiChoiceUI.getModel().getSize(); i++) {
      if (multiChoiceUI.getModel().isSelected(i)) {
        AnalysisDimensionInfo dimensionInfo = (AnalysisDimensionInfo) multiChoiceUI.getModel().get(
            i);

        // The first selected entry creates the FilterData with the operator from getOperator();
        // later entries are appended to its list.
        if (data == null) {
          ArrayList<AnalysisDimensionInfo> adiList = new ArrayList<AnalysisDimensionInfo>();
          adiList.add(dimensionInfo);
          data = new FilterData(getOperator(), adiList);
        } else {
          data.getDataList().add(dimensionInfo);
        }
      }
    }

    if (data != null) {
      filter.addFilterData(data);
    }
    return filter;
  }

  public void load(PersistenceView view) {
    // A stored column element means the choices were read from XML earlier, so the list and its
    // selections are built from that element before the view's filter is applied.
    if (this.columnElement != null) {
      lazilyLoad();
    } else {

      populateListModel(); // need to populate
    }

    FilterData filterData = getFilterList(view);
    CheckBoxListDataModel listModel = multiChoiceUI.getModel();
    
    // The cast assumes the view's filter data list is an ArrayList; getFilterList falls back to an
    // empty ArrayList when the view has no filter for this column.
    ArrayList<AnalysisDimensionInfo> filterList = (ArrayList<AnalysisDimensionInfo>)filterData.getDataList();

    for (int i = 0; i < listModel.size(); i++) {
      AnalysisDimensionInfo dimensionInfo = (AnalysisDimensionInfo) listModel.get(i);

      // For "NOT IN" the stored values are the excluded ones, so every other entry is checked; any
      // other operation checks exactly the stored values.
      if (filterData.getOperation().equals("NOT IN")) {
        boolean containsValue = filterList.contains(dimensionInfo);
        listModel.setSelected(i, !containsValue);
      } else {
        listModel.setSelected(i, filterList.contains(dimensionInfo));
      }
    }

  }

  /**
   * Lazily load the values for that particular UI
   * 
   */
  public void load(Element columnElement) throws Exception {
    this.columnElement = columnElement;
    Element filterElement = columnElement.getChild("filter", columnElement.getNamespace());

    // without a filter element, loading is deferred until the view is loaded.
    if (filterElement != null) {
      lazilyLoad();
    }
  }

  private void lazilyLoad() {
    // Runs once only: an already populated list is left alone, so XML selections are applied just
    // on the first load.
    if (!hasBeenLoaded()) {
      populateListModel();

      CheckBoxListDataModel listModel = multiChoiceUI.getModel();

      // grab the filter element to load the values
      Element filterElement = this.columnElement.getChild("filter", this.columnElement
          .getNamespace());

      // Get the value for the filter
      if (filterElement != null) {
        String value = filterElement.getAttributeValue("value");
        String isId = filterElement.getAttributeValue("isId");

        // The value attribute is a comma-separated list, e.g. "3,7,12" with isId="true" selects
        // the entries whose ids are 3, 7 and 12. A comma within a value is written as "\,".
        StringTokenizer tokenizer = new StringTokenizer(value.replace("\\,", "\u0000"), ",");

        while (tokenizer.hasMoreTokens()) {
          String token = tokenizer.nextToken().replace('\u0000', ',');

          // A missing isId attribute parses as false, so the tokens are then matched as display
          // values.
          if (Boolean.parseBoolean(isId)) {
            int id = Integer.parseInt(token);

            for(int i = 0; i < listModel.size(); i++) {
            	AnalysisDimensionInfo dimensionInfo = (AnalysisDimensionInfo) listModel.get(i);
            	if(dimensionInfo.getId() == id) {
            	      listModel.setSelected(i, true);
                    }
            }
          } else { //assume its a string
        	  // Matching relies on the model's indexOf and the equality of AnalysisDimensionInfo
        	  // built from the token text.
        	  AnalysisDimensionInfo dimensionInfo = new AnalysisDimensionInfo(token);
              int index = listModel.indexOf(dimensionInfo);

              if (index > -1) {
                listModel.setSelected(index, true);
              }
          }

        }
      }
    }
  }

  @SuppressWarnings("unchecked")
public void updateElement(Element columnElement) {
    // Nothing is written when no entry is selected, so an existing value attribute stays as it
    // was.
    if (!multiChoiceUI.getModel().isEmptySelection()) {
      // Get or create a filter element
      Element filterElement = columnElement.getChild("filter", columnElement.getNamespace());
      if (filterElement == null) {
        filterElement = new Element("filter", columnElement.getNamespace());
        filterElement.setAttribute("operator", getOperator());
        columnElement.addContent(filterElement);
      }

      StringBuilder builder = new StringBuilder();

      //get whether or not id or value should be used when saving values.
      boolean isId = Boolean.parseBoolean(filterElement.getAttributeValue("isId"));

      for (int i = 0; i < multiChoiceUI.getModel().getSize(); i++) {
        if (multiChoiceUI.getModel().isSelected(i)) {
          AnalysisDimensionInfo dimensionInfo = (AnalysisDimensionInfo) multiChoiceUI.getModel()
              .get(i);

          // A null value is written as the text "null"; otherwise the id or the value text is
          // used.
          String value = String.valueOf(dimensionInfo.getValue());
          if(dimensionInfo.getValue() != null) {
        	  value = isId ? Integer.toString(dimensionInfo.getId()) : dimensionInfo.getValue().toString();
          }
          
          if (builder.length() > 0) {
            builder.append(",");
          }
          builder.append(value.replace(",", "\\,"));
        }
      }

      filterElement.setAttribute("value", builder.toString());

    }
  }

  /**
   * An empty model is taken to mean the values have not been loaded yet.
   */
  private boolean hasBeenLoaded() {
    return multiChoiceUI.getModel().size() > 0;
  }

  /**
   * Utility method for populating the list model from the database
   * 
   */
  private void populateListModel() {

    // Loading happens once; a non-empty model skips the database call.
    if (!hasBeenLoaded()) {

      //grab values from the database
      ArrayList<AnalysisDimensionInfo> allValues = strategy.loadDatabaseValues(observanceColumn,
          mainPanel);
      CheckBoxListDataModel listModel = multiChoiceUI.getModel();

      // case-insensitive comparator that tolerates null text
      Comparator<AnalysisDimensionInfo> comparator = new Comparator<AnalysisDimensionInfo>() {
        public int compare(AnalysisDimensionInfo obj1, AnalysisDimensionInfo obj2) {
          //ensure that the value is not null
          if (obj1.toString() == null || obj2.toString() == null) {
            return -1;
          }
          return obj1.toString().toLowerCase().compareTo(obj2.toString().toLowerCase());
        }
      };

      if (allValues != null) {
        Collections.sort(allValues, comparator);
        listModel.addAll(allValues);
      }

      // these columns get no entry for the null value
      if (observanceColumn.getFilterCategory() != FilterCategory.VulnStatus
          && !observanceColumn.getDatabaseName().equals("Observance Type")
          && !observanceColumn.getDatabaseName().equals("Object Type")
          && !observanceColumn.getDatabaseName().equals("Sensor Name")) {
        //add representation for null value in library
        if (listModel.contains(new AnalysisDimensionInfo(null))) {
          listModel.remove(new AnalysisDimensionInfo(null));
        }

        listModel.add(new AnalysisDimensionInfo(null));
      }
    }

  }

  public void setChoiceRenderer(ListCellRenderer renderer) {
    multiChoiceUI.setCellRenderer(renderer);
  }

  /**
   * Utility method for grabbing the values for the filter from the view's filter collection.
   * 
   * @param view
   *          -PersistenceView that contains saved filter.
   * @return FilterData object which can be used to setup the UI.
   */
  @SuppressWarnings("unchecked")
private FilterData getFilterList(PersistenceView view) {

    FilterCollection fc = view.getFilters();

    Filter filter = fc.getFilter(observanceColumn);

    //If the filter that is in the filter collection is null
    if (filter != null) {

      List<FilterData> dataList = filter.getFilterData();

      // Only the first FilterData of the filter is used to set up the list.
      if (dataList != null && dataList.size() > 0) {
        return dataList.get(0);
      }
    }

    //New instances of FilterData get an operation of IN and the data list is empty
    return new FilterData("IN", new ArrayList<AnalysisDimensionInfo>());
  }

  @Override
  public void filter(Set values, boolean isIN) {
    CheckBoxListDataModel listModel = multiChoiceUI.getModel();
    // An existing selection means the new values refine it; otherwise all entries are first
    // checked and then adjusted.
    boolean previouslyFiltered = listModel.getSelected().size() > 0;
    // The element type of the set decides the matching: GlobalFilterCreator entries match by name,
    // anything else by value or id.
    if(!values.isEmpty() && values.iterator().next() instanceof GlobalFilterCreator) {
        setIncidentFilterValues(listModel, values, isIN, previouslyFiltered);
        
        // If refining leaves nothing selected, the values are applied again as a fresh filter over
        // all entries.
        if(listModel.getSelected().size() == 0)
            setIncidentFilterValues(listModel, values, isIN, false);
    } else {
        setFilterValues(listModel, values, isIN, previouslyFiltered);
    
        if(listModel.getSelected().size() == 0)
            setFilterValues(listModel, values, isIN, false);
    }
    
  }
  
  private void setFilterValues(CheckBoxListDataModel listModel, Set values, boolean isIN, boolean previouslyFiltered) {
      
      for (int i = 0; i < listModel.size(); i++) {
          if (!previouslyFiltered) {
              listModel.setSelected(i, true);
          }
          AnalysisDimensionInfo dimensionInfo = (AnalysisDimensionInfo) listModel.get(i);

          // A list entry matches if either its value or its id is contained in the set.
          boolean containsValue = values.contains(dimensionInfo.getValue());
          containsValue = containsValue
                  || values.contains(dimensionInfo.getId()); 

          if (containsValue) {
              listModel.setSelected(i, isIN);
          } else {
              if (!previouslyFiltered)
                  listModel.setSelected(i, !isIN);
          }
        }
  }

  private void setIncidentFilterValues(CheckBoxListDataModel listModel, Set values, boolean isIN, boolean previouslyFiltered) {
      // Same selection rules as setFilterValues, but an entry matches when some
      // GlobalFilterCreator's name equals its value.
      for (int i = 0; i < listModel.size(); i++) {
          if(!previouslyFiltered)
              listModel.setSelected(i, true);
          AnalysisDimensionInfo dimensionInfo = (AnalysisDimensionInfo) listModel.get(i);
          Iterator iter = values.iterator();
          boolean containsValue = false;
          while(iter.hasNext()) {
              GlobalFilterCreator iterValue = (GlobalFilterCreator) iter.next();
              String dimensionValue = "";
              // Null values are compared as the empty string; a non-null value is cast to String.
              if(dimensionInfo.getValue() != null)
                  dimensionValue = (String)dimensionInfo.getValue();
              containsValue = iterValue.getName().equals(dimensionValue);
                  
              if(containsValue)
                  break;
          }
          

          if (containsValue) {
              listModel.setSelected(i, isIN);
          } else {
              if (!previouslyFiltered)
                  listModel.setSelected(i, !isIN);
          }
        }  
  }
  
@Override
  public boolean supportsFilterOutAndIn() {
    return true;
  }
}
