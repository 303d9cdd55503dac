<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  Shown while the requested page loads: the hidden form for the "page" parameter is posted at once.
--%><html:html>
<head>
<title><bean:message key="progress.title"/></title>
</head>
<body onload="document.forms['theHiddenForm'].submit()">
<p><bean:message key="progress.text"/></p>
<rssp:generateHiddenProgressForm/>
</body>
</html:html>
