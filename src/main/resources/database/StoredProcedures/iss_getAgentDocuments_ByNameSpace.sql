-- Returns the documents the agents sent up (PolicyDocumentCollection) for a namespace and schema version:
-- guid (the agent's), Namespace, BinaryDataID, checksum.
-- Callers: cas.CASDbPollThread.getADSPolicyNameFiles (reads columns 3 and 4)
CREATE PROCEDURE iss_getAgentDocuments_ByNameSpace (IN p_Namespace VARCHAR(255), IN p_SchemaVersion VARCHAR(255))
BEGIN
    SELECT pdc.guid, n.Namespace, pdc.BinaryDataID, b.checksum
    FROM PolicyDocumentCollection pdc
    JOIN Namespace n ON n.NamespaceID = pdc.NamespaceID
    JOIN BinaryData b ON b.binaryDataId = pdc.BinaryDataID
    WHERE n.Namespace = p_Namespace AND pdc.schemaVersion = p_SchemaVersion
    ORDER BY pdc.BinaryDataID;
END
GO
