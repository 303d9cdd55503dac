/*
 * Handles a Struts request for the analysis page by building or reusing a persistence view,
 * reading the matching analysis rows and placing the converted rows in the request. executeBody
 * first fills application-wide caches (mode list, fast-analysis navigation list, view
 * descriptions), then getWebPersistenceView picks a handler from the request's command. Handlers
 * build a view from a view file, or change the view held in the session, or reuse rows stored on
 * an earlier request. The chosen view, the selected menu and the content page go into the session,
 * and the next request reads them back. Converted rows are also written to per-session storage
 * under "analysis" so that a repeated page or sort request can show them without a new query.
 */
package net.talvomex.rssp.web.actions;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.io.NavigationTranslationException;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewDescReader;
import net.talvomex.rssp.console.analysis.navigation.AnalysisNavigationWorker;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ObservanceColumnDAO;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.PersistenceViewImpl;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.rssp.utils.gui.StatusFilterNameIconMap;
import net.talvomex.rssp.web.WebException;
import net.talvomex.rssp.web.analysis.AnalysisActionHelper;
import net.talvomex.rssp.web.analysis.AnalysisViewResultConverter;
import net.talvomex.rssp.web.analysis.FastAnalysisHelper;
import net.talvomex.rssp.web.analysis.FastAnalysisNavigationList;
import net.talvomex.rssp.web.analysis.FormCommandLookup;
import net.talvomex.rssp.web.analysis.WebPersistenceView;
import net.talvomex.rssp.web.beans.ContentPage;
import net.talvomex.rssp.web.beans.SelectedMenu;
import net.talvomex.rssp.web.forms.ConfigForm;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;
import net.talvomex.rssp.web.utils.AnalysisFilterFormValidator;
import net.talvomex.rssp.web.utils.CookieUtil;
import net.talvomex.rssp.web.utils.ObjectPersistenceUtil;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class AnalysisAction extends SessionValidatingAction
{
	/**
	 * Shared by every request this action instance serves; it resolves view names, file names and
	 * content pages and copies form filters into views.
	 */
	private AnalysisActionHelper helper = new AnalysisActionHelper();
	private Logger logCategory = Logger.getLogger(getClass().getName());
	

	/**
	 * Needs a "contentPage" in the session, because its action name is read at once, and a
	 * "WebUser", or a WebException is thrown. Returns the "success" forward in all normal cases;
	 * when getWebPersistenceView returns null, no new data is read and the JSP uses whatever
	 * "analysisdata" the request already holds.
	 */
	@Override
	public ActionForward executeBody(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws WebException
	{
		HttpSession session = request.getSession();
		Locale browserLocal = request.getLocale();
		ResourceBundle resourceBundle = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);
		// Keeps the page shown before this request, since setSessionObjects will replace
		// "contentPage" later in the same request.
		request.getSession().setAttribute("previousContentPage", request.getSession().getAttribute("contentPage"));
		request.getSession().setAttribute("isActionRequested", "true");
		
		// The three caches must be ready before the view is built, because the fast-analysis list
		// is read back from the servlet context below.
		initializeAnalysisModes(request);
		initFastAnalysisNavQuestions(request);
		initAnalysisViewNames(request);
		
		logCategory.debug("analysis action triggered");
		ContentPage previousContentPage = (ContentPage) request.getSession().getAttribute("contentPage");
		logCategory.debug("previous content page = " + previousContentPage.getJspPage() + ", URL = " + previousContentPage.getURLString() + ", action = " + previousContentPage.getActionName());
		// Any action name that does not start with "/analysis.do", such as a dashboard page, means
		// the user arrived from elsewhere.
		if (!previousContentPage.getActionName().startsWith("/analysis.do"))
		{
			// clear the command group change flag when coming from another page
			session.setAttribute("commandGroupChange", "false");
		}
		ConfigForm configForm = CookieUtil.getUserConfiguration(request);
		request.setAttribute("pageSize", configForm.getPagingSizeForTables());
		User webUser = (User) session.getAttribute("WebUser");
		if (webUser == null)
			throw new WebException("No user in session");
		try
		{
			// Initialize mapping for status name filters
			initStatusFilterNameIconMap();
			WebPersistenceView webPersistenceView = getWebPersistenceView(request, configForm.getTimeZone());
			// Null means either that stored rows were reused by a page or sort request, or that
			// filter validation failed and errors were saved; in both cases no query runs.
			if (webPersistenceView == null)
				return mapping.findForward("success");

			webPersistenceView.setTimeZone(configForm.getTimeZone());
			request.getSession().setAttribute("timeZone", configForm.getTimeZone());
			PersistenceView pv = webPersistenceView.getPersistenceView();


//    Check to see if recursion is turned on.
			String recursionString = (String) session.getAttribute("groupDataRecursive");
			logCategory.debug("recursion is currently set to " + recursionString);
			logCategory.debug("tree selection action forward set to " + request.getParameter("actionForward"));
			
			boolean recursion = false;
			// Recursion is on only for the exact string "true"; a missing attribute or any other
			// value leaves it off.
			if ( recursionString != null )
				if ( recursionString.equals("true") )
					recursion = true;

//      Set active analysis navigation options (ie analysis options with available data)
        boolean[] fastAnalysisNavs = getActiveFastAnalysisNavigations((ArrayList)session.getServletContext().getAttribute("fastAnalysisNavMap"), pv);
        // Each entry matches the navigation at the same index in the "fastAnalysisNavMap" list, so
        // the JSP can pair them by position.
        session.setAttribute("activeFastAnalysisNavList", fastAnalysisNavs);
			
			int max;;
			// Detail views take their row limit from the event-details setting and all other views
			// from the analysis setting. For example, with a limit of 500, a result with more rows
			// sets "maxWarning" to true.
			if (pv.getFlag(PersistenceView.DETAIL_FLAG))
				max = Integer.parseInt(configForm.getMaxRowsForEventDetails());
			else
				max = Integer.parseInt(configForm.getMaxRowsForAnalysis());

			  
			
			// The query is limited to the user's groups, and to their subgroups when recursion is
			// on.
			AnalysisViewResult viewResult = WebManagerSingletonAccessor.getInstance().getAnalysisManager().readAnalysisData(pv, new Integer(max), webUser.getGroupsString(),recursion);

      request.setAttribute("maxWarning", new Boolean(viewResult.isExceededMax()));			
			
			AnalysisViewResultConverter converter = new AnalysisViewResultConverter(pv, viewResult);
			// Drops the reference to the raw result so that only the converted list stays
			// reachable during the rest of the request.
			viewResult = null;
			ArrayList data = converter.convertData();
			request.setAttribute("analysisdata", data);
			
			// persist the converted data for later requests
			ObjectPersistenceUtil.getInstance(session).writeData(data, session, "analysis");			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			logCategory.error("caught exception in AnalysisAction [" + e + "]");
			// Checked exceptions get the localized message from the browser-locale bundle; other
			// throwables below get a fixed English message.
			throw new WebException(resourceBundle.getString("errors.webexception"), e);
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
			logCategory.error("caught Throwable in AnalysisAction [" + e + "]");
			throw new WebException("Failed to process request for analysis", e);
		}

		return mapping.findForward("success");
	}
	
	
	/**
	 * Initialize hash table to hold status name filters icon mapping
	 * @throws ConfigBundleException
	 */
	private void initStatusFilterNameIconMap() throws ConfigBundleException
	{
		// Builds the shared map only once, the first time it is still unset; later requests skip
		// the configuration lookup.
		if (StatusFilterNameIconMap.getInstance() == null)
		{
			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
			// The schema root property is handed to CmlRepository, and the map is set up from the
			// resulting repository path.
			String cmlProperty = configBundle.getConfigProperty("iss.sync.root.schemas");
			CmlRepository cmlRepository = new CmlRepository(cmlProperty);
			StatusFilterNameIconMap.setInstance(cmlRepository.getRepositoryPath());
		}
	}


	/*
	 * Determines for each navigation fast-analysis link whether it is visible
	 * for the columns and flags of the current view.
	 */
	private boolean[] getActiveFastAnalysisNavigations(ArrayList masterNavList, PersistenceView currentView)
	{
   	// An empty master list gives an empty array, so no navigation is marked active.
   	boolean[] activeNavigations = new boolean[masterNavList.size()];
   	AnalysisNavigationWorker worker = null;
   	int counter = 0;
   	for(Iterator i=masterNavList.iterator(); i.hasNext();)
   	{
   		worker = (AnalysisNavigationWorker)i.next();
   		
   		// Each worker decides visibility from the view's visible column names, its flags and its
   		// view-type tests; the fourth argument is always false here.
   		activeNavigations[counter] = worker.isVisible(
   				currentView,
            currentView.getVisibleColumnDatabaseNames(true),
            currentView.getFlags(),
            false,
            currentView.isVulnView(),
            currentView.isEventView(),
            currentView.isAppMonitoringView(),
            currentView.isAppScanView(),
            currentView.isFileIntegrityView(),
            currentView.isVirtualView());

   		counter++;
   	}

   	return activeNavigations;
	}


	/**
	 * Validates the view name, mode and command parameters, then runs exactly one handler, chosen
	 * by the first command test that matches in the order below. Returns null when stored rows are
	 * reused or when submitted filters fail validation. Any exception, including the
	 * IllegalArgumentException thrown for a bad parameter, is wrapped in a WebException.
	 */
	private WebPersistenceView getWebPersistenceView(HttpServletRequest request, String timeZoneString) throws Exception
	{
		WebPersistenceView webPersistenceView = null;
		try
		{
			// validate the requested view name
			String viewName = request.getParameter("viewName");
			
			// A view name is checked only when one is given; it is accepted only if the helper can
			// map it to a view file.
			if (!StringUtil.isNullOrEmpty(viewName))
			{
				String viewFile = helper.getViewFileName(viewName, request);
				if (StringUtil.isNullOrEmpty(viewFile))
				{
					logCategory.error("analysis view name string: " + viewName);
					viewName = null;
					throw new IllegalArgumentException("Invalid Analysis view");
				}
			}

			String analysisViewModeString = request.getParameter("analysisMode");
			if (!StringUtil.isNullOrEmpty(analysisViewModeString) && !helper.isValidAnalysisMode(analysisViewModeString, request))
			{
				logCategory.error("analysis mode string: " + analysisViewModeString);
				analysisViewModeString = null;
				throw new IllegalArgumentException("Invalid Analysis view mode");
			}

			// Loaded before dispatch so that page, sort, fast-analysis, refresh and group-change
			// handlers can work on it; when the session has no view, a default one is built from
			// all observance columns.
			WebPersistenceView webViewInSession = getWebPersistenceViewFromSession(request, viewName);
			TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);
			logCategory.debug("getWebPersistenceView() TimeZone " + timeZone.getDisplayName(true, TimeZone.LONG));

			String commandStr = request.getParameter("command");
			if (!StringUtil.isNullOrEmpty(commandStr) && !FormCommandLookup.isValidCommandString(commandStr))
			{
				logCategory.error("analysis command string: " + commandStr);
				commandStr = null;
				throw new IllegalArgumentException("Invalid Analysis command");
			}
			
			FormCommandLookup command = new FormCommandLookup(request);
			if (command.isReload()) 
			{
				logCategory.debug("FormCommandLookup - isReload");
				// Reload returns the session view as it is, with no filters applied and no view
				// name taken from it.
				webPersistenceView = handleReload(request);
			} 
			else if (command.isAdvancedEdit()) 
			{
				logCategory.debug("FormCommandLookup - isAdvancedEdit");
				webPersistenceView = handleReload(request);
				// Takes the name from the reloaded view so that the content page set later matches
				// it.
				viewName = webPersistenceView.getViewName();
			} 
			else if (command.isPageOrSort()) 
			{
				logCategory.debug("FormCommandLookup - isPageOrSort");
				// Returns early, so the session objects are not replaced and the filters are not
				// validated for page or sort requests.
				return handlePageOrSort(request, webViewInSession, viewName);
			} 
			else if (command.isFastAnalysis()) 
			{
				logCategory.debug("FormCommandLookup - isFastAnalysis");
				webPersistenceView = handleFastAnalysis(request, webViewInSession, viewName);
				// The fast-analysis handler may switch to a different target view, so the name is
				// taken from the view it returns.
				viewName = webPersistenceView.getViewName();
			} 
			else if (command.isUndetermined())
			{
				// no command is coming in, so set the date range filter and display the events
				logCategory.debug("FormCommandLookup - isUndetermined");
				viewName = "eventname";
				// Passing false keeps any start date already in the session view, and only a
				// missing one becomes today's midnight.
				webPersistenceView = handleReset(request, viewName, timeZone, false);
			}
			else if (command.isReset())
			{
				logCategory.debug("FormCommandLookup - isReset");
				// Passing true always replaces the start date with midnight of the current day in
				// the user's zone.
				webPersistenceView = handleReset(request, viewName, timeZone, true);
			} 
			else if (command.isRefresh()) 
			{
				logCategory.debug("FormCommandLookup - isRefresh");
				webPersistenceView = handleRefresh(request, webViewInSession, analysisViewModeString);
			} 
			else if (command.isModeChange()) 
			{
				logCategory.debug("FormCommandLookup - isModeChange");
				// A mode change is handled like a refresh; the new mode is applied only when the
				// analysisMode parameter is present.
				webPersistenceView = handleRefresh(request, webViewInSession, analysisViewModeString);
			} 
			else if (command.isViewChange()) 
			{
				logCategory.debug("FormCommandLookup - isViewChange");
				webPersistenceView = handleViewChange(request, viewName);
			} 
			else if (command.isSummary()) 
			{
				logCategory.debug("FormCommandLookup - isSummary");
				webPersistenceView = handleSummary(request, viewName);
			} 
			else if (command.isAssetVulns()) 
			{
				logCategory.debug("FormCommandLookup - isAssetVulns");
				webPersistenceView = handleAssetVulns(request, viewName);
			} 
			else if (command.isGroupChange()) 
			{
				logCategory.debug("FormCommandLookup - isGroupChange");
				// group has changed, return webView in session, but some vars
				// must be check before returning persistance view
				logCategory.debug(webViewInSession.toString());
				
				// The session view is kept unless its description, its column list and the
				// requested view name are all empty.
				if (isValidPersistenceViewInSession(webViewInSession, viewName)) 
					return webViewInSession;
				
				viewName = "eventname";
				webPersistenceView = handleReset(request, viewName, timeZone, false);
			}

			setSessionObjects(request, webPersistenceView, viewName);

			// Reset requests skip filter validation, so a reset always yields a view even if the
			// submitted filters are invalid.
			if (!command.isReset()) 
			{
				ActionErrors errors = AnalysisFilterFormValidator.validateSubmitedFilters(request);
				if (!errors.isEmpty()) 
				{
					// When the filter from form has errors, we return null.
					saveErrors(request, errors);
					return null;
				}
			}
			
			logCategory.debug("AnalysisAction.getPersistenceView() end of method");
			logCategory.debug(webPersistenceView.toString());
		} 
		catch (Exception e) 
		{
			throw new WebException("Failed to process request for analysis", e);
		}

		return webPersistenceView;
	}


	/**
	 * Returns true only when the session's content page has the same action as this request's
	 * servlet path and the requested view name equals the session view's previous view name.
	 * Requires a non-null viewName, which handlePageOrSort ensures.
	 */
	private boolean notValidSituation(HttpServletRequest request, WebPersistenceView viewInSession, String viewName) 
	{
	  ContentPage contentPage = (ContentPage)request.getSession().getAttribute("contentPage");
		if (contentPage.getActionName().equals(request.getServletPath())
				&& viewName.equals(viewInSession.getPreviousViewName())) 
		{
			return true;
		} 
		else 
			return false;
	}


	/**
	 * The content page stored here becomes the previous page on the next request, where
	 * executeBody and notValidSituation read it.
	 */
	private void setSessionObjects(HttpServletRequest request, WebPersistenceView webPersistenceView, String viewName) 
	{
		request.getSession().setAttribute("webPersistenceView", webPersistenceView);
		request.getSession().setAttribute("selectedMenu", new SelectedMenu("blank.jsp"));
		request.getSession().setAttribute("contentPage", helper.getContentPage(viewName, request));
	}


	/**
	 * Returns the session view, or a new default view wrapping all observance columns under the
	 * given name, which is not stored here. In both cases the helper sets the group on it from the
	 * request.
	 */
	private WebPersistenceView getWebPersistenceViewFromSession(HttpServletRequest request, String view) 
	{
		WebPersistenceView webPersistenceView = (WebPersistenceView) request.getSession().getAttribute("webPersistenceView");
		if (webPersistenceView == null) 
		{
			// no persistent view in session, so a default one is created
			webPersistenceView = new WebPersistenceView(new PersistenceViewImpl(getObservanceColumns()), view);
			logCategory.debug("PersistenceView in session = null, generating default from PersistenceViewImpl");
		}
		helper.setGroup(request, webPersistenceView);

		return webPersistenceView;
	}

	
	
	// set the date range filter for analysis view
	private void setupInitialFormValues(WebPersistenceView webPersistenceView, WebPersistenceView viewInSession, TimeZone timeZone, boolean resetTime) 
	{

		String startDate = null;
		String endDate = null;
		if (webPersistenceView != null) 
		{

			if (viewInSession.getStartDate() != null) 
				startDate = viewInSession.getStartDate();
			if (viewInSession.getEndDate() != null) 
				endDate = viewInSession.getEndDate();
		}

		// create a new start date if none is set or we are in a reset condition
		if ((startDate == null) || resetTime) 
		{
			// default set date range to the current day.
			startDate = setInitialStartDate(timeZone);
			logCategory.debug("No start date was set, creating a new one : " + startDate);
		}

		webPersistenceView.setStartDate(startDate, timeZone);
		webPersistenceView.setEndDate(endDate, timeZone);

	}


	// for many views we default to the dateRange view for all of the visuals.
	// this function sets up a date range filter from set times for today.
	private String setInitialStartDate(TimeZone timeZone) 
	{
		// The calendar starts at the current instant in the given zone; the set call then moves
		// the hour, minute and second to zero on the same local day.
		Calendar cal = new GregorianCalendar(timeZone);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		ResourceBundle webBundle = ResourceManager.getInstance().getWeb();

		// The pattern comes from the web resource bundle, so the string format follows the
		// "analysis.dateformat" entry.
		String dateFormat = webBundle.getString("analysis.dateformat");
		// The formatter uses the user's zone, so the midnight above is kept as it is.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(timeZone);

		return sdf.format(cal.getTime());
	}


	/**
	 * Changes the session view in place and returns it; filters and flags from the submitted form
	 * are added to the existing ones.
	 */
	private WebPersistenceView handleRefresh(HttpServletRequest request, WebPersistenceView viewInSession, String analysisViewModeString) throws Exception 
	{
		WebPersistenceView webPersistenceView = viewInSession;
		// handle pivot mode change
		if (analysisViewModeString != null) 
			webPersistenceView.setAnalysisMode(analysisViewModeString);

		helper.addFiltersFromForm(request, webPersistenceView);
		AnalysisActionHelper.setFlags(webPersistenceView, request);
		
		return webPersistenceView;
	}


	/**
	 * Returns false only when all three tests hold; for example, an empty description and empty
	 * columns with viewName "eventname" still return true.
	 */
	private boolean isValidPersistenceViewInSession(WebPersistenceView webViewInSession, String viewName) 
	{
		boolean notValidDesc = webViewInSession.getViewDescription().equals("");
		boolean notValidViewColumns = webViewInSession.getPersistenceView().getColumns().isEmpty();
		boolean notValidViewName = ((viewName == null) || viewName.equals("")) ? true : false;
		
		logCategory.debug("isValidPersistenceViewInSession : notValidDesc=" + notValidDesc + " notValidViewColumns=" + notValidViewColumns + " notValidViewName=" + notValidViewName);
		return !(notValidDesc && notValidViewColumns && notValidViewName);
	}


	/**
	 * Builds a fresh view from the named view file, so settings held by the session view are not
	 * carried over, and then applies the form filters.
	 */
	private WebPersistenceView handleSummary(HttpServletRequest request, String viewName) throws Exception 
	{
		WebPersistenceView webPersistenceView = helper.getWebPersistenceViewFromFile(viewName, request);
		helper.addFiltersFromForm(request, webPersistenceView);
		return webPersistenceView;
	}


	private WebPersistenceView handleAssetVulns(HttpServletRequest request,String viewName) throws Exception 
	{
		WebPersistenceView webPersistenceView = helper.getWebPersistenceViewFromFile(viewName, request);
		helper.addFiltersFromForm(request, webPersistenceView);
		
		// Reads the look-back length in days from the user's cookie configuration; a non-numeric
		// value makes parseInt throw, which fails the request.
		ConfigForm configForm = CookieUtil.getUserConfiguration(request);
		
		int numDays = Integer.parseInt(configForm.getTimeLenthForAssetVulns());
		Calendar nowCalendar = new GregorianCalendar();
		// Midnight of today in the JVM's default zone, not the user's zone. With a setting of 7 on
		// the 10th, the filter starts at midnight on the 3rd.
		Calendar midnightCalendar = new GregorianCalendar(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH),
				nowCalendar.get(Calendar.DAY_OF_MONTH));
		midnightCalendar.add(Calendar.DAY_OF_MONTH, -1 * numDays);
		Date filterDate = midnightCalendar.getTime();
		
		ObservanceColumn timeColumn = webPersistenceView.getPersistenceView().
			getAllColumnsMap().get("Time");
		
		// The end of the range is null, so the filter covers everything from the start date
		// onward, and it is set on the view's "Time" column.
		DateFilter dateFilter = new DateFilter(timeColumn, new GMTTimestamp(filterDate.getTime()), null);
		webPersistenceView.getPersistenceView().setFilter(dateFilter);
		
		return webPersistenceView;
	}


	private WebPersistenceView handleViewChange(HttpServletRequest request, String viewName) throws Exception 
	{
		WebPersistenceView webPersistenceView = helper.getWebPersistenceViewFromFile(viewName, request);
		helper.addFiltersFromForm(request, webPersistenceView);
		return webPersistenceView;
	}


	/**
	 * Builds a fresh view from the file and takes the dates from the session view, or from a
	 * default view when the session has none.
	 */
	private WebPersistenceView handleReset(HttpServletRequest request, String viewName, TimeZone timeZone, boolean resetTime) 
	{
		WebPersistenceView webPersistenceView = helper.getWebPersistenceViewFromFile(viewName, request);
		WebPersistenceView viewInSession = getWebPersistenceViewFromSession(request, viewName);
		setupInitialFormValues(webPersistenceView, viewInSession, timeZone, resetTime);
		
		return webPersistenceView;
	}


	/**
	 * Fast analysis derives a new persistence view and a target view name from the request and the
	 * current view, then swaps both into the session view object in place.
	 */
	private WebPersistenceView handleFastAnalysis(HttpServletRequest request, WebPersistenceView viewInSession, String viewName) throws Exception 
	{
		WebPersistenceView webPersistenceView = viewInSession;
		FastAnalysisHelper fastAnalysis = new FastAnalysisHelper(request, webPersistenceView.getPersistenceView());
		PersistenceView pv = fastAnalysis.getPersistenceViewForFastAnalysis();
		viewName = AnalysisActionHelper.getViewNameFor(fastAnalysis.getTargetViewName());
		webPersistenceView.change(pv, viewName);
		
		return webPersistenceView;
	}


	/**
	 * Returns the session view when a page or sort must query again, or null after placing the
	 * stored rows in the request when the same action repeats for the previous view.
	 */
	private WebPersistenceView handlePageOrSort(HttpServletRequest request, WebPersistenceView viewInSession, String viewName) throws Exception 
	{
		// send back the original view
		if (viewName == null) 
			viewName = viewInSession.getViewName();

		/*
		 * When the same action is requested again for the previous view, the
		 * stored analysis data is reused instead of reloading the view.
		 */

		if (notValidSituation(request, viewInSession, viewName)) 
		{
			// read the stored analysis data
			ObjectPersistenceUtil objectPersistenceUtil = ObjectPersistenceUtil.getInstance(request.getSession());
			// Reads what executeBody wrote under "analysis" on an earlier request for this
			// session.
			ArrayList data = objectPersistenceUtil.readData(request.getSession(), "analysis");
			request.setAttribute("analysisdata", data);
			
			logCategory.debug("AnalysisAction.handlePageOrResort() notValidSituation, no PV created.");
			return null;
		}

		logCategory.debug("AnalysisAction.handlePageOrResort() end of method");
		logCategory.debug(viewInSession.toString());
		return viewInSession;
	}


	/**
	 * Returns whatever view the session holds, which may be null if no analysis view was stored
	 * yet.
	 */
	private WebPersistenceView handleReload(HttpServletRequest request) 
	{
		logCategory.debug(" ---- getPersistenceView() -- reload == true;  GETTING PERSISTENCE VIEW FROM SESSION");

		WebPersistenceView webPersistenceView = (WebPersistenceView) request.getSession().getAttribute("webPersistenceView");
		return webPersistenceView;
	}


 // place all the analysis modes in the application context for the option to change 
	private void initializeAnalysisModes(HttpServletRequest request) 
	{
  	// The servlet context is shared by all sessions, and the list is rebuilt on every request, so
  	// its labels follow the locale of the most recent request.
  	ArrayList modeList = (ArrayList)request.getSession().getServletContext().getAttribute("analysisModeList");
		Locale browserLocal = request.getLocale();
		ResourceBundle rb = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);
  	
  	if (modeList == null) 
  	{
  		modeList = new ArrayList<>();
  		// The values are listed in display order 1, 4, 2, 3, 5, 6, 7; the value, not the position,
  		// identifies the mode.
  		modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.SourceAnalysisAction.Name")), "1"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.SensorAnalysisAction.Name")), "4"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.TargetAnalysisAction.Name")), "2"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.TargetSourceAnalysisAction.Name")), "3"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.TargetSensorSourceAnalysisAction.Name")), "5"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.SourceSensorAnalysisAction.Name")), "6"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.TargetSensorAnalysisAction.Name")), "7"));
  	} 
  	else 
  	{
    	modeList = new ArrayList<>();
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.SourceAnalysisAction.Name")), "1"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.SensorAnalysisAction.Name")), "4"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.TargetAnalysisAction.Name")), "2"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.TargetSourceAnalysisAction.Name")), "3"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.TargetSensorSourceAnalysisAction.Name")), "5"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.SourceSensorAnalysisAction.Name")), "6"));
    	modeList.add(new LabelValueBean(I18n.getInstance().getI18nNoAmpersand(rb.getString("iss.analysis.TargetSensorAnalysisAction.Name")), "7"));
  	}

  	request.getSession().getServletContext().setAttribute("analysisModeList", modeList);
	}


	// place all the available view descriptions in the application context for the option to change
	private void initAnalysisViewNames(HttpServletRequest request) 
	{
		// Built once per application; later requests return at once, whatever locale they use.
		ArrayList viewDescriptions = (ArrayList) request.getSession().getServletContext().getAttribute("viewDescriptions");
		if (viewDescriptions != null) 
			return;
		viewDescriptions = new ArrayList<>();
		// Only files ending in ".analysis" directly inside the web application's "analysis"
		// directory are listed.
		String reportsPath = request.getSession().getServletContext().getRealPath("/") + "analysis";
		File dir = new File(reportsPath);
		File[] files = dir.listFiles(new FileFilter() 
		{
			public boolean accept(File pathname) 
			{
				return pathname.getName().endsWith(".analysis");
			}
		});

		XMLPersistenceViewDescReader reader = new XMLPersistenceViewDescReader();
		for (int i = 0; i < files.length; i++) 
		{
			File file = files[i];
			String desc = null;
			// The option value is the view name derived from the file name, and the label is the
			// description read from the file.
			String value = AnalysisActionHelper.getViewNameFor(file.getName());
			try 
			{
				desc = reader.read(file);
				// Loading "description=" plus the text through Properties turns property-file
				// escapes such as backslash-u sequences into characters.
				StringReader sreader = new StringReader("description=" + desc);
				Properties props = new Properties();
				props.load(sreader);
				desc = props.getProperty("description");
			} 
			catch (PersistenceViewTranslationException e) 
			{
				// On a read or parse error the entry is still added, with the description left
				// null when the read itself failed.
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			viewDescriptions.add(new LabelValueBean(desc, value));
		}

		request.getSession().getServletContext().setAttribute("viewDescriptions", viewDescriptions);
	}


	/**
	 * Keeps one navigation list in the servlet context, tagged with the language it was built for,
	 * and rebuilds it only when the language of this request's resolved bundle differs from the
	 * stored one.
	 */
	private void initFastAnalysisNavQuestions(HttpServletRequest request) 
	{
		ArrayList navList = (ArrayList)request.getSession().getServletContext().getAttribute("fastAnalysisNavMap");
		Locale browserLocal = request.getLocale();
		ResourceBundle resourceBundle = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);		
		String lang = resourceBundle.getLocale().getLanguage();
		
		String langFromSession = (String)request.getSession().getServletContext().getAttribute("language");
		
		// The comparison ignores case; a null stored language never matches, so the first request
		// always builds the list.
		if (lang.equalsIgnoreCase(langFromSession))
		{
    	request.getSession().getServletContext().setAttribute("language", lang);
    	request.getSession().getServletContext().setAttribute("fastAnalysisNavMap", navList);
    	return;
		}
		
		// If building the list fails, this empty list is stored, and no fast-analysis navigation
		// is then marked active.
		navList = new ArrayList<>();
		try
		{
			navList = FastAnalysisNavigationList.getNavigationMap(
					request.getSession().getServletContext().getRealPath("analysis"), resourceBundle);
		}
		catch(NavigationTranslationException ntE)
		{
			ntE.printStackTrace();
		}
		
   	request.getSession().getServletContext().setAttribute("language", lang);
   	request.getSession().getServletContext().setAttribute("fastAnalysisNavMap", navList);

	}


	/**
	 * Loads every observance column through a DAO bound to the entity manager that
	 * JpaSessionManager returns.
	 */
	public static List<ObservanceColumn> getObservanceColumns() 
	{
		ObservanceColumnDAO dao = new ObservanceColumnDAO(JpaSessionManager.getEntityManager());

		return dao.findAll();
	}


	/**
	 * Keys are database names; if two columns share a database name, the one listed later by
	 * findAll replaces the earlier one.
	 */
	public static Map<String, ObservanceColumn> getObservanceColumnsMap() 
	{
		ObservanceColumnDAO dao = new ObservanceColumnDAO(JpaSessionManager.getEntityManager());

		List<ObservanceColumn> columns = dao.findAll();
		Map<String, ObservanceColumn> columnsMap = new HashMap<>();
		for (ObservanceColumn column : columns)
			columnsMap.put(column.getDatabaseName(), column);

		return columnsMap;
	}
}
