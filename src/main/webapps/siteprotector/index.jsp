<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  The console window: the menu on top, the group tree on the left and the content ("right") frame,
  which starts with the page of the session's content page (render.do redirects to its action).
--%><jsp:useBean id="contentPage" class="net.talvomex.rssp.web.beans.ContentPage" scope="session"/>
<html:html>
<head>
<rssp:checkLogin/>
<title><bean:message key="index.title"/></title>
</head>
<frameset rows="80,*">
  <frame name="menu" src="menu.jsp">
  <frameset cols="280,*">
    <frame name="left" src="tree.jsp">
    <frame name="right" src="render.do">
  </frameset>
</frameset>
</html:html>
