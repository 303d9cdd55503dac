-- Returns the install mode of the site (Recommended or Express), kept as the site attribute InstallMode.
-- Callers: server.ServerUtils (type of install)
CREATE PROCEDURE iss_Health_InstallMode_Get ()
BEGIN
    SELECT AttributeValue AS InstallMode FROM Version WHERE AttributeName = 'InstallMode';
END
GO
