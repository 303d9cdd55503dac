/*
 * Writes the data source's table or Swing components into a PDF file through the JClass page
 * library. Construction finds the system root and registers its fonts, opens the output file as a
 * JCPDFPrinter, and picks a locale-dependent TrueType font that every instance shares through
 * static fields. Each table print method first sizes the page from the column widths
 * (requiredWidth and requiredHeight). generateDocument then turns the current size into an XML
 * page template and a JCDocument, into which the header, optional footer, additional parameters
 * and body are flowed. Vulnerability tables are split into one page table per tag name, each
 * followed by its looked-up detail text, and every print method closes the output stream in its
 * finally block.
 */
package net.talvomex.rssp.console.export;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.FontLibrary;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCPageTemplate;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.klg.jclass.page.TextMacro;
import com.klg.jclass.page.TrueTypeFontProperties;
import com.klg.jclass.page.adobe.pdf.JCPDFPrinter;
import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.Font;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ExternalReference;
import net.talvomex.rssp.entity.VulnDetailInfo;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.StringUtil;

public class PDFFileExporter extends DataExporter {
	/**
	 * Stream opened on outputFile by constructPrinter and handed to the PDF printer;
	 * printComponent and printMultipleComponents close it through this field, while the table
	 * methods close it through printer.getOutputStream().
	 */
	java.io.FileOutputStream out;
	/**
	 * Page width in inches read by generateTemplate; the table methods overwrite it with the
	 * clamped column total, so a document built later reuses the last value.
	 */
	protected double requiredWidth = 11; // inches
	/**
	 * Page height in inches, kept by the table methods at 8.5/11 of the width.
	 */
	protected double requiredHeight = 8.5; // inches
	/**
	 * XML page template, rebuilt by generateTemplate before every JCDocument is created.
	 */
	protected String template;

	/**
	 * Chosen once per process under the class lock, then used by the text styles of non-English
	 * locales and by the footer style.
	 */
	protected static String systemFontName;

	/**
	 * Stays null when the lookup fails, so the next construction tries again; once set, its Fonts
	 * subdirectory has been added to the font library.
	 */
	protected static String systemRoot; // filled in during construction

	/*
	 * Constants
	 */
	protected final static float FOOTER_SIZE = 10;

	protected final static float HEADER_SIZE = 11;

	protected final static float BODY_SIZE = 10;

	protected final static float ADDITIONAL_SIZE = 9;

	/**
	 * Constructor for creating PDF file exporter.
	 * 
	 * @param dataSource
	 * @param outputFile
	 * @throws DataExportingException
	 */
	public PDFFileExporter(DataExportSource dataSource, File outputFile) throws DataExportingException, PrinterException,
			JCAWTPrinter.PrinterJobCancelledException, IndexOutOfBoundsException {
		// The base constructor runs first, so the dataSource and outputFile fields that
		// constructPrinter reads are available.
		super(dataSource, outputFile);
		setupFontLibraryAndPrinter();
	}

	/**
	 * Constructor without an output file; no font library or printer is set up.
	 */
	public PDFFileExporter(DataExportSource dataSource) {
		super(dataSource, null);
	}

	/**
	 * Initializes the font library, constructs the printer and selects the font for the PDF file.
	 * @throws JCAWTPrinter.PrinterJobCancelledException
	 * @throws PrinterException
	 * @throws DataExportingException
	 */
	private void setupFontLibraryAndPrinter() throws JCAWTPrinter.PrinterJobCancelledException, PrinterException, DataExportingException {
		// Font library setup runs only while systemRoot is null, and the lookup runs under the
		// class lock; a failed lookup leaves it null and switches the library to auto-loading.
		if (systemRoot == null) {
			synchronized (PDFFileExporter.class) {
				systemRoot = getSystemRoot();
				if (systemRoot != null) {
					// Example: a root of C:\Windows gives C:\Windows\Fonts as the font package
					// directory.
					String sysFontDir = systemRoot + File.separator + "Fonts";
					FontLibrary.initFontLibrary();
					FontLibrary.addFontPackage(sysFontDir);
				} else {
					// let the font library search for fonts itself
					FontLibrary.setAutoLoad(true);
				}
			}
		}
		// Opens the output file and creates the PDF printer, throwing before any font is chosen
		// when the row limit is exceeded or the file cannot be opened.
		constructPrinter();
		synchronized (PDFFileExporter.class) {
			// The locale's preferred font is kept only if the library lists it; otherwise
			// SansSerif is stored, and later instances skip this block.
			if (systemFontName == null) {
				String desiredFontName = getDesiredSystemFont();
				DataExporter.trace.debug("desired font=" + desiredFontName);
				ArrayList allFontList = loadPhysicalFontLibNames();
				if (!allFontList.contains(desiredFontName)) {
					DataExporter.trace.warn("This system does not supported the desired font [" + desiredFontName + "]"
							+ ": resetting to SansSerif");
					systemFontName = "SansSerif";
				} else {
					systemFontName = desiredFontName;
					DataExporter.trace.debug("System has the selected fontt: " + systemFontName);
				}
			}
		}
		DataExporter.trace.debug("Using this Font for PDF file: " + PDFFileExporter.systemFontName);
		// Embedding options are applied on every construction, even when the font name was chosen
		// by an earlier instance.
		setFont(PDFFileExporter.systemFontName);
	}

	/**
	 * Returns the last line printed by echoing %SystemRoot%, or null. cmd.exe is tried first; if
	 * that fails or prints nothing, a temporary batch file doing the same echo is written, run and
	 * deleted.
	 */
	private String getSystemRoot() {
		String theSysRoot = null;

		// Try cmd.exe first; fall back to a temporary batch file
		try {
			Runtime runtime = Runtime.getRuntime();
			String commandArray[] = { "cmd.exe", "/c", "echo", "%SystemRoot%" };
			Process process = runtime.exec(commandArray);
			InputStream stream = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

			String results = null;

			// Each line overwrites the previous one, so only the last output line is kept.
			while ((results = reader.readLine()) != null) {
				theSysRoot = results;
				DataExporter.trace.debug("found sysroot using cmd.exe = " + theSysRoot);
			}
			reader.close();
			process.waitFor();
		} catch (Throwable ex) {
			DataExporter.trace.warn("Could not find cmd.exe in path", ex);
		}

		// An empty result from cmd.exe counts as a failure and falls through to the batch file.
		if (theSysRoot != null && theSysRoot.length() > 0) {
			return theSysRoot;
		}

		String cmd = "@echo off\n echo %SystemRoot%";

		File tmpFile = null;
		FileOutputStream out = null;

		try {
			tmpFile = File.createTempFile("_getWinSysRoot", ".bat");
			out = new FileOutputStream(tmpFile);
			out.write(cmd.getBytes());
		} catch (IOException e) {
			DataExporter.trace.error("CaughtIOException when write tmp bat file", e);
			// Without the batch file there is no second attempt, so null goes back to the caller,
			// which then turns on font auto-loading.
			return null;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}

		Runtime runtime = Runtime.getRuntime();
		String fileName = tmpFile.getAbsolutePath();
		try {

			Process process = runtime.exec(fileName);
			InputStream stream = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

			String results = null;

			while ((results = reader.readLine()) != null) {
				theSysRoot = results;
				DataExporter.trace.debug("found sysroot using bat file = " + theSysRoot);
			}
			reader.close();
			process.waitFor();
		} catch (Throwable e) {
			DataExporter.trace.error("caught exception while try to get system root.", e);
		}

		// The temporary file is deleted whether or not running it succeeded; the batch result is
		// returned as read, even when empty.
		if (tmpFile != null) {
			tmpFile.delete();
		}

		return theSysRoot;
	}

	/**
	 * Set the embedding properties of the given TrueType font.
	 * 
	 * @param theFont
	 */
	private void setFont(String theFont) {
		DataExporter.trace.debug("PDFFileExporter.setFont:  " + theFont);
		TrueTypeFontProperties the_ttf = FontLibrary.getTrueTypeFontProperties(theFont, 0);
		the_ttf.setCharacterRange(0);
		the_ttf.setEmbeddingRules(1);
		the_ttf.setIncludeUnicodeMap(true);
	}

	/*
	 * 1. Read the locale and return a deafult system font for the locale. 2. if zh: a. if zh_CN || zh_SG - use
	 * "SimSun" b. else use - "MingLiU" 3. if ja - use "MS Gothic" 4. if ko - use "Batang" 5. if ar - use "Tahoma" 6.
	 * if iw - use "Tahoma" 7. else, default -> "Tahoma"
	 */

	private String getDesiredSystemFont() {
		// Maps the default locale's toString value to a font name. For example, zh_CN or zh_SG
		// take the first Chinese branch, zh_TW takes the second, and fr_FR reaches the default.
		// The caller replaces the name with SansSerif when the library lacks it.
		String desiredFontName;
		Locale locale = Locale.getDefault();
		String localeStr = locale.toString();
		if (localeStr.startsWith("zh")) {
			if (localeStr.equals("zh_CN") || localeStr.equals("zh_SG")) {
				desiredFontName = "SimSun";
			} else {
				desiredFontName = "MingLiU";
			}
		} else if (localeStr.startsWith("ja")) {
			desiredFontName = "MS Gothic";
		} else if (localeStr.startsWith("ko")) {
			desiredFontName = "Batang";
		} else if (localeStr.startsWith("ar")) {
			desiredFontName = "Tahoma";
		} else if (localeStr.startsWith("iw")) {
			desiredFontName = "Tahoma";
		} else {
			desiredFontName = "Tahoma";
		}
		return desiredFontName;
	}

	/**
	 * Construct the printer.
	 * 
	 * @throws DataExportingException
	 */
	@Override
	protected void constructPrinter() throws DataExportingException, PrinterException,
			JCAWTPrinter.PrinterJobCancelledException, IndexOutOfBoundsException {

		// Only a vulnerability-info table from AnalysisDataExportSourceServerImpl is size-checked.
		// For example, 501 rows throws a RuntimeException before the output stream is created, so
		// this method opens no file.
		try {
			/*
			 * If this data source is an AnalysisDataExportSourceServerImpl table source,
			 * refuse tables with more than 500 rows by throwing a RuntimeException
			 */

			if ((dataSource instanceof AnalysisDataExportSourceServerImpl)
					&& (dataSource.getSourceType() == DataExportSource.SOURCE_TYPE_VULN_INFO_TABLE)) {
				JTable table = (JTable) dataSource.getSourceObject();
				int rows = table.getRowCount();

				if (rows > 500) {
					Object[] rowNumber = { new Integer(500) };
					new LocalizedMessage(
							"PDFFileExporter.toomanyrows",
							rowNumber);
					throw new RuntimeException(
							"File Export failed because of too many rows (Limit 500).  Please reduce the number of rows using filters and try again.");
				}
			}

			// Opening the stream creates or truncates outputFile; a FileNotFoundException becomes
			// a DataExportingException carrying the fileNotFound message.
			out = new java.io.FileOutputStream(outputFile);
			printer = new JCPDFPrinter(out);
		} catch (java.io.FileNotFoundException fnfe) {
			throw new DataExportingException(new LocalizedMessage("fileNotFound"), fnfe);
		} catch (IndexOutOfBoundsException exc) {
			// Unchecked exceptions, including the row-limit error, pass through unwrapped; only
			// the remaining checked exceptions are wrapped below.
			throw exc;
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new DataExportingException(e);
		}
	}

	/**
	 * Print a table to the file in the correct format, including titles, headers etc.
	 * 
	 * @param table
	 * @throws DataExportingException
	 */
	@Override
	protected void printTable(JTable table) throws DataExportingException {
		if (DataExporter.trace.isDebugEnabled()) {
			DataExporter.trace.debug("printTable...");
		}

		try {
			// Page width is the column total in inches plus one inch, clamped to 11 through 22.
			// Columns totalling 14.2 in give a page 15.2 in wide and about 11.75 in high, while 6
			// in clamps to 11 by 8.5.
			JCUnit.Measure[] measure = getColumnWidths(table);
			JCUnit.Measure fixedColTotal = new JCUnit.Measure(JCUnit.POINTS, 0);
			for (int i = 0; i < measure.length; i++) {
				fixedColTotal.add(measure[i]);
			}
			requiredWidth = Math.abs(fixedColTotal.getAs(JCUnit.INCHES)) + 1;
			if (requiredWidth < 11) // Use normal size for smaller tables
				requiredWidth = 11;
			else if (requiredWidth > 22) // Use max size for larger tables
				requiredWidth = 22;

			// Use height/width sizes appropriate to 8.5 x 11
			final double ratio = 8.5d / 11d; // height/width
			requiredHeight = ratio * requiredWidth;

			// Must follow the size calculation, because generateDocument builds the template from
			// requiredWidth and requiredHeight.
			JCDocument doc = generateDocument();

			// Turn on flushing policy for large documents:
			doc.setFlushPolicy(2);
			// Both policies are set before the header or any rows are flowed, so they cover the
			// whole document.
			doc.setOutputPolicy(2);

			JCFlow flow = new JCFlow(doc);

			JCTextStyle headerStyle = getTextStyle(HEADER_SIZE, 4, Font.BOLD);
			JCTextStyle cellStyle = getTextStyle(BODY_SIZE, 2, Font.PLAIN);

			generateHeader(flow.getCurrentPage(), dataSource.getDefaultSourceHeader(), headerStyle);
			// Passing true skips the page-number footer for plain tables.
			generateFooter(doc, flow.getCurrentPage(), true);

			// The italic additional-parameters block sits between the page header and the table,
			// and is printed only when the source supplies it.
			if (dataSource.getAdditionalParameters() != null) {
				JCTextStyle addStyle = getTextStyle(ADDITIONAL_SIZE, 2, Font.ITALIC);
				printAdditionalParameters(flow, addStyle);
			}

			createAndFlowJCPageTable(doc, table, flow, measure, cellStyle);
			doc.print();
			doc.dispose();
		} catch (Exception exc) {
			exc.printStackTrace();

			throw new DataExportingException(exc);
		} finally {
			// The printer's stream is closed even when printing fails; the original error is
			// rethrown wrapped in DataExportingException.
			if (printer != null) {
				closeOutputStream(printer.getOutputStream());
			}
		}
	}

	/**
	 * @param fontSize
	 * @return
	 */
	protected JCTextStyle getTextStyle(float fontSize, int alignment, int fontStyleHint) {
		// English default locales get SansSerif with the requested font style. Every other locale
		// uses the shared systemFontName and ignores fontStyleHint. Either way the returned style
		// is immutable.
		JCTextStyle theStyle = null;

		if (Locale.getDefault().toString().startsWith("en")) {

			theStyle = (JCTextStyle) JCTextStyle.PLAIN.clone();
			theStyle.setFontFamily("SansSerif");
			theStyle.setAlignment(alignment);
			theStyle.setPointSize(fontSize);
			theStyle.setFontStyle(fontStyleHint);
			theStyle.makeImmutable();
		} else {
			theStyle = (JCTextStyle) JCTextStyle.PLAIN.clone();
			theStyle.setFontFamily(PDFFileExporter.systemFontName);
			theStyle.setAlignment(alignment);
			theStyle.setPointSize(fontSize);
			theStyle.makeImmutable();
		}

		return theStyle;
	}

	/*
	 * Returns the names of the fonts available in the font library.
	 */
	private ArrayList loadPhysicalFontLibNames() {
		// Copies the library's font names for index 0 into a list so the caller can test
		// membership with contains.
		ArrayList allFontList = new ArrayList();

		String allFonts[] = FontLibrary.getAvailableFontNames(0);
		for (int i = 0; i < allFonts.length; i++) {
			allFontList.add(allFonts[i]);
		}

		return allFontList;
	}

	/**
	 * Print a single component.
	 * 
	 * @param component
	 * @throws DataExportingException
	 */
	@Override
	protected void printComponent(JComponent component) throws DataExportingException {
		try {
			// Uses whatever requiredWidth and requiredHeight hold now, which is 11 by 8.5 unless a
			// table was printed earlier, then writes the header and floats the single component
			// into the body.
			JCDocument doc = generateDocument();
			JCFlow flow = new JCFlow(doc);
			JCPage page = flow.getCurrentPage();
			JCTextStyle style = getTextStyle(HEADER_SIZE, 4, Font.BOLD);
			generateHeader(page, dataSource.getDefaultSourceHeader(), style);
			flow.floatComponent(component, 2);
			doc.print();
			doc.dispose();
		} catch (Exception exc) {
			throw new DataExportingException(exc);
		} finally {
			closeOutputStream(out);
		}
	}

	/**
	 * Print multiple components. A new frame is started after each component except the last.
	 * 
	 * @param components -
	 *            list of components to print.
	 * @throws DataExportingException
	 */
	@Override
	protected void printMultipleComponents(ArrayList components) throws DataExportingException {
		try {
			JCDocument doc = generateDocument();
			JCFlow flow = new JCFlow(doc);
			int numberOfCmps = components.size();
			// Each component gets the header on the current page and starts on a new line. A new
			// frame follows every component except the last, so three charts produce two frame
			// breaks.
			for (int i = 0; i < numberOfCmps; i++) {
				JComponent chart = (JComponent) components.get(i);
				JCPage page = flow.getCurrentPage();
				JCTextStyle style = getTextStyle(HEADER_SIZE, 4, Font.BOLD);
				generateHeader(page, dataSource.getDefaultSourceHeader(), style);
				flow.newLine();
				flow.floatComponent(chart, 2);
				if (i < numberOfCmps - 1) {
					flow.newFrame();
				}
			}
			doc.print();
		} catch (Exception exc) {
			DataExporter.trace.error("Exception encountered while exporting multiple components to PDF file.", exc);
			throw new DataExportingException(exc);
		} finally {
			closeOutputStream(out);
		}
	}

	/**
	 * Builds the template from the current page size and loads it into a JCDocument bound to
	 * printer; any failure is logged and rethrown with the generateDocError message.
	 */
	@Override
	protected JCDocument generateDocument() throws DataExportingException {
		JCDocument doc = null;
		try {

			generateTemplate();
			final StringReader stringReader = new StringReader(template);
			doc = new JCDocument(printer, JCPageTemplate.loadTemplates(stringReader));
		} catch (Exception exc) {
			exc.printStackTrace();
			DataExporter.trace.error("Exception encountered while generating JCDocument for PDFFilePrinter.", exc);
			throw new DataExportingException(new LocalizedMessage("generateDocError"), exc);
		}

		return doc;
	}

	@Override
	protected void printVulnInfoTable(JTable table) throws DataExportingException {
		// Falls back to the plain table export when the model has no column with the localized
		// tag-name heading (index below zero).
		String tagNameCol = I18n.getInstance().getI18n("AnalysisPersistenceManager.TagName");
		int index = getColunmIndex(table.getModel(), tagNameCol);
		if (index < 0)
			printTable(table);
		else {
			if (DataExporter.trace.isDebugEnabled()) {
				DataExporter.trace.debug("printVulnInfoTable...");
			}

			try {
				// Page size is derived exactly as in printTable, with the same 11 to 22 inch
				// clamp.
				JCUnit.Measure[] measure = getColumnWidths(table);
				JCUnit.Measure fixedColTotal = new JCUnit.Measure(JCUnit.POINTS, 0);
				for (int i = 0; i < measure.length; i++) {
					fixedColTotal.add(measure[i]);
				}
				requiredWidth = Math.abs(fixedColTotal.getAs(JCUnit.INCHES)) + 1;
				if (requiredWidth < 11) // Use normal size for smaller tables
					requiredWidth = 11;
				else if (requiredWidth > 22) // Use max size for larger tables
					requiredWidth = 22;

				// Use height/width sizes appropriate to 8.5 x 11
				final double ratio = 8.5d / 11d; // height/width
				requiredHeight = ratio * requiredWidth;

				JCDocument doc = generateDocument();

				JCFlow flow = new JCFlow(doc);

				JCTextStyle headerstyle = getTextStyle(HEADER_SIZE, 4, Font.BOLD);

				generateHeader(flow.getCurrentPage(), dataSource.getDefaultSourceHeader(), headerstyle);
				// Passing false writes the Page n of m footer to the current page and to the
				// template.
				generateFooter(doc, flow.getCurrentPage(), false);

				if (dataSource.getAdditionalParameters() != null) {
					JCTextStyle style = getTextStyle(ADDITIONAL_SIZE, 2, Font.ITALIC);
					printAdditionalParameters(flow, style);
				}

				// Turn on flushing policy for large documents:
				doc.setFlushPolicy(2);
				// Unlike printTable, the flush and output policies are set only after the header
				// and additional parameters have been flowed.
				doc.setOutputPolicy(2);
				createVulnInfoJCPageTable(doc, table, index, measure);

				doc.setFlushPolicy(2);
				doc.print();
				doc.dispose();
			} catch (Exception exc) {
				exc.printStackTrace();
				throw new DataExportingException(exc);
			} finally {
				if (printer != null) {
					closeOutputStream(printer.getOutputStream());
				}
			}
		}
	}

	/**
	 * Groups consecutive rows by tag name. Rows go into the current page table until the tag
	 * changes; that table is then flowed, cleared from the document and followed by embedVulnInfo
	 * for the previous tag. With tags A, A, B, rows 0 and 1 fill table rows 0 and 1. At i=2 the A
	 * table prints with A's details, startRow becomes 2, i steps back, and row 2 is reprocessed
	 * into a fresh table at cell row 0.
	 */
	protected void createVulnInfoJCPageTable(JCDocument doc, JTable table, int index, JCUnit.Measure[] measure)
			throws EndOfFrameException {

		JCPageTable jcTable = setUpJCTable(doc, table, measure);
		JCTextStyle style = getTextStyle(BODY_SIZE, 4, Font.PLAIN);
		String tagName = "";
		String previousTagName = "";
		int startRow = 0;

		// Holds details per tag name for this export, so a tag seen in separate groups is
		// retrieved once.
		Map tagNameCache = new HashMap();

		for (int i = 0; i < table.getRowCount(); i++) {
			// Rows are laid out only when the model's column at index carries the localized tag
			// name heading. Under any other name no row cells are printed, yet the final table print and
			// embedVulnInfo below still run.
			if (table.getModel().getColumnName(index).equals(I18n.getInstance().getI18n("AnalysisPersistenceManager.TagName"))) {
				int viewIndex = table.convertColumnIndexToView(index);
				Object tagNameValue = table.getValueAt(i, viewIndex);
				Object tagNameRenderer = getCellRenderer(viewIndex).getTableCellRendererComponent(table, tagNameValue, false,
						false, i, viewIndex);
				// Tags are compared by the renderer's displayed text, not by the raw model value.
				tagName = ((JLabel) tagNameRenderer).getText();

				if (!tagName.equals(previousTagName) && (i != 0)) {
					// Tag changed: flush the rows of the previous tag, add its details and reprocess this row
					doc.getFlow().print(jcTable);
					java.util.List tableList = doc.getTables();
					tableList.clear();
					jcTable = null;

					embedVulnInfo(tagNameCache, previousTagName, doc);

					previousTagName = tagName;
					startRow = i;
					// Stepping i back makes the loop revisit this row; previousTagName now
					// matches, so the row takes the else branch and is printed.
					i--;
					jcTable = setUpJCTable(doc, table, measure);
				} else {
					previousTagName = tagName;
					for (int j = 0; j < table.getColumnCount(); j++) {
						Object value = table.getValueAt(i, j);
						Object renderer = getCellRenderer(j).getTableCellRendererComponent(table, value, false, false, i, j);
						// The cell row is relative to startRow, the first row of the current tag
						// group.
						JCFrame frame = jcTable.getCellFrame(Math.abs(startRow - i), j);
						String text = ((JLabel) renderer).getText();
						if (null == text)
							text = "";
						frame.print(style, text);
					}
				}
			}
		}

		// Flushes the last group. With zero rows, this prints the header-only table and then the
		// details for the empty tag name.
		doc.getFlow().print(jcTable);
		embedVulnInfo(tagNameCache, previousTagName, doc);
	}

	/**
	 * Adds the detail block for one tag after its table. Cached info is used when present;
	 * otherwise retrieveVulnInfo is called and a non-null result is cached. A null result prints a
	 * fixed message instead of the details and returns.
	 */
	protected void embedVulnInfo(Map tagNameCache, String tagName, JCDocument doc) {

		doc.getFlow().newLine();
		VulnDetailInfo info = (VulnDetailInfo) tagNameCache.get(tagName);

		if (info == null) {
			info = retrieveVulnInfo(tagName);
			if (info == null) {
				doc.getFlow().print("Vulnerability Help Not Available Due to Database Connection Problem.");
				doc.getFlow().newParagraph();
				return;
			} else {
				tagNameCache.put(tagName, info);
			}
		}

		JCTextStyle boldStyle = getTextStyle(BODY_SIZE, 2, Font.BOLD);
		JCTextStyle italicStyle = getTextStyle(BODY_SIZE, 2, Font.ITALIC);
		JCTextStyle normalStyle = getTextStyle(BODY_SIZE, 2, Font.PLAIN);

		// Each format helper prints its title in the current style and restores bold before
		// returning, so bold must be current before the first call.
		doc.getFlow().setCurrentTextStyle(boldStyle);
		formatString("", info.getChkBriefDesc(), doc, boldStyle, boldStyle);
		doc.getFlow().newLine();

		formatString("Tag Name: ", info.getTagName(), doc, boldStyle, normalStyle);
		formatString("Risk Level: ", info.getRiskLevel(), doc, boldStyle, normalStyle);
		formatString("Products: ", info.getProductName(), doc, boldStyle, normalStyle);
		formatString("Platforms: ", info.getPlatform(), doc, boldStyle, normalStyle);
		formatString("Description: ", info.getChkDetailDesc(), doc, boldStyle, normalStyle);
		formatRemedy("Remedy: ", info.getRemedyDesc(), doc, boldStyle, normalStyle);
		formatExternalReference("References: ", info.getExternalReferenceAll(), doc, italicStyle, normalStyle, boldStyle);
		doc.getFlow().setCurrentTextStyle(normalStyle);
		doc.getFlow().newLine();
	}

	/*
	 * This method formats title: value pair, which is used frequently in printing, into two different styles.
	 */
	private void formatString(String title, String value, JCDocument doc, JCTextStyle boldStyle, JCTextStyle normalStyle) {

		// The title prints in whatever style is current. The value prints in normalStyle, with an
		// empty string when null. Bold is then restored so the next title starts bold.
		safeDocPrint(doc, title);
		doc.getFlow().setCurrentTextStyle(normalStyle);
		if (value != null) {
			safeDocPrint(doc, value);
		} else {
			doc.getFlow().print("");
		}
		doc.getFlow().newLine();
		doc.getFlow().newParagraph();
		doc.getFlow().setCurrentTextStyle(boldStyle);

	}

	private void formatRemedy(String title, String value, JCDocument doc, JCTextStyle boldStyle, JCTextStyle normalStyle) {

		safeDocPrint(doc, title);
		doc.getFlow().setCurrentTextStyle(normalStyle);
		if (value != null) {
			// Remedy text is passed with the document to TagsHTMLStripper rather than printed
			// through safeDocPrint.
			TagsHTMLStripper stripper = new TagsHTMLStripper();
			stripper.readFormatting(value, doc);
		} else {
			doc.getFlow().print("");
		}
		doc.getFlow().newLine();
		doc.getFlow().newParagraph();
		doc.getFlow().setCurrentTextStyle(boldStyle);

	}

	private void formatExternalReference(String title, List values, JCDocument doc, JCTextStyle italicStyle,
			JCTextStyle normalStyle, JCTextStyle boldStyle) {
		safeDocPrint(doc, title);
		doc.getFlow().setCurrentTextStyle(italicStyle);
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				ExternalReference ref = (ExternalReference) values.get(i);
				// References without a title are skipped entirely. Each printed reference shows
				// its title in italics, then the source and external reference in normal style
				// separated by tabs, followed by a blank line.
				if (ref.getTitle() != null) {
					safeDocPrint(doc, ref.getTitle());
					doc.getFlow().setCurrentTextStyle(normalStyle);
					doc.getFlow().tab();
					safeDocPrint(doc, ref.getSource());
					doc.getFlow().tab();
					safeDocPrint(doc, ref.getExternalRef());
					doc.getFlow().newLine();
					doc.getFlow().setCurrentTextStyle(italicStyle);
					doc.getFlow().newLine();
				}
			}
		}
		doc.getFlow().newParagraph();
		doc.getFlow().setCurrentTextStyle(boldStyle);
	}

	protected void createAndFlowJCPageTable(JCDocument doc, JTable table, JCFlow flow, JCUnit.Measure[] measure,
			JCTextStyle style) throws EndOfFrameException {
		JCPageTable jcTable = setUpJCTable(doc, table, measure);

		// Flow the body of the table, starting a new table whenever 'jcTable' would exceed
		// eight thousand (8,000) cells.
		int maxRowCountPerTable = table.getColumnCount() > 0 ? (8000 / table.getColumnCount()) : 0;
		// Counts rows in the current page table. When a table is full, it is printed, removed from
		// the document's table list and replaced by a fresh one with headers, and the index resets
		// to 0. With 12 columns, each table holds 8000/12 = 666 rows, so 1000 rows print as 666
		// inside the loop and 334 after it.
		int jcTableRowIndex = 0;
		for (int i = 0; i < table.getRowCount(); i++) {
			for (int j = 0; j < table.getColumnCount(); j++) {
				Object value = table.getValueAt(i, j);
				Object renderer = getCellRenderer(j).getTableCellRendererComponent(table, value, false, false, i, j);
				JCFrame frame = jcTable.getCellFrame(jcTableRowIndex, j);
				String text = ((JLabel) renderer).getText();
				if (null == text)
					text = "";
				frame.print(style, text);
			}
			jcTableRowIndex += 1;

			if (((i + 1) % maxRowCountPerTable) == 0) {
				flow.print(jcTable);
				doc.getTables().clear();
				jcTable = null;
				jcTable = setUpJCTable(doc, table, measure);
				jcTableRowIndex = 0;
			}
		}
		// Skips a final print when the loop has just flushed the last table and the new one holds
		// no rows, e.g. exactly 666 rows with 12 columns.
		if (jcTableRowIndex > 0) {
			flow.print(jcTable);
		}
	}

	/**
	 * Writes the current date and time on the first line of the page's header frame and the header
	 * text on the second, using an empty string for null, then completes the frame.
	 */
	protected void generateHeader(JCPage page, String header, JCTextStyle style) throws EndOfFrameException {
		if (header == null)
			header = "";

		JCFrame headerFrame = page.stringToFrame("header");
		headerFrame.print(style, new Date().toString());
		headerFrame.newLine(style);
		headerFrame.print(style, header);
		headerFrame.complete();
	}

	protected void generateFooter(JCDocument doc, JCPage page, boolean largeTable) throws EndOfFrameException {
		if (!largeTable) {
			// The footer is printed into the footer frame of the current page and again into the
			// footer frame of the template named paper; nothing is written when largeTable is
			// true.
			JCFrame footerframe = page.stringToFrame("footer");

			// Footer style: alignment 4 and point size 10
			JCTextStyle footerStyle = (JCTextStyle) JCTextStyle.PLAIN.clone();
			footerStyle.setFontFamily(PDFFileExporter.systemFontName);
			footerStyle.setAlignment(4);
			footerStyle.setPointSize(FOOTER_SIZE);
			footerStyle.addTab(3, new JCUnit.Measure(JCUnit.CM, (double) 3));
			footerStyle.makeImmutable();
			footerframe.print(footerStyle, "Page ");
			footerframe.print(footerStyle, TextMacro.PAGE_NUMBER);
			footerframe.print(footerStyle, " of ");
			footerframe.print(footerStyle, TextMacro.PAGE_TOTAL);

			JCPage template_page = doc.stringToTemplate("paper");
			footerframe = template_page.stringToFrame("footer");
			footerframe.print(footerStyle, "Page ");
			footerframe.print(footerStyle, TextMacro.PAGE_NUMBER);
			footerframe.print(footerStyle, " of ");
			footerframe.print(footerStyle, TextMacro.PAGE_TOTAL);
		}
	}

	protected void printAdditionalParameters(JCFlow flow, JCTextStyle style) {
		// The tokenizer returns each delimiter as its own token, so "a<BR><BR>b" becomes a,
		// newline, newline, b and gives two line breaks; a final newLine always follows.
		String value = dataSource.getAdditionalParameters().replaceAll("<BR>", "\n");

		StringTokenizer tokenizer = new StringTokenizer(value, "\n", true);

		flow.setCurrentTextStyle(style);

		String token;

		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();

			if (token.equalsIgnoreCase("\n")) {
				flow.newLine();
			} else {
				flow.print(token);
			}
		}
		flow.newLine();
	}

	/**
	 * Create a default template.
	 */
	private void generateTemplate() {
		// Lays out one page with the header at y 0.5, the body from y 1.5 and the footer starting
		// where the body ends. For an 11 by 8.5 page, the frames are 10 in wide, and the body is
		// 6.5 in high (8.5-1-1) and runs from 1.5 to 8.0. The footer Y is 0.5+1+7.5-1 = 8.0.
		final double adjustedWidth = requiredWidth - 1;
		final double adjustedHeight = requiredHeight - 1;
		final double footerHeight = 1;
		final double topMargin = .5;

		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"?><!DOCTYPE JCPAGETEMPLATE SYSTEM \"JCPageTemplate.dtd\">");
		buffer.append("<JCPAGETEMPLATE TITLE=\"paper\">");
		buffer.append("<PAGE NAME=\"paper\" UNIT=\"inches\">");
		buffer.append("<LOCATION X=\"0.0\" Y=\"0.0\"/>");
		buffer.append("<SIZE WIDTH=\"" + requiredWidth + "\" HEIGHT=\"" + requiredHeight + "\"/>");
		buffer.append("<FRAME NAME=\"header\" UNIT=\"inches\">");
		buffer.append("<LOCATION X=\" 0.5 \" Y=\" 0.5 \"/>");
		buffer.append("<SIZE WIDTH=\"" + adjustedWidth + "\" HEIGHT=\"1.0\"/>");
		buffer.append("</FRAME>");
		buffer.append("<FRAME NAME=\"body\" UNIT=\"inches\">");
		buffer.append("<LOCATION X=\"0.5\" Y=\"1.5\"/>");
		buffer.append("<SIZE WIDTH=\"" + adjustedWidth + "\" HEIGHT=\"" + (adjustedHeight - footerHeight) + "\"/>");
		buffer.append("<COLUMN COUNT=\"1\"/>");
		buffer.append("</FRAME>");
		buffer.append("<FRAME NAME=\"footer\" UNIT=\"inches\">"); // location of footer element is based on height of paper
		buffer.append("<LOCATION X=\" 0.5 \" Y=\" " + (topMargin + 1 + adjustedHeight - footerHeight) + " \"/>");
		buffer.append("<SIZE WIDTH=\"" + adjustedWidth + "\" HEIGHT=\"1.0\"/>");
		buffer.append("</FRAME>");
		// Names the body frame and the paper page and section as the flow targets that JCFlow
		// content and tables are laid into.
		buffer.append("<FLOWFRAME NAME=\"body\"/>");
		buffer.append("<FLOWPAGE NAME=\"paper\"/>");
		buffer.append("<FLOWSECTION NAME=\"paper\"/>");
		buffer.append("</PAGE>");
		buffer.append("</JCPAGETEMPLATE>");

		template = buffer.toString();
	}

	/**
	 * Print a string into the document flow; if that fails, retry with special characters stripped and finally
	 * print a localized error message instead.
	 * 
	 * @param doc
	 * @param printString
	 */
	protected void safeDocPrint(JCDocument doc, String printString) {
		// Only an ArrayIndexOutOfBoundsException from the flow triggers the fallbacks. The first
		// retry prints the text with special characters stripped by StringUtil; if that also
		// fails, the localized specialCharacterError text is printed. Other exceptions propagate.
		try {
			doc.getFlow().print(printString);
		} catch (ArrayIndexOutOfBoundsException e) {
			try {
				DataExporter.trace.warn("PDF formatting failed for :\n" + printString + "\n");
				String neutralized = StringUtil.stripSpecialCharacters(printString);
				doc.getFlow().print(neutralized);
			} catch (ArrayIndexOutOfBoundsException ex) {
				doc.getFlow().print(I18n.getInstance().getI18n("PDFFileExporter.specialCharacterError"));
			}
		}
	}

	/**
	 * Creates a page table with one column per JTable column plus a header table, and applies the
	 * given widths to both. It then fits the table to the current page's frames and prints each
	 * column name as the header row, using a single space for a null name.
	 */
	protected JCPageTable setUpJCTable(JCDocument doc, JTable table, JCUnit.Measure[] measure) throws EndOfFrameException {
		// Table header
		JCPageTable jcTable = new JCPageTable(doc, table.getColumnCount());
		JCPageTable headerTable = jcTable.createHeaders();
		jcTable.setColumnWidths(measure);
		headerTable.setColumnWidths(measure);

		// Scale the table columns to the frame with known header and body styles.
		JCTextStyle headerStyle = getTextStyle(HEADER_SIZE, 2, Font.BOLD);
		JCTextStyle bodyStyle = getTextStyle(BODY_SIZE, 4, Font.PLAIN);
		// The table is fitted first against the header frame with the header style, then against
		// the body frame with the body style, before any cell is printed.
		jcTable.fitToFrame(doc.getFlow().getCurrentPage().stringToFrame("header"), headerStyle);
		jcTable.fitToFrame(doc.getFlow().getCurrentPage().stringToFrame("body"), bodyStyle);

		// Format and output header
		headerStyle = (JCTextStyle) JCTextStyle.BOLD.clone();
		headerStyle.setAlignment(2);
		headerStyle.setFontStyle(Font.BOLD);
		headerStyle.makeImmutable();

		for (int i = 0; i < table.getColumnCount(); i++) {

			JCFrame frame = headerTable.getCellFrame(0, i);
			String colName = table.getColumnName(i);
			if (null == colName)
				colName = " ";
			frame.print(headerStyle, colName);
		}

		return jcTable;
	}

}
