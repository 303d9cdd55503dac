package net.talvomex.rssp.console.analysis;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** 
 * A class for transferring cells of a Swing JTable.  
 * Support flavors include html (for pasting into Word or Excel)
 * and plain text tab-delimited (non-html) for pasting into
 * Streamweaver, Ultraedit, etc.
 */
public class TableSelection implements Transferable, ClipboardOwner {
  public static DataFlavor flavorHtml =
	new DataFlavor("text/html;class=java.lang.String", "HTML");

  public static DataFlavor flavorTsv =
	new DataFlavor("text/plain;class=java.lang.String", "TSV");

  public static DataFlavor[] supportedFlavors = { flavorHtml, flavorTsv };

  protected String dataHtml;
  protected String dataTsv;

  protected static final String TSV_COL_SEPARATOR = "\t";
  protected static final String TSV_ROW_SEPARATOR = "\n";
  protected static final String HTML_TABLE_PREFIX = "<html><head></head><body><table border>";
  protected static final String HTML_TABLE_SUFFIX = "</table></body></html>";
  protected static final String HTML_ROW_PREFIX = "<tr>";
  protected static final String HTML_ROW_SUFFIX = "</tr>";
  protected static final String HTML_COL_PREFIX = "<td>";
  protected static final String HTML_COL_SUFFIX = "</td>";
  protected static final String HTML_HEADER_PREFIX = "<th>";
  protected static final String HTML_HEADER_SUFFIX = "</th>";

  public TableSelection(String pHtml, String pTsv) {
	dataHtml = pHtml;
	dataTsv = pTsv;
  }

  
  public DataFlavor[] getTransferDataFlavors() {
	return supportedFlavors;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
	return Arrays.asList(supportedFlavors).contains(flavor);
  }

  /**
   * Returns the string given to the constructor for that flavor; an unsupported flavor gives null
   * instead of throwing.
   */
  public Object getTransferData(DataFlavor pFlavor) {
	if (pFlavor.equals(flavorHtml))
	  return dataHtml;
	else if (pFlavor.equals(flavorTsv))
	  return dataTsv;
	else
	  return null;

  }

  public void lostOwnership(Clipboard pClipboard, Transferable pContents) {
	// Do nothing
  }

  /** Get the entire grid as a 2D String array */
  public static String[][] getGridAll(JTable pSelectionTable) {

	int rowCount = pSelectionTable.getRowCount();
	int colCount = pSelectionTable.getColumnCount();
	String[][] grid = new String[rowCount][colCount];

	// Copy the cells to an array
	for (int x = 0; x < rowCount; x++) {
	  for (int y = 0; y < colCount; y++) {
		Object obj = pSelectionTable.getValueAt(x, y);
		grid[x][y] = obj == null ? "" : obj.toString();
	  }
	}
	return grid;
  }

  /** Get Column Headers of selected cells as an array. */
  public static String[] getColumnHeaders(JTable pSelTbl) {
	// Indexes are view column positions in the column model.
	int[] cols = pSelTbl.getColumnModel().getSelectedColumns();
	String[] headers = new String[cols.length];
	for (int y = 0; y < cols.length; y++) {
	  headers[y] = (String) pSelTbl.getColumnModel().getColumn(cols[y])
		  .getHeaderValue();
	}
	return headers;
  }

  /** Get the selected cells as a 2D String array */
  public static String[][] getGridSelected(JTable pSelTbl) {
	// Rows and columns are view indexes; getText converts the column index to the model's.
	int[] rows = pSelTbl.getSelectedRows();        
	int[] cols = pSelTbl.getSelectedColumns();
	String[][] grid = new String[rows.length][cols.length];

	// Copy the cells to an array
	for (int x = 0; x < rows.length; x++) {
	  for (int y = 0; y < cols.length; y++) {
		grid[x][y] = getText(pSelTbl, rows[x], cols[y]);
	  }
	}
	return grid;
  }

  /** Put the contents of the selected cells into a tab-separated and line-separate String */
  public static String getGridTSV(String[][] pGrid) {
	StringBuffer txt = new StringBuffer();
	for (int x = 0; x < pGrid.length; x++) {
	  // Row width is taken from the first row, so all rows must be as wide and an empty grid must
	  // have no rows.
	  for (int y = 0; y < pGrid[0].length; y++) {
		txt.append(y > 0 ? TSV_COL_SEPARATOR : "");
		// Cell text is written as-is; a tab or newline inside a cell shifts the columns on paste.
		txt.append(pGrid[x][y]);
	  }
	  txt.append(TSV_ROW_SEPARATOR);
	}
	return txt.toString();
  }

  /** Get the tab-separated and line-separated text of column headers */
  public static String getHeaderTSV(String[] pHeader) {
	StringBuffer txt = new StringBuffer();
	for (int y = 0; y < pHeader.length; y++) {
	  txt.append(y > 0 ? TSV_COL_SEPARATOR : "");
	  txt.append(pHeader[y]);
	}
	txt.append(TSV_ROW_SEPARATOR);
	return txt.toString();
  }

  /**
   * Get the contents of the selected cells as HTML (&lt;tr&gt;&lt;td&gt;).  
   * The HTML header is included when requested.  HTML footer is always
   * included.
   */
  public static String getGridHTML(String[][] pGrid, boolean pIncludeHeader) {
	StringBuffer txt = new StringBuffer();
	// Without the header the output holds a closing table suffix but no opening prefix, so it
	// suits being appended to getHeaderHTML output.
	if (pIncludeHeader)
	  txt.append(HTML_TABLE_PREFIX);
	for (int x = 0; x < pGrid.length; x++) {
	  txt.append(HTML_ROW_PREFIX);
	  for (int y = 0; y < pGrid[0].length; y++) {
		txt.append(HTML_COL_PREFIX);
		// Cell text is not escaped, so markup characters in values become HTML.
		txt.append(pGrid[x][y]);
		txt.append(HTML_COL_SUFFIX);
	  }
	  txt.append(HTML_ROW_SUFFIX);
	}
	txt.append(HTML_TABLE_SUFFIX);
	return txt.toString();
  }
  
  /**
   * Get the contents of the column headers as HTML (&lt;th&gt;).  We always
   * include the HTML header.
   */
  public static String getHeaderHTML(String[] pHeader) {
	StringBuffer txt = new StringBuffer();
	// Leaves the table open, with no suffix, for getGridHTML(grid, false) to finish.
	txt.append(HTML_TABLE_PREFIX);
	for (int y = 0; y < pHeader.length; y++) {
	  txt.append(HTML_HEADER_PREFIX);
	  txt.append(pHeader[y]);
	  txt.append(HTML_HEADER_SUFFIX);
	}
	return txt.toString();
  }

  /** Returns the cell's text as its renderer displays it */
  private static String getText(JTable pTable, int row, int col) {
	// The model value is rendered so the copy matches the displayed text; the row index is converted
	// to the model's too. The cast throws if the column's renderer is not a
	// DefaultTableCellRenderer.
	Object oModel = pTable.getModel().getValueAt(pTable.convertRowIndexToModel(row), pTable.convertColumnIndexToModel(col));
        DefaultTableCellRenderer render = (DefaultTableCellRenderer)pTable.getCellRenderer(row, col);
        render.getTableCellRendererComponent(pTable, oModel, false, false, row, col);
        return render.getText();
  }
}
