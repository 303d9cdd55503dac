<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  Details of one agent (SensorDetailAction puts them in the session as sensorComponentData).
--%><html:html>
<head>
<title><bean:message key="sensorDetail.title"/></title>
</head>
<body>
<h2><bean:message key="sensorDetail.title"/></h2>
<logic:present parameter="notFound"><p><bean:message key="sensorDetail.notFound"/></p></logic:present>
<logic:notPresent parameter="notFound">
<logic:present name="sensorComponentData" scope="session">
<bean:define id="d" name="sensorComponentData" scope="session"/>
<table border="1">
  <tr><th><bean:message key="sensorDetail.name"/></th><td><bean:write name="d" property="name"/></td></tr>
  <tr><th><bean:message key="sensorDetail.type"/></th><td><bean:write name="d" property="type"/></td></tr>
  <tr><th><bean:message key="sensorDetail.status"/></th><td><bean:write name="d" property="sensorStatus"/></td></tr>
  <tr><th><bean:message key="sensorDetail.stateDesc"/></th><td><bean:write name="d" property="stateDesc"/></td></tr>
  <tr><th><bean:message key="sensorDetail.version"/></th><td><bean:write name="d" property="version"/></td></tr>
  <tr><th><bean:message key="sensorDetail.host"/></th><td><bean:write name="d" property="host"/></td></tr>
  <tr><th><bean:message key="sensorDetail.masterConsole"/></th><td><bean:write name="d" property="masterConsole"/></td></tr>
  <tr><th><bean:message key="sensorDetail.policyFilename"/></th><td><bean:write name="d" property="policyFilename"/></td></tr>
  <tr><th><bean:message key="sensorDetail.responseFilename"/></th><td><bean:write name="d" property="responseFilename"/></td></tr>
  <tr><th><bean:message key="sensorDetail.availableXPU"/></th><td><bean:write name="d" property="availableXPU"/></td></tr>
  <tr><th><bean:message key="sensorDetail.lastInstalledXPU"/></th><td><bean:write name="d" property="lastInstalledXPU"/></td></tr>
  <tr><th><bean:message key="sensorDetail.licenseState"/></th><td><bean:write name="d" property="licenseState"/></td></tr>
  <tr><th><bean:message key="sensorDetail.loggingLevel"/></th><td><bean:write name="d" property="loggingLevel"/></td></tr>
  <tr><th><bean:message key="sensorDetail.eventPort"/></th><td><bean:write name="d" property="eventPort"/></td></tr>
  <tr><th><bean:message key="sensorDetail.eventSourcePort"/></th><td><bean:write name="d" property="eventSourcePort"/></td></tr>
  <tr><th><bean:message key="sensorDetail.controlPort"/></th><td><bean:write name="d" property="controlPort"/></td></tr>
  <tr><th><bean:message key="sensorDetail.lastModifiedBy"/></th><td><bean:write name="d" property="lastModifiedBy"/></td></tr>
  <tr><th><bean:message key="sensorDetail.lastModifiedAt"/></th><td><bean:write name="d" property="lastModifiedAt"/></td></tr>
  <tr><th><bean:message key="sensorDetail.eventCollectorAssigned"/></th><td><bean:write name="d" property="eventCollectorAssigned"/></td></tr>
  <tr><th><bean:message key="sensorDetail.eventCollectorConnection"/></th><td><bean:write name="d" property="eventCollectorConnection"/></td></tr>
  <tr><th><bean:message key="sensorDetail.eventCollectorState"/></th><td><bean:write name="d" property="eventCollectorState"/></td></tr>
</table>
</logic:present>
</logic:notPresent>
</body>
</html:html>
