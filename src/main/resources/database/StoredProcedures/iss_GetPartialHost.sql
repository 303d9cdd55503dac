-- A host (network interface) in its eight first columns: id, DNS name, NetBIOS name and domain, OS name, IPv4
-- number, IPv6 high and low halves.
-- Callers: server.database.HostHandler.read(int) (GroupBroker.getHost: the checks of a ticket's hosts and agents)
CREATE PROCEDURE iss_GetPartialHost (
    IN p_NetworkInterfaceID INT)
BEGIN
    SELECT ni.NetworkInterfaceID, dns.DNSName, a.Hostname, a.Domain, a.OSName, ni.IPV4Nbr, ni.IPv6High, ni.IPv6Low
        FROM NetworkInterface ni
        LEFT JOIN DNS dns ON dns.DNSID = ni.DNSID
        LEFT JOIN Asset a ON a.AssetID = ni.AssetID
        WHERE ni.NetworkInterfaceID = p_NetworkInterfaceID;
END
GO
