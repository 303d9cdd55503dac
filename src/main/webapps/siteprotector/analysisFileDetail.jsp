<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/><%--
  Analysis view "fileDetail": the rows AnalysisAction put in the request (analysisdata).
--%><%@ include file="/WEB-INF/jspf/analysisHeader.jspf" %>
<display:table name="requestScope.analysisdata" pagesize="${requestScope.pageSize}" requestURI="analysis.do?page=" excludedParams="*" uid="row">
<%@ include file="/WEB-INF/jspf/analysisRowColumns.jspf" %><%@ include file="/WEB-INF/jspf/analysisDetailsColumn.jspf" %>  <rssp:analysisColumn property="time" decorator="net.talvomex.rssp.web.analysis.DateTableCellDecorator"/>
  <rssp:analysisColumn property="objectName"/>
  <rssp:analysisColumn property="userName"/>
  <rssp:analysisColumn property="targetIP" decorator="net.talvomex.rssp.web.analysis.IPTableCellDecorator"/>
  <rssp:analysisColumn property="sensorName"/>
</display:table>
<%@ include file="/WEB-INF/jspf/analysisFooter.jspf" %>
