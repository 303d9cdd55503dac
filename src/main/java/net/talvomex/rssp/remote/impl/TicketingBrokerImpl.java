/*
 * Exposes ticketing administration, ticket creation and queries, provider switching and
 * auto-ticket rules over a TicketingHandler. Operations on categories, priorities and statuses go
 * either to that handler or to a third-party TicketingPlugin, depending on whether the active
 * provider uses native ticketing. Which backend is used is decided by loadPlugin, which the
 * constructor runs first and setCurrentTicketingProvider reruns; a load failure is kept in
 * loadPluginError and retried by checkPluginError on the next plugin call. Changes to
 * configuration are written to the audit log and broadcast to connected consoles over JMS. Ticket
 * creation and updates then hand the ticket to TicketingResponseManager, whose schedulers run only
 * while the native provider is active.
 */
package net.talvomex.rssp.remote.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.jms.JMSException;
import javax.naming.NamingException;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.ccengine.applicationdata.SynchronizedBoolean;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.TicketingHandler;
import net.talvomex.rssp.db.cache.SimpleCache;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.IssComponent;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.TicketingConfigParamChange;
import net.talvomex.rssp.entity.TicketingPluginChange;
import net.talvomex.rssp.entity.autoticket.RuleDetails;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.HostNotFoundException;
import net.talvomex.rssp.entity.exceptions.PersistenceException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.security.IdentificationToken;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.ticketing.plugin.impl.IssTicketingUtilsImpl;
import net.talvomex.rssp.ticketing.plugin.interfaces.IssTicketingUtils;
import net.talvomex.rssp.ticketing.plugin.interfaces.TicketingPlugin;
import net.talvomex.rssp.ticketing.plugin.utils.PluginException;
import net.talvomex.rssp.ticketing.service.TicketingResponseManager;
import net.talvomex.rssp.ticketing.service.entity.AssetCriticality;
import net.talvomex.rssp.ticketing.service.entity.AutoTicketRulePanelValues;
import net.talvomex.rssp.ticketing.service.entity.MultiTicketUpdateFilter;
import net.talvomex.rssp.ticketing.service.entity.OSGroup;
import net.talvomex.rssp.ticketing.service.entity.PluginConfig;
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
import net.talvomex.rssp.ticketing.service.entity.TicketResponse;
import net.talvomex.rssp.ticketing.service.entity.TicketResponseLog;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionIdentifier;
import net.talvomex.rssp.ticketing.service.entity.TicketSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigParams;
import net.talvomex.rssp.ticketing.service.entity.TicketingOption;
import net.talvomex.rssp.ticketing.service.entity.TicketingProvider;
import net.talvomex.rssp.utils.cache.CacheElement;
import net.talvomex.rssp.utils.cache.CacheException;
import net.talvomex.rssp.utils.cache.PreloadingCacheLoader;
import net.talvomex.rssp.utils.jms.JMSSender;

import org.apache.log4j.Logger;

public class TicketingBrokerImpl extends AbstractBroker implements TicketingBroker
{
	private static Logger log = Logger.getLogger(TicketingBrokerImpl.class.getName());

	/**
	 * Starts true, so every call takes the native handler path until loadPlugin finds an active
	 * provider that is not native ticketing.
	 */
	public SynchronizedBoolean bNativePlugin = new SynchronizedBoolean(true);
	/**
	 * Failure recorded by the latest loadPlugin run, or null when it succeeded; plugin-path
	 * methods pass it to checkPluginError before touching thePlugin.
	 */
	public Throwable loadPluginError = null;
	/**
	 * Passed to the plugin's initialize method, so it must exist before loadPlugin runs in the
	 * constructor.
	 */
	private IssTicketingUtils theTicketingUtils = null;

	/**
	 * Database access object that every native operation and every query in this class delegates
	 * to; built once in the constructor.
	 */
	private TicketingHandler handler;

	/**
	 * Result codes of the two checkPermissionAndExistence methods; createTicket returns "-2" for
	 * not_existing and throws for permissionNotAllowed.
	 */
	private static final int permissionAllowed = 0;
	private static final int permissionNotAllowed = 1;
	private static final int not_existing = 2;
	/**
	 * In-memory copies keyed by entity ID; add, update and delete write into them, and the
	 * single-item getters read only from them.
	 */
	private SimpleCache<String, TicketPriority> priorityCache;
	private SimpleCache<String, TicketStatus> statusCache;
	private SimpleCache<String, TicketCategory> categoryCache;

	/**
	 * Reads the shared flag that every dual-path method checks on each call, so a provider switch
	 * takes effect for later calls without rebuilding the broker.
	 */
	public boolean isNativePlugin()
	{
		return bNativePlugin.getValue();
	}

	private void setIsNativePlugin(boolean bool)
	{
		bNativePlugin.setValue(bool);
	}

	/**
	 * Builds the handler, the three caches and the utilities object, then loads the active
	 * provider and starts schedulers; the handler must exist first because the cache loaders and
	 * loadPlugin both go through it.
	 */
	public TicketingBrokerImpl() throws ConfigBundleException
	{
		// Uses the credentials supplied by the base class for all database work done by this
		// broker.
		this.handler = new TicketingHandler(getUsername(), getPassword());

		// Memory caches for getAllTicketingPriorities(), getAllTicketingStatus() and getAllTicketingCategories().
		theTicketingUtils = new IssTicketingUtilsImpl(handler);
		// Each loader fills its cache by calling the matching getAll method, so the cache content
		// comes from whichever backend is active when it loads; a ServiceException becomes a
		// CacheException.
		priorityCache = new SimpleCache<String, TicketPriority>(new PreloadingCacheLoader<String, TicketPriority>()
		{
			public Collection<CacheElement<String, TicketPriority>> load() throws CacheException
			{
				try
				{
					List<CacheElement<String, TicketPriority>> ret = new LinkedList<CacheElement<String, TicketPriority>>();
					for (TicketPriority tp : getAllTicketingPriorities())
					{
						ret.add(new CacheElement<String, TicketPriority>(tp.getId(), tp));
					}
					return ret;
				}
				catch (ServiceException e)
				{
					throw new CacheException(e);
				}
			}
		});
		statusCache = new SimpleCache<String, TicketStatus>(new PreloadingCacheLoader<String, TicketStatus>()
		{
			public Collection<CacheElement<String, TicketStatus>> load() throws CacheException
			{
				try
				{
					List<CacheElement<String, TicketStatus>> ret = new LinkedList<CacheElement<String, TicketStatus>>();
					for (TicketStatus tp : getAllTicketingStatus())
					{
						ret.add(new CacheElement<String, TicketStatus>(tp.getId(), tp));
					}
					return ret;
				}
				catch (ServiceException e)
				{
					throw new CacheException(e);
				}
			}
		});
		categoryCache = new SimpleCache<String, TicketCategory>(new PreloadingCacheLoader<String, TicketCategory>()
		{
			public Collection<CacheElement<String, TicketCategory>> load() throws CacheException
			{
				try
				{
					List<CacheElement<String, TicketCategory>> ret = new LinkedList<CacheElement<String, TicketCategory>>();
					for (TicketCategory tp : getAllTicketingCategories())
					{
						ret.add(new CacheElement<String, TicketCategory>(tp.getId(), tp));
					}
					return ret;
				}
				catch (ServiceException e)
				{
					throw new CacheException(e);
				}
			}
		});

		// loadPlugin will determine whether to use the native ticketing by looking into
		// the active provider. If it's using native ticketing, plugin is not loaded.
		loadPlugin();

		// Response schedulers are started only for native ticketing; with a third-party plugin the
		// response processing stays off.
		if (isNativePlugin())
		{
			// Enabling Ticketing response scheduler
			enableResponseSchedulers(true);
		}
		// Auto-ticket schedulers are enabled whatever the provider is, unlike the response
		// schedulers above.
		enableAutoTicketSchedulers(true);
	}

	/**
	 * Falls back to a direct backend read when the cache is null; otherwise returns the cached
	 * values sorted by TicketingConfigInstance.idComparator.
	 */
	public List<TicketCategory> getAllTicketingCategoriesFromCache() throws ServiceException
	{
		if (null == categoryCache)
		{
			return getAllTicketingCategories();
		}
		else
		{
			// The raw cast relies on getAll returning a List; Collections.sort then reorders that
			// list in place before it is returned.
			List<TicketCategory> list = (List) categoryCache.getAll();
			Collections.sort(list, TicketingConfigInstance.idComparator);
			return list;
		}
	}

	public List<TicketPriority> getAllTicketingPrioritiesFromCache() throws ServiceException
	{
		if (null == priorityCache)
		{
			return getAllTicketingPriorities();
		}
		else
		{
			List<TicketPriority> list = (List) priorityCache.getAll();
			Collections.sort(list, TicketingConfigInstance.idComparator);
			return list;
		}
	}

	public List<TicketStatus> getAllTicketingStatusFromCache() throws ServiceException
	{
		if (null == statusCache)
		{
			return getAllTicketingStatus();
		}
		else
		{
			List<TicketStatus> list = (List) statusCache.getAll();
			Collections.sort(list, TicketingConfigInstance.idComparator);
			return list;
		}
	}

	/**
	 * Native mode reads from the handler; plugin mode first retries any failed load, and every
	 * Throwable from the plugin is logged and wrapped in ServiceException.
	 */
	public List<TicketCategory> getAllTicketingCategories() throws ServiceException
	{
		if (isNativePlugin())
		{
			return handler.getAllTicketingCategories();
		}
		else
		{
			try
			{
				// Throws the stored load failure if reloading the plugin does not clear it, so a
				// broken plugin is never called.
				checkPluginError(loadPluginError);
				return thePlugin.getAllTicketingCategories();
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Requires TICKETING_ADMIN, creates the category in the active backend, caches the returned
	 * object and then audits and broadcasts a TicketingCategoryChange.
	 */
	public TicketCategory addNewTicketingCategory(TicketCategory category) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);

		if (isNativePlugin())
		{
			TicketCategory newCategory = handler.addNewTicketingCategory(category);
			// The cache key is the ID of the category passed in, while the value is the object the
			// handler returned.
			categoryCache.update(category.getId(), newCategory);
			notifyTicketingParamChange("TicketingCategoryChange");
			return newCategory;
		}
		else
		{
			try
			{
				checkPluginError(loadPluginError);
				TicketCategory newCategory = thePlugin.addNewTicketingCategory(category);
				categoryCache.update(category.getId(), newCategory);
				notifyTicketingParamChange("TicketingCategoryChange");
				return newCategory;
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * The cache is written with the caller's object before the backend update runs, so it holds
	 * the new values from this point on.
	 */
	public TicketCategory updateTicketingCategory(TicketCategory category) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);
		// Runs after the permission check, so a caller without TICKETING_ADMIN cannot change the
		// cache.
		categoryCache.update(category.getId(), category);

		if (isNativePlugin())
		{
			TicketCategory updatedCategory = handler.updateTicketingCategory(category);
			notifyTicketingParamChange("TicketingCategoryChange");
			return updatedCategory;
		}
		else
		{
			try
			{
				checkPluginError(loadPluginError);
				TicketCategory updatedCategory = thePlugin.updateTicketingCategory(category);
				notifyTicketingParamChange("TicketingCategoryChange");
				return updatedCategory;
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Deletion is a soft delete: the category is marked inactive and kept in the cache, so cached
	 * lists still contain it with its active flag false.
	 */
	public void deleteTicketingCategory(TicketCategory category) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);
		// The flag is set on the caller's object before either backend sees it.
		category.setActive(false);
		categoryCache.update(category.getId(), category);

		if (isNativePlugin())
		{
			handler.deleteTicketingCategory(category);
			notifyTicketingParamChange("TicketingCategoryChange");
		}
		else
		{
			try
			{
				checkPluginError(loadPluginError);
				thePlugin.deleteTicketingCategory(category);
				notifyTicketingParamChange("TicketingCategoryChange");
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Same native-or-plugin routing as getAllTicketingCategories; this is what the priority cache
	 * loader calls.
	 */
	public List<TicketPriority> getAllTicketingPriorities() throws ServiceException
	{
		if (isNativePlugin())
		{
			return handler.getAllTicketingPriorities();
		}
		else
		{
			try
			{
				checkPluginError(loadPluginError);
				return thePlugin.getAllTicketingPriorities();
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Same flow as addNewTicketingCategory: permission check, backend insert, cache update keyed
	 * by the argument's ID, then a TicketingPriorityChange notification.
	 */
	public TicketPriority addNewTicketingPriority(TicketPriority priority) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);

		if (isNativePlugin())
		{
			TicketPriority newPriority = handler.addNewTicketingPriority(priority);
			priorityCache.update(priority.getId(), newPriority);
			notifyTicketingParamChange("TicketingPriorityChange");
			return newPriority;
		}
		else
		{
			try
			{
				checkPluginError(loadPluginError);
				TicketPriority newPriority = thePlugin.addNewTicketingPriority(priority);
				priorityCache.update(priority.getId(), newPriority);
				notifyTicketingParamChange("TicketingPriorityChange");
				return newPriority;
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Caches the caller's priority first, then stores it in the active backend and notifies
	 * consoles; nothing is returned.
	 */
	public void updateTicketingPriority(TicketPriority priority) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);
		priorityCache.update(priority.getId(), priority);

		if (isNativePlugin())
		{
			handler.updateTicketingPriority(priority);
			notifyTicketingParamChange("TicketingPriorityChange");
		}
		else
		{
			try
			{
				checkPluginError(loadPluginError);
				thePlugin.updateTicketingPriority(priority);
				notifyTicketingParamChange("TicketingPriorityChange");
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Soft delete: sets the priority inactive and keeps it in the cache before the backend delete
	 * runs.
	 */
	public void deleteTicketingPriority(TicketPriority priority) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);
		priority.setActive(false);
		priorityCache.update(priority.getId(), priority);

		if (isNativePlugin())
		{
			handler.deleteTicketingPriority(priority);
			notifyTicketingParamChange("TicketingPriorityChange");
		}
		else
		{
			try
			{
				checkPluginError(loadPluginError);
				thePlugin.deleteTicketingPriority(priority);
				notifyTicketingParamChange("TicketingPriorityChange");
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Routed like the other getAll methods; the status cache loader calls it to fill itself.
	 */
	public List<TicketStatus> getAllTicketingStatus() throws ServiceException
	{
		if (isNativePlugin())
		{
			return handler.getAllTicketingStatus();
		}
		else
		{
			try
			{
				checkPluginError(loadPluginError);
				return thePlugin.getAllTicketingStatus();
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Served only from the cache, never from the backend directly; how a missing ID is handled is
	 * left to SimpleCache.
	 */
	public TicketPriority getTicketPriority(String id) throws ServiceException
	{
		return priorityCache.get(id);
	}

	public TicketStatus getTicketStatus(String id) throws ServiceException
	{
		return statusCache.get(id);
	}

	public TicketCategory getTicketCategory(String id) throws ServiceException
	{
		return categoryCache.get(id);
	}

	/**
	 * Permission check, backend insert, cache update under the argument's ID, then a
	 * TicketingStatusChange audit entry and broadcast.
	 */
	public TicketStatus addNewTicketingStatus(TicketStatus status) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);
		if (isNativePlugin())
		{
			TicketStatus newStatus = handler.addNewTicketingStatus(status);
			statusCache.update(status.getId(), newStatus);
			notifyTicketingParamChange("TicketingStatusChange");
			return newStatus;
		}
		else
		{
			try
			{
				checkPluginError(loadPluginError);
				TicketStatus newStatus = thePlugin.addNewTicketingStatus(status);
				statusCache.update(status.getId(), newStatus);
				notifyTicketingParamChange("TicketingStatusChange");
				return newStatus;
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Caches the caller's status before writing it to the active backend and notifying consoles.
	 */
	public void updateTicketingStatus(TicketStatus status) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);
		statusCache.update(status.getId(), status);

		if (isNativePlugin())
		{
			handler.updateTicketingStatus(status);
			notifyTicketingParamChange("TicketingStatusChange");
		}
		else
		{
			try
			{
				checkPluginError(loadPluginError);
				thePlugin.updateTicketingStatus(status);
				notifyTicketingParamChange("TicketingStatusChange");
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Soft delete: the status is marked inactive and the cache entry is replaced instead of
	 * removed.
	 */
	public void deleteTicketingStatus(TicketStatus status) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);
		status.setActive(false);
		statusCache.update(status.getId(), status);

		if (isNativePlugin())
		{
			handler.deleteTicketingStatus(status);
			notifyTicketingParamChange("TicketingStatusChange");
		}
		else
		{

			try
			{
				checkPluginError(loadPluginError);
				thePlugin.deleteTicketingStatus(status);
				notifyTicketingParamChange("TicketingStatusChange");
			}
			catch (Throwable e)
			{
				log.error(e);
				throw new ServiceException(e);
			}
		}
	}

	public List<TicketUser> getAllUserAndEmail() throws ServiceException
	{
		return handler.getAllUserAndEmail();
	}

	public List<TicketUser> getAllActiveTicketUserAndEmail() throws ServiceException
	{
		return handler.getAllActiveTicketUserAndEmail();
	}

	/**
	 * Needs TICKETING_ADMIN; the TicketingUserChange notification broadcasts to consoles but
	 * writes no audit entry (see notifyTicketingParamChange).
	 */
	public void updateUserAndEmail(List<TicketUser> userInfo) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);
		handler.updateUserAndEmail(userInfo);
		notifyTicketingParamChange("TicketingUserChange");
	}

	public List<TicketUser> getUserInfoFromAD(List<TicketUser> userInfoList, String userName, char[] password) throws ServiceException
	{
		return handler.getUserInfoFromAD(userInfoList, userName, password);
	}

	public TicketingConfigParams getConfigParamAll() throws ServiceException
	{
		return handler.getConfigParamAll();
	}

	/**
	 * After storing the parameters and notifying consoles, TicketingResponseManager reloads its
	 * configuration so the running response processing uses the new values.
	 */
	public void updateConfigParams(TicketingConfigParams configParams) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);
		handler.updateConfigParams(configParams);
		notifyTicketingParamChange("TicketingNotificationOptionChange");

		TicketingResponseManager.getInstance().loadConfigParams();
	}

	/**
	 * Checks every host first, returning "-2" if one is missing and throwing if any is not
	 * writable. In plugin mode the ticket goes to the third-party system before the local record
	 * is written. Example: hosts [3, 7] both writable and native ticketing gives the handler's
	 * local ID, such as "42".
	 */
	public String createTicket(TicketDetail ticket, TicketFilterHosts filterHosts) throws ServiceException
	{
		// An empty host list yields permissionNotAllowed, because the check starts from false and
		// never sets it true.
		int permissionAndExistence = this.checkPermissionAndExistenceForHostIDList(filterHosts.getIDList());

		if (permissionAndExistence == not_existing)
		{
			return "-2"; // "-2" will be interpreted as the host list contains at least one host that doesn't exist
		}
		else if (permissionAndExistence != permissionAllowed)
		{
			throw new ServiceException(new Exception("User does not have permission to create ticket "));
		}

		String id = null;
		String strForeignTicketId = null;

		// The foreign ID from the plugin is stored on the ticket so the local record created next
		// carries it.
		if (!isNativePlugin())
		{
			//pass this ticket to third party ticketing system first
			try
			{
				checkPluginError(loadPluginError);
				strForeignTicketId = thePlugin.createTicket(ticket, filterHosts);
				ticket.setForeignTicketId(strForeignTicketId);
			}
			catch (PluginException ple)
			{
				log.error(ple);
				throw new ServiceException(ple);
			}
			catch (Throwable t)
			{
				throw new ServiceException(t);
			}
		}

		// The local record is written in both modes; in plugin mode it follows a successful plugin
		// call.
		id = handler.createTicket(ticket, filterHosts);
		// In native mode, any ID other than -1 leads to re-reading revision "1" of the new ticket
		// and running response processing with every change flag true.
		if (isNativePlugin() && ((Integer.valueOf(id)).intValue() != -1))
		{
			TicketId tktId = new TicketId(id, strForeignTicketId);
			ticket = handler.getTicket(tktId, String.valueOf(1));
			try
			{
				TicketingResponseManager.getInstance().processResponse(ticket, true, true, true, true, true);
			}
			catch (Exception e)
			{
				log.error(e);
				// The ticket was created; a failure in response processing is only logged.
			}
		}

		// Callers get the local ID for native ticketing and the third-party system's ID otherwise.
		return isNativePlugin() ? id : strForeignTicketId;
	}

	/**
	 * Unlike the host and component variants there is no permission pre-check here; the current
	 * user's group string goes to the plugin and the handler instead, and the handler signals an
	 * inaccessible sensor with "-2".
	 */
	public String createTicket(TicketDetail ticket, TicketFilterSensorData filterSensorData) throws ServiceException
	{
		String id = null;
		String strForeignTicketId = null;

		if (!isNativePlugin())
		{
			//pass this ticket to third party ticketing system first
			try
			{
				checkPluginError(loadPluginError);
				// The plugin also receives the current user's groups, as the handler does below.
				strForeignTicketId = thePlugin.createTicket(ticket, filterSensorData, User.getCurrentUser().getGroupsString());
				ticket.setForeignTicketId(strForeignTicketId);
			}
			catch (PluginException ple)
			{
				log.error("ThirdParty Plugin Error for Manual Ticket :" + ple.getMessage());
				throw new ServiceException(ple);
			}
			catch (Throwable t)
			{
				log.error("ThirdParty Plugin Error for Manual Ticket :" + t.getMessage());
				throw new ServiceException(t);
			}
		}
		// The same group string lets the handler limit the ticket to sensors the user can reach.
		id = handler.createTicket(ticket, filterSensorData, User.getCurrentUser().getGroupsString());

		if (isNativePlugin())
		{
			// Only the exact string "-2" matches; the empty-string test cannot change the outcome.
			if (!id.equals("") && id.equals("-2"))
			{
				return "-2"; // "-2" will be interpreted as the Sensor list contains at least one Sensor that is not accessible due to Group permission issue 
			}
			else if (Integer.valueOf(id) > 0)
			{
				// Only positive IDs trigger the reload and response processing, so "-1" and "0"
				// are returned without it.
				TicketId tktId = new TicketId(id, strForeignTicketId);
				ticket = handler.getTicket(tktId, String.valueOf(1));
				try
				{
					TicketingResponseManager.getInstance().processResponse(ticket, true, true, true, true, true);
				}
				catch (Exception e)
				{
					log.error(e);
					// The ticket was created; a failure in response processing is only logged.
				}

			}
		}

		return isNativePlugin() ? id : strForeignTicketId;
	}

	/**
	 * Same flow as the host variant, but existence and permission are checked per component
	 * through the host that owns it.
	 */
	public String createTicket(TicketDetail ticket, TicketFilterComponents filterComponents) throws ServiceException
	{
		List<Integer> componentIDList = filterComponents.getIDList();

		// A missing component gives not_existing at once, even if earlier components in the list
		// passed.
		int permissionAndExistence = this.checkPermissionAndExistenceForComponentIDList(componentIDList);
		if (permissionAndExistence == not_existing)
		{
			return "-2"; // "-2" will be interpreted as the component list contains at least one component that doesn't exist
		}
		else if (permissionAndExistence != permissionAllowed)
		{
			throw new ServiceException(new Exception("User does not have permission to create ticket "));
		}
		String id = null;
		String strForeignTicketId = null;

		if (!isNativePlugin())
		{
			//pass this ticket to third party ticketing system first
			try
			{
				checkPluginError(loadPluginError);
				strForeignTicketId = thePlugin.createTicket(ticket, filterComponents);
				ticket.setForeignTicketId(strForeignTicketId);
			}
			catch (PluginException ple)
			{
				log.error(ple);
				throw new ServiceException(ple);
			}
			catch (Throwable t)
			{
				log.error(t);
				throw new ServiceException(t);
			}
		}

		id = handler.createTicket(ticket, filterComponents);
		if (isNativePlugin() && ((Integer.valueOf(id)).intValue() != -1))
		{
			TicketId tktId = new TicketId(id, strForeignTicketId);
			ticket = handler.getTicket(tktId, String.valueOf(1));
			try
			{
				TicketingResponseManager.getInstance().processResponse(ticket, true, true, true, true, true);
			}
			catch (Exception e)
			{
				log.error(e);
				// The ticket was created; a failure in response processing is only logged.
			}
		}

		return isNativePlugin() ? id : strForeignTicketId;

	}

	/**
	 * Plain read from the handler; the plugin is not consulted for ticket details.
	 */
	public TicketDetail getTicket(TicketId ticketId, String revisionID) throws ServiceException
	{
		return handler.getTicket(ticketId, revisionID);
	}

	/**
	 * Stores the update locally and, for native ticketing, runs response processing for that
	 * revision using the four change flags; the final flag is false, unlike ticket creation, which
	 * passes true.
	 */
	public String updateTicket(TicketDetail ticket) throws ServiceException
	{
		// The flags are read from the ticket before the handler call and passed to response
		// processing after it.
		boolean statusChange = ticket.isStatusChanged();
		boolean responsibilityChange = ticket.isResponsibilityChanged();
		boolean dueDateChange = ticket.isDueDateChanged();
		boolean priorityChange = ticket.isPriorityChanged();

		handler.updateTicket(ticket);

		TicketRevisionIdentifier ticketIdentifier = new TicketRevisionIdentifier(ticket.getTicketId(), ticket.getRevisionId());
		if (isNativePlugin())
		{
			try
			{
				TicketingResponseManager.getInstance().processResponse(ticketIdentifier, statusChange, responsibilityChange, dueDateChange, priorityChange, false);
			}
			catch (Exception e)
			{
				log.error(e);
				// The ticket was updated; a failure in response processing is only logged.
			}
		}

		// Returns the revision ID held by the ticket after the handler has processed it.
		return new String(ticket.getRevisionId());
	}

	/**
	 * The current user's group string is passed along so the handler can limit results by group
	 * membership.
	 */
	public List<TicketBrief> getTicketsByGroup(TicketBriefFilter briefFilter) throws ServiceException
	{
		return handler.getTicketsByGroup(
				briefFilter.getGroupID(),
				briefFilter.isRecursive(),
				User.getCurrentUser().getGroupsString(),
				briefFilter.getOrderList(),
				briefFilter.getRowStart(),
				briefFilter.getRowCount(),
				briefFilter.getProviderID(),
				briefFilter.returnAllTickets());
	}

	public List<TicketBrief> getTicketsByHostList(TicketBriefFilter briefFilter) throws ServiceException
	{
		return handler.getTicketsByHostList(briefFilter);
	}

	/**
	 * Component and host filters share one handler method; the overload chosen by the filter type
	 * decides which IDs are matched.
	 */
	public List<TicketBrief> getTicketsFromComponent(TicketFilterComponents componentFilter, TicketBriefFilter briefFilter) throws ServiceException
	{
		return handler.getTicketsFromComponentHost(componentFilter, briefFilter, User.getCurrentUser().getGroupsString());
	}

	public List<TicketBrief> getTicketsFromHost(TicketFilterHosts hostFilter, TicketBriefFilter briefFilter) throws ServiceException
	{
		return handler.getTicketsFromComponentHost(hostFilter, briefFilter, User.getCurrentUser().getGroupsString());
	}

	public List<TicketBrief> getTicketsFromSensorData(TicketFilterSensorData filterSensorData, TicketBriefFilter briefFilter) throws ServiceException
	{
		return handler.getTicketsFromSensorData(filterSensorData, briefFilter, User.getCurrentUser().getGroupsString());
	}

	/**
	 * Paged through the filter's rowStart and rowCount.
	 */
	public List<TicketRevisionBrief> getAllRevisions(TicketRevisionFilter revisionFilter) throws ServiceException
	{
		return handler.getAllRevisions(revisionFilter.getTicketId(), revisionFilter.getRowStart(), revisionFilter.getRowCount());
	}

	public void setPluginConfig(PluginConfig config) throws ServiceException
	{
		return;
	}

	public PluginConfig getPluginConfig() throws ServiceException
	{
		return pluginConfig;
	}

	public List<TicketHost> getTicketHostsByIdList(String strHostIdList, String strDelimiter) throws ServiceException
	{

		return handler.getTicketHostsByIdList(strHostIdList, strDelimiter);
	}

	public List<TicketComponent> getTicketComponentsByIdList(String strComponentdList, String strDelimiter) throws ServiceException
	{
		return handler.getTicketComponentsByIdList(strComponentdList, strDelimiter);
	}

	public List<TicketSensorData> getTicketSensorDataByRowIdList(String strRowIdList, String strDelimiter) throws ServiceException
	{
		return handler.getTicketSensorDataByRowIdList(strRowIdList, strDelimiter);
	}

	/**
	 * Null while native ticketing is active; set by loadPlugin only when the active provider is a
	 * third-party one.
	 */
	TicketingPlugin thePlugin = null;
	PluginConfig pluginConfig = new PluginConfig();

	/**
	 * Scans the stored providers and makes each active one current in turn, so with several active
	 * the last one in the list wins. The native flag follows that provider. Any Throwable is
	 * caught and kept in loadPluginError instead of being thrown.
	 */
	private void loadPlugin()
	{
		// Cleared first so a successful reload removes a failure left by an earlier attempt.
		loadPluginError = null;
		try
		{
			//  find out what we're supposed to load and do it
			if (log.isDebugEnabled())
			{
				log.debug("Loading TicketingPlugin");
			}
			// A failure here leaves currentProvider and the native flag as they were and records
			// the error.
			List<TicketingProvider> list = handler.getAllTicketingProviders();
			for (int i = 0; i < list.size(); i++)
			{
				TicketingProvider provider = list.get(i);
				if (provider.isActive())
				{
					currentProvider = provider;
					setIsNativePlugin(provider.isNativeTicketing());
				}
			}
			// With no active provider on the first run, a built-in provider with ID 1 is used; on
			// later runs the previous currentProvider stays because the field is not reset.
			if (currentProvider == null)
			{
				// Fall back to the native provider; these strings are not localized.
				currentProvider = new TicketingProvider(1, "SiteProtector", "ISS Native Ticketing System");
			}

			// Only third-party providers need a class loaded; native mode leaves thePlugin
			// untouched.
			if (!isNativePlugin())
			{
				// The class name comes from the provider record; the plugin must be initialized
				// with theTicketingUtils before it is used.
				thePlugin = loadPlugin(currentProvider.getClassName());
				thePlugin.initialize(theTicketingUtils);
				loadPluginError = null;
			}
		}
		catch (Throwable t)
		{
			loadPluginError = t;
			log.error(t);
		}
	}

	/**
	 * Reruns loadPlugin only when the given error is non-null, then throws whatever failure
	 * remains. Example: a failed load at startup is retried on the first plugin call, and if that
	 * retry succeeds the call goes through.
	 */
	private void checkPluginError(Throwable error) throws Throwable
	{
		if (error != null)
		{
			loadPlugin();
		}
		if (loadPluginError != null)
		{
			throw loadPluginError;
		}
	}

	/**
	 * Requires TICKETING_ADMIN; the provider is stored but not activated, and the ID assigned by
	 * the handler is written back onto the same object that is returned.
	 */
	public TicketingProvider addTicketingProvider(TicketingProvider provider) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);

		int providerID = handler.addTicketingProvider(provider.getName(), provider.getDescription(), provider.getClassName());
		provider.setProviderID(providerID);

		return provider; //return the provider with providerID
	}

	/**
	 * Bulk update of the listed tickets; any Exception from the handler is logged and wrapped.
	 * Response processing then runs only when at least one change field is set.
	 */
	public void updateTickets(MultiTicketUpdateFilter filter) throws ServiceException
	{
		try
		{
			// The ticket ID list is a delimited string split with the filter's separator; a null
			// responsibility, priority, status or due date is passed as it is.
			handler.updateTickets(filter.getTicketIds(), filter.getIdSeparator(), filter.getRevisionAuthorId(), filter.getResponsibility(), filter.getPriority(), filter.getStatus(), filter.getDueDate());
		}
		catch (Exception e)
		{
			log.error(e);
			throw new ServiceException(e);
		}

		// send update message to response processor thread

		boolean responsibilityChanged = null != filter.getResponsibility();
		// Each flag only tests that the field was supplied. Example: only a status given makes
		// statusChanged true and triggers processing; no fields given skips it.
		boolean priorityChanged = null != filter.getPriority();
		boolean statusChanged = null != filter.getStatus();
		boolean dueDateChanged = null != filter.getDueDate();
		if (responsibilityChanged || priorityChanged || statusChanged || dueDateChanged)
		{
			TicketingResponseManager.getInstance().processResponse(filter);
		}
	}

	/**
	 * Requires TICKETING_ADMIN; it changes only the stored record and does not reload the plugin.
	 */
	public void updateTicketingProvider(TicketingProvider provider) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);

		handler.updateTicketingProvider(provider);
	}

	public List<TicketResponseLog> getResponseLogs(String ticketId) throws ServiceException
	{
		return handler.getResponseLogs(ticketId);
	}

	/**
	 * Activates the given provider in the database, reloads, and on success notifies consoles and
	 * sets the response schedulers for the new mode. If the load fails, the previous provider is
	 * reactivated and the load error is thrown.
	 */
	public TicketingProvider setCurrentTicketingProvider(TicketingProvider provider) throws ServiceException
	{
		// Kept so the database and currentProvider can be put back if the new provider's plugin
		// fails to load.
		TicketingProvider theProviderBeforeSet = currentProvider;

		// The database change comes first because loadPlugin picks the provider from the stored
		// active flags.
		handler.activeTicketingProvider(provider);
		provider.setActive(true);
		loadPlugin();
		// loadPluginError is the only signal of failure, since loadPlugin itself never throws.
		if (loadPluginError == null)
		{
			notifyPluginChange();
			// enableResponseSchedulers turns them on only if native ticketing is now active, so
			// switching to a plugin stops them.
			if (isNativePlugin())
			{
				// Enabling Ticketing response scheduler
				enableResponseSchedulers(true);
			}
			else
			{
				enableResponseSchedulers(false);
			}
			return provider;
		}
		else
		{
			// Reactivates the old provider in the database and in memory, restoring
			// currentProvider.
			handler.activeTicketingProvider(theProviderBeforeSet);
			theProviderBeforeSet.setActive(true);
			provider = theProviderBeforeSet;
			currentProvider = provider;
			throw new ServiceException(loadPluginError);
		}
	}

	/**
	 * Loads the class through the thread's context class loader and creates it with its public
	 * no-argument constructor; the cast fails with ClassCastException if the class does not
	 * implement TicketingPlugin.
	 */
	private TicketingPlugin loadPlugin(String strClassName)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		Class clazz = classLoader.loadClass(strClassName);
		return (TicketingPlugin) clazz.newInstance();
	}

	public List<AssetCriticality> getAllCriticality() throws ServiceException
	{

		return handler.getAllCriticalities();
	}

	public List<OSGroup> getAllOSGroups() throws ServiceException
	{
		return handler.getAllOSGroups();
	}

	public List<TicketingProvider> getAllTicketingProviders() throws ServiceException
	{
		return handler.getAllTicketingProviders();
	}

	/**
	 * Returns the provider chosen by the latest successful part of loadPlugin, or the one restored
	 * by setCurrentTicketingProvider.
	 */
	public TicketingProvider getCurrentTicketingProvider() throws ServiceException
	{
		return currentProvider;
	}

	/**
	 * Linear search over a fresh list from the handler; returns null when no provider has the
	 * given ID.
	 */
	public TicketingProvider getTicketingProvider(int providerID) throws ServiceException
	{
		List<TicketingProvider> list = getAllTicketingProviders();
		for (int i = 0; i < list.size(); i++)
		{
			TicketingProvider provider = list.get(i);
			if (provider.getProviderID() == providerID)
			{
				return provider;
			}
		}

		return null;
	}

	/**
	 * Turns off both scheduler kinds before stopping the response processor thread; a failure
	 * while stopping is only logged, so shutdown never throws.
	 */
	public void shutdown()
	{
		// shutting down Ticketing response scheduler
		enableResponseSchedulers(false);
		enableAutoTicketSchedulers(false);
		try
		{
			//shutting down ticket response processor thread
			TicketingResponseManager.getInstance().stopResponseProcessorThread();
		}
		catch (Exception e)
		{
			log.error(e);
		}
	}

	/**
	 * Provider in use; set by loadPlugin and restored by setCurrentTicketingProvider when a switch
	 * fails.
	 */
	TicketingProvider currentProvider = null;

	public List<TicketingOption> getAllTicketingOptions() throws ServiceException
	{

		return getTicketingOptions(TicketingOption.ALL_OPTIONS);
	}

	/**
	 * ALL_OPTIONS returns the handler's list unchanged; any other type returns a new list of the
	 * options whose email-response flag matches.
	 */
	public List<TicketingOption> getTicketingOptions(Integer type) throws ServiceException
	{
		List<TicketingOption> list = handler.getAllTicketingOptions();
		// The test compares the Integer with the constant using ==.
		if (type == TicketingOption.ALL_OPTIONS) //0: all; 1: response option; 2: notification option
			return list;
		List<TicketingOption> listOfType = new ArrayList<TicketingOption>();
		for (TicketingOption option : list)
		{
			// Keeps email-response options when type is EMAIL_RESPONSE_OPTIONS and non-email
			// options for any other type. Example: options A (email) and B (not email) with
			// EMAIL_RESPONSE_OPTIONS gives [A]; with the notification type gives [B].
			if (option.isEmailResponse() == (type == TicketingOption.EMAIL_RESPONSE_OPTIONS))
			{
				listOfType.add(option);
			}
		}
		return listOfType;
	}

	/**
	 * Stores the options, pushes them into the running response schedulers, then audits and
	 * broadcasts the change.
	 */
	public void updateTicketingOptions(List<TicketingOption> list) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);

		handler.updateTicketingOptions(list);

		TicketingResponseManager.getInstance().updateResponseSchedulerParams(list);

		notifyTicketingParamChange("TicketingResponseOptionChange");
	}

	/**
	 * Same storage call as updateTicketingOptions, but the new values go to the auto-ticket
	 * schedulers and a different change type is broadcast.
	 */
	public void updateAutoTicketingOptions(List<TicketingOption> list) throws ServiceException
	{
		PermissionUtil.checkPermission(PermissionUtil.TICKETING_ADMIN);

		handler.updateTicketingOptions(list);

		TicketingResponseManager.getInstance().updateAutoTicketSchedulerParams(list);
		notifyTicketingParamChange("TicketingAutoTicketingOptionChange");
	}

	/**
	 * Returns not_existing as soon as one host cannot be loaded, permissionNotAllowed at the first
	 * host without WRITE_TICKET, and permissionAllowed only when every host passes. Example: [5,
	 * 9] with 5 writable and 9 missing gives not_existing.
	 */
	private int checkPermissionAndExistenceForHostIDList(List<Integer> hostIDList) throws ServiceException
	{
		// Starts false, so an empty list ends as permissionNotAllowed.
		boolean allowed = false;
		Host host = null;

		for (Integer hostID : hostIDList)
		{
			try
			{
				// Both a missing host and a persistence failure are reported as not_existing; only
				// the latter is logged.
				host = LocalServiceFacade.getServiceFacade().getGroupBroker().getHost(hostID);
			}
			catch (HostNotFoundException e1)
			{
				return not_existing;
			}
			catch (PersistenceException e2)
			{
				log.error(e2);
				return not_existing;
			}

			// The host's group IDs are attached to it before the WRITE_TICKET check is made on
			// that host.
			List listOfGroups = LocalServiceFacade.getServiceFacade().getGroupBroker().getGroupsForHost(host);

			Iterator iter = listOfGroups.iterator();
			while (iter.hasNext())
				host.addGroupId((Integer) iter.next());

			allowed = PermissionUtil.checkPermission(PermissionUtil.WRITE_TICKET, host);

			// Stops at the first denial; later hosts are not checked, even for existence.
			if (!allowed)
				break;
		}

		if (!allowed)
			return permissionNotAllowed;
		else
			return permissionAllowed;
	}

	/**
	 * Same rules as the host version, but each component is resolved to its owning host, and a
	 * DBSException while loading the component counts as not_existing.
	 */
	private int checkPermissionAndExistenceForComponentIDList(List<Integer> componentIDList) throws ServiceException
	{
		boolean allowed = false;
		IssComponent component = null;

		for (Integer componentID : componentIDList)
		{
			try
			{
				component = LocalServiceFacade.getServiceFacade().getCommandBroker().getComponent(componentID);
			}
			catch (DBSException e)
			{
				return not_existing;
			}

			// Only component lookup failures are mapped to not_existing; a failure in this host
			// lookup is not caught here.
			Host host = LocalServiceFacade.getServiceFacade().getGroupBroker().getHost(component.getHostID());

			List listOfGroups = LocalServiceFacade.getServiceFacade().getGroupBroker().getGroupsForHost(host);

			Iterator iter = listOfGroups.iterator();
			while (iter.hasNext())
				host.addGroupId((Integer) iter.next());

			allowed = PermissionUtil.checkPermission(PermissionUtil.WRITE_TICKET, host);

			if (!allowed)
				break;
		}

		if (!allowed)
			return permissionNotAllowed;
		else
			return permissionAllowed;
	}

	/**
	 * Reads the ticket, fetches its system-verified responses and reads it again. Returns null
	 * when the status ID is the same in both reads; otherwise processes any responses and returns
	 * the second read.
	 */
	public TicketDetail getSystemVerifiedResponses(Integer TicketID) throws ServiceException
	{
		TicketDetail ticket = null;
		//get the TD by passing the TId
		TicketDetail oldTicket = handler.getTicket(new TicketId(String.valueOf(TicketID), null), null);
		//fetch the responses corresponding to TID

		List<TicketResponse> responseList = handler.getSystemVerifiedResponses(TicketID);

		// The second read picks up any status change made between the first read and this one.
		ticket = handler.getTicket(new TicketId(String.valueOf(TicketID), null), null);
		// Example: status "3" before and "3" after gives null and skips response processing
		// entirely.
		if (oldTicket.getStatusId().equals(ticket.getStatusId()))
		{
			return null;
		}
		// A null or empty list skips processing, but the reloaded ticket is still returned.
		if (null != responseList && responseList.size() > 0)
		{
			TicketingResponseManager.getInstance().processResponse(responseList);
		}
		return ticket;
	}

	public String getLatentResponseTimerStatus() throws Exception
	{
		return TicketingResponseManager.getInstance().getLatentResponseTimerStatus();
	}

	public String getValidationResponseTimerStatus() throws Exception
	{
		return TicketingResponseManager.getInstance().getValidationResponseTimerStatus();
	}

	/**
	 * Broadcasts a TicketingPluginChange on the topic/SPCoreUpdate topic with the calling thread's
	 * token; token and JMS failures are logged, not thrown, so a provider switch still completes.
	 */
	private void notifyPluginChange()
	{
		JMSSender jmsSender = LocalServiceFacade.getServiceFacade().getJMSSender();
		try
		{
			if (log.isDebugEnabled())
			{
				log.debug("Notifying connected consoles the ticketing plugin is changed.");
			}
			IdentificationToken token;
			// Throws NoTokenForThreadException when the calling thread has no token, which stops
			// the send.
			token = UserSecurityManager.getTokenId();
			TicketingPluginChange pluginChangeMsg = new TicketingPluginChange(null, "TicketingPluginChange", token);
			pluginChangeMsg.setType("TicketingPluginChange");
			jmsSender.sendObjectMessage("topic/SPCoreUpdate", pluginChangeMsg);

		}
		catch (NoTokenForThreadException e)
		{
			log.error("Could not send jms message, no token found: " + e.getMessage());
		}
		catch (JMSException e)
		{
			log.error("Could not send jms message, JMSException: " + e.getMessage());
		}
		catch (NamingException e)
		{
			log.error("Could not send jms message, NamingException: " + e.getMessage());
		}
	}

	private void enableResponseSchedulers(boolean shouldEnable)
	{
		// Enabling is honoured only in native mode; every other case disables the response
		// schedulers.
		if (shouldEnable && isNativePlugin())
			TicketingResponseManager.getInstance().enableResponseSchedulers(shouldEnable);
		else
			TicketingResponseManager.getInstance().enableResponseSchedulers(false);
	}

	//Enable or Disable the Autoticketing Timer
	private void enableAutoTicketSchedulers(boolean autoTicket)
	{
		// Both branches end up passing the given flag through unchanged.
		if (autoTicket)
			TicketingResponseManager.getInstance().enableAutoTicketingSchedulers(autoTicket);
		else
			TicketingResponseManager.getInstance().enableAutoTicketingSchedulers(false);
	}

	/**
	 * Every caller goes through here after a configuration change: an audit entry is written under
	 * the bundle's Audit.ActionType key, except for TicketingUserChange, and then a
	 * TicketingConfigParamChange carrying the type is sent to consoles.
	 */
	private void notifyTicketingParamChange(String issMessageType)
	{
		// User changes skip the audit entry but are still broadcast below.
		if (!issMessageType.equals("TicketingUserChange"))
		{
			HashMap map = new HashMap();
			ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
			map.put(bundle.getString("Audit.ActionType"), issMessageType);
			AuditManager.addAuditEntry(AuditConstant.TICKET_ADMIN,map);
		}
		
		// Send failures are logged only, so the change that triggered the notification is not
		// undone.
		JMSSender jmsSender = LocalServiceFacade.getServiceFacade().getJMSSender();
		try
		{
			if (log.isDebugEnabled())
			{
				log.debug("Notifying connected consoles of ticketing config param changes.");
			}
			IdentificationToken token;
			token = UserSecurityManager.getTokenId();
			TicketingConfigParamChange paramChangeMsg = new TicketingConfigParamChange(null, "TicketingConfigParamChange", token);
			paramChangeMsg.setChangeType(issMessageType);
			jmsSender.sendObjectMessage("topic/SPCoreUpdate", paramChangeMsg);
		}
		catch (NoTokenForThreadException e)
		{
			log.error("Could not send jms message, no token found: " + e.getMessage());
		}
		catch (JMSException e)
		{
			log.error("Could not send jms message, JMSException: " + e.getMessage());
		}
		catch (NamingException e)
		{
			log.error("Could not send jms message, NamingException: " + e.getMessage());
		}
	}

	/**
	 * Broadcasts a user change to consoles with no audit entry, since the type is
	 * TicketingUserChange.
	 */
	public void callbackOnTicketingUserGroupChange()
	{
		notifyTicketingParamChange("TicketingUserChange");
	}

	/**
	 * Stored without a permission check or change notification, unlike the other option updates.
	 */
	public void saveEmailServerAddress(String emailServerAddress) throws ServiceException
	{
		handler.saveEmailServerAddressTicketingOption(emailServerAddress);
	}

	public String getEmailServerAddress() throws ServiceException
	{
		return handler.getEmailServerAddress();
	}

	public void saveSystemEmail(String email) throws ServiceException
	{
		handler.saveSystemEmailTicketingOption(email);
	}

	public String getSystemEmail() throws ServiceException
	{
		return handler.getSystemEmail();
	}

	public AutoTicketRulePanelValues getDropDownValuesForAutoTicketRulePanel() throws ServiceException
	{
		return handler.getDropDownValuesForAutoTicketPanel();
	}

	/**
	 * The audit entry is written before the rule is saved, so it is recorded even if the save
	 * fails; the deletion and update methods below use the same order.
	 */
	public void saveNewAutoTicketRule(RuleDetails ruleDetails) throws ServiceException
	{
		AuditManager.addAuditEntry(AuditConstant.TICKET_RULE_ADDITION);
		handler.saveNewRule(ruleDetails);
	}

	public List<RuleDetails> getAllRulesForGroup(Group selectedGroup) throws ServiceException
	{
		return handler.getAllRulesForASingleGroup(selectedGroup.getId());
	}

	public void deleteAutoTicketRule(Group group, String ruleName) throws ServiceException
	{
		AuditManager.addAuditEntry(AuditConstant.TICKET_RULE_DELETION);
		handler.deleteAutoTicketRule(group.getId(), ruleName);
	}

	/**
	 * Rule enable, reorder and group-by-asset changes go straight to the handler with no audit
	 * entry or notification.
	 */
	public void enabledDisableRule(Group group, String ruleName, Integer shouldEnable) throws ServiceException
	{
		handler.enabledDisableRule(group.getId(), ruleName, shouldEnable);
	}

	public void changeAutoTicketRuleOrder(Group group, String selectedRuleName, String newRuleName) throws ServiceException
	{
		handler.changeAutoTicketRuleOrder(group.getId(), selectedRuleName, newRuleName);
	}

	public RuleDetails getRuleDetailsForSelectedRuleName(Group group, String ruleName) throws ServiceException
	{
		return handler.getRuleDetails(group.getId(), ruleName);
	}

	public void updateAutoTicketRule(RuleDetails ruleDetails, String oldRuleName) throws ServiceException
	{
		AuditManager.addAuditEntry(AuditConstant.TICKET_RULE_UPDATION);
		handler.updateRule(ruleDetails, oldRuleName);
	}

	public void updateGroupByAssetForAutoTicketRule(Group group, Integer shouldEnable) throws ServiceException
	{
		handler.updateGroupByAsset(group.getId(), shouldEnable);
	}

	public List<TicketingOption> getAutoTicketingSetupSpUsers() throws ServiceException
	{
		return handler.getAutoTicketingSetupSpUsers();
	}

	/**
	 * Sends one auto-created ticket to the plugin with the given filter and principal list. On any
	 * failure the local ticket is deleted and the error is logged, not rethrown;
	 * setForeignTicketId is then not called.
	 */
	private void createThirdPartyTicket(TicketDetail ticket, TicketFilterSensorData filterSensorData, String principalIdList) throws ServiceException
	{
		String strForeignTicketId = null;

		//This method is only called from Auto ticketing when the 3rd ticketing system is installed as active provider.
		//pass this ticket to third party ticketing system first
		try
		{
			// Retries a failed plugin load first; a load that still fails takes the same delete
			// path as a plugin error.
			checkPluginError(loadPluginError);
			strForeignTicketId = thePlugin.createTicket(ticket, filterSensorData, principalIdList);
			ticket.setForeignTicketId(strForeignTicketId);
		}
		catch (PluginException ple)
		{
			log.error("ThirdParty Plugin Error :" + ple.getMessage());
			// Removes the local ticket that has no counterpart in the third-party system.
			handler.deleteTicketIfRemedyAutoTicketFails(ticket.getTicketId());
		}
		catch (Throwable t)
		{
			log.error("ThirdParty Plugin Error :" + t.getMessage());
			handler.deleteTicketIfRemedyAutoTicketFails(ticket.getTicketId());
		}

	}

	/* *This code is for Autoticketing to the third party ticketing system only. Manually created tickets
	 go through the createTicket() methods, so no check for an installed third party ticketing system is done here.
	 * 
	 */
	public void createThirdPartyAutoTicket(List<TicketDetail> ticketList) throws ServiceException
	{

		// For each ticket, fills in the owner's and creator's name and domain from their user IDs,
		// sends it to the plugin, and stores the foreign ID against the current provider. A
		// ServiceException ends the loop for the remaining tickets and is only logged.
		TicketId tktId = null;
		try
		{
			log.debug(" *** Getting into Auto Ticketing Remedy Flow  ***");
			// Tickets are handled one at a time, in list order.
			for (int i = 0; i < ticketList.size(); i++)
			{
				TicketDetail ticket = ticketList.get(i);

				//This ticketList List is coming from Auto Ticketing and here we need to map the Id with Name and Domain id to push the object for Remedy
				TicketUser assignedOwner = null;
				try
				{
					assignedOwner = ticket.getResponsibility();
				}
				catch (Exception e)
				{
					log.debug(" Cannot Find the owner  :" + e.getMessage());
				}

				// The stored user record supplies the name and domain; if none is found, the
				// ticket keeps the user as it was.
				TicketUser owner = handler.getUserFromId(assignedOwner.getId());
				if (owner != null)
				{
					assignedOwner.setName(owner.getName());
					assignedOwner.setDomain(owner.getDomain());
				}

				TicketUser creator = ticket.getCreator();
				TicketUser tktCreator = handler.getUserFromId(creator.getId());
				if (tktCreator != null)
				{
					creator.setName(tktCreator.getName());
					creator.setDomain(tktCreator.getDomain());
				}

				// No sensor filter or principal list is passed for auto tickets.
				createThirdPartyTicket(ticket, null, null);
				// A null foreign ID skips the ID mapping; when set, it is recorded together with
				// the current provider's ID.
				if (ticket.getForeignTicketId() != null)
				{
					tktId = ticket.getTicketId();
					handler.updateThirdPartyTicketId(tktId, ticket.getForeignTicketId(), currentProvider.getProviderID());
				}
			}
		}
		catch (ServiceException e)
		{
			// Any ServiceException inside the loop ends up here, so the remaining tickets are not
			// processed.
			log.error("Error in createThirdPartyAutoTicket : " + e.getMessage());
		}
	}

}
