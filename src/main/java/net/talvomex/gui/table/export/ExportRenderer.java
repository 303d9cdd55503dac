package net.talvomex.gui.table.export;

import com.lowagie.text.Chunk;

import java.io.IOException;

import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFCell;

/**
 * Interface to implement to export an appropriate value or Chunk.
 *  
 */
public interface ExportRenderer {
	/**
	 * Get the correct value for export. May be extracted from the
	 * TableCellRenderer or otherwise.
	 * 
	 * @param table
	 * @param value
	 * @param row
	 * @param col
	 * @return the cell's value
	 */
	public abstract String getValue(JTable table, Object value, int row,
			int col);

	/**
	 * Get the decorated value for export. May be extracted from the
	 * TableCellRenderer or otherwise.
	 * 
	 * @param table
	 * @param value
	 * @param row
	 * @param col
	 * @return an iText Chunk with cell's style
	 */
	public abstract Chunk getChunk(JTable table, Object value, int row, int col);

	/**
	 * Decorate the passed in cell with styles.
	 * 
	 * @param cell
	 *            The POI-based Excel cell that will be styled
	 * @param cellStyleUtil
	 *            the helper to take the cell styles from
	 * @param table
	 * @param value
	 * @param row
	 * @param col
	 */
	public abstract void decorateXLSCell(HSSFCell cell,
			XLSCellStyleUtil cellStyleUtil, JTable table, Object value, int row,
			int col) throws IOException;
}
