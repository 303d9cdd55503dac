-- Whether ticketing is in use: 'Active' when a ticket was created in the last p_Days days, else 'Inactive'.
-- Callers: licensing.TicketingUnitCounterCache (entitlement compliance counting)
CREATE PROCEDURE iss_Ticketing_Usage_Get (
    IN p_Days INT)
BEGIN
    SELECT CASE WHEN EXISTS (SELECT 1 FROM Ticket WHERE Deleted = 0
                                 AND CreationTime >= UTC_TIMESTAMP(3) - INTERVAL p_Days DAY)
                THEN 'Active' ELSE 'Inactive' END AS TicketStatus;
END
GO
