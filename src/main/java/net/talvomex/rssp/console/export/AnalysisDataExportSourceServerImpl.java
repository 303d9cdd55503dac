/*
 * Presents an analysis table and its persistence view as a data export source. The header is the
 * view's description, the footer is empty, and hasData always reports true. The source type is the
 * vuln-info table type when viewVulnInfo is set and the plain table type otherwise. The schedule
 * flag, true by default, decides whether createCellRenders copies renderers for the server or for
 * the GUI. The optional context supplies the time zone used in the filter summary.
 */
package net.talvomex.rssp.console.export;

import java.util.ArrayList;
import java.util.TimeZone;

import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AnalysisFilterCollectionPrinter;
import net.talvomex.rssp.entity.PersistenceView;

public class AnalysisDataExportSourceServerImpl implements DataExportSource
{

  private JTable analysisTable;
  private PersistenceView persistenceView;
  /** for Table export options only - this is where the vuln info is located in the file system.  */
  private String vulnGenLocation;
  private boolean viewVulnInfo;
  /**
   * Defaults to true, so renderer copies are made for the server unless
   * setScheduleReportFlag(false) is called first.
   */
  private boolean scheduleFlag = true; 
  /**
   * Not set by the constructor; it stays null until setContext is called.
   */
  private TabContext context;

  public AnalysisDataExportSourceServerImpl(JTable analysisTable, PersistenceView persistenceView,
                                      String vulnGenLocation, boolean viewVulnInfo)
  {
    this.analysisTable = analysisTable;
    this.persistenceView = persistenceView;
    this.vulnGenLocation = vulnGenLocation;
    this.viewVulnInfo = viewVulnInfo;
  }
  
  public String getDefaultSourceFooter()
  {
    return "";
  }

  public OutputProperty getOutputProperty()
  {
    // Built from the plain table source type whatever getSourceType reports.
    return JCDocumentTemplate.createProperty(DataExportSource.SOURCE_TYPE_TABLE);
  }
  
  public String getDefaultSourceHeader()
  {
    return persistenceView.getDescription();
  }
  
  public Object getSourceObject() 
  {
    return analysisTable;
  }

  public int getSourceType() 
  {
    if (viewVulnInfo)
      return DataExportSource.SOURCE_TYPE_VULN_INFO_TABLE;
    return DataExportSource.SOURCE_TYPE_TABLE;
  }
  
  public boolean hasData()
  {
    return true;
  }

  /**
   * For now, the caller provides the table.  There is no cross reference between the data and the
   * data exporting.
   */
  public ArrayList createCellRenders(JTable table) throws DataExportingException
  {
    TableDataExportHelper helper = new TableDataExportHelper();
    // Renderers come from the table passed in, not from analysisTable.
    if(getScheduleReportFlag() == true)
    {
       return helper.getServerCellRendererCopies(table);
    }
    else
    {
       return helper.getGUICellRendererCopies(table);
    }

  }

  public PersistenceView getPersistenceView()
  {
    return persistenceView;
  }

  public String getVulnGenLocation()
  {
    return vulnGenLocation;
  }
  
  /**
   * Builds a fragment separated by <BR> tags: the localized filters label, the view's filters
   * written out in the chosen time zone, the vuln-info label, and then vulnGenLocation with the
   * localized file name appended directly, with no separator in between.
   */
  public String getAdditionalParameters()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append (I18n.getInstance().getI18n(
            "DataExporter.additionalInfo.filters")).append("<BR>");
    // With no context, GMT is used, so the filter text still gets a time zone.
    TimeZone timeZone = (getContext() == null) ? TimeZone.getTimeZone("GMT") : getContext().getCurrentTimeZone();
    buffer.append(AnalysisFilterCollectionPrinter.getFilterCollectionAsString(
        this.persistenceView.getFilters(), timeZone));
    buffer.append("<BR>");
    buffer.append(I18n.getInstance().getI18n(
            "DataExporter.vulnInfo.label")).append("<BR>");
    buffer.append(vulnGenLocation).append(I18n.getInstance().getI18n(
            "DataExporter.vulnInfo.fileName"));
   
    return buffer.toString();
  }
  
   /**Method to set the scheduled flag*/
  public void setScheduleReportFlag(boolean scheduleFlag)
  {
    this.scheduleFlag = scheduleFlag;
  }
  
  
  /**Method to get the scheduled flag status*/
  public boolean getScheduleReportFlag()
  {
      return scheduleFlag;
  }

  /**
   * @return the context
   */
  public TabContext getContext() {
    return context;
  }

  /**
   * @param context the context to set
   */
  public void setContext(TabContext context) {
    this.context = context;
  }

}
