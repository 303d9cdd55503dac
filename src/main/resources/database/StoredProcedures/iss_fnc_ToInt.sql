-- Returns its argument as INT. MariaDB gives COUNT, SUM and comparisons the type BIGINT, which the callers read as
-- Integer (DBResultSet.getInt casts the column's object); the procedures pass such columns through this function.
CREATE FUNCTION iss_fnc_ToInt (
    p_Value BIGINT)
RETURNS INT DETERMINISTIC
BEGIN
    RETURN p_Value;
END
GO
