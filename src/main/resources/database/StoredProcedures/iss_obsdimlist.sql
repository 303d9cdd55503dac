-- The values of an analysis column (its display name, ObservanceColumn.DisplayName) that its list filters offer, each
-- with its id (the value of its FilterColName, or -1 where the column has no id column). First result, one row: the
-- number of values; second result: the values (id, value) in the order of the values. The lookup tables give the
-- severities, observance types, vulnerability statuses and site filters; the other columns, the values that the
-- events hold. The aggregate and date columns have none. p_NumRows: the number of values; p_FilterColName: the
-- column's FilterColName.
-- Callers: server.database.DatabaseAnalysisReader.readValuesByDimension (AnalysisBroker, the filters of the
-- console's and the web console's analysis)
CREATE PROCEDURE iss_obsdimlist (
    IN p_ColumnName VARCHAR(255),
    INOUT p_NumRows INT,
    INOUT p_FilterColName VARCHAR(255))
BEGIN
    DECLARE v_Qualified VARCHAR(255);
    DECLARE v_Filter VARCHAR(255);
    DECLARE v_Category INT;

    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_DimList (
        ID INT NOT NULL, Value VARCHAR(1024), KEY IX_DimList_Value (Value));
    DELETE FROM tmp_DimList;

    SELECT QualifiedColName, FilterColName, FilterCategory INTO v_Qualified, v_Filter, v_Category
        FROM ObservanceColumn WHERE DisplayName = p_ColumnName;
    SET p_FilterColName = v_Filter;

    IF p_ColumnName = 'Severity' THEN
        INSERT INTO tmp_DimList (ID, Value) SELECT SeverityID, SeverityDesc FROM Severity;
    ELSEIF p_ColumnName = 'Observance Type' THEN
        INSERT INTO tmp_DimList (ID, Value) SELECT ObservanceType, ObservanceTypeDesc FROM ObservanceType;
    ELSEIF p_ColumnName IN ('Vulnerability Status', 'Last Vulnerability Status') THEN
        INSERT INTO tmp_DimList (ID, Value) SELECT VulnStatus, VulnStatusDesc FROM VulnStatus;
    ELSEIF p_ColumnName = 'Category Name' THEN
        INSERT INTO tmp_DimList (ID, Value) SELECT SiteFilterID, SiteFilterName FROM SiteFilter;
    ELSEIF v_Qualified IS NOT NULL AND v_Category NOT IN (1, 4, 5, 9)
            AND v_Qualified NOT REGEXP '^(SUM|COUNT|MIN|MAX)[(]' THEN
        -- the expressions are those of the ObservanceColumn row, not the text of the caller
        SET @iss_dim_sql = CONCAT('INSERT INTO tmp_DimList (ID, Value) SELECT DISTINCT ',
            IF(v_Filter = v_Qualified OR v_Filter REGEXP '^(SUM|COUNT|MIN|MAX)[(]', '-1', v_Filter), ', ', v_Qualified,
            iss_fnc_AnalysisFrom(), ' WHERE ', v_Qualified, ' IS NOT NULL');
        PREPARE iss_dim_stmt FROM @iss_dim_sql;
        EXECUTE iss_dim_stmt;
        DEALLOCATE PREPARE iss_dim_stmt;
    END IF;

    SELECT COUNT(*) INTO p_NumRows FROM tmp_DimList;
    SELECT p_NumRows AS NumRows;
    SELECT ID, Value FROM tmp_DimList ORDER BY Value, ID;
END
GO
