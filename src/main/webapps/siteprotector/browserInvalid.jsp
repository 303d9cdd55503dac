<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html:html>
<head>
<title><bean:message key="browserInvalid.title"/></title>
</head>
<body>
<h1><bean:message key="browserInvalid.title"/></h1>
<logic:equal parameter="cookie" value="false"><p><bean:message key="browserInvalid.cookies"/></p></logic:equal>
<logic:present parameter="userAgent">
<bean:parameter id="userAgent" name="userAgent"/>
<p><bean:message key="browserInvalid.version"/></p>
<p><bean:write name="userAgent"/></p>
</logic:present>
</body>
</html:html>
