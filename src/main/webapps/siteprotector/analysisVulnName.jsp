<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/><%--
  Analysis view "vulnname, vulntargetos": the rows AnalysisAction put in the request (analysisdata).
--%><%@ include file="/WEB-INF/jspf/analysisHeader.jspf" %>
<display:table name="requestScope.analysisdata" pagesize="${requestScope.pageSize}" requestURI="analysis.do?page=" excludedParams="*" uid="row">
<%@ include file="/WEB-INF/jspf/analysisRowColumns.jspf" %>  <rssp:analysisColumn property="severity"/>
  <rssp:analysisColumn property="tagName"/>
  <rssp:analysisColumn property="tagBriefDescription"/>
  <rssp:analysisColumn property="targetOS"/>
  <rssp:analysisColumn property="targetedHosts"/>
  <rssp:analysisColumn property="cvssScore" decorator="net.talvomex.rssp.web.analysis.CvssTableCellDecorator"/>
  <rssp:analysisColumn property="lastVulnerabilityStatus"/>
</display:table>
<%@ include file="/WEB-INF/jspf/analysisFooter.jspf" %>
