-- Whether the command jobs of an action type are in use: 'Active' when one started in the last p_Days days, else
-- 'Inactive'.
-- Callers: licensing.ReportingUnitCounter (action type 25)
CREATE PROCEDURE iss_Licensing_Usage_ByActionType_Get (
    IN p_ActionType INT,
    IN p_Days INT)
BEGIN
    SELECT CASE WHEN EXISTS (SELECT 1 FROM ActionJob aj JOIN ActionDetails ad ON ad.ActionDetailsID = aj.ActionDetailsID
                                 WHERE ad.ActionType = p_ActionType
                                   AND aj.JobStartDateTime >= UTC_TIMESTAMP(3) - INTERVAL p_Days DAY)
                THEN 'Active' ELSE 'Inactive' END AS JobStatus;
END
GO
