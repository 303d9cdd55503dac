/*
 * Draws a table cell as the model label and icon of the agent on that row, whatever value the
 * table passes in; subclasses supply the row-to-agent lookup through getAgent.
 */
package net.talvomex.rssp.console.agent;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Sensor;

public abstract class SensorModelRenderer  extends RowHighlightCellRenderer {
	
	/**
	 * Gets the view row index the table passes to the renderer; the result is read at once, so it
	 * must not be null.
	 */
	public abstract Agent getAgent(int aRowNum);
	
	/* (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// basic rendering
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	
		Agent sensorInfo = getAgent(row);
		
		String text = null; 
		ImageIcon icon = null;
		String modelDescription = sensorInfo.getModelDescription();
		Sensor sensor = (Sensor)sensorInfo.getRole();
		if (modelDescription != null) {
			text = sensor.getI18nProperty(modelDescription);
			icon = sensor.getModelIcon(modelDescription);
		}
				
		// Text and icon fall back separately: a model with a translation but no model icon shows
		// the translated text with the sensor's default icon.
		text = (text != null ? text : sensor.toString());
		icon = (icon != null ? icon : sensor.getIcon());
		setIcon(icon);
		setText(text);
		
		return this;
	}
	

}
