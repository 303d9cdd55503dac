<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/>
<h2><bean:message key="summary.title"/>: <rssp:groupSummary summaryType="GroupName"/></h2>
<p><rssp:groupSummary summaryType="GroupDescription"/></p>

<html:form action="/summary">
<label for="afterTime"><bean:message key="summary.afterTime"/></label>
<html:text property="afterTime" styleId="afterTime"/>
<bean:write name="summaryForm" property="timeZone" scope="session" ignore="true"/>
<html:submit><bean:message key="button.refresh"/></html:submit>
</html:form>

<table border="1">
  <tr><th><bean:message key="summary.hostCount"/></th><td><rssp:groupSummary summaryType="HostCount"/></td></tr>
  <tr><th><bean:message key="summary.activeSensors"/></th><td><rssp:groupSummary summaryType="ActiveSensors"/></td></tr>
  <tr><th><bean:message key="summary.totalSensors"/></th><td><rssp:groupSummary summaryType="TotalSensors"/></td></tr>
</table>
<div><rssp:groupSummary summaryType="GroupPolicyHTML"/></div>

<h3><bean:message key="summary.events"/></h3>
<table border="1">
  <tr>
    <th></th>
    <th><bean:message key="filterSeverity.High"/></th>
    <th><bean:message key="filterSeverity.Medium"/></th>
    <th><bean:message key="filterSeverity.Low"/></th>
    <th><bean:message key="summary.total"/></th>
  </tr>
  <tr>
    <th><bean:message key="summary.successful"/></th>
    <td><rssp:analysisSummaryLink countType="HighSuccessful"/></td>
    <td><rssp:analysisSummaryLink countType="MediumSuccessful"/></td>
    <td><rssp:analysisSummaryLink countType="LowSuccessful"/></td>
    <td><rssp:analysisSummaryLink countType="TotalSuccessful"/></td>
  </tr>
  <tr>
    <th><bean:message key="summary.other"/></th>
    <td><rssp:analysisSummaryLink countType="HighOther"/></td>
    <td><rssp:analysisSummaryLink countType="MediumOther"/></td>
    <td><rssp:analysisSummaryLink countType="LowOther"/></td>
    <td><rssp:analysisSummaryLink countType="TotalOther"/></td>
  </tr>
  <tr>
    <th><bean:message key="summary.total"/></th>
    <td colspan="3"></td>
    <td><rssp:analysisSummaryLink countType="Total"/></td>
  </tr>
</table>

<%-- The chart SummaryAction drew, with the image map linking its slices to the analysis --%>
<p><img src="summary.do?img=true" usemap="#default" alt="<bean:message key="summary.chart"/>"></p>
<rssp:analysisSummaryImageMap/>
