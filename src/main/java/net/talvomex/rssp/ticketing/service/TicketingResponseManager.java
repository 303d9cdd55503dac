/*
 * Turns ticket events into queued notification e-mails and drives the timers that produce latent,
 * validation and auto-ticketing work. Change and creation triggers are resolved to a stored
 * TicketDetail and expanded into one TicketResponse per enabled, applicable option. Those
 * responses are filtered again against the current configuration and grouped by receiver and
 * e-mail type into TicketResponseWrapperObject instances, which are handed to ResponseProcessor's
 * queue. Due-date changes and new tickets also write tracking rows through TicketingHandler, and
 * the scheduled latent and validation tasks read their job lists from the handler into the same
 * processing path. One lazily created instance holds the handler, the cached configuration
 * parameters and the current scheduler, so an enable call must create the scheduler before the
 * reset and stop paths use it.
 */
package net.talvomex.rssp.ticketing.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletException;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.db.TicketingHandler;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.GeronimoAdapter;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.ticketing.service.entity.MultiTicketUpdateFilter;
import net.talvomex.rssp.ticketing.service.entity.ResponseStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketResponse;
import net.talvomex.rssp.ticketing.service.entity.TicketResponseWrapperObject;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionIdentifier;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigParams;
import net.talvomex.rssp.ticketing.service.entity.TicketingOption;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * TicketingResponseManager Class to optimize and manage the various response modes (latent,
 * validation, on event processing of tickets) Logic : aggregating ticket responses and filter with
 * TicketingOption and TicketingResponse saved in database.
 * 
 */
public class TicketingResponseManager {
    /* Configuration Parameters to keep track of the Subscribed Notification Options */
    private static final String CONFIG_PARAM_NOTIFY_ON_LATENT_TICKET = "LatentTicketNotification";
    /**
     * Category selector passed to getResponseConfigParams to choose the change-notification
     * subject and content keys; it is only compared with equals, never stored.
     */
    private static final String CONFIG_PARAM_NOTIFY_ON_TICKET_CHANGE = "TicketChangeNotification";
    /**
     * Category selector for creation e-mails, used by populateTicketResponseWrapperObject when a
     * response is marked as a new-ticket response.
     */
    private static final String CONFIG_PARAM_NOTIFY_ON_TICKET_CREATE = "TicketCreationNotification";

    /* Database Keys for Configuration Parameters for ticketing response */
    private static final String CONFIG_PARAM_DB_KEY_SYSTEM_EMAIL_ADDRESS = "ticketingResponseSystemEmailAddress"; //$NON-NLS-1$
    /**
     * getSenderAddress treats this value, like null or an empty string, as an unset sender address
     * and replaces it with its fixed fallback.
     */
    private static final String SYSTEM_EMAIL_ADDRESS_NOT_CONFIGURED = "<<Full email address used by system>>"; //$NON-NLS-1$
    /**
     * Keys read from the handler's configuration parameters in getResponseConfigParams. Each
     * subject/content pair serves one e-mail category, and a missing value falls back to the
     * matching DEFAULT_ constant, field by field.
     */
    private static final String CONFIG_PARAM_DB_KEY_LATENT_TICKET_EMAIL_SUBJECT = "ticketingResponseLatentTicketEmailSubject"; //$NON-NLS-1$
    private static final String CONFIG_PARAM_DB_KEY_LATENT_TICKET_EMAIL_CONTENT = "ticketingResponseLatentTicketEmailContent"; //$NON-NLS-1$
    private static final String CONFIG_PARAM_DB_KEY_TICKET_CHANGE_EMAIL_SUBJECT = "ticketingResponseTicketChangeEmailSubject"; //$NON-NLS-1$
    private static final String CONFIG_PARAM_DB_KEY_TICKET_CHANGE_EMAIL_CONTENT = "ticketingResponseTicketChangeEmailContent"; //$NON-NLS-1$
    private static final String CONFIG_PARAM_DB_KEY_TICKET_CREATE_EMAIL_SUBJECT = "ticketingResponseTicketCreateEmailSubject"; //$NON-NLS-1$
    private static final String CONFIG_PARAM_DB_KEY_TICKET_CREATE_EMAIL_CONTENT = "ticketingResponseTicketCreateEmailContent"; //$NON-NLS-1$

    /* Default Email contents for the Ticket Response E-mails */
    private static final String DEFAULT_TICKET_CREATE_EMAIL_SUBJECT = "Ticket Creation Notification"; //$NON-NLS-1$
    /**
     * Default bodies used when the stored content is null. populateTicketResponseWrapperObject
     * appends two newlines and the ticket details after whichever content is chosen.
     */
    private static final String DEFAULT_TICKET_CREATE_EMAIL_CONTENT = "This e-mail has been sent to you by SiteProtector Ticketing Notification System. The following ticket has been created.\n"; //$NON-NLS-1$
    private static final String DEFAULT_TICKET_CHANGE_EMAIL_SUBJECT = "Ticket Change Notification"; //$NON-NLS-1$
    private static final String DEFAULT_TICKET_CHANGE_EMAIL_CONTENT = "This e-mail has been sent to you by SiteProtector Ticketing Notification System. The following ticket has been changed.\n"; //$NON-NLS-1$
    private static final String DEFAULT_TICKET_LATENT_EMAIL_SUBJECT = "Latent Ticket Notification"; //$NON-NLS-1$
    private static final String DEFAULT_TICKET_LATENT_EMAIL_CONTENT = "This e-mail has been sent to you by SiteProtector Ticketing Notification System. The due date has passed for the following ticket(s).\n"; //$NON-NLS-1$

    /* Handler object to retrieve information from database */
    private TicketingHandler ticketingHandler = null;

    /* Secure bundle to retrieve the database credentials */
    private ConfigBundle secureBundle = null;

    /* Static instance */
    private static TicketingResponseManager responseManagerSingleton;

    /* Logger */
    private static Logger log = Logger.getLogger(TicketingResponseManager.class.getName());

    /* Configuration parameters used for implementing the Options (subscribed or not) */
    private TicketingConfigParams configParams;

    List<TicketUser> users;

    /**
     * Set only by enableResponseSchedulers and enableAutoTicketingSchedulers, and each enable call
     * replaces the previous instance. The reset, stop and status methods therefore act on
     * whichever scheduler was created last. It stays null until the first enable, and only the
     * status getters check for that.
     */
    private AbstractTicketingResponseScheduler scheduler;

    /**
     * Static flag reported by trialAutoTicketing, set true at the start of each auto-ticketing run
     * and cleared in its finally block. On the native path it is cleared before the per-ticket
     * loop, so there it covers only the rule match and provider check. On the third-party path it
     * stays true through the whole hand-off.
     */
    private static boolean autoTicketingThreadVerify = false;

    /** Private constructor */
    private TicketingResponseManager() {
        // Database credentials come from the secure config bundle, user name first and then
        // password. If reading them throws ConfigBundleException, the error is only logged and
        // ticketingHandler stays null, so every later handler call on this instance depends on
        // this step.
        try {
            ticketingHandler = new TicketingHandler(getUsername(), getPassword());
        } catch (ConfigBundleException e) {
            log.error(e);
        }
    }

    /**
     * Returns the singleton instance of the TicketResponseManager
     * 
     * @return TicketingResponseManager - singleton instance
     */
    public static TicketingResponseManager getInstance() {
        // Created on the first call; later calls return the same instance, so its cached
        // configParams and scheduler are shared by all callers.
        if (null == responseManagerSingleton) {
            responseManagerSingleton = new TicketingResponseManager();
        }
        return responseManagerSingleton;
    }

    /**
     * Listens to the latent responses timer(scheduler) thread and processes Latent responses
     */
    public void startScheduledLatentResponseTask() {
        /*
         * Retrieve the list of Latent Tickets which were not yet processed for Latent Ticket
         * Notifications.
         */
        processResponse(getLatentResponseJobList());
    }

    /**
     * Reads validation job rows through getValidationResponseJobList and runs them through the
     * same per-option filtering and receiver grouping as change notifications. An empty or failed
     * read ends in no e-mails.
     */
    public void startScheduledValidationResponseTask() {
        /*
         * Retrieve the list of Validation Tickets set to be responded from handler class and sent
         * for responses.
         */
        processResponse(getValidationResponseJobList());
    }

    /**
     * Returns the static autoTicketingThreadVerify flag. It is true only while a
     * startAutoTicketGroupRuleTask run has set it and not yet cleared it.
     */
    public boolean trialAutoTicketing() {
        return autoTicketingThreadVerify;
    }

    /**
     * AutoTicketing Scheduler works in the background
     */
    public void startAutoTicketGroupRuleTask() {
        // Fetches the tickets that match auto-ticket rules, then chooses by the current ticketing
        // provider. For native ticketing, each matched ticket is processed as a brand-new ticket
        // with all five flags true. Otherwise the whole list goes to the broker's third-party
        // creation. EntityNotFoundException, DataAccessException and ServiceException are logged
        // and end the run, and the finally block always clears the flag and logs the end time.
        try {
            autoTicketingThreadVerify = true;
            log.debug("AutoTicketing Schedule Start time in startAutoTicketGroupRuleTask method : "
                    + new Date().toString());
            List<TicketDetail> allTicketDetails = ticketingHandler.getAutoTicketRuleMatchResult();

            boolean booNative = LocalServiceFacade.getServiceFacade().getTicketingBroker().getCurrentTicketingProvider()
                    .isNativeTicketing();
            log.debug("startAutoTicketGroupRuleTask booNative value : " + booNative);
            if (booNative) {
                autoTicketingThreadVerify = false;
                for (int ticketDetailList = 0; ticketDetailList < allTicketDetails.size(); ticketDetailList++) {
                    // A TicketDetail resolves to the TicketBrief overload, which rebuilds a
                    // revision identifier and fetches the ticket again. With isNewTicket true,
                    // createResponseObjList emits at most the owner-assignment response and
                    // records the status-change tracking rows.
                    TicketingResponseManager.getInstance().processResponse(
                            allTicketDetails.get(ticketDetailList), true, true, true, true, true);
                }
            } else {
                // Third-party providers receive the full matched list in one call, and no e-mail
                // responses are built on this path.
                LocalServiceFacade.getServiceFacade().getTicketingBroker()
                        .createThirdPartyAutoTicket(allTicketDetails);
            }
        } catch (EntityNotFoundException e) {
            log.error(" Error in startAutoTicketGroupRuleTask() method :" + e.getMessage());
        } catch (DataAccessException e) {
            log.error(" Error in startAutoTicketGroupRuleTask() method :" + e.getMessage());
        } catch (ServiceException e) {
            log.error(" Error in startAutoTicketGroupRuleTask() method :" + e.getMessage());
        } finally {
            autoTicketingThreadVerify = false;
            log.debug("AutoTicketing Schedule End time in startAutoTicketGroupRuleTask method : "
                    + new Date().toString());
        }

    }

    /**
     * Listens to the triggers from the TicketingService will process the response
     * 
     * @param ticket Ticket
     * @param statusChange boolean value
     * @param responsibilityChange boolean value
     * @param dueDateChange boolean value
     * @param priorityChange boolean value
     * @param isNewTicket boolean value
     */
    public void processResponse(TicketBrief ticket, boolean statusChange, boolean responsibilityChange,
            boolean dueDateChange, boolean priorityChange, boolean isNewTicket) {
        // The inner call is the TicketBrief overload of getTicketDetailFromTicketBrief, which
        // returns a TicketRevisionIdentifier (null for a null brief). This call therefore forwards
        // to the identifier overload below.
        processResponse(getTicketDetailFromTicketBrief(ticket), statusChange, responsibilityChange, dueDateChange,
                priorityChange, isNewTicket);
    }

    /**
     * Listens to the triggers from the TicketingService will process the response
     * 
     * @param ticketIdentifier ticket revision identifier
     * @param statusChange boolean value
     * @param responsibilityChange boolean value
     * @param dueDateChange boolean value
     * @param priorityChange boolean value
     * @param isNewTicket boolean value
     */
    public void processResponse(TicketRevisionIdentifier ticketIdentifier, boolean statusChange,
            boolean responsibilityChange, boolean dueDateChange, boolean priorityChange, boolean isNewTicket) {
        // Builds and processes the responses for this one ticket only, so receiver grouping cannot
        // merge it with other tickets. A null list from createTicketResponseList is ignored by
        // processTicketResponseList.
        processTicketResponseList(createTicketResponseList(ticketIdentifier, statusChange, responsibilityChange,
                dueDateChange, priorityChange, isNewTicket));
    }

    /**
     * Queues a multi ticket update for response processing
     * 
     * @param filter the multi ticket update filter
     */
    public void processResponse(MultiTicketUpdateFilter filter) {
        // No response objects are built here; the filter is only added to PreResponseProcessor's
        // queue.
        PreResponseProcessor.getInstance().addToQueue(filter);
    }

    /**
     * Processes the given list of Ticket Responses
     * 
     * @param responseList List of Ticket Response Details to be processed
     */
    public void processResponse(List<TicketResponse> responseList) {
        // Used for job lists read from the handler. These responses are already built, so only the
        // filtering and grouping in processTicketResponseList run.
        processTicketResponseList(responseList);
    }

    /**
     * Returns null for a null identifier, for a ticket that cannot be loaded, or when
     * createResponseObjList returns null, so callers must check. A due-date change also records
     * latent tracking rows for whichever of the creator and owner latent options is on, whether or
     * not any response object was produced.
     */
    private List<TicketResponse> createTicketResponseList(TicketRevisionIdentifier ticketIdentifier,
            boolean statusChange, boolean responsibilityChange, boolean dueDateChange, boolean priorityChange,
            boolean isNewTicket) {

        List<TicketResponse> ticketResponseObjList = null; // All the response objects form this
                                                           // ticket.

        if (null == ticketIdentifier) {
            return ticketResponseObjList;
        }

        // Loads the stored revision. A handler failure is logged inside the call and comes back as
        // null, which ends this method with null.
        TicketDetail ticket = getTicketDetailFromTicketBrief(ticketIdentifier);

        if (null == ticket) {
            return ticketResponseObjList;
        }

        ticketResponseObjList = createResponseObjList(ticket, statusChange, responsibilityChange, dueDateChange,
                priorityChange, isNewTicket);

        // createResponseObjList above also loads the parameters when they are null, so this guard
        // normally finds them already set. If every load failed they remain null.
        if (null == configParams) {
            loadConfigParams();
        }

        // Only the two latent flags are needed here; the other flags are read inside
        // createResponseObjList.
        boolean isCreatorLatentNotificationOn = configParams
                .getBooleanParam("isToNotifyCreatorOnLatent");
        boolean isOwnerLatentNotificationOn = configParams
                .getBooleanParam("isToNotifyOwnerOnLatent");

        // Latent tracking rows are written only on due-date changes; other changes leave them
        // untouched.
        if (dueDateChange) {
            addUpdateLatentResponseOption(ticket, isCreatorLatentNotificationOn, isOwnerLatentNotificationOn);
        }

        return ticketResponseObjList;
    }

    /**
     * Creates the TicketResponseList from the TicketDetails and forwards to the handler
     * 
     * @param tickets List of ticket identifiers which need to be sent for responses
     * @param statusChange boolean value
     * @param responsibilityChange boolean value
     * @param dueDateChange boolean value
     * @param priorityChange boolean value
     */
    public void createAndProcessTicketChangeResponseList(List<TicketRevisionIdentifier> tickets, boolean statusChange,
            boolean responsibilityChange, boolean dueDateChange, boolean priorityChange) {

        // Collects responses from every ticket into one list so processTicketResponseList can
        // merge them per receiver. For example, an owner R of tickets 7 and 9, with owner status
        // notification on and statusChange true, gets one change e-mail listing both tickets
        // instead of two.
        ArrayList<TicketResponse> responseObjList = new ArrayList<TicketResponse>();

        for (TicketRevisionIdentifier ticketIdentifier : tickets) {
            // isNewTicket is fixed to false, so this path produces only change responses, never
            // creation responses.
            List<TicketResponse> ticketResponseObjList = createTicketResponseList(ticketIdentifier, statusChange,
                    responsibilityChange, dueDateChange, priorityChange, false);

            // Tickets that could not be resolved yield null and are skipped without stopping the
            // loop.
            if (null != ticketResponseObjList) {
                responseObjList.addAll(ticketResponseObjList);
            }
        }
        processTicketResponseList(responseObjList);
    }

    /**
     * Processes the List of Ticket Responses and ready the email details from the Config Options
     * 
     * @param responseList List of Ticket Responses
     */
    private void processTicketResponseList(List<TicketResponse> responseList) {

        // Null or empty input is a no-op: nothing is loaded and nothing is queued.
        if (null == responseList || responseList.size() <= 0) {
            return;
        }

        if (null == configParams) {
            loadConfigParams();
        }

        // The flags are read again at processing time, not only when the responses were built.
        // Responses from the scheduled job lists are therefore dropped if their option has since
        // been turned off.
        boolean isOwnerStatusNotificationOn = configParams
                .getBooleanParam("isToNotifyOwnerOnStatusChange");
        boolean isOwnerAssignmentNotificationOn = configParams
                .getBooleanParam("isToNotifyOwnerOnAssignment");
        boolean isCreatorStatusNotificationOn = configParams
                .getBooleanParam("isToNotifyCreatorOnStatusChange");
        boolean isCreatorLatentNotificationOn = configParams
                .getBooleanParam("isToNotifyCreatorOnLatent");
        boolean isOwnerDueDateNotificationOn = configParams
                .getBooleanParam("isToNotifyOwnerOnDueDateChange");
        boolean isCreatorDueDateNotificationOn = configParams
                .getBooleanParam("isToNotifyCreatorOnDueDateChange");
        boolean isOwnerPriorityNotificationOn = configParams
                .getBooleanParam("isToNotifyOwnerOnPriorityChange");
        boolean isCreatorPriorityNotificationOn = configParams
                .getBooleanParam("isToNotifyCreatorOnPriorityChange");
        boolean isOwnerLatentNotificationOn = configParams
                .getBooleanParam("isToNotifyOwnerOnLatent");

        // Keyed by receiver name and e-mail type (creation, change or latent). Every response that
        // maps to the same pair ends up in one wrapper and therefore in one queued e-mail.
        HashMap<WrapperObjKey, TicketResponseWrapperObject> wrapperObjectsMap = new HashMap<WrapperObjKey, TicketResponseWrapperObject>();

        for (TicketResponse response : responseList) {
            // Each case picks the receiver name (creator or assigned owner) and the e-mail type.
            // For most options, creation versus change follows isNewTicketResponse. The two latent
            // options always use the latent type.
            int int_option = response.getOptionAsIntValue();
            switch (int_option) {
                case TicketResponse.CONFIG_PARAM_OPTION_CREATOR_ON_STATUS_CHANGE: {
                    if (isCreatorStatusNotificationOn) {
                        String receiverName = response.getCreatorName();

                        if (response.isNewTicketResponse()) {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CREATE_TICKET_RESPONSE);
                        } else {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CHANGE_TICKET_RESPONSE);
                        }
                    }
                    break;
                }
                case TicketResponse.CONFIG_PARAM_OPTION_OWNER_ON_STATUS_CHANGE: {
                    if (isOwnerStatusNotificationOn) {
                        String receiverName = response.getAssignedName();

                        if (response.isNewTicketResponse()) {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CREATE_TICKET_RESPONSE);
                        } else {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CHANGE_TICKET_RESPONSE);
                        }
                    }
                    break;
                }
                // Latent responses are not split by isNewTicketResponse, so each receiver gets at
                // most one latent wrapper per call.
                case TicketResponse.CONFIG_PARAM_OPTION_CREATOR_ON_LATENT: {
                    if (isCreatorLatentNotificationOn) {
                        String receiverName = response.getCreatorName();

                        buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                WrapperObjKey.TYPE_LATENT_TICKET_RESPONSE);
                    }
                    break;
                }
                // Among responses built by createResponseObjList, assignment is the only option
                // produced for new tickets, so creation e-mails from that path come through this
                // case.
                case TicketResponse.CONFIG_PARAM_OPTION_OWNER_ON_ASSIGNMENT: {
                    if (isOwnerAssignmentNotificationOn) {
                        String receiverName = response.getAssignedName();

                        if (response.isNewTicketResponse()) {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CREATE_TICKET_RESPONSE);
                        } else {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CHANGE_TICKET_RESPONSE);
                        }
                    }
                    break;
                }
                case TicketResponse.CONFIG_PARAM_OPTION_OWNER_ON_DUE_DATE_CHANGE: {
                    if (isOwnerDueDateNotificationOn) {
                        String receiverName = response.getAssignedName();

                        if (response.isNewTicketResponse()) {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CREATE_TICKET_RESPONSE);
                        } else {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CHANGE_TICKET_RESPONSE);
                        }
                    }
                    break;
                }
                case TicketResponse.CONFIG_PARAM_OPTION_CREATOR_ON_DUE_DATE_CHANGE: {
                    if (isCreatorDueDateNotificationOn) {
                        String receiverName = response.getCreatorName();

                        if (response.isNewTicketResponse()) {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CREATE_TICKET_RESPONSE);
                        } else {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CHANGE_TICKET_RESPONSE);
                        }
                    }
                    break;
                }
                case TicketResponse.CONFIG_PARAM_OPTION_OWNER_ON_PRIORITY_CHANGE: {
                    if (isOwnerPriorityNotificationOn) {
                        String receiverName = response.getAssignedName();

                        if (response.isNewTicketResponse()) {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CREATE_TICKET_RESPONSE);
                        } else {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CHANGE_TICKET_RESPONSE);
                        }
                    }
                    break;
                }
                case TicketResponse.CONFIG_PARAM_OPTION_CREATOR_ON_PRIORITY_CHANGE: {
                    if (isCreatorPriorityNotificationOn) {
                        String receiverName = response.getCreatorName();

                        if (response.isNewTicketResponse()) {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CREATE_TICKET_RESPONSE);
                        } else {
                            buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                    WrapperObjKey.TYPE_CHANGE_TICKET_RESPONSE);
                        }
                    }
                    break;
                }
                case TicketResponse.CONFIG_PARAM_OPTION_OWNER_ON_LATENT: {
                    if (isOwnerLatentNotificationOn) {
                        String receiverName = response.getAssignedName();

                        buildResponseWrapperObject(wrapperObjectsMap, receiverName, response,
                                WrapperObjKey.TYPE_LATENT_TICKET_RESPONSE);
                    }
                    break;
                }
                // Reached for any option value not matched above. The response is logged and
                // produces no e-mail, while the rest of the list is still processed.
                default: {
                    log.error("No response option specified");
                    break;
                }
            } // end of switch
        }

        // Queueing follows HashMap iteration order, which is not the order of responseList.
        Collection<TicketResponseWrapperObject> list = wrapperObjectsMap.values();

        for (TicketResponseWrapperObject responseWrapperObject : list) {
            try {
                // A ServletException from the queue is logged and the loop continues, so one
                // failed wrapper does not keep the others from being queued.
                ResponseProcessor.getInstance().addToQueue(responseWrapperObject);
            } catch (ServletException e) {
                log.error(e);
            }
        }
    }

    /**
     * Adds a response to the wrapper for (receiverName, wrapperObjKey), or creates that wrapper. A
     * new wrapper already carries its first ticket's details. A later response for a ticket id
     * already listed is attached without repeating the details, while a new ticket id appends two
     * newlines and that ticket's details. Example: owner-status and owner-priority responses for
     * ticket 12 to the same receiver give one change wrapper holding two responses and the ticket
     * 12 block once.
     */
    private void buildResponseWrapperObject(
            HashMap<WrapperObjKey, TicketResponseWrapperObject> wrapperObjectsMap, String receiverName,
            TicketResponse response, String wrapperObjKey) {

        // The lookup compares name and type the same way WrapperObjKey.equals does, so a found key
        // is the one already used in the map.
        WrapperObjKey key = findWrapperObjKey(wrapperObjectsMap, receiverName, wrapperObjKey);
        if (key != null) {
            TicketResponseWrapperObject obj = wrapperObjectsMap.get(key);
            obj.addTicketResponse(response);

            /*
             * Ticket details are appended to the email content only once per ticket
             */
            boolean containsTicketInfo = obj.isTicketIdInTheList(response.getId().getNativeId());
            // Tickets are matched by native id, so two revisions of the same ticket share one
            // details block: the block from the revision added first.
            if (!containsTicketInfo) {
                StringBuffer emailContent = new StringBuffer(obj.getEmailContent());
                emailContent.append("\n\n");
                emailContent.append(response.getTicketDisplayDetails());
                obj.setEmailContent(emailContent.toString());                           
                obj.addTicketId(response.getId().getNativeId());
            }

        } else {
            // The receiver name becomes part of the map key, and hashCode calls name.hashCode(),
            // so the name must be non-null.
            WrapperObjKey newKey = new WrapperObjKey(receiverName, wrapperObjKey);
            // Subject, content and receiver e-mail come from this first response's option.
            // Responses merged into the wrapper later do not change them.
            TicketResponseWrapperObject responseWrapperObject = populateTicketResponseWrapperObject(response);
            wrapperObjectsMap.put(newKey, responseWrapperObject);
        }
    }

    /**
     * Creates the response Object list for a given ticket, filters for subscribed options and
     * creates a TicketResponse Object for subscribed options and does not create an object for
     * unsubscribed options.
     * 
     * @param ticket Ticket Object (Ticket Detail from handler)
     * @param statusChange boolean value
     * @param responsibilityChange boolean value
     * @param dueDateChange boolean value
     * @param priorityChange boolean value
     * @param isNewTicket boolean value
     * @return List of TicketResponse Objects (to be processed or sent for responses)
     */
    protected List<TicketResponse> createResponseObjList(TicketDetail ticket, boolean statusChange,
            boolean responsibilityChange, boolean dueDateChange, boolean priorityChange, boolean isNewTicket) {

        // Returns null for a null ticket, and also, below, when the ticket's responsibility cannot
        // be read.
        if (ticket == null)
            return null;

        if (null == configParams) {
            loadConfigParams();
        }

        boolean isOwnerStatusNotificationOn = configParams
                .getBooleanParam("isToNotifyOwnerOnStatusChange");
        boolean isOwnerAssignmentNotificationOn = configParams
                .getBooleanParam("isToNotifyOwnerOnAssignment");
        boolean isCreatorStatusNotificationOn = configParams
                .getBooleanParam("isToNotifyCreatorOnStatusChange");
        boolean isOwnerDueDateNotificationOn = configParams
                .getBooleanParam("isToNotifyOwnerOnDueDateChange");
        boolean isCreatorDueDateNotificationOn = configParams
                .getBooleanParam("isToNotifyCreatorOnDueDateChange");
        boolean isOwnerPriorityNotificationOn = configParams
                .getBooleanParam("isToNotifyOwnerOnPriorityChange");
        boolean isCreatorPriorityNotificationOn = configParams
                .getBooleanParam("isToNotifyCreatorOnPriorityChange");

        /*
         * Information need to be filled up for the TicketResponseObject
         */
        TicketUser assignedOwner = null;
        // Any exception from getResponsibility ends the method with null, so a ticket whose owner
        // cannot be read produces no responses and no tracking rows.
        try {
            assignedOwner = ticket.getResponsibility();
        } catch (Exception e1) {
            return null;
        }
        // The owner's name, domain and e-mail are refreshed from the handler's user lookup when it
        // finds the id. An empty stored e-mail is replaced by the four-character string "null",
        // not by a null reference.
        TicketUser owner = ticketingHandler.getUserFromId(assignedOwner.getId());

        if (owner != null) {
            assignedOwner.setName(owner.getName());
            assignedOwner.setDomain(owner.getDomain());
            assignedOwner.setEmail(StringUtil.isNullOrEmpty(owner.getEmail()) ? "null" : owner.getEmail());
        }

        TicketUser creator = ticket.getCreator();
        TicketUser tktCreator = ticketingHandler.getUserFromId(creator.getId());

        if (tktCreator != null) {
            creator.setName(tktCreator.getName());
            creator.setDomain(tktCreator.getDomain());
            creator.setEmail(StringUtil.isNullOrEmpty(tktCreator.getEmail()) ? "null" : tktCreator.getEmail());
        }

        // One details block per ticket, built once and shared by every response this call creates.
        // It includes the revision author looked up by id, plus the priority, status and category
        // names resolved through the handler.
        String displayDetails = TicketResponse.populateResponseTicketDisplayDetails(ticket.getTicketId().getNativeId(),
                ticket.getRevisionId(), creator.getDomainConcatenatedName(), ticket.getCreationTime().toString(),
                ticketingHandler.getUserFromId(ticket.getRevisionAuthor().getId()).getDomainConcatenatedName(),
                ticket.getRevisionTime().toString(), assignedOwner.getDomainConcatenatedName(),
                ticketingHandler.getPriorityFromId(ticket.getPriorityId()),
                ticketingHandler.getStatusFromId(ticket.getStatusId()), ticket.getSynopsis(), ticket.getActions(),
                ticket.getDueDate().toString(), ticketingHandler.getCategoryFromId(ticket.getCustomCategoryID()),
                ticketingHandler.getCategoryFieldDataFromTicket(ticket), -1, -1);

        ArrayList<TicketResponse> responseObjList = new ArrayList<TicketResponse>();
        
        // Notifications to the person making the change are suppressed: if the current user's id
        // equals the owner id, no owner responses are added, and a matching check below covers the
        // creator. Example: current user 4 editing a ticket owned by 4 and created by 9 yields
        // creator responses only. Ids are parsed with Integer.parseInt, so a non-numeric id throws
        // NumberFormatException out of this method.
        User currentUser = User.getCurrentUser();
        Integer ticketOwnerID = Integer.parseInt(assignedOwner.getId());
        boolean sendOwnerNotification = true;
        if(null != currentUser && currentUser.getId().intValue() == ticketOwnerID.intValue()){
            sendOwnerNotification = false;
        }
        
        
        // For a new ticket, the only response that can be produced is owner assignment, and it
        // also needs responsibilityChange true. Status, due-date, priority and all creator options
        // are skipped.
        if (isNewTicket) {
            if (isOwnerAssignmentNotificationOn && responsibilityChange && sendOwnerNotification) {
                    responseObjList.add(populateTicketResponseObject(ticket,
                            "isToNotifyOwnerOnAssignment", displayDetails,
                            isNewTicket));
                }
            // Owner and creator status-change tracking rows are written for every new ticket,
            // whatever the flags, even when no response object was added above.
            addUpdateStatusChangeResponseOption(ticket);
        }else{
            // For an existing ticket, each owner option needs both its configuration flag and the
            // matching change flag. None apply when the owner is the current user.
            if(sendOwnerNotification){
                if (isOwnerAssignmentNotificationOn && responsibilityChange) {
                    responseObjList.add(populateTicketResponseObject(ticket,
                            "isToNotifyOwnerOnAssignment", displayDetails,
                            isNewTicket));
                }
                if (isOwnerStatusNotificationOn && statusChange) {
                    responseObjList.add(populateTicketResponseObject(ticket,
                            "isToNotifyOwnerOnStatusChange", displayDetails,
                            isNewTicket));
                }
                if (isOwnerDueDateNotificationOn && dueDateChange) {
                    responseObjList.add(populateTicketResponseObject(ticket,
                            "isToNotifyOwnerOnDueDateChange", displayDetails,
                            isNewTicket));
                }
                if (isOwnerPriorityNotificationOn && priorityChange) {
                    responseObjList.add(populateTicketResponseObject(ticket,
                            "isToNotifyOwnerOnPriorityChange", displayDetails,
                            isNewTicket));
                }
            }
            
            // The creator id is parsed only on this path, so for new tickets it is never converted
            // or compared.
            Integer ticketCreatorID = Integer.parseInt(creator.getId());
            boolean sendCreatorNotification = true;
            if(null != currentUser && currentUser.getId().intValue() == ticketCreatorID.intValue()){
                sendCreatorNotification = false;
            }
            // There is no creator assignment option; creator responses cover status, due-date and
            // priority changes only.
            if(sendCreatorNotification){
                if (isCreatorStatusNotificationOn && statusChange) {
                    responseObjList.add(populateTicketResponseObject(ticket,
                            "isToNotifyCreatorOnStatusChange",
                            displayDetails, isNewTicket));
                }
                if (isCreatorDueDateNotificationOn && dueDateChange) {
                    responseObjList.add(populateTicketResponseObject(ticket,
                            "isToNotifyCreatorOnDueDateChange",
                            displayDetails, isNewTicket));
                }
                if (isCreatorPriorityNotificationOn && priorityChange) {
                    responseObjList.add(populateTicketResponseObject(ticket,
                            "isToNotifyCreatorOnPriorityChange",
                            displayDetails, isNewTicket));
                }
            }
        }

        return responseObjList;
    }

    /**
     * Used to populate a TicketResponse Object for a Ticket, optionName and displaydetails
     * 
     * @param ticket ticketDetail object
     * @param optionName Option Name
     * @param ticketDisplayDetails displaydetails to be attached to the response Object
     * @param isNewTicket boolean value
     * @return TicketResponse object for the given constraints
     */
    private TicketResponse populateTicketResponseObject(TicketDetail ticket, String optionName,
            String ticketDisplayDetails, boolean isNewTicket) {
        // Names and e-mails are copied from the ticket's creator and responsibility at this
        // moment, and the failure count starts at 0. The option name later decides the receiver,
        // the wrapper type and the e-mail template.
        TicketResponse response = new TicketResponse();

        response.setId(ticket.getTicketId());
        response.setOptionName(optionName);
        response.setDueDate(ticket.getDueDate());
        response.setCreatorName(ticket.getCreator().getDomainConcatenatedName());
        response.setCreatorEmail(ticket.getCreator().getEmail());
        response.setAssignedName(ticket.getResponsibility().getDomainConcatenatedName());
        response.setAssignedEmail(ticket.getResponsibility().getEmail());
        response.setFailureCount(0);
        response.setTicketDisplayDetails(ticketDisplayDetails);
        response.setNewTicketResponse(isNewTicket);

        return response;
    }

    /**
     * Creates the owner and creator Status Response options and adds them to the responses table in
     * the database for processing
     * 
     * @param ticket Ticket object
     */
    private void addUpdateStatusChangeResponseOption(TicketBrief ticket) {
        // The same object is written twice with only the option name changed, giving owner and
        // creator status rows that differ only in that option. Results, action date and details
        // are cleared, and the status is set to NOT_PROCESSED.
        TicketResponse response = new TicketResponse();
        response.setId(ticket.getTicketId());
        response.setResults(null);
        response.setActionDate(null);
        response.setDetails(null);
        response.setDueDate(ticket.getDueDate());
        response.setStatus(new ResponseStatus(ResponseStatus.NOT_PROCESSED));

        response.setOptionName("isToNotifyOwnerOnStatusChange");
        addUpdateResponseOption(response);
        response.setOptionName("isToNotifyCreatorOnStatusChange");
        addUpdateResponseOption(response);
    }

    /**
     * Creates Latent response option and adds to the response table for processing (starts tracking
     * the tickets to know when to send Latent response emails)
     * 
     * @param ticket Ticket Object
     * @param creatorOption boolean value to determine if creator latent option is selected in the
     *            UI
     * @param ownerOption boolean value to determine if owner latent option is selected in the UI
     */
    private void addUpdateLatentResponseOption(TicketDetail ticket, boolean creatorOption, boolean ownerOption) {
        // Builds a NOT_PROCESSED row with the ticket's current due date and writes it once per
        // enabled latent option, changing only the option name between writes. With both options
        // off, nothing is written.
        TicketResponse response = new TicketResponse();

        response.setId(ticket.getTicketId());
        response.setResults(null);
        response.setActionDate(null);
        response.setDetails(null);
        response.setDueDate(ticket.getDueDate());
        response.setStatus(new ResponseStatus(ResponseStatus.NOT_PROCESSED));

        if (creatorOption) {
            response.setOptionName("isToNotifyCreatorOnLatent");
            addUpdateResponseOption(response);
        }
        if (ownerOption) {
            response.setOptionName("isToNotifyOwnerOnLatent");
            addUpdateResponseOption(response);
        }
    }

    /**
     * Adds to the responses table for processing (starts tracking the tickets)
     * 
     * @param response TicketResponse Object to be added for tracking
     */
    private void addUpdateResponseOption(TicketResponse response) {
        // A ServiceException is logged and swallowed, so callers cannot tell whether the row was
        // stored.
        try {
            ticketingHandler.updateTicketingResponse(response);
        } catch (ServiceException e) {
            log.error(e);
        }
    }

    /**
     * Returns all the latent responses for the latent timer scheduler to send the responses for
     * processing
     * 
     * @return List of TicketResponse objects scheduled to process for latent responses (being the
     *         creator or owner)
     */
    private List<TicketResponse> getLatentResponseJobList() {
        // An empty list is returned when the handler throws, and processTicketResponseList treats
        // that as nothing to do.
        List<TicketResponse> latentResponses = new ArrayList<TicketResponse>();

        try {
            latentResponses = ticketingHandler.getLatentTicketResponses();
        } catch (ServiceException e) {
            log.error(e);
        }
        return latentResponses;
    }

    /**
     * Returns all the Validation responses available for processing by the scheduler
     * 
     * @return List of TicketResponse objects scheduled to process for Validation responses (being
     *         the creator or owner)
     */
    private List<TicketResponse> getValidationResponseJobList() {
        List<TicketResponse> validationResponses = new ArrayList<TicketResponse>();

        try {
            // The -1 argument is passed straight to the handler. On ServiceException, the empty
            // list built above is returned.
            validationResponses = ticketingHandler.getSystemVerifiedResponses(-1);
        } catch (ServiceException e) {
            log.error(e);
        }
        return validationResponses;
    }

    /**
     * Populates the TicketResponseWrapperObject from the TicketResponse Objects passed
     * 
     * @param response the ticket response
     * @return TicketResponseWrapperObject populated from the TicketResponse object
     */
    private TicketResponseWrapperObject populateTicketResponseWrapperObject(TicketResponse response) {

        TicketResponseWrapperObject wrapperObj = new TicketResponseWrapperObject();
        String subject, content;
        String receiverEmail;

        // The option name decides both the template and the receiver. The two latent options use
        // the latent template and send to the creator or owner e-mail respectively. All others use
        // the creation or change template according to isNewTicketResponse. Only the three creator
        // options (status, due date, priority) go to the creator; owner options, including
        // assignment, go to the assigned e-mail. A null option name throws here.
        String optionName = response.getOptionName();

        if (optionName.equals("isToNotifyCreatorOnLatent")
                || optionName.equals("isToNotifyOwnerOnLatent")) {
            TicketingResponseConfig configObj = getResponseConfigParams(CONFIG_PARAM_NOTIFY_ON_LATENT_TICKET);

            if (null == configObj) {
                subject = DEFAULT_TICKET_LATENT_EMAIL_SUBJECT;
                content = DEFAULT_TICKET_LATENT_EMAIL_CONTENT;
            } else {
                subject = configObj.getSubject();
                content = configObj.getContent();
            }

            if (optionName.equals("isToNotifyCreatorOnLatent"))
                receiverEmail = response.getCreatorEmail();
            else
                receiverEmail = response.getAssignedEmail();
        } else {
            if (response.isNewTicketResponse()) {
                TicketingResponseConfig configObj = getResponseConfigParams(CONFIG_PARAM_NOTIFY_ON_TICKET_CREATE);

                if (null == configObj) {
                    subject = DEFAULT_TICKET_CREATE_EMAIL_SUBJECT;
                    content = DEFAULT_TICKET_CREATE_EMAIL_CONTENT;
                } else {
                    subject = configObj.getSubject();
                    content = configObj.getContent();
                }
            } else {
                TicketingResponseConfig configObj = getResponseConfigParams(CONFIG_PARAM_NOTIFY_ON_TICKET_CHANGE);

                if (null == configObj) {
                    subject = DEFAULT_TICKET_CHANGE_EMAIL_SUBJECT;
                    content = DEFAULT_TICKET_CHANGE_EMAIL_CONTENT;
                } else {
                    subject = configObj.getSubject();
                    content = configObj.getContent();
                }
            }

            if (optionName.equals("isToNotifyCreatorOnStatusChange")
                    || optionName.equals("isToNotifyCreatorOnDueDateChange")
                    || optionName.equals("isToNotifyCreatorOnPriorityChange"))
                receiverEmail = response.getCreatorEmail();
            else
                receiverEmail = response.getAssignedEmail();
        }

        // The body is the template content, a blank line, and the ticket details.
        // buildResponseWrapperObject appends further tickets after this with the same separator.
        StringBuffer fullContent = new StringBuffer().append(content);
        fullContent.append("\n\n");
        fullContent.append(response.getTicketDisplayDetails());

        wrapperObj.setReceiverEmail(receiverEmail);
        // The sender address is looked up again for every new wrapper, and it is null if the
        // configuration read fails.
        wrapperObj.setSenderEmail(getSenderAddress());
        wrapperObj.setEmailSubject(subject);
        wrapperObj.setEmailContent(fullContent.toString());
        wrapperObj.addTicketResponse(response);
        // Recording the native id here keeps buildResponseWrapperObject from appending this
        // ticket's details a second time.
        wrapperObj.addTicketId(response.getId().getNativeId());

        return wrapperObj;
    }

    /**
     * Returns the request config params for the desired category of response concerned.
     * 
     * @param optionName String name of the response concerned.
     * @return TicketingReponseConfig object populated with the optionName, subject and content for
     *         the given optionName as a param
     */
    private TicketingResponseConfig getResponseConfigParams(String optionName) {
        // Refreshes the cached configParams on every call, which also changes the flags seen by
        // later processing in this instance. Subject and content each use their own
        // getConfigParamAll call. If the read throws ServiceException they stay null, and each
        // falls back to its default independently, so a stored subject can pair with the default
        // content. An unrecognised category returns null.
        loadConfigParams();

        String subject = null, content = null;
        TicketingResponseConfig config = null;

        if (CONFIG_PARAM_NOTIFY_ON_LATENT_TICKET.equals(optionName)) {
            try {
                subject = ticketingHandler.getConfigParamAll().getParam(CONFIG_PARAM_DB_KEY_LATENT_TICKET_EMAIL_SUBJECT);
                content = ticketingHandler.getConfigParamAll().getParam(CONFIG_PARAM_DB_KEY_LATENT_TICKET_EMAIL_CONTENT);
            } catch (ServiceException e) {
                log.error(e);
            }
            if (null == subject) {
                subject = DEFAULT_TICKET_LATENT_EMAIL_SUBJECT;
            }
            if (null == content) {
                content = DEFAULT_TICKET_LATENT_EMAIL_CONTENT;
            }
            config = new TicketingResponseConfig(optionName, subject, content);

        } else if (CONFIG_PARAM_NOTIFY_ON_TICKET_CHANGE.equals(optionName)) {
            try {
                subject = ticketingHandler.getConfigParamAll().getParam(CONFIG_PARAM_DB_KEY_TICKET_CHANGE_EMAIL_SUBJECT);
                content = ticketingHandler.getConfigParamAll().getParam(CONFIG_PARAM_DB_KEY_TICKET_CHANGE_EMAIL_CONTENT);
            } catch (ServiceException e) {
                log.error(e);
            }
            if (null == subject) {
                subject = DEFAULT_TICKET_CHANGE_EMAIL_SUBJECT;
            }
            if (null == content) {
                content = DEFAULT_TICKET_CHANGE_EMAIL_CONTENT;
            }
            config = new TicketingResponseConfig(optionName, subject, content);

        } else if (CONFIG_PARAM_NOTIFY_ON_TICKET_CREATE.equals(optionName)) {
            try {
                subject = ticketingHandler.getConfigParamAll().getParam(CONFIG_PARAM_DB_KEY_TICKET_CREATE_EMAIL_SUBJECT);
                content = ticketingHandler.getConfigParamAll().getParam(CONFIG_PARAM_DB_KEY_TICKET_CREATE_EMAIL_CONTENT);
            } catch (ServiceException e) {
                log.error(e);
            }
            if (null == subject) {
                subject = DEFAULT_TICKET_CREATE_EMAIL_SUBJECT;
            }
            if (null == content) {
                content = DEFAULT_TICKET_CREATE_EMAIL_CONTENT;
            }
            config = new TicketingResponseConfig(optionName, subject, content);
        }
        return config;
    }

    /**
     * Retrieve the sender address configured for notification
     * 
     * @return String value of the sender Email address
     */
    private String getSenderAddress() {
        String ticketingResponseSystemEmailAddress = null;
        try {
            ticketingResponseSystemEmailAddress = ticketingHandler.getConfigParamAll().getParam(
                    CONFIG_PARAM_DB_KEY_SYSTEM_EMAIL_ADDRESS);

            // Null, empty or the placeholder constant all mean no sender is configured and are
            // replaced by a fixed fallback address. If the read itself throws, the method returns
            // null instead.
            if (ticketingResponseSystemEmailAddress == null || ticketingResponseSystemEmailAddress.equals("")
                    || ticketingResponseSystemEmailAddress.equals(SYSTEM_EMAIL_ADDRESS_NOT_CONFIGURED)) {
                ticketingResponseSystemEmailAddress = new String("ticketing@notifications.example");
            }
        } catch (ServiceException e) {
            log.error(e);
        }
        return ticketingResponseSystemEmailAddress;
    }

    /**
     * Returns the revision identifier for the ticket brief provided
     * 
     * @param ticketBrief the Ticket Brief object for which the identifier is built
     * @return TicketRevisionIdentifier for the given ticketbrief, or null if it is null
     */
    public TicketRevisionIdentifier getTicketDetailFromTicketBrief(TicketBrief ticketBrief) {

        // Builds an identifier from the brief's ticket and revision ids without touching the
        // database: null in, null out.
        TicketRevisionIdentifier ticketIdentifier = null;

        if (ticketBrief != null) {
            ticketIdentifier = new TicketRevisionIdentifier(ticketBrief.getTicketId(), ticketBrief.getRevisionId());
        }
        return ticketIdentifier;
    }

    /**
     * Same name as the overload above, but it takes an identifier and loads the full revision
     * through the handler. Any of the three handler exceptions is logged together with the
     * identifier and yields null.
     */
    public TicketDetail getTicketDetailFromTicketBrief(TicketRevisionIdentifier ticketBrief) {
        TicketDetail ticketDetail = null;
        if (ticketBrief != null) {
            try {
                ticketDetail = ticketingHandler.getTicket(ticketBrief.getTicketId(), ticketBrief.getRevisionId());
            } catch (DataAccessException e) {
                log.error(e);
                log.error(ticketBrief.toString());
            } catch (EntityNotFoundException e) {
                log.error(e);
                log.error(ticketBrief.toString());
            } catch (ServiceException e) {
                log.error(e);
                log.error(ticketBrief.toString());
            }
        }
        return ticketDetail;

    }

    /**
     * Returns the password for the database retrieved from the secure Config Bundle
     * 
     * @return String value of the password to the Database
     * @throws ConfigBundleException
     */
    private String getPassword() throws ConfigBundleException {
        // Read from the secure bundle under the db.password key; the constructor evaluates
        // getUsername first.
        String passwd = getSecureBundle().getConfigProperty("db.password");
        return passwd;
    }

    /**
     * Returns the username for the database retrieved from the secure Config Bundle
     * 
     * @return String value of the username to the Database
     * @throws ConfigBundleException
     */
    private String getUsername() throws ConfigBundleException {
        String user = getSecureBundle().getConfigProperty("db.user");
        return user;
    }

    /**
     * Returns the secure config bundle object used to retrieve secure info from Config Bundle
     * 
     * @return ConfigBundle ConfigBundle object used to retrieve secure info
     * @throws ConfigBundleException
     */
    private ConfigBundle getSecureBundle() throws ConfigBundleException {
        // The bundle is found once and cached. A ConfigBundleException from the finder propagates
        // and leaves the field null, so the next call searches again.
        if (null == secureBundle) {
            ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
            secureBundle = finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
        }
        return secureBundle;
    }

    /**
     * Loads the Config Parameters from the database into the local TicketingReponseManager object
     */
    public void loadConfigParams() {
        try {
            // On ServiceException the previous configParams value is kept, which is null if no
            // load has ever succeeded.
            configParams = ticketingHandler.getConfigParamAll();
        } catch (ServiceException e) {
            log.error(e);
        }
    }

    /**
     * class to help find the correct wrapper object for any ticket response email.
     */
    class WrapperObjKey implements Serializable {
        /**
         * Type values forming the second half of the grouping key; processTicketResponseList
         * chooses one for each response it keeps.
         */
        public static final String TYPE_LATENT_TICKET_RESPONSE = "Ticket Latent Response"; //$NON-NLS-1$
        public static final String TYPE_CHANGE_TICKET_RESPONSE = "Ticket Change Response"; //$NON-NLS-1$
        public static final String TYPE_CREATE_TICKET_RESPONSE = "Ticket Creation Response"; //$NON-NLS-1$

        private String name;
        private String type;

        /**
         * Both fields must be non-null, because equals and hashCode call methods on them.
         */
        WrapperObjKey(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return this.name;
        }

        public String getType() {
            return this.type;
        }

        @Override
        public boolean equals(Object obj) {
            if (null == obj)
                return false;
            if (this == obj)
                return true;

            if (obj instanceof WrapperObjKey) {
                WrapperObjKey currentObj = (WrapperObjKey) obj;

                if (this.name.equals(currentObj.getName()) && this.type.equals(currentObj.getType()))
                    return true;
            }

            return false;
        }

        @Override
        public int hashCode() {

            // Combines both fields with the 17/37 scheme, so equal keys hash equally. With name
            // hash n and type hash t, the result is 37*(37*17 + n) + t = 23273 + 37n + t, with int
            // overflow wrapping.
            int result = 17;

            result = 37 * result + this.name.hashCode();
            result = 37 * result + this.type.hashCode();

            return result;
        }
    }

    /**
     * Scans the map's keys for one with equal name and type, returning null for an empty map or no
     * match. A null name simply matches nothing, because it is only the argument of equals.
     */
    private WrapperObjKey findWrapperObjKey(
            HashMap<WrapperObjKey, TicketResponseWrapperObject> map, String name, String type) {
        Set<WrapperObjKey> keys = map.keySet();

        if ((null == keys) || (keys.size() == 0))
            return null;

        for (WrapperObjKey key : keys) {
            if (key.getName().equals(name) && key.getType().equals(type))
                return key;
        }

        return null;
    }

    /**
     * A class implemented to hold the configuration object information. stores the
     * optionName(specifies which option), subject(specifies the subject to be used in the email
     * notification) and the content.
     */
    class TicketingResponseConfig implements Serializable {
        /**
         * Holds one category's option name, subject and content as built by
         * getResponseConfigParams.
         */
        String optionName, subject, content;

        TicketingResponseConfig() {
            this(null, null, null);
        }

        TicketingResponseConfig(String optionName, String subject, String content) {
            this.optionName = optionName;
            this.subject = subject;
            this.content = content;
        }

        public String getOptionName() {

            return optionName;
        }

        public String getSubject() {

            return subject;
        }

        public String getContent() {

            return content;
        }
    }

    /**
     * Stops PreResponseProcessor before ResponseProcessor. If the first stop throws, the second is
     * not attempted and the exception reaches the caller.
     */
    public void stopResponseProcessorThread() throws Exception {
        PreResponseProcessor.getInstance().stopThread();
        ResponseProcessor.getInstance().stopThread();
    }

    private void resetTicketingLatentResponseTime() {
        // The interval stays -1 when the stored value is missing or not a number (Long.parseLong
        // throws NumberFormatException for null as well), and that -1 is still passed to the
        // scheduler. The value is re-read from the stored configuration, not taken from the
        // changed option.
        long latentSchedulerTimeInterval = -1;
        String l_interval = null;

        try {
            l_interval = ticketingHandler.getConfigParamAll().getParam(
                    AbstractTicketingResponseScheduler.TICKETING_LATENT_RESPONSE_SCHEDULER_INTERVAL_DB_KEY);
        } catch (ServiceException e) {
            log.error(e);
        }

        try {
            latentSchedulerTimeInterval = Long.parseLong(l_interval);
        } catch (NumberFormatException e) {
            log.error(e);
        }
        try {
            // Acts on the current scheduler field; any exception from the call is logged and not
            // rethrown.
            scheduler.resetLatentResponseTimer(latentSchedulerTimeInterval);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Same steps as the latent reset, using the validation interval key and timer.
     */
    private void resetTicketingValidationResponseTime() {
        long validationSchedulerTimeInterval = -1;
        String v_interval = null;

        try {
            v_interval = ticketingHandler.getConfigParamAll().getParam(
                    AbstractTicketingResponseScheduler.TICKETING_VALIDATION_RESPONSE_SCHEDULER_INTERVAL_DB_KEY);
        } catch (ServiceException e) {
            log.error(e);
        }

        try {
            validationSchedulerTimeInterval = Long.parseLong(v_interval);
        } catch (NumberFormatException e) {
            log.error(e);
        }

        try {
            scheduler.resetValidationResponseTimer(validationSchedulerTimeInterval);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Same steps again, using the auto-ticket rule interval key and the group rule timer.
     */
    private void resetAutoTicketingRuleTime() {
        long autoTicketRuleSchedulerTimeInterval = -1;
        String at_interval = null;

        try {
            at_interval = ticketingHandler.getConfigParamAll().getParam(
                    AbstractTicketingResponseScheduler.AUTOTICKET_RULE_SCHEDULED_INTERVAL_DB_KEY);
        } catch (ServiceException e) {
            log.error(e);
        }

        try {
            autoTicketRuleSchedulerTimeInterval = Long.parseLong(at_interval);
        } catch (NumberFormatException e) {
            log.error(e);
        }

        try {
            scheduler.resetAutoTicketingGroupRuleTimer(autoTicketRuleSchedulerTimeInterval);
        } catch (Exception e) {
            log.error(e);
        }

    }

    public String getAutoTicketRuleTimerStatus() throws Exception {
        // Returns the stopped message from the server resource bundle when no scheduler exists
        // yet. Otherwise the scheduler is asked for the status of the timer named below.
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        if (null == scheduler) {
            return bundle.getString("ticketing.scheduler.status.stopped"); //$NON-NLS-1$
        }
        return scheduler.getResponseTimerStatus("AutoTicketRuleScheduler");
    }

    /**
     * Same as the auto-ticket status, for the latent timer name.
     */
    public String getLatentResponseTimerStatus() throws Exception {
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        if (null == scheduler) {
            return bundle.getString("ticketing.scheduler.status.stopped"); //$NON-NLS-1$
        }
        return scheduler.getResponseTimerStatus("LatentResponseScheduler");
    }

    /**
     * Same as the auto-ticket status, for the validation timer name.
     */
    public String getValidationResponseTimerStatus() throws Exception {
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        if (null == scheduler) {
            return bundle.getString("ticketing.scheduler.status.stopped"); //$NON-NLS-1$
        }
        return scheduler.getResponseTimerStatus("ValidationResponseScheduler");
    }

    public void enableResponseSchedulers(boolean shouldEnable) {
        // Enabling reads both intervals and builds a new scheduler, the Quartz-based one when
        // GeronimoAdapter.isGeronimo() is true, then starts the latent and validation timers.
        // Disabling stops both timers on the current scheduler. Each start or stop result, or the
        // exception message, is logged at info level.
        if (shouldEnable == true) {
            long latentSchedulerTimeInterval = -1;
            long validationSchedulerTimeInterval = -1;
            String l_interval = null;
            String v_interval = null;

            try {
                l_interval = ticketingHandler.getConfigParamAll().getParam(
                        AbstractTicketingResponseScheduler.TICKETING_LATENT_RESPONSE_SCHEDULER_INTERVAL_DB_KEY);
                v_interval = ticketingHandler.getConfigParamAll().getParam(
                        AbstractTicketingResponseScheduler.TICKETING_VALIDATION_RESPONSE_SCHEDULER_INTERVAL_DB_KEY);
            } catch (ServiceException e) {
                log.error(e);
            }

            // Both parses share one try block. If the latent value fails, the validation value is
            // never parsed and stays -1 even when valid. Example: latent "abc" with validation
            // "300" gives -1 and -1.
            try {
                latentSchedulerTimeInterval = Long.parseLong(l_interval);
                validationSchedulerTimeInterval = Long.parseLong(v_interval);
            } catch (NumberFormatException e) {
                log.error(e);
            }

            // The new scheduler replaces any existing one, including one created by
            // enableAutoTicketingSchedulers. The old instance's timers are not stopped here.
            if (GeronimoAdapter.isGeronimo()) {
                scheduler = new QuartzTicketingResponseScheduler(latentSchedulerTimeInterval,
                        validationSchedulerTimeInterval);
            } else {
                scheduler = new TicketingResponseScheduler(latentSchedulerTimeInterval,
                        validationSchedulerTimeInterval);
            }

            String statusMessage;
            try {
                // The validation timer is still started when the latent start throws.
                statusMessage = scheduler.startLatentResponseTimer();
            } catch (Exception e) {
                log.error(e);
                statusMessage = e.getMessage();
            }
            log.info(statusMessage);

            String v_statusMessage;
            try {
                v_statusMessage = scheduler.startValidationResponseTimer();
            } catch (Exception e) {
                log.error(e);
                v_statusMessage = e.getMessage();

            }
            log.info(v_statusMessage);
        } else {

            // Acts on the scheduler currently held; the validation stop is still attempted if the
            // latent stop fails.
            String statusMessage;
            try {
                statusMessage = scheduler.stopLatentResponseTimer();
            } catch (Exception e) {
                log.error(e);
                statusMessage = e.getMessage();
            }
            log.info(statusMessage);

            String v_statusMessage;
            try {
                v_statusMessage = scheduler.stopValidationResponseTimer();
            } catch (Exception e) {
                log.error(e);
                v_statusMessage = e.getMessage();
            }
            log.info(v_statusMessage);
        }
    }

    public void enableAutoTicketingSchedulers(boolean shouldEnable) {
        // Same pattern for the auto-ticket rule timer. The interval is read (-1 if missing or
        // unparsable), a scheduler is built with that single interval, and its group rule timer is
        // started.
        if (shouldEnable == true) {
            long autoTicketRuleSchedulerTimeInterval = -1;
            String a_interval = null;

            try {
                a_interval = ticketingHandler.getConfigParamAll().getParam(
                        AbstractTicketingResponseScheduler.AUTOTICKET_RULE_SCHEDULED_INTERVAL_DB_KEY);

            } catch (ServiceException e) {
                log.error(e);
            }

            try {
                autoTicketRuleSchedulerTimeInterval = Long.parseLong(a_interval);
            } catch (NumberFormatException e) {
                log.error(e);
            }

            // Like enableResponseSchedulers, this replaces the scheduler field. After it runs,
            // this instance no longer references the scheduler that owns the response timers.
            if (GeronimoAdapter.isGeronimo()) {
                scheduler = new QuartzTicketingResponseScheduler(autoTicketRuleSchedulerTimeInterval);
            } else {
                scheduler = new TicketingResponseScheduler(autoTicketRuleSchedulerTimeInterval);
            }

            String at_statusMessage;
            try {
                at_statusMessage = scheduler.startAutoTicketingGroupRuleTimer();
            } catch (Exception e) {
                log.error("Error in startAutoTicketingGroupRuleTimer call :" + e.getMessage());
                at_statusMessage = e.getMessage();
            }
            log.info(at_statusMessage);
        } else {
            String at_statusMessage;
            try {
                at_statusMessage = scheduler.stopAutoTicketingGroupRuleTimer();
            } catch (Exception e) {
                log.error("Error in stopAutoTicketingGroupRuleTimer call :" + e.getMessage());
                at_statusMessage = e.getMessage();
            }
            log.info(at_statusMessage);
        }
    }

    public void updateResponseSchedulerParams(List<TicketingOption> list) throws ServiceException {
        // Only the option names matter here. For each matching name, the interval is re-read from
        // the stored configuration, so the new value must already be saved before this call. A
        // name that appears twice resets its timer twice.
        for (int i = 0; i < list.size(); i++) {
            TicketingOption oneOption = list.get(i);
            if (AbstractTicketingResponseScheduler.TICKETING_LATENT_RESPONSE_SCHEDULER_INTERVAL_DB_KEY.equals(oneOption
                    .getName())) {
                resetTicketingLatentResponseTime();
            }
            if (AbstractTicketingResponseScheduler.TICKETING_VALIDATION_RESPONSE_SCHEDULER_INTERVAL_DB_KEY
                    .equals(oneOption.getName())) {
                resetTicketingValidationResponseTime();
            }
        }
    }

    public void updateAutoTicketSchedulerParams(List<TicketingOption> list) throws ServiceException {
        // Same as above for the auto-ticket rule interval key only; other option names are
        // ignored.
        for (int i = 0; i < list.size(); i++) {

            TicketingOption oneOption = list.get(i);
            if (AbstractTicketingResponseScheduler.AUTOTICKET_RULE_SCHEDULED_INTERVAL_DB_KEY.equals(oneOption
                    .getName())) {
                resetAutoTicketingRuleTime();
            }
        }
    }

}
