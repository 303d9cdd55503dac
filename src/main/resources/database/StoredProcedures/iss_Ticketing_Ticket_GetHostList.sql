-- The tickets of one ticketing provider that name a host (TicketHost) of a host query: p_RangeSQL, the SQL condition
-- that util.IpComponentSqlVisitor builds for the IP ranges (on Hosts.HostIPNbr, Hosts.IPv6High, Hosts.IPv6Low), or
-- p_SingleIPs, the comma list of single IPv4 numbers (a host matches either; both empty or NULL: any host). The
-- columns of iss_Ticketing_TicketBrief_Get, newest first, rows p_RowStart to p_RowStart + p_RowCount - 1 (NULL: all).
-- Callers: db.TicketingHandler.getTicketsByHostList (TicketingBroker.getTicketsByHostList: the Tickets view of
-- a host query)
CREATE PROCEDURE iss_Ticketing_Ticket_GetHostList (
    IN p_RangeSQL VARCHAR(8000),
    IN p_SingleIPs VARCHAR(8000),
    IN p_RowStart INT,
    IN p_RowCount INT,
    IN p_ProviderID INT)
BEGIN
    SET @tgh_RangeSQL = NULLIF(p_RangeSQL, '');
    SET @tgh_SingleIPs = REPLACE(NULLIF(p_SingleIPs, ''), ' ', '');
    SET @tgh_ProviderID = p_ProviderID;
    CREATE TEMPORARY TABLE IF NOT EXISTS tmp_TicketScope (TicketID INT NOT NULL, PRIMARY KEY (TicketID));
    DELETE FROM tmp_TicketScope;
    SET @tgh_SQL = CONCAT(
        'INSERT INTO tmp_TicketScope (TicketID) ',
        'SELECT DISTINCT t.TicketID FROM Ticket t ',
        '  JOIN TicketHost th ON th.TicketID = t.TicketID ',
        '  JOIN (SELECT ni.NetworkInterfaceID, CAST(ni.IPV4Nbr AS DECIMAL(20,0)) AS HostIPNbr, ni.IPv6High, ni.IPv6Low ',
        '          FROM NetworkInterface ni) Hosts ON Hosts.NetworkInterfaceID = th.NetworkInterfaceID ',
        ' WHERE t.Deleted = 0 AND t.ProviderID = ? AND ',
        IF(@tgh_RangeSQL IS NULL AND @tgh_SingleIPs IS NULL, '1 = 1',
           CONCAT('((', COALESCE(@tgh_RangeSQL, '1 = 0'), ') OR FIND_IN_SET(Hosts.HostIPNbr, @tgh_SingleIPs) > 0)')));
    PREPARE tgh_Statement FROM @tgh_SQL;
    EXECUTE tgh_Statement USING @tgh_ProviderID;
    DEALLOCATE PREPARE tgh_Statement;
    CALL iss_Ticketing_TicketBrief_Get(p_RowStart, p_RowCount);
END
GO
