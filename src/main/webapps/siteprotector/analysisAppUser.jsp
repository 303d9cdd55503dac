<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/><%--
  Analysis view "appuser": the rows AnalysisAction put in the request (analysisdata).
--%><%@ include file="/WEB-INF/jspf/analysisHeader.jspf" %>
<display:table name="requestScope.analysisdata" pagesize="${requestScope.pageSize}" requestURI="analysis.do?page=" excludedParams="*" uid="row">
<%@ include file="/WEB-INF/jspf/analysisRowColumns.jspf" %>  <rssp:analysisColumn property="userName"/>
  <rssp:analysisColumn property="objectName"/>
  <rssp:analysisColumn property="eventCount"/>
</display:table>
<%@ include file="/WEB-INF/jspf/analysisFooter.jspf" %>
