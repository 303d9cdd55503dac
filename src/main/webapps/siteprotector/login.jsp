<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkBrowser/>
<html:html>
<head>
<title><bean:message key="login.title"/></title>
</head>
<body>
<h1><bean:message key="login.heading"/></h1>
<html:messages id="msg"><p><bean:write name="msg"/></p></html:messages>
<html:form action="/login" target="_top">
<table>
  <tr>
    <td><label for="username"><bean:message key="login.username"/></label></td>
    <td><html:text property="username" styleId="username"/></td>
  </tr>
  <tr>
    <td><label for="password"><bean:message key="login.password"/></label></td>
    <td><html:password property="password" styleId="password" redisplay="false"/></td>
  </tr>
</table>
<html:submit><bean:message key="login.submit"/></html:submit>
</html:form>
</body>
</html:html>
