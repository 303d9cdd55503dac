<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/><%--
  Analysis view "eventincidents": the rows AnalysisAction put in the request (analysisdata).
--%><%@ include file="/WEB-INF/jspf/analysisHeader.jspf" %>
<display:table name="requestScope.analysisdata" pagesize="${requestScope.pageSize}" requestURI="analysis.do?page=" excludedParams="*" uid="row">
<%@ include file="/WEB-INF/jspf/analysisRowColumns.jspf" %>  <rssp:analysisColumn property="categoryName"/>
  <rssp:analysisColumn property="categoryType" decorator="net.talvomex.rssp.web.analysis.CategoryTypeTableCellDecorator"/>
  <rssp:analysisColumn property="categoryDesc"/>
  <rssp:analysisColumn property="categoryCreatedBy"/>
  <rssp:analysisColumn property="tagName"/>
  <rssp:analysisColumn property="eventCount"/>
  <rssp:analysisColumn property="sourceIP" decorator="net.talvomex.rssp.web.analysis.IPTableCellDecorator"/>
  <rssp:analysisColumn property="targetIP" decorator="net.talvomex.rssp.web.analysis.IPTableCellDecorator"/>
</display:table>
<%@ include file="/WEB-INF/jspf/analysisFooter.jspf" %>
