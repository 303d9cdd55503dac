<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  Reached by a visitor without a logged-in session: the legal acknowledgment, whose Accept leads to
  the browser check and then to the login page (straight to the browser check when there is none).
--%><rssp:displayLegalAcknowledgment/>
