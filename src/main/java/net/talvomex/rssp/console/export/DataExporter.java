package net.talvomex.rssp.console.export;

import com.klg.jclass.chart.JCChart;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.JCUnit;
import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.Component;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.VulnDetailInfo;
import net.talvomex.rssp.entity.exceptions.AnalysisDataStoreException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.AnalysisManager;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * This is an abstract class that defines the  management of
 * data exporting/printing.  The data to be exported/printed
 * are passed in as parameters to the class constructor.
 *
 *
 */
public abstract class DataExporter {
  protected static Logger trace = Logger.getLogger(DataExporter.class.getName());
  protected DataExportSource dataSource;
  protected File outputFile;
  protected JCPrinter printer;

  // cache the TableCellRenderer objects
  private ArrayList tableRenderers;


  /**
   * Constructor.
   * @param source DataExportSource
   * @param aFile
   */
  protected DataExporter(DataExportSource source, File aFile) {
    this.dataSource = source;
    outputFile = aFile;
  }


  /**
    * This method is where the we branch to one of the print functions
    * to implement the print of the different sources
    * @throws DataExportingException
    */
   public void print() throws DataExportingException {
     if (trace.isDebugEnabled()) {
       trace.debug("Print requested");
     }

     Object source = dataSource.getSourceObject();

     // Source types 0 and 4 are tables and need the renderer cache filled first, since
     // getColumnWidths reads it through getCellRenderer. Types 2 and 3 both carry a list of
     // charts.
     if (dataSource.getSourceType() == DataExportSource.SOURCE_TYPE_TABLE) {
       // The renderers must be cached before printing, because getCellRenderer indexes into that
       // list by column.
       createCellRenderers((JTable)source);
       printTable((JTable)source);

     } else if (dataSource.getSourceType() == DataExportSource.SOURCE_TYPE_CHART) {
       printChart((JCChart)source);
     } else if ((dataSource.getSourceType() == DataExportSource.SOURCE_TYPE_MULTI_CHART_COMPARISON)||
                (dataSource.getSourceType() == DataExportSource.SOURCE_TYPE_MULTI_CHART_DETAIL))  {
       printMultipleCharts((ArrayList)source);
     } else if (dataSource.getSourceType() == DataExportSource.SOURCE_TYPE_VULN_INFO_TABLE){
       createCellRenderers((JTable)source);
       printVulnInfoTable((JTable)source);
     } else {
       // Any other source type is rejected here, before any output is attempted.
       throw new IllegalArgumentException("Unsupported source object");
     }
   }


   /**
    * Print a single component.
    *
    * @param aComponent the component to print
    * @throws DataExportingException
    */
   protected abstract void printComponent(JComponent aComponent) throws
       DataExportingException;

   /**
    * Print multiple components in a single page.
    * @param componentList ArrayList a list of JCComponent objects
    * @throws DataExportingException
    */
   protected abstract void printMultipleComponents(ArrayList componentList) throws
       DataExportingException;


   /**
    * Print multiple charts.  By default we print multiple charts just like
    * printing multiple components.  However, we can over-ride this.
    * @param componentList ArrayList a list of JCComponent objects
    * @throws DataExportingException
    */
   protected void printMultipleCharts(ArrayList componentList) throws
       DataExportingException {

     // The default simply delegates, so subclasses that treat charts differently only need to
     // override this one method.
     printMultipleComponents(componentList);
   }

  /**
   * Print the chart.
   * @param chart JCChart
   */
  protected void printChart(JCChart chart) throws DataExportingException {
    printComponent(chart);
  }

  /**
   * This method defines the actions for printing/exporting the table object.
   * The default implementation does nothing; subclasses override it.
   * @param aTable Table object to be printed
   */
  protected void printTable(JTable aTable) throws DataExportingException {}


  /**
   * Returns an array of column widths for the specified DataTable.
   * The width of each column is the larger of  the column header width or the widest cell width in the column
   * reduced by 10.
   * @param aDataTable the data table whose columns we want to determine widths
   * @return The Measure array of the width of each column.
   * @see com.klg.jclass.page.JCUnit.Measure
   */
  protected JCUnit.Measure[] getColumnWidths(JTable aDataTable) {
    // Each width is the larger of the header's preferred width and the widest cell minus 10. For
    // example, a header of 60 and a widest cell of 85 give max(60, 75) = 75 points.
    JCUnit.Measure[] widths = new JCUnit.Measure[aDataTable.getColumnCount()];
    for (int col = 0; col < aDataTable.getColumnCount(); col++) {
      int columnWidth = 0;
      int headerWidth;
      int theint = 0;
      TableColumn aCol = aDataTable.getColumnModel().getColumn(col);
      TableCellRenderer headerRenderer = aCol.getHeaderRenderer();
      Component aComp;
      // A column without its own header renderer is measured with the table header's default
      // renderer, so every column still gets a header width.
      if (headerRenderer == null) { // no renderer set, use the table header's default renderer
        TableCellRenderer aRender = aDataTable.getTableHeader().
            getDefaultRenderer();
        aComp = aRender.getTableCellRendererComponent(aDataTable, aCol.getHeaderValue(), false,
                                               false, 0, 0);
        headerWidth = aComp.getPreferredSize().width;
      }
      else {
        Component bComp = headerRenderer.getTableCellRendererComponent(aDataTable,aCol.getHeaderValue(), false, false, 0,0);
        headerWidth = bComp.getPreferredSize().width;
      }
      for (int row = 0; row < aDataTable.getRowCount(); row++) {

        // This uses the cached renderer for the column rather than the table's own, so
        // createCellRenderers must have run for this table beforehand.
        TableCellRenderer aRenderer = this.getCellRenderer(col);

        Component aComponent = aRenderer.getTableCellRendererComponent(
            aDataTable,
            aDataTable.getValueAt(row, col),
            false,
            false,
            row, col);

        theint = aComponent.getPreferredSize().width;
        columnWidth = (theint > columnWidth) ? theint : columnWidth; // use larger
      }
      // The 10 is taken off the cell width only, never the header width. An empty table leaves the
      // cell width at -10, so the header width wins.
      columnWidth -= 10;
      widths[col] = new JCUnit.Measure(JCUnit.POINTS,
                                       Math.max(headerWidth, columnWidth));
    }
    return widths;
  }

  /**
   * Return a {@link JCDocument} that can be used for normal printing
   * of a table.
   * @return JCDocument
   * @throws DataExportingException
   */
  protected JCDocument generateDocument() throws DataExportingException {
    // The base class has no document to give and returns null, so callers must handle a null
    // result.
    return null;
  }


  /**
   * Construct a {@link JCPrinter} so we export data to a file.
   * @throws DataExportingException
   */
  protected abstract void constructPrinter(
     ) throws DataExportingException, PrinterException, JCAWTPrinter.PrinterJobCancelledException ;

  /**
   * Close the Output Stream.
   * @throws DataExportingException
   */
  protected void closeOutputStream(OutputStream theStream) throws
      DataExportingException {
    // A null stream is accepted and ignored, so callers can close before the stream was ever
    // opened.
    if (theStream != null) {
      try {
        theStream.close();
      }
      catch (IOException ie) {
        throw new DataExportingException(new LocalizedMessage("fileCLoseError"), ie);
      }
    }
  }

  protected void printVulnInfoTable(JTable aDataTable) throws
          DataExportingException { }


  /**
   * Look up the vulnerability details for the given tag name.  Scheduled
   * reports read them directly from the analysis manager, otherwise they
   * are requested through the remote analysis broker.
   * @param tagName
   * @return the details, or null if none could be found
   */
  protected VulnDetailInfo retrieveVulnInfo(String tagName) {
    // With the scheduled-report flag set, a null or empty tag yields null without querying
    // anything. Any other data source type also returns null.
    String theTagName = StringUtil.stripTilde(tagName);
    VulnDetailInfo info = null;
    if (dataSource instanceof AnalysisDataExportSourceServerImpl) {
      if (((AnalysisDataExportSourceServerImpl) dataSource).getScheduleReportFlag()) {
        if ((theTagName != null) && (!theTagName.equals(""))) {
          try {
            AnalysisManager analysisManager = new AnalysisManager();
            info = analysisManager.readVulnerabilityDetails(theTagName);
            return info;
          } catch (AnalysisDataStoreException e) {
            trace.error("Caught AnalysisDataStoreException", e);
            // A store failure is rethrown unchecked, so callers see it without any declared
            // exception.
            throw new RuntimeException ("Caught AnalysisDataStoreException: " + e.getMessage(), e);
          }
        }
      } else {
        try {
          TabContext context = ((AnalysisDataExportSourceServerImpl) dataSource).getContext();
           // The interactive path goes through the broker with its retries. An empty tag is
           // handled there.
           info = this.getVulnerabilityDetails(context, theTagName);
        } catch (ServiceException se) {
           trace.error("Caught AnalysisDataStoreException", se);
           throw new RuntimeException ("Caught AnalysisDataStoreException: " + se.getMessage(), se);
        }
      }
    }

    return info;
  }

  /**
   * Read the vulnerability details through the analysis broker, trying up
   * to three times.
   *
   * @param context
   * @param tagName
   * @return
   * @throws ServiceException
   */
  public synchronized VulnDetailInfo getVulnerabilityDetails( TabContext context, String tagName) throws ServiceException {

     // Null or empty tags return null at once, before any remote lookup is made.
     if (net.talvomex.rssp.utils.StringUtil.isNullOrEmpty(tagName)) {
        trace.warn("TagName is empty or null, retuning null");
        return null;
     }

     VulnDetailInfo info = null;

     final int numberOfTries = 3;
     int tries = 0;

     AnalysisBroker analysisBroker = (AnalysisBroker)context.getRemoteObject(AnalysisBroker.class, true);
     ServiceException tobeThrown;
          // The loop makes at most three attempts and pauses 450 ms after each failed one, whether
          // it threw or returned null. The final failure still pauses before the loop ends.
          do {
              tobeThrown = null;
              try {
                  info = analysisBroker.readVulnerabilityDetails(tagName);
              } catch (ServiceException se){
                tobeThrown = se;
                waiteFor(450);
              }
              trace.debug("tring number = " + (tries + 1));
              tries++;
              // A null result without an exception is retried the same way as a thrown one.
              if ((tobeThrown == null) && (info == null)) {
                  waiteFor(450);
              }

          } while((info == null) && (tries < numberOfTries));

          if (info == null) {
              trace.warn("After three tries could still not get VunDetailInfo for ("+tagName+")");
              // Only the exception from the last attempt is rethrown. If that last attempt
              // returned null without throwing, the result is null even if earlier attempts threw.
              if (tobeThrown != null) {
                  throw tobeThrown;
              }
          }

      return info;
  }

  /**
   * An interrupt during the pause is swallowed, so the thread's interrupted status is lost and the
   * retry simply continues.
   */
  private static void waiteFor(long period){
      try {
          Thread.sleep(period);
      } catch (InterruptedException ignored) {}
  }

/**
 * Create the TableCell renders for the table.
 */
  public void createCellRenderers(JTable thetbl) throws DataExportingException{
      tableRenderers= dataSource.createCellRenders(thetbl);
  }

  /**
   * returns the cached renderer for the given column
   * @param col
   * @return
   */
   public TableCellRenderer getCellRenderer(int col){
      // Throws if createCellRenderers has not run, since the list is still null, or if col lies
      // beyond the cached renderers.
      return (TableCellRenderer)tableRenderers.get(col);
  }


  /**
   * returns the index of the column with specified column name
   * @param model
   * @param aColName
   * @return
   */
    protected int getColunmIndex(TableModel model, String aColName){
      // Returns -1 when no column name matches, and the first match when names repeat. A null
      // column name from the model would throw here.
      int theIndex = -1;
      for (int ii = 0; ii < model.getColumnCount(); ii++){
        if (model.getColumnName(ii).equals(aColName)){
          theIndex = ii;
          break;
        }
      }
      return theIndex;
    }

    /**
     * called from the thread to cancel printing
     *
     */
    public void cancelPrint(){
        // Closing the printer's stream from another thread is how a running print is made to stop.
        // Close failures are only logged.
        if (printer != null){
            OutputStream aStream = printer.getOutputStream();
            if (aStream != null){
                try {
                    aStream.close();
                } catch (Exception e){
                    trace.error("could not close output stream for printing: ", e);
                }
            }
        }

    }




}
