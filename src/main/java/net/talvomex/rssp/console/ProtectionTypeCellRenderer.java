package net.talvomex.rssp.console;

import com.lowagie.text.Chunk;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.gui.table.export.ExportRenderer;
import net.talvomex.gui.table.export.XLSCellStyleUtil;
import net.talvomex.rssp.entity.Sensor;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;

public class ProtectionTypeCellRenderer extends JPanel implements TableCellRenderer, Cloneable, ExportRenderer
{
    /** 
     * The default border used for non-selected cells.
     */    
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    private Color unselectedForeground;
    private Color unselectedBackground;
	
	private TabContext context;
    
    /**
     * Constructs a <code>ProtectionTypeCellRenderer</code> with the
     * specified TabContext.
     * 
     * @param context TabContext.
     */    
    public ProtectionTypeCellRenderer(TabContext context) 
    {        
		super();
        this.context = context;		
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    }

    /**
     * Return the table cell component for the table.
     *
     * @param table The table which 'owns' this component.
     * @param value The value stored in the cell (this will be an object in the model).
     * @param isSelected If true, the cell has been selected.
     * @param hasFocus If true, the cell has focus.
     * @param row The row in the table for this cell.
     * @param column The column in the table for this cell.
     * @return a cell renderer to be displayed in a cell.
     */     
    public Component getTableCellRendererComponent(JTable table,
            Object             value,
            boolean            isSelected,
            boolean            hasFocus,
            int                row,
            int                column) 
    {
		// Sets the selection or highlight colours through the overridden setters.
		RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);
		
		setFont(table.getFont());

		setValue(value);

		return this;
    }

    public void setForeground(Color c) 
    {
		super.setForeground(c);
		// The latest colours are kept in the unselected fields, whatever the selection state.
		unselectedForeground = c;
    }

    public void setBackground(Color c) 
    {
		super.setBackground(c);
		unselectedBackground = c;
    }
    
	public void updateUI() 
	{
		super.updateUI();
		// Passing null clears the colours so the next render applies the look-and-feel defaults.
		setForeground(null);
		setBackground(null);
	}    
			
    protected void setValue(Object value) 
    {
        // The same panel renders every cell, so labels from the previous cell must be removed
        // first.
        removeAll();           
        
        // A null value shows an empty cell with no tooltip.
        if (value == null) 
        {
            setToolTipText(null);
            return;
        }
		List roles = null;
		if (value instanceof List)
			roles = (List)value;
		else
			roles = null;
		
		if (roles != null && 0 != roles.size())
		{
            StringBuffer toolTipText = new StringBuffer();
			for (Iterator it = roles.iterator(); it.hasNext();)
			{
				// Each element must be a Sensor; anything else throws ClassCastException.
				Sensor agentRole = (Sensor)it.next();
				JLabel protectionTypeLabel = new JLabel();
				protectionTypeLabel.setToolTipText(null);
				protectionTypeLabel.setIcon(agentRole.getIcon());
                
                toolTipText.append(
                    agentRole.getName() + ",");
				protectionTypeLabel.setToolTipText(agentRole.getName());

				add(protectionTypeLabel);
			}
            if(toolTipText.length() > 0)
            {
                // Drops the trailing comma, e.g. "A,B," becomes "A,B".
                toolTipText.deleteCharAt(toolTipText.length() - 1);
                this.setToolTipText(toolTipText.toString());
            }
            else
            {
                this.setToolTipText(null);
            }
		}
		else
		{       
			// An empty or non-list value shows a blank label and clears the tooltip.
			JLabel unprotectedLabel = new JLabel("");
			setToolTipText(null);
			add(unprotectedLabel);
		}
    }
			
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}


    /**
     * Export text joins sensor names with ", ", e.g. "A, B"; null or non-list values give "".
     */
    public String getValue(JTable table, Object value, int row, int col) {
        StringBuilder builder = new StringBuilder();
        if (value != null && value instanceof List) {
            List roles = (List)value;
            for (Object role : roles) {
                Sensor sensor = (Sensor)role;
                // A separator is added only once the builder has text, so none comes first.
                if ( !(builder.toString().length() <= 0)) {
                    builder.append(", ");
                }
                builder.append(sensor.getName());
            }
        }
        return builder.toString();
    }

    public Chunk getChunk(JTable table, Object value, int row, int col) {
            String s = getValue(table, value, row, col);
            return new Chunk(s);
    }
    public void decorateXLSCell(HSSFCell cell, XLSCellStyleUtil cellStyleUtil, JTable table, Object value, int row, int col) throws IOException {
        String s = getValue(table, value, row, col);
        cell.setCellValue(new HSSFRichTextString(s));
    }
}
