package net.talvomex.rssp.web.actions;

import java.util.ArrayList;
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
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.WebHost;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.web.WebException;
import net.talvomex.rssp.web.beans.AssetData;
import net.talvomex.rssp.web.beans.ContentPage;
import net.talvomex.rssp.web.beans.SelectedMenu;
import net.talvomex.rssp.web.forms.ConfigForm;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;
import net.talvomex.rssp.web.utils.CookieUtil;
import net.talvomex.rssp.web.utils.ObjectPersistenceUtil;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action gets all the assets for the current group selected in the
 * tree and stores them in the session as object AssetData in an ArrayList.
 * Subsequent page clicks and column sorts of the assets tables are handled
 * through this action.
 */
public class AssetAction extends SessionValidatingAction {

	public ActionForward executeBody(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Logger logCategory = Logger.getLogger(this.getClass().getName());
		logCategory.debug("entering executeBody from request path = "
				+ request.getServletPath());
		
		ConfigForm cf = CookieUtil.getUserConfiguration(request);
		// The page size is set before any branch so both the paging path and a fresh query see it.
		request.setAttribute("pageSize",cf.getPagingSizeForTables());
		
		
		try {
			String page = request.getParameter("page");
			String sort = request.getParameter("sort");
			String order = request.getParameter("order");
			HttpSession session = request.getSession();

			/*
			 * Handle content pane previous/next clicks as well as handle
			 * column sort clicks.
			 */

			/*
			 * Store the previous page that was displayed in the content pane.
			 */
			request.getSession().setAttribute("previousContentPage",
					request.getSession().getAttribute("contentPage"));
			// Saved before the content page is replaced, so the page shown before this request
			// stays recoverable.
			request.getSession().setAttribute("isActionRequested", "true");

			// PAGE OR SORT REQUEST
			if (page != null
					|| (sort != null && order != null)) { // column requested
				// get the current contentPage so we can compare action name as
				// we proceed.
				// It could have changed on us
				ContentPage cp = (ContentPage) session
						.getAttribute("contentPage");

				// Paging or sorting reuses the stored "asset" data only while the current content
				// page still belongs to this action; otherwise the query runs again. Throws if no
				// "contentPage" is in the session.
				if (cp.getActionName().equals(request.getServletPath())) {

					ObjectPersistenceUtil opu = ObjectPersistenceUtil
							.getInstance(session);
					ArrayList data = opu.readData(session, "asset");
					request.setAttribute("assetData", data);

					String wasExceedingMax = request
							.getParameter("maxWarning");
					// Any non-empty "maxWarning" parameter keeps the warning on for the cached
					// data, since the row-limit result is not stored with it.
					if (wasExceedingMax != null && wasExceedingMax.length() > 0) {
						request.setAttribute("maxWarning", new Boolean(true));
					}

					return mapping.findForward("success");
				}
			}

			Group group = (Group) session.getAttribute("currentGroup");
		    // With no group selected, the root of the group tree is used: the user's own tree when
		    // a "WebUser" is present, otherwise the full tree.
		    if ( group == null ) {
		    	//Check if this is a Dash User
				User user = (User)request.getSession().getAttribute("WebUser");
				if ( user != null ) {
					group = GroupTreeCacheManager.getInstance().getGroupTree(user).getRoot();
				} else {
					group = GroupTreeCacheManager.getInstance().getGroupTree().getRoot();
				}					
		    }

			// A missing or non-"true" attribute means not recursive.
			boolean recursion = Boolean
					.valueOf(
							(String) request.getSession().getAttribute(
									"groupDataRecursive"))
					.booleanValue();

			User webUser = (User) session
					.getAttribute("WebUser");

			if (webUser == null) {
				throw new WebException("No user in session");
			}

			// Both settings are strings in the configuration; a non-numeric value throws
			// NumberFormatException, which is not turned into a WebException.
			int maxRows = Integer.parseInt(cf
					.getMaxRowsForAssets());
			int updatedInTime =  Integer.parseInt(cf.getTimeLenthForAssetVulns());
			//This gets all the assets that belong to the group selected.
			AssetOrSensorQueryResult result = WebManagerSingletonAccessor
					.getInstance().getGroupHandler().getAllHostsFor(
							group, webUser, recursion,	maxRows, updatedInTime);
			
			//Get the software assigned to the Hosts.  The mapping we will use is nicId->List of SensorInfo
			Map softwareMap = WebManagerSingletonAccessor.getInstance()
					.getGroupHandler().getAllSoftwareByHostIdFor(group,
							webUser, recursion, maxRows);

			// Flag whether the query exceeded the maximum allowed rows.
			request.setAttribute("maxWarning", new Boolean(result
					.exceededMaxAllowedRows()));

			Map map = result.getResult();
			
			//Convert to the data that needs to be used for display. 
			ArrayList data = convert(map,softwareMap,group,session);
			request.setAttribute("assetData", data);

			ObjectPersistenceUtil opu = ObjectPersistenceUtil
					.getInstance(session);
			// Stored so later page and sort requests can be served without querying again.
			opu.writeData(data, session, "asset");
			request.getSession().setAttribute("selectedMenu",
					new SelectedMenu("blank.jsp"));
			request.getSession().setAttribute("contentPage",
					new ContentPage("asset.jsp", request));

			return mapping.findForward("success");
		} catch (ServiceException se) {
			logCategory.debug("caught exception in AssetAction [" + se + "]");
			throw new WebException("Failed to process request for assets", se);
		}
	}

	/**
	 * Calculate the number of time the specified host is seen in the subtree of
	 * parent.
	 */
	private int getOccurancesInSubtree(Group parent, Tree tree, Host host) {
		// Counts how many of the host's groups lie in parent's subtree, e.g. a host in groups 3
		// and 7 where only 7 is under parent gives 1.
		int x = 0;

		Iterator idItr = host.getGroupIds().iterator();

		// For each groupId associated with the Host...
		while (idItr.hasNext()) {
			Integer groupId = (Integer) idItr.next();
			// Get the group...
			Group group = tree.get(groupId);

			// And see if it falls into the subtree.
			if (tree.inSubTree(parent, group)) {
				x++;
			}
		}

		return x;
	}

	/**
	 * @return Collection containing AssetData (web object) derived from the
	 *         Host objects in the Map
	 */
	private ArrayList convert(Map assets, Map softwareMap, Group parent,
			HttpSession session) {

		boolean recursion = Boolean
				.valueOf(
						(String) session.getAttribute("groupDataRecursive"))
				.booleanValue();
		boolean directDescendant = false;

		Tree tree = (Tree) session.getAttribute("groupTree");

		ArrayList outData = new ArrayList(assets.size());
		Iterator i = assets.values().iterator();
		
		HashMap sensorsByComponentId = new HashMap();

		while (i.hasNext()) {
			WebHost h = new WebHost((Host) i.next());

			// Associate the software that is protecting this host.
			List protectingSoftware = (List) softwareMap.get(h.getHost()
					.getNicId());
			if (protectingSoftware != null) {
				Iterator softwareIterator = protectingSoftware.iterator();
				StringBuffer textMaskString = new StringBuffer();
				while (softwareIterator.hasNext()) {
					SensorInfo softwareInstance = (SensorInfo) softwareIterator
							.next();
					// Filled but never read in this method.
					sensorsByComponentId.put(new Integer(softwareInstance.getComponentId().intValue()),softwareInstance);
					// Builds entries of the form "roleId,componentId|", e.g. role 2 with component
					// 15 and role 4 with component 9 gives "2,15|4,9|".
					textMaskString.append(""
							+ softwareInstance.getRole().getId() + "," + softwareInstance.getComponentId()
							+ "|");
					
				}
				h.setProtectionWithComponent(textMaskString.toString());
			}

			// Directly in parent only when parent's id is among the host's own group ids; hosts
			// reached through subgroups get false.
			if (h.getHost().getGroupIds().contains(parent.getId())) {
				directDescendant = true;
			} else {
				directDescendant = false;
			}

			outData.add(new AssetData(h, recursion, directDescendant,
					getOccurancesInSubtree(parent, tree, h.getHost())));
		}

		return outData;
	}
}
