package net.talvomex.rssp.web.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.web.beans.ContentPage;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ActionConfig;

/**
 * Attempt to select a group selection from the group tree or group search functions. Session must be populated with a
 * group tree. Looks for the "currentGroup" request parameter as the ID of the group to select. If not present, then no
 * group is selected. If a group ID is given it is looked up in the cached tree and stored in session with the key
 * "currentGroup"; if the parameter is empty the session content page is changed to blank.jsp. A forward is made to
 * the action specified by "actionForward", or to "failure" if that is not a valid action.
 */

public class TreeSelectionAction extends SessionValidatingAction {

    protected Logger logCategory = Logger.getLogger(getClass().getName());

    public ActionForward executeBody(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        HttpSession session = request.getSession();

        logCategory.debug("TreeSelectionAction.exeute()");

        ContentPage contentPage = (ContentPage) session.getAttribute("contentPage");

        // The recursion flag is updated only when the parameter is present. Otherwise the previous
        // session setting is kept.
        String recursionString = request.getParameter("groupDataRecursive");
        logCategory.debug("recursionString = " + recursionString);
        if (recursionString != null) {
            logCategory.debug("setting recursion value in session");
            session.setAttribute("groupDataRecursive", recursionString);
        }

        try {
            // this sets the selected group in the session so that we can get it again later
            Object requestParam = request.getParameter("currentGroup");
            logCategory.debug("current group selection = " + requestParam);
            if (requestParam != null) {
                String idString = (String) requestParam;
                // An empty "currentGroup" does not change the selection. It only switches the
                // content page to blank.jsp.
                if (idString.length() > 0) {
                    // A non-numeric id throws NumberFormatException, which the Throwable catch
                    // wraps in a ServletException.
                    Integer groupId = new Integer(idString);
                    logCategory.debug("set group id to " + groupId);
                    setGroupSelection(session, groupId);
                } else {
                    contentPage.setJspPage("blank.jsp");
                    session.setAttribute("contentPage", contentPage);
                }
            }

            String action = request.getParameter("actionForward");

            // A missing or unconfigured "actionForward" sends the request to "failure".
            if (!isValidAction(action, actionMapping)) {
                return new ActionForward("failure");
            }

            logCategory.debug("action forwarding to = " + action + "...");
            return new ActionForward(action);
        } catch (Throwable t) {
            logCategory.error("TreeSelectionAction.execute() caught exception: message=" + t.getMessage());
            throw new ServletException("GroupingAction.execute caught exception: ", t);
        }
    }

    /**
     * Checks that the forward target is a ".do" path without further path separators, optionally followed by a query
     * string, and that it names an action configured in the module.
     */
    private boolean isValidAction(String action, ActionMapping actionMapping) {
        if (action == null) {
            return false;
        }
        String extension = ".do";
        // Example: "/summary.do?x=1" gives index 8 and actionLength 11. Position 11 is '?', and
        // "/summary" is looked up.
        int index = action.lastIndexOf(extension);
        int actionLength = index + extension.length();

        // Index greater than 0 requires a name before ".do". A path without ".do", or starting
        // with it, is rejected.
        if (index > 0) {
            if (action.length() > actionLength && (action.charAt(actionLength) != '?')) {
                return false;
            }

            // No '/' or '\' may follow ".do", including inside the query string.
            if (action.indexOf('/', actionLength) >= 0 || action.indexOf('\\', actionLength) >= 0) {
                return false;
            }

            action = action.substring(0, index);

            // The part before ".do" must match a configured action path exactly, including its
            // leading "/".
            ActionConfig actionConfig = actionMapping.getModuleConfig().findActionConfig(action);
            return (actionConfig != null);
        }
        return false;
    }

    /**
     * Sets the group in session.
     * @param session current user session.
     * @param groupID groupID of group to find in the cached grouptree.
     */
    private void setGroupSelection(HttpSession session, Integer groupID) {

        // this gets the cached groupTree
        Tree cachedGroupTree = (Tree) session.getAttribute("groupTree");

        // Without a cached tree in the session, the current selection stays as it was.
        if (cachedGroupTree != null) {
            //find the selected group
            Group selectedGroup = cachedGroupTree.get(groupID);

            logCategory.debug("setting group selection in session");

            // set it in the session
            session.setAttribute("currentGroup", selectedGroup);
            // This flag is set together with every new group selection.
            session.setAttribute("commandGroupChange", "true");
        }
    }
}
