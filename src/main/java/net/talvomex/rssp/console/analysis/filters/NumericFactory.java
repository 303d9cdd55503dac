/*
 * Builds list filters for numeric columns. Start and end fields take only numbers through a
 * NumberFieldDocument limited to a given count of decimal places and a maximum value. The
 * supported operations cover ranges, comparisons, membership and null checks. List model events
 * keep the remove-all button and the fields in step. Values go to and from AnalysisDimensionInfo
 * through its integer id.
 */
package net.talvomex.rssp.console.analysis.filters;

import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;

import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.util.NumberFieldDocument;

public class NumericFactory extends AbstractListFilterFactory
{
    /**
     * Decides whether BETWEEN bounds are compared as Float (above 0) or Integer (0).
     */
    private int digitsAfterDecimal = 0;

    public NumericFactory(ObservanceColumn column,
        FilterBuilderStrategy filterBuilderStrategy)
    {
        // Means whole numbers only, with Double.MAX_VALUE as the upper limit.
        this(column, filterBuilderStrategy, 0, Double.MAX_VALUE); // no limit
    }

    public NumericFactory(ObservanceColumn column,
        FilterBuilderStrategy filterBuilderStrategy, int digitsAfterDecimal,
        double maxPossibleValue)
    {
        super(column, filterBuilderStrategy);

        this.digitsAfterDecimal = digitsAfterDecimal;

        // Each field gets its own document with the same limits.
        this.startField.setDocument(new NumberFieldDocument(
                digitsAfterDecimal, false, maxPossibleValue));
        this.endField.setDocument(new NumberFieldDocument(digitsAfterDecimal,
                false, maxPossibleValue));
    }

    protected String[] getSupportedOperations()
    {
        return new String[] { "BETWEEN", "IN", "NOT IN", ">", ">=", "<", "<=",
            "IS NULL", "NOT NULL" };
    }

    protected void createTextFields()
    {
        startField = new JTextField(10);
        endField = new JTextField(10);
    }

    protected boolean isFilterValid()
    {
        // Null checks need no value, so they pass even with both fields empty.
        if (getOperation().equals("IS NULL")
            || (getOperation().equals("NOT NULL")))
            return true;

        if (startField.getText().length() == 0)
        {
            return false;
        }
        if (getOperation().equals("BETWEEN"))
        {
            if (endField.getText().length() == 0)
            {
                return false;
            }
            else
            {
                // the start of the range must not exceed its end
                Comparable startValue, endValue;
                // Example: with 0 decimals, start "20" and end "5" become Integers 20 and 5,
                // compareTo gives a positive result, and the filter is invalid. Equal bounds pass.
                // With 2 decimals, "1.5" and "1.25" compare as Floats and also fail.
                startValue = (digitsAfterDecimal > 0) ? new Float(startField
                        .getText()) : (Comparable) new Integer(startField
                        .getText());
                endValue = (digitsAfterDecimal > 0) ? (Comparable) new Float(
                        endField.getText()) : new Integer(endField.getText());

                if (startValue.compareTo(endValue) > 0)
                {
                    return false;
                }
            }
        }

        return true;
    }

    protected AnalysisDimensionInfo createDimensionInfo(String filterTextValue)
    {
        // The text is parsed as an Integer and used as both id and value, so "42" gives id 42 and
        // value 42.
        return new AnalysisDimensionInfo(
                new Integer(filterTextValue).intValue(), new Integer(
                        filterTextValue));
    }

    protected String getFilterValue(AnalysisDimensionInfo adi)
    {
        // Shows the stored id, the counterpart of createDimensionInfo.
        return Integer.toString(adi.getId());
    }

    public void intervalAdded(ListDataEvent e)
    {
        // After an add the list cannot be empty, so remove-all is enabled unconditionally.
        removeAllButton.setEnabled(true);
        configureFields();
    }

    public void contentsChanged(ListDataEvent e)
    {
    }

    public void intervalRemoved(ListDataEvent e)
    {
        // Remove-all is enabled only while entries remain.
        removeAllButton.setEnabled(!listModel.isEmpty());
        configureFields();
    }
}
