<%@ page contentType="text/html; charset=UTF-8" import="java.io.File,java.util.Arrays,net.talvomex.rssp.dmweb.beans.PackageInfo,net.talvomex.rssp.dmweb.beans.PackageInfoCollection" %><%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %><%@ taglib uri="/WEB-INF/tld/dmweb.tld" prefix="dm" %><%--
  First page of every wizard: the packages of packages/<type>; a link starts the wizard of its type
  (/<type>-index.do takes the form to the next page of its pageOrder).
--%><html>
<head>
<title><bean:message key="dm.title"/></title>
</head>
<body>
<h1><bean:message key="dm.title"/></h1>
<p><bean:message key="dm.index.text"/></p>
<ul>
<%
    PackageInfoCollection packages = (PackageInfoCollection) application.getAttribute("PackageInfoCollection");
    String[] types = new File(application.getRealPath("packages")).list();
    if (packages != null && types != null) {
        Arrays.sort(types);
        for (int i = 0; i < types.length; i++) {
            PackageInfo packageInfo = packages.getPackageInfo(types[i]);
            if (packageInfo == null) {
                continue;
            }
%>
  <li><a href="<%= types[i] %>-index.do?packageDir=<%= types[i] %>&amp;type=<%= types[i] %>"><dm:encode property="<%= packageInfo.getTitle() %>"/></a></li>
<%
        }
    }
%>
</ul>
</body>
</html>
