-- The ticketing options that the application server reads at its start and on its timers (TicketingResponseManager,
-- AbstractTicketingResponseScheduler: intervals in hours; TicketingHandler), with their defaults. The e-mail
-- responses are off until an administrator subscribes to them; the templates left out take the defaults in code.
INSERT INTO TicketingConfig (OptionName, ParamDesc, ParamValue, DefaultValue, IsEmailResponse) VALUES
    ('ticketingLatentResponseSchedulerInterval', 'Hours between the checks for latent tickets', '1', '1', 0),
    ('ticketingValidationResponseSchedulerInterval', 'Hours between the checks for system verified tickets', '24', '24', 0),
    ('autoTicketRuleScheduledInterval', 'Hours between the runs of the auto-ticketing rules', '12', '12', 0),
    ('ticketingResponseMaxAttempts', 'Attempts to send a ticket response before it is given up', '5', '5', 0),
    ('ticketingResponseSystemEmailAddress', 'E-mail address the ticket responses are sent from', '<<Full email address used by system>>', '<<Full email address used by system>>', 0),
    ('ticketingResponseSystemEmailServer', 'Mail server the ticket responses are sent through', '', '', 0),
    ('isToNotifyOwnerOnAssignment', 'Notify the owner when a ticket is assigned', 'false', 'false', 1),
    ('isToNotifyOwnerOnStatusChange', 'Notify the owner when the status of a ticket changes', 'false', 'false', 1),
    ('isToNotifyOwnerOnPriorityChange', 'Notify the owner when the priority of a ticket changes', 'false', 'false', 1),
    ('isToNotifyOwnerOnDueDateChange', 'Notify the owner when the due date of a ticket changes', 'false', 'false', 1),
    ('isToNotifyOwnerOnLatent', 'Notify the owner when a ticket is past its due date', 'false', 'false', 1),
    ('isToNotifyCreatorOnStatusChange', 'Notify the creator when the status of a ticket changes', 'false', 'false', 1),
    ('isToNotifyCreatorOnPriorityChange', 'Notify the creator when the priority of a ticket changes', 'false', 'false', 1),
    ('isToNotifyCreatorOnDueDateChange', 'Notify the creator when the due date of a ticket changes', 'false', 'false', 1),
    ('isToNotifyCreatorOnLatent', 'Notify the creator when a ticket is past its due date', 'false', 'false', 1)
GO
-- The native ticketing provider (TicketingProvider.isNativeTicketing: id 1), the active one
INSERT INTO TicketingProvider (ProviderID, Name, Description, ClassName, Active)
    VALUES (1, 'SiteProtector', 'Native ticketing system', NULL, 1)
GO
-- The stock ticket priorities (maximum latency in hours) and statuses
INSERT INTO TicketingPriority (PriorityID, Name, Description, Stock, MaxLatency, Active) VALUES
    (1, 'High', 'Resolve inside of 2 weeks', 1, 336, 1),
    (2, 'Medium', 'Resolve inside of 2 months', 1, 1440, 1),
    (3, 'Low', 'Resolve inside of 6 months', 1, 4320, 1)
GO
INSERT INTO TicketingStatus (StatusID, Name, Description, Stock, Resolved, Purgeable, Active, Working) VALUES
    (1, 'Open', 'The ticket is open', 1, 0, 0, 1, 0),
    (2, 'In Progress', 'The ticket is being worked on', 1, 0, 0, 1, 1),
    (3, 'Closed', 'The ticket is resolved', 1, 1, 1, 1, 0)
GO
-- The stock ticket category, the default of a new ticket (TicketingServiceFacade.getDefaultCustomCategory: id 1);
-- it has no custom fields until an administrator adds some
INSERT INTO TicketingCustomCategory (CustomCategoryID, Name, Description, Active, Stock)
    VALUES (1, 'General', 'Tickets of any kind', 1, 1)
GO
