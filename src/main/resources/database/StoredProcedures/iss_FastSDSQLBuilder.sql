-- The analysis query of the event details: one row a raw event (SensorData) with the columns of @ColList (display
-- names separated by @Delimiter): "Detail SensorDataID" and "Detail RowID" its SensorDataID, the others the
-- ObservanceColumn expressions over the event (observance) it belongs to, each named by its display name, "VulnStatus
-- Sort" the status code of the column before it; then a second result set: the attribute/value pairs of those raw
-- events (SensorDataID, AttributeName, AttributeValue). @FilterList: the conditions (iss_AnalysisFilter_Build), those
-- on the aggregate columns over the event's rows; @AVPFilterList (AVPFilterSQLVisitorImpl): groups of conditions on
-- SensorDataAVP.AttributeName/AttributeValue separated by @Delimiter, each of which some pair of the raw event must
-- meet; @DetailedTimeFilter (DateFilterSQLVisitorImpl.generateDetailsTimeFilterSQL): a condition on the time column,
-- taken on the raw event's own time. The node (@NodeList, @NodeType, the flags, @PrincipalID, @Recursive) as in
-- iss_fastobssqlbuilder (iss_AnalysisScope_Build). At most @TopN rows (none when 0 or less), the newest first;
-- @NumRows: the rows returned. @ClearedFilter 'y' the cleared raw events only, 'n' those not cleared, else both. The
-- times are GMT, as stored: @TZOffset and @TZLabel (the client's time zone), @GroupViewID and @SDFlag are taken and
-- not used.
-- The parameters keep the names the callers bind (DetailsEventDataRetriever.SP_*), so the file is created with
-- ANSI_QUOTES, and the session's sql_mode is put back after it.
-- Callers: server.database.DetailsEventDataRetriever.retrieveData (AnalysisManager.readAnalysisData when the view
-- shows the details)
SET @iss_sql_mode = @@SESSION.sql_mode
GO
SET SESSION sql_mode = CONCAT_WS(',', NULLIF(@@SESSION.sql_mode, ''), 'ANSI_QUOTES')
GO
CREATE PROCEDURE iss_FastSDSQLBuilder (
    IN "@ColList" TEXT,
    IN "@FilterList" TEXT,
    IN "@Delimiter" VARCHAR(10),
    IN "@NodeList" VARCHAR(4000),
    IN "@NodeType" VARCHAR(10),
    IN "@NodeSourceFlag" VARCHAR(1),
    IN "@NodeTargetFlag" VARCHAR(1),
    IN "@NodeSensorFlag" VARCHAR(1),
    IN "@GroupViewID" VARCHAR(10),
    IN "@TopN" INT,
    IN "@ClearedFilter" VARCHAR(10),
    INOUT "@NumRows" INT,
    IN "@PrincipalID" VARCHAR(4000),
    IN "@SDFlag" INT,
    IN "@Recursive" VARCHAR(1),
    IN "@AVPFilterList" TEXT,
    IN "@TZOffset" INT,
    IN "@TZLabel" VARCHAR(255),
    IN "@DetailedTimeFilter" TEXT)
BEGIN
    DECLARE v_Delimiter VARCHAR(10) DEFAULT COALESCE(NULLIF("@Delimiter", ''), '|');
    DECLARE v_Rest TEXT DEFAULT "@ColList";
    DECLARE v_Name VARCHAR(255);
    DECLARE v_At INT;
    DECLARE v_Qualified VARCHAR(255);
    DECLARE v_Filter VARCHAR(255);
    DECLARE v_Category INT;
    DECLARE v_Expr VARCHAR(255);
    DECLARE v_PrevFilter VARCHAR(255) DEFAULT NULL;
    DECLARE v_Select TEXT DEFAULT '';
    DECLARE v_Names TEXT DEFAULT '';
    DECLARE v_Where TEXT DEFAULT '';
    DECLARE v_Having TEXT DEFAULT '';
    DECLARE v_Part TEXT;
    DECLARE v_PartHaving TEXT;
    DECLARE v_Scope TEXT;
    DECLARE v_Segment TEXT;
    DECLARE v_Group INT DEFAULT 0;
    DECLARE v_Var INT;
    DECLARE v_From TEXT;

    IF "@ColList" IS NULL OR TRIM("@ColList") = '' THEN
        SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Analysis query: no column';
    END IF;

    -- the columns: the two detail ids, the others checked against the ObservanceColumn rows
    columns: LOOP
        IF v_Rest IS NULL THEN
            LEAVE columns;
        END IF;
        SET v_At = LOCATE(v_Delimiter, v_Rest);
        IF v_At = 0 THEN
            SET v_Name = TRIM(v_Rest);
            SET v_Rest = NULL;
        ELSE
            SET v_Name = TRIM(LEFT(v_Rest, v_At - 1));
            SET v_Rest = SUBSTRING(v_Rest, v_At + CHAR_LENGTH(v_Delimiter));
        END IF;
        IF v_Name IN ('Detail SensorDataID', 'Detail RowID') THEN
            SET v_Expr = 'SensorData.SensorDataID';
            SET v_Filter = NULL;
        ELSE
            SET v_Qualified = NULL;
            SELECT QualifiedColName, FilterColName, FilterCategory INTO v_Qualified, v_Filter, v_Category
                FROM ObservanceColumn WHERE DisplayName = v_Name;
            IF v_Qualified IS NULL OR LOCATE('"', v_Name) > 0 THEN
                SET @iss_sd_error = CONCAT('Analysis query: unknown column ', LEFT(v_Name, 100));
                SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = @iss_sd_error;
            END IF;
            SET v_Expr = v_Qualified;
            IF v_Name = 'VulnStatus Sort' AND v_PrevFilter IS NOT NULL THEN
                SET v_Expr = v_PrevFilter;
            END IF;
            IF v_Category = 4 THEN
                SET v_Expr = CONCAT('iss_fnc_ToInt(', v_Expr, ')');
            END IF;
            -- an IP of a host the event has not (no source, an agent on no interface) is 0 (0.0.0.0), as the reader
            -- makes an address of every IP
            IF v_Category = 2 THEN
                SET v_Expr = CONCAT('COALESCE(', v_Expr, ', 0)');
            END IF;
        END IF;
        SET v_Select = CONCAT(v_Select, IF(v_Select = '', '', ', '), v_Expr, ' AS "', v_Name, '"');
        SET v_Names = CONCAT(v_Names, IF(v_Names = '', '', ', '), '"', v_Name, '"');
        SET v_PrevFilter = v_Filter;
    END LOOP columns;

    -- the groups of the event details filter, each a condition on some pair of the raw event; their values are
    -- moved from the builder's variables to variables of their own (@iss_avp<group>_<n>), as the builder runs again
    SET v_Rest = NULLIF(TRIM("@AVPFilterList"), '');
    avpgroups: LOOP
        IF v_Rest IS NULL THEN
            LEAVE avpgroups;
        END IF;
        SET v_At = LOCATE(v_Delimiter, v_Rest);
        IF v_At = 0 THEN
            SET v_Segment = TRIM(v_Rest);
            SET v_Rest = NULL;
        ELSE
            SET v_Segment = TRIM(LEFT(v_Rest, v_At - 1));
            SET v_Rest = SUBSTRING(v_Rest, v_At + CHAR_LENGTH(v_Delimiter));
        END IF;
        IF v_Segment <> '' THEN
            SET v_Group = v_Group + 1;
            CALL iss_AnalysisFilter_Build(v_Segment, v_Delimiter, v_Part, v_PartHaving);
            SET v_Var = (CHAR_LENGTH(v_Part) - CHAR_LENGTH(REPLACE(v_Part, '@iss_fv', ''))) DIV 7;
            WHILE v_Var > 0 DO
                SET @iss_sd_sql = CONCAT('SET @iss_avp', v_Group, '_', v_Var, ' = @iss_fv', v_Var);
                PREPARE iss_sd_stmt FROM @iss_sd_sql;
                EXECUTE iss_sd_stmt;
                DEALLOCATE PREPARE iss_sd_stmt;
                SET v_Part = REPLACE(v_Part, CONCAT('@iss_fv', v_Var), CONCAT('@iss_avp', v_Group, '_', v_Var));
                SET v_Var = v_Var - 1;
            END WHILE;
            IF v_Part <> '' THEN
                SET v_Where = CONCAT(v_Where, IF(v_Where = '', '', ' AND '),
                    'EXISTS (SELECT 1 FROM SensorDataAVP WHERE SensorDataAVP.SensorDataID = SensorData.SensorDataID AND ',
                    v_Part, ')');
            END IF;
        END IF;
    END LOOP avpgroups;

    -- the detail time filter, on the time of the raw event, its values likewise in variables of their own
    IF NULLIF(TRIM("@DetailedTimeFilter"), '') IS NOT NULL THEN
        CALL iss_AnalysisFilter_Build("@DetailedTimeFilter", v_Delimiter, v_Part, v_PartHaving);
        SET v_Var = (CHAR_LENGTH(v_Part) - CHAR_LENGTH(REPLACE(v_Part, '@iss_fv', ''))) DIV 7;
        WHILE v_Var > 0 DO
            SET @iss_sd_sql = CONCAT('SET @iss_sdtime', v_Var, ' = @iss_fv', v_Var);
            PREPARE iss_sd_stmt FROM @iss_sd_sql;
            EXECUTE iss_sd_stmt;
            DEALLOCATE PREPARE iss_sd_stmt;
            SET v_Part = REPLACE(v_Part, CONCAT('@iss_fv', v_Var), CONCAT('@iss_sdtime', v_Var));
            SET v_Var = v_Var - 1;
        END WHILE;
        IF v_Part <> '' THEN
            SET v_Where = CONCAT(v_Where, IF(v_Where = '', '', ' AND '),
                REPLACE(v_Part, 'Observances.ObservanceTime', 'SensorData.SensorDataTime'));
        END IF;
    END IF;

    -- the filter of the view (last: its values stay in the builder's variables)
    CALL iss_AnalysisFilter_Build("@FilterList", v_Delimiter, v_Part, v_Having);
    IF v_Part <> '' THEN
        SET v_Where = CONCAT(v_Where, IF(v_Where = '', '', ' AND '), v_Part);
    END IF;

    IF "@ClearedFilter" IN ('y', 'n') THEN
        SET v_Where = CONCAT(v_Where, IF(v_Where = '', '', ' AND '),
            IF("@ClearedFilter" = 'y', 'SensorData.ClearedFlag <> 0', 'SensorData.ClearedFlag = 0'));
    END IF;

    -- the events of the node
    CALL iss_AnalysisScope_Build("@NodeList", "@NodeType", "@NodeSourceFlag", "@NodeTargetFlag", "@NodeSensorFlag",
        "@PrincipalID", "@Recursive", v_Scope);
    IF v_Scope <> '' THEN
        SET v_Where = CONCAT(v_Where, IF(v_Where = '', '', ' AND '), v_Scope);
    END IF;

    SET v_From = REPLACE(iss_fnc_AnalysisFrom(), ' FROM Observances',
        ' FROM SensorData JOIN Observances ON Observances.ObservanceID = SensorData.ObservanceID');

    -- the raw events of the query, in their order
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_SDRows (
        Seq INT NOT NULL AUTO_INCREMENT, SensorDataID BIGINT NOT NULL, PRIMARY KEY (Seq), KEY (SensorDataID));
    TRUNCATE TABLE tmp_SDRows;
    SET @iss_sd_sql = CONCAT('INSERT INTO tmp_SDRows (SensorDataID) SELECT SensorData.SensorDataID', v_From,
        IF(v_Where = '', '', CONCAT(' WHERE ', v_Where)),
        ' GROUP BY SensorData.SensorDataID',
        IF(v_Having = '', '', CONCAT(' HAVING ', v_Having)),
        ' ORDER BY MAX(SensorData.SensorDataTime) DESC, SensorData.SensorDataID DESC',
        IF("@TopN" > 0, ' LIMIT ?', ''));
    PREPARE iss_sd_stmt FROM @iss_sd_sql;
    IF "@TopN" > 0 THEN
        EXECUTE iss_sd_stmt USING "@TopN";
    ELSE
        EXECUTE iss_sd_stmt;
    END IF;
    DEALLOCATE PREPARE iss_sd_stmt;

    -- the rows, read from a derived table so that the columns are named by their display names
    SET @iss_sd_sql = CONCAT('SELECT ', v_Names, ' FROM (SELECT ', v_Select, ', tmp_SDRows.Seq AS iss_Seq',
        REPLACE(v_From, ' FROM SensorData', ' FROM tmp_SDRows JOIN SensorData ON SensorData.SensorDataID = tmp_SDRows.SensorDataID'),
        ' GROUP BY tmp_SDRows.Seq) AS iss_SDDetail ORDER BY iss_Seq');
    PREPARE iss_sd_stmt FROM @iss_sd_sql;
    EXECUTE iss_sd_stmt;
    DEALLOCATE PREPARE iss_sd_stmt;

    SELECT SensorDataAVP.SensorDataID, SensorDataAVP.AttributeName, SensorDataAVP.AttributeValue
        FROM tmp_SDRows
        JOIN SensorDataAVP ON SensorDataAVP.SensorDataID = tmp_SDRows.SensorDataID
        ORDER BY tmp_SDRows.Seq, SensorDataAVP.AttributeName;

    SELECT COUNT(*) INTO "@NumRows" FROM tmp_SDRows;
END
GO
SET SESSION sql_mode = @iss_sql_mode
GO
