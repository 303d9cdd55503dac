package net.talvomex.rssp.console.ticketing;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;

/**
 * Simple delegation to the broker for the TicketingConfigInstance type
 * -- with added behaviour of caching return values for
 *    getConfigInstances(), and updating the cached lists on every call to add/update/delete
 */
public abstract class FacadeConfigInstance
{
    /**
     * Stays null until the first lazy load; a null value here is what triggers loading.
     */
    protected List configInstances;
    /**
     * Filled from configInstances only by loadActiveConfigInstances, and it only holds instances
     * whose isActive() is true at that moment.
     */
    protected List activeConfigInstances;
    protected TicketingServiceFacade serviceFacade;

    public FacadeConfigInstance(TicketingServiceFacade serviceFacade )
    {
        this.serviceFacade = serviceFacade;
    }




    /**
     * load *all* the TicketingConfigInstances from persistence
     */
    protected abstract void loadConfigInstances() throws ServiceException;

    /**
     * add a new TicketingConfigInstance to persistence
    */
    protected abstract TicketingConfigInstance addNewConfigInstanceViaBroker(TicketingConfigInstance config)
                        throws ServiceException;

    /**
     * update a TicketingConfigInstance in persistence
    */
    protected abstract TicketingConfigInstance updateConfigInstanceViaBroker(TicketingConfigInstance config)
                        throws ServiceException;
    /**
     * delete a TicketingConfigInstance from persistence
    */
    protected abstract void deleteConfigInstanceViaBroker(TicketingConfigInstance config)
                       throws ServiceException;


    /**
     * build the list of active instances from the cached instances
     */
    protected void loadActiveConfigInstances()
    {
        // The list is rebuilt from scratch, so configInstances must already be loaded or this
        // throws NullPointerException.
        activeConfigInstances=new ArrayList();
        for (int i=0; i< configInstances.size(); i++)
        {
            if ( ((TicketingConfigInstance) configInstances.get(i) ).isActive())
                activeConfigInstances.add(configInstances.get(i));
        }
    }



    /**
     * get all the cached 'TicketingConfigInstance'
     * FIXME: this caching assumes that the only place that these get added / updated is through THIS
     *        facade class
     */
    public List getConfigInstances()
    throws ServiceException
    {
        if ( null == configInstances)
            loadConfigInstances();
        return configInstances;

    }


    /**
     * get all the cached active 'TicketingConfigInstance'
     * FIXME: this caching assumes that the only place that these get added / updated is through THIS
     *        facade class
     */
    public List getActiveConfigInstances()
    throws ServiceException
    {
        // Checks only the active list; loading fills both lists.
        if ( null == activeConfigInstances)
            loadConfigInstances();
        return activeConfigInstances;
    }



    /**
     * add a new 'TicketingConfigInstance' and append it to the cached lists
     */
    public TicketingConfigInstance addNewConfigInstance(TicketingConfigInstance config )
    throws ServiceException
    {
        // Both cached lists must have been loaded before this is called, since the new instance is
        // appended to each of them.
        TicketingConfigInstance newConfig=null ;
        newConfig=addNewConfigInstanceViaBroker(config);
        // The broker's returned copy, not the argument, is what goes into the cache.
        TicketingServiceFacade.resetDbPersistedAndProcessType(newConfig);
        configInstances.add(newConfig);
        activeConfigInstances.add(newConfig);
        return newConfig;
    }


    /**
     * update a 'TicketingConfigInstance' and replace it in the cached lists
     */
    public TicketingConfigInstance updateConfigInstance(TicketingConfigInstance config )
    throws ServiceException
    {
        TicketingConfigInstance newConfig=null ;
        // Entries are matched by the id of the argument, and every match in both lists is replaced
        // with the broker's result.
        newConfig=updateConfigInstanceViaBroker(config);
        TicketingServiceFacade.resetDbPersistedAndProcessType(newConfig);
        for(int i=0; i<configInstances.size(); i++)
             if( config.getId().equals( ((TicketingConfigInstance) configInstances.get(i)).getId() ))
                 configInstances.set(i,newConfig);

        for(int i=0; i<activeConfigInstances.size(); i++)
             if(  config.getId().equals( ((TicketingConfigInstance) activeConfigInstances.get(i)).getId() ))
                 activeConfigInstances.set(i,newConfig);
        return newConfig;
    }


    /**
     * A deleted instance stays in configInstances but is marked inactive; it is only dropped from
     * the active list.
     */
    public void deleteConfigInstance(TicketingConfigInstance config )
       throws ServiceException
    {
        deleteConfigInstanceViaBroker(config);
        for(int i=0; i<configInstances.size(); i++)
            if( config.getId().equals( ((TicketingConfigInstance) configInstances.get(i)).getId() ))
                ((TicketingConfigInstance) configInstances.get(i)).setActive(false);
        // Removing inside a forward loop skips the entry right after each removal; with unique ids
        // only one match is expected.
        for(int i=0; i<activeConfigInstances.size(); i++)
            if(  config.getId().equals( ((TicketingConfigInstance) activeConfigInstances.get(i)).getId() ))
                activeConfigInstances.remove(i);
    }

    /**
     * return the TicketingConfigInstance name for a given id.
     */
    public String getConfigInstanceNameFromId(String id)
    {
        // Returns null when loading fails, the id is unknown, or nothing is loaded.
        TicketingConfigInstance config = null;
        try
        {
            config = getConfigInstanceFromId(id);
        }
        catch (ServiceException e) {
            serviceFacade.getLogger().error(e);
            // getConfigInstanceFromId only throws if loading fails.. just log and return null
        }
        if (config == null)
            return null;
        else
            return config.getName();
    }


    /**
     * reload the cached instances and return the TicketingConfigInstance for a given id.
     */
    public TicketingConfigInstance getConfigInstanceFromIdReload(String id)
        throws ServiceException
    {
        // The reload always reads categories from the broker's cache, whatever the subclass; with
        // no broker, the current cache is kept as it is.
        if (serviceFacade.getBroker() != null)
        {
            configInstances = serviceFacade.getBroker().getAllTicketingCategoriesFromCache();
            loadActiveConfigInstances();
        }
        TicketingServiceFacade.resetListDbPersistedAndProcessType(configInstances);
        TicketingServiceFacade.resetListDbPersistedAndProcessType(activeConfigInstances);

        return getConfigInstanceFromId(id);
    }


    /**
     * return the TicketingConfigInstance for a given id.
     */
    public TicketingConfigInstance getConfigInstanceFromId(String id)
        throws ServiceException
    {
        if ( null == configInstances )
            loadConfigInstances();

        // Still null after loading when the broker is missing, so callers get null instead of an
        // exception.
        if (null == configInstances) return null;

        for (int i=0; i<configInstances.size(); i++)
        {
            // The id must not be null, because it is compared using id.equals.
            if (id.equals( ( (TicketingConfigInstance) configInstances.get(i)).getId() ))
                return (TicketingConfigInstance)configInstances.get(i);
        }
        return null;
    }

    /**
     * return the TicketingConfigInstance  for a given name.
     */
    public TicketingConfigInstance getConfigInstanceFromName(String name)
    throws ServiceException
    {
        // A null name returns null before any load is tried.
        if (null == name) return null;
        if ( null == configInstances ) {
            loadConfigInstances();
        }

        if (null == configInstances) return null;
        for (int i=0; i<configInstances.size(); i++)
        {
            if (name.equals( ( (TicketingConfigInstance) configInstances.get(i)).getName() ))
                return (TicketingConfigInstance)configInstances.get(i);
        }
        return null;
    }

    public String[] getNameArray()
    throws ServiceException
    {
         if ( null == configInstances ) {
            loadConfigInstances();
        }

        if (null == configInstances)
            return null;
        // Entries keep the cache order; a category with a null name gives a null entry.
        String[] names=new String[configInstances.size()];
        for (int i = 0; i < configInstances.size(); i++)
        {
            names[i]= ( (TicketingConfigInstance) configInstances.get(i)).getName();
        }
        return names;
    }



    /**
     * return the active TicketingConfigInstance  for a given id.
     */
    public TicketingConfigInstance getActiveConfigInstanceFromId(String id)
    throws ServiceException
    {
        if ( null == activeConfigInstances ) {
            loadConfigInstances();
        }

        if (null == activeConfigInstances) return null;
        for (int i=0; i<activeConfigInstances.size(); i++)
        {
            if (id.equals( ( (TicketingConfigInstance) activeConfigInstances.get(i)).getId() ))
                return (TicketingConfigInstance)activeConfigInstances.get(i);
        }
        return null;
    }

    public String[] getActiveNameArray()
    throws ServiceException
    {
        if ( null == activeConfigInstances ) {
            loadConfigInstances();
        }

        if (null == activeConfigInstances)
            return null;
        String[] names=new String[activeConfigInstances.size()];
        for (int i = 0; i < activeConfigInstances.size(); i++)
        {
            names[i]= ( (TicketingConfigInstance) activeConfigInstances.get(i)).getName();
        }
        return names;
    }


    /**
     * get an array of the locally cached config instances that are active
     */
    public TicketingConfigInstance[] getActiveConfigInstaceArray()
    throws ServiceException
    {
        // Returns a new array each time, but its elements are the same cached objects.
        if ( null == activeConfigInstances ) {
            loadConfigInstances();
        }

        if (null == activeConfigInstances)
            return null;

        TicketingConfigInstance[] instances = new TicketingConfigInstance[activeConfigInstances.size()];
        for (int i = 0; i < activeConfigInstances.size(); i++)
        {
            instances[i]= (TicketingConfigInstance) activeConfigInstances.get(i);
        }
        return instances;
    }

}
