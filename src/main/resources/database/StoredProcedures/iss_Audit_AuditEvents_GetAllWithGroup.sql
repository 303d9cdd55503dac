-- The audited actions (audit.AuditConstant, the AuditEventCMDID of AuditTrail) with the group each is set in:
-- AuditEventCMDID, name, group name, by group and name.
-- Callers: db.ReportHandler.getAllActivityTypes (ReportBroker: the audit report's activity types,
-- console.report.parameters.AuditEventsParameterComponent)
CREATE PROCEDURE iss_Audit_AuditEvents_GetAllWithGroup ()
BEGIN
    SELECT ae.AuditEventCMDID, ae.AuditEventName, ae.AuditEventGroup
        FROM AuditEvent ae
        ORDER BY ae.AuditEventGroup, ae.AuditEventName, ae.AuditEventCMDID;
END
GO
