package net.talvomex.rssp.console;

import com.lowagie.text.Chunk;

import java.awt.Component;
import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.gui.table.export.ExportRenderer;
import net.talvomex.gui.table.export.XLSCellStyleUtil;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;

/**
 * Cell renderer that shows a cell as a row of icon labels, which subclasses build in
 * setValue. Exports use the text that subclasses give in getValue.
 */
public abstract class AbstractIconGroupCellRenderer extends JPanel implements TableCellRenderer, ExportRenderer {

    protected TabContext context;

    public AbstractIconGroupCellRenderer(TabContext context) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        this.context = context;
    }

    /**
     * Fills this panel with the labels for the value.
     */
    protected abstract void setValue(Object value);

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        setValue(value);
        RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);
        return this;
    }

    public Chunk getChunk(JTable table, Object value, int row, int col) {
        return new Chunk(getValue(table, value, row, col));
    }

    public void decorateXLSCell(HSSFCell cell, XLSCellStyleUtil cellStyleUtil, JTable table,
            Object value, int row, int col) throws IOException {
        cell.setCellValue(new HSSFRichTextString(getValue(table, value, row, col)));
    }
}
