/*
 * A category axis whose tick labels come from a pluggable CategoryRenderer instead of the
 * category's own text. Label creation wraps that text to the available width and the axis's
 * maximum number of lines.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Graphics2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.text.G2TextMeasurer;
import org.jfree.text.TextBlock;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;

public class CategoryRenderableAxis extends CategoryAxis implements CategoryRenderer {
    
	CategoryRenderer renderer;

    /**
     * Without a delegate, the axis renders for itself, so labels fall back to toString.
     */
    public CategoryRenderableAxis()
    {
        renderer = this;
    }

    public CategoryRenderableAxis(String label, CategoryRenderer renderer)
    {
        super(label);
        this.renderer = renderer;
    }
    
    /**
     * Replaces the base label text with the renderer's string. Font, paint, width and line limit
     * still come from the axis settings.
     */
    @SuppressWarnings("rawtypes")
	@Override
    protected TextBlock createLabel(Comparable category, float width,
                                    RectangleEdge edge, Graphics2D g2)
    {
        TextBlock label = TextUtilities.createTextBlock(
        		renderer.renderCategory(category), 
        		getTickLabelFont(), getTickLabelPaint(), 
        		width, getMaximumCategoryLabelLines(), 
        		new G2TextMeasurer(g2));
        return label;
    }
    
	@SuppressWarnings("rawtypes")
	@Override
	public String renderCategory(Comparable category) {
		// A null category throws NullPointerException here.
		return category.toString();
	}
}
