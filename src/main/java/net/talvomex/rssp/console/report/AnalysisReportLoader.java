/*
 * Runs an analysis report on the server through ReportBroker and keeps the Report it gets back so
 * that it can be saved, scheduled or rerun. getReportOutput picks one of two broker calls
 * depending on whether an analysis result was supplied, and stores the returned report.
 * rerunReport lets the user edit a cloned copy of the settings, then clears the result and the
 * report and hands this loader back to the viewer to run again. canSchedule and
 * saveReportToDatabase both depend on the report field that getReportOutput last set.
 */
package net.talvomex.rssp.console.report;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.report.parameters.ChartParameters;
import net.talvomex.rssp.console.report.parameters.GeneralParameters;
import net.talvomex.rssp.console.report.parameters.PersistenceViewParameterComponent;
import net.talvomex.rssp.console.report.parameters.ReportParameters;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialog;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AnalysisReportLoader extends ReportLoader
{
    private ReportTemplate      template;
    
    private PersistenceView     persistenceView;
    
    /**
     * Analysis data given at construction; while it is non-null the report is built from it
     * together with the view and the chart settings, and rerunReport sets it to null.
     */
    private AnalysisViewResult  result;
    
    private ReportSettings      settings;
    
    /**
     * Last report returned by the broker; it is null before getReportOutput runs and again after a
     * rerun is confirmed.
     */
    private Report              report;
    
    /**
     * Set by cancel and only read back through isCancelled; nothing in this class interrupts a
     * broker call.
     */
    private boolean             cancelled = false;
    
    public AnalysisReportLoader( ReportTemplate template, PersistenceView persistenceView, AnalysisViewResult result, ReportSettings settings )
    {
        this.template = template;
        this.persistenceView = persistenceView;
        this.result = result;
        this.settings = settings;
    }
    
    public SiteMemento getSiteMemento( TabContext context )
    {
        return context.getCurrentSite();
    }
    
    public ReportTemplate getReportTemplate()
    {
        return template;
    }
    
    public ReportSettings getReportSettings()
    {
        return settings;
    }
    
    public ReportOutput getReportOutput( TabContext context, BlockableWindow blockableWindow ) throws Exception
    {
        ReportBroker reportBroker = (ReportBroker) context.getRemoteObject( ReportBroker.class, blockableWindow );
        // With a result, the report covers that analysis and its chart settings; without one, the
        // server runs the template with the settings alone.
        if ( result != null )
        {
            report = reportBroker.runReport( template, persistenceView, result, settings, settings.getChartSettings() );
        }
        else
        {
            report = reportBroker.runReport( template, settings );
        }
        if ( report != null )
        {
            // Output is requested as PDF through the inherited helper; a null report from the
            // broker gives null output.
            return getReportOutput( report, reportBroker, ReportType.PDF );
        }
        return null;
    }
    
    public void rerunReport( ReportViewerContentController viewer )
    {
        try
        {
            ReportParametersDialog dialog = new ReportParametersDialog( viewer.getContext(), "createAnalysisReport" );
            dialog.setTitle( I18n.getInstance().getI18n( "net.talvomex.rssp.console.report.RerunReportAction.action" ) );
            
            // The clone replaces the field before the panels are built, so the panels edit the
            // copy and the object originally passed in stays untouched, even if the dialog is
            // cancelled.
            settings = (ReportSettings) settings.clone();
            //general report parameters
            dialog.addParameterPanel( new GeneralParameters( settings ) );
            //report parameters
            ReportParameters reportParameters = new ReportParameters( settings, template, viewer.getContext() );
            dialog.addParameterPanel( reportParameters );
            //chart settings
            ChartParameters chartParameters = new ChartParameters( persistenceView, settings, viewer.getContext() );
            // The chart panel is registered as a listener on the persistence view parameter only
            // when the template's parameters include one.
            if ( reportParameters.getParameterComponent( "persistenceView" ) != null )
            {
                ((PersistenceViewParameterComponent) reportParameters.getParameterComponent( "persistenceView" )).addListener( chartParameters );
            }
            dialog.addParameterPanel( chartParameters );
            
                        
            if ( StandardDialog.OK_OPTION == dialog.showDialog() )
            {
                // Clearing the result sends the rerun down the template-and-settings branch of
                // getReportOutput, and clearing the report makes canSchedule return true until the
                // new report arrives.
                result = null;
                report = null;
                viewer.loadReport( this );
            }
        }
        catch ( Exception e )
        {
            viewer.getContext().showError( e );
        }
    }
    
    public void saveReportToDatabase( TabContext context ) throws ServiceException
    {
        ReportBroker broker = (ReportBroker) context.getRemoteObject( ReportBroker.class, true );
        // The held report is replaced with the one the broker returns from the save.
        report = broker.saveReport( report );
    }
    
    public boolean canSchedule()
    {
        // Scheduling is offered only while no report is held, for example after a confirmed rerun
        // and before its output arrives.
        return ( report == null );
    }
    
    public String getReportTitle()
    {
        return settings.getReportName();
    }
    
    public void cancel( TabContext context, BlockableWindow blockableWindow ) throws Exception
    {
        this.cancelled = true;
    }
    
    public boolean isCancelled()
    {
        return cancelled;
    }
    
    public Report getReport()
    {
        return report;
    }
}
