<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  The content frame: the messages the action saved, the side menu page and the content page that the
  action stored in the session (errors.jsp once after ErrorHandlerAction).
--%><jsp:useBean id="contentPage" class="net.talvomex.rssp.web.beans.ContentPage" scope="session"/>
<html:html>
<head>
<rssp:checkLogin/>
<title><bean:message key="index.title"/></title>
</head>
<body>
<html:messages id="msg"><p><bean:write name="msg" filter="false"/></p></html:messages>
<logic:present name="selectedMenu" scope="session"><jsp:include page="${sessionScope.selectedMenu.jspPage}"/></logic:present>
<jsp:include page="${sessionScope.contentPage.jspPage}"/>
</body>
</html:html>
