-- Cancels every command job that a user scheduled (the user's principal id being the last of the action's
-- PrincipalIDList): the pending jobs are cancelled and the actions deleted, so that the sensor controller runs none
-- of them again.
-- Callers: db.ActionDetailsDAO.deleteUserSpecificCommandJobs (CommandBroker.cancelAllPendingJobs: the user deletion
-- of console.ManageUserEmailsPanel)
CREATE PROCEDURE iss_CommandJobs_CancelAll (
    IN p_PrincipalID INT)
BEGIN
    UPDATE ActionJob aj
        JOIN ActionDetails ad ON ad.ActionDetailsID = aj.ActionDetailsID
        SET aj.JobState = 3, aj.LastModifiedAt = UTC_TIMESTAMP(3)
        WHERE ad.Deleted = 0
          AND aj.JobState = 6
          AND SUBSTRING_INDEX(ad.PrincipalIDList, ',', -1) = CAST(p_PrincipalID AS CHAR);
    UPDATE ActionDetails
        SET Deleted = 1, LastModifiedAt = UTC_TIMESTAMP(3)
        WHERE Deleted = 0
          AND SUBSTRING_INDEX(PrincipalIDList, ',', -1) = CAST(p_PrincipalID AS CHAR);
END
GO
