-- The raw events (sensor data) that the Analysis view's selection names, into the temporary table tmp_TicketSD
-- (SensorDataID): those of the row ids of p_RowIDList (separated by p_Delimiter) when it is given, else those that
-- the filter p_FilterList (conditions separated by p_Delimiter, iss_AnalysisFilter_Build) selects among the events
-- of the node (p_NodeList, p_NodeType, the flags, p_PrincipalIDs, p_Recursive, as in iss_fastobssqlbuilder; the
-- node id comes alone, as "id", or as "(id)").
-- Callers: iss_Ticketing_TicketFromSensorData_AddUpdate, iss_Ticketing_TicketFromSensorData_Get
CREATE PROCEDURE iss_Ticketing_SensorDataScope_Fill (
    IN p_FilterList TEXT,
    IN p_Delimiter VARCHAR(10),
    IN p_NodeList VARCHAR(4000),
    IN p_NodeType VARCHAR(10),
    IN p_NodeSourceFlag VARCHAR(1),
    IN p_NodeTargetFlag VARCHAR(1),
    IN p_NodeSensorFlag VARCHAR(1),
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_Recursive VARCHAR(1),
    IN p_RowIDList TEXT)
BEGIN
    DECLARE v_Where TEXT;
    DECLARE v_Having TEXT;
    DECLARE v_Scope TEXT;

    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_TicketSD (SensorDataID BIGINT NOT NULL, PRIMARY KEY (SensorDataID));
    DELETE FROM tmp_TicketSD;
    IF NULLIF(TRIM(p_RowIDList), '') IS NOT NULL THEN
        INSERT IGNORE INTO tmp_TicketSD (SensorDataID)
            SELECT SensorDataID FROM SensorData
                WHERE FIND_IN_SET(SensorDataID,
                    REPLACE(REPLACE(p_RowIDList, COALESCE(NULLIF(p_Delimiter, ''), ','), ','), ' ', '')) > 0;
    ELSE
        CALL iss_AnalysisFilter_Build(p_FilterList, p_Delimiter, v_Where, v_Having);
        CALL iss_AnalysisScope_Build(IF(p_NodeList REGEXP '^[0-9]+$', CONCAT('(', p_NodeList, ')'), p_NodeList),
            p_NodeType, p_NodeSourceFlag, p_NodeTargetFlag, p_NodeSensorFlag, p_PrincipalIDs, p_Recursive, v_Scope);
        IF v_Scope <> '' THEN
            SET v_Where = CONCAT(v_Where, IF(v_Where = '', '', ' AND '), v_Scope);
        END IF;
        SET @iss_tsd_sql = CONCAT('INSERT INTO tmp_TicketSD (SensorDataID) SELECT SensorData.SensorDataID',
            REPLACE(iss_fnc_AnalysisFrom(), ' FROM Observances',
                ' FROM SensorData JOIN Observances ON Observances.ObservanceID = SensorData.ObservanceID'),
            IF(v_Where = '', '', CONCAT(' WHERE ', v_Where)),
            ' GROUP BY SensorData.SensorDataID',
            IF(v_Having = '', '', CONCAT(' HAVING ', v_Having)));
        PREPARE iss_tsd_stmt FROM @iss_tsd_sql;
        EXECUTE iss_tsd_stmt;
        DEALLOCATE PREPARE iss_tsd_stmt;
    END IF;
END
GO
