-- Settings of the database that DBInstaller has just created (the connection uses it):
-- Unicode text, compared without case as the programs expect.
ALTER DATABASE CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci
GO
