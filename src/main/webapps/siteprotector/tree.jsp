<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%@ page import="java.util.List,net.talvomex.rssp.entity.Group,net.talvomex.rssp.entity.Tree,net.talvomex.rssp.entity.dash.User,net.talvomex.rssp.web.actions.GroupTreeCacheManager,net.talvomex.rssp.web.utils.WebUtils" %><%!
    /** Writes the group and its subgroups as nested lists of radio buttons named "currentGroup". */
    private void writeGroup(JspWriter out, Tree tree, Group group, Group current) throws java.io.IOException {
        out.print("<li><label><input type=\"radio\" name=\"currentGroup\" value=\"" + group.getId() + "\"");
        if (current != null && group.getId().equals(current.getId())) {
            out.print(" checked");
        }
        out.print("> " + WebUtils.escapeHTMLCharacters(group.getName()) + "</label>");
        List<Group> children = tree.getChildrenFor(group.getId());
        if (!children.isEmpty()) {
            out.println("<ul>");
            for (Group child : children) {
                writeGroup(out, tree, child, current);
            }
            out.println("</ul>");
        }
        out.println("</li>");
    }
%><html:html>
<head>
<rssp:checkLogin/>
<title><bean:message key="tree.title"/></title>
</head>
<body>
<%
    // The group tree of the user, read once per session as the tree applet's groups.do does.
    Tree groupTree = (Tree) session.getAttribute("groupTree");
    User webUser = (User) session.getAttribute("WebUser");
    if (groupTree == null && webUser != null) {
        groupTree = GroupTreeCacheManager.getInstance().getGroupTreeWeb(webUser);
        session.setAttribute("groupTree", groupTree);
        if (session.getAttribute("currentGroup") == null) {
            session.setAttribute("currentGroup", groupTree.getRoot());
        }
    }
%>
<h3><bean:message key="tree.title"/></h3>
<%-- select.do stores the group and the recursion, then render.do shows the current page again for it --%>
<form name="groupForm" action="select.do" method="post" target="right">
<input type="hidden" name="actionForward" value="/render.do">
<% if (groupTree != null && groupTree.getRoot() != null) { %>
<ul>
<% writeGroup(out, groupTree, groupTree.getRoot(), (Group) session.getAttribute("currentGroup")); %>
</ul>
<% } %>
<p>
<label for="groupDataRecursive"><bean:message key="tree.recursive"/></label>
<select name="groupDataRecursive" id="groupDataRecursive">
  <option value="true"<logic:equal name="groupDataRecursive" scope="session" value="true"> selected</logic:equal>><bean:message key="tree.recursive.on"/></option>
  <option value="false"<logic:equal name="groupDataRecursive" scope="session" value="false"> selected</logic:equal>><bean:message key="tree.recursive.off"/></option>
</select>
</p>
<input type="submit" value="<bean:message key="tree.select"/>">
</form>
</body>
</html:html>
