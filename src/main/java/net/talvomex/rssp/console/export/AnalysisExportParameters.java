/*
 * Holds the settings for exporting a saved analysis view. These are the persistence view, an
 * optional user id list, and the vuln-info location and flag, plus the output type, source type,
 * path and overwrite flag kept by the base class; the time span is always null here.
 * generateStringForStorage turns these settings into XML text through the schedule writer.
 * getDataExportSource reads the view's data through AnalysisManager, wraps it in an
 * AnalysisExportTable and hands it to AnalysisDataExportSourceServerImpl. clone copies the view
 * together with its file.
 */
package net.talvomex.rssp.console.export;

import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLAnalysisExportScheduleWriter;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.exceptions.AnalysisDataStoreException;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.AnalysisManager;
import net.talvomex.util.XmlUtil;

public class AnalysisExportParameters extends AbstractExportParameters
{
  private PersistenceView persistenceView;
  private String userIdList;
  private String vulnGenLocation;
  private boolean viewVulnInfo = false;
  
  /**
   * Only the view is set, so the base fields stay null: getOutType and getSourceType report 0 and
   * shouldOverwriteFile reads false.
   */
  public AnalysisExportParameters(PersistenceView persistenceView)
  {
    this.persistenceView = persistenceView;
  }
  
  public AnalysisExportParameters(PersistenceView persistenceView,
                                 Integer outType,
                                 Integer sourceType,
                                 String outFilePathName,
                                 String vulnGenLocation,
                                 boolean viewVulnInfo,
                                 boolean shouldOverwriteFile)
  {
    // Delegates to the full constructor with a null user id list.
    this(persistenceView, outType, sourceType, outFilePathName, null, vulnGenLocation, viewVulnInfo, shouldOverwriteFile);
  }  
                                 
  public AnalysisExportParameters(PersistenceView persistenceView,
                                 Integer outType,
                                 Integer sourceType,
                                 String outFilePathName,
                                 String userId,
                                 String vulnGenLocation,
                                 boolean viewVulnInfo,
                                 boolean shouldOverwriteFile)
  {
    // The time span is fixed to null, and the primitive overwrite flag is boxed for the base
    // class.
    super(sourceType, outFilePathName, null, outType, new Boolean(shouldOverwriteFile));
    this.persistenceView = persistenceView;
    this.userIdList = userId;
    this.vulnGenLocation = vulnGenLocation;
    this.viewVulnInfo = viewVulnInfo;
  }
  
  public String generateStringForStorage()
  throws CommandIssueException
  {
    XMLAnalysisExportScheduleWriter writer = new XMLAnalysisExportScheduleWriter();
    try
    {
      return XmlUtil.output(writer.createScheduleExportParametersElement(this));
    }
    catch (PersistenceViewTranslationException e)
    {
      // A failure to translate the view is reported as a CommandIssueException carrying a
      // localized message.
      throw new CommandIssueException(new LocalizedMessage("AnalysisExportParameters.PersistenceViewTranslationException"));
    }
  }
  
  public PersistenceView getPersistenceView()
  {
    return persistenceView;
  }
  
  public String getUserIdList()
  {
      return userIdList;
  }
  
  public void setUserIdList(String userIdList)
  {
      this.userIdList = userIdList;
  }
  
  public String getVulnGenLocation() 
  {
    return vulnGenLocation;
  }

  /**
   * Returns the flag as the text "TRUE" or "FALSE" rather than as a boolean.
   */
  public String getViewVulnInfo()
  {
    if (viewVulnInfo)
      return "TRUE";
    else
      return "FALSE";
  }

  /**
   * Requires the same runtime class. Base values are compared through their getters, so a null
   * type and a type of 0 compare equal. The overwrite flag is not compared, so two instances that
   * differ only in that flag are equal.
   */
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AnalysisExportParameters that = (AnalysisExportParameters) o;

    if (viewVulnInfo != that.viewVulnInfo) return false;
    if (persistenceView != null ? !persistenceView.equals(that.persistenceView) : that.persistenceView != null) return false;
    if (userIdList != null ? !userIdList.equals(that.userIdList) : that.userIdList != null) return false;
    if (vulnGenLocation != null ? !vulnGenLocation.equals(that.vulnGenLocation) : that.vulnGenLocation != null) return false;
    if (getOutType() != that.getOutType())
        return false;
    if (getSourceType() != that.getSourceType())
        return false;
    if (getOutFilePathName() != null ? !getOutFilePathName().equals(that.getOutFilePathName()) : that.getOutFilePathName() != null)
        return false;
    return true;
  }

  /**
   * @throws DataExportingException  
   * @see ExportParameters#getDataExportSource()
   */
  public DataExportSource getDataExportSource() throws DataExportingException
  {
    AnalysisViewResult results;
    try {
    AnalysisManager analysisManager = new AnalysisManager();
    results = analysisManager.readAnalysisData(persistenceView, new Integer(Integer.MAX_VALUE), userIdList);
    } catch (AnalysisDataStoreException e){
      // A data store failure is wrapped, with its cause, in a DataExportingException.
      LocalizedMessage msg = new LocalizedMessage("AnalysisExportParameters.AnalysisDataStoreException");
      throw new DataExportingException(msg, e);
    }
    AnalysisExportTable table = new AnalysisExportTable(results, persistenceView);
    // The new source keeps its defaults, because neither the schedule flag nor a context is set:
    // renderers are copied for the server, and GMT is used for the filter text.
    return new AnalysisDataExportSourceServerImpl(table, persistenceView, vulnGenLocation, viewVulnInfo);
  }

  /**
   * @see java.lang.Object#clone()
   */
  public Object clone()
  {
    // The view is cloned and then given the same file explicitly. The remaining values, including
    // the current path, go through the full constructor, so the copy equals this object.
    PersistenceView pView = (PersistenceView)persistenceView.clone();
    pView.setFile(persistenceView.getFile());
    return new AnalysisExportParameters(pView, Integer.valueOf(getOutType()),
        Integer.valueOf(getSourceType()), getOutFilePathName(), userIdList, vulnGenLocation, viewVulnInfo,
        shouldOverwriteFile());
  }
}
