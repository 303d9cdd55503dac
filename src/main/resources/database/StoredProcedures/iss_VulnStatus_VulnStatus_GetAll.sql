-- The vulnerability statuses of the events with their category: VulnStatus, description, VulnStatusCategoryID,
-- the category's description, by category and status.
-- Callers: db.ReportHandler.getAllVulnStatuses (ReportBroker: the reports' vulnerability status parameter)
CREATE PROCEDURE iss_VulnStatus_VulnStatus_GetAll ()
BEGIN
    SELECT vs.VulnStatus, vs.VulnStatusDesc, vs.VulnStatusCategoryID, vc.VulnStatusCategoryDesc
        FROM VulnStatus vs
        LEFT JOIN VulnStatusCategory vc ON vc.VulnStatusCategoryID = vs.VulnStatusCategoryID
        ORDER BY vs.VulnStatusCategoryID, vs.VulnStatus;
END
GO
