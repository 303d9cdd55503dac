<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/><%--
  Analysis view "eventsensor": the rows AnalysisAction put in the request (analysisdata).
--%><%@ include file="/WEB-INF/jspf/analysisHeader.jspf" %>
<display:table name="requestScope.analysisdata" pagesize="${requestScope.pageSize}" requestURI="analysis.do?page=" excludedParams="*" uid="row">
<%@ include file="/WEB-INF/jspf/analysisRowColumns.jspf" %>  <rssp:analysisColumn property="sensorName"/>
  <rssp:analysisColumn property="sensorIP" decorator="net.talvomex.rssp.web.analysis.IPTableCellDecorator"/>
  <rssp:analysisColumn property="sensorDNSName"/>
  <rssp:analysisColumn property="sensorOS"/>
  <rssp:analysisColumn property="eventCount"/>
  <rssp:analysisColumn property="tagCount"/>
</display:table>
<%@ include file="/WEB-INF/jspf/analysisFooter.jspf" %>
