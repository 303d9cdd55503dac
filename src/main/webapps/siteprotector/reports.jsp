<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  No action fills the report pages of the Web Console; reports are run and viewed in the console.
--%><html:html>
<head>
<title><bean:message key="reports.title"/></title>
</head>
<body>
<h2><bean:message key="reports.title"/></h2>
<p><bean:message key="reports.text"/></p>
</body>
</html:html>
