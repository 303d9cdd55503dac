package net.talvomex.rssp.web.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.utils.DateFieldValidator;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.IPUtils;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;

/**
 * Validates the analysis filter panel's IP and date fields and reports problems as Struts global
 * messages.
 */
public class AnalysisFilterFormValidator {

    private static Calendar MIN_DATE = new GregorianCalendar();
    private static Calendar MAX_DATE;
    static {
        // initialize MIN DATE
        MIN_DATE.set(Calendar.YEAR, 1753);
        // Calendar months are zero-based, so 1 is February; the lower bound is therefore
        // 1753-02-01 at the time of day the class loaded.
        MIN_DATE.set(Calendar.MONTH, 1);
        MIN_DATE.set(Calendar.DATE, 1);
        // initialize MAX DAte
        MAX_DATE = new GregorianCalendar();
        MAX_DATE.set(Calendar.YEAR, 9999);
        // Month 12 is one past December; the lenient calendar rolls it over, so the stored upper
        // bound lands in the year after 9999.
        MAX_DATE.set(Calendar.MONTH, 12);
        MAX_DATE.set(Calendar.DATE, 31);
    }

    /**
     * Each recognised field keeps only its first value; an absent field stays "", which every
     * check below treats as not supplied.
     */
    public static ActionErrors validateSubmitedFilters(HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        String sourceIP = "";
        String targetIP = "";
        String startDate = "";
        String endDate = "";
        // get the parameter from the request
        Map parametersMap = request.getParameterMap();
        Iterator iterator = parametersMap.keySet().iterator();
        while (iterator.hasNext()) {
            // get the parameter name
            String key = (String) iterator.next();
            // keep the first value of the matching parameter
            if (key.equals("sourceIp")) {
                // A parameter map entry holds one element or more, so index 0 is always present.
                sourceIP = ((String[]) parametersMap.get(key))[0];
            } else if (key.equals("targetIp")) {
                targetIP = ((String[]) parametersMap.get(key))[0];
            } else if (key.equals("startDate")) {
                startDate = ((String[]) parametersMap.get(key))[0];
            } else if (key.equals("endDate")) {
                endDate = ((String[]) parametersMap.get(key))[0];
            }
        }

        // validate the ip fields
        validateIPFields(sourceIP, targetIP, errors);

        // validate the date fields
        ActionErrors dateErrors = validateDateRanges(startDate, endDate);
        // Date errors are collected separately and copied across so that IP errors come first in
        // the returned list.
        iterator = dateErrors.get();
        while (iterator.hasNext()) {
            errors.add(ActionErrors.GLOBAL_MESSAGE, (ActionMessage) iterator.next());
        }

        return errors;
    }

    /**
     * A blank address is accepted; one message covers a bad source, a bad target or both.
     */
    private static void validateIPFields(String sourceIP, String targetIP, ActionErrors errors) {
        boolean validSrc = true;
        boolean validTgt = true;

        // validate source ip
        if (!StringUtil.isNullOrEmpty(sourceIP)) {
            validSrc = IPUtils.isValidCIDR(sourceIP);
        }

        // validate target ip
        if (!StringUtil.isNullOrEmpty(targetIP)) {
            validTgt = IPUtils.isValidCIDR(targetIP);
        }

        // if either was false add the required error
        if (!validSrc || !validTgt) {
            errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("error.filterpanel.ip.error"));
        }
    }

    /**
     * Validates the date ranges passed in.
     * 
     * @param startDate
     * @param endDate
     * @return the errors found, empty if both dates are valid
     */
    public static ActionErrors validateDateRanges(String startDate, String endDate) {
        // Start and end are checked independently, so both parse messages can appear together.
        ActionErrors errors = new ActionErrors();

        // validate date formats
        String dateFormatString = ResourceManager.getInstance().getWeb().getString("analysis.dateformat");
        // extract only the date pattern
        dateFormatString = dateFormatString.substring(0, dateFormatString.indexOf(','));
        // instantiate the sdf
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString);
        // Strict parsing rejects values like a 13th month instead of rolling them into the next
        // year.
        sdf.setLenient(false);

        // create calendar objects to set values during parsing
        GregorianCalendar start = new GregorianCalendar();
        GregorianCalendar end = new GregorianCalendar();
        // An empty field leaves its calendar at the current time, so a blank end is compared as
        // "now".
        boolean isStartParsable = startDate != null && !startDate.equals("");
        boolean isEndParsable = endDate != null && !endDate.equals("");
        ActionMessage err = null;

        // check if start date is parseable or not
        err = validateDate(startDate, "error.filterpanel.parsefailed.start");
        if (err != null) {
            errors.add(ActionErrors.GLOBAL_MESSAGE, err);
        } else {
            try {
                // parse the start date
                if (isStartParsable) {
                    start.setTime(sdf.parse(startDate));
                }
            } catch (ParseException e1) {
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("error.filterpanel.parsefailed.start"));
            }
        }

        // check if end date is parseable or not
        err = validateDate(endDate, "error.filterpanel.parsefailed.end");
        if (err != null) {
            errors.add(ActionErrors.GLOBAL_MESSAGE, err);
        } else {
            try {
                // parse the end date
                if (isEndParsable) {
                    end.setTime(sdf.parse(endDate));
                }
            } catch (ParseException e1) {
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("error.filterpanel.parsefailed.end"));
            }
        }

        // perform date equality checks on the start and end date if end can be
        // parsed
        if (isEndParsable) {
            // Runs even when the start failed to parse, in which case the start is still the
            // current time.
            int result = DateFieldValidator.validate(start, end);
            // 1 means the start date lies after the end date
            if (result == 1) {
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("error.filterpanel.startbeyondend"));
            }
        }
        return errors;
    }

    /**
     * Returns null when the date is valid or blank; a blank date is checked as the current time,
     * which is inside the range.
     */
    public static ActionMessage validateDate(String date, String messageKey) {
        // get an SDF to validate the date
        String dateFormatString = ResourceManager.getInstance().getWeb().getString("analysis.dateformat");
        // extract only the date pattern
        dateFormatString = dateFormatString.substring(0, dateFormatString.indexOf(','));
        // instantiate the sdf
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString);

        // creat a calendar object to set values during parsing
        GregorianCalendar calendar = new GregorianCalendar();

        try {
            // set the start date parse the start date
            if (date != null && !date.equals("")) {
                // This parser is left lenient, so out-of-range fields roll over rather than fail
                // here.
                calendar.setTime(sdf.parse(date));
            }
            // validate start is after the minimu, date and before the max date
            if (calendar.before(MIN_DATE) || calendar.after(MAX_DATE)) {
                // if outside the range show an error
                return new ActionMessage("error.date.outofrange");
            }
        } catch (ParseException e) {
            // Parse failures use the caller's key; range failures always use the shared
            // out-of-range key.
            return new ActionMessage(messageKey);
        }
        return null;
    }
}
