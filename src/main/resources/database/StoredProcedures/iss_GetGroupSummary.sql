-- The summary of a group for the Web Console's summary page: the same arguments and results as iss_GroupSummary_Get
-- (the group with its host count, active and inactive agents; the legacy policies of its roles).
-- Callers: server.database.GroupHandler.getWebPortalGroupSummaryFor (web.actions.SummaryAction)
CREATE PROCEDURE iss_GetGroupSummary (
    IN p_GroupID INT,
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_SubTree VARCHAR(1))
BEGIN
    CALL iss_GroupSummary_Get(p_GroupID, p_PrincipalIDs, p_SubTree);
END
GO
