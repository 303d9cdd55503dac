<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %><%--
  One analysis row with all its columns (AnalysisEventDetailAction puts it in the session as eventDetailData).
--%><html:html>
<head>
<title><bean:message key="analysis.eventdetails.name"/></title>
</head>
<body>
<h2><bean:message key="analysis.eventdetails.name"/></h2>
<logic:present name="eventDetailData" scope="session">
<table border="1">
<logic:iterate id="datum" name="eventDetailData" property="detailDatumAsArray" scope="session">
  <tr><th><bean:write name="datum" property="column"/></th><td><bean:write name="datum" property="data"/></td></tr>
</logic:iterate>
</table>
</logic:present>
</body>
</html:html>
