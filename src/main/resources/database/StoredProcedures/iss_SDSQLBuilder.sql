-- The raw events (sensor data) behind the rows selected in an analysis view, for the console's event details
-- dialog: one row a raw event, newest first, at most p_MaxRows (none when 0 or less), with the 28 columns that
-- entity.AnalysisRawDataRow reads by position: id, time, agent IP (with its IPv6 halves, named "<IP column>v6 High" /
-- "v6 Low"), DNS name and name, source IP (with its halves), DNS name and port, event type, target port, target IP
-- (with its halves), DNS name, object type and name, priority (severity), tag name, alert name (the tag name), brief
-- description, cleared flag ('y'/'n'), alert count (1 a raw event), user name and the row id (the id). p_FilterList:
-- the conditions of the selected rows (iss_AnalysisFilter_Build); p_DetailFilter: else the row ids (comma separated)
-- of the selected detail rows; p_ClearedFlag 'y' the cleared raw events only, 'n' those not cleared, null both. The
-- node (p_NodeList, p_NodeType, the flags, p_PrincipalIDs, p_Recursive) as in iss_fastobssqlbuilder. p_NumRows: the
-- rows returned. p_LastSensorDataID (the callers pass -1) is taken and not used.
-- The file is created with ANSI_QUOTES (the column names with spaces), and the session's sql_mode is put back after it.
-- Callers: server.database.DatabaseSensorDataReader.readRawSensorData (AnalysisBroker.readSensorData)
SET @iss_sql_mode = @@SESSION.sql_mode
GO
SET SESSION sql_mode = CONCAT_WS(',', NULLIF(@@SESSION.sql_mode, ''), 'ANSI_QUOTES')
GO
CREATE PROCEDURE iss_SDSQLBuilder (
    IN p_FilterList TEXT,
    IN p_Delimiter VARCHAR(10),
    IN p_NodeList VARCHAR(4000),
    IN p_NodeType VARCHAR(10),
    IN p_NodeSourceFlag VARCHAR(1),
    IN p_NodeTargetFlag VARCHAR(1),
    IN p_NodeSensorFlag VARCHAR(1),
    IN p_LastSensorDataID VARCHAR(20),
    IN p_MaxRows INT,
    IN p_ClearedFlag VARCHAR(1),
    INOUT p_NumRows INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_Recursive VARCHAR(1),
    IN p_DetailFilter TEXT)
BEGIN
    DECLARE v_Where TEXT;
    DECLARE v_Having TEXT;
    DECLARE v_Scope TEXT;

    IF NULLIF(TRIM(p_DetailFilter), '') IS NOT NULL THEN
        SET @iss_sd_rows = REPLACE(TRIM(p_DetailFilter), ' ', '');
        SET v_Where = 'FIND_IN_SET(SensorData.SensorDataID, @iss_sd_rows) > 0';
        SET v_Having = '';
    ELSE
        CALL iss_AnalysisFilter_Build(p_FilterList, p_Delimiter, v_Where, v_Having);
    END IF;
    IF p_ClearedFlag IN ('y', 'n') THEN
        SET v_Where = CONCAT(v_Where, IF(v_Where = '', '', ' AND '),
            IF(p_ClearedFlag = 'y', 'SensorData.ClearedFlag <> 0', 'SensorData.ClearedFlag = 0'));
    END IF;
    CALL iss_AnalysisScope_Build(p_NodeList, p_NodeType, p_NodeSourceFlag, p_NodeTargetFlag, p_NodeSensorFlag,
        p_PrincipalIDs, p_Recursive, v_Scope);
    IF v_Scope <> '' THEN
        SET v_Where = CONCAT(v_Where, IF(v_Where = '', '', ' AND '), v_Scope);
    END IF;

    -- read from a derived table so that the columns are named by their aliases
    SET @iss_sd_sql = CONCAT('SELECT * FROM (SELECT SensorData.SensorDataID AS SensorDataID,',
        ' SensorData.SensorDataTime AS DateTime,',
        ' SensorHost.SensorIPAddress AS "Sensor IP", SensorHost.IPv6High AS "Sensor IPv6 High",',
        ' SensorHost.IPv6Low AS "Sensor IPv6 Low", SensorHost.SensorDNSName AS SensorDNSName,',
        ' SensorHost.SensorName AS SensorName,',
        ' SourceHost.SourceIPAddress AS "Source IP", SourceHost.IPv6High AS "Source IPv6 High",',
        ' SourceHost.IPv6Low AS "Source IPv6 Low", SourceHost.SourceDNSName AS SourceDNSName,',
        ' SensorData.SourcePort AS SourcePort, ObservanceType.ObservanceTypeDesc AS ObservanceTypeDesc,',
        ' Observances.TargetPortNbr AS TargetPort,',
        ' TargetHost.TargetIPAddress AS "Target IP", TargetHost.IPv6High AS "Target IPv6 High",',
        ' TargetHost.IPv6Low AS "Target IPv6 Low", TargetHost.TargetDNSName AS TargetDNSName,',
        ' ObjectView.ObjectType AS ObjectType, ObjectView.ObjectName AS ObjectName,',
        ' Severity.SeverityDesc AS Priority, SecurityChecks.TagName AS TagName, SecurityChecks.TagName AS AlertName,',
        ' SecurityChecks.ChkBriefDesc AS TagBriefDesc, IF(SensorData.ClearedFlag <> 0, ''y'', ''n'') AS ClearedFlag,',
        ' CAST(1 AS SIGNED) AS AlertCount, EventUser.UserName AS UserName, SensorData.SensorDataID AS RowNumber',
        REPLACE(iss_fnc_AnalysisFrom(), ' FROM Observances',
            ' FROM SensorData JOIN Observances ON Observances.ObservanceID = SensorData.ObservanceID'),
        ' LEFT JOIN Severity ON Severity.SeverityID = Observances.SeverityID',
        IF(v_Where = '', '', CONCAT(' WHERE ', v_Where)),
        ' GROUP BY SensorData.SensorDataID',
        IF(v_Having = '', '', CONCAT(' HAVING ', v_Having)),
        ' ORDER BY SensorData.SensorDataTime DESC, SensorData.SensorDataID DESC',
        IF(p_MaxRows > 0, ' LIMIT ?', ''),
        ') AS iss_SDRaw ORDER BY DateTime DESC, SensorDataID DESC');
    PREPARE iss_sd_stmt FROM @iss_sd_sql;
    IF p_MaxRows > 0 THEN
        EXECUTE iss_sd_stmt USING p_MaxRows;
    ELSE
        EXECUTE iss_sd_stmt;
    END IF;
    SET p_NumRows = FOUND_ROWS();
    DEALLOCATE PREPARE iss_sd_stmt;
END
GO
SET SESSION sql_mode = @iss_sql_mode
GO
