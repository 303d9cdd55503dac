package net.talvomex.rssp.web.actions;

import com.keypoint.PngEncoder;

import java.awt.Color;
import java.awt.Image;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.entity.AnalysisSummary;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupSummaryMemento;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.SummaryChart;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.rssp.utils.gui.SummaryChartUtil;
import net.talvomex.rssp.web.WebException;
import net.talvomex.rssp.web.beans.ContentPage;
import net.talvomex.rssp.web.beans.SelectedMenu;
import net.talvomex.rssp.web.forms.ConfigForm;
import net.talvomex.rssp.web.forms.SummaryForm;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;
import net.talvomex.rssp.web.utils.AnalysisFilterFormValidator;
import net.talvomex.rssp.web.utils.CookieUtil;
import net.talvomex.rssp.web.utils.WebUtils;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.urls.PieURLGenerator;
import org.jfree.data.general.PieDataset;

/**
 * Send the user to the summary jsp.
 */
public class SummaryAction extends SessionValidatingAction {

    /**
     * These are read once at class load from the web resources. dateFormat is parsed with ",<long
     * zone name>" appended (see getGMTTimestamp), and dateFormatNoTZ has no zone part.
     */
    private static final String dateFormat = ResourceManager.getInstance().getWeb().getString("analysis.dateformat");
    private static final String dateFormatNoTZ = ResourceManager.getInstance().getWeb().getString("analysis.dateformat.notz");

    /**
     * This is filled on the first summary request and then reused by every instance and request.
     */
    private static String[] vulnStatusStrings;

    /**
     * The order of these colours is passed unchanged to SummaryChartUtil.createSummaryChart.
     */
    private static Paint[] chartColors = new Paint[]{
            SummaryChartUtil.getColorForHexString("ff0000"),
            SummaryChartUtil.getColorForHexString("ffc800"),
            SummaryChartUtil.getColorForHexString("ffff00"),
            SummaryChartUtil.getColorForHexString("0000ff"),
            SummaryChartUtil.getColorForHexString("00ffff"),
            SummaryChartUtil.getColorForHexString("00ff00")
    };

    Logger logCategory = Logger.getLogger(getClass().getName());

    /**
     * Execute the SummaryAction.
     * @param actionMapping ActionMapping object.
     * @param actionForm ActionForm object.
     * @param request HttpServlet request object.
     * @param response HttpServlet response object.
     * @return ActionForward object. Forward to basic summary jsp or chart depending on request params.
     * @throws Exception Exception.
     */
    public ActionForward executeBody(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

        /* -- setup -- */
        HttpSession session = request.getSession();

        // save the state we are coming from:
        request.getSession().setAttribute("previousContentPage", request.getSession().getAttribute("contentPage"));

        /* -- set to trigger menu table reload -- */
        request.getSession().setAttribute("isActionRequested", "true");

        logCategory.debug("SummaryAction: " + request.getQueryString());

        /* -- capture pie chart requests -- */
        String imgReq = request.getParameter("img");
        // An img=true request only streams the PNG that an earlier summary request stored in the
        // session. It returns null because the response is already written.
        if (imgReq != null && imgReq.equals("true")) {
            logCategory.debug("SummaryAction, pie chart image request");
            this.writePieChartToOutput(request, response);
            return null;
        }

        /* -- get group recursion -- */
        boolean recursion = WebUtils.isGroupingRecursive(session);
        logCategory.debug("recursion is currently set to " + recursion);
        logCategory.debug("tree selection action forward set to " + request.getParameter("actionForward"));

        try {

            /* -- get group selection -- */
            Group group = (Group) session.getAttribute("currentGroup");

            /* -- make sure we have a group to work with -- */
            if (group == null) {
                // With no group selected, this falls back to the root of the user's web group
                // tree, or to the root of the global tree when no user is in the session.
                User user = (User) request.getSession().getAttribute("WebUser");
                if (user != null) {
                    group = GroupTreeCacheManager.getInstance().getGroupTreeWeb(user).getRoot();
                } else {
                    group = GroupTreeCacheManager.getInstance().getGroupTree().getRoot();
                }
                logCategory.debug("SummaryAction, no group selection in session, attempt to get from GroupTreeCacheManager");
                if (group == null) {
                    logCategory.debug("summary action unable to continue; no group selection found in session or GroupTreeCacheManager");
                    // This is thrown inside the try block, so the catch below wraps it again.
                    throw new WebException("No group selection found");
                }
            }

            // get the user configuration from a cookie, so we can get the time zone value
            ConfigForm configForm = CookieUtil.getUserConfiguration(request);

            // update the time zone in the summary form
            SummaryForm summaryForm = updateTimeZoneInForm(request, session, configForm);

            // get the after time from the summary form
            String afterTime = summaryForm.getAfterTime();

            // set the proper content page
            request.getSession().setAttribute("contentPage", new ContentPage("summary.jsp", request));

            // set the propery selected menu
            request.getSession().setAttribute("selectedMenu", new SelectedMenu("blank.jsp"));


            // On an invalid date the errors are saved and "success" is returned before anything is
            // recomputed. The session keeps the previous summaries and chart.
            ActionMessage err = AnalysisFilterFormValidator.validateDate(afterTime, "error.date.parsefailed");
            if (err != null) {

                ActionErrors errors = new ActionErrors();
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", err);
                saveErrors(request, errors);

                // return request to caller
                return actionMapping.findForward("success");
            }

            logCategory.debug("summary action, afterTime = " + afterTime);
            logCategory.debug("recursion = " + recursion);

            /* -- get user information -- */
            User webUser = (User) session.getAttribute("WebUser");
            // A user is required from here on, even though the group fallback above allowed none.
            if (webUser == null) {
                throw new WebException("No user in session");
            }
            logCategory.debug("********** user id = " + webUser.getId());

            // The status strings for codes "4,8,15" are fetched only while the static field is
            // still null.
            synchronized (this) {
                if (vulnStatusStrings == null) {
                    vulnStatusStrings = WebManagerSingletonAccessor.getInstance().getAnalysisManager().getVulnStatusStringsForCodes("4,8,15");
                }
            }

            /* -- consult with the analysis manager... -- */
            GMTTimestamp gmtTimestamp = getGMTTimestamp(afterTime, configForm.getTimeZone());
            // The lower bound is the afterTime converted to GMT. A blank afterTime gives timestamp
            // 0, the epoch.
            AnalysisSummary analysisSummary = WebManagerSingletonAccessor.getInstance().getAnalysisManager().getAnalysisSummary(group, recursion, gmtTimestamp.getUniversalDBFormatString(), webUser, vulnStatusStrings);

            // set the afterTime string in the request scope so the saveImage routine can get it
            request.setAttribute("summaryAfterDate", afterTime);

            /* -- log what we get -- */
            logCategory.debug("analysis summary = " + analysisSummary.toString());

            /* -- get group's summary -- */
            GroupSummaryMemento groupSummary = WebManagerSingletonAccessor.getInstance().getGroupHandler().getWebPortalGroupSummaryFor(group, recursion, webUser.getGroupsString());
            // Both summaries are stored before savePieChartAndImageMap runs, because it reads
            // "analysisSummary" back from the session.
            session.setAttribute("groupSummary", groupSummary);
            session.setAttribute("analysisSummary", analysisSummary);

            // save the chart and its image map
            savePieChartAndImageMap(request);

            // tell it to use the group tree view when drawing the tree selector
            session.setAttribute("currentTreeView", "groupTreeView");

        } catch (Exception e) {
            System.out.println("caught exception: " + e);
            e.printStackTrace();
            logCategory.debug("caught exception in SummaryAction [" + e + "]");
            // Every failure in the block is wrapped, including the WebExceptions thrown above.
            throw new WebException("Failed to process request for summary view", e);
        }
        logCategory.debug("SummaryAction, successforward = " + actionMapping.findForward("success"));

        return actionMapping.findForward("success");
    }

    /**
     * Update time zone in the form. Calculate daylight savings time.
     * @param request The servlet request.
     * @param session User's session.
     * @param configForm ConfigForm object.
     * @return an updated summary form.
     */
    private SummaryForm updateTimeZoneInForm(HttpServletRequest request, HttpSession session, ConfigForm configForm) {
        // get the form out of the session
        SummaryForm summaryForm = (SummaryForm) session.getAttribute("summaryForm");

        // get a time zone based on the one selected in the config
        TimeZone timeZone = TimeZone.getTimeZone(configForm.getTimeZone());

        // get a date based on the afterTime in the form, using the 'no tz' date formatter
        Date date;
        // The date is parsed in the user's zone only to learn whether daylight time applies on
        // that date, so the short zone label is correct. For example, America/New_York in July
        // gives "EDT".
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatNoTZ);

        try {
            sdf.setTimeZone(timeZone);
            date = sdf.parse(summaryForm.getAfterTime());
        } catch (ParseException pE) {
            logCategory.debug("updateTimeZoneInForm() threw ParseException on " + summaryForm.getAfterTime());
            // An unparsable afterTime falls back to the current date, so the label shows today's
            // daylight state.
            date = new Date();
        }

        // set the correct time zone in the form
        summaryForm.setTimeZone(timeZone.getDisplayName(timeZone.inDaylightTime(date), TimeZone.SHORT));

        // put the form back in the session
        session.setAttribute("summaryForm", summaryForm);

        return summaryForm;
    }

    /**
     * Convert date input string to local (browser time) and then GMT.
     * @param afterTime Date in a string format.
     * @param timeZoneString Time zone for the user.
     * @return The GMT Timestamp of input date.
     * @throws ParseException
     */
    private GMTTimestamp getGMTTimestamp(String afterTime, String timeZoneString) throws ParseException {

        // A blank or all-whitespace afterTime means there is no lower bound, and it maps to the
        // epoch.
        if (afterTime.trim().equals("")) {
            return new GMTTimestamp(0L);
        }

        // This format must end in a zone-name field that matches the ",<long zone name>" suffix
        // appended below.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        // get the time zone from the config form
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);

        // determine daylight time for the entered date
        Date enteredDate;
        SimpleDateFormat sdfNoTZ = new SimpleDateFormat(dateFormatNoTZ);
        sdfNoTZ.setTimeZone(timeZone);
        try {
            enteredDate = sdfNoTZ.parse(afterTime);
        } catch (ParseException pE) {
            enteredDate = new Date();
        }
        // Daylight time is decided for the entered date, not for now. America/New_York in July
        // appends "Eastern Daylight Time", and in January "Eastern Standard Time".
        boolean daylight = timeZone.inDaylightTime(enteredDate);

        logCategory.debug("getGMTTimestamp() afterTime=" + afterTime + " timeformat=" + dateFormat + " timeZone=" + timeZone.getDisplayName(daylight, TimeZone.LONG));

        // append it to the afterTime string for the parse method
        afterTime += "," + timeZone.getDisplayName(daylight, TimeZone.LONG);

        /* -- parse the format -- */
        Date date = sdf.parse(afterTime);
        // The value is milliseconds since the epoch in UTC.
        return new GMTTimestamp(date.getTime());
    }

    /**
     * Saves the pie chart & imageMap in session.
     * @param request The servlet request.
     */
    private void savePieChartAndImageMap(HttpServletRequest request) throws ServletException {

        AnalysisSummary analysisSummary = (AnalysisSummary) request.getSession().getAttribute("analysisSummary");
        String date = (String) request.getAttribute("summaryAfterDate");
        this.logCategory.debug("savePieChartAndImageMap() afterDate=" + date);
        try {

            // With zero events a 1x1 image and an empty image map are stored instead of a pie
            // chart.
            if (analysisSummary.getTotalEventsCount() == 0) {
                this.createBlankImage(request);
            } else {

                // Each slice's link URL comes from the shared SummaryPieChartURLGenerator
                // instance.
                SummaryChart summaryChart = SummaryChartUtil.createSummaryChart(analysisSummary, chartColors, SummaryPieChartURLGenerator.getInstance(), date, request);

                // write the image out so we can display it
                writeOutImage(summaryChart.getImage(), request);

                // write out the image map into the session, so we can echo it back with the image in the jsp
                writeOutImageMap(summaryChart.getChartRenderingInfo(), request);
            }

        } catch (Exception ee) {
            logCategory.error("Error encoding image" + ee);
            ee.printStackTrace();
            throw new ServletException("Encoding image error.", ee);
        }
    }

    /**
     * Write the image map into the session.
     * @param info Chart Rendering info.
     * @param request The servlet request.
     */
    private void writeOutImageMap(ChartRenderingInfo info, HttpServletRequest request) throws IOException {
        StringWriter stringWriter = new StringWriter();
        PrintWriter imageMap = new PrintWriter(stringWriter, true);
        // The map is named "default", so the image's usemap must refer to that name. The final
        // true makes the tooltips use the overLIB format.
        ChartUtilities.writeImageMap(imageMap, "default", info, true);
        request.getSession().setAttribute("summaryImageMap", stringWriter.getBuffer().toString());
    }

    /**
     * Put the image into a stream.
     * @param theImageToDraw Image object.
     * @param request The servlet request.
     * @return ByteArrayOutputStream.
     * @throws IOException
     */
    private ByteArrayOutputStream writeOutImage(Image theImageToDraw, HttpServletRequest request) throws IOException {
        PngEncoder encoder = new PngEncoder();
        // Level 9 is the strongest compression PngEncoder accepts (range 0 to 9).
        encoder.setCompressionLevel(9);
        encoder.setImage(theImageToDraw);
        ByteArrayOutputStream imageOutputStream = new ByteArrayOutputStream();
        imageOutputStream.write(encoder.pngEncode());
        imageOutputStream.flush();
        // The bytes are kept under "SummaryImage" for the later img=true request that
        // writePieChartToOutput serves.
        request.getSession().setAttribute("SummaryImage", imageOutputStream.toByteArray());
        return imageOutputStream;
    }

    /**
     * Create a blank image
     * @param request The servlet request.
     */
    private void createBlankImage(HttpServletRequest request) throws IOException {
        // This is a 1x1 RGB placeholder used when there is nothing to chart.
        Image theImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        // Handle Color
        theImage.getGraphics().setColor(Color.white);
        theImage.getGraphics().drawLine(0, 0, 0, 0);
        writeOutImage(theImage, request);
        // The empty map means the page emits no clickable areas for the placeholder.
        request.getSession().setAttribute("summaryImageMap", "");
    }

    /**
     * Write the stored pie chart image to the response.
     * @param request The servlet request.
     * @param response The servlet response.
     * @throws ServletException
     */
    private void writePieChartToOutput(HttpServletRequest request, HttpServletResponse response) throws ServletException {

        try {
            response.setContentType("image/png");
            // If no image was stored, the cast yields null and write throws. That failure is
            // reported as a ServletException.
            response.getOutputStream().write((byte[]) request.getSession().getAttribute("SummaryImage"));
            response.getOutputStream().flush();
        } catch (Exception ee) {
            throw new ServletException("Encoding image error.", ee);
        }
    }

    /**
     * URL Generator class.
     */
    public static class SummaryPieChartURLGenerator implements PieURLGenerator {

        /**
         * afterDate is static, so a value set through setAfterSummaryDate applies to URLs
         * generated for every request until it is changed.
         */
        private static SummaryPieChartURLGenerator theInstance = null;
        private static String afterDate = null;

        public static synchronized SummaryPieChartURLGenerator getInstance() {
            if (theInstance == null) {
                theInstance = new SummaryPieChartURLGenerator();
            }
            return theInstance;
        }

        /**
         * Sets the summary date.
         * @param date String date to set.
         */
        public void setAfterSummaryDate(String date) {
            afterDate = date;
        }

        /**
         * Generate URL from pie chart.
         * @param pieDataset The dataset.
         * @param category Category in the data set.
         * @param series Series of data.
         * @return A string.
         */
        public String generateURL(PieDataset pieDataset, Comparable category, int series) {

            // Example: category "High/Low" with afterDate "x y" gives
            // "analysis.do?loadView=true&command=commandSummary&viewName=eventname&summaryViewDrillDown=HighLow&startDate=x+y".
            StringBuffer buffer = new StringBuffer("analysis.do?loadView=true&");

            try {

                buffer.append("command" + "=");
                buffer.append("commandSummary" + "&");

                buffer.append("viewName");
                buffer.append("=" + "eventname" + "&");

                buffer.append("summaryViewDrillDown");
                // The category must be a String, or the cast throws ClassCastException. Slashes
                // are removed from it.
                String urlString = (String) category;
                urlString = urlString.replaceAll("/", "");
                buffer.append("=" + urlString);

				if (afterDate != null) {
					buffer.append("&").append("startDate");
                    // The catch also covers UnsupportedEncodingException. When it fires, the URL
                    // is returned as built so far.
                    buffer.append("=").append(URLEncoder.encode(afterDate, "UTF-8"));
				}
            } catch (IOException e) {
            }
            return buffer.toString();
        }
    }
}
