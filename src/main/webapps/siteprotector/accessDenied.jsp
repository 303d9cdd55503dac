<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  Permission failure: the "error" parameter holds the message, "accessDeniedHideOkButton" hides the button.
--%><html:html>
<head>
<title><bean:message key="accessDenied.title"/></title>
</head>
<body>
<h2><bean:message key="accessDenied.title"/></h2>
<logic:present parameter="error"><bean:parameter id="error" name="error"/><p><bean:write name="error"/></p></logic:present>
<logic:notPresent parameter="accessDeniedHideOkButton">
<form action="render.do" method="get"><input type="submit" value="<bean:message key="button.ok"/>"></form>
</logic:notPresent>
</body>
</html:html>
