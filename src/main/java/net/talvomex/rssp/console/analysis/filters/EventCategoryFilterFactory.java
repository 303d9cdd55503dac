/*
 * Shows the view's category flags as a checkbox list whose entries are Integer flag ids, drawn
 * with localized labels. load(PersistenceView) fills the list from the view's category flags and
 * checks those whose flag is set. load(Element) fills the list from a placeholder view and checks
 * the ids in the comma-separated "value" attribute, and updateElement writes the checked ids back.
 * getFilter and setFilter copy each entry's check state to the flag numbered by its id, in a flag
 * array or in the view itself. Filtering in and out is not offered.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.awt.Component;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FlagFilter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.PersistenceViewImpl;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

public class EventCategoryFilterFactory extends AbstractFilterFactory {
    /**
     * Renders the names of the event categories.
     */
    public class CategoryListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);
            // Only Integer values are relabelled; other values, and ids with no case below, keep
            // the text set by the superclass call.
            if (value instanceof Integer) {
                switch (((Integer) value).intValue()) {
                // Each case label is a PersistenceView flag constant, mapped to its localized
                // label key.
                case PersistenceView.INCIDENT_FLAG:
                    setText(I18n.getInstance().getI18n(
                            "AnalysisPanelFilterView.IncidentsLabel"));
                    break;
                case PersistenceView.EXCEPTION_FLAG:
                    setText(I18n.getInstance().getI18n(
                            "AnalysisPanelFilterView.ExceptionsLabel"));
                    break;
                case PersistenceView.DETAIL_FLAG:
                    setText(I18n.getInstance().getI18n(
                            "AnalysisPanelFilterView.DetailsLabel"));
                    break;
                case PersistenceView.UNCATEGORIZED_FLAG:
                    setText(I18n.getInstance().getI18n(
                            "AnalysisPanelFilterView.UncategorizedLabel"));
                    break;                    
                case PersistenceView.ATTACK_FLAG:
	                setText(I18n.getInstance().getI18n("AnalysisPanelFilterView.AttackPatternsLabel"));
                    break;
                }
            }

            return this;
        }

    }

    protected MultiChoiceFilterUI multiChoiceUI;

    public EventCategoryFilterFactory(ObservanceColumn observanceColumn, FilterBuilderStrategy strategy) {
        super(observanceColumn, strategy);

        multiChoiceUI = new MultiChoiceFilterUI(observanceColumn.getDatabaseName(), observanceColumn.getI18nName());

        multiChoiceUI.setCellRenderer(new CategoryListCellRenderer());

        mainPanel.add(multiChoiceUI.getView());
    }

    /**
     * @param persistenceView
     */
    public void load(PersistenceView persistenceView) {
        populateModel(persistenceView);

        int[] categoryFlags = persistenceView.getCategoryFlags();

        // Index i serves both as the position in categoryFlags and as the list row, which holds
        // because populateModel just added one choice per flag in this same order.
        for (int i = 0; i < categoryFlags.length; i++) {
            if (persistenceView.getFlag(categoryFlags[i])) {
                multiChoiceUI.getModel().setSelected(i, true);
            }
        }
    }
  
  public void load(Element columnElement) throws Exception {
      // a placeholder PersistenceView supplies the category ids
      populateModel(new PersistenceViewImpl(null));
      Element filter = columnElement.getChild("filter", columnElement.getNamespace());
      if (filter != null) {
          String value = filter.getAttributeValue("value");
          // Tokens are parsed with Integer.valueOf, so a non-numeric token throws out of load.
          // E.g. "1,3" checks the entries whose ids are 1 and 3; ids not in the list are skipped.
          StringTokenizer tokenizer = new StringTokenizer(value, ",");
          while (tokenizer.hasMoreTokens()) {
              String token = tokenizer.nextToken();
              Integer category = Integer.valueOf(token);
              // The lookup relies on Integer equality between the parsed token and the stored ids.
              int index = multiChoiceUI.getModel().indexOf(category);

              if (index > -1) {
                  multiChoiceUI.getModel().setSelected(index, true);
              }
        }
    }
  }
  
  public void updateElement(Element columnElement) {
      // Each selected id is appended as its text, e.g. ids 2 and 4 give "2,4"; an empty selection
      // writes an empty value.
      List selections = multiChoiceUI.getModel().getSelected();
      StringBuilder builder = new StringBuilder();

      for (Object selection : selections) {
          if (builder.length() > 0) {
              builder.append(",");
          }
          builder.append(selection);
      }

      Element filterElement = columnElement.getChild("filter", columnElement
              .getNamespace());
      if (filterElement == null) {
          filterElement = new Element("filter", columnElement.getNamespace());
          // IN is also the operator validateElement asks for.
          filterElement.setAttribute("operator", "IN");
          columnElement.addContent(filterElement);
      }
      
      filterElement.setAttribute("value", builder.toString());
  }
  
  @Override
  public void validateElement(Element columnElement) throws Exception {
    // Passes the expected operator IN and the column element to the inherited check.
    validateOperator("IN", columnElement);
      }

    private void populateModel(PersistenceView persistenceView) {
        // Clearing first keeps repeated loads from adding the same ids twice.
        multiChoiceUI.removeAll();

        int[] categoryFlags = persistenceView.getCategoryFlags();
        for (int categoryFlag : categoryFlags) {
            multiChoiceUI.addChoice(categoryFlag);
        }
    }

    public Filter getFilter(PersistenceView persistenceView) {
        FlagFilter flagFilter = new FlagFilter(this.observanceColumn);

        int listSize = multiChoiceUI.getModel().getSize();

        // Preserve any other selections that may be hidden from the user.
        boolean[] flags = persistenceView.getFlags();

        for (int i = 0; i < listSize; i++) {
            boolean flagState = multiChoiceUI.getModel().isSelected(i);
            Integer flagIndex = (Integer) multiChoiceUI.getModel().get(i);

            // The entry's id is used as the array index, so each id must be within the flags
            // array.
            flags[flagIndex.intValue()] = flagState;
        }

        flagFilter.setFlags(flags);
        return flagFilter;
    }

    /**
     * Writes the same check states straight into the view through setFlag rather than building a
     * filter.
     */
    public void setFilter(PersistenceView persistenceView) {
      int listSize = multiChoiceUI.getModel().getSize();

        for (int i = 0; i < listSize; i++) {
            boolean flagState = multiChoiceUI.getModel().isSelected(i);
            Integer flagIndex = (Integer) multiChoiceUI.getModel().get(i);
            persistenceView.setFlag(flagIndex.intValue(), flagState);
        }

    }

    @Override
    public void filter(Set values, boolean isIN) {
      // filtering in and out is not supported for event categories
    }

    @Override
    public boolean supportsFilterOutAndIn() {
      // False, in line with the empty filter method above.
      return false;
    }
}
