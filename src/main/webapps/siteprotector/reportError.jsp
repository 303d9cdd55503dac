<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  Error of a servlet request: the "error" parameter names the message (error.report.unknown).
--%><html:html>
<head>
<title><bean:message key="errors.title"/></title>
</head>
<body>
<h2><bean:message key="errors.title"/></h2>
<logic:equal parameter="error" value="error.report.unknown"><p><bean:message key="error.report.unknown"/></p></logic:equal>
</body>
</html:html>
