<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/>
<h2><bean:message key="errors.title"/></h2>
<div><rssp:webException/></div>
