/*
 * Holds one console session with a site: the constructor logs in over an SSL registry connection
 * and builds the ACL caches, and the other methods hand out remote brokers through that login or
 * fetch and keep server data such as roles, the group tree, ticketing, asset owners, system
 * components and analysis data. The group tree is fetched by loadTree and then served raw, cut
 * down toward one group, or filtered by read permission through the group ACL cache. ACL entries
 * are dropped on change notifications and on cleanup, which also logs out. Several getters return
 * null until their load or set method has run.
 */
package net.talvomex.rssp.console.grouping;

import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import net.talvomex.rssp.security.acl.api.Acl;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.ads.ADSAgentCache;
import net.talvomex.rssp.console.agent.SystemComponent;
import net.talvomex.rssp.console.asset.AssetOwnerCache;
import net.talvomex.rssp.console.ticketing.TicketingServiceFacade;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.AclChange;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.AuditBroker;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.SslClientSocketFactory;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.acl.RemoteAclBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.security.client.PasswordAuthenticator;
import net.talvomex.rssp.security.trust.FirstTimeTrustManager;
import net.talvomex.rssp.utils.cache.CacheException;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Speeds up retrieval of remote information.
 * Caches user's login information as well as any remote information that is 
 * expensive to retrieve from a network call.
 */
public class ConsoleCache {
    private static final Logger log = Logger.getLogger(ConsoleCache.class);

    /**
     * Site host name, used as the remote host and passed to the trust manager, both ACL caches and
     * the repository.
     */
    private String site;
    private AppContext appContext;
    private ConsoleRemoteManager remoteManager;
    private Tree tree;
    /**
     * Filled together with tree by loadTree; null until then.
     */
    private Map siteRangeMap;
    /**
     * Set while loadTree fetches from the broker and cleared in its finally block.
     */
    private boolean loadingTree;
    private LoginRetrievalStrategy definedUser;
    /**
     * Built on the first getRoleCache call and then kept for the life of this object.
     */
    private RoleCache roleCache = null;
    private SiteAclCache objectAclCache;
    private GroupAclCache groupAclCache;
    private TicketingServiceFacade ticketingServiceFacade;
    private PermissionMapper permissionMapper;
    /**
     * Group id to path text, filled by getCachedGroupPath.
     */
    private HashMap<Integer, String> groupPathCache = new HashMap<Integer, String>();
    /**
     * Raw map keyed by component id, plus the SITE_DB string key for the database component, so
     * both key types share one map.
     */
    private HashMap systemComponents = new HashMap();
	private AssetOwnerCache assetOwnerCache;
	/**
	 * Extra key that stores the database component a second time, next to its own id entry.
	 */
	private static final String SITE_DB = "SiteDBKey";
	private SiteProtectorRepository siteProtectorRepository;
	private ADSAgentCache adsCache;
	private AnalysisCache analysisCache;

    public ConsoleCache(String site, ServerConfig serverConfig, AppContext appContext,
                        LoginRetrievalStrategy user) throws AuthenticationException, UnknownHostException, CacheException {
        this.site = site;
        this.appContext = appContext;
        this.definedUser = user;

        //Log into the new remote manager
        ConsoleRemoteManager tmp = new ConsoleRemoteManager(new PasswordAuthenticator(definedUser));
        // The trust manager gets the cleartext registry port, while the connection itself is
        // opened on the SSL registry port.
        RMIClientSocketFactory csf = new SslClientSocketFactory(
               new FirstTimeTrustManager(appContext, site, serverConfig.getCleartextRegistryPort()));
        tmp.setRemoteHost(site, serverConfig.getSSLRegistryPort(), csf);
        tmp.login();
        remoteManager = tmp;
		this.objectAclCache = new SiteAclCache(site, serverConfig.getCleartextRegistryPort(), remoteManager);
		this.groupAclCache = new GroupAclCache(site, serverConfig.getCleartextRegistryPort(), remoteManager);
		this.adsCache = new ADSAgentCache();
    }

    public ConsoleRemoteManager getRemoteManager() {
        return this.remoteManager;
    }

    public RoleCache getRoleCache() {
        // If loading roles fails, the cache is still built from an empty map and kept, so later
        // calls do not retry the remote load.
        if (roleCache == null) {
            Map roles = Collections.EMPTY_MAP;
            try {
                GroupBroker broker = (GroupBroker) getRemoteObject(GroupBroker.class);
                roles = broker.loadRoles();
            } catch (RemoteSiteException e) {
                log.error("Failed to load rolesByName from server", e);
            }
            // The first call also creates the site repository from appContext.
            roleCache = new RoleCache(roles, getSiteProtectorRepository(appContext).getCmlRepository());
        }

        return roleCache;
    }

    /**
     * Get partial group tree based on given group id, without permission checks.
     * The root is always included; groups are added until the given group id is reached.
     * @param groupid group id to filter tree.
     */
    public Tree getPartialTree(int groupid) throws ServiceException {
        if (tree == null) {
            return null;
        }
        Tree filteredTree = new Tree();
        Group root = tree.getRoot();
        filteredTree.add((Group) root.clone());

        // When the target is the root, the result holds only the root clone.
        if (groupid == root.getId().intValue()) {
            return filteredTree;
        }

        // The walk adds groups in depth-first visit order until the target appears, so earlier
        // siblings and their subtrees are included too: with root R, children A (child B) and C,
        // and target C, the result is R, A, B, C. An id that is never found makes every group get
        // added.
        filterGroupsNoPermissionCheckRecursive(filteredTree, root, tree, groupid);
        return filteredTree;
    }


    /**
     * Depth-first walk that adds each visited child as a clone. Once the given group has been
     * added, the outer calls return as well, so no groups are added after a match.
     */
    private void filterGroupsNoPermissionCheckRecursive(Tree filteredTree, Group group, Tree tree,
                                                        int groupid) throws ServiceException {
        List children = tree.getChildrenFor(group);
        for (int i = 0; i < children.size(); i++) {
            Group child = (Group) children.get(i);
            filteredTree.add((Group) child.clone());
            //no permission check, only check id matching
            if (child.getId().intValue() == groupid) {
                return;
            }
            filterGroupsNoPermissionCheckRecursive(
                filteredTree,
                child,
                tree,
                groupid
            );
            // A match deep down returns only from the innermost call; this check stops each outer
            // loop once the target is in the result.
            if (filteredTree.get(new Integer(groupid)) != null) {
                return;
            }
        }
    }

    /**
     * Returns the tree filtered to the groups the user has read permission for.
     * Groups without read permission are filtered together with their children.
     *
     * @return tree of filtered groups, or null if no tree is loaded.
     * @throws ServiceException
     */
    public Tree getTree() throws ServiceException {
        if(tree == null) {
            return null;
        }
        return filterTreeWithPermission();
    }

    /**
     * This method will return a filtered tree based on group ACLs. If the user
     * does not have read permission for the root group, an exception will be thrown.
     *
     * @throws ServiceException
     */
    private Tree filterTreeWithPermission() throws ServiceException {
        Tree filteredTree = new Tree();
        Group root = tree.getRoot();
        User user = getRemoteManager().getUser();
        Acl globalAcl;
        try {
            // The global ACL is read once and passed to every per-group check.
            globalAcl = groupAclCache.getGlobalAcl();
        } catch (CacheException ce) {
            throw new ServiceException(ce);
        }
        //only proceed to get children if the root has read permission
        if (hasReadPermission(root, globalAcl, user)) {
            filteredTree.add((Group) root.clone());
            filterGroupsRecursive(filteredTree, root, tree, globalAcl, user);
        } else {
            //They do not have permissions to root, this will effectively lock them out.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        AuditBroker broker =
                                (AuditBroker) remoteManager.getRemoteObject(AuditBroker.class);
                        broker.addNoRootGroupAccessAuditEntry();
                    } catch (RemoteSiteException e) {
                        // ignoring
                    } catch (ServiceException e) {
        	            // ignoring
                    }
                }
            });
            throw new NoRootGroupAccessException();
        }
        return filteredTree;
    }

    private void filterGroupsRecursive(Tree filteredTree, Group group, Tree tree, Acl globalAcl,
                                       User user)
        throws ServiceException {

        // A child is added only if readable, and only then is its subtree walked, so an unreadable
        // group hides all of its descendants.
        if (hasReadPermission(group, globalAcl, user)) {
            List children = tree.getChildrenFor(group);
            for (int i = 0; i < children.size(); i++) {
                Group child = (Group) children.get(i);
                if (hasReadPermission(child, globalAcl, user)) {
                    filteredTree.add((Group) child.clone());
                    filterGroupsRecursive(filteredTree, child, tree, globalAcl, user);
                }
            }
        }
    }

    private boolean hasReadPermission(Group group, Acl globalAcl, User user)
        throws ServiceException {
        // A group with a positive parent id that inherits its ACL counts as readable without a
        // lookup; it is only reached through a parent already found readable, so it takes the
        // parent's result. The root, groups with a null or non-positive parent id, and
        // non-inheriting groups always get a real ACL check.
        if(group.getParentId() != null &&
           group.getParentId().intValue() > 0 &&
           group.isInheritedACL()) {
            return true;
        }
        Acl groupAcl;
        try {
            // A cache failure becomes a ServiceException, which ends the whole filtering.
            groupAcl = groupAclCache.get(group.getAclId()).getValue();
        } catch (CacheException ce) {
            throw new ServiceException(ce);
        }
        AclPermission readGroup = PermissionUtil.READ_GROUP;
        return AclUtil.checkPermission(
            groupAcl, user, readGroup, globalAcl
        );
    }

    /**
     * Works on the unfiltered tree, which is dereferenced directly, so loadTree must have run
     * first.
     */
    public String getGroupPath(Group group) {
        return tree.getPathAsStr(group);
    }

    public String getGroupPath(int groupId) {
        Group group = tree.get(new Integer(groupId));
        return tree.getPathAsStr(group);
    }

    public Map getSiteRanges() {
        return this.siteRangeMap;
    }

    public Remote getRemoteObject(Class aClass) throws RemoteSiteException {
        return remoteManager.getRemoteObject(aClass);
    }

    public Remote getRemoteObject(BlockableWindow aWindow, Class aClass) throws RemoteSiteException {
        return remoteManager.getRemoteObject(aWindow, aClass);
    }

    public void loadTree(BlockableWindow blockable) throws ServiceException {
        try {
            // A call made while loadingTree is set skips the fetch; the finally block clears the
            // flag in either case.
            if (!loadingTree) {
                loadingTree = true;
                GroupBroker broker = (GroupBroker) getRemoteObject(blockable, GroupBroker.class);
                // tree and siteRangeMap are both replaced from the same broker, tree first.
                tree = broker.getGroupTree(true);
                siteRangeMap = broker.getSiteRanges();
            }
        } finally {
            loadingTree = false;
        }
    }

    public boolean isLoading() {
        return this.loadingTree;
    }

    public void executeAsynchronous(Runnable runnable) {
        // Does nothing when there is no remote manager.
        if (remoteManager == null) {
            return;
        }
        remoteManager.executeAsynchronous(runnable);
    }

    public UserAuthentication getAuthentication() {
        if (definedUser != null) {
            return definedUser.getLogin(null, 0, null);
        }
        return null;
    }

    /**
     * Get a tree with no filter.
     */
    public Tree getTreeNoFilter() {
        return tree;
    }

    public boolean isTreeLoaded() {
        return tree != null;
    }

    public PermissionMapper getAllPermissions() {
        return permissionMapper;
    }

    public void setPermissionMapper(PermissionMapper mapper) {
        this.permissionMapper = mapper;
    }

    public void cleanup() {
    	try {
	        // A logout failure is only logged, so the ACL caches are still cleared after it.
	        remoteManager.logout();
    	}
    	catch (RemoteSiteException e) {
    		log.info(e,e);
    	}
        try {
            this.objectAclCache.removeAll();
            this.groupAclCache.removeAll();
        } catch (CacheException e) {
            log.error(e, e);
        }
    }

    public TicketingServiceFacade getTicketingServiceFacade() {
        try {
            // Created on the first successful broker lookup; if the lookup fails, the warning is
            // logged, null is returned and the next call tries again.
            if (ticketingServiceFacade == null) {
                ticketingServiceFacade =
                    new TicketingServiceFacade((TicketingBroker) remoteManager
                            .getRemoteObject(TicketingBroker.class));
            }
        } catch (RemoteSiteException e) {
        	log.warn(e,e);
        }
        return ticketingServiceFacade;
    }

    public void loadAllPermissions(AclService broker) throws RemoteException, ServiceException {
        this.permissionMapper = broker.getAllPermissions();
    }

    public RemoteAclBroker getAclBroker() {
        // Each call returns a new wrapper, all of them sharing the same group ACL cache.
        return new RemoteAclBroker(groupAclCache);
    }

    public ObjectAclBroker getObjectAclBroker() {
        return new ObjectAclBroker(objectAclCache);
    }

    public void onAclChange(AclChange aclChange) {
        try {
            // ALL clears both caches; any other change carries one ACL id as its payload, and that
            // id is removed from both caches.
            if (aclChange.equals(AclChange.ALL)) {
                if (log.isDebugEnabled()) {
                    log.debug("Removing all ACLs from cache in site " + remoteManager.getHost());
                }
                objectAclCache.removeAll();
                groupAclCache.removeAll();
            } else {
                Integer aclID = (Integer) aclChange.getPayload();
                if (log.isDebugEnabled()) {
                    log.debug("Removing ACL " + aclID + " from cache in site " + remoteManager.getHost());
                }
                objectAclCache.remove(aclID);
                groupAclCache.remove(aclID);
            }
        } catch (CacheException e) {
            log.error("Could not clear ACL cache!", e);
        }
    }


	public String getCachedGroupPath(Integer groupId)
	{
		String groupPath = groupPathCache.get(groupId);
		if (groupPath == null)
		{
			groupPath = getGroupPath(groupId.intValue());
            // Null or empty paths are not stored, so such an id is looked up again on the next
            // call.
            if ( !StringUtil.isNullOrEmpty(groupPath) ) {
                groupPathCache.put(groupId, groupPath);    
            }
            
		}
		return groupPath;
	}

	public SystemComponent getCachedSystemComp(Integer componentId)
	{
		return (SystemComponent) systemComponents.get(componentId);
	}

	public void cacheSystemComponents(List<SensorInfo> allSystemComps)
	{
		for (int i=0; i<allSystemComps.size(); i++) {
			SensorInfo sensorInfo = allSystemComps.get(i);
			SystemComponent sysComp = new SystemComponent(sensorInfo);
			// role id 9 identifies the site database component
			if (sensorInfo.getRole().compareTo(getRoleCache().getRoleMap().get(Integer.valueOf(ComponentConstants.Roles.ROLE_SP_DATABASE)))==0) {
					systemComponents.put(SITE_DB, sysComp);
			} 
			systemComponents.put(sensorInfo.getComponentId(), sysComp);
		}
	}

	public boolean isEventManagerCached(Integer componentId)
	{
		// True for any component id stored by cacheSystemComponents.
		return systemComponents.containsKey(componentId);
	}

	public AssetOwnerCache getAssetOwners() {
		// Created on first request from the logged-in remote manager and then reused.
		if (assetOwnerCache==null)
			assetOwnerCache = new AssetOwnerCache(remoteManager);
		return assetOwnerCache;
	}
	
	public SystemComponent getCachedDbInfo()
    {
        return  (SystemComponent) systemComponents.get(SITE_DB);
    }
	
	public SiteProtectorRepository getSiteProtectorRepository(AppContext context) {
		// The context is used only on the first call; later calls return the repository built
		// then, whatever context they pass.
		if (this.siteProtectorRepository == null) {
			this.siteProtectorRepository = new SiteProtectorRepository(context, this.site);
		}
		return this.siteProtectorRepository;
	}
	
	protected void loadADSAgents() {
		CommandBroker commandBroker = null;
		try {
			// On a lookup failure the error is logged and loadCache is given null.
			commandBroker = (CommandBroker) this.getRemoteObject(CommandBroker.class);
		} catch (RemoteSiteException e) {
			log.error(e);
		}
		this.adsCache.loadCache(commandBroker);
	}
	
	public List<SensorInfo> getADSList() {
		return this.adsCache.getADSList();
	}
	
	public void passMessage(IssMessage message) {
		this.adsCache.onMessage(message);
	}
	
	public AnalysisCache getAnalysisCache(AppContext context, boolean reload) throws Exception {
		// Fetches when nothing is cached or reload is true, then copies the server analysis folder
		// into the local repository's analysis directory. Any failure propagates; if the copy
		// fails, the field already holds the newly fetched cache.
		if (this.analysisCache == null || reload) {
			AnalysisBroker analysisBroker = (AnalysisBroker) this.getRemoteObject(AnalysisBroker.class);
			analysisCache = analysisBroker.getAnalysisCache();
			SiteProtectorRepository repository = this.getSiteProtectorRepository(context);
			String targetDir = repository.getAnalysisDirectory().getAbsolutePath();
			CommandBroker broker = (CommandBroker)this.getRemoteObject(CommandBroker.class);
			context.getAppBusinessModel().copyServerFolder(targetDir, "iss.sync.root.analysis", "", false, broker);
		}
		return analysisCache;
	}

}
