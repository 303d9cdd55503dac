-- The purge settings of the database (RSDBOptions) as the policy document of the server properties' "Database
-- Maintenance" sheet: one row, one column, the document; each setting an element of its name holding its value.
-- Callers: server.database.DatabaseHandler.getDBOptions (GroupBroker.getDBOptions)
CREATE PROCEDURE iss_GetAllRSDBOptions_xmldoc ()
BEGIN
    SELECT CONCAT('<?xml version="1.0" encoding="UTF-8"?>',
            '<policy xmlns="http://www.talvomex.net/cml/SiteProtector/DatabaseMaintenance" schema-version="1.0.0">',
            GROUP_CONCAT('<', OptionName, '>',
                REPLACE(REPLACE(REPLACE(COALESCE(OptionValue, ''), '&', '&amp;'), '<', '&lt;'), '>', '&gt;'),
                '</', OptionName, '>' ORDER BY OptionName SEPARATOR ''),
            '</policy>') AS OptionsDocument
        FROM RSDBOptions;
END
GO
