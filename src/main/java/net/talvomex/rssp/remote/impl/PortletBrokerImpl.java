/*
 * Remote portlet broker that forwards each dashboard data request to a single PortletHandler held
 * by the broker. Group-based requests look up the calling User with User.getCurrentUser() and pass
 * it to the handler along with the group and its subtree or recurse flag. Site-range requests and
 * the XPU state summary pass no user. Results and ServiceExceptions come straight from the handler
 * with no further processing.
 */
package net.talvomex.rssp.remote.impl;

import java.util.HashMap;
import java.util.List;

import net.talvomex.rssp.db.PortletHandler;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupSummaryMemento;
import net.talvomex.rssp.entity.PortletStoredProcedure;
import net.talvomex.rssp.entity.SeriesData;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.SiteRangeSummaryInfo;
import net.talvomex.rssp.entity.XPUState;
import net.talvomex.rssp.entity.XpuStateSummary;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.PortletBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class PortletBrokerImpl extends AbstractBroker implements PortletBroker {
	
	/**
	 * Created once per broker and reused by every method, so any state the handler keeps is shared
	 * by all calls on this broker.
	 */
	PortletHandler handler = new PortletHandler();
	
	public PortletBrokerImpl() {
	}
		
	public Integer getSystemHealth() throws ServiceException {

		return handler.getHealthStatus();
	}

	public List<SeriesData> getSeriesDataSet(PortletStoredProcedure storedProc,	Group group, Boolean showSubtree, List<String> categories)
			throws ServiceException {

		// The user is fetched on each call rather than stored in a field, so each request is
		// evaluated for whoever is current when it runs.
		User currentUser = User.getCurrentUser();
		return handler.getSeriesDataSet(storedProc, group, showSubtree, currentUser, categories);
	}
	
	public List<SeriesData> getSeriesDataSet(PortletStoredProcedure storedProc,	SiteRangeItem siteRange, List<String> categories) throws ServiceException {
		return handler.getSeriesDataSet(storedProc, siteRange, categories);
	}	
	
	public List<XPUState> getXPUState(Group group, Boolean recurse) throws ServiceException {
		User currentUser = User.getCurrentUser();
		return handler.getXPUState(group, recurse, currentUser);
	}
	
	public List<XPUState> getXPUState(SiteRangeItem siteRange) throws ServiceException {
		return handler.getXPUState(siteRange);
	}
	
	public List<SeriesData> getTicketingInfo(Group group,	Boolean recurse) throws ServiceException {
		User currentUser = User.getCurrentUser();		
		return handler.getTicketingInfo(group, recurse, currentUser);
	}
	
	public List<SeriesData> getTicketingInfo(SiteRangeItem siteRange) throws ServiceException {		
		return handler.getTicketingInfo(siteRange);
	}

	public GroupSummaryMemento getGroupSummary(Group group, Boolean showSubtree) throws ServiceException {
		User currentUser = User.getCurrentUser();
		return handler.getGroupSummary(group, showSubtree, currentUser);
	}
	
	public SiteRangeSummaryInfo getSiteRangeSummary(SiteRangeItem siteRange) throws ServiceException {
		return handler.getSiteRangeSummary(siteRange);
	}
	
	/**
	 * The handler method here is named getOfflineAgentDataSet, in the singular, and its raw
	 * HashMap is returned unchanged.
	 */
	public HashMap getOfflineAgentsDataSet(Group group) throws ServiceException {
		User currentUser = User.getCurrentUser();
		return handler.getOfflineAgentDataSet(group, currentUser);
	}
	
	public XpuStateSummary getXpuStateSummary(Integer days) throws ServiceException {
		return handler.getXpuStateSummary(days);	
	}
}
