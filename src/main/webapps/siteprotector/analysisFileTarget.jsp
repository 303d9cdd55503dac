<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/><%--
  Analysis view "filetarget": the rows AnalysisAction put in the request (analysisdata).
--%><%@ include file="/WEB-INF/jspf/analysisHeader.jspf" %>
<display:table name="requestScope.analysisdata" pagesize="${requestScope.pageSize}" requestURI="analysis.do?page=" excludedParams="*" uid="row">
<%@ include file="/WEB-INF/jspf/analysisRowColumns.jspf" %>  <rssp:analysisColumn property="targetIP" decorator="net.talvomex.rssp.web.analysis.IPTableCellDecorator"/>
  <rssp:analysisColumn property="targetDNSName"/>
  <rssp:analysisColumn property="objectName"/>
  <rssp:analysisColumn property="eventCount"/>
</display:table>
<%@ include file="/WEB-INF/jspf/analysisFooter.jspf" %>
