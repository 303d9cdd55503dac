/*
 * Adapts the shared config-instance facade to ticket priorities. It loads the full and active
 * priority lists from the broker's cache, picks a default priority, and sends add, update and
 * delete to the broker's priority calls, each with its own localized error message.
 * loadConfigInstances fills a list only while it is null, so refreshConfigInstances nulls both
 * lists first to force a fresh fetch. Nothing is loaded when the service facade has no broker.
 */
package net.talvomex.rssp.console.ticketing;

import java.util.Iterator;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;

public class FacadeTicketPriority extends FacadeConfigInstance {

    public FacadeTicketPriority (TicketingServiceFacade serviceFacade) {
        super(serviceFacade);
    }

    protected void loadConfigInstances() throws ServiceException {
        if (this.serviceFacade.getBroker() != null) {
            if (configInstances == null) {
                configInstances = this.serviceFacade.getBroker().getAllTicketingPrioritiesFromCache();
            }

            if (activeConfigInstances == null) {
                loadActiveConfigInstances();
            }

            // The reset runs on every call, including calls where both lists were already cached
            // and nothing was fetched.
            TicketingServiceFacade.resetListDbPersistedAndProcessType(configInstances);
            TicketingServiceFacade.resetListDbPersistedAndProcessType(activeConfigInstances);
        }
    }

    /**
     * The default is the active priority with the smallest maximum latency. The active list must
     * already be loaded and non-empty, because the search starts from its first entry.
     */
    public TicketPriority getDefaultPriority(){
        TicketPriority defaultPriority = (TicketPriority)activeConfigInstances.get(0);
        Iterator iter = activeConfigInstances.iterator();
        while (iter.hasNext()) {
            TicketPriority priority = (TicketPriority)iter.next();
            // The strict greater-than keeps the earliest of equal latencies: for active latencies
            // 8, 4, 4, the second entry is returned.
            if(defaultPriority.getMaximumLatency() > priority.getMaximumLatency())
                defaultPriority = priority;
        }
        return defaultPriority;
    }


    protected String getNewConfigInstanceErrorMessage() {
        return I18n.getInstance().getI18n("TicketingAdminDialog.newPriority.dbError");
    }

    protected String getUpdateConfigInstanceErrorMessage() {
        return I18n.getInstance().getI18n("TicketingAdminDialog.editPriority.dbError");
    }

    protected String getDeleteConfigInstanceErrorMessage() {
        return I18n.getInstance().getI18n("TicketingAdminDialog.deletePriority.dbError");
    }

    protected TicketingConfigInstance addNewConfigInstanceViaBroker(TicketingConfigInstance config)
            throws ServiceException {
        return this.serviceFacade.getBroker().addNewTicketingPriority((TicketPriority)config);
    }

    protected TicketingConfigInstance updateConfigInstanceViaBroker(TicketingConfigInstance config)
            throws ServiceException {
         // Returns the instance it was given, not anything from the broker.
         this.serviceFacade.getBroker().updateTicketingPriority((TicketPriority)config);
        return config;
    }

    protected void deleteConfigInstanceViaBroker(TicketingConfigInstance config)
            throws ServiceException {
        // The caller's instance is marked inactive before the broker delete. If the broker throws,
        // the flag stays false.
        config.setActive(false);
         this.serviceFacade.getBroker().deleteTicketingPriority((TicketPriority)config);
    }

    protected void refreshConfigInstances() throws ServiceException {
        configInstances = null;
        activeConfigInstances = null;
        // Nulling both lists first is what makes loadConfigInstances fetch again instead of
        // keeping the cached lists.
        loadConfigInstances();
    }
}
