/*
 * Writes a JTable taken from the export source to a CSV file, using for each cell the text its
 * renderer would display, wrapped in double quotes with embedded quotes doubled. Before writing,
 * print has the superclass build the cell renderers that getCellText reads. Each buffered chunk is
 * written and flushed at once, because print closes only the underlying file stream. For
 * vulnerability-info sources, rows are split into blocks per tag name, each block followed by that
 * tag's vulnerability details, cached per tag for one export. Chart export is refused with a
 * localized error.
 */
package net.talvomex.rssp.console.export;

import com.klg.jclass.page.JCDocument;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ExternalReference;
import net.talvomex.rssp.entity.VulnDetailInfo;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * This class implements a csv file exporter for writing tables to file.
 * It cannot export chart like components.
 */

public class CSVFileExporter extends DataExporter {


       private Logger log =
              Logger.getLogger(CSVFileExporter.class.getName());
       private static final String ENCODING = "ISO-8859-1";

       /**
        * Creates a csv exporter to write the source data to the output file.
        * @param source the data source
        * @param file the output file
        */
       public CSVFileExporter(DataExportSource source, File file) {
              super(source, file);
       }


       /**
        * Createst the output file pointed to by the outputFile member and
        * writes the table data of the source to the file
        *
        * @throws DataExportingException thrown if a file system problem is encountered creating the file
        * or if the data source is incompatible with this exporter
        */
       public void print() throws DataExportingException {
           log.debug("entering print()");
              FileOutputStream out = null;

              // The source object must be a JTable; anything else fails this cast with a
              // ClassCastException before the file is opened and outside the try, so it is not
              // wrapped.
              JTable table = (JTable)dataSource.getSourceObject();
              log.debug("createing cell renderers");
              // Renderers must exist before any cell text is read, since getCellText fetches them
              // by column.
              super.createCellRenderers(table);

              try {
                     out = new FileOutputStream(outputFile);
                     // No charset is named, so the writer uses the platform default encoding.
                     BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(out));
                     if (dataSource.getSourceType() ==
                         DataExportSource.SOURCE_TYPE_VULN_INFO_TABLE) {
                            writeVulnInfoCsvData(bos, table);
                     } else {
                            writeCsvData(bos, table);
                     }
              } catch (FileNotFoundException fnfe) {
                     // A path that cannot be opened becomes the localized fileNotFound message;
                     // any other failure, including write errors, is wrapped as it is.
                     throw new DataExportingException(new LocalizedMessage("fileNotFound"),
                                                      fnfe);
              } catch (Exception exc) {
                     throw new DataExportingException(exc);
              } finally {
                     // Runs on every path; out is still null when opening the file failed.
                     closeOutputStream(out);
              }
       }


       /**
        * Writes the header line, then one line per row, quoting every field, with newlines between
        * rows and none after the last. Example: columns Host and Note over cells web1 and say "hi"
        * give "Host","Note" then "web1","say ""hi""". Flushing after the header and after each row
        * keeps at most one row in memory.
        */
       private void writeCsvData(BufferedWriter bos,
                                 JTable table) throws IOException {
              StringBuffer text = new StringBuffer();

              //write out column headers
              for (int col = 0; col < table.getColumnCount(); col++) {
                     text.append('\"').append(escapeDoubleQuote(table.getColumnName(col))).append('\"');
                     if (col < (table.getColumnCount() - 1)) {
                            text.append(',');
                     }
              }
              text.append('\n');
              text = flushStream(bos, text);

              //write out table values
              for (int row=0; row < table.getRowCount(); row++) {
                     for (int col = 0; col < table.getColumnCount(); col++) {
                            text.append('\"').append(escapeDoubleQuote(getCellText(row,col,table))).append('\"');
                            if (col < (table.getColumnCount()-1)) {
                                   text.append(',');
                            }
                     }
                     if (row < table.getRowCount()-1) {
                            text.append('\n');
                     }
                     text = flushStream(bos, text);
              }

       }


       /**
        * Method for flushing a large content out to file, and recycle the buffer.
        */
       protected StringBuffer flushStream(BufferedWriter bos, StringBuffer text) throws
              IOException {
              // Callers must take the returned empty buffer; the one passed in still holds the
              // text just written.
              bos.write(text.toString());
              bos.flush();
              return new StringBuffer();
       }

       /**
        * Method for specialized vulnerability information support
        * Embed the vulnerability detailed information at the end of each segment of the tag correspondent rows
        * @throws IOException
        */
       protected void writeVulnInfoCsvData(BufferedWriter bos,
                                           JTable table) throws IOException {
              log.debug("getVulnInfoCsvData() entering");
              String tagNameCol =
                     I18n.getInstance().getI18n("AnalysisPersistenceManager.TagName");
              // Looks up the tag name column by its localized header in the model; a negative
              // index means no such column, and the table is written as plain CSV.
              int index = getColunmIndex(table.getModel(), tagNameCol);
              if (index < 0) {
                  log.debug("getVulnInfoCsvData() vuln info NOT valid, treat as regular");
                      writeCsvData(bos, table);
              } else {
                  log.debug("getVulnInfoCsvData() vuln info valid, exploding tag definittion for the tag col into rows...");
                     String tagName = "";
                     String previousTagName = "";
                     StringBuffer text = new StringBuffer();
                     text = generateTableHeader(table, text);
                     text = flushStream(bos, text);
                     // Caches details per tag name for this call, so a tag that appears again in a
                     // later block is not fetched twice.
                     Map tagNameToVulnInfoMap = new HashMap();
                     for (int row = 0; row < table.getModel().getRowCount();
                          row++) {
                            if (table.getModel().getColumnName(index).equals(tagNameCol)) {
                                   // The model index is converted to a view index because
                                   // getCellText reads through the table's view.
                                   tagName = getCellText(row, table.convertColumnIndexToView(index), table);
                                   // process for vuln info
                                   //todo - Assumption: tag name def won't be broken into different place, however it maybe wise to check for possible violation later.
                                   if (!tagName.equals(previousTagName) &&
                                       row != 0) {
                                  log.debug("getVulnInfoCsvData(): tag name definition not in the previous row, try to embed");
                                          // On a tag change the previous tag's block is closed
                                          // with its details and a fresh header, and row is
                                          // stepped back so this same row is read again on the
                                          // next pass, now matching previousTagName, and written
                                          // as data. Example with tags A, A, B: rows 0 and 1 are
                                          // written, row 2 triggers A's details and a header, then
                                          // row 2 is revisited and written.
                                          embedVulnInfo(tagNameToVulnInfoMap,
                                                        previousTagName,
                                                        text);
                                          text = generateTableHeader(table, text);
                                          previousTagName = tagName;
                                          row--;
                                   } else {
                                          previousTagName = tagName;
                                          for (int col = 0; col < table.getColumnCount(); col++) {
                                                 text.append('\"').append(escapeDoubleQuote(
                                                        getCellText(row, col, table)))
                                                        .append('\"');
                                                 if (col < (table.getColumnCount() - 1)) {
                                                        text.append(',');
                                                 }
                                          }
                                          // Every row but the table's last ends with a newline;
                                          // the details block adds its own leading blank lines.
                                          if (row < table.getRowCount() - 1) {
                                                 text.append('\n');
                                          }
                                   }
                            }
                            // Flushed on every pass, including a pass that only closed a block.
                            text = flushStream(bos, text);
                     }
                     //finish out the text append
                     embedVulnInfo(tagNameToVulnInfoMap, previousTagName, text);
                     // The last tag's details were appended just above, since no later row can
                     // trigger them.
                     text = flushStream(bos, text);
              }
       }


       /**
        * Appends the quoted header line to the given buffer and returns that same buffer, so a
        * header can follow a details block within one flush.
        */
       protected StringBuffer generateTableHeader(JTable table,
                                                  StringBuffer text) {
              //write out column headers
              for (int col = 0; col < table.getColumnCount(); col++) {
                     text.append('\"').append(escapeDoubleQuote(table.getColumnName(col))).append('\"');
                     if (col < (table.getColumnCount() - 1)) {
                            text.append(',');
                     }
              }
              text.append('\n');
              return text;
       }

       /**
        * Checks this export's cache first, then retrieveVulnInfo. Found details are preceded by
        * two newlines, give the brief description on a line of its own when present, then
        * label,value lines for tag, risk, products, platforms, description, remedy and references,
        * and end with two more newlines.
        */
       protected StringBuffer embedVulnInfo(Map tagNametoVulnMap,
                                            String tagName,
                                            StringBuffer text) {
              log.debug("+++embedVulnInfo, try to go to local cache to get the info for tagName = " +
                        tagName);
              VulnDetailInfo info =
                     (VulnDetailInfo)tagNametoVulnMap.get(tagName);
              if (info == null) {
                     log.debug("+++embedVulnInfo, try to go to the server to get the info for tagName = " +
                               tagName);
                     info = retrieveVulnInfo(tagName);
                     if (info == null) {
                            log.error("+++no VulnDetailInfo for (" + tagName + ")");
                            // Nothing is cached on failure, so the same tag is looked up again for
                            // its next block.
                            text.append("Vulnerability Help Not Available Due to Database Connection Problem.");
                            return text;
                     }
                     tagNametoVulnMap.put(tagName, info);
              }
              log.debug("got VulnDetailInfo for (" + tagName + ")");
              text.append('\n');
              text.append('\n');
              log.debug("got VulnDetailInfo for (" + tagName + ")");
              String title = info.getChkBriefDesc();
              if (title != null) {
                     text.append(info.getChkBriefDesc() + '\n');
              }
              // Detail values are written without quotes, so a comma inside a value splits it
              // across cells.
              text.append(formatString("Tag Name: ", info.getTagName()));
              text.append(formatString("Risk Level: ", info.getRiskLevel()));
              text.append(formatString("Products: ", info.getProductName()));
              text.append(formatString("Platforms: ", info.getPlatform()));
              text.append(formatString("Description: ",
                                       info.getChkDetailDesc()));
              text.append(formatRemedy("Remedy: ", info.getRemedyDesc()));
              text.append(formatReferences("References: ",
                                           info.getExternalReferenceAll()));
              text.append('\n');
              text.append('\n');
              return text;
       }

       private String formatString(String title, String value) {
              // Builds one two-cell line, with null turned into an empty cell. Example: Risk
              // Level: and High give Risk Level: ,High and a newline.
              if (value == null) {
                     value = "";
              }
              String append =
                     title + "," + value + '\n';
              return append;
       }

       private String formatRemedy(String title, String value) {
              // Same line shape as formatString, but a non-null remedy first goes through
              // TagsHTMLStripper.readFormatting.
              if (value == null) {
                     value = "";
              }
              else {
                     TagsHTMLStripper strip = new TagsHTMLStripper();
                     value = strip.readFormatting(value);
              }
              String append =
                     title + "," + value + '\n';
              return append;
       }

       private String formatReferences(String title, List values) {
              // No references give one line with an empty second cell. Otherwise the title stands
              // on its own line, then each reference with a title adds three lines: title, source
              // and external reference. References without a title are skipped, and the list ends
              // with a line holding one space.
              if (values == null || values.size() == 0) {
                     String value = "";
                     String append =
                            title + "," + value + '\n';
                     return append;
              } else {
                     StringBuffer append = new StringBuffer(title + '\n');
                     for (int i = 0; i < values.size(); i++) {
                            ExternalReference ref =
                                   (ExternalReference)values.get(i);
                            if (ref.getTitle() != null) {
                                   append.append(ref.getTitle() + '\n');
                                   append.append(ref.getSource() + '\n');
                                   append.append(ref.getExternalRef() + '\n');
                            }
                     }
                     append.append(" \n");
                     return append.toString();
              }
       }


       public String getCellText(int row, int col, JTable table) {

              // Row and column are view indexes; the text returned is what the exporter's renderer
              // shows, so formatted values match the screen.
              Object value = table.getValueAt(row, col);

              TableCellRenderer renderer = getCellRenderer(col);
              // The renderer must return a JLabel; any other component fails this cast.
              JLabel label =
                     (JLabel)renderer.getTableCellRendererComponent(table,
                                                                    value,
                                                                    false,
                                                                    false,
                                                                    row, col);

              return label.getText();
       }

       // escapes embedded double quotes by doubling them
       protected static String escapeDoubleQuote(String str) {
              // Null becomes an empty string, which callers then wrap as an empty quoted field.
              if (str == null) {
                     return "";
              }
              // Returning delimiters makes each quote its own token so it can be replaced by two.
              // Example: a "b" becomes a ""b"".
              StringTokenizer st = new StringTokenizer(str, "\"", true);
              StringBuffer returnVal = new StringBuffer();
              while (st.hasMoreTokens()) {
                     String tmpStr = st.nextToken();
                     if (tmpStr.equals("\"")) {
                            returnVal.append("\"\"");
                     } else {
                            returnVal.append(tmpStr);
                     }
              }
              return returnVal.toString();
       }
     
        // charts cannot be exported to CSV
        protected void constructPrinter() throws DataExportingException { }
        /**
         * Every chart entry point fails with the same localized message, while constructPrinter
         * above does nothing because output goes straight to a file stream.
         */
        public void printComponent(JComponent component) throws DataExportingException{
          throw new DataExportingException(new LocalizedMessage("noChartCSVExportErrorMessage"));
        }
        public void printMultipleComponents(ArrayList listOfCompoments) throws DataExportingException{
          throw new DataExportingException(new LocalizedMessage("noChartCSVExportErrorMessage"));
        }
        protected JCDocument generateDocument() throws DataExportingException{
          throw new DataExportingException(new LocalizedMessage("noChartCSVExportErrorMessage"));
        }
       
}
