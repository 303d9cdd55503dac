-- The path of a group from the root of its tree, the names joined by the delimiter (e.g. Site/Servers/Web);
-- one row, one column. No row for a group that does not exist.
-- Callers: ccengine.applicationdata.Group.getGroupPath (the audit entries of group and host changes)
CREATE PROCEDURE iss_GetGroupPath (
    IN p_GroupID INT,
    IN p_Delimiter VARCHAR(10))
BEGIN
    DECLARE v_Path VARCHAR(4000);
    DECLARE v_Name VARCHAR(255);
    DECLARE v_Parent INT;
    DECLARE v_Depth INT DEFAULT 0;

    SELECT GroupName, ParentGroupID INTO v_Name, v_Parent FROM Groups WHERE GroupID = p_GroupID;
    IF v_Name IS NOT NULL THEN
        SET v_Path = v_Name;
        -- the depth bound guards against a loop in the parent links
        WHILE v_Parent IS NOT NULL AND v_Depth < 100 DO
            SET v_Name = NULL;
            SELECT GroupName, ParentGroupID INTO v_Name, v_Parent FROM Groups WHERE GroupID = v_Parent;
            IF v_Name IS NULL THEN
                SET v_Parent = NULL;
            ELSE
                SET v_Path = CONCAT(v_Name, COALESCE(p_Delimiter, '/'), v_Path);
            END IF;
            SET v_Depth = v_Depth + 1;
        END WHILE;
        SELECT v_Path AS GroupPath;
    END IF;
END
GO
