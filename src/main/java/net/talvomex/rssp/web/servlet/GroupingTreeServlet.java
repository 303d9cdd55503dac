/*
 * Returns the logged-in user's group hierarchy as tree XML for both GET and POST. doPost loads the
 * tree for the session user, keeps it in the session under groupTree, and has treeToXml turn it
 * into one XML document by recursion from the root. Without a user it redirects to login. On any
 * error it logs, then either appends an error item to an already committed response or redirects
 * to the error page.
 */
package net.talvomex.rssp.web.servlet;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;
import net.talvomex.rssp.web.utils.WebUtils;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;

/**
 * Servlet which writes the grouping tree of the logged-in user as xml.
 */
public class GroupingTreeServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		doPost(request, response);

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		try {
			User webUser = WebUtils.getWebUser(request);
			if (webUser != null) {

				// Load the tree
				Tree groupingTree = WebManagerSingletonAccessor.getInstance().getGroupHandler().readGroupTree(webUser);
				// The tree is stored before conversion, so the session holds it even if the XML
				// step fails.
				request.getSession().setAttribute("groupTree", groupingTree);

				// Convert the tree to xml
				StringBuffer groupingTreeXml = GroupingTreeServlet.treeToXml(groupingTree, null, null);

				// Lastly write it out to the browser
				response.setContentType("text/xml;charset=utf-8");
				// The UTF-8 writer matches the charset declared in the content type.
				Writer xmlwriter = new OutputStreamWriter(new BufferedOutputStream(response.getOutputStream()), "UTF-8");
				PrintWriter out = new PrintWriter(xmlwriter);

				out.println(groupingTreeXml);
				out.flush();
				out.close();

			} else {
				this.redirectToLogin(request, response);
			}

		} catch (Throwable t) {

			// Write an error item into the tree output
			if (response.isCommitted()) {
				// Once the response is committed a redirect is no longer possible, so the failure
				// is reported as a tree item instead.
				Writer xmlwriter = new OutputStreamWriter(new BufferedOutputStream(response.getOutputStream()), "UTF-8");
				PrintWriter printWriter = new PrintWriter(xmlwriter);
				printWriter.println("<?xml version='1.0' encoding='utf-8'?>"
						+ "<tree id=\"0\"><item text=\"Unable to load grouping tree\">");
				printWriter.flush();
				printWriter.close();
			}

			Logger log = Logger.getLogger(this.getClass().getName());
			log.error("There was an error while loading the group tree ", t);

			// Redirect to our error page
			if (!response.isCommitted()) {
				response.sendRedirect(request.getContextPath() + "/reportError.jsp?" + "error" + "=error.report.unknown");
			}
		}
	}

	/**
	 * Appends the given group and all its subgroups to the xml; starts at the
	 * tree root when no group is given.
	 */
	public static StringBuffer treeToXml(Tree tree, Group group, StringBuffer growingTreeXml) {

		// A null group marks the top-level call, which starts the buffer with the XML prolog and
		// tree element; only that call closes the tree. Recursive calls share the same buffer, and
		// each writes its item, its isActiveDirGroup flag and its children before closing its
		// item. For a root R with one child A, the output is the prolog, <tree id="0">, R's item,
		// A's item and </item>, then </item></tree>.
		boolean rootNode = false;

		if (group == null) {

			group = tree.getRoot();
			rootNode = true;
			growingTreeXml = new StringBuffer("<?xml version='1.0' encoding='utf-8'?><tree id=\"0\">");
		}

		String openImg, closedImg;

		if (group.isActiveDirGroup()) {
			openImg = "../activedir_group_expanded.png";
			closedImg = "../activedir_group_closed.png";
		} else {
			openImg = "folderOpen.gif";
			closedImg = "folderClosed.gif";
		}

		// Only the name is escaped. im0 and im2 get the closed image and im1 the open one.
		growingTreeXml.append("<item text=\"" + XmlUtil.convertToXml(group.getName()) + "\" id=\"" + group.getId()
				+ "\" im0=\"" + closedImg + "\" im1=\"" + openImg + "\" im2=\"" + closedImg + "\">");

		if (group.isActiveDirGroup()) {
			growingTreeXml.append("<userdata name=\"isActiveDirGroup\">true</userdata>");
		} else {
			growingTreeXml.append("<userdata name=\"isActiveDirGroup\">false</userdata>");
		}

		List subGroups = tree.getChildrenFor(group.getId());
		for (int i = 0; i < subGroups.size(); i++) {

			Group subGroup = (Group) subGroups.get(i);
			GroupingTreeServlet.treeToXml(tree, subGroup, growingTreeXml);

		}

		if (rootNode) {
			growingTreeXml.append("</item></tree>");
		} else {
			growingTreeXml.append("</item>");
		}

		return growingTreeXml;
	}

	private void redirectToLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Logger log = Logger.getLogger(this.getClass().getName());
        log.debug("Permission check failed, forwarding to login");
		response.sendRedirect(request.getContextPath() + "/login.jsp");
	}

}
