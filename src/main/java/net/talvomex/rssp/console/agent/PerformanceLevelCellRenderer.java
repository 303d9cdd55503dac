/*
 * Renders a table cell for a SensorInfo value as text and a tooltip built from its current and
 * maximum performance, plus one of nine level icons picked by the ratio current/max. The same
 * ratio is used as a Comparator key, so sorting matches what the icons show. Highlighting from the
 * superclass is applied first and then overridden. Values that are not SensorInfo, or have
 * non-positive numbers or current above max, render as an empty cell and sort as -1.
 */
package net.talvomex.rssp.console.agent;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;

public class PerformanceLevelCellRenderer extends RowHighlightCellRenderer implements Comparator
{
	Icon level0 = null;
	Icon level1 = null;
	Icon level2 = null;
	Icon level3 = null;
	Icon level4 = null;
	Icon level5 = null;
	Icon level6 = null;
	Icon level7 = null;
	Icon level8 = null;	
	
	public PerformanceLevelCellRenderer()
	{
		// Icons are looked up once here and reused for every cell, so painting does no icon
		// lookups.
		level0 = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PERFORMANCE_LEVEL0);
		level1 = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PERFORMANCE_LEVEL1);
		level2 = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PERFORMANCE_LEVEL2);
		level3 = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PERFORMANCE_LEVEL3);
		level4 = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PERFORMANCE_LEVEL4);
		level5 = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PERFORMANCE_LEVEL5);
		level6 = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PERFORMANCE_LEVEL6);
		level7 = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PERFORMANCE_LEVEL7);
		level8 = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PERFORMANCE_LEVEL8);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The superclass call must come first because the text, tooltip and icon set below replace
		// whatever it set.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		int currentPerformance = -1;
		int maxPerformance = -1;
		
		if(value instanceof SensorInfo)
		{
			SensorInfo sensorInfo = (SensorInfo)value;
			currentPerformance = sensorInfo.getCurrentPerformance();
			maxPerformance = sensorInfo.getMaxPerformance();
		}
		
		// Zero or negative numbers, or current above max, fall through to the empty cell.
		if((currentPerformance > 0) && (maxPerformance > 0))
		{
			if(maxPerformance >= currentPerformance)
			{
				setText(I18n.getInstance().format("net.talvomex.rssp.console.agent.PerformanceLevelCellRenderer.textFormat", 
					new Object[]{Integer.valueOf(currentPerformance), Integer.valueOf(maxPerformance)}));
				setToolTipText(I18n.getInstance().format("net.talvomex.rssp.console.agent.PerformanceLevelCellRenderer.tooltip", 
					new Object[]{Integer.valueOf(currentPerformance), Integer.valueOf(maxPerformance)}));
				setLevelIcon(currentPerformance, maxPerformance);
				return this;
			}
		}
		// set empty string
		setText("");
		setToolTipText("");
		setIcon(null);
		return this;
	}
	
	private void setLevelIcon(int currentPerformance, int maxPerformance)
	{
		// For example, 3/4 gives 0.75, which falls in the 0.70 to 0.85 band and shows level6,
		// while 1/2 gives 0.5 and shows level4.
		float level = (float)currentPerformance / (float)maxPerformance;
		
		if(level == 1.0f) 
			setIcon(level8);
		else if(level < 1.0f && level >= 0.85) 
			setIcon(level7);
		else if(level < 0.85 && level >= 0.70) 
			setIcon(level6);
		else if(level < 0.70 && level > 0.55) 
			setIcon(level5);
		else if(level <= 0.55 && level > 0.40) 
			setIcon(level4);
		else if(level <= 0.40 && level > 0.25) 
			setIcon(level3);
		else if(level <= 0.25 && level > 0.10) 
			setIcon(level2);
		else if(level <= 0.10 && level > 0.0f) 
			setIcon(level1);
		else if(level == 0.0f)
			setIcon(level0);
		else 
			setIcon(null);
	}
    
    public int compare(Object a, Object b)
    {
        Float valueA = getValue(a);
        Float valueB = getValue(b);
        
        // Invalid entries get -1, so in ascending order they sort before every valid ratio.
        return valueA.compareTo(valueB); 
    }

    /**
     * Applies the same validity checks as rendering, so a row shown empty always gets the -1 key.
     */
    private float getValue(Object a)
    {
        if(a != null && a instanceof SensorInfo)
        {
            int current = ((SensorInfo)a).getCurrentPerformance();
            int max = ((SensorInfo)a).getMaxPerformance();
            
        	if((current > 0) && (max > 0))
        	{
        		if(max >= current)
        		{
        			return ((float)current / (float)max); 
        		}
        	}
        }
        return -1f;
    }
}
