/*
 * Writes the chosen rows and columns of the table as a UTF-8 HTML 4.01 page with one header row
 * and one table row per exported row. Markup is collected in a StringBuffer and written out
 * through flushStream after the header, after each row and at the end, so at most one row is held
 * in memory. Cell text comes from getCellText, which asks the column's renderer, and is
 * HTML-escaped; header text is added as getColumnHeader returns it.
 */
package net.talvomex.gui.table.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.i18n.I18n;
import net.talvomex.util.StringUtil;

public class HTMLExporter extends AbstractExporter {

	public HTMLExporter(JTable table) {
		super(table);
	}

	@Override
	protected void export(File file, int[] rows, int[] columns)
			throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// UTF-8 matches the charset declared in the page's meta tag.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out,
				"UTF-8"));
		StringBuffer buffer = new StringBuffer();
		buffer
				.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">");
		buffer
				.append("<html><head><meta http-equiv=content-type content=\"text/html; charset=UTF-8\">").append(
						"<title>todo</title>").append("</head>").append(
						"<body>").append(
						"<table border=0 cellpadding=0 cellspacing=0>").append(
						"<tr>");
		for (int col = 0; col < columns.length; col++) {
			String columnHeader = getColumnHeader(columns[col]);
			buffer.append("<th>").append(columnHeader).append("</th>");
		}
		buffer.append("</tr>");
		buffer = flushStream(writer, buffer);
		// Renderers are fetched once and looked up by column index for each cell.
		List renderers = getTableCellRenderers();
		for (int i = 0; i < rows.length; i++) {
			buffer.append("<tr>");
			int row = rows[i];
			for (int j = 0; j < columns.length; j++) {
				int col = columns[j];
				buffer.append("<td>").append(
						StringUtil.encodeHTML(getCellText(row, col, table, renderers))).append("</td>");
			}
			buffer.append("</tr>");
			buffer = flushStream(writer, buffer);
		}
		buffer.append("</table>");
		buffer.append("</body>");
		buffer.append("</html>");
		buffer = flushStream(writer, buffer);
		writer.close();
	}

	/**
	 * Writes and flushes the buffer, then returns an empty one, so callers must keep the returned
	 * buffer.
	 */
	private StringBuffer flushStream(BufferedWriter writer, StringBuffer buffer)
			throws IOException {
		writer.write(buffer.toString());
		writer.flush();
		return new StringBuffer();
	}

	private String getCellText(final int row, final int col,
			final JTable table, List renderers)
			throws InvocationTargetException, InterruptedException {
		// The value is read at the row and column indices taken from the rows and columns arrays.
		Object value = table.getValueAt(row, col);
		TableCellRenderer renderer = (TableCellRenderer) renderers.get(col);
		// An ExportRenderer supplies its own text. For other renderers the text of a JLabel is
		// used, otherwise the cell value itself.
		if (renderer instanceof ExportRenderer) {
			String renderedValue = ((ExportRenderer) renderer).getValue(table,
					value, row, col);
			// A null value becomes an empty cell rather than the text "null". Cell text is
			// HTML-escaped by the caller.
			return renderedValue == null ? "" : renderedValue;
		}
		Object component = renderer.getTableCellRendererComponent(table,
				value, false, false, row, col);
		// Example: a renderer whose component is a check box rather than a JLabel yields
		// String.valueOf of the value, such as true.
		if (!(component instanceof JLabel)) {
			return value == null ? "" : String.valueOf(value);
		}
		JLabel label = (JLabel) component;
		return label.getText() == null ? "" : label.getText();
	}

	@Override
	protected String getExtension() {
		// This must equal the key under which ExportAction registers this exporter, so the
		// extension lookups in the dialog find it.
		return ExportAction.HTML_FILE_EXTENSION;
	}

	@Override
	protected String getDisplayableFileType() {
		return I18n.getInstance().getString("export.html");
	}

	@Override
	public String getDescription() {
		return I18n.getInstance().getString("export.html.description");
	}
}
