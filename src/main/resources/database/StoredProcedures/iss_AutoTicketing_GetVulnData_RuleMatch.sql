-- Hands on the tickets that auto-ticketing created for vulnerabilities matching the enabled rules of their group
-- and that were not handed on yet: ticket id and revision; they are marked handed on.
-- Callers: db.TicketingHandler.getAutoTicketRuleMatchResult (the auto-ticketing timer)
CREATE PROCEDURE iss_AutoTicketing_GetVulnData_RuleMatch ()
BEGIN
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_AutoTicket (TicketID INT NOT NULL, RevisionID INT NOT NULL);
    DELETE FROM tmp_AutoTicket;
    INSERT INTO tmp_AutoTicket (TicketID, RevisionID)
        SELECT t.TicketID, t.RevisionID
            FROM Ticket t JOIN AutoTicketRule r ON r.GroupID = t.GroupID AND r.RuleName = t.AutoTicketRuleName
            WHERE t.HandedOn = 0 AND t.Deleted = 0 AND r.Enabled = 1;
    UPDATE Ticket t JOIN tmp_AutoTicket a ON a.TicketID = t.TicketID SET t.HandedOn = 1;
    SELECT TicketID, RevisionID FROM tmp_AutoTicket ORDER BY TicketID;
    DROP TEMPORARY TABLE tmp_AutoTicket;
END
GO
