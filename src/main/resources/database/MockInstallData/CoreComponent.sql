-- The components an install registers on this host: the sensor controller's core component (role 10) and the site
-- database's component (role 9) on the local address, which the controller loads as its own (ccengine
-- IssComponentFactory, SetupThread).
INSERT INTO NetworkInterface (IPV4Address, IPV4Nbr) VALUES ('127.0.0.1', 2130706433)
GO
INSERT INTO Component (GUID, RoleID, sensorName, version, status, NetworkInterfaceID, LastModifiedAt)
VALUES (UUID(), 10, 'SiteProtector Core', '2.0', 7, LAST_INSERT_ID(), UTC_TIMESTAMP(3))
GO
INSERT INTO Component (GUID, RoleID, sensorName, version, status, NetworkInterfaceID, LastModifiedAt)
SELECT UUID(), 9, 'SiteProtector Database', '2.0', 7, NetworkInterfaceID, UTC_TIMESTAMP(3)
    FROM NetworkInterface WHERE IPV4Address = '127.0.0.1'
GO
