-- Clears (p_Flag 1) or restores (p_Flag 0) the events that the analysis rows of a filter list cover: their
-- ClearedCount becomes their count, or 0. p_FilterList with p_Delimiter as for iss_fastobssqlbuilder
-- (iss_AnalysisFilter_Build; conditions on aggregate columns do not apply to single events and are refused), the
-- node (p_NodeList, p_NodeType, the source, target and agent flags, p_PrincipalIDs, p_Recursive) as there
-- (iss_AnalysisScope_Build); p_GroupViewID is taken and not used.
-- Callers: server.database.DatabaseEventClearer.clearObservance (AnalysisBroker, the analysis' clear and restore)
CREATE PROCEDURE iss_ClearObservance (
    IN p_FilterList TEXT,
    IN p_Delimiter VARCHAR(10),
    IN p_NodeList VARCHAR(4000),
    IN p_NodeType VARCHAR(10),
    IN p_SourceFlag VARCHAR(1),
    IN p_TargetFlag VARCHAR(1),
    IN p_SensorFlag VARCHAR(1),
    IN p_GroupViewID VARCHAR(10),
    IN p_Flag INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_Recursive VARCHAR(1))
BEGIN
    DECLARE v_Where TEXT;
    DECLARE v_Having TEXT;
    DECLARE v_Scope TEXT;

    CALL iss_AnalysisFilter_Build(p_FilterList, p_Delimiter, v_Where, v_Having);
    IF v_Having <> '' THEN
        SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Clear events: a condition on an aggregate column';
    END IF;
    CALL iss_AnalysisScope_Build(p_NodeList, p_NodeType, p_SourceFlag, p_TargetFlag, p_SensorFlag, p_PrincipalIDs,
        p_Recursive, v_Scope);
    IF v_Scope <> '' THEN
        SET v_Where = CONCAT(v_Where, IF(v_Where = '', '', ' AND '), v_Scope);
    END IF;

    SET @iss_clear_flag = p_Flag;
    SET @iss_clear_sql = CONCAT('UPDATE Observances SET ClearedCount = IF(@iss_clear_flag = 1, ObservanceCount, 0)',
        ' WHERE ObservanceID IN (SELECT ObservanceID FROM (SELECT Observances.ObservanceID', iss_fnc_AnalysisFrom(),
        IF(v_Where = '', '', CONCAT(' WHERE ', v_Where)), ') AS Cleared)');
    PREPARE iss_clear_stmt FROM @iss_clear_sql;
    EXECUTE iss_clear_stmt;
    DEALLOCATE PREPARE iss_clear_stmt;
    UPDATE SensorData SET ClearedFlag = p_Flag
        WHERE ObservanceID IN (SELECT ObservanceID FROM Observances WHERE ClearedCount = IF(p_Flag = 1, ObservanceCount, 0));
END
GO
