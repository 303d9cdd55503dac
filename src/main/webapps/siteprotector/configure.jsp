<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%@ page import="net.talvomex.rssp.web.utils.WebUtils" %><rssp:checkLogin/><%
    // ConfigureAction saves a posted form only when hdField matches the session's hiddenField.
    String hiddenField = WebUtils.getUniqueRefIdForSession();
    session.setAttribute("hiddenField", hiddenField);
%>
<h2><bean:message key="configure.title"/></h2>
<logic:equal name="configForm" property="saveSuccess" value="true"><p><bean:message key="configure.saved"/></p></logic:equal>
<html:form action="/configure" method="post">
<input type="hidden" name="hdField" value="<%= hiddenField %>">
<table>
  <tr><td><label for="pagingSizeForTables"><bean:message key="configure.pagingSizeForTables"/></label></td>
      <td><html:text property="pagingSizeForTables" styleId="pagingSizeForTables"/></td></tr>
  <tr><td><label for="maxRowsForAnalysis"><bean:message key="configure.maxRowsForAnalysis"/></label></td>
      <td><html:text property="maxRowsForAnalysis" styleId="maxRowsForAnalysis"/></td></tr>
  <tr><td><label for="maxRowsForEventDetails"><bean:message key="configure.maxRowsForEventDetails"/></label></td>
      <td><html:text property="maxRowsForEventDetails" styleId="maxRowsForEventDetails"/></td></tr>
  <tr><td><label for="maxRowsForSensors"><bean:message key="configure.maxRowsForSensors"/></label></td>
      <td><html:text property="maxRowsForSensors" styleId="maxRowsForSensors"/></td></tr>
  <tr><td><label for="maxRowsForAssets"><bean:message key="configure.maxRowsForAssets"/></label></td>
      <td><html:text property="maxRowsForAssets" styleId="maxRowsForAssets"/></td></tr>
  <tr><td><label for="timeLenthForAssetVulns"><bean:message key="configure.timeLenthForAssetVulns"/></label></td>
      <td><html:text property="timeLenthForAssetVulns" styleId="timeLenthForAssetVulns"/></td></tr>
  <tr><td><label for="sessionTimeout"><bean:message key="configure.sessionTimeout"/></label></td>
      <td><html:text property="sessionTimeout" styleId="sessionTimeout"/></td></tr>
  <tr><td><bean:message key="configure.timeZone"/></td>
      <td><rssp:generateTimezoneChooser selected="${configForm.timeZone}"/></td></tr>
</table>
<html:submit property="submit"><bean:message key="button.save"/></html:submit>
</html:form>
