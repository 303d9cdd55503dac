/*
 * Holds an ordered list of XpuFilter objects and runs XPU lists and stream-name lists through each
 * filter in turn, each one's output feeding the next. The list starts with the IS and ES
 * premium-content filters. refreshFilters sets each one on or off, first by a license request and
 * then by an entitlement check. A CopyOnWriteArrayList lets the filtering loops iterate a snapshot
 * while a refresh adds or removes filters.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import net.talvomex.rssp.cml.GetAllLicensesRequest;
import net.talvomex.rssp.cml.LicenseResponse;
import net.talvomex.rssp.issdk.XpuDefinition;
import net.talvomex.rssp.licensing.EntitlementManagerBrokerProxy;
import net.talvomex.rssp.licensing.EntitlementsConstants;

import org.apache.log4j.Logger;

public class XpuFilterManager {
	/**
	 * The list order is the order filters are applied in; iteration sees a snapshot, so a
	 * concurrent add or remove does not disturb a running loop.
	 */
	private CopyOnWriteArrayList<XpuFilter> xpuFilters;
	private CCEngine ccEngine;

	private static Logger logger = Logger.getLogger(XpuFilterManager.class);

	public XpuFilterManager(CCEngine ccEngine) {
		xpuFilters = new CopyOnWriteArrayList<XpuFilter>();
		// Both filters are active from the start, so both content kinds are filtered out until
		// refreshFilters finds a license or entitlement.
		xpuFilters.add(new IavaFilter());
		xpuFilters.add(new Iava2Filter());
		this.ccEngine = ccEngine;
	}

	public List<String> filterStreamName(Enumeration<String> streams) {
		// Collections.list drains the enumeration into a list; a null enumeration gives an empty
		// list.
		List<String> filteredStreams = (streams != null ? new ArrayList<String>(Collections.list(streams)) : new ArrayList<String>());
		logger.debug("Applying stream name filters: " + toString());
		logger.debug("Unfiltered stream name list: " + filteredStreams.toString());
		// Each filter receives the previous filter's output; for example, filters removing "A" and
		// then "B" turn [A, B, C] into [B, C] and then [C].
		for (XpuFilter filter : xpuFilters) {
			filteredStreams = filter.filterStreamName(filteredStreams);
		}
		logger.debug("Filtered stream name list: " + filteredStreams.toString());
		return filteredStreams;
	}

	/**
	 * addIfAbsent and remove match by equals; XpuFilter's version compares runtime class and
	 * product name, so a fresh instance matches the one in the list. After either call the list
	 * holds one of IavaFilter and IavaReorderFilter, not both.
	 */
	public void filterIava(boolean b) {
		if (b) {
			logger.debug("Filtering out IS Premium Content updates");
			xpuFilters.addIfAbsent(new IavaFilter());
			xpuFilters.remove(new IavaReorderFilter());
		} else {
			logger.debug("Not filtering out IS Premium Content updates");
			xpuFilters.addIfAbsent(new IavaReorderFilter());
			xpuFilters.remove(new IavaFilter());
		}
	}

	/**
	 * The ES filter has no reorder counterpart, so false only removes it.
	 */
	public void filterIava2(boolean b) {
		if (b) {
			logger.debug("Filtering out ES Premium Content updates");
			xpuFilters.addIfAbsent(new Iava2Filter());
		} else {
			logger.debug("Not filtering out ES Premium Content updates");
			xpuFilters.remove(new Iava2Filter());
		}
	}

	public String toString() {
		return xpuFilters.toString();
	}
	
	public void refreshFilters() {
        logger.debug("Refreshing XPU filters");
        refreshIavaFilter();
        refreshIava2Filter();
	}

	/**
	 * Filter the xpu list *without modifying the original list*, resulting in a
	 * new vector of filtered xpu definitions.
	 * 
	 * @param xpus
	 *            The input xpu list. Not modified by this function.
	 * @return A filtered list of xpu definitions.
	 */
	public Vector<XpuDefinition> filter(Vector<XpuDefinition> xpus,
			XpuFilter.FilterReorderType filterReorderType) {
		// Copying the input leaves the caller's vector unchanged; null gives an empty vector.
		Vector<XpuDefinition> filteredXpus = (xpus != null ? new Vector<XpuDefinition>(
				xpus) : new Vector<XpuDefinition>());
		logger.debug("Applying filters: " + toString());
		for (XpuFilter filter : xpuFilters) {
			filteredXpus = filter.filter(filteredXpus, filterReorderType);
		}
		logger.debug("Unfiltered XPU list: " + xpus);
		logger.debug("Filtered XPU list: " + filteredXpus.toString());
		return filteredXpus;
	}

	/**
	 * Calls each filter's deleteFilteredXpus with the engine, which decides the directories to
	 * clean.
	 */
	public void deleteFilteredXpus() {
		for (XpuFilter filter : xpuFilters) {
			filter.deleteFilteredXpus(ccEngine);
		}
	}

	/**
	 * A successful license response turns filtering off and returns without checking entitlements.
	 * A failed response or an exception falls through to the entitlement check.
	 */
	protected void refreshIavaFilter() {
		// Advisory Content license
		logger.debug("Refreshing IS special Content filter");
		try {
			// Checks for DoD Advisory Content
			String requestId = "123";
			String lmIdentity = "DoD Advisory Content";
			logger.debug("Checking special content license....started");
			Date contentDate = new Date();
			GetAllLicensesRequest request = new GetAllLicensesRequest(
					requestId, lmIdentity, contentDate);
			LicenseResponse response = CCEngine.createLicenseServiceProxy()
					.sendRequest(request);
			logger.debug("Checking special content license....completed");
			if (response.isSuccess()) {
				filterIava(false);
				return;
			}
		} catch (Exception e) {
			logger.error("Exception checking special content license", e);
		}
		logger.debug("Checking entitlements for special content ....started");
		try {
			// Entitlements
			// this gives access to the entitlements system
			EntitlementManagerBrokerProxy embProxy = CCEngine
					.createEntitlementManagerBrokerProxy();
			// Entitled means not filtered, otherwise filtered; an exception in this check also
			// turns filtering on.
			if (embProxy.isEntitledToUpdate("SITEPROTECTOR", "SITEPROTECTOR",
					"IAVA", EntitlementsConstants.ONE_TRUST_VERSION_1_0)) {
				filterIava(false);
			} else {
				filterIava(true);
			}

			logger.debug("Checking entitlements for special content ....completed");
		} catch (Exception e) {
			logger.error(
					"Exception querying entitlements for Premium Content Module",
					e);
			filterIava(true);
		}
	}

	protected void refreshIava2Filter() {
		// IAVA2 license
		logger.debug("Refreshing ES Premium Content filter");
		try {
			// Checks for ES IAVA license
			String requestId = SPDatabase.getInstance().getGUID();
			String lmIdentity = "SiteProtector Premium Content";
			logger.debug("Checking ES Premium Content license key....started");
			Date contentDate = new Date();
			GetAllLicensesRequest request = new GetAllLicensesRequest(
					requestId, lmIdentity, contentDate);
			LicenseResponse response = CCEngine.createLicenseServiceProxy()
					.sendRequest(request);
			logger.debug("Checking ES Premium Content license key....completed");
			if (response.isSuccess()) {
				filterIava2(false);
				return;
			}
		} catch (Exception e) {
			logger.error("Exception ES Premium Content license key", e);
		}
		logger.debug("Checking ES entitlements for ES Premium Content...started");
		try {
			// Entitlement system integration
			// this gives access to the entitlements system
			EntitlementManagerBrokerProxy embProxy = CCEngine
					.createEntitlementManagerBrokerProxy();
			// As in refreshIavaFilter, except that an exception in this check logs the error and
			// leaves the ES filter as it was.
			if (embProxy.isEntitledToUpdate("SITEPROTECTOR", "SITEPROTECTOR",
					"PREMIUM_CONTENT",
					EntitlementsConstants.ONE_TRUST_VERSION_1_0)) {
				filterIava2(false);
			} else {
				filterIava2(true);
			}
			logger.debug("Checking ES entitlements for ES Premium Content...completed");
		} catch (Exception e) {
			logger.error(
					"Exception checking entitlements for ES Premium Content", e);
		}
	}
}
