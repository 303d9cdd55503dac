-- Returns the health document (namespace .../CommonDocuments/AgentHealthDetails) that each of the components
-- reported, the newest one a component: PolicyDocumentCollectionID, GUID, the document (BinaryData value),
-- ComponentID. p_ComponentIDs: one component id or a comma list of them.
-- Callers: db.AgentHandler.getHealthDocument, computeComponentHealthStatusStates
CREATE PROCEDURE iss_Health_Document_Get (
    IN p_ComponentIDs VARCHAR(4000))
BEGIN
    SELECT pdc.PolicyDocumentCollectionID, pdc.guid, bd.value, c.ComponentID
        FROM Component c
        JOIN PolicyDocumentCollection pdc ON pdc.guid = c.GUID
        JOIN Namespace n ON n.NamespaceID = pdc.NamespaceID
        JOIN BinaryData bd ON bd.binaryDataId = pdc.BinaryDataID
        WHERE FIND_IN_SET(c.ComponentID, REPLACE(p_ComponentIDs, ' ', '')) > 0
          AND n.Namespace = 'http://www.talvomex.net/cml/CommonDocuments/AgentHealthDetails'
          AND pdc.PolicyDocumentCollectionID = (SELECT MAX(p2.PolicyDocumentCollectionID)
              FROM PolicyDocumentCollection p2 WHERE p2.guid = pdc.guid AND p2.NamespaceID = pdc.NamespaceID)
        ORDER BY c.ComponentID;
END
GO
