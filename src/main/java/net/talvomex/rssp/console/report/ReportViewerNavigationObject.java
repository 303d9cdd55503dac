package net.talvomex.rssp.console.report;

import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;

/**
 * Report viewer navigation object.
 * 
 * Carries an instance of the site and the report title, and can restore an
 * instance of the report viewer content controller with the appropriate state.
 * 
 */
public class ReportViewerNavigationObject
   extends     NavigationObject
{
   protected SiteMemento siteMemento;
   protected String reportTitle;

   public static final int TYPE_NOT_DEFINED = 0;
   public static final int POLICY_REPORT = 1;
   public static final int ANALYSIS_REPORT = 2;
   
   /**
    * It stays TYPE_NOT_DEFINED unless setReportType is called; only POLICY_REPORT makes
    * isPolicyReport() return true.
    */
   private int iReportType = TYPE_NOT_DEFINED;
   
   public boolean isPolicyReport()
   {
   	return iReportType == POLICY_REPORT;
   }
   
   public void setReportType(int reportType)
   {
   	iReportType = reportType;
   }

   /**
    * Constructor.
    */
   public ReportViewerNavigationObject()
   {
      super(ReportViewerContentControllerFactory.class.getName());
   }

   /**
    * Constructor.
    * 
    * @param factoryName
    *           the name of the content controller factory
    */
   public ReportViewerNavigationObject(String factoryName)
   {
      super(factoryName);
   }
   
   /**
    * Constructor.
    * 
    * @param siteMemento
    *           the current site
    * @param reportTitle
    *           the report title
    */
   public ReportViewerNavigationObject(SiteMemento siteMemento, String reportTitle)
   {
     // Chains to the default constructor, so this form always names
     // ReportViewerContentControllerFactory as its factory.
     this();
      this.siteMemento = siteMemento;
      this.reportTitle = reportTitle;
   }

   /**
    * Returns the memento of the site selected when the view was set to the
    * navigation object.
    * 
    * @return the SiteMemento
    */
   public SiteMemento getSiteMemento()
   {
      return siteMemento;
   }

   /**
    * Returns the report title.
    * 
    * @return this.reportTitle
    */
   public String getReportTitle()
   {
      return reportTitle;
   }
}
