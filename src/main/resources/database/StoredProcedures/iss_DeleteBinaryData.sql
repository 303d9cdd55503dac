-- Deletes a binary data row.
-- Callers: db.BinaryDataDAO.delete (CommandBroker.deleteBinaryData)
CREATE PROCEDURE iss_DeleteBinaryData (
    IN p_BinaryDataID INT)
BEGIN
    DELETE FROM BinaryData WHERE binaryDataId = p_BinaryDataID;
END
GO
