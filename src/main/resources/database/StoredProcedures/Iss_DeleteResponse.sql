-- Deletes a response: the row is kept, marked deleted (the actions and agents that name it keep its id).
-- Callers: db.ResponseDAO.delete (RepositoryItemDAO.delete: CommandBroker.deleteRepositoryItem)
CREATE PROCEDURE Iss_DeleteResponse (
    IN p_ResponseID INT)
BEGIN
    UPDATE Response SET Deleted = 1, LastModifiedAt = UTC_TIMESTAMP(3) WHERE ResponseID = p_ResponseID;
END
GO
