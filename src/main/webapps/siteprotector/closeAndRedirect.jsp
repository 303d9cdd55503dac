<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  A pop-up whose session is no longer valid: start over in the main window.
--%><html:html>
<head>
<title><bean:message key="closeAndRedirect.title"/></title>
</head>
<body>
<p><bean:message key="closeAndRedirect.text"/></p>
<p><a href="index.jsp" target="_top"><bean:message key="closeAndRedirect.link"/></a></p>
</body>
</html:html>
