/*
 * Gives the console one object for reading and changing ticketing data on a remote
 * TicketingBroker, and keeps local caches of ticketing configuration. Status, priority and
 * category calls go to three helper objects built around this facade. Users, config params,
 * providers, options and tickets go straight to the broker. Each add, update or delete of a
 * status, priority or category, and each change code that refreshConfigParam handles successfully,
 * ends with a java.util.Observable notification whose argument is one of the *_CHANGE string
 * constants. The user list and config params are cached in fields, filled lazily on first lookup
 * and replaced on refresh. Ticket creation and updates use a broker fetched per call from a
 * TabContext rather than the stored one.
 */
package net.talvomex.rssp.console.ticketing;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.HostQuery;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.ticketing.service.entity.AssetCriticality;
import net.talvomex.rssp.ticketing.service.entity.MultiTicketUpdateFilter;
import net.talvomex.rssp.ticketing.service.entity.OSGroup;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketBriefFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketComponent;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterComponents;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterHosts;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketHost;
import net.talvomex.rssp.ticketing.service.entity.TicketId;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketResponseLog;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigParams;
import net.talvomex.rssp.ticketing.service.entity.TicketingOption;
import net.talvomex.rssp.ticketing.service.entity.TicketingProvider;

import org.apache.log4j.Logger;

/**
 * Represents and encapsulates access to the remote ticketing broker and the
 * cached ticketing configuration.
 */
public class TicketingServiceFacade
{

    /** Id of dummy ticketing group representing all hosts/components in site. */
    public static final int GROUPID_FOR_SITENODE = -99;
    
    /** Constant id for native ticketing provider. */
    public static final int NATIVE_PROVIDER_ID = 1;
    
    /** Provides access to remote ticketing broker. */
    protected TicketingBroker broker;

    /** Used for logging purposes. */
    protected Logger trace = Logger.getLogger(TicketingServiceFacade.class);
    
    /** Status, Priority, and Category on observable object */
    private StatusPriorityCategoryObservable observableStatusPriorityOrCategory;
    
  /** Users on observable object */
    private UsersObservable observableUsers;
    
  /** Notification/Response on observable object */
    private NotificationResponseObservable observableNotificationResponse;
    
   /** Auto Ticketing on observable object */
    private AutoTicketingObservable observableAutoTicketing;
    
    /** constants for Change types */
    public static final String STATUS_PROPERTY_CHANGE = "STATUS_CHANGE";
    /**
     * STATUS, PRIORITY and CATEGORY changes all go through one observable, so an observer
     * registered there receives all three and must compare the argument to tell them apart.
     */
    public static final String PRIORITY_PROPERTY_CHANGE = "PRIORITY_CHANGE";
    public static final String CATEGORY_PROPERTY_CHANGE = "CATEGORY_CHANGE";
    /**
     * Sent through the users observable only, after the user cache has been reloaded.
     */
    public static final String USERS_CHANGE = "USERS_CHANGE";
    /**
     * NOTIFICATION and RESPONSE option changes share one observable and differ only by this string
     * argument.
     */
    public static final String NOTIFICATION_OPTION_CHANGE = "NOTIFICATION_OPTION_CHANGE";
    public static final String RESPONSE_OPTION_CHANGE = "RESPONSE_OPTION_CHANGE";
    /**
     * Only refreshConfigParam sends this; updateAutoTicketingOptions sends no notification.
     */
    public static final String AUTOTICKETING_OPTION_CHANGE = "AUTOTICKETING_OPTION_CHANGE";
    
    /** Represents and encapsulates all functionality access methods needed for the Status. */
    protected FacadeTicketStatus ticketStatuses;
    
    /** Represents and encapsulates all functionality access methods needed for the Priority. */
    protected FacadeTicketPriority ticketPriorities;
    
    /** Represents and encapsulates all functionality access methods needed for the Category. */
    protected FacadeTicketCategory ticketCategories;
    /**
     * Cache of all users from getUsers. It is null until first loaded, then reused by the user
     * lookups until getUsers runs again, either directly, from callbackOnManageUserGroups, or on a
     * TicketingUserChange code. Active-only users are never stored here.
     */
    private List<TicketUser> users;
    /**
     * Cached general config params, where null means not loaded. getConfigParamAll loads it on
     * demand, updateConfigParams writes changed values into it, and a
     * TicketingNotificationOptionChange clears and reloads it.
     */
    private TicketingConfigParams configParams;
    

    /**
     * Constructor initializes instance.
     */
    public TicketingServiceFacade(TicketingBroker broker)
    {
        // The broker is assigned first, so the facade handed to the helpers below already carries
        // it.
        this.broker = broker;
        this.ticketStatuses = new FacadeTicketStatus(this);
        this.ticketPriorities = new FacadeTicketPriority(this);
        this.ticketCategories = new FacadeTicketCategory(this);
        this.observableStatusPriorityOrCategory = new StatusPriorityCategoryObservable();
        this.observableUsers= new UsersObservable();
        this.observableNotificationResponse= new NotificationResponseObservable();
        this.observableAutoTicketing= new AutoTicketingObservable();
    }

    /**
     * Facilitates access to ticketing broker.
     * 
     * @return broker reference to remote ticketing broker
     */
    public TicketingBroker getBroker()
    {
       // Can be null if the facade was built with null. Many methods below check for that and
       // return null or do nothing, while others call through it without a check and so need a
       // non-null broker.
       return broker;
    }

    /**
     * reset dbProcessType and persisted fields to default
     */    
    public static void resetDbPersistedAndProcessType(TicketingConfigInstance configInstance) {
    	// Sets both flags so the instance reads as persisted, with DB_PROCESS_NONE as its process
    	// type.
    	configInstance.setPersisted(true);
    	configInstance.setDbProcessType(TicketingConfigInstance.DB_PROCESS_NONE);
    }
    
   /**
    * reset dbProcessType and persisted fields to default for every list entry
    */
    public static void resetListDbPersistedAndProcessType(List list) {
    	// Raw List: every element must be a TicketingConfigInstance, or the cast throws
    	// ClassCastException partway, leaving earlier elements already reset. An empty list does
    	// nothing.
    	for (int i=0; i < list.size(); i++) {
    		((TicketingConfigInstance)list.get(i)).setPersisted(true);
    		((TicketingConfigInstance)list.get(i)).setDbProcessType(TicketingConfigInstance.DB_PROCESS_NONE);
    	}
    }

   /**
    * get all ticket statuses
    */ 
    public List<TicketStatus> getStatuses() throws ServiceException {
    	// The all and active variants differ only in which helper method they call, and each list
    	// is returned exactly as the helper gives it.
    	return ticketStatuses.getConfigInstances();
    } 
    
    /**
     * get active ticket statuses
     */ 
     public List<TicketStatus> getActiveStatuses() throws ServiceException {
     	return ticketStatuses.getActiveConfigInstances();
     } 
    
   /**
    * get all ticket priorities
    */ 
    public List<TicketPriority> getPriorities() throws ServiceException {
    	return ticketPriorities.getConfigInstances();
    } 

    /**
     * get active ticket priorities
     */ 
     public List<TicketPriority> getActivePriorities() throws ServiceException {
     	return ticketPriorities.getActiveConfigInstances();
     } 
    
    /**
     * get all ticket categories
     */ 
     public List<TicketCategory> getCategories() throws ServiceException {
    	return ticketCategories.getConfigInstances();
     } 
     /**
      * get active ticket categories
      */ 
      public List<TicketCategory> getActiveCategories() throws ServiceException {
     	return ticketCategories.getActiveConfigInstances();
      } 
     
     /**
      * @return TicketPriority the default ticket priority
      */
     public TicketPriority getDefaultTicketPriority() {
     	// Declares no ServiceException, so this lookup cannot raise that checked exception to
     	// callers.
     	return ticketPriorities.getDefaultPriority();
     }
    
    /**
     *   delegates to add a new TicketPriority instance
     *   
     *   @param ticketPriority - a new ticketPriority
     *   @return - added priority
     */
    public TicketPriority addNewTicketPriority(TicketPriority ticketPriority) throws ServiceException {
    	// Observers are notified only after the helper returns; if it throws ServiceException, no
    	// notification is sent. The method returns the helper's result, not the argument.
    	TicketPriority  newTicketPriority =(TicketPriority) ticketPriorities.addNewConfigInstance(ticketPriority);
        // setChanged followed by notifyObservers runs each observer synchronously on this thread
        // before the new priority is returned.
        observableStatusPriorityOrCategory.informObserver(PRIORITY_PROPERTY_CHANGE);
    	return newTicketPriority;
    }
    
    /**
     * Update TicketPriority entity
     * 
     *   @param ticketPriority - an existing priority
     *   @return - updated priority
     */
    public TicketPriority updateTicketPriority(TicketPriority ticketPriority) throws ServiceException {
    	// Same order as the add: helper update first, then PRIORITY_PROPERTY_CHANGE only if it did
    	// not throw.
    	TicketPriority newTicketPriority = (TicketPriority) ticketPriorities.updateConfigInstance(ticketPriority);
        observableStatusPriorityOrCategory.informObserver(PRIORITY_PROPERTY_CHANGE);
    	return newTicketPriority;
    }
 
    
    /**
   	 * delegates to delete an existing TicketPriority instance.
   	 *   
   	 * @param ticketPriority - an existing priority
   	 */
     public void deleteTicketPriority(TicketPriority ticketPriority) throws ServiceException {
    	 // Deletes send the same PRIORITY_PROPERTY_CHANGE as adds and updates, so observers cannot
    	 // tell which operation happened and must re-read.
    	 ticketPriorities.deleteConfigInstance(ticketPriority);
    	 observableStatusPriorityOrCategory.informObserver(PRIORITY_PROPERTY_CHANGE);
     }

     /**
      *   delegates to add a new ticket Status instance
      *   
      *   @param ticketStatus - a new status
      *   @return TicketStatus -  added status
      */
     public TicketStatus addNewTicketStatus(TicketStatus ticketStatus) throws ServiceException {
     	// Follows the priority pattern: helper call first, then STATUS_PROPERTY_CHANGE on success.
     	TicketStatus newTicketStatus = (TicketStatus) ticketStatuses.addNewConfigInstance(ticketStatus);
        observableStatusPriorityOrCategory.informObserver(STATUS_PROPERTY_CHANGE);
         return newTicketStatus;
     }
     
     /**
      * Update TicketStatus entity
      * 
      *   @param ticketStatus - an existing status
      *   @return TicketStatus - updated status
      */
     public TicketStatus updateTicketStatus(TicketStatus ticketStatus) throws ServiceException {
     	TicketStatus newTicketStatus = (TicketStatus) ticketStatuses.updateConfigInstance(ticketStatus);
        observableStatusPriorityOrCategory.informObserver(STATUS_PROPERTY_CHANGE);
    	 return newTicketStatus;
     }

    
     /**
      * delegates to delete an existing ticketStatus instance.
      *   
      * @param ticketStatus - an existing status
      */
      public void deleteTicketStatus(TicketStatus ticketStatus) throws ServiceException {
     	 // Deleting a status notifies with the same STATUS_PROPERTY_CHANGE argument used for adds
     	 // and updates.
     	 ticketStatuses.deleteConfigInstance(ticketStatus);
     	 observableStatusPriorityOrCategory.informObserver(STATUS_PROPERTY_CHANGE);
      }

      /**
       * delegates to add a new TicketCategory instance
       *   
       *   @param ticketCategory - a new category
       *   @return TicketCategory - added category
       */
      public TicketCategory addNewTicketCategory(TicketCategory ticketCategory) throws ServiceException {
      	// Categories share the status/priority observable, so observers tell them apart by the
      	// CATEGORY_PROPERTY_CHANGE argument.
      	TicketCategory newTicketCategory = (TicketCategory) ticketCategories.addNewConfigInstance(ticketCategory);
        observableStatusPriorityOrCategory.informObserver(CATEGORY_PROPERTY_CHANGE);
      	return newTicketCategory;
      }
      
      /**
       * Update TicketCategory entity
       * 
       *   @param ticketCategory - an existing category
       *   @return TicketCategory - updated category
       */
      public TicketCategory updateTicketCategory(TicketCategory ticketCategory) throws ServiceException {
         TicketCategory newTicketCategory = (TicketCategory) ticketCategories.updateConfigInstance(ticketCategory);
         observableStatusPriorityOrCategory.informObserver(CATEGORY_PROPERTY_CHANGE);
          return newTicketCategory;
      }
     
     /**
      * delegates to delete an existing TicketCategory instance.
      *   
      * @param ticketCategory - an existing category
      */
      public void deleteTicketCategory(TicketCategory ticketCategory) throws ServiceException {
     	 ticketCategories.deleteConfigInstance(ticketCategory);
     	 observableStatusPriorityOrCategory.informObserver(CATEGORY_PROPERTY_CHANGE);
      }
      
     /**
      *@return TicketCategory the default custom category
      */
     public TicketCategory getDefaultCustomCategory() throws ServiceException {
       	// Looks up the fixed id "1" through the same helper call that getTicketCategoryFromId
       	// uses.
       	return (TicketCategory) ticketCategories.getConfigInstanceFromId("1");
     }
    
     /**
      * @return TicketPriority ticket priority instance matching input name
      */
     public TicketPriority getTicketPriorityFromName(String name) throws ServiceException {
    	 // The name match itself happens in the priority helper, and the cast assumes that helper
    	 // holds only TicketPriority instances.
    	 return (TicketPriority) ticketPriorities.getConfigInstanceFromName(name);
     }
     
     /**
      * @return TicketStatus ticket status instance matching input name
      */
     public TicketStatus getTicketStatusFromName(String name) throws ServiceException {
    	 return (TicketStatus) ticketStatuses.getConfigInstanceFromName(name);
     }
     
     /**
      * @return TicketCategory ticket category instance matching input name
      */
     public TicketCategory getTicketCategoryFromName(String name) throws ServiceException {
    	 return (TicketCategory) ticketCategories.getConfigInstanceFromName(name);
     }

    /**
     * @return TicketPriority ticket priority instance matching input identifier
     */
    public TicketPriority getTicketPriorityFromId(String id) throws ServiceException {
    	return (TicketPriority) ticketPriorities.getConfigInstanceFromId(id);
    }
    
    /**
     * @return TicketStatus ticket status instance matching input identifier
     */
    public TicketStatus getTicketStatusFromId(String id) throws ServiceException {
    	return (TicketStatus) ticketStatuses.getConfigInstanceFromId(id);
    }

    /**
     * @return TicketCategory ticket category instance matching input identifier
     */
    public TicketCategory getTicketCategoryFromId(String id) throws ServiceException {
    	return (TicketCategory) ticketCategories.getConfigInstanceFromId(id);
    }
    
    /*
     * @return TicketCategory ticket category instance matching input identifier, reloaded
     */
    public TicketCategory getTicketCategoryFromIdReload(String id) throws ServiceException {
    	// Unlike getTicketCategoryFromId, this calls the helper's reload variant of the id lookup.
    	return (TicketCategory) ticketCategories.getConfigInstanceFromIdReload(id);
    }
    
    /**
	 * @return the category name for given category ID
	 */
    public String getCategoryName(String id ) {
    	// Declares no ServiceException, unlike the instance lookups, so callers need no handler to
    	// resolve a name.
    	return ticketCategories.getConfigInstanceNameFromId(id);
    }
    
    /**
	 * @return the status name for given status ID
	 */
    public String getStatusName(String id) {
    	return ticketStatuses.getConfigInstanceNameFromId(id);
    }
    
    /**
	 * @return the priority name for given priority ID
	 */
    public String getPriorityName(String id) {
    	return ticketPriorities.getConfigInstanceNameFromId(id);
    }
    
    /*
     * Return TicketCategory name array
     */
    public String[] getCategoryNameArray() throws ServiceException{
    	// Name arrays come straight from the helper, with no copy or filtering here.
    	return ticketCategories.getNameArray();
    }
    
    /*
     * Return TicketPriority name array
     */
    public String[] getPriorityNameArray() throws ServiceException {
    	return ticketPriorities.getNameArray();
    }
    
    /*
     * Return TicketStatus name array
     */
    public String[] getStatusNameArray() throws ServiceException {
    	return ticketStatuses.getNameArray();
    } 
    
    /**
     * @return TicketPriority active ticket priority instance matching input identifier
     */
    public TicketPriority getActiveTicketPriorityFromId(String id) throws ServiceException {
    	// Limited to active entries through the helper's active lookup; the cast assumes only
    	// priorities are held there.
    	return (TicketPriority) ticketPriorities.getActiveConfigInstanceFromId(id);
    }
    
    /**
     * @return TicketStatus active ticket status instance matching input identifier
     */
    public TicketStatus getActiveTicketStatusFromId(String id) throws ServiceException {
    	return (TicketStatus) ticketStatuses.getActiveConfigInstanceFromId(id);
    }

    /**
     * @return TicketCategory active ticket category instance matching input identifier
     */
    public TicketCategory getActiveTicketCategoryFromId(String id) throws ServiceException {
    	return (TicketCategory) ticketCategories.getActiveConfigInstanceFromId(id);
    }
    
    /*
     * Return active TicketCategory String array
     */
    public String[] getActiveCategoryNameArray() throws ServiceException{
    	return ticketCategories.getActiveNameArray();
    }
    
    /*
     * Return active TicketPriority String array
     */
    public String[] getActivePriorityNameArray() throws ServiceException {
    	return ticketPriorities.getActiveNameArray();
    }
    
    /*
     * Return active TicketStatus String array
     */
    public String[] getActiveStatusNameArray() throws ServiceException {
    	return ticketStatuses.getActiveNameArray();
    }
    
    /*
     * Return active TicketPriority array
     */
    public TicketPriority[] getActiveTicketPriorityArray() throws ServiceException {
    	// The helper returns base-type instances. Copying element by element with a cast yields a
    	// true TicketPriority[] whatever the runtime component type of the helper's array, which
    	// casting the array itself would not guarantee.
    	TicketingConfigInstance[] otherArray=ticketPriorities.getActiveConfigInstaceArray();
    	// A null from the helper comes back as null rather than an empty array; an empty helper
    	// array gives an empty result.
    	if (null == otherArray) {
    		return null;
    	}
    	
    	TicketPriority[] array=new TicketPriority[otherArray.length];
    	for ( int i=0; i < otherArray.length; i++) {
    		array[i]= (TicketPriority) otherArray[i];
    	}
    	
    	return array;
    }
    
    /*
     * Return active TicketStatus array
     */
    public TicketStatus[] getActiveTicketStatusArray() throws ServiceException {
    	// Same null passthrough and element-by-element copy as the priority version, typed for
    	// statuses.
    	TicketingConfigInstance[] otherArray=ticketStatuses.getActiveConfigInstaceArray();
    	if (null == otherArray) {
    		return null; 
    	}
    	
    	TicketStatus[] array=new TicketStatus[otherArray.length];
    	for ( int i=0; i < otherArray.length; i++) {
    		array[i]= (TicketStatus) otherArray[i];
    	}
    	
    	return array;
    } 
    
    /*
     * Return active TicketCategory array
     */
    public TicketCategory[] getActiveTicketCategoryArray() throws ServiceException {
    	TicketingConfigInstance[] otherArray=ticketCategories.getActiveConfigInstaceArray();
    	if (null == otherArray) {
    		return null;
    	}
    	TicketCategory[] array=new TicketCategory[otherArray.length];
    	// The bound is array.length, which equals otherArray.length because the array was sized
    	// from it.
    	for ( int i=0; i < array.length; i++) {
    		array[i]= (TicketCategory) otherArray[i];
    	}
    	
    	return array;
    }
    
    /*
     * Return active TicketUser array
     */
    public TicketUser[] getUserArray() throws ServiceException {
    	// Reads the active users fresh from the broker on every call; unlike getUsers, this result
    	// is not kept in the users field.
    	List list = getTicketUsers();
    	if (list == null) {
    		return null;
    	}
    	// Copies into a typed array; each element must be a TicketUser or the cast throws.
    	TicketUser[] array = new TicketUser[list.size()];
    	for (int i = 0; i < list.size(); i++ ) {
    		array[i] = (TicketUser) list.get(i);
    	}
    	return array;
    }
    
    /*
     * All active users
     */
    private List<TicketUser> getTicketUsers() throws ServiceException {
    	return getBroker().getAllActiveTicketUserAndEmail();
    }
    
    /*
     * all users
     */
    public List<TicketUser> getUsers() throws ServiceException {
    	// Replaces the users cache with a fresh broker read on every call. The lookups below call
    	// this to fill the cache when it is null.
    	users = getBroker().getAllUserAndEmail();
    	return users;
    }
    
    /*
     * add a ticket provider
     */
    public TicketingProvider addTicketingProvider( TicketingProvider provider) throws ServiceException {
    	// Reassigns the parameter to the broker's return value and returns that, so callers should
    	// use the result rather than their argument.
    	provider = getBroker().addTicketingProvider(provider);
    	return provider;
    }
    
    /*
     * General Ticket Config Param 
     */
    public TicketingConfigParams getConfigParamAll() throws ServiceException {
    	// Lazy load: the first call fetches from the broker. If the broker is null, the field
    	// stays null, null is returned, and the next call tries again.
    	if (null == configParams) {
    		loadConfigParams();
    	}
    	return configParams;
    }
    
   /*
    * provider configurable options   
    */
    public List<TicketingOption> getAllTicketingOptions() throws ServiceException {
    	// Returns null rather than an empty list when no broker is set.
    	if (getBroker() != null) {
    		return getBroker().getAllTicketingOptions();
    	}
    	return null;
    }
   
   /*
    * provider configurable options   
    */
    public List<TicketingOption> getTicketingOptions(int type) throws ServiceException {
    	if (getBroker() != null) {
    		// The int is boxed because the broker method takes an Integer.
    		return getBroker().getTicketingOptions(new Integer(type));
    	}
    	return null;
    } 

    private void loadConfigParams() throws ServiceException {
    	if (getBroker() != null) {
    		configParams = getBroker().getConfigParamAll();
    	}
    }
    /*
     * update ticketing options   
     */
     public void updateTicketingOptions(List<TicketingOption> listTicketingOptions) throws ServiceException {
     	// A null or empty list, or a null broker, skips the remote call with no error.
     	if (listTicketingOptions != null && getBroker() != null && listTicketingOptions.size() > 0) {
     		getBroker().updateTicketingOptions(listTicketingOptions);
     	}
     }
     
     /*
      * update auto ticketing options   
      */
      public void updateAutoTicketingOptions(List<TicketingOption> listTicketingOptions) throws ServiceException {
      	// Same guard as updateTicketingOptions, but it calls the broker's auto-ticketing update.
      	// No observer is notified.
      	if (listTicketingOptions != null && getBroker() != null && listTicketingOptions.size() > 0) {
      		getBroker().updateAutoTicketingOptions(listTicketingOptions);
      	}
      }
    
     /*
      * create/update users   
      */
      public void updateUserAndEmail(List<TicketUser> listTicketUser) throws ServiceException {
      	if (listTicketUser != null && getBroker() != null && listTicketUser.size() > 0) {
      		// Flags are reset only after the broker call returns. If it throws, the users keep
      		// their current persisted and process-type values.
      		getBroker().updateUserAndEmail(listTicketUser);
      		// Each TicketUser must also be a TicketingConfigInstance, or the cast inside the reset
      		// throws ClassCastException.
      		resetListDbPersistedAndProcessType(listTicketUser);
      	}
      }
    
    
     /*
      * update ticket param options   
      */
      public void updateConfigParams(TicketingConfigParams configParams) throws ServiceException {
      	// Does nothing for a null argument or a null broker.
      	if (configParams != null && getBroker() != null) {
      		boolean toSave = false;
      		// Walks only the keys present in the argument and compares each value against the
      		// cache.
      		Iterator<String> it = configParams.getKeys().iterator();
      		while (it.hasNext()) {
      			String key = it.next();
      			if ( this.configParams != null) {
      				// A key counts as changed if the cache has no value for it or a different one.
      				// For example, with cache {a=1,b=2} and argument {a=1,b=3}, a is equal and b
      				// differs, so the cache gets b=3 and toSave becomes true.
      				if (this.configParams.getParam(key) == null || !this.configParams.getParam(key).equals(configParams.getParam(key))) {
      					//update
      					this.configParams.setParam(key, configParams.getParam(key));
      					toSave =true;
      				}
      			} else {
      				// With no cache loaded, any key at all forces a save and the cache stays null.
      				// An argument with no keys sends nothing.
      				toSave = true;
      			}
      		}
      		if (toSave) {
      			// The whole argument object is sent, not just the changed keys. If every value
      			// matched the cache, no remote call is made.
      			getBroker().updateConfigParams(configParams);
      		}
      	}
       }
    
    /*
     * Observer "status, priority, or category"
     */
     public void addStatusPriorityOrCategoryObserver(Observer observer) {
    	 // java.util.Observable ignores an observer that is already registered, so adding the same
    	 // one twice still notifies it once.
    	 this.observableStatusPriorityOrCategory.addObserver(observer);
     }
    
    /*
	 * status, priority, or category observable
	 */
	public void deleteStatusPriorityOrCategoryObserver(Observer observer) {
		this.observableStatusPriorityOrCategory.deleteObserver(observer);
	}
	/**
	 * Exists only to expose setChanged, which is protected in Observable. notifyObservers sends
	 * nothing unless the changed flag is set, and clears the flag afterwards.
	 */
	class StatusPriorityCategoryObservable extends Observable {
		public void informObserver(Object obj) {
			this.setChanged();
			this.notifyObservers(obj);
		}
	}
	
	 /*
     * Observer "users"
     */
     public void addUsersObserver(Observer observer) {
    	 this.observableUsers.addObserver(observer);
     }
    
    /*
	 * user observable
	 */
	public void deleteUsersObserver(Observer observer) {
		this.observableUsers.deleteObserver(observer);
	}
	/**
	 * Same wrapper as the status one. It fires only from callbackOnManageUserGroups and from the
	 * TicketingUserChange branch of refreshConfigParam.
	 */
	class UsersObservable extends Observable {
		public void informObserver(Object obj) {
			this.setChanged();
			this.notifyObservers(obj);
		}
	}
	
	 /*
     * Observer "notification/response"
     */
     public void addNotificationResponseObserver(Observer observer) {
    	 this.observableNotificationResponse.addObserver(observer);
     }
    
    /*
	 * Notification/Response  observable
	 */
	public void deleteNotificationResponseObserver(Observer observer) {
		this.observableNotificationResponse.deleteObserver(observer);
	}

	/**
	 * Fired only by refreshConfigParam, carrying either NOTIFICATION_OPTION_CHANGE or
	 * RESPONSE_OPTION_CHANGE.
	 */
	class NotificationResponseObservable extends Observable {
		public void informObserver(Object obj) {
			this.setChanged();
			this.notifyObservers(obj);
		}
	}
	
	 /*
     * AutoTicketing Observer 
     */
     public void addAutoTicketingObserver(Observer observer) {
    	 this.observableAutoTicketing.addObserver(observer);
     }
    
    /*
	 * AutoTicketing observable
	 */
	public void deleteAutoTicketingObserver(Observer observer) {
		this.observableAutoTicketing.deleteObserver(observer);
	}
	/**
	 * Fired only on the TicketingAutoTicketingOptionChange code.
	 */
	class AutoTicketingObservable extends Observable {
		public void informObserver(Object obj) {
			this.setChanged();
			this.notifyObservers(obj);
		}
	}
	
	/*
	 * user name and domain to database user id, -1 if not found
	 */
	public int getUserIdFromDatabase( String name, String adminName) throws ServiceException {
		// Loads the cache on first use. Later calls use the cached list until something calls
		// getUsers again.
		if (null ==users) {
			 getUsers();
		}
		for (int i = 0; i < users.size(); i++) {
			boolean isFirstFound = false;
			boolean isSecondFound = false;
			// A null name or adminName acts as a wildcard for that field, so (null, null) matches
			// the first user whose id parses as an integer.
			if (name == null) {
				isFirstFound = true;
			}
			if (adminName == null) {
				isSecondFound = true;
			}
			TicketUser user = users.get(i);
			if (!isFirstFound && user.getName() != null &&  user.getName().equalsIgnoreCase(name)) {
				isFirstFound = true;
			}
			// The domain is compared only after the name has matched, and both comparisons ignore
			// case.
			if (isFirstFound && !isSecondFound && user.getDomain() != null && user.getDomain().equalsIgnoreCase(adminName)) {
				isSecondFound = true;
			}
			
			// For example, with users [{id "x", name "ops"}, {id "7", name "OPS"}] and the call
			// ("ops", null), the first user matches but its id fails to parse and is skipped, so
			// the second returns 7.
			if (isFirstFound && isSecondFound) {
				try {
					// getId is parsed as an integer. A non-numeric id throws, and the catch moves
					// on to the next user instead of failing the lookup.
					return new Integer(user.getId()).intValue();
				} catch (Exception e) {
					continue;
				}
			}
		}
		// Returns -1 when no user matches, including when the list is empty.
		return -1;
	}
	
	/*
	 * user id to name
	 */
	public String getUserNameFromId(String id) throws ServiceException {
		if (null ==users) {
			getUsers();
			}
		// This second check covers a broker that returned null for the user list.
		if (null == users) { 
			return null;
			}
		for (int i = 0; i < users.size(); i++) {
			TicketUser user = users.get(i);
			// Ids compare ignoring case, and a null id never matches, so it yields null.
			if (id != null && user.getId() != null && user.getId().equalsIgnoreCase(id)) {
				return user.getName();
			}
		}
		return null;
	}
	
	
	/*
	 * retrieve user object from id
	 */
  public TicketUser getUserFromId(String id) {
		// Unlike getUserNameFromId, a failed load is caught and reported as null, so callers
		// cannot tell a load error from an unknown id.
		if (null == users) {
			try {
				getUsers();
			} catch (ServiceException e) {
				return null;
			}
		}
		if (null == users) {
			return null;
		}
		for (int i = 0; i < users.size(); i++) {
			TicketUser user = users.get(i);
			if (id != null && user.getId() != null && user.getId().equalsIgnoreCase(id)) {
				return user;
			}
		}
		return null;
   }
  
  /**
   * @return true if current ticketing provider is native
   */
  public boolean isNativeProvider() throws ServiceException {
	  // Asks the broker for the current provider on every call, with no null checks, so both the
	  // broker and its current provider must be non-null.
	  return getBroker().getCurrentTicketingProvider().isNativeTicketing();
  }
  
  /*
   * get all ticketing providers
   */
  public List<TicketingProvider> getAllTicketingProviders() throws ServiceException {
	  return getBroker().getAllTicketingProviders();
  }
  
  /*
   * set current provider
   */
  public void setCurrentTicketingProvider(TicketingProvider provider) throws ServiceException {
	  // Only forwards to the broker; no cache or observer in this facade is updated.
	  getBroker().setCurrentTicketingProvider(provider);
  }
  
  /*
   * update ticketing provider
   */
  public void updateTicketingProvider(TicketingProvider provider) throws ServiceException {
	  getBroker().updateTicketingProvider(provider);
  }
  
  /*
   * get setup auto ticketing service provider
   */
  public List<TicketingOption> getAutoTicketingSetupSpUsers() throws ServiceException {
	  // Returns null rather than contacting anything when no broker is set.
	  if (getBroker() != null) {
		  return getBroker().getAutoTicketingSetupSpUsers();
	  }

      return null;
  }
  
  /*
   * get current ticketing provider
   */
  public TicketingProvider getCurrentTicketingProvider() throws ServiceException {
	  if (getBroker() != null) {
		  return getBroker().getCurrentTicketingProvider();
	  }
      return null;
  }
  
  /*
   * get responses of ticket
   */
  public List<TicketResponseLog> getResponseLogs(String ticketId) throws ServiceException {
	  // No broker null check here; the list is returned as the broker gives it.
	  List<TicketResponseLog> responseLogs = getBroker().getResponseLogs(ticketId);
	  return responseLogs;
  }
  
  /*
   * save a ticket by filter hosts
   */
  public String saveTicket(TabContext context, TicketDetail ticketDetail, TicketFilterHosts filterHosts) throws ServiceException {
	  String returnCode = null;
	  // Ticket writes go through getBlockingBroker rather than the stored broker, and the broker's
	  // return code is passed back unchanged.
	  returnCode = getBlockingBroker(context).createTicket(ticketDetail, filterHosts);
	  return returnCode;
  }
  
  /*
   * save a ticket by filter components
   */
  public String saveTicket(TabContext context, TicketDetail ticketDetail, TicketFilterComponents filterComponents) throws ServiceException {
	  String returnCode = null;
	  // Java picks among these createTicket overloads at compile time by the declared type of the
	  // filter argument.
	  returnCode = getBlockingBroker(context).createTicket(ticketDetail, filterComponents);
	  return returnCode;
  }
  
  /*
   * save a ticket by filter sensor data
   */
  public String saveTicket(TabContext context, TicketDetail ticketDetail, TicketFilterSensorData filterSensorData) throws ServiceException {
	  String returnCode = null;
	  returnCode = getBlockingBroker(context).createTicket(ticketDetail, filterSensorData);
	  return returnCode;
  }
  
  /*
   * update a ticket 
   */
  public String updateTicket(TabContext context, TicketDetail ticketDetail) throws ServiceException {
	  String returnCode = null;
	  // A single ticket update also goes through the blocking broker from the tab context, and no
	  // observer is notified.
	  returnCode = getBlockingBroker(context).updateTicket(ticketDetail);
	  return returnCode;
  }
  
  /*
   * retrieve a ticket from id and revsion id
   */
  public TicketDetail getTicketDetail(TicketBrief ticketBrief, TicketRevisionBrief ticketRevisionBrief) throws ServiceException {
	  TicketDetail ticketDetail = null;
	  String  revisionId = null;
	  // A null revision brief sends a null revision id to the broker. ticketBrief itself must be
	  // non-null, because its id is read.
	  if ( ticketRevisionBrief != null) {
		  revisionId = ticketRevisionBrief.getRevisionID();
	  }
	  
	  // With a null broker, null is returned without any remote call.
	  if (getBroker() != null ) {
		  	ticketDetail = getBroker().getTicket(ticketBrief.getTicketId(), revisionId);
	  }
	  
	  return ticketDetail; 
  }
	
  
  /*
   * retrieve all the tickets in current system
   */
  public List<TicketBrief> getAllTicketsInSite(boolean recursive, int startRow, int count) throws ServiceException {
	  // Passes the -99 group constant so that getTicketsByGroup switches to the all-tickets
	  // filter.
	  return getTicketsByGroup(GROUPID_FOR_SITENODE, recursive, startRow, count);
  }
  
  /*
   * retrieve all tickets by specific group
   */
  public List<TicketBrief> getTicketsByGroup(int groupID, boolean recursive, int startRow, int rowCount) throws ServiceException {
	  List<TicketBrief> tickets = null;
	  if (getBroker() != null) {
		 TicketBriefFilter ticketBriefFilter = new TicketBriefFilter();
		 // For example, groupID -99 sets returnAllTickets and leaves the group id unset, while
		 // groupID 12 clears returnAllTickets and sets group 12.
		 if (groupID == GROUPID_FOR_SITENODE) {
			 ticketBriefFilter.setReturnAllTickets(true);
		 }
		 else {
			 ticketBriefFilter.setReturnAllTickets(false);
			 ticketBriefFilter.setGroupID(groupID);
		 }
		 
		 ticketBriefFilter.setRecursive(recursive);
		 // startRow and rowCount are copied as given. No range check happens here, so paging is
		 // whatever the broker makes of them.
		 ticketBriefFilter.setRowStart(startRow);
		 ticketBriefFilter.setRowCount(rowCount);
		 // Each query makes an extra remote call to tag the filter with the current provider's id.
		 // It needs the broker to report a current provider.
		 ticketBriefFilter.setProviderID(getCurrentTicketingProvider().getProviderID());
		 tickets = getBroker().getTicketsByGroup(ticketBriefFilter);
	  }
	  
	  return tickets;
  }
  
  /*
   * retrieve all tickets by in group of hostlist
   */
  public List<TicketBrief> getTicketsByHostList(HostQuery hostQuery, boolean recursive, int startRow, int rowCount) throws ServiceException {
	  List<TicketBrief> tickets = null;
	  if (getBroker() != null) {
		 TicketBriefFilter ticketBriefFilter = new TicketBriefFilter();
		 // Hosts are chosen by the HostQuery; the group id and returnAllTickets stay at the
		 // filter's defaults.
		 ticketBriefFilter.setHostQuery(hostQuery);
		 ticketBriefFilter.setRecursive(recursive);
		 ticketBriefFilter.setRowStart(startRow);
		 ticketBriefFilter.setRowCount(rowCount);
		 ticketBriefFilter.setProviderID(getCurrentTicketingProvider().getProviderID());
		 tickets = getBroker().getTicketsByHostList(ticketBriefFilter);
	  }
	  
	  return tickets;
  }
  
  
  /*
   * get all the revisions of specific ticket
   */
  public List<TicketRevisionBrief> getAllRevisions(TicketId ticketId, int startRow, int rowCount) throws ServiceException {
	  List<TicketRevisionBrief> listRevisionBrief = null;
	  if (getBroker() != null) {
		  // Revision queries carry the ticket id and paging only, with no provider id or recursion
		  // flag.
		  TicketRevisionFilter revisionFilter = new TicketRevisionFilter();
		  revisionFilter.setTicketId(ticketId);
		  revisionFilter.setRowStart(startRow);
		  revisionFilter.setRowCount(rowCount);
		  listRevisionBrief = getBroker().getAllRevisions(revisionFilter);
	  }
	  return listRevisionBrief;
  }
  
  /*
   * get Tickets from hosts
   */
  public List<TicketBrief> getTicketsFromHost(TicketFilterHosts ticketFilterHosts, boolean recursive, int startRow, int rowCount) throws ServiceException {
	  List<TicketBrief> tickets = null;
	  if (getBroker() != null) {
		  // The host filter goes to the broker as a separate argument. The TicketBriefFilter
		  // carries only paging, recursion and provider.
		  TicketBriefFilter ticketBriefFilter = new TicketBriefFilter();
		  ticketBriefFilter.setRecursive(recursive);
		  ticketBriefFilter.setRowStart(startRow);
		  ticketBriefFilter.setRowCount(rowCount);
		  ticketBriefFilter.setProviderID(getCurrentTicketingProvider().getProviderID());
		  tickets =  getBroker().getTicketsFromHost(ticketFilterHosts, ticketBriefFilter);
	  }
	  
	  return tickets;
  }
  
  /*
   * get Tickets from a component
   */
  public List<TicketBrief> getTicketsFromComponent(TicketFilterComponents filterComponents, boolean recursive, int startRow, int rowCount) throws ServiceException {
	  List<TicketBrief> tickets = null;
	  if (getBroker() != null) {
		  TicketBriefFilter ticketBriefFilter = new TicketBriefFilter();
		  ticketBriefFilter.setRecursive(recursive);
		  ticketBriefFilter.setRowStart(startRow);
		  ticketBriefFilter.setRowCount(rowCount);
		  ticketBriefFilter.setProviderID(getCurrentTicketingProvider().getProviderID());
		  tickets =  getBroker().getTicketsFromComponent(filterComponents, ticketBriefFilter);
	  }
	  
	  return tickets;
  }
  
  
  /*
   * get component data needed to create ticket based on ids
   */
  public Vector<TicketAppendedData> getTicketComponentData(TicketFilterComponents filterComponents) throws ServiceException {
	  Vector<TicketAppendedData> vecData = null;
	  if (getBroker() != null) {
		 // The id list and delimiter are taken from the component filter and passed as they are.
		 List<TicketComponent> list =  getBroker().getTicketComponentsByIdList(filterComponents.getCommaSeparatedList(), filterComponents.getDelimiter());
		 if (null != list) {
			 vecData = new Vector<TicketAppendedData>();
			 // Each element is cast to TicketAppendedData. An empty list yields an empty Vector,
			 // while a null list or null broker yields null.
			 for (TicketComponent data:list) {
				 vecData.add((TicketAppendedData) data);
			 }
		 }
	  }
	  
	  return vecData;
  }
  
  /*
   * get host data needed to create ticket based on ids
   */
  public Vector<TicketAppendedData> getTicketHostData(TicketFilterHosts filterHosts) throws ServiceException {
	  Vector<TicketAppendedData> vecData = null;
	  if (getBroker() != null) {
		 // Mirrors getTicketComponentData for hosts, using the same id-list-and-delimiter call and
		 // the same null and empty outcomes.
		 List<TicketHost> list =  getBroker().getTicketHostsByIdList(filterHosts.getCommaSeparatedList(), filterHosts.getDelimiter());
		 if (null != list) {
			 vecData = new Vector<TicketAppendedData>();
			 for (TicketHost data:list) {
				 vecData.add((TicketAppendedData) data);
			 }
		 }
	  }
	  
	  return vecData;
  }
  
  public void updateTickets(TabContext context, MultiTickets multiTickets) throws ServiceException {
	  // Copies the ticket selection and the new field values from MultiTickets into one filter, so
	  // a single blocking call updates every listed ticket.
	  MultiTicketUpdateFilter filter = new MultiTicketUpdateFilter();
	  filter.setTicketIds(multiTickets.getTicketIds());
	  filter.setIdSeparator(multiTickets.getIdSeparator());
	  filter.setRevisionAuthorId(multiTickets.getRevisionAuthorId());
	  filter.setResponsiblity(multiTickets.getResponsibility());
	  filter.setPriority(multiTickets.getPriority());
	  filter.setStatus(multiTickets.getStatus());
	  filter.setDueDate(multiTickets.getDueDate());
	  filter.setTicketList(multiTickets.getTicketList());
	  getBlockingBroker(context).updateTickets(filter);
  }
  
  public List<AssetCriticality> getAllCriticality() throws ServiceException {
	  List<AssetCriticality> list = null;
	  // Returns null rather than an empty list when no broker is set.
	  if (getBroker() != null) {
		  list = getBroker().getAllCriticality();
	  }
	  return list;
  }
  
  public List<OSGroup> getAllOSGroups() throws ServiceException {
	  List<OSGroup> list = null;
	  if (getBroker() != null) {
		  list = getBroker().getAllOSGroups();
	  }
	  
	  return list;
  }
  
  /*
   * call back to manage user when change user or user group.
   */
  public void callbackOnManageUserGroups() {
		try {
			// The order matters. The user cache is reloaded first, then the broker is told about
			// the group change, and observers are notified last so that lookups they make see the
			// reloaded list. If any step throws ServiceException, the remaining steps are skipped
			// and the error is only logged.
			getUsers();
			getBroker().callbackOnTicketingUserGroupChange();
			this.observableUsers.informObserver(USERS_CHANGE);
		} catch (ServiceException e) {
			trace.error(e);
		}
 }
	
  /**
   * No broker null check; the ticket id goes to the broker as the boxed Integer given.
   */
  public TicketDetail getSystemVerifiedResponses(Integer ticketId) throws ServiceException{
	return getBroker().getSystemVerifiedResponses(ticketId);
  }
  
  /**
   * Declares plain Exception, so callers must handle any checked exception from this broker call.
   */
  public String getLatentSchedulerStatus() throws Exception {
	return getBroker().getLatentResponseTimerStatus();
  }
  
  public String getValidationSchedulerStatus() throws Exception {
	return getBroker().getValidationResponseTimerStatus();
  }
  
  //exclusive blocking call
  private TicketingBroker getBlockingBroker(TabContext context)
  throws RemoteSiteException {
      // Fetched from the tab context on each call, with true passed, instead of using the broker
      // field. A RemoteSiteException from the context propagates to the ticket-writing callers.
      return (TicketingBroker) context.getRemoteObject(TicketingBroker.class, true);
  }

/**
 * Same broker call as getTicketDetail, but the ids are supplied directly and there is no null
 * check on the broker.
 */
public TicketDetail getTicket(TicketId ticketId, String revisionId) throws ServiceException {
	return getBroker().getTicket(ticketId, revisionId);
}
  
/*
 * handle instance changes config param change
 */
public void refreshConfigParam( String changeCode) {
      // Unknown change codes fall through every branch and are ignored. Because equals is called
      // on the literal, a null code simply matches nothing.
      if ("TicketingCategoryChange".equals(changeCode)) {
           try {
        	   // Refresh comes first and the notification second. If the reload throws, the error
        	   // is logged and observers are not told.
        	   this.ticketCategories.refreshConfigInstances();
         	  this.observableStatusPriorityOrCategory.informObserver(CATEGORY_PROPERTY_CHANGE);
             } catch (ServiceException e) {
            	  trace.error(e);
             }
        } else if ("TicketingPriorityChange".equals(changeCode)) {
        	try {
             	  this.ticketPriorities.refreshConfigInstances();
           	     this.observableStatusPriorityOrCategory.informObserver(PRIORITY_PROPERTY_CHANGE);
              } catch (ServiceException e) {
             	  trace.error(e);
              }
        } else if ("TicketingStatusChange".equals(changeCode)) {
        	try {
          	  this.ticketStatuses.refreshConfigInstances();
          	  this.observableStatusPriorityOrCategory.informObserver(STATUS_PROPERTY_CHANGE);
          	 } catch (ServiceException e) {
          		  trace.error(e);
    		  }
        } else if ("TicketingUserChange".equals(changeCode)) {
        	try {
          	  // Reloads the users cache before notifying, so observers that query user lookups
          	  // read the new list.
          	  getUsers();
         	  this.observableUsers.informObserver(USERS_CHANGE);
       	     } catch (ServiceException e) {
       		  trace.error(e);
 		  }
        } else if ("TicketingNotificationOptionChange".equals(changeCode)) {
        	try {
        	  // The cache is cleared before reloading. If the broker is null, the field stays null
        	  // and getConfigParamAll tries again later; a failed reload also leaves it null.
        	  this.configParams = null;
        	  loadConfigParams();
        	  this.observableNotificationResponse.informObserver(NOTIFICATION_OPTION_CHANGE);
        	} catch (ServiceException e) {
      		  trace.error(e);
        		}
        } else if ("TicketingResponseOptionChange".equals(changeCode)) {
        	// Response and auto-ticketing option changes reload nothing here; they only notify
        	// observers.
        	this.observableNotificationResponse.informObserver(RESPONSE_OPTION_CHANGE);
        } else if ("TicketingAutoTicketingOptionChange".equals(changeCode)) {
        	this.observableAutoTicketing.informObserver(AUTOTICKETING_OPTION_CHANGE);
        }
}

/**
 * @return primary logger for this class
 */
public Logger getLogger() {
    // The same logger receives the ServiceExceptions that the callbacks above catch and log.
    return trace;
}
}
