/*
 * Shows a single free-text field for one column's filter and keeps it in step with the saved view.
 * loadData reads the column's filter from a PersistenceView and fills the field when the filter is
 * a single IN or LIKE clause. Otherwise it clears the field, and it also locks the field when the
 * default strategy marks the filter advanced. isInputValid and getInvalidInputMessage let the
 * caller refuse the entry and show a localized message, and hasInput tells whether anything but
 * whitespace was typed. Key and focus listeners are registered on the field, not the panel.
 */
package net.talvomex.rssp.console.analysis.filters;

import info.clearthought.layout.TableLayout;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.DefaultFilterAspectAdvancedFilterStrategy;
import net.talvomex.rssp.entity.AdvancedFilterStrategy;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * Panel with a single text field inside a border titled with the given label.
 */
public class AnalysisFilterTextFieldPanel extends JPanel
{
    private JTextField textField;
    private String columnName;
    private AdvancedFilterStrategy strategy;
    
    public AnalysisFilterTextFieldPanel(String columnName, String label)
    {
        this.columnName = columnName;
        strategy = new DefaultFilterAspectAdvancedFilterStrategy();
        initPanel(label);
    }
    
    private void initPanel(String label)
    {
        textField = new JTextField();
        
        double border = 5.0;
        // Margins on the left, right and top surround the stretching field cell (1,1); there is no
        // bottom margin row.
        double size[][] =
        {
            {border, TableLayout.FILL, border},
            {border, TableLayout.PREFERRED}
        };
        
        setLayout(new TableLayout(size));
                
        add(textField, "1,1");
        
        Border etchedBorder = BorderFactory.createEtchedBorder();
        Border titledBorder = BorderFactory.createTitledBorder(etchedBorder, label);
        
        // Add a titled border to this panel.
        setBorder(titledBorder);
    }
    
    @Override
    public void addKeyListener(KeyListener keyListener)
    {
        textField.addKeyListener(keyListener);
    }
    
    @Override
    public synchronized void addFocusListener(FocusListener focusListener)
    {
        textField.addFocusListener(focusListener);
    }
    
    public JTextField getTextField()
    {
        return textField;
    }
    
    public boolean isInputValid()
    {
        String theText = textField.getText();
        
        // A value that is only one wildcard is refused by exact match; wildcards inside longer
        // text pass this check.
        if (theText.equals("*") || theText.equals("%"))
        {
            return false;
        }
        
        // Refuses text containing a single quote, '--', '#', or the percent-encoded %27 and %23;
        // for example "it's" fails and "abc-def" passes.
        Pattern pattern = Pattern.compile("(\\%27)|(\\')|(\\-\\-)|(\\%23)|(#)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(theText);
        
        return !matcher.find();
    }

    public String getInvalidInputMessage()
    {
        return I18n.getInstance().getI18n("AnalysisPanelFilterView.InvalidTagName");
    }

    public boolean isAdvanced(Filter f)
    {
        return strategy.isAdvanced(f);
    }
    
    public boolean hasInput()
    {
        return (textField.getText().trim().length() > 0);
    }

    public void loadData(PersistenceView view)
    {
        // The view's column map is looked up with the column name given to the constructor.
        ObservanceColumn column = view.getAllColumnsMap().get(columnName);
        Filter filter = view.getFilters().getFilter(column);
        
        if (!isAdvanced(filter))
        {
            textField.setEditable(true);
            if (filter != null)
            {
                List<FilterData> filterDataList = filter.getFilterData();
                
                if (!filterDataList.isEmpty() && filterDataList.size() == 1)
                {
                    FilterData data = filterDataList.get(0);
                    List<AnalysisDimensionInfo> info = data.getDataList();
                    
                    // Only the first value of the clause is shown; any further values in its data
                    // list are not displayed.
                    if (data.getOperation().equals("IN") || data.getOperation().equals("LIKE"))
                    {
                        textField.setText((String) info.get(0).getValue());
                        return;
                    }
                }
            }
            // The field was made editable above, unlike the advanced branch, which locks the
            // field.
            textField.setText("");
        }
        else
        {
            // The text is cleared and the field stays read-only until a later loadData call finds
            // a filter that is not advanced.
            textField.setText("");
            textField.setEditable(false);
        }
    }
}
