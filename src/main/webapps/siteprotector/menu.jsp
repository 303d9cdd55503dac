<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><jsp:useBean id="contentPage" class="net.talvomex.rssp.web.beans.ContentPage" scope="session"/>
<html:html>
<head>
<title><bean:message key="index.title"/></title>
</head>
<rssp:generateMenu/>
</html:html>
