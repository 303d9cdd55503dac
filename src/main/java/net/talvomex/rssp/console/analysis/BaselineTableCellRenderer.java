/*
 * Renders numeric analysis cells right-aligned in the locale's number format and, while a baseline
 * is active, appends the change since the baseline. The baseline map comes from the controller's
 * BaselineMonitor and is keyed by model row; a row with no entry gets a zero-filled one, so its
 * whole value counts as an increase. Increases are shown in red with a plus sign, decreases in
 * blue.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import net.talvomex.gui.grid.GridTable;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class BaselineTableCellRenderer extends RowHighlightCellRenderer
{
	private static final Integer ZERO = new Integer(0);
	
	protected AnalysisContentController controller;
	
	protected int groupedRow = -1;
	
	protected Map baselineMapForRow;

	public BaselineTableCellRenderer(AnalysisContentController inController)
	{
		super();
		controller = inController;
	}
    
	/**
	 * With this constructor controller stays null, so cells are only formatted and never compared
	 * with a baseline.
	 */
	public BaselineTableCellRenderer(Locale locale) 
    {
        super();
        this.setLocale(locale);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(
                table,
                value,
                isSelected,
                hasFocus,
                row,
                column);
        this.setHorizontalAlignment(SwingConstants.RIGHT);

        try
        {
            //only alter the text, not the value of value
            // try to format the value. If this throws an exception, set the text to value.toString()
            this.setText(NumberFormat.getInstance(getLocale()).format(value));
        }
        catch (Exception e)
        {
          // A null value also lands here and is shown as empty text.
          this.setText(value == null ? "" : value.toString());
        }

		if(controller != null &&
				controller.isBaseline() && 
				controller.getBaselineMonitor().getBaseLineSetFlag())
		{
			// Baselines are keyed by model row, so the visual row is translated first; after
			// sorting, view row 0 may be model row 7.
			row = translateRow((GridTable)table, row);
			
			// groupedRow starts at -1, so no real row matches it unless it is changed; a matching
			// row skips the comparison.
			if (groupedRow != row)
			{
				BaselineMonitor baselineMonitor = (controller.getBaselineMonitor());

				baselineMapForRow = baselineMonitor.getBaselineValues(row);
				if (baselineMapForRow == null)
					baselineMapForRow = baselineMonitor.addNewRowToBaselineValues(row);
				
				ObservanceColumn observanceColumn = (ObservanceColumn) table.getColumnModel().getColumn(column).getIdentifier();

				String databaseName = observanceColumn.getDatabaseName();
				
				Object baselineValue = baselineMapForRow.get(databaseName);

				if (baselineValue != null)
				{
					handleBaselineChange(baselineValue, value);
				}
				else
				{
				    // A column missing from the baseline map, such as a non-baseline column, is
				    // compared against zero.
				    handleBaselineChange(ZERO, value);
				}
			}
		}
		return this;
	}


    private int translateRow ( GridTable table, int visualRow )
    {
		return table.getModelRowIndex(visualRow); // translate row for sorting issues
    }

    private void handleBaselineChange(Object baseline, Object value)
	{
		// Only two Integer values get a difference; any other types leave the formatted text
		// unchanged.
		if (baseline instanceof Integer && value instanceof Integer)
			handleIntegerBaselineChange((Integer)baseline, (Integer)value);
	}
	
	
	private void handleIntegerBaselineChange(Integer baseline, Integer value)
	{
		String valueText;
	    try
	    {
			// format the difference. If this throws an exception, use value.toString()

			valueText = NumberFormat.getInstance(this.getLocale()).format(value-baseline);
			
	    }
	    catch (Exception e)
	    {
	      valueText = value.toString();
	    }
    
		// For baseline 5 and value 8 the text "8" becomes "8 (+3)" in red; for baseline 8 and
		// value 5 it becomes "5 (-3)" in blue, the minus coming from the formatted negative
		// difference; equal values leave the text alone.
		if (baseline.compareTo(value) < 0)
		{
			this.setText(this.getText() + " (+" + valueText + ")");
			this.setForeground(Color.red);

		}
		else if (baseline.compareTo(value) > 0)
		{
			this.setText(this.getText() + " (" + valueText + ")");
			this.setForeground(Color.blue);
		}
	}
}
