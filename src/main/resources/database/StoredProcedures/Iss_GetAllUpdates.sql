-- The updates that this site knows of: tag, type, major and minor version, year/point release, build, command
-- line, file.
-- Callers: server.database.UpdatesHandler.readAll, readAllV2 (VersionBroker: the updates of the application server)
CREATE PROCEDURE Iss_GetAllUpdates ()
BEGIN
    SELECT UpdateTag, UpdateType, MajorVersion, MinorVersion, YearPointRelease, BuildNumber, UpdateCmdLine, UpdateFile
    FROM Updates
    ORDER BY UpdateTag;
END
GO
