/*
 * Gives the caching logic of FacadeConfigInstance its ticket-category behaviour. The add, update
 * and delete hooks forward to the broker's category calls, and loading fills whichever cache is
 * still null from the broker's category cache. Both lists then have their flags reset through
 * TicketingServiceFacade. The active list holds new TicketCategory objects built from the active
 * categories, with inactive fields removed. If the broker is null, loading leaves the caches null,
 * so the base lookups return null.
 */
package net.talvomex.rssp.console.ticketing;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketCustomField;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;

public class FacadeTicketCategory extends FacadeConfigInstance
{
    public FacadeTicketCategory(TicketingServiceFacade serviceFacade)
    {
        super(serviceFacade);
    }

    /**
     * Fills only the caches that are still null, so an already loaded list is kept. With a null
     * broker nothing is loaded or reset.
     */
    protected void loadConfigInstances()
    throws ServiceException
    {
        if (serviceFacade.getBroker() != null)
        {
            if ( null == configInstances )
                    configInstances = serviceFacade.getBroker().getAllTicketingCategoriesFromCache();

            if (null == activeConfigInstances)
                loadActiveConfigInstances();

            TicketingServiceFacade.resetListDbPersistedAndProcessType(configInstances);
            TicketingServiceFacade.resetListDbPersistedAndProcessType(activeConfigInstances);
        }
    }




    /**
     * Localized error texts for a failed create, update or delete of a category.
     */
    protected String getNewConfigInstanceErrorMessage() {
        return I18n.getInstance().getI18n("TicketingAdminDialog.newCategory.dbError");
    }

    protected String getUpdateConfigInstanceErrorMessage() {
        return I18n.getInstance().getI18n("TicketingAdminDialog.editCategory.dbError");
    }


    protected String getDeleteConfigInstanceErrorMessage()  {
        return I18n.getInstance().getI18n("TicketingAdminDialog.deleteCategory.dbError");
    }


    protected TicketingConfigInstance addNewConfigInstanceViaBroker(TicketingConfigInstance config)
                        throws ServiceException
    {
        return serviceFacade.getBroker().addNewTicketingCategory((TicketCategory)config);
    }

    protected TicketingConfigInstance updateConfigInstanceViaBroker(TicketingConfigInstance config)
                        throws ServiceException
    {
        return serviceFacade.getBroker().updateTicketingCategory((TicketCategory)config);
    }

    protected void deleteConfigInstanceViaBroker(TicketingConfigInstance config)
                       throws ServiceException
    {
        // The category is marked inactive before the broker call, so the broker receives it
        // already flagged inactive.
        config.setActive(false);
        serviceFacade.getBroker().deleteTicketingCategory((TicketCategory)config);
    }



    /**
     * build the list of active categories, each holding only its active fields
     */
    protected void loadActiveConfigInstances()
    {
        activeConfigInstances=new ArrayList();
        for (int i=0; i< configInstances.size(); i++)
        {
            if ( ((TicketingConfigInstance)configInstances.get(i)).isActive())
            {
                // copy the category and keep only its active fields
                TicketCategory cat = new TicketCategory(  (TicketCategory)configInstances.get(i));
                List fieldList = cat.getFields();
                if (fieldList != null && fieldList.size() > 0) {
                    // Walks backwards so a removal does not shift the fields still to be visited.
                    // With fields 0, 1 and 2 where field 1 is inactive, removing index 1 leaves
                    // index 0 as the next one checked.
                    for (int j = fieldList.size()-1; j >= 0; j--) {
                        TicketCustomField field = (TicketCustomField) fieldList.get(j);
                        if (!field.isActive())
                            fieldList.remove(j);
                    }
                }
                cat.setFieldList(fieldList);
                activeConfigInstances.add(cat);
            }
        }
    }



    /**
     * Clears both caches first, because loadConfigInstances only fills null caches; without this
     * the old lists would be kept.
     */
    protected void refreshConfigInstances()
    throws ServiceException
    {
        configInstances = null;   // drop the cache so everything is loaded again
        activeConfigInstances = null;
        loadConfigInstances();
    }

}
