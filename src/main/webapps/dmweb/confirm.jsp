<%@ page contentType="text/html; charset=UTF-8" import="java.io.File,org.apache.struts.Globals,org.apache.struts.action.ActionErrors,net.talvomex.rssp.dmweb.beans.PackageInfo,net.talvomex.rssp.dmweb.beans.PackageInfoCollection,net.talvomex.rssp.dmweb.forms.InstallForms" %><%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %><%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %><%@ taglib uri="/WEB-INF/tld/dmweb.tld" prefix="dm" %><%--
  Last wizard page: checks the entries; when they are valid, writes the install configuration and
  the response files of the package to registration/ and links them for download.
--%><jsp:useBean id="InstallForms" class="net.talvomex.rssp.dmweb.forms.InstallForms" scope="request"/><%
    PackageInfoCollection packages = (PackageInfoCollection) application.getAttribute("PackageInfoCollection");
    String type = InstallForms.getPackageDir();
    PackageInfo packageInfo = packages == null ? null : packages.getPackageInfo(type);
    ActionErrors errors = InstallForms.validateInput(null, request);
    if (!errors.isEmpty()) {
        request.setAttribute(Globals.ERROR_KEY, errors);
    }
%><html>
<head>
<title><bean:message key="dm.title"/></title>
</head>
<body>
<% if (packageInfo == null) { %>
<p><bean:message key="dm.package.unknown"/></p>
<p><a href="index.jsp"><bean:message key="dm.button.back"/></a></p>
<% } else if (!errors.isEmpty()) { %>
<h1><dm:encode property="<%= packageInfo.getTitle2() %>"/></h1>
<html:messages id="msg"><p><bean:write name="msg"/></p></html:messages>
<form action="<%= type %>-confirm.do" method="post">
<%= InstallForms.getFormFields("") %>
<input type="submit" name="back" value="<bean:message key="dm.button.back"/>">
</form>
<% } else {
    InstallForms.persistToConfigFile(application);
    if (packageInfo.isConfigFileOutput()) {
        InstallForms.persistToPolicyFile(application);
    }
    if (packageInfo.isResponseFileOutput()) {
        InstallForms.persistToResponseFiles(application.getRealPath("/"));
    }
    String installId = InstallForms.getInstallId();
    String[] written = new File(application.getRealPath(InstallForms.ResponseDestDir)).list();
%>
<h1><dm:encode property="<%= packageInfo.getTitle2() %>"/></h1>
<p><bean:message key="dm.confirm.done"/> <%= installId %></p>
<ul>
<%
    if (written != null) {
        for (int i = 0; i < written.length; i++) {
            if (written[i].endsWith("_" + installId) || written[i].equals("install_" + installId + ".config")) {
%>
  <li><a href="<%= InstallForms.ResponseDestDir %>/<%= written[i] %>"><%= written[i] %></a></li>
<%
            }
        }
    }
%>
</ul>
<p><a href="index.jsp"><bean:message key="dm.confirm.another"/></a></p>
<% } %>
</body>
</html>
