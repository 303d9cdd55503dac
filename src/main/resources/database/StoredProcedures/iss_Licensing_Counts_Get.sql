-- Returns the components that are not deleted, counted by role, model and licensing model:
-- RoleID, ModelDesc, LicensingModel, Quantity (INT columns, as licensing.InstanceUnitCounterCache reads them).
-- Callers: licensing.InstanceUnitCounterCache (db.IssComponentDAO.countComponentsByRole: sensor controller
-- SPManagementLicensingRefresher)
CREATE PROCEDURE iss_Licensing_Counts_Get ()
BEGIN
    DROP TEMPORARY TABLE IF EXISTS tmp_LicensingCounts;
    CREATE TEMPORARY TABLE tmp_LicensingCounts (RoleID INT, ModelDesc VARCHAR(1024), LicensingModel INT, Quantity INT);
    INSERT INTO tmp_LicensingCounts (RoleID, ModelDesc, LicensingModel, Quantity)
        SELECT RoleID, ModelDesc, LicensingModel, COUNT(*)
        FROM Component
        WHERE Deleted = 0
        GROUP BY RoleID, ModelDesc, LicensingModel;
    SELECT RoleID, ModelDesc, LicensingModel, Quantity FROM tmp_LicensingCounts ORDER BY RoleID;
    DROP TEMPORARY TABLE tmp_LicensingCounts;
END
GO
