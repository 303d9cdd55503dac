/*
 * Holds the configuration page's settings as request strings, checks them against fixed bounds,
 * and round-trips them through a single "config" cookie. Struts fills the string fields through
 * the setters. isValid parses each one and collects localized messages in the shared errors list,
 * then exceedLimits adds any range messages, and getError renders the list as HTML. createCookie
 * writes name=value pairs joined by "|" in NAMES order through getByNameIndex. setConfigFromCookie
 * splits that value back into tokens, and getFormFromTokens applies them, restoring the earlier
 * values if validation fails.
 */
package net.talvomex.rssp.web.forms;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import net.talvomex.rssp.web.utils.WebUtils;

import org.apache.struts.action.ActionForm;

/**
 * Form bean for the configuration page.
 */
public class ConfigForm extends ActionForm implements Cloneable {

	// these properties use to setup all config form value
	private String maxRowsForAnalysis = "500";
	/**
	 * Defaults are strings because the form binds raw request text, and isValid parses them later.
	 * Each default already lies within the bounds exceedLimits checks: paging 20 is within 1..200,
	 * the row counts of 500 are within 100..10000 or 100..65000, and session 30 is within 1..60.
	 */
	private String pagingSizeForTables = "20";
	private String maxRowsForEventDetails = "500";
	private String maxRowsForSensors = "500";
	private String maxRowsForAssets = "500";
	private String sessionTimeout = "30";
	/**
	 * The time zone is never range-checked by isValid. It is only copied, written to the cookie,
	 * and possibly replaced by a savedTimeZone request cookie in setConfigFromCookie.
	 */
	private String timeZoneString = "America/New_York";
	// default time length for viewing asset vulnerabilities is 30.
	private String timeLenthForAssetVulns = "30";

	// these properties use for keeping the minimum of each value

	private int minimum_maxRowsForAnalysis;

	/**
	 * The minimum_* values are exposed through getters and copied by clone. exceedLimits reads
	 * only minimum_pagingSizeForTables, and only for the number shown in the paging message. Its
	 * lower bounds come from limit_minRowsForTables, minLimit_pagingSizeForTables and a literal 1.
	 */
	private int minimum_pagingSizeForTables;

	private int minimum_maxRowsForEventDetails;

	private int minimum_maxRowsForSensors;

	private int minimum_maxRowsForAssets;

	/**
	 * clone does not copy this value, so a clone takes the constructor's value of 1 rather than
	 * any value set through the setter.
	 */
	private int minimum_sessionTimeout;
	
	private int minimum_timeLenthForAssetVulns;

	// these properties use for keeping the limiation of each value

	private int limit_maxRowsForAnalysis;

	/**
	 * The limit_* fields are the upper bounds in exceedLimits, and each comparison is strict
	 * greater-than, so the limit itself passes: paging 200 is accepted and 201 is rejected.
	 */
	private int limit_pagingSizeForTables;

	private int limit_maxRowsForEventDetails;

	private int limit_maxRowsForSensors;

	private int limit_maxRowsForAssets;

	private int limit_sessionTimeout;
	
	private int limit_timeLenthForAssetVulns;

	/**
	 * This is the shared lower bound of 100 for analysis, event-detail, sensor and asset rows. The
	 * check is strict less-than, so 100 passes and 99 fails with the number 100 appended to the
	 * message.
	 */
	private int limit_minRowsForTables;

	/**
	 * This is the bound actually compared against the paging size. It has no setter and clone does
	 * not copy it, so it always stays at the constructor's value of 1.
	 */
	private int minLimit_pagingSizeForTables;

	// positions of the values in NAMES and in the config cookie
	private static final int INDEX_PAGING = 0;
	private static final int INDEX_ANALYSIS = 1;
	private static final int INDEX_DETAILS = 2;
	private static final int INDEX_SENSOR = 3;
	private static final int INDEX_ASSET = 4;
	private static final int INDEX_SESSIONTIMEOUT = 5;
	private static final int INDEX_TIMEZONE = 6;
	/**
	 * getFormFromTokens reads tokens by the literal positions 0..7, not by these constants.
	 * Reordering a setting means changing NAMES, these indexes, getByNameIndex and
	 * getFormFromTokens together.
	 */
	private static final int INDEX_TIMELENGTH_ASSETVULNS = 7;

	/**
	 * @return Returns the minimum_maxRowsForAnalysis.
	 */
	public int getMinimum_maxRowsForAnalysis() {
		return minimum_maxRowsForAnalysis;
	}

	/**
	 * @param minimum_maxRowsForAnalysis
	 *            The minimum_maxRowsForAnalysis to set.
	 */
	public void setMinimum_maxRowsForAnalysis(int minimum_maxRowsForAnalysis) {
		this.minimum_maxRowsForAnalysis = minimum_maxRowsForAnalysis;
	}

	/**
	 * @return Returns the minimum_pagingSizeForTables.
	 */
	public int getMinimum_pagingSizeForTables() {
		return minimum_pagingSizeForTables;
	}

	/**
	 * @param minimum_pagingSizeForTables
	 *            The minimum_pagingSizeForTables to set.
	 */
	public void setMinimum_pagingSizeForTables(int minimum_pagingSizeForTables) {
		this.minimum_pagingSizeForTables = minimum_pagingSizeForTables;
	}

	/**
	 * @return Returns the minimum_maxRowsForEventDetails.
	 */
	public int getMinimum_maxRowsForEventDetails() {
		return minimum_maxRowsForEventDetails;
	}

	/**
	 * @param minimum_maxRowsForEventDetails
	 *            The minimum_maxRowsForEventDetails to set.
	 */
	public void setMinimum_maxRowsForEventDetails(
			int minimum_maxRowsForEventDetails) {
		this.minimum_maxRowsForEventDetails = minimum_maxRowsForEventDetails;
	}

	/**
	 * @return Returns the minimum_maxRowsForSensors.
	 */
	public int getMinimum_maxRowsForSensors() {
		return minimum_maxRowsForSensors;
	}

	/**
	 * @param minimum_maxRowsForSensors
	 *            The minimum_maxRowsForSensors to set.
	 */
	public void setMinimum_maxRowsForSensors(int minimum_maxRowsForSensors) {
		this.minimum_maxRowsForSensors = minimum_maxRowsForSensors;
	}

	/**
	 * @return Returns the minimum_maxRowsForAssets.
	 */
	public int getMinimum_maxRowsForAssets() {
		return minimum_maxRowsForAssets;
	}

	/**
	 * @param minimum_maxRowsForAssets
	 *            The minimum_maxRowsForAssets to set.
	 */
	public void setMinimum_maxRowsForAssets(int minimum_maxRowsForAssets) {
		this.minimum_maxRowsForAssets = minimum_maxRowsForAssets;
	}

	/**
	 * @return Returns the minimum_sessionTimeout.
	 */
	public int getMinimum_sessionTimeout() {
		return minimum_sessionTimeout;
	}

	/**
	 * @param minimum_sessionTimeout
	 *            The minimum_sessionTimeout to set.
	 */
	public void setMinimum_sessionTimeout(int minimum_sessionTimeout) {
		this.minimum_sessionTimeout = minimum_sessionTimeout;
	}

	/**
	 * @return Returns the minimum_timeLenthForAssetVulns.
	 */
	public int getMinimum_timeLenthForAssetVulns() {
		return minimum_timeLenthForAssetVulns;
	}

	/**
	 * @param minimum_timeLenthForAssetVulns The minimum_timeLenthForAssetVulns to set.
	 */
	public void setMinimum_timeLenthForAssetVulns(
			int minimum_timeLenthForAssetVulns) {
		this.minimum_timeLenthForAssetVulns = minimum_timeLenthForAssetVulns;
	}

	/**
	 * @return Returns the limit_maxRowsForAnalysis.
	 */
	public int getLimit_maxRowsForAnalysis() {
		return limit_maxRowsForAnalysis;
	}

	/**
	 * @param limit_maxRowsForAnalysis
	 *            The limit_maxRowsForAnalysis to set.
	 */
	public void setLimit_maxRowsForAnalysis(int limit_maxRowsForAnalysis) {
		this.limit_maxRowsForAnalysis = limit_maxRowsForAnalysis;
	}

	/**
	 * @return Returns the limit_pagingSizeForTables.
	 */
	public int getLimit_pagingSizeForTables() {
		return limit_pagingSizeForTables;
	}

	/**
	 * @param limit_pagingSizeForTables
	 *            The limit_pagingSizeForTables to set.
	 */
	public void setLimit_pagingSizeForTables(int limit_pagingSizeForTables) {
		this.limit_pagingSizeForTables = limit_pagingSizeForTables;
	}

	/**
	 * @return Returns the limit_maxRowsForEventDetails.
	 */
	public int getLimit_maxRowsForEventDetails() {
		return limit_maxRowsForEventDetails;
	}

	/**
	 * @param limit_maxRowsForEventDetails
	 *            The limit_maxRowsForEventDetails to set.
	 */
	public void setLimit_maxRowsForEventDetails(
			int limit_maxRowsForEventDetails) {
		this.limit_maxRowsForEventDetails = limit_maxRowsForEventDetails;
	}

	/**
	 * @return Returns the limit_maxRowsForSensors.
	 */
	public int getLimit_maxRowsForSensors() {
		return limit_maxRowsForSensors;
	}

	/**
	 * @param limit_maxRowsForSensors
	 *            The limit_maxRowsForSensors to set.
	 */
	public void setLimit_maxRowsForSensors(int limit_maxRowsForSensors) {
		this.limit_maxRowsForSensors = limit_maxRowsForSensors;
	}

	/**
	 * @return Returns the limit_maxRowsForAssets.
	 */
	public int getLimit_maxRowsForAssets() {
		return limit_maxRowsForAssets;
	}

	/**
	 * @param limit_maxRowsForAssets
	 *            The limit_maxRowsForAssets to set.
	 */
	public void setLimit_maxRowsForAssets(int limit_maxRowsForAssets) {
		this.limit_maxRowsForAssets = limit_maxRowsForAssets;
	}

	/**
	 * @return Returns the limit_sessionTimeout.
	 */
	public int getLimit_sessionTimeout() {
		return limit_sessionTimeout;
	}

	/**
	 * @param limit_sessionTimeout
	 *            The limit_sessionTimeout to set.
	 */
	public void setLimit_sessionTimeout(int limit_sessionTimeout) {
		this.limit_sessionTimeout = limit_sessionTimeout;
	}

	/**
	 * @return Returns the limit_timeLenthForAssetVulns.
	 */
	public int getLimit_timeLenthForAssetVulns() {
		return limit_timeLenthForAssetVulns;
	}

	/**
	 * @param limit_timeLenthForAssetVulns The limit_timeLenthForAssetVulns to set.
	 */
	public void setLimit_timeLenthForAssetVulns(int limit_timeLenthForAssetVulns) {
		this.limit_timeLenthForAssetVulns = limit_timeLenthForAssetVulns;
	}

	/**
	 * Its length of 8 sets both the number of pairs createCookie writes and the exact token count
	 * setConfigFromCookie accepts.
	 */
	private static final String[] NAMES = { "page_size", "analysis_row",
			"detail_row", "sensor_row", "asset_row", "session_time", "timezone", "timelength_assetvuln" };

	private boolean saveSuccess;

	/**
	 * This raw list of localized message strings is shared by isValid, exceedLimits and getError.
	 * Only isValid clears it, so getError reports the most recent validation on this instance.
	 */
	private ArrayList errors = new ArrayList();

	public String getTimeZone() {
		return timeZoneString;
	}

	public void setTimeZone(String newTimeZone) {
		this.timeZoneString = newTimeZone;
	}

	public String getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(String sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public String getMaxRowsForSensors() {
		return maxRowsForSensors;
	}

	public boolean isSaveSuccess() {
		return saveSuccess;
	}

	public String getMaxRowsForAssets() {
		return maxRowsForAssets;
	}

	public void setMaxRowsForSensors(String string) {
		maxRowsForSensors = string;
	}

	public void setMaxRowsForAssets(String string) {
		maxRowsForAssets = string;
	}

	public String getMaxRowsForEventDetails() {
		return maxRowsForEventDetails;
	}

	public void setMaxRowsForEventDetails(String string) {
		maxRowsForEventDetails = string;
	}

	public String getMaxRowsForAnalysis() {
		return maxRowsForAnalysis;
	}

	public void setMaxRowsForAnalysis(String maxRowsForAnalysisQuery) {
		maxRowsForAnalysis = maxRowsForAnalysisQuery;
	}

	public String getPagingSizeForTables() {
		return pagingSizeForTables;
	}

	public void setPagingSizeForTables(String pagingSizeForTables) {
		this.pagingSizeForTables = pagingSizeForTables;
	}


	/**
	 * @return Returns the timeLenthForAssetVulns.
	 */
	public String getTimeLenthForAssetVulns() {
		return timeLenthForAssetVulns;
	}

	
	
	/**
	 * @param timeLenthForAssetVulns The timeLenthForAssetVulns to set.
	 */
	public void setTimeLenthForAssetVulns(String timeLenthForAssetVulns) {
		this.timeLenthForAssetVulns = timeLenthForAssetVulns;
	}

	/**
	 * Bounds are set in the constructor, so every instance, including the one clone builds, starts
	 * with the same minimums and limits before any copying.
	 */
	public ConfigForm() {
		setupMinimums();
		setupLimits();
	}

	private void setupMinimums() {
		minimum_maxRowsForAnalysis = 100;
		minimum_maxRowsForAssets = 100;
		minimum_maxRowsForEventDetails = 100;
		minimum_maxRowsForSensors = 100;
		minimum_pagingSizeForTables = 1;
		minimum_sessionTimeout = 1;
		minimum_timeLenthForAssetVulns = 1;
	}

	private void setupLimits() {
		limit_maxRowsForAnalysis = 65000;
		limit_maxRowsForAssets = 65000;
		limit_maxRowsForEventDetails = 10000;
		limit_maxRowsForSensors = 65000;
		limit_pagingSizeForTables = 200;
		limit_sessionTimeout = 60;
		limit_timeLenthForAssetVulns = 9999;

		minLimit_pagingSizeForTables = 1;
		limit_minRowsForTables = 100;

	}

	/**
	 * return a shallow copy
	 */
	public Object clone() {
		// Builds a new form and copies the eight string settings, saveSuccess and most bounds. The
		// errors list is not copied, so the copy starts with an empty list. limit_sessionTimeout,
		// minimum_sessionTimeout, limit_minRowsForTables and minLimit_pagingSizeForTables come
		// from the new form's own constructor.
		ConfigForm form = new ConfigForm();
		form.setMaxRowsForAnalysis(getMaxRowsForAnalysis());
		form.setMaxRowsForAssets(getMaxRowsForAssets());
		form.setMaxRowsForEventDetails(getMaxRowsForEventDetails());
		form.setMaxRowsForSensors(getMaxRowsForSensors());
		form.setPagingSizeForTables(getPagingSizeForTables());
		form.setSessionTimeout(getSessionTimeout());
		form.setTimeZone(getTimeZone());
		form.setTimeLenthForAssetVulns(getTimeLenthForAssetVulns());
		form.setSaveSuccess(isSaveSuccess());
		
		form.setLimit_maxRowsForAnalysis(getLimit_maxRowsForAnalysis());
		form.setLimit_maxRowsForAssets(getLimit_maxRowsForAssets());
		form.setLimit_maxRowsForEventDetails(getLimit_maxRowsForEventDetails());
		form.setLimit_maxRowsForSensors(getLimit_maxRowsForSensors());
		form.setLimit_pagingSizeForTables(getLimit_pagingSizeForTables());
		form.setLimit_timeLenthForAssetVulns(getLimit_timeLenthForAssetVulns());
		
		form.setMinimum_maxRowsForAnalysis(getMinimum_maxRowsForAnalysis());
		form.setMinimum_maxRowsForAssets(getMinimum_maxRowsForAssets());
		form.setMinimum_maxRowsForEventDetails(getMinimum_maxRowsForEventDetails());
		form.setMinimum_maxRowsForSensors(getMinimum_maxRowsForSensors());
		form.setMinimum_pagingSizeForTables(getMinimum_pagingSizeForTables());
		form.setMinimum_timeLenthForAssetVulns(getMinimum_timeLenthForAssetVulns());
		
		return form;
	}

	public String toString() {
		return "paging size = " + pagingSizeForTables + ", max analysis = "
				+ maxRowsForAnalysis + ", max event details = "
				+ maxRowsForEventDetails + ", max sensors = "
				+ maxRowsForSensors + ", max assets = " + maxRowsForAssets
				+ ", session timeout = " + sessionTimeout + ", timezone = "
				+ timeZoneString  + ", time length for asset vulns = " 
				+ timeLenthForAssetVulns;
	}

	/**
	 * Check if input values as strings is out of bounce.
	 * 
	 * @return true if input is valid. Otherwise, return false.
	 */
	public boolean isValid(HttpServletRequest request) {

		// firstly, checking input `must be a number.`
		boolean isValid = true;
		// The list is cleared first so messages from an earlier call do not mix into this result.
		errors.clear();

		int paging = 0, analysisRows = 0, detailRows = 0, sensorRows = 0, assetRows = 0, sessionTimeout = 0, timelengthAssetVuln = 0;

		// Messages come from the bundle matching the request locale. ResourceBundle.getString
		// throws MissingResourceException if a key is absent.
		Locale browserLocal = request.getLocale();
		ResourceBundle rb = ResourceBundle.getBundle(
				"net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);
		// Each field is parsed in its own try block, so every malformed field adds its own message
		// rather than only the first. parseInt also rejects null, an empty string and surrounding
		// spaces with NumberFormatException, for example " 20".
		try {
			paging = Integer.parseInt(pagingSizeForTables);
		} catch (NumberFormatException e) {
			errors.add(rb.getString("errors.pagesize")); //$NON-NLS-1$
			isValid = false;
		}
		try {
			analysisRows = Integer.parseInt(maxRowsForAnalysis);
		} catch (NumberFormatException e) {
			errors.add(rb.getString("errors.invalidMaxAnalysis")); //$NON-NLS-1$
			isValid = false;
		}
		try {
			detailRows = Integer.parseInt(maxRowsForEventDetails);
		} catch (NumberFormatException e) {
			errors.add(rb.getString("errors.invalidMaxEventDetails")); //$NON-NLS-1$
			isValid = false;
		}
		try {
			sensorRows = Integer.parseInt(maxRowsForSensors);
		} catch (NumberFormatException e) {
			errors.add(rb.getString("errors.invalidMaxAgentRows")); //$NON-NLS-1$
			isValid = false;
		}
		try {
			assetRows = Integer.parseInt(maxRowsForAssets);
		} catch (NumberFormatException e) {
			errors.add(rb.getString("errors.invalidMaxAssetRows")); //$NON-NLS-1$
			isValid = false;
		}
		try {
			sessionTimeout = Integer.parseInt(this.sessionTimeout);
		} catch (NumberFormatException e) {
			errors.add(rb.getString("errors.invalidSessionValue")); //$NON-NLS-1$
			isValid = false;
		}

		try {
			timelengthAssetVuln = Integer.parseInt(timeLenthForAssetVulns);
		} catch (NumberFormatException e) {
			errors.add(rb.getString("errors.invalidAssetVulValue")); //$NON-NLS-1$
			isValid = false;
		}
		// Range checks run only if all seven fields parse. A failed parse leaves its local at 0,
		// which would otherwise add a spurious "too small" message on top of the parse error.
		if (!isValid) {
			return false;
		}

		// exceedLimits appends to the same errors list, so after a false return getError lists
		// every out-of-range field at once.
		if (exceedLimits(paging, analysisRows, detailRows, sensorRows,
				assetRows, sessionTimeout,timelengthAssetVuln, request)) {
			return false;
		}
		errors.clear();
		return true;
	}

	/**
	 * Returns true if any value is out of range. Every check runs instead of stopping at the
	 * first, so messages accumulate. For example, paging 0 with session 61 adds two messages and
	 * returns true, while paging 200, rows 100 and session 60 return false.
	 */
	private boolean exceedLimits(int paging, int analysisRows, int detailRows,
			int sensorRows, int assetRows, int sessionOutMin,int timelengthAssetvulns,
			HttpServletRequest request) {
		Locale browserLocal = request.getLocale();
		ResourceBundle rb = ResourceBundle.getBundle(
				"net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);
		boolean exceeded = false;

		if (paging > limit_pagingSizeForTables) {
			errors.add(rb.getString("errors.pagingSizeUpperLimit")); //$NON-NLS-1$
			exceeded = true;
		}
		// The comparison uses minLimit_pagingSizeForTables, but the number appended to the message
		// comes from minimum_pagingSizeForTables. After construction both are 1.
		if (paging < minLimit_pagingSizeForTables) {
			errors
					.add(rb.getString("errors.pagingMinSize") + getMinimum_pagingSizeForTables() + "."); //$NON-NLS-1$
			exceeded = true;
		}
		if (analysisRows > limit_maxRowsForAnalysis) {
			errors.add(rb.getString("errors.maxAnalysisUpperLimit")); //$NON-NLS-1$
			exceeded = true;
		}
		if (analysisRows < limit_minRowsForTables) {
			errors.add(rb.getString("errors.minValueAnalysisDetail") + limit_minRowsForTables			//$NON-NLS-1$
							+ "."); //$NON-NLS-1$
			exceeded = true;
		}
		// Event-detail rows have a lower ceiling (10000) than the other row counts (65000), but
		// share the same floor of 100.
		if (detailRows > limit_maxRowsForEventDetails) {
			errors.add(rb.getString("errors.maxEventDetailUpperLimit")); //$NON-NLS-1$
			exceeded = true;
		}
		if (detailRows < limit_minRowsForTables) {
			errors.add(rb.getString("errors.minEventDetail") + limit_minRowsForTables + "."); //$NON-NLS-1$
			exceeded = true;
		}
		if (sensorRows > limit_maxRowsForSensors) {
			errors.add(rb.getString("errors.maxAgentUpperLimit")); //$NON-NLS-1$
			exceeded = true;
		}

		if (sensorRows < limit_minRowsForTables) {
			errors.add(rb.getString("errors.minAgentLimit") + limit_minRowsForTables + "."); //$NON-NLS-1$
			exceeded = true;
		}

		if (assetRows > limit_maxRowsForAssets) {
			errors.add(rb.getString("errors.maxAssetUpperLimit")); //$NON-NLS-1$
			exceeded = true;
		}
		if (assetRows < limit_minRowsForTables) {
			errors.add(rb.getString("errors.minAssetLimit") + limit_minRowsForTables + "."); //$NON-NLS-1$
			exceeded = true;
		}

		if (sessionOutMin > limit_sessionTimeout) {
			errors.add(rb.getString("errors.sessionTimeOutLimit")); //$NON-NLS-1$
			exceeded = true;
		}
		// The session floor is the literal 1, not minimum_sessionTimeout. Together with
		// limit_sessionTimeout this accepts 1..60 minutes inclusive.
		if (sessionOutMin < 1) {
			errors.add(rb.getString("errors.sessionTimeOutInvalid")); //$NON-NLS-1$
			exceeded = true;
		}
		// Both ends are checked in one condition with a single message, accepting 1..9999
		// inclusive. A value of 0 and a value of 10000 produce the same text.
		if(timelengthAssetvulns < 1 || timelengthAssetvulns > limit_timeLenthForAssetVulns){
			errors.add(rb.getString("errors.timeLengthInvalid")); //$NON-NLS-1$
			exceeded = true;
		}
		return exceeded;
	}

	/**
	 * With the default values the cookie is named "config" and its value is
	 * page_size=20|analysis_row=500|detail_row=500|sensor_row=500|asset_row=500|session_time=30|timezone=America/New_York|timelength_assetvuln=30.
	 * The field values are appended exactly as stored.
	 */
	public Cookie createCookie() {
		final String separater = "|"; //$NON-NLS-1$
		final String equal = "="; //$NON-NLS-1$
		final String key = "config"; //$NON-NLS-1$

		StringBuffer value = new StringBuffer();
		for (int i = 0; i < NAMES.length; i++) {
			value.append(NAMES[i]);
			value.append(equal);
			value.append(getByNameIndex(i));
			// The separator is written only between pairs, with none trailing, so a value with no
			// "|" inside any field splits back into exactly NAMES.length tokens.
			if (i < NAMES.length - 1) {
				value.append(separater);
			}
		}

		return new Cookie(key, value.toString());
	}

	/**
	 * Maps a NAMES position to its field. It returns null for an index outside 0..7, which
	 * createCookie's loop never passes.
	 */
	private String getByNameIndex(int index) {
		switch (index) {
		case ConfigForm.INDEX_PAGING:
			return pagingSizeForTables;
		case ConfigForm.INDEX_ANALYSIS:
			return maxRowsForAnalysis;
		case ConfigForm.INDEX_DETAILS:
			return maxRowsForEventDetails;
		case ConfigForm.INDEX_SENSOR:
			return maxRowsForSensors;
		case ConfigForm.INDEX_ASSET:
			return maxRowsForAssets;
		case ConfigForm.INDEX_SESSIONTIMEOUT:
			return sessionTimeout;
		case ConfigForm.INDEX_TIMEZONE:
			return timeZoneString;
		case ConfigForm.INDEX_TIMELENGTH_ASSETVULNS:
			return timeLenthForAssetVulns;	
		}
		return null;
	}

	/**
	 * Loads a cookie in createCookie's format into form. A savedTimeZone request cookie is applied
	 * before the token-count check, so it takes effect even if the config cookie is rejected. An
	 * accepted config cookie then overwrites the time zone with its own timezone token.
	 */
	public static void setConfigFromCookie(Cookie cookie, ConfigForm form,
			HttpServletRequest request) {
		final String delim = "|"; //$NON-NLS-1$

		String value = cookie.getValue();
		// StringTokenizer treats consecutive "|" as one delimiter and drops empty tokens, so
		// "a||b" yields two tokens.
		StringTokenizer tk = new StringTokenizer(value, delim);
		// A null form returns here, but cookie.getValue has already run, so cookie itself is
		// dereferenced first.
		if (form == null) {
			return;
		}

		Cookie[] cookies = request.getCookies();
		for (Cookie timeZoneCookie : cookies) {
			if (timeZoneCookie.getName().equals("savedTimeZone")) { //$NON-NLS-1$
				form.setTimeZone(timeZoneCookie.getValue());
			}
		}

		// Any other count rejects the cookie without touching the other settings. For example, 9
		// tokens appear when a stored value contains "|", and 7 when a pair is missing.
		if (tk.countTokens() != NAMES.length) { // not equals
			return;
		}

		// setup tokens
		int i = 0;
		// The array is sized to NAMES.length, and the count check above makes the loop fill
		// exactly that many slots.
		String[] tokens = new String[NAMES.length];
		while (tk.hasMoreTokens()) {
			tokens[i++] = tk.nextToken();
		}

		// set into ConfigForm
		getFormFromTokens(tokens, form, request);

	}

	private static void getFormFromTokens(String[] tokens, ConfigForm form,
			HttpServletRequest request) {
		// clone form for backup;
		ConfigForm oldform = (ConfigForm) form.clone();

		// Each value is the text after the first "=". The name before it is never compared with
		// NAMES, so position alone decides the field. A token with no "=" gives indexOf -1, so the
		// whole token is used, for example "abc" stays "abc". The backup above was taken before
		// any setter runs.
		form.setPagingSizeForTables(tokens[0].substring(tokens[0]
				.indexOf('=') + 1));
		form.setMaxRowsForAnalysis(tokens[1].substring(tokens[1].indexOf('=') + 1));
		form.setMaxRowsForEventDetails(tokens[2].substring(tokens[2]
				.indexOf('=') + 1));
		form.setMaxRowsForSensors(tokens[3].substring(tokens[3].indexOf('=') + 1));
		form.setMaxRowsForAssets(tokens[4].substring(tokens[4].indexOf('=') + 1));
		form.setSessionTimeout(tokens[5].substring(tokens[5].indexOf('=') + 1));
		form.setTimeZone(tokens[6].substring(tokens[6].indexOf('=') + 1));
		form.setTimeLenthForAssetVulns(tokens[7].substring(tokens[7].indexOf('=') + 1));

		// On failure the restore returns all eight fields, including any savedTimeZone value, to
		// their pre-cookie state. isValid's messages stay in this form's errors list, so getError
		// still reports why the cookie was rejected. Restored values are not validated again.
		if (!form.isValid(request)) {
			// restore the backed-up values into the caller's form
			form.setPagingSizeForTables(oldform.getPagingSizeForTables());
			form.setMaxRowsForAnalysis(oldform.getMaxRowsForAnalysis());
			form.setMaxRowsForEventDetails(oldform.getMaxRowsForEventDetails());
			form.setMaxRowsForSensors(oldform.getMaxRowsForSensors());
			form.setMaxRowsForAssets(oldform.getMaxRowsForAssets());
			form.setSessionTimeout(oldform.getSessionTimeout());
			form.setTimeZone(oldform.getTimeZone());
			form.setTimeLenthForAssetVulns(oldform.getTimeLenthForAssetVulns());
		}
	}

	public void setSaveSuccess(boolean b) {
		saveSuccess = b;
	}

	/**
	 * Each message is passed through WebUtils.escapeHTMLCharacters and followed by "<BR>". An
	 * empty list gives an empty string, so after a successful isValid this returns "".
	 */
	public String getError() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < errors.size(); i++) {
			String error = (String) errors.get(i);
			buf.append(WebUtils.escapeHTMLCharacters(error) + "<BR>"); //$NON-NLS-1$
		}
		return buf.toString();
	}

	/**
	 * Returns the session timeout converted from minutes to seconds, plus 5
	 * additional seconds.
	 */
	public String getSessionTimeoutInSecondPlus5() {
		// The value is minutes times 60 plus 5. For example, "30" gives 30*60+5 = 1805. A
		// non-numeric sessionTimeout makes parseInt throw NumberFormatException, which is not
		// caught here.
		return new Integer(Integer.parseInt(sessionTimeout) * 60 + 5)
				.toString();
	}
}
