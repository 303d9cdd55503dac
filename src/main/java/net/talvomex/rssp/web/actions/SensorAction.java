/*
 * Builds the sensor list for the console's current group. The group handler is queried for sensors
 * under that group, and each result becomes a SensorData row with event collector details and the
 * policy group path. The rows are put in the request as "sensorData" and persisted in the session
 * under "sensor". Paging and sorting requests reuse the persisted rows instead of querying again,
 * as long as the session's content page still belongs to this action. Event collector details are
 * cached per session in "eventCollectorMap", keyed by component id, so lookups are skipped for ids
 * already present.
 */
package net.talvomex.rssp.web.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.entity.AssetOrSensorQueryResult;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.web.WebException;
import net.talvomex.rssp.web.beans.ContentPage;
import net.talvomex.rssp.web.beans.SelectedMenu;
import net.talvomex.rssp.web.beans.SensorData;
import net.talvomex.rssp.web.forms.ConfigForm;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;
import net.talvomex.rssp.web.utils.CookieUtil;
import net.talvomex.rssp.web.utils.ObjectPersistenceUtil;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SensorAction extends SessionValidatingAction {

	@Override
	public ActionForward executeBody(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ConfigForm configForm = CookieUtil.getUserConfiguration(request);
		request.setAttribute("pageSize", configForm.getPagingSizeForTables()  );
		try {

			String page = request.getParameter("page");
			String sort = request.getParameter("sort");
			String order = request.getParameter("order");

                        HttpSession session = request.getSession();
                        // The content page shown before this request is kept as
                        // "previousContentPage" before it may be replaced below.
                        request.getSession().setAttribute( "previousContentPage" , request.getSession().getAttribute("contentPage") );

			request.getSession().setAttribute("isActionRequested","true");
                        request.getSession().setAttribute( "timeZone", configForm.getTimeZone() );

			// Reuse needs either a page number or both sort and order. If the stored content page
			// came from another action, the code falls through to a full query.
			if (page != null || (sort != null && order != null)) {
				// paging or sorting: reuse the stored sensor data
				ContentPage contentPage = (ContentPage)
				request.getSession().getAttribute("contentPage");
				
				if(contentPage.getActionName().equals(request.getServletPath()))
				{
					ArrayList data = ObjectPersistenceUtil.getInstance(session).readData(session, "sensor" );
					request.setAttribute("sensorData", data);
					
					// No query runs on this path, so the warning comes from the "maxWarning"
					// parameter instead, and any non-empty value turns it on.
					String wasExceedingMax = request.getParameter("maxWarning");
					if(wasExceedingMax !=null && wasExceedingMax.length()>0)
					{
						request.setAttribute("maxWarning", new Boolean(true));
					}
					return actionMapping.findForward("success");
				}
			}
			// With no current group in the session, the root of the user's tree is used, or of the
			// full tree when no user is stored. A missing user then fails with a WebException just
			// below.
			Group group = (Group) session.getAttribute("currentGroup");
			if (group == null) {
				User user = (User) request.getSession().getAttribute("WebUser");				
				if (user != null) {
					group =	GroupTreeCacheManager.getInstance().getGroupTreeWeb(user).getRoot();
				}
				else {					
					group =	GroupTreeCacheManager.getInstance().getGroupTree().getRoot();
				}
				
			}		
			Boolean recursion = Boolean.valueOf((String)request.getSession().getAttribute("groupDataRecursive"));
			
			User webUser = (User) session.getAttribute("WebUser");
			if(webUser ==null)
			{
				throw new WebException("No user in session");
			}
                        // The row cap comes from configuration; a non-numeric value throws
                        // NumberFormatException out of this method.
                        int max = Integer.parseInt(configForm.getMaxRowsForSensors());
			AssetOrSensorQueryResult queryResult = WebManagerSingletonAccessor.getInstance().getGroupHandler().getAllSoftwareWithSensorInfoFor( group, webUser, recursion, max );
			Collection sensors = queryResult.getCollectionResult();
			request.setAttribute("maxWarning" ,  new Boolean( queryResult.exceededMaxAllowedRows() ) );
			ArrayList data = convert(sensors, group, session);
			request.setAttribute("sensorData", data);
			
			// Persisting the converted rows lets later paging and sorting requests skip the query.
			// The content page stored next is what that reuse branch compares with the servlet
			// path.
			ObjectPersistenceUtil.getInstance(session).writeData( data, session, "sensor" );

			request.getSession().setAttribute("selectedMenu", new SelectedMenu("blank.jsp"));
			request.getSession().setAttribute("contentPage", new ContentPage("sensor.jsp", request));

                         return actionMapping.findForward("success");

		} catch (ServiceException e) {
			Logger logCategory = Logger.getLogger(this.getClass().getName());
			logCategory.debug("caught exception in SensorAction [" + e + "]");
			throw new WebException("Failed to process request for sensors", e);
		}
	}

	/**
	 * Counts how many of the host's groups lie in the subtree of parent. E.g. a host in groups 3,
	 * 7 and 9, with 3 and 9 under parent, gives 2.
	 */
	private int getOccurancesInSubtree(Group parent, Tree tree, Host host)
	{
		int count = 0;
		for(Iterator i = host.getGroupIds().iterator(); i.hasNext(); )
		{
			Integer groupId = (Integer) i.next();
			if(tree.inSubTree(parent, tree.get(groupId)))
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Uses the tree GroupingAction stored under "groupTree". Each row records whether its host
	 * belongs to the group itself (directDescendant) and how many groups of the group's subtree it
	 * appears in.
	 */
	private ArrayList convert(Collection data, Group group, HttpSession session) throws WebException {
		Tree tree = (Tree) session.getAttribute("groupTree");
		boolean recursion = Boolean.valueOf((String)session.getAttribute("groupDataRecursive")).booleanValue();
		boolean directDescendant = false;
		Map eventCollectorMap = (Map) session.getAttribute("eventCollectorMap");
		if (eventCollectorMap == null) {
			eventCollectorMap = new HashMap();
		}
		ArrayList outData = new ArrayList(data.size());
		HashMap sensorsByComponentId = new HashMap();
		for (Iterator i = data.iterator(); i.hasNext();) {
			SensorInfo sensorInfo = (SensorInfo) i.next();
			if (sensorInfo.getHost().getGroupIds().contains(group.getId())) {
				directDescendant = true;
			} else {
				directDescendant = false;
			}
			Integer ecComponentId = sensorInfo.getEventCollectorComponentId();
			// The collector is the sensor this role reports to. When the role manager returns
			// none, no collector lookup is done for this row.
			Sensor collectorRole = ServerSideRoleManager.getInstance().getSensor(((Sensor) sensorInfo.getRole()).reportsTo());
			if (collectorRole != null) {
				addEventCollectors(ecComponentId, eventCollectorMap, collectorRole);
			}
			String policyGroup = getPolicyStringFromGroup(tree, sensorInfo.getPolicyGroupId());

			SensorData sensorData = new SensorData(sensorInfo, eventCollectorMap, policyGroup, recursion, directDescendant, getOccurancesInSubtree(group, tree, sensorInfo.getHost()));
			sensorsByComponentId.put(new Integer(sensorInfo.getComponentId().intValue()), sensorInfo);
			outData.add(sensorData);
		}
		// Writing the map back makes a newly created map, and anything added to it, available to
		// later requests in this session.
		session.setAttribute("eventCollectorMap", eventCollectorMap);
		return outData;
	}

	/**
	 * Resolves the policy group id through the session tree and returns that group's path as a
	 * string.
	 */
	private String getPolicyStringFromGroup(Tree tree, Integer policyGroupId) {
		Group policyGroup = tree.get(policyGroupId);
		return tree.getPathAsStr(policyGroup);
	}

	/**
	 * Being synchronized, calls share one lock on this action instance. For a component id not yet
	 * cached, every sensor of the collector role is loaded, given its host and stored under its
	 * own component id. If the requested id is still absent afterwards, it is mapped to null, so
	 * containsKey is true and the next call skips the broker. Any failure is wrapped in a
	 * WebException naming the component id.
	 */
	private synchronized void addEventCollectors(Integer componentId, Map eventCollectorMap, Sensor collectorRole) throws WebException
	{
		try {
			if (!eventCollectorMap.containsKey(componentId)) {
				CommandBroker commandBroker = WebManagerSingletonAccessor.getInstance().getCommandBroker();
				List sensorInfoList = commandBroker.getSensorInfoListByRole(new Integer(collectorRole.getRoleId()));
				for (Iterator i = sensorInfoList.iterator(); i.hasNext();) {
					SensorInfo info = (SensorInfo) i.next();
					Host host = (Host) WebManagerSingletonAccessor.getInstance().getHostHandler().read(info.getHostId());
					info.setHost(host);
					eventCollectorMap.put(new Integer(info.getComponentId().intValue()), info);
				}
				if (!eventCollectorMap.containsKey(componentId)) {
					eventCollectorMap.put(componentId, null);
				}
			}
		}
		catch (Exception e)
		{
			throw new WebException("Error retrieving Event Collector information for component " + componentId, e);
		}
	}
}
