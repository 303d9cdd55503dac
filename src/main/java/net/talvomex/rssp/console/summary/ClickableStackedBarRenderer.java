/*
 * A stacked bar renderer that outlines one chosen bar in yellow. Highlight changes fire renderer
 * change events so listening charts redraw.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.renderer.category.StackedBarRenderer;

public class ClickableStackedBarRenderer extends StackedBarRenderer {

    JFreeChart chart;
    
    public void ClickableStackedBarRenderer(JFreeChart chart)
    {
    }
    
    /**
     * Row -1 and column -1 mean no bar is highlighted.
     */
    private int highlightRow = -1;
    private int highlightColumn = -1;
    
    public void setHighlightedItem(
    		int row, 
    		int column)
    {
        // Repeating the current item returns early, so mouse moves within one bar fire no change
        // events.
        if (this.highlightRow == row && this.highlightColumn == column)
        {
            return;
        }
        this.highlightRow = row;
        this.highlightColumn = column;
        notifyListeners(new RendererChangeEvent(this));
    }

    public void setUnderlineItem()
    {
        // Fires a change event without altering any state, only asking listeners to redraw.
        notifyListeners(new RendererChangeEvent(this));
    }

	@Override
	public Paint getItemOutlinePaint(int row, int column) {
		if (row == this.highlightRow && column == this.highlightColumn)
        {
			return Color.yellow;
        }
		return super.getItemOutlinePaint(row, column);
	}
}
