<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  The menu frame. GenerateMenuTag highlights the current content page; without a requested action it
  takes the page from previousContentPage.
--%><jsp:useBean id="contentPage" class="net.talvomex.rssp.web.beans.ContentPage" scope="session"/><jsp:useBean id="previousContentPage" class="net.talvomex.rssp.web.beans.ContentPage" scope="session"/>
<html:html>
<head>
<title><bean:message key="index.title"/></title>
</head>
<rssp:generateMenu/>
</html:html>
