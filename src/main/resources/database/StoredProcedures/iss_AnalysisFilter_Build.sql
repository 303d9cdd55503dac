-- Turns the filter list of an analysis query (entity.DefaultFilterSQLVisitorImpl and its IP and date visitors) into
-- the WHERE and HAVING conditions of the query that iss_fastobssqlbuilder runs. The list holds conditions separated
-- by p_Delimiter, all of which must hold; "(" and ")" alone enclose a group, and "*" joins alternatives (OR). Each
-- condition names columns by the expressions of the ObservanceColumn rows (QualifiedColName or FilterColName), which
-- alone are taken into the query text, with the operators and keywords of SQL comparisons (=, !=, <>, <, >, <=, >=,
-- IN, NOT, LIKE, BETWEEN, AND, OR, IS, NULL); anything else is refused. The values (quoted texts and numbers) are
-- not put into the text: each is set, through a prepared SET ... USING, into a user variable @iss_fv<n> that the
-- conditions name in its place (a date written yyyyMMdd HH:mm:ss as yyyy-MM-dd HH:mm:ss). Conditions on the aggregate columns (SUM, COUNT, MIN, MAX) go to p_Having, the
-- others to p_Where; either is an empty text when there is none.
-- Callers: iss_fastobssqlbuilder, iss_FastSDSQLBuilder, iss_SDSQLBuilder, iss_ClearObservance,
-- iss_Ticketing_SensorDataScope_Fill
CREATE PROCEDURE iss_AnalysisFilter_Build (
    IN p_FilterList TEXT,
    IN p_Delimiter VARCHAR(10),
    OUT p_Where TEXT,
    OUT p_Having TEXT)
BEGIN
    DECLARE v_Delimiter VARCHAR(10) DEFAULT COALESCE(NULLIF(p_Delimiter, ''), '|');
    DECLARE v_Rest TEXT DEFAULT COALESCE(p_FilterList, '');
    DECLARE v_Segment TEXT;
    DECLARE v_At INT;
    DECLARE v_Text TEXT;
    DECLARE v_Aggregate INT;
    DECLARE v_InGroup INT DEFAULT 0;
    DECLARE v_Group TEXT DEFAULT '';
    DECLARE v_GroupAggregate INT DEFAULT 0;
    DECLARE v_Condition TEXT;
    DECLARE v_Pos INT;
    DECLARE v_Len INT;
    DECLARE v_Char VARCHAR(1);
    DECLARE v_Value TEXT;
    DECLARE v_Word VARCHAR(255);
    DECLARE v_Expr VARCHAR(255);
    DECLARE v_ExprAggregate INT;
    DECLARE v_Count INT DEFAULT 0;

    SET p_Where = '';
    SET p_Having = '';

    -- the column expressions that a condition may name
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_AnalysisExpr (
        Expr VARCHAR(255) NOT NULL, IsAggregate INT NOT NULL, PRIMARY KEY (Expr));
    DELETE FROM tmp_AnalysisExpr;
    INSERT IGNORE INTO tmp_AnalysisExpr (Expr, IsAggregate)
        SELECT QualifiedColName, QualifiedColName REGEXP '^(SUM|COUNT|MIN|MAX)[(]' FROM ObservanceColumn
        UNION
        SELECT FilterColName, FilterColName REGEXP '^(SUM|COUNT|MIN|MAX)[(]' FROM ObservanceColumn;

    segments: LOOP
        IF v_Rest IS NULL THEN
            LEAVE segments;
        END IF;
        SET v_At = LOCATE(v_Delimiter, v_Rest);
        IF v_At = 0 THEN
            SET v_Segment = TRIM(v_Rest);
            SET v_Rest = NULL;
        ELSE
            SET v_Segment = TRIM(LEFT(v_Rest, v_At - 1));
            SET v_Rest = SUBSTRING(v_Rest, v_At + CHAR_LENGTH(v_Delimiter));
        END IF;

        IF v_Segment = '(' THEN
            SET v_InGroup = 1;
            SET v_Group = '';
            SET v_GroupAggregate = 0;
        ELSEIF v_Segment = ')' THEN
            SET v_InGroup = 0;
            IF v_Group <> '' THEN
                IF v_GroupAggregate = 1 THEN
                    SET p_Having = CONCAT(p_Having, IF(p_Having = '', '', ' AND '), '(', v_Group, ')');
                ELSE
                    SET p_Where = CONCAT(p_Where, IF(p_Where = '', '', ' AND '), '(', v_Group, ')');
                END IF;
            END IF;
        ELSEIF v_Segment <> '' THEN
            -- one condition: its tokens, checked and copied, the values replaced by their variables
            SET v_Text = '';
            SET v_Aggregate = 0;
            SET v_Pos = 1;
            SET v_Len = CHAR_LENGTH(v_Segment);
            tokens: WHILE v_Pos <= v_Len DO
                SET v_Char = SUBSTRING(v_Segment, v_Pos, 1);
                IF v_Char IN (' ', '\t', '\r', '\n') THEN
                    SET v_Pos = v_Pos + 1;
                ELSEIF v_Char = '''' THEN
                    SET v_Value = '';
                    SET v_Pos = v_Pos + 1;
                    quoted: LOOP
                        IF v_Pos > v_Len THEN
                            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Analysis filter: unterminated text';
                        END IF;
                        SET v_Char = SUBSTRING(v_Segment, v_Pos, 1);
                        IF v_Char = '''' THEN
                            IF SUBSTRING(v_Segment, v_Pos + 1, 1) = '''' THEN
                                SET v_Value = CONCAT(v_Value, '''');
                                SET v_Pos = v_Pos + 2;
                            ELSE
                                SET v_Pos = v_Pos + 1;
                                LEAVE quoted;
                            END IF;
                        ELSE
                            SET v_Value = CONCAT(v_Value, v_Char);
                            SET v_Pos = v_Pos + 1;
                        END IF;
                    END LOOP;
                    -- the dates of the callers (GMTTimestamp.getUniversalDBFormatString: yyyyMMdd HH:mm:ss) as MariaDB reads them
                    IF v_Value REGEXP '^[0-9]{8} [0-9]{2}:[0-9]{2}:[0-9]{2}$' THEN
                        SET v_Value = DATE_FORMAT(STR_TO_DATE(v_Value, '%Y%m%d %H:%i:%s'), '%Y-%m-%d %H:%i:%s');
                    END IF;
                    SET v_Count = v_Count + 1;
                    SET @iss_fv_sql = CONCAT('SET @iss_fv', v_Count, ' = ?');
                    PREPARE iss_fv_stmt FROM @iss_fv_sql;
                    EXECUTE iss_fv_stmt USING v_Value;
                    DEALLOCATE PREPARE iss_fv_stmt;
                    SET v_Text = CONCAT(v_Text, ' @iss_fv', v_Count);
                ELSEIF v_Char REGEXP '[0-9]' THEN
                    SET v_Value = REGEXP_SUBSTR(SUBSTRING(v_Segment, v_Pos), '^[0-9]+([.][0-9]+)?');
                    SET v_Pos = v_Pos + CHAR_LENGTH(v_Value);
                    SET v_Count = v_Count + 1;
                    SET @iss_fv_sql = CONCAT('SET @iss_fv', v_Count, ' = ?');
                    PREPARE iss_fv_stmt FROM @iss_fv_sql;
                    EXECUTE iss_fv_stmt USING v_Value;
                    DEALLOCATE PREPARE iss_fv_stmt;
                    SET v_Text = CONCAT(v_Text, ' @iss_fv', v_Count);
                ELSE
                    -- the longest column expression that starts here and is not followed by more of a name
                    SET v_Expr = NULL;
                    SELECT Expr, IsAggregate INTO v_Expr, v_ExprAggregate
                        FROM tmp_AnalysisExpr
                        WHERE Expr = SUBSTRING(v_Segment, v_Pos, CHAR_LENGTH(Expr))
                          AND SUBSTRING(v_Segment, v_Pos + CHAR_LENGTH(Expr), 1) NOT REGEXP '[A-Za-z0-9_.]'
                        ORDER BY CHAR_LENGTH(Expr) DESC
                        LIMIT 1;
                    IF v_Expr IS NOT NULL THEN
                        SET v_Text = CONCAT(v_Text, ' ', v_Expr);
                        SET v_Pos = v_Pos + CHAR_LENGTH(v_Expr);
                        IF v_ExprAggregate = 1 THEN
                            SET v_Aggregate = 1;
                        END IF;
                    ELSEIF v_Char REGEXP '[A-Za-z]' THEN
                        SET v_Word = UPPER(REGEXP_SUBSTR(SUBSTRING(v_Segment, v_Pos, 255), '^[A-Za-z_][A-Za-z0-9_.]*'));
                        IF v_Word NOT IN ('IN', 'NOT', 'LIKE', 'BETWEEN', 'AND', 'OR', 'IS', 'NULL') THEN
                            SET @iss_fv_error = CONCAT('Analysis filter: unknown name ', LEFT(v_Word, 100));
                            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = @iss_fv_error;
                        END IF;
                        SET v_Text = CONCAT(v_Text, ' ', v_Word);
                        SET v_Pos = v_Pos + CHAR_LENGTH(v_Word);
                    ELSEIF v_Char IN ('(', ')', ',') THEN
                        SET v_Text = CONCAT(v_Text, ' ', v_Char);
                        SET v_Pos = v_Pos + 1;
                    ELSEIF v_Char = '*' THEN
                        SET v_Text = CONCAT(v_Text, ' OR');
                        SET v_Pos = v_Pos + 1;
                    ELSEIF v_Char IN ('=', '!', '<', '>') THEN
                        SET v_Word = REGEXP_SUBSTR(SUBSTRING(v_Segment, v_Pos, 2), '^[=!<>]+');
                        IF v_Word NOT IN ('=', '!=', '<>', '<', '>', '<=', '>=') THEN
                            SET v_Word = v_Char;
                            IF v_Word = '!' THEN
                                SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Analysis filter: unknown operator';
                            END IF;
                        END IF;
                        SET v_Text = CONCAT(v_Text, ' ', v_Word);
                        SET v_Pos = v_Pos + CHAR_LENGTH(v_Word);
                    ELSE
                        SET @iss_fv_error = CONCAT('Analysis filter: unexpected character ', v_Char);
                        SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = @iss_fv_error;
                    END IF;
                END IF;
            END WHILE tokens;

            SET v_Condition = CONCAT('(', TRIM(v_Text), ')');
            IF v_InGroup = 1 THEN
                SET v_Group = CONCAT(v_Group, IF(v_Group = '', '', ' AND '), v_Condition);
                IF v_Aggregate = 1 THEN
                    SET v_GroupAggregate = 1;
                END IF;
            ELSEIF v_Aggregate = 1 THEN
                SET p_Having = CONCAT(p_Having, IF(p_Having = '', '', ' AND '), v_Condition);
            ELSE
                SET p_Where = CONCAT(p_Where, IF(p_Where = '', '', ' AND '), v_Condition);
            END IF;
        END IF;
    END LOOP segments;
END
GO
