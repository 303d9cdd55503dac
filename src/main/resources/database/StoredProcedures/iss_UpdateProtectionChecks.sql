-- Replaces the protection checks of type p_CheckType by the tag names of p_TagList (separated by p_Delimiter).
-- Callers: db.ProtectionChecksDAO.saveNewProtectionChecks (GroupBroker.updateRiskIndex; type 'S': the risk index
-- file of server.RiskIndexManager and the download of ccengine.applicationdata.ExternCataStrophicIndex)
CREATE PROCEDURE iss_UpdateProtectionChecks (
    IN p_TagList LONGTEXT,
    IN p_Delimiter VARCHAR(10),
    IN p_CheckType CHAR(1))
BEGIN
    DELETE FROM ProtectionChecks WHERE CheckType = p_CheckType;
    CALL iss_AddProtectionChecks(p_TagList, p_Delimiter, p_CheckType);
END
GO
