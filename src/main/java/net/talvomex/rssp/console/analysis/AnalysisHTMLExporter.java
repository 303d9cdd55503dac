/*
 * Exports the chosen rows and columns of an analysis table to an HTML file built from a template,
 * optionally grouping rows by tag name with vulnerability help after each group. export gathers
 * the persistence view, context and help location from the controller into a data source, then
 * passes the rows and columns to an inner file exporter. That exporter reads the template and
 * expands its $-delimited parameters. It writes the table in place of the content parameter and
 * saves cell icons as image files beside the output. The includeVulnHelp flag, read once per
 * export, picks the plain or the grouped table.
 */
package net.talvomex.rssp.console.analysis;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.grid.GenericTreeTableCellRenderer;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.export.HTMLExporter;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.export.AnalysisDataExportSourceServerImpl;
import net.talvomex.rssp.console.export.DataExportSource;
import net.talvomex.rssp.console.export.DataExportingException;
import net.talvomex.rssp.console.export.ParameterizedHTMLFileExporter;
import net.talvomex.rssp.console.renderers.StatusCellRenderer;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.utils.gui.StatusFilterNameIconMap;
import net.talvomex.util.UrlImageIcon;

public class AnalysisHTMLExporter  extends HTMLExporter
                       implements VulnHelpExport {

	private AnalysisContentController controller;
	/**
	 * When true, export writes the grouped table with help sections; false until
	 * setIncludeVulnHelp changes it.
	 */
	private boolean includeVulnHelp;

	public AnalysisHTMLExporter(EnhancedTable table, AnalysisContentController controller) {
		super(table);
		this.controller = controller;
		includeVulnHelp = false;
	}

	/**
	 * rows and columns are view indices; they pass unchanged to the file exporter, which writes
	 * only those cells, in the given order.
	 */
	@Override
	protected void export(File file, int[] rows, int[] columns) throws Exception {
		PersistenceView persistenceView = controller.getPersistenceView();
		// The help flag goes to the data source as well as choosing the print method below, so
		// both agree on whether help is included.
		AnalysisDataExportSourceServerImpl  dataSource = new AnalysisDataExportSourceServerImpl(table, persistenceView,controller.getVulnGenLocation(),includeVulnHelp);
		dataSource.setContext(controller.getContext());
		dataSource.setScheduleReportFlag(false);
		String installBase = controller.getContext().getConfig("/iss/console/base/install/@value");
		AnalysisHTMLFileExporter dataExporter = new AnalysisHTMLFileExporter(dataSource, file, ParameterizedHTMLFileExporter.getTemplateFile(file, installBase),rows,columns);

		if(includeVulnHelp) {
			dataExporter.printVulnInfoTable(table);
		}
		else {
			dataExporter.printTable(table);
		}
	}



	/**
	 * Each print method reads the template, opens filePrinter on the output file and calls
	 * generateOutputFromTemplate, which calls createHTMLTable or createVulnInfoTable at the
	 * content parameter. The rows, columns and renderer list stay fixed for the life of the
	 * instance.
	 */
	class AnalysisHTMLFileExporter   extends ParameterizedHTMLFileExporter  {


		private List renderers;
		private int[] rows;
		private int[] columns;

		public AnalysisHTMLFileExporter(DataExportSource theSource,
			File theFile,
			String templateFile,
			int[] rows,int[] cols) {
			super(theSource, theFile, templateFile);
			this.rows = rows;
			this.columns = cols;
			// Renderers are captured once and indexed by view column, so getCellRenderer expects a
			// value stored in columns, not a position in it.
			renderers = AnalysisHTMLExporter.this.getTableCellRenderers();
		}

		/**
		 * Returns a TableCellRenderer.
		 */
		@Override
		public TableCellRenderer getCellRenderer(int col) {
		    return (TableCellRenderer)renderers.get(col);
		}

		/**
		 *  Groups the rows by Tag Name and adds the vulnerability
		 *  information after each group of rows.
		 */
		@Override
		public void printVulnInfoTable(JTable table) throws DataExportingException {
			if(trace.isDebugEnabled())
				trace.debug("printTable...");
			String tagNameCol = I18n.getInstance().getI18n("AnalysisPersistenceManager.TagName");
			// The tag name column is looked up by localized header among the exported columns
			// only; if it was left out, index is -1 and the plain table is written instead.
			int index = getColIndex(table,tagNameCol);

			if(index < 0) {
				printTable(table);
				return;
			}

			// A missing or unreadable template is not an error: the parent's default printTable
			// writes the output and this method returns without grouping.
			try {
				readTemplate();
			}catch(FileNotFoundException exp){
				trace.warn("the tempalte file: " + templateFilePathName + " could not be found.  Using default report setting instead");
				exp.printStackTrace();
				super.printTable(table);
				return;
			}catch(IOException exp) {
				trace.warn("An error occurred when process the tempalte file: " + templateFilePathName + ".  Using default report setting instead");
				exp.printStackTrace();
				super.printTable(table);
				return;
			}
			// isTableOutput must be set before generateOutputFromTemplate so the content parameter
			// becomes the table rather than a stored content string.
			isTableOutput = true;
			initParametersMap();
			try {
				// filePrinter is closed in the finally block even when writing fails, and write
				// errors reach the caller wrapped in DataExportingException.
				filePrinter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));

				generateOutputFromTemplate(filePrinter, table,true);
				super.createNavigationPage();
				copyStaticTemplateFiles();
			}catch(IOException e) {
				e.printStackTrace();
				throw new DataExportingException(e);
			}finally{
				closeOutputStream();
			}

		}


		private int getTagNameIndex(JTable table) {
			String tagNameCol = I18n.getInstance().getI18n("AnalysisPersistenceManager.TagName");
			return getColIndex(table,tagNameCol);
		}
		/**
		 * Only the exported view columns are searched, and the match is on the localized header
		 * text; the view column is returned, or -1 when no column matched.
		 */
		private int getColIndex(JTable table, String colName) {
			for(int i=0; i < columns.length ; i++) {
				if(table.getColumnModel().getColumn(columns[i]).getHeaderValue().toString().equals(colName) )
					return columns[i];
			}
			return -1;
		}

		/**
		 * The head goes to filePrinter and the table to writer; both callers pass filePrinter as
		 * writer, so everything lands in one stream in order.
		 */
		@Override
		protected void createHTMLTable(BufferedWriter writer,JTable table) throws IOException
		{
			String colName;
			int     colCount;
			int     rowCount;

			table.getModel();
			colCount = columns.length;
			rowCount = rows.length;

			filePrinter.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\"><html><head>" +
				"<meta http-equiv=\"Content-Type\"content=\"text/html; charset=UTF-8\">" +
				"<meta name=\"GENERATOR\" content=\"SiteProtector\">" +
				"<title>All SiteProtector Reports</title>" +
				"</head>");
			writer.write("<CENTER><TABLE BORDER=\"1\"><TR>");
			// Write Header to HTML Table
			for (int i = 0; i < colCount; ++i) {
				writer.write("<TH>");
				colName = table.getColumnModel().getColumn(columns[i]).getHeaderValue().toString();
				if (colName == null) {
					colName = " ";
				}
				writer.write(colName);
				writer.write("</TH>");
			}


			writer.write("</TR>");
			TableCellRenderer renderer;
			JLabel label;
			UrlImageIcon icon;
			// Shading follows position in the exported rows, not the model row: positions 0, 2, 4
			// are grey whatever rows they map to.
			for (int row=0; row < rowCount; row++) {
				if(row%2==0)
					writer.write("<TR BGCOLOR=\"#E0E0E0\">"+System.getProperty("line.separator"));
				else
					writer.write("<TR>" +System.getProperty("line.separator"));

				for (int col=0; col < colCount; col++) {

					renderer = getCellRenderer(columns[col]);
					// Each cell is rendered as unselected and unfocused and cast to JLabel; its
					// text and icon become the HTML cell.
					label = (JLabel)renderer.getTableCellRendererComponent(
							table, table.getValueAt(rows[row],
								columns[col]), false, false, rows[row], columns[col]);
					String value = label.getText();
					// Alignment depends on whether the rendered text parses as an int: "42" is
					// right aligned, while "4.2", "" and "High" are left aligned.
					try {
						Integer.parseInt(value);
						writer.write("<TD VALIGN=\"MIDDLE\" ALIGN=\"RIGHT\">&nbsp;");

					}catch(NumberFormatException e) {
						writer.write("<TD VALIGN=\"MIDDLE\" ALIGN=\"LEFT\">&nbsp;");
					}

					// Status cells get their image from the status icon map keyed by the cell
					// text; other cells must carry a UrlImageIcon, saved under its own name.
					// Images go in the output file's directory and IMG uses the bare name, so the
					// HTML and images must stay together.
					if (renderer instanceof GenericTreeTableCellRenderer
							&& ((GenericTreeTableCellRenderer) renderer).getLeafRenderer() instanceof StatusCellRenderer) {
						ImageIcon statusIcon = (ImageIcon) label.getIcon();
						if(statusIcon != null) {
							String iconName = StatusFilterNameIconMap.getInstance().getIconName(value);
							StatusFilterNameIconMap.getInstance().saveIcon(value,outputFile.getParent() + File.separator + iconName,false);
							writer.write("<IMG VALIGN=\"MIDDLE\" SRC=\""+ iconName + "\">&nbsp;");
						}
					}
					else {
						icon = (UrlImageIcon) label.getIcon();
						if(icon != null) {
							icon.saveToFile(outputFile.getParent() + File.separator + icon.getImageFilename());
							writer.write("<IMG VALIGN=\"MIDDLE\" SRC=\"" + icon.getImageFilename() + "\">&nbsp;");
						}
					}

					writer.write(encodeHTML(label.getText()));
					writer.write("&nbsp;</TD>");
				}

				writer.write("</TR>"+System.getProperty("line.separator"));
			}

			writer.write("</TABLE></CENTER>");
			filePrinter.write("</html>");
		}

		/**
		 * Writes one table per run of equal tag names, each closed and followed by embedVulnInfo
		 * for that tag, sharing one tagHelpCache for the call. Runs are found only between
		 * neighbouring rows: tags A, A, B give two sections, A, B, A give three.
		 */
		private void createVulnInfoTable(BufferedWriter writer,JTable table,int index) throws IOException
		{
			table.getModel();

			printTableHeader(writer,table);

			TableCellRenderer renderer;
			JLabel label;
			UrlImageIcon icon;
			String tagName ="";
			String previousTagName="";
			Map tagHelpCache = new HashMap();
			for (int row=0; row < rows.length; row++) {
			// Rows are grouped only when the header text matches the localized tag name; with any other
			// header every row is skipped and only the headers and a final help block are written.
			if(table.getColumnModel().getColumn(index).getHeaderValue().toString().equals(I18n.getInstance().getI18n("AnalysisPersistenceManager.TagName"))){
			Object tagNameValue = table.getValueAt(rows[row],
					index);
			renderer = getCellRenderer(index);

			Object rendererTagName =  renderer.getTableCellRendererComponent(table,tagNameValue,false,false,rows[row],index);

			tagName = ((JLabel)rendererTagName).getText();

			// On a tag change the previous group is closed, a new header written, and row stepped
			// back so the increment returns to this row; with previousTagName now equal, the
			// second pass writes it. Example: tags A, A, B write rows 0 and 1, close A at row 2,
			// then write row 2 under B.
			if(!tagName.equals(previousTagName) && row!= 0){
				//add the vuln data to previous one.
				writer.write("</TABLE></CENTER>");
				embedVulnInfo(tagHelpCache,previousTagName,writer);

				//start new section, then process this row again
				printTableHeader(writer,table);
				previousTagName = tagName;
				row--;

			}else { //same tag name
				previousTagName = tagName;

				for (int col=0; col < columns.length; col++) {

					renderer = getCellRenderer(columns[col]);
					label = (JLabel)renderer.getTableCellRendererComponent(
							table, table.getValueAt(rows[row],
								columns[col]), false, false, rows[row], columns[col]);
					String value = label.getText();
					try {
						Integer.parseInt(value);
						writer.write("<TD VALIGN=\"MIDDLE\" ALIGN=\"RIGHT\">&nbsp;");

					}catch(NumberFormatException e) {
						writer.write("<TD VALIGN=\"MIDDLE\" ALIGN=\"LEFT\">&nbsp;");
					}

					if (renderer instanceof GenericTreeTableCellRenderer
							&& ((GenericTreeTableCellRenderer) renderer).getLeafRenderer() instanceof StatusCellRenderer) {
						ImageIcon statusIcon = (ImageIcon) label.getIcon();
						if(statusIcon != null) {
							String iconName = StatusFilterNameIconMap.getInstance().getIconName(value);
							StatusFilterNameIconMap.getInstance().saveIcon(value,outputFile.getParent() + File.separator + iconName,false);
							writer.write("<IMG VALIGN=\"MIDDLE\" SRC=\""+ iconName + "\">&nbsp;");
						}
					}
					else {
						icon = (UrlImageIcon) label.getIcon();
						if(icon != null) {
							icon.saveToFile(outputFile.getParent() + File.separator + icon.getImageFilename());
							writer.write("<IMG VALIGN=\"MIDDLE\" SRC=\"" + icon.getImageFilename() + "\">&nbsp;");
						}
					}

					writer.write(encodeHTML(label.getText()));
					writer.write("&nbsp;</TD>");
				}

				writer.write("</TR>"+System.getProperty("line.separator"));
			}


			}

			}
			// The last group is closed after the loop so its help is written too; with no rows
			// this writes an empty table and help for the empty tag name.
			writer.write("</TABLE></CENTER>");
			embedVulnInfo(tagHelpCache,previousTagName,writer);
		}
		@Override
		protected void generateOutputFromTemplate(BufferedWriter writer, JTable table,boolean vulnHelp) throws IOException{

			// Tokens matching a parameter key, ignoring case, are replaced by their parametersMap
			// value or nothing when absent; other tokens are copied verbatim, so '$' never reaches
			// the output, and empty tokens are skipped, so "$$" writes nothing. For a$K$b with K a
			// key, the output is a, K's value, b.
			StringTokenizer sk = new StringTokenizer(templateHTML,"$");
			String tempStr;

			while(sk.hasMoreTokens()) {
				tempStr = sk.nextToken();
				if(tempStr.equalsIgnoreCase(PARAMETER_KEY_CURRENT_DATE)) {
					tempStr = (String)parametersMap.get(PARAMETER_KEY_CURRENT_DATE);
					if(null == tempStr)
						tempStr = "";
					writer.write(tempStr);
				}else if (tempStr.equalsIgnoreCase(PARAMETER_KEY_START_DATE)) {
					tempStr = (String)parametersMap.get(PARAMETER_KEY_START_DATE);
					if(null == tempStr)
						tempStr = "";
					writer.write(tempStr);
				} else if (tempStr.equalsIgnoreCase(PARAMETER_KEY_END_DATE)) {
					tempStr = (String)parametersMap.get(PARAMETER_KEY_END_DATE);
					if(null == tempStr)
						tempStr = "";
					writer.write(tempStr);
				}else if (tempStr.equalsIgnoreCase(PARAMETER_KEY_CONTENT)) {
					// At the content key, table output writes the plain or grouped table by
					// vulnHelp; otherwise the stored content string is written.
					if(isTableOutput)
						if(!vulnHelp)
							createHTMLTable(writer,table);
						else
							createVulnInfoTable(writer,table,getTagNameIndex(table));
					else {
						tempStr = (String)parametersMap.get(PARAMETER_KEY_CONTENT);
						if(null == tempStr)
							tempStr = "";
						writer.write(tempStr);
					}
				}else if(tempStr.equalsIgnoreCase(PARAMETER_KEY_OUTPUT_TITLE)) {
					tempStr = (String)parametersMap.get(PARAMETER_KEY_OUTPUT_TITLE);
					if(null == tempStr)
						tempStr = "";
					writer.write(tempStr);
				}else if(tempStr.equalsIgnoreCase(PARAMETER_KEY_SITE_PARAMS)) {
					tempStr = (String)parametersMap.get(PARAMETER_KEY_SITE_PARAMS);
					if(null == tempStr)
						tempStr = "";
					writer.write(tempStr);
				}else {
					if(null == tempStr)
						tempStr = "";
					writer.write(tempStr);
				}
			}
		}

		/**
		 * Writes only the opening table tag and header row; callers write the rows and closing
		 * tags.
		 */
		protected void printTableHeader(BufferedWriter writer,JTable table) throws IOException{
			writer.write("<CENTER><TABLE BORDER=\"1\"><TR>");

			// Headers come from columns[i], matching the headers createHTMLTable writes.
			for(int i=0; i < columns.length; ++i) {
				writer.write("<TH>");

				String colHeader = table.getColumnModel().getColumn(
						columns[i]).
						getHeaderValue().toString();

				if (null == colHeader)
					colHeader=" ";

				writer.write(colHeader);
				writer.write("</TH>");
			}
			writer.write("</TR>");

		}
		/**
		 *  Prints a single table to an HTML file.
		 *
		 *  @param table - the table to print.
		 */
		@Override
		public void printTable(JTable table) throws DataExportingException
		{
			if(trace.isDebugEnabled())
				trace.debug("printTable...");

			try {
				readTemplate();
			}catch(FileNotFoundException exp){
				trace.warn("the tempalte file: " + templateFilePathName + " could not be found.  Using default report setting instead");
				exp.printStackTrace();
				super.printTable(table);
				return;
			}catch(IOException exp) {
				trace.warn("An error occurred when process the tempalte file: " + templateFilePathName + ".  Using default report setting instead");
				exp.printStackTrace();
				super.printTable(table);
				return;
			}
			// Same sequence as printVulnInfoTable, but vulnHelp is false so the content parameter
			// becomes the plain table.
			isTableOutput = true;
			initParametersMap();
			try {
				filePrinter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));

				generateOutputFromTemplate(filePrinter, table,false);
				super.createNavigationPage();
				copyStaticTemplateFiles();
			}catch(IOException exp) {
				trace.error("Error writing output to file: " +outputFile );
				exp.printStackTrace();
				throw new DataExportingException(exp);
			}finally{
				closeOutputStream();
			}

		}

	}

	public boolean includeVulnHelp() {
		return includeVulnHelp;
	}

	public void setIncludeVulnHelp(boolean b) {
		includeVulnHelp = b;
	}
}
