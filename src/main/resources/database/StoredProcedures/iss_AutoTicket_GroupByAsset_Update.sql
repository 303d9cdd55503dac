-- Sets whether the auto-ticketing rules of a group make one ticket an asset (1) or one a vulnerability (0).
-- Callers: db.TicketingHandler.updateGroupByAsset (TicketingBroker.updateGroupByAssetForAutoTicketRule)
CREATE PROCEDURE iss_AutoTicket_GroupByAsset_Update (
    IN p_GroupID INT,
    IN p_GroupByAsset INT)
BEGIN
    UPDATE AutoTicketRule SET GroupByAsset = p_GroupByAsset WHERE GroupID = p_GroupID;
END
GO
