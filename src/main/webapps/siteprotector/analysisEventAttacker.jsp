<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/><%--
  Analysis view "eventattacker": the rows AnalysisAction put in the request (analysisdata).
--%><%@ include file="/WEB-INF/jspf/analysisHeader.jspf" %>
<display:table name="requestScope.analysisdata" pagesize="${requestScope.pageSize}" requestURI="analysis.do?page=" excludedParams="*" uid="row">
<%@ include file="/WEB-INF/jspf/analysisRowColumns.jspf" %>  <rssp:analysisColumn property="sourceIP" decorator="net.talvomex.rssp.web.analysis.IPTableCellDecorator"/>
  <rssp:analysisColumn property="sourceDNSName"/>
  <rssp:analysisColumn property="eventCount"/>
  <rssp:analysisColumn property="tagCount"/>
  <rssp:analysisColumn property="targetedHosts"/>
  <rssp:analysisColumn property="highCount"/>
  <rssp:analysisColumn property="mediumCount"/>
  <rssp:analysisColumn property="lowCount"/>
  <rssp:analysisColumn property="maxObservanceDate" decorator="net.talvomex.rssp.web.analysis.DateTableCellDecorator"/>
</display:table>
<%@ include file="/WEB-INF/jspf/analysisFooter.jspf" %>
