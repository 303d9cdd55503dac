-- The ids of every component (not deleted) that the site manages, whatever the user.
-- Callers: ccengine.applicationdata.Group.getAllComponentIDs() (sensor controller: ScheduleFactory)
CREATE PROCEDURE iss_Component_ManagedComponent_GetAll ()
BEGIN
    SELECT ComponentID FROM Component WHERE Deleted = 0 ORDER BY ComponentID;
END
GO
