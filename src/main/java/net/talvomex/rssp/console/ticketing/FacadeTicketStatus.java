/*
 * Adapts the shared config-instance facade to ticket statuses. It loads the full and active status
 * lists from the broker's cache and sends add, update and delete to the broker's status calls,
 * each with its own localized error message. Lists are fetched only while null, so
 * refreshConfigInstances clears both before reloading. With no broker, loading does nothing.
 */
package net.talvomex.rssp.console.ticketing;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;

public class FacadeTicketStatus extends FacadeConfigInstance {

    public FacadeTicketStatus (TicketingServiceFacade serviceFacade) {
        super(serviceFacade);
    }

    protected void loadConfigInstances() throws ServiceException {
        if (this.serviceFacade.getBroker() != null) {
            if (configInstances == null) {
                configInstances = this.serviceFacade.getBroker().getAllTicketingStatusFromCache();
            }

            if (activeConfigInstances == null) {
                loadActiveConfigInstances();
            }

            // Both lists go through the reset on every load, even when they came from the earlier
            // cached values.
            TicketingServiceFacade.resetListDbPersistedAndProcessType(configInstances);
            TicketingServiceFacade.resetListDbPersistedAndProcessType(activeConfigInstances);
        }
    }

    protected String getNewConfigInstanceErrorMessage() {
        return I18n.getInstance().getI18n("TicketingAdminDialog.newStatus.dbError");
    }

    protected String getUpdateConfigInstanceErrorMessage() {
        return I18n.getInstance().getI18n("TicketingAdminDialog.editStatus.dbError");
    }

    protected String getDeleteConfigInstanceErrorMessage() {
        return I18n.getInstance().getI18n("TicketingAdminDialog.deleteStatus.dbError");
    }

    protected TicketingConfigInstance addNewConfigInstanceViaBroker(TicketingConfigInstance config)
            throws ServiceException {
        return this.serviceFacade.getBroker().addNewTicketingStatus((TicketStatus)config);
    }

    protected TicketingConfigInstance updateConfigInstanceViaBroker(TicketingConfigInstance config)
            throws ServiceException {
         // The given instance is returned unchanged, not a value from the broker.
         this.serviceFacade.getBroker().updateTicketingStatus((TicketStatus)config);
        return config;
    }

    protected void deleteConfigInstanceViaBroker(TicketingConfigInstance config) throws ServiceException {
        // The instance is set inactive on the caller's object before the broker delete, and stays
        // inactive if the broker throws.
        config.setActive(false);
         this.serviceFacade.getBroker().deleteTicketingStatus((TicketStatus)config);
    }

    protected void refreshConfigInstances() throws ServiceException {
        configInstances = null;
        activeConfigInstances = null;
        // Clearing both lists forces loadConfigInstances to fetch them again.
        loadConfigInstances();
    }

}
