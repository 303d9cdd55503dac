-- Records a score category of the IP reputation metadata; one already recorded stays as it is.
-- Callers: ccengine.applicationdata.DCAMetadataUpdater.updateIPRCategories (each category of type "score")
CREATE PROCEDURE iss_AddIPRCategory (
    IN p_CategoryID INT)
BEGIN
    INSERT IGNORE INTO IPRCategory (CategoryID) VALUES (p_CategoryID);
END
GO
