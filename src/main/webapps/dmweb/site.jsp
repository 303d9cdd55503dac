<%@ page contentType="text/html; charset=UTF-8" import="net.talvomex.rssp.dmweb.beans.PackageInfo,net.talvomex.rssp.dmweb.beans.PackageInfoCollection" %><%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %><%@ taglib uri="/WEB-INF/tld/dmweb.tld" prefix="dm" %><%--
  Wizard page: where the package installs (the site and the servers its package type asks for) and
  which setup file. Posts to /<type>-site.do; "back" returns to the package list.
--%><jsp:useBean id="InstallForms" class="net.talvomex.rssp.dmweb.forms.InstallForms" scope="request"/><%
    PackageInfoCollection packages = (PackageInfoCollection) application.getAttribute("PackageInfoCollection");
    String type = InstallForms.getPackageDir();
    PackageInfo packageInfo = packages == null ? null : packages.getPackageInfo(type);
%><html>
<head>
<title><bean:message key="dm.title"/></title>
</head>
<body>
<% if (packageInfo == null) { %>
<p><bean:message key="dm.package.unknown"/></p>
<p><a href="index.jsp"><bean:message key="dm.button.back"/></a></p>
<% } else {
    InstallForms.loadPackageInfo(packageInfo);
%>
<h1><dm:encode property="<%= packageInfo.getTitle2() %>"/></h1>
<form action="<%= type %>-site.do" method="post">
<%= InstallForms.getFormFields("siteProtectorName,siteProtectorIp,siteProtectorIP,siteName,applicationServer,sqlServer,setupFile,sensorSetupFile") %>
<table>
<% if (packageInfo.isSelectSiteProtector() || packageInfo.isSelectSiteProtectorName()) { %>
  <tr><td><label for="siteProtectorName"><bean:message key="dm.siteProtectorName"/></label></td>
      <td><input type="text" name="siteProtectorName" id="siteProtectorName" value="<dm:encode property="<%= InstallForms.getSiteProtectorName() %>"/>"></td></tr>
<% } %>
<% if (packageInfo.isSelectSiteProtector()) { %>
  <tr><td><label for="siteProtectorIp"><bean:message key="dm.siteProtectorIp"/></label></td>
      <td><input type="text" name="siteProtectorIp" id="siteProtectorIp" value="<dm:encode property="<%= InstallForms.getSiteProtectorIp() %>"/>"></td></tr>
<% } %>
<% if (packageInfo.isSelectApplicationServer()) { %>
  <tr><td><label for="applicationServer"><bean:message key="dm.applicationServer"/></label></td>
      <td><input type="text" name="applicationServer" id="applicationServer" value="<dm:encode property="<%= InstallForms.getApplicationServer() %>"/>"></td></tr>
<% } %>
<% if (packageInfo.isSelectSqlServer()) { %>
  <tr><td><label for="sqlServer"><bean:message key="dm.sqlServer"/></label></td>
      <td><input type="text" name="sqlServer" id="sqlServer" value="<dm:encode property="<%= InstallForms.getSqlServer() %>"/>"></td></tr>
<% } %>
<% if (packageInfo.getSensorInstallInfoCount() > 0) { %>
  <tr><td><label for="setupFile"><bean:message key="dm.setupFile"/></label></td>
      <td><select name="setupFile" id="setupFile"><% packageInfo.createInstallOptionList(out, InstallForms.getSetupFile()); %></select></td></tr>
<% } %>
</table>
<p>
<input type="submit" name="back" value="<bean:message key="dm.button.back"/>">
<input type="submit" value="<bean:message key="dm.button.next"/>">
</p>
</form>
<% } %>
</body>
</html>
