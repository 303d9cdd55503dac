<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/>
<%-- The agent name cells link to javascript:showSensorDetails(componentId) --%>
<script type="text/javascript">
function showSensorDetails(id) {
  window.open('sensorDetail.do?sensorComponentId=' + id, 'sensorDetail');
}
</script>
<h2><bean:message key="menu.agent"/></h2>
<p><rssp:checkExceedingMaxWarning/></p>
<display:table name="requestScope.sensorData" pagesize="${requestScope.pageSize}" requestURI="sensor.do" uid="sensor">
  <rssp:sensorColumn property="sensorType" decorator="net.talvomex.rssp.web.sensor.SensorTypeTableCellDecorator"/>
  <rssp:sensorColumn property="sensorName" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
  <rssp:sensorColumn property="host" decorator="net.talvomex.rssp.web.sensor.SensorHostnameTableCellDecorator"/>
  <rssp:sensorColumn property="status" decorator="net.talvomex.rssp.web.sensor.SensorTableCellDecorator"/>
  <rssp:sensorColumn property="version" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
  <rssp:sensorColumn property="availableUpdate" decorator="net.talvomex.rssp.web.sensor.XpuStatusTableCellDecorator"/>
  <rssp:sensorColumn property="policy" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
  <rssp:sensorColumn property="response" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
  <rssp:sensorColumn property="lastContacted" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
  <rssp:sensorColumn property="policyFrom" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
  <rssp:sensorColumn property="eventManager" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
</display:table>
