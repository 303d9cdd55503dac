<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  The advanced filter of the current analysis view: AdvancedFilterAction wrote the view as XML to
  temp/<session id>.analysis; posting it back as "content" replaces the view, which the next
  analysis.do request shows.
--%><html:html>
<head>
<title><bean:message key="analysis.advancedFilter"/></title>
</head>
<body>
<h2><bean:message key="analysis.advancedFilter"/></h2>
<form action="advancedfilter.do" method="post" target="advancedFilterResult">
<textarea name="content" rows="30" cols="120"><jsp:include page="/temp/${pageContext.session.id}.analysis"/></textarea>
<p><input type="submit" value="<bean:message key="button.save"/>"></p>
</form>
<p><a href="analysis.do"><bean:message key="analysis.advancedFilter.back"/></a></p>
</body>
</html:html>
