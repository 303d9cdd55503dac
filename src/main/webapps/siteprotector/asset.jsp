<%@ page pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><rssp:checkLogin/>
<%-- The protection cells link to javascript:showSensorDetails(componentId) --%>
<script type="text/javascript">
function showSensorDetails(id) {
  window.open('sensorDetail.do?sensorComponentId=' + id, 'sensorDetail');
}
</script>
<h2><bean:message key="menu.asset"/></h2>
<p><rssp:checkExceedingMaxWarning/></p>
<display:table name="requestScope.assetData" pagesize="${requestScope.pageSize}" requestURI="asset.do" uid="asset">
  <rssp:assetColumn property="dnsName" decorator="net.talvomex.rssp.web.asset.AssetDnsNameTableCellDecorator"/>
  <rssp:assetColumn property="ipAddress" decorator="net.talvomex.rssp.web.asset.AssetIPAddressTableCellDecorator"/>
  <rssp:assetColumn property="netBiosName" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
  <rssp:assetColumn property="netBiosDomain" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
  <rssp:assetColumn property="osName" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
  <rssp:assetColumn property="protection" decorator="net.talvomex.rssp.web.asset.AssetProtectionTableCellDecorator"/>
  <rssp:assetColumn property="vulns" decorator="net.talvomex.rssp.web.asset.AssetVulnsTableCellDecorator"/>
  <rssp:assetColumn property="riskScore" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
  <rssp:assetColumn property="vmHostServer" decorator="net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator"/>
</display:table>
