-- The analysis query of the events (observances): one row a combination of the non-aggregate columns of @ColList
-- (their display names, ObservanceColumn.DisplayName, separated by @Delimiter) with the aggregate ones (Count,
-- Attacking Hosts, ...) over its events, or one row an event when @ColList has no aggregate column; the columns in
-- the order of @ColList, each named by its display name. "VulnStatus Sort" gives the status code of the column before
-- it. @FilterList: the conditions (iss_AnalysisFilter_Build). @NodeType/@NodeList: the events of a group ("G", "(id)";
-- with @Recursive "Y" its subgroups too, those that the principals of @PrincipalID see), of the hosts in no group
-- ("U") or of a site range ("R", "(id)"), whose source (@NodeSourceFlag "Y"), target (@NodeTargetFlag) or agent
-- (@NodeSensorFlag) host is there; no restriction with no flag or no node. At most @TopN rows (none when 0 or less),
-- the most frequent (or the newest) first; @NumRows: the rows returned. The times are GMT, as stored: @TZOffset and
-- @TZLabel (the client's time zone), @GroupViewID (group view 1), @SDFlag and @ClearedFilter are taken and not used.
-- The parameters keep the names the callers bind (ObservanceEventDataRetriever.SP_*), so the file is created with
-- ANSI_QUOTES, and the session's sql_mode is put back after it.
-- Callers: server.database.ObservanceEventDataRetriever.retrieveData and getAnalysisSummary
SET @iss_sql_mode = @@SESSION.sql_mode
GO
SET SESSION sql_mode = CONCAT_WS(',', NULLIF(@@SESSION.sql_mode, ''), 'ANSI_QUOTES')
GO
CREATE PROCEDURE iss_fastobssqlbuilder (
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
    INOUT "@NumRows" INT,
    IN "@PrincipalID" VARCHAR(4000),
    IN "@SDFlag" INT,
    IN "@ClearedFilter" VARCHAR(10),
    IN "@Recursive" VARCHAR(1),
    IN "@TZOffset" INT,
    IN "@TZLabel" VARCHAR(255))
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
    DECLARE v_GroupBy TEXT DEFAULT '';
    DECLARE v_OrderBy TEXT DEFAULT NULL;
    DECLARE v_Where TEXT;
    DECLARE v_Having TEXT;
    DECLARE v_Scope TEXT;

    IF "@ColList" IS NULL OR TRIM("@ColList") = '' THEN
        SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Analysis query: no column';
    END IF;

    -- the columns, each checked against the ObservanceColumn rows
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
        SET v_Qualified = NULL;
        SELECT QualifiedColName, FilterColName, FilterCategory INTO v_Qualified, v_Filter, v_Category
            FROM ObservanceColumn WHERE DisplayName = v_Name;
        IF v_Qualified IS NULL OR LOCATE('"', v_Name) > 0 THEN
            SET @iss_obs_error = CONCAT('Analysis query: unknown column ', LEFT(v_Name, 100));
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = @iss_obs_error;
        END IF;
        SET v_Expr = v_Qualified;
        IF v_Name = 'VulnStatus Sort' AND v_PrevFilter IS NOT NULL THEN
            SET v_Expr = v_PrevFilter;
        END IF;
        IF v_Expr REGEXP '^(SUM|COUNT|MIN|MAX)[(]' THEN
            IF v_OrderBy IS NULL THEN
                SET v_OrderBy = CONCAT(v_Expr, ' DESC');
            END IF;
        ELSE
            SET v_GroupBy = CONCAT(v_GroupBy, IF(v_GroupBy = '', '', ', '), v_Expr);
        END IF;
        IF v_Category = 4 THEN
            SET v_Expr = CONCAT('iss_fnc_ToInt(', v_Expr, ')');
        END IF;
        -- an IP of a host the event has not (no source, an agent on no interface) is 0 (0.0.0.0), as the reader
        -- makes an address of every IP
        IF v_Category = 2 THEN
            SET v_Expr = CONCAT('COALESCE(', v_Expr, ', 0)');
        END IF;
        -- an expression, not a plain column: the driver names a plain column by its own name, not by its display name
        SET v_Select = CONCAT(v_Select, IF(v_Select = '', '', ', '), 'COALESCE(', v_Expr, ') AS "', v_Name, '"');
        SET v_PrevFilter = v_Filter;
    END LOOP columns;

    CALL iss_AnalysisFilter_Build("@FilterList", v_Delimiter, v_Where, v_Having);

    -- the events of the node
    CALL iss_AnalysisScope_Build("@NodeList", "@NodeType", "@NodeSourceFlag", "@NodeTargetFlag", "@NodeSensorFlag",
        "@PrincipalID", "@Recursive", v_Scope);
    IF v_Scope <> '' THEN
        SET v_Where = CONCAT(v_Where, IF(v_Where = '', '', ' AND '), v_Scope);
    END IF;

    SET @iss_obs_sql = CONCAT('SELECT ', v_Select,
        iss_fnc_AnalysisFrom(),
        IF(v_Where = '', '', CONCAT(' WHERE ', v_Where)),
        IF(v_OrderBy IS NULL OR v_GroupBy = '', '', CONCAT(' GROUP BY ', v_GroupBy)),
        IF(v_Having = '', '', CONCAT(' HAVING ', v_Having)),
        ' ORDER BY ', COALESCE(v_OrderBy, 'Observances.ObservanceTime DESC'),
        IF("@TopN" > 0, ' LIMIT ?', ''));
    PREPARE iss_obs_stmt FROM @iss_obs_sql;
    IF "@TopN" > 0 THEN
        EXECUTE iss_obs_stmt USING "@TopN";
    ELSE
        EXECUTE iss_obs_stmt;
    END IF;
    SET "@NumRows" = FOUND_ROWS();
    DEALLOCATE PREPARE iss_obs_stmt;
END
GO
SET SESSION sql_mode = @iss_sql_mode
GO
