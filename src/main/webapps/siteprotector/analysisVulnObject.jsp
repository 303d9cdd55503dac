<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/><%--
  Analysis view "vulnobject": the rows AnalysisAction put in the request (analysisdata).
--%><%@ include file="/WEB-INF/jspf/analysisHeader.jspf" %>
<display:table name="requestScope.analysisdata" pagesize="${requestScope.pageSize}" requestURI="analysis.do?page=" excludedParams="*" uid="row">
<%@ include file="/WEB-INF/jspf/analysisRowColumns.jspf" %>  <rssp:analysisColumn property="objectName"/>
  <rssp:analysisColumn property="objectType" decorator="net.talvomex.rssp.web.analysis.ObjectTypeTableCellDecorator"/>
  <rssp:analysisColumn property="tagCount"/>
  <rssp:analysisColumn property="targetedHosts"/>
</display:table>
<%@ include file="/WEB-INF/jspf/analysisFooter.jspf" %>
