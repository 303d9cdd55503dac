/*
 * Gets the output of a report for a viewer tab, either by running a template with its settings and
 * then rendering the report that run produces, or by rendering an existing report directly.
 * getReportOutput picks the path from whether report is set. Each path submits an AsynchronousCall
 * through the tab context and then polls the broker for the request stored under the viewer's
 * query id until it completes. Failures raised inside the call reach the polling loop through the
 * asyncFailure field. Rendering always asks for PDF. rerunReport clears report after the user
 * confirms, so the next load runs again from the edited settings, and cancel deletes both broker
 * requests under the same id.
 */
package net.talvomex.rssp.console.report;

import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.filters.ClientFilterBuilderStrategy;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.report.parameters.ChartParameters;
import net.talvomex.rssp.console.report.parameters.GeneralParameters;
import net.talvomex.rssp.console.report.parameters.LocaleParameterComponent;
import net.talvomex.rssp.console.report.parameters.ParameterComponent;
import net.talvomex.rssp.console.report.parameters.PersistenceViewParameterComponent;
import net.talvomex.rssp.console.report.parameters.ReportParameters;
import net.talvomex.rssp.console.report.parameters.ReportParametersDialog;
import net.talvomex.rssp.console.report.parameters.TimezoneIdParameterComponent;
import net.talvomex.rssp.console.report.parameters.TimezoneOffsetParameterComponent;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.exceptions.AsyncReportRequestException;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportRenderRequest;
import net.talvomex.rssp.entity.report.ReportRunRequest;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.SecureProxy;

import org.apache.log4j.Logger;

/**
 * ReportLoader implementation that either runs a report from a template and
 * settings, or renders an already existing report. The work is started
 * asynchronously on the report broker and polled until it completes.
 */
public class ReportLoaderImpl extends ReportLoader
{
    /**
     * Set by the first constructor, by the run path once the broker returns a report, and by
     * saveReportToDatabase; rerunReport sets it back to null. While it is null, getReportOutput
     * runs the template and canSchedule returns true.
     */
    private Report report;

    private ReportTemplate template;

    private ReportSettings settings;

    /**
     * Taken from the viewer window in getReportOutput and used by the polling calls and by cancel;
     * it is null until getReportOutput has been called.
     */
    private String uniqueReportId;
    
    /**
     * Set only by cancel and read only by isCancelled.
     */
    private boolean cancelled = false;
    
    /**
     * Written by the asynchronous call's onException and read by the polling loop, hence volatile
     * so the loop sees the write; each path resets it to null before submitting its call, so an
     * error from an earlier call does not abort the new one.
     */
    private volatile Exception asyncFailure;
    
    Logger logger = Logger.getLogger(ReportLoaderImpl.class);

    /**
     * Constructs a new ReportLoaderImpl for the given report.
     * 
     * @param report the report to render.
     */
    public ReportLoaderImpl(Report report)
    {
        // Template and settings are copied from the report so that getReportTemplate,
        // getReportSettings, getReportTitle and rerunReport also work in render mode.
        this.report = report;
        template = report.getReportTemplate();
        settings = report.getReportSettings();
    }

    /**
     * @param template Report template object.
     * @param settings Report settings object.
     */    
    public ReportLoaderImpl(ReportTemplate template, ReportSettings settings)
    {
        // report stays null here, so getReportOutput takes the run path.
        this.template = template;
        this.settings = settings;
    }

    /**
     * @see net.talvomex.rssp.console.report.ReportLoader#getSiteMemento(net.talvomex.rssp.console.TabContext)
     */
    @Override
    public SiteMemento getSiteMemento(TabContext context)
    {
        return context.getCurrentSite();
    }
    
    /**
     * @see net.talvomex.rssp.console.report.ReportLoader#getReportTemplate()
     */
    @Override
    public ReportTemplate getReportTemplate()
    {
        return template;
    }
    
    /**
     * @see net.talvomex.rssp.console.report.ReportLoader#getReportSettings()
     */
    @Override
    public ReportSettings getReportSettings()
    {
        return settings;
    }

    /**
     * @param context The tab context.
     * @param blockableWindow window that can block interaction in the event of long running transactions
     * @return dynamically generated report
     * @throws Exception if anything goes wrong.
     * @see net.talvomex.rssp.console.report.ReportLoader#getReportOutput(net.talvomex.rssp.console.TabContext, net.talvomex.gui.BlockableWindow)
     */
    @Override
    public ReportOutput getReportOutput(TabContext context, BlockableWindow blockableWindow) 
                                        throws Exception
    {
    	// The remote broker must be a SecureProxy that also implements ReportBroker, and the
    	// window must be a ReportViewerBlockableWindow, or the casts throw ClassCastException; the
    	// query id set on the proxy is the same id used to poll and cancel.
    	SecureProxy proxy = (SecureProxy) context.getRemoteObject(ReportBroker.class, blockableWindow);

    	uniqueReportId = ((ReportViewerBlockableWindow) blockableWindow).getUniqueQueryId();
    	
        proxy.setQueryId(uniqueReportId);

    	ReportBroker broker = (ReportBroker)proxy;
    	        
        // An existing report is only rendered; otherwise the template is run first and rendering
        // follows inside asynRunReport.
        if (report != null)
        {
            return asynRenderReport(uniqueReportId, broker, context, blockableWindow);
        }
        
        return asynRunReport(uniqueReportId, broker, context, blockableWindow);    	 
    }

    /**
     * Starts the run on the broker, polls the run request until it completes, then either renders
     * the produced report, rethrows the report's exception, or returns null when the request holds
     * neither.
     */
    private ReportOutput asynRunReport(final String uniqueReportId, 
    								   final ReportBroker broker, 
    								   final TabContext context, 
    								   final BlockableWindow blockableWindow) throws Exception
    {
    	AsynchronousCall call = createRunReportAsynchronousCall(uniqueReportId, broker, context);
    	asyncFailure = null;
        
        context.executeAsynchronous(call);
        
        // Wait until the report is finished.
        ReportRunRequest runRequest = broker.getReportRunRequest(uniqueReportId);
        
        // A null request, which the broker may return before it has registered the run, counts as
        // not complete; the loop ends only on completion, on a recorded asyncFailure, or when
        // polling throws AsyncReportRequestException, which ends the whole load with a null
        // result.
        while(runRequest == null || !runRequest.isComplete())
        {
        	if(asyncFailure != null)
        	{
        		throw asyncFailure;
        	}
        	try
        	{
        		runRequest = broker.getReportRunRequest(uniqueReportId);
        	}
        	catch(AsyncReportRequestException e)
        	{
        		if(logger.isDebugEnabled())
                {
                    logger.debug("Async render report method threw exception", e);
                }
        		return null;
        	}
        }

        if(runRequest.getReport() != null)
        {
        	// Storing the produced report is what the render step reads, and it also makes
        	// getReport return it and canSchedule return false.
        	report = runRequest.getReport();
            return asynRenderReport(uniqueReportId, broker, context, blockableWindow);
        }
        else if(runRequest.getReportException() != null)
        {
        	throw runRequest.getReportException();
        }
        else
        {
        	return null;
        }
    }
    
    private ReportOutput asynRenderReport(final String uniqueReportId, 
				   final ReportBroker broker, 
				   final TabContext context, 
				   final BlockableWindow blockableWindow) throws Exception
	{
		// Same pattern as the run path, but polls the render request and passes the report field
		// to the call at this point.
		AsynchronousCall call = createRenderReportAsynchronousCall(uniqueReportId, broker, context, report);
		asyncFailure = null;
		
		context.executeAsynchronous(call);
				
		// Wait until the report is finished.
		ReportRenderRequest renderRequest = broker.getReportRenderRequest(uniqueReportId);
			
		while(renderRequest == null || !renderRequest.isComplete())
		{
			if(asyncFailure != null)
			{
				throw asyncFailure;
			}
			try
        	{
				renderRequest = broker.getReportRenderRequest(uniqueReportId);
        	}
        	catch(AsyncReportRequestException e)
        	{
        		if(logger.isDebugEnabled())
                {
                    logger.debug("Async render report method threw exception", e);
                }
        		return null;
        	}
		}

		if(renderRequest.getReportOutput() != null)
        {
			ReportOutput reportOutput = renderRequest.getReportOutput(); 
			// The output is handed to the inherited loadReportOutput with the broker before it is
			// returned to the viewer.
			loadReportOutput(reportOutput, broker);

        	return reportOutput;
        }
        else if(renderRequest.getReportException() != null)
        {
        	throw renderRequest.getReportException();
        }
        else
        {
        	return null;
        }
	}
    
    private AsynchronousCall createRunReportAsynchronousCall(final String uniqueReportId, 
    														 final ReportBroker broker, 
    														 final TabContext context)
    {
    	// execute only starts the run on the broker and returns null; updateUI does nothing
    	// because the result is collected by the polling loop, not through the call.
    	AsynchronousCall call =
            new AsynchronousCall()
        {
            @Override
            public Object execute() throws Exception
            {
                broker.asynchronousRunReport(uniqueReportId, template, settings);
                
                return null;
            }
    
            @Override
            public void updateUI(Object result)
            {
            }
    
            /**
             * @see net.talvomex.rssp.console.AsynchronousCall#onException(java.lang.Throwable)
             */
            @Override
            public void onException(Throwable e)
            {
            	// Time outs are ignored; anything else is logged at debug level.
                Throwable t = null;
                // t stays null unless the error is a RemoteSiteException, and null is never an
                // instance of SocketTimeoutException, so every other error is recorded; for
                // example, a RemoteSiteException wrapping a SocketTimeoutException is ignored and
                // polling simply continues.
                if( e instanceof RemoteSiteException)
                {
                	t = ((RemoteSiteException)e).getNestedException();
                }

                if( !(t instanceof SocketTimeoutException ))
                {
                	// Throwables that are not Exceptions are wrapped so the polling loop can
                	// rethrow them from a method declared to throw Exception.
                	asyncFailure = (e instanceof Exception) ? (Exception) e : new Exception(e);
                	if(logger.isDebugEnabled())
                	{
                		logger.debug("Async run report method threw exception", e);
                	}
                }
            }
        };
        return call;
    }
    
    private AsynchronousCall createRenderReportAsynchronousCall (final String uniqueReportId, 
    															 final ReportBroker broker, 
    															 final TabContext context, 
    															 final Report report)
    {
    	AsynchronousCall call =
            new AsynchronousCall()
        {
            @Override
            public Object execute() throws Exception
            {
                // The render format is fixed to PDF here.
                broker.asynchronousRenderReport(uniqueReportId, report,ReportType.PDF);
                
                return null;
            }
    
            @Override
            public void updateUI(Object result)
            {
            }
    
            /**
             * @see net.talvomex.rssp.console.AsynchronousCall#onException(java.lang.Throwable)
             */
            @Override
            public void onException(Throwable e)
            {
            	// Time outs are ignored; anything else is logged at debug level.
                Throwable t = null;
                if( e instanceof RemoteSiteException)
                {
                	t = ((RemoteSiteException)e).getNestedException();
                }

                if( !(t instanceof SocketTimeoutException ))
                {
                	asyncFailure = (e instanceof Exception) ? (Exception) e : new Exception(e);
                	if(logger.isDebugEnabled())
                	{
                		logger.debug("Async render report method threw exception", e);
                	}
                }
            }
        };
        return call;
    }

    /**
     * @return the report
     */
    @Override
    public Report getReport()
    {
        return report;
    }

    /**
     * Allows the user to re-run a report, modifying settings as necessary.
     * 
     * @param viewer the viewer whose report to rerun
     */
    @Override
    public void rerunReport(ReportViewerContentController viewer)
    {
        try
        {
            ReportParametersDialog dialog = new ReportParametersDialog(
                    viewer.getContext(), "createReport");

            dialog
                    .setTitle(I18n
                            .getInstance()
                            .getI18n(
                                    "net.talvomex.rssp.console.report.RerunReportAction.action"));

            if (getReport() != null)
            {
                Report report = getReport();
                
                // When a report exists, its settings are refreshed by the broker against the
                // current template, and a clone replaces the loader's settings, so edits made in
                // the dialog go to that copy.
                ReportSettings updatedSettings = 
                    getBroker(viewer.getContext()).updateReportSettings(report.getReportSettings(), this.template);

                this.settings = (ReportSettings) updatedSettings.clone();
            }
            
            // Timezone and locale parameters are refreshed before any panel is built, so the
            // dialog shows current values.
            setParameterValues(settings, viewer.getContext());
            dialog.addParameterPanel(new GeneralParameters(settings));
            ReportParameters reportParameters = new ReportParameters(settings, 
                    template, viewer.getContext());
            dialog.addParameterPanel(reportParameters);
            // Analysis reports get an extra chart panel. Its persistence view comes from the
            // dialog's "persistenceView" component if there is one, otherwise it is derived from
            // the template and the current parameters.
            if (template.isAnalysisReport())
            {
                TabContext context = viewer.getContext();
                List<ReportParameter> parameters = settings.getParameters();
                    PersistenceViewParameterComponent pvComponent = 
                        (PersistenceViewParameterComponent)reportParameters.getParameterComponent(
                                "persistenceView");
                PersistenceView persistenceView = pvComponent == null ? null : 
                        pvComponent.getPersistenceView();
                if (persistenceView == null)
                {
				    persistenceView = 
					template.getPersistenceView(
                            new ClientFilterBuilderStrategy(context),
                            parameters);
                }
                ChartParameters chartParameters = new ChartParameters(
                        persistenceView, settings, viewer.getContext());
                if (pvComponent != null)
                {
                    // The chart panel listens to the persistence view component so it can follow
                    // later changes to the selection.
                    pvComponent.addListener(chartParameters);
                }
                dialog.addParameterPanel(chartParameters);
            }
            // Only OK triggers a rerun; clearing report sends the viewer's next getReportOutput
            // down the run path with the edited settings.
            if (StandardDialog.OK_OPTION == dialog.showDialog())
            {
                this.report = null;
                viewer.loadReport(this);
            }
            
        }
        catch (Exception e)
        {
            // Any failure while building or showing the dialog is reported in the tab instead of
            // being propagated.
            viewer.getContext().showError(e);
        }
    }

    /**
     * Set the parameter values as needed.
     * 
     * @param settings The report settings whose parameters are set.
     * @param context The tab context.
     * @throws Exception if anything goes wrong.
     */
    public static void setParameterValues(ReportSettings settings, TabContext context) 
            throws Exception
    {
        // Cycle through the component and set any needed parameters.
        List<ReportParameter> parameters = settings.getParameters();
        // Only three component kinds are overwritten; for example, a zone at UTC+2 gets "7200000",
        // the offset in milliseconds at the current instant including daylight saving, and the
        // locale parameter gets a bare language code such as "en". Every other parameter keeps its
        // value.
        for (ReportParameter parameter : parameters)
        {
            ParameterComponent component = parameter.getParameterComponent();
            
            if (component instanceof TimezoneIdParameterComponent)
            {
                parameter.setValue(context.getCurrentTimeZone().getID());
            }
            else if (component instanceof TimezoneOffsetParameterComponent)
            {
                parameter.setValue(
                        String.valueOf(
                                context.getCurrentTimeZone().getOffset(new Date().getTime())));
            }
            else if (component instanceof LocaleParameterComponent)
            {
                parameter.setValue(Locale.getDefault().getLanguage());
            }
        }
        
    }
    
    /**
     * @see net.talvomex.rssp.console.report.ReportLoader#saveReportToDatabase(net.talvomex.rssp.console.TabContext)
     */
    @Override
    public void saveReportToDatabase(TabContext context) throws ServiceException
    {
    	// The report held by the loader is replaced by the instance the broker returns.
    	report = getBroker(context)
    					.saveReport(report);
    }

    /**
     * @see net.talvomex.rssp.console.report.ReportLoader#canSchedule()
     */
    @Override
    public boolean canSchedule()
    {
        return (report == null);
    }
    
    /**
     * @see net.talvomex.rssp.console.report.ReportLoader#getReportTitle()
     */
    @Override
    public String getReportTitle()
    {
        return settings.getReportName();
    }

	/**
	 * @see net.talvomex.rssp.console.report.ReportLoader#cancel(net.talvomex.rssp.console.TabContext, net.talvomex.gui.BlockableWindow)
	 */
	@Override
	public void cancel(TabContext context, BlockableWindow blockableWindow) throws Exception
	{
		// Both requests are deleted because either a run or a render may be in progress under the
		// same id.
		cancelled = true;
		ReportBroker broker = (ReportBroker) context.getRemoteObject(ReportBroker.class, blockableWindow);
		broker.deleteReportRunRequest(uniqueReportId);
		broker.deleteReportRenderRequest(uniqueReportId);
	}

	/**
	 * @see net.talvomex.rssp.console.report.ReportLoader#isCancelled()
	 */
	@Override
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	/**
	 * @param context The tab context.
	 * @return the remote report broker
	 * @throws RemoteSiteException if the broker cannot be obtained
	 */
	public ReportBroker getBroker(TabContext context) throws RemoteSiteException
	{
        // Uses the boolean overload of getRemoteObject rather than the window-based one used for
        // loading and cancelling.
        return (ReportBroker) context.getRemoteObject(ReportBroker.class, true);
    }
}
