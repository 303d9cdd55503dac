-- Deletes a legacy policy: the row is kept, marked deleted (the actions and agents that name it keep its id).
-- Callers: db.LegacyPolicyDAO.delete (RepositoryItemDAO.delete: CommandBroker.deleteRepositoryItem)
CREATE PROCEDURE Iss_DeletePolicy (
    IN p_PolicyID INT)
BEGIN
    UPDATE Policy SET Deleted = 1, LastModifiedAt = UTC_TIMESTAMP(3) WHERE PolicyID = p_PolicyID;
END
GO
