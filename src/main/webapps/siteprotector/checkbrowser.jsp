<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkBrowserVersionAndSetting/>
<html:html>
<head>
<title><bean:message key="checkbrowser.title"/></title>
<%-- The tag has set the browserCheck cookie; whether the browser sends it back tells whether it keeps cookies. --%>
<logic:present cookie="browserCheck"><meta http-equiv="refresh" content="0;url=checkbrowser.jsp?cookie=true"></logic:present>
<logic:notPresent cookie="browserCheck">
<logic:present parameter="retry"><meta http-equiv="refresh" content="0;url=checkbrowser.jsp?cookie=false"></logic:present>
<logic:notPresent parameter="retry"><meta http-equiv="refresh" content="0;url=checkbrowser.jsp?retry=true"></logic:notPresent>
</logic:notPresent>
</head>
<body>
<p><bean:message key="checkbrowser.checking"/></p>
</body>
</html:html>
