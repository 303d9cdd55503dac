<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/>
<h2><bean:message key="start.title"/></h2>
<p><bean:message key="start.text"/></p>
