package net.talvomex.rssp.console.grouping;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.naming.NamingException;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.MessageHandlerBase;
import net.talvomex.rssp.console.SiteAclMessageConsumer;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.agent.SystemComponent;
import net.talvomex.rssp.console.asset.AssetOwnerCache;
import net.talvomex.rssp.console.ticketing.TicketingServiceFacade;
import net.talvomex.rssp.entity.AclChange;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.AuthenticationCommunicationException;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.acl.RemoteAclBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.utils.cache.CacheException;

import org.apache.log4j.Logger;

/**
 * Models a Dash site and assembles up entities from the remote site required for web console management
 */
public class Site extends MessageHandlerBase {

    /**
     * logger instance.
     */
    public static final Logger log = Logger.getLogger(Site.class);

    private AppContext context;
    private String site;
    private int port;
    private String username;
    private ConsoleCache cache;
    private boolean disconnecting = false;
    private List<String> destinations;
    private SiteJMSListener jmsListener;
    private boolean isSecondary = false;
    private ServerConfig serverConfig;
    private HelpInfocenterLinks helpInfocenterLinks = null;
    private RegisteredAgentsCache registeredAgentsCache;
    /** The session cookie of the site's policy web application, shared by its editing sessions. */
    private String policyCookie;

    /**
     * Creates a new site object.
     *
     * @param aContext context used to track the top-level site management objects.
     * @param someDestinations jms topics list
     * @param site name of site.
     * @param username username used to attempt authentication.
     * @param port port to use for remote communication.
     * @param serverConfig server configuration of the site.
     */
    public Site(AppContext aContext, List<String> someDestinations, String site, String username, int port, ServerConfig serverConfig) {
        this.site = site;
        this.port = port;
        this.username = username;
        this.serverConfig = serverConfig;

        context = aContext;
        destinations = someDestinations;

        // Both consumers see every message routed through this handler; the deletion consumer
        // reacts only to remote group or site range deletions.
        addMessageConsumer(new SiteAclMessageConsumer(this));
        addMessageConsumer(new RemoteGroupDeletionConsumer(this));
    }

    /**
     * Convenience constructor.
     * @param aContext context used to track the top-level site management objects.
     * @param someDestinations jms topics list
     * @param siteMemento memento providing the site name, username and port.
     * @param serverConfig server configuration of the site.
     */
    public Site(AppContext aContext, List<String> someDestinations, SiteMemento siteMemento, ServerConfig serverConfig) {
        this(aContext, someDestinations, siteMemento.getSite(), siteMemento.getUsername(), siteMemento.getPort(), serverConfig);
    }

    /**
     * Convenience constructor.
     * @param aContext context used to track the top-level site management objects.
     * @param someDestinations jms topics list
     * @param site name of site.
     * @param username username used to attempt authentication.
     * @param port port to use for remote communication.
     */
    public Site(AppContext aContext, List<String> someDestinations, String site, String username, int port) {
        this(aContext, someDestinations, site, username, port, null);
    }
    
    public String getSite() {
        return site;
    }

    /**
     * Obtains the host representing this remote site for network communication.
     * @return remote site host.
     */
    public InetAddress getHost() {
        // Needs an authenticated site; before authenticate or after disconnect the cache is null
        // and this throws NullPointerException.
        return cache.getRemoteManager().getHost();
    }

    /**
     * Obtains the port to use for remote communication to this site.
     * @return port used for communication with this site.
     */
    public int getPort() {
        return port;
    }

    /**
     * Obtains the username used to authentication to this site.
     * @return site authentication username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Obtains the full user object used to authenticate to this site
     * @return site authentication user.
     */
    public User getUser() {
        return cache.getRemoteManager().getUser();
    }

    /**
     * Gets a memento representing this site object.
     * @return site memento.
     */
    public SiteMemento getSiteMemento() {
        return new SiteMemento(site, username, port);
    }

    @Override
    public String toString() {
        return site;
    }

    public Collection getAgentVersionsForDocument(DocumentTypeMemento docTypeMemento) {
        return cache.getRoleCache().getAgentVersionsForDocument(docTypeMemento);
    }

    /**
     * Obtains a list of roles defined at this site.
     * @return list of role for this site.
     */
    public List getRoles() {
        // Not authenticated yields an empty list rather than null.
        if (cache == null) return Collections.EMPTY_LIST;

        return cache.getRoleCache().getRoles();
    }

    /**
     * Obtains a specific role defined at this site.
     * @param agentNamespace namespace of role.
     * @return role whose namespace matches the provided namespace or null if the namespace is not found.
     */
    public Sensor getRole(String agentNamespace) {
        if (cache == null) return null;
        return cache.getRoleCache().getRole(agentNamespace);
    }

    public Sensor getRole(int roleId) {
        if (cache == null) return null;
        return cache.getRoleCache().getRole(roleId);
    }

    /**
     * These role lookups have no null guard and throw when the site is not authenticated.
     */
    public Collection getRolesForSubjectGroupAction(String actionName) {
        return cache.getRoleCache().getRolesForGroupAction(actionName);
    }

    public Collection getRolesForSubjectAgentAction(String actionName) {
        return cache.getRoleCache().getRolesForSubjectAgentAction(actionName);
    }

    public Collection getRolesForObjectAssetAction(String actionName) {
        return cache.getRoleCache().getRolesForObjectAssetAction(actionName);
    }

    public Collection getRolesForObjectGrouptAction(String actionName) {
        return cache.getRoleCache().getRolesForObjectGroupAction(actionName);
    }

    @Override
    public boolean equals(Object obj) {
        // Two sites are equal only when name, port and username all match; username changes after
        // authenticate, so equality can change too.
        return (obj instanceof Site && site.equals(((Site) obj).site)
            && port == ((Site) obj).port
            && username.equals(((Site) obj).username));
    }

    /**
     * @return true if authenticated to the remote console.
     */
    public boolean isAuthenticated() {
        return (cache != null);
    }

    /**
     * Authenticates to the remote console using the username as the username and the password attained through the login retrieval strategy.
     * @param username name of the console user.
     * @param loginRetrievalStrategy password retrieval mechanism.
     * @throws UnknownHostException if site host can't be resolved.
     * @throws AuthenticationException if authentication fails.
     */
    public void authenticate(String username, LoginRetrievalStrategy loginRetrievalStrategy) throws UnknownHostException, AuthenticationException {
        // Clear earlier state first so that a failed login leaves the site unauthenticated rather
        // than holding a stale cache.
        if (cache != null) {
            cache.cleanup();
        }
        if (jmsListener != null) {
            try {
                jmsListener.stop();
            } catch (JMSException e) {
                log.warn(e, e);
            }
            jmsListener = null;
        }
        cache = null;
        helpInfocenterLinks = null;

        try {
            cache = new ConsoleCache(site, serverConfig, context, loginRetrievalStrategy);
            // Runs with the fresh cache so the secondary flag reflects the new session.
            checkIfIsSecondary();

        } catch (AuthenticationException e) {
            throw e;
        } catch (CacheException e) {
            // Cache failures surface as a communication failure of authentication, keeping the
            // declared exceptions.
            throw new AuthenticationCommunicationException(e);
        }
        
        // A failed JMS start is only logged, so authentication still succeeds without live
        // messages.
        jmsListener = new SiteJMSListener(this);
        try {
            jmsListener.start(destinations);
        } catch (JMSException e) {
            log.error("Could not start the JMS client, message: " + e.getMessage(), e);
        } catch (NamingException e) {
            log.error("Could not find the JMS client: " + e.getMessage(), e);
        }

        // Set only after success, so a failed attempt keeps the previous username.
        this.username = username; // if acceptable credentials were obtained, we will assume the credentials reflect the logged in user, not the request user.
    }
    
	public ServerConfig getServerConfig() {
		if (this.cache == null) {
			return null;
		}
		// Reads the config from the live session, not the one passed to the constructor or setter.
		return this.cache.getRemoteManager().getServerConfig();
	}

	public void setServerConfig(ServerConfig serverConfig) {
		this.serverConfig = serverConfig;
	}
	
    /**
     * Disconnects from the remote console. This will delete all caches and tree entries for this site.
     */
    public void disconnect() {
        if (isAuthenticated()) {
            cache.cleanup();
            cache = null;
            // The disconnecting flag is reset only when a cache existed; the JMS listener is
            // stopped either way.
            disconnecting = false;
        }
        try {
            if (jmsListener != null) {
                jmsListener.stop();
            }
        } catch (JMSException e) {
            log.warn(e, e);
        }
    }

    /**
     * Indicates whether this site is in the middle of disconnection.
     * @return true if in the middle of disconnected, false otherwise.
     */
    public boolean isDisconnecting() {
        return disconnecting;
    }

    /**
     * Sets whether this site is being disconnected or not.
     * @param disconnecting flag used to control disconnection display.
     */
    public void setDisconnecting(boolean disconnecting) {
        this.disconnecting = disconnecting;
    }


    /**
     * Obtains a tree representing all groups defined by the authenticated user on this remote console.
     * @return full tree of all groups accessible by authenticated user.
     * @throws ServiceException if a problem occurs connecting to the remote site.
     * @throws NoRootGroupAccessException if user is not allowed to read root.
     */
    public Tree getTree() throws ServiceException {
        // Returns null when not authenticated.
        if (cache == null) return null;
        try {
            return cache.getTree();
        } catch (NoRootGroupAccessException e) {
            throw e;
        }
    }
    
    /**
     * Whether AD is available or not
     * */
    public boolean isActiveDirectoryAvailable()
    {
    	// Without a loaded tree there is nothing to inspect, so the answer is false.
    	if (cache == null || !isTreeLoaded())
    	{
            return false;
    	}
    	// Only direct children of the root group are checked for an Active Directory group.
    	List<Group> siteGroupChildren = cache.getTreeNoFilter().getChildrenFor(getRootGroup().getId());
    	for (int groupchild = 0; groupchild < siteGroupChildren.size(); groupchild++)
    	{
    		if (siteGroupChildren.get(groupchild).isActiveDirGroup())
    		{
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Obtains the path to a specific group.
     *
     * @param group group for which to obtain path.
     * @return string representing the path to the provided group.
     */
    public String getGroupPath(Group group) {
        if (cache == null) return null;
        return cache.getTreeNoFilter().getPathAsStr(group);
    }

    /**
     * Provides the path to the group specified by the provided group id.
     * @param groupId id of group.
     * @return string representing the path to the specified group's parent plus the group name.
     */    
    public String getGroupPath(int groupId) {
        if (cache == null) return null;
        // An unknown id gives a null group, which is passed on as is.
        Group group = cache.getTreeNoFilter().get(new Integer(groupId));        
        return cache.getTreeNoFilter().getPathAsStr(group);        
    }

    /**
     * Obtains the partial group tree for the given group.
     * @param groupid id of group.
     * @return partial tree, or null if not authenticated.
     * @throws ServiceException if issue occurs connecting to remote site.
     */
    public Tree getPartialTree(int groupid) throws ServiceException {
        if (cache == null) return null;
        return cache.getPartialTree(groupid);
    }

    /**
     * Obtains a cached version of the specified group's path.
     * @param groupId id of group.
     * @return path to specified group.
     */
    public String getCachedGroupPath(Integer groupId) {
        if (cache == null) return null;
        return cache.getCachedGroupPath(groupId);
    }

    /**
     * Gets the site ranges cached for this site.
     * @return map of site ranges, or null if not authenticated.
     */
    public Map getSiteRanges() {
        if (cache == null) return null;
        return cache.getSiteRanges();
    }

    /**
     * Provides a specific remote object to the UI. If a window should be blocked while the connection to the remote site is down,
     * the similar method taking a window should be used.
     * @param aClass class of remote object to provide.
     * @return reference to remote object.
     * @throws RemoteSiteException if an issue attaining the remote object occurs.
     */
    public Remote getRemoteObject(Class aClass) throws RemoteSiteException {
        if (cache == null) return null;
        return cache.getRemoteObject(aClass);
    }

    /**
     * Provides a specific remote object to the UI that should be blocked if the remote connection goes down.
     * @param aWindow provided windows should be blocked when site goes down.
     * @param aClass class of remote object to provide.
     * @return reference to remote object.
     * @throws RemoteSiteException if an issue attaining the remote object occurs.
     */
    public Remote getRemoteObject(BlockableWindow aWindow, Class aClass) throws RemoteSiteException {
        if (cache == null) return null;
        return cache.getRemoteObject(aWindow, aClass);
    }

    /**
     * Loads the GroupCache for the authenticated user at this site.
     * @param blockable windows to block while reloading.
     * @throws ServiceException if issue occurs connecting to remote site.
     */
    public void loadTree(BlockableWindow blockable) throws ServiceException {
        // Needs authentication; with a null cache this throws NullPointerException.
        cache.loadTree(blockable);
    }

    /**
     * Indicates that this site is already in the middle of a load operation.
     * @return true if this site is currently being loaded.
     */
    public boolean isLoading() {
        if (cache == null) return false;
        return cache.isLoading();
    }

    public void executeAsynchronous(Runnable runnable) {
        if ((cache == null) || (cache.getRemoteManager() == null)) return;
        cache.getRemoteManager().executeAsynchronous(runnable);
    }

    public UserAuthentication getAuthentication() {
        if (cache == null) return null;
        return cache.getAuthentication();
    }

    /**
     * Gets the authentication manager related to this site.
     * @return authentication manager.
     */
    public ConsoleRemoteManager getRemoteManager() {
        if (cache == null) return null;
        return cache.getRemoteManager();
    }

    /**
     * Loads all group permissions to models the set of permissions for all group objects.
     * @param broker permissions broker to obtain all permissions.
     * @throws RemoteException if exceptions occurs attaining permission information.
     * @throws ServiceException if service to obtain permission information is not found.
     */
    public void loadAllPermissions(AclService broker) throws RemoteException, ServiceException {
        cache.loadAllPermissions(broker);
    }

    /**
     * Deletes a group for this site.
     * @param group group to delete.
     * @param window window for blocking purposes.
     * @param deleteDeployments whether to delete Deployments defined on this group's subtree.
     * @see GroupBroker#deleteGroup(net.talvomex.rssp.entity.Group,java.lang.Boolean)
     */
    public void deleteGroup(Group group, BlockableWindow window, Boolean deleteDeployments) throws ServiceException {
        // The remote delete runs first, so the local tree changes only when the remote call did
        // not throw.
        GroupBroker broker = (GroupBroker) getRemoteObject(window, GroupBroker.class);
        broker.deleteGroup(group, deleteDeployments);

        // Tree edits lock on this site so concurrent changes to the cached tree do not interleave.
        synchronized (this) {
            cache.getTreeNoFilter().remove(group);
        }
    }

    public void addGroup(Group writtenGroup) {
        synchronized (this) {
        	// Add also replaces an existing entry, which is how edits and moves refresh the tree.
        	cache.getTreeNoFilter().add(writtenGroup);
        }
    }

    public Group getRootGroup() {
        return cache.getTreeNoFilter().getRoot();
    }

    public Group editGroup(Group group, BlockableWindow blockableWindow) throws ServiceException {
        GroupBroker broker = (GroupBroker) getRemoteObject(blockableWindow, GroupBroker.class);
        Group updated = broker.updateGroup(group);

        synchronized (this) {
        	cache.getTreeNoFilter().add(updated);
        }
        return updated;
    }

    /**
     * Moves a group from its current location to a new parent.
     * @param childGroup group to move to a new parent.
     * @param newParentId new parent id.
     * @param currentParentId current parent id.
     * @param blockableWindow window for blocking purposes.
     * @return new group data in the new group location.
     * @throws ServiceException if the group could not be updated at the remote site.
     */
    public Group moveGroup(Group childGroup, Integer newParentId, Integer currentParentId, BlockableWindow blockableWindow) throws ServiceException {
        // Changes the caller's group object before the remote update; if the update fails, the
        // object keeps the new parent id.
        childGroup.setParentId(newParentId);
        GroupBroker broker = (GroupBroker) getRemoteObject(blockableWindow, GroupBroker.class);
        Group moved = broker.updateGroup(childGroup);

        synchronized (this) {
            cache.getTreeNoFilter().add(moved);
        }
        return moved;
    }
    
    protected void passMessage(SiteMemento siteMemento, IssMessage message) {
        context.onMessage(siteMemento, message);
    }

    public RemoteAclBroker getAclBroker() {
        if (cache == null) return null;
        return cache.getAclBroker();
    }

    public ObjectAclBroker getObjectAclBroker() {
        if (cache == null) return null;
        return cache.getObjectAclBroker();
    }

    /**
     * Gets the ticketing service facade used to perform ticketing operations.
     * @return ticketing service facade for this site.
     */
    public TicketingServiceFacade getTicketingServiceFacade() {
        if (cache == null) return null;
        return cache.getTicketingServiceFacade();
    }

    public void updateSiteRange(SiteRangeItem item) {
        Integer id = item.getId();
        // Throws NullPointerException when not authenticated, because getSiteRanges then returns
        // null.
        getSiteRanges().put(id, item);
    }

    public void deleteSiteRange(SiteRangeItem siteRange) {
        getSiteRanges().remove(siteRange.getId());
    }

    /**
     * @return true if the cache on this site has been loaded.
     */
    public boolean isTreeLoaded() {
        if (cache == null) return false;
        return cache.isTreeLoaded();
    }

    public PermissionMapper getAllPermissions() {
        return cache.getAllPermissions();
    }

    public void setPermissionMapper(PermissionMapper allPermissions) {
        cache.setPermissionMapper(allPermissions);
    }

    public SystemComponent getCachedEventManager(Integer componentId) {
        if (cache == null) return null;
        return cache.getCachedSystemComp(componentId);
    }

    public void cacheSystemComponents(List<SensorInfo> systemComponents) {
        if (cache != null) {
            cache.cacheSystemComponents(systemComponents);
        }
    }

    public boolean isEventManagerCached(Integer componentId) {
        if (cache == null) return false;
        return cache.isEventManagerCached(componentId);
    }

    public void clearCache() {
        // Drops the cache without cleanup and without stopping JMS, unlike disconnect.
        cache = null;
    }

    public Map getRoleMap() {
        return cache.getRoleCache().getRoleMap();
    }

    public AssetOwnerCache getAssetOwners() {
        if (cache == null) return null;
        return cache.getAssetOwners();
    }

    public void onAclChange(AclChange aclChange) {
        if (cache != null) {
            cache.onAclChange(aclChange);
        }
    }

    /**
     * Marks a group or a site range as deleted
     * @param msg message whose payload is the deleted group or site range
     */
    public void markNodeDeleted(IssMessage msg) {
        // Entries are only flagged as deleted, not removed, so the tree and range map keep them.
        if (cache != null) {
            if (msg.getPayload() instanceof Group) {
                // Remote deletion of a Group
                Group deletedGroup = (Group) msg.getPayload();
                Tree cachedTree = cache.getTreeNoFilter();
                // Get the group from the tree using its id
                Group matchedGroup = cachedTree.get(deletedGroup.getId());
                if (matchedGroup != null) {
                    // Set the Deleted flag to true
                    matchedGroup.setDeletedMark(true);
                }
            } else if (msg.getPayload() instanceof SiteRangeItem) {
                // Remote deletion of a SiteRange
                SiteRangeItem deletedSi = (SiteRangeItem) msg.getPayload();
                Map siteRanges = cache.getSiteRanges();
                // Get the SiteRangeItem from the cache using its id
                SiteRangeItem si = (SiteRangeItem) siteRanges.get(deletedSi.getId());
                if (si != null) {
                    // Set the Deleted flag to true
                    si.setDeleted();
                }
            }
        }
    }

    public SystemComponent getCachedDbInfo() {
        if (cache == null) return null;
        return cache.getCachedDbInfo();
    }

    public SiteProtectorRepository getSiteProtectorRepository() {
        if (cache == null) return null;
        return cache.getSiteProtectorRepository(context);
    }

    public void loadADSCache() {
        cache.loadADSAgents();
    }

    public List<SensorInfo> getADSList() {
        if(cache == null) return new ArrayList<SensorInfo>();
        return cache.getADSList();
    }

    @Override
    public void onMessage(SiteMemento siteMemento, IssMessage message) {
        // Consumers run before the cache sees the message.
        super.onMessage(siteMemento, message);
        if (cache != null) cache.passMessage(message);
    }

    public boolean isSecondarySite() {
        return isSecondary;
    }

    public void setIsSecondarySite(boolean bool) {
        isSecondary = bool;
    }

    private void checkIfIsSecondary() {
        if (cache != null) {
            try {
                CommandBroker cmdBkr = (CommandBroker) cache.getRemoteObject(CommandBroker.class);
                setIsSecondarySite(cmdBkr.isSecondarySite());
            } catch (RemoteSiteException rse) {
            } catch (ServiceException se) { }
        }
    }

    public RoleCache getRoleCache() {
        return cache == null ? null : cache.getRoleCache();
    }
    
    /**
     * Initializes the dash analysis cache of the site
     * 
     * @param context, used to access to server's cache
     * @param reload, whether to reload the cache or not
     * @return {@link AnalysisCache}
     * @throws Exception
     */
    public AnalysisCache getAnalysisCache(AppContext context, boolean reload) throws Exception {
        return cache.getAnalysisCache(context, reload);
    }

    /**
     * The agent types registered at the site, loaded from the server on first use and when
     * reload is set.
     */
    public RegisteredAgentsCache getRegisteredAgentsCache(boolean reload) throws Exception {
        if (registeredAgentsCache == null || reload) {
            RegisteredAgentsCache agentsCache = new RegisteredAgentsCache(getSiteProtectorRepository().getCmlRepository());
            agentsCache.loadCache((AgentBroker) cache.getRemoteObject(AgentBroker.class));
            registeredAgentsCache = agentsCache;
        }
        return registeredAgentsCache;
    }

    public String getPolicyCookie() {
        return policyCookie;
    }

    public void setPolicyCookie(String policyCookie) {
        this.policyCookie = policyCookie;
    }

	public HelpInfocenterLinks getHelpInfocenterLinks() {
		// Created lazily once and reset on each authenticate.
		if(helpInfocenterLinks == null){
			helpInfocenterLinks = new HelpInfocenterLinks(this, context);
		}
		return helpInfocenterLinks;
	}

}
