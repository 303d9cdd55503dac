/*
 * Keeps an in-memory list of Site objects and routes the console's server work to the Site that
 * matches a SiteMemento's host string and port: login, group tree and site-range edits, permission
 * checks, notifications, component health and folder downloads. Most public methods resolve the
 * Site with getSite and then delegate to it; many use the result without a null check, so they
 * need a memento for a site already in the cache. Adding or removing a site rewrites the
 * "/iss/console/login" config from the whole cache through saveSitesToConfig. Tree edits end with
 * notifyTreeChanged, which hands a LocalConsoleTreeChange message to the Site. Permission checks
 * combine a group's ACL with the global ACL and walk up through parents whose ACL is inherited.
 */
package net.talvomex.rssp.console;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JProgressBar;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.cml.downloader.CMLDownloader;
import net.talvomex.rssp.console.agent.SystemComponent;
import net.talvomex.rssp.console.config.JMSDestinationConfigElement;
import net.talvomex.rssp.console.config.LoginProperty;
import net.talvomex.rssp.console.config.SiteConfig;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NoRootGroupAccessException;
import net.talvomex.rssp.console.grouping.RegisteredAgentsCache;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.console.grouping.SiteTreeDataSink;
import net.talvomex.rssp.console.grouping.UngroupedNode;
import net.talvomex.rssp.console.health.ComponentHealthStatusManager;
import net.talvomex.rssp.console.health.ComponentHealthStatusManagerImpl;
import net.talvomex.rssp.console.notification.ConsoleNotificationFilter;
import net.talvomex.rssp.console.notification.ConsoleNotificationManager;
import net.talvomex.rssp.console.notification.ConsoleNotificationManagerImpl;
import net.talvomex.rssp.consoleupdate.client.ConsoleUpdate;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.LocalConsoleTreeChange;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.SiteNotificationMessage;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.UnknownGroupException;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.RemoteAclBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolCache;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolPair;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolRmi;
import net.talvomex.rssp.utils.gui.StatusFilterNameIconMap;

import org.apache.commons.collections.comparators.ComparableComparator;
import org.apache.commons.collections.comparators.ReverseComparator;
import org.apache.log4j.Logger;

/**
 * This component wraps any business logic that is used to interact with the server.
 */
public class AppBusinessModel implements AppBusinessModelContext {
	
   	/**
   	 * Shared by all instances; receives the default-port warning, the missing root group warning,
   	 * and the sync start, summary and error lines.
   	 */
   	private static final Logger trace = Logger.getLogger(AppBusinessModel.class);
	
	/**
	 * Ordered cache of sites. Lookups scan it linearly, and addSiteToCache skips any site that
	 * List.contains already finds, which uses Site.equals.
	 */
	private ArrayList<Site> sitesGroupsCache = new ArrayList<Site>();
	private AppContext context;
	/**
	 * Read once in the constructor and passed to every Site built by authenticate; getDestinations
	 * hands out this same list object.
	 */
	private ArrayList<String> jmsDestinations;
	/**
	 * Built on first use by getCriticalityMap and then reused.
	 */
	private Map criticalityMap;
	/**
	 * removeNotifications reads the notifications held for one site from this manager.
	 */
	private ConsoleNotificationManager consoleNotificationManager;
	private ConsoleNotificationFilter consoleNotificationFilter;
   /**
    * Holds component health states keyed by component id and the site's host string, as used by
    * loadNotifications, loadComponentHealthStatus and removeNotifications.
    */
   private ComponentHealthStatusManager componentHealthStatusManager;
	
	/**
	 * Constructor.  
	 * @param context
	 */
	public AppBusinessModel( AppContext context ) {
		// Must be assigned first, because readDestinationsFromConfig loads its config element
		// through this.context.
		this.context = context;
		
		// Must be set before any authenticate call, since every new Site receives this list.
		this.jmsDestinations = this.readDestinationsFromConfig();
		
      this.consoleNotificationManager = new ConsoleNotificationManagerImpl(context);
      this.consoleNotificationFilter = new ConsoleNotificationFilter();
      // The filter gets its type and severity settings from two attributes of the notifications
      // filter config path.
      this.consoleNotificationFilter.configure(
         context.getConfig("/iss/console/notifications/filter/@type"), 
         context.getConfig("/iss/console/notifications/filter/@severity"));
      this.componentHealthStatusManager = new ComponentHealthStatusManagerImpl();
	}
	
	/**
	 * Creates an empty JMSDestinationConfigElement, lets the context fill it from internal config,
	 * and returns the destinations it then holds.
	 */
	private ArrayList<String> readDestinationsFromConfig(){
    JMSDestinationConfigElement jmsConfig = new JMSDestinationConfigElement();
    this.context.loadInternalConfigElement( jmsConfig );
    return jmsConfig.getDestinations();  		
	}
	
	/**
	 * @return an iterator over the cached sites
	 */
	public Iterator getAllSites() {
		// The iterator walks the live ArrayList, so adding or removing sites while a caller
		// iterates makes the ArrayList iterator throw ConcurrentModificationException.
		return sitesGroupsCache.iterator();				
	}
	
	public void addSiteToCache( Site site ){
		// A site equal to one already cached is ignored, so the instance already cached stays in
		// place.
		boolean isContains = sitesGroupsCache.contains( site );
		
		if ( isContains == false ){
			sitesGroupsCache.add( site );
		}
	}

	public void removeSiteFromCache( SiteMemento siteMemento, boolean notifyTree ){
		Site site = getSite( siteMemento );
		if ( notifyTree ) {
		   // Runs first, while the site is still cached, because notifyTreeChanged finds the site
		   // again through getSite.
		   this.notifyTreeChanged(siteMemento, site, "siteDeleted", true);
		}
		try {
	      disconnect(siteMemento);
		} finally {
	      sitesGroupsCache.remove( site );
         this.saveSitesToConfig();
		}
	}
	
	/**
	 * Returns the first cached site whose host string equals the memento's, case-sensitively, and
	 * whose port matches. Example: memento "srv1":3994 matches a cached "srv1" on port 3994 but
	 * not "SRV1". A null memento or no match gives null.
	 */
	public Site getSite( SiteMemento siteMemento ){
		if ( siteMemento == null ){
			return null;
		}
		
		Iterator i = this.getAllSites();
		while ( i.hasNext() ){
			Site site = (Site)i.next();
         
         if (  site.getSite().equals(siteMemento.getSite()) 
               && (site.getPort() == siteMemento.getPort()) ){
            return site;
         }
		}
		return null;
	}	
	
	/**
	 * Authenticated sites report the SSL webserver port from their ServerConfig; other cached
	 * sites use the HTTPS port of their saved SiteConfig. An unknown site, a missing config, or a
	 * null, zero or negative port all fall back to 3994. Example: an unauthenticated site saved
	 * with httpsPort 0 logs a warning and gets 3994.
	 */
	public Integer getSslPort(SiteMemento siteMemento) {
		Site site = getSite(siteMemento);
		
		Integer value = null;
		if (site != null) {
	      if (site.isAuthenticated()) {
	         ServerConfig serverConfig = site.getServerConfig();
	         if (serverConfig != null) {
	            value = serverConfig.getSslWebserverPort();
	         }
	      } else {
	         SiteConfig siteConfig = this.context.loadSiteConfig(siteMemento);
	         if (siteConfig != null) {
	            value = siteConfig.getHttpsPort();
	         }
	      }
		}
		if (value == null || value <= 0) {
		   trace.warn("Could not obtain valid http-ssl port, default to 3994...");
		   value = new Integer(3994);
		}
		return value;
	}	

	/**
	 * This method and the role lookups below call getSite(memento) without checking for null, so
	 * an uncached memento ends in a NullPointerException.
	 */
	public Collection getAgentVersionsForDocument(DocumentTypeMemento docTypeMemento, SiteMemento memento){
		return this.getSite(memento).getAgentVersionsForDocument( docTypeMemento );
	}	
	
	public Collection getRolesForGroupAction(String actionName, SiteMemento memento){
		return this.getSite(memento).getRolesForSubjectGroupAction( actionName );
	}	
	
	public Collection getRolesForAgentAction(String actionName, SiteMemento memento){
		return this.getSite(memento).getRolesForSubjectAgentAction( actionName );
	}
	
	public Collection getRolesForObjectGroupAction(String actionName, SiteMemento memento){
		return this.getSite(memento).getRolesForObjectGrouptAction( actionName );
	}
	
	public Collection getRolesForObjectAssetAction(String actionName, SiteMemento memento){
		return this.getSite(memento).getRolesForObjectAssetAction( actionName );
	}	
	
	public List getRoles(SiteMemento memento)  {
		return this.getSite(memento).getRoles();
	}	
	
	/**
	 * Unlike the delegates above, an unknown site gives null instead of failing.
	 */
	public Sensor getRole(SiteMemento memento, String agentNamespace)  {
		Site site = getSite(memento);
		if (site == null) {
			return null;
		}
		return site.getRole(agentNamespace);
	}	

	public Sensor getRole(SiteMemento memento, int roleId)  {
		Site site = getSite(memento);
		if (site == null) {
			return null;
		}
		return site.getRole(roleId);
	}	

	
	/**
	 * Checks to see if you are adding a duplicate Site by comparing its address
	 * with the addresses of the cached sites.
	 * @param siteMemento
	 * @return
	 */
	public boolean isDuplicateSite( SiteMemento siteMemento ) throws UnknownHostException{
		
		// An empty host string never counts as a duplicate, and no DNS lookup is made for it.
		if ( siteMemento.getSite().equals("") ) {
			return false;
		}
		
		
		// Outside the try, so a new host name that cannot be resolved throws UnknownHostException
		// to the caller.
		InetAddress inetAddress = InetAddress.getByName( siteMemento.getSite() );	
		
		Iterator i = this.getAllSites();
		while ( i.hasNext() ){
			
			Site site = (Site)i.next();

			InetAddress siteAddress = null;
			
			// Authenticated sites compare the address they already hold, and other sites have
			// their host string resolved. Equal addresses count as duplicates, so a host name and
			// its IP address match each other. If a cached site cannot be resolved, a
			// case-insensitive comparison of host strings decides instead.
			try{
				if ( site.isAuthenticated() == true ){
					siteAddress = site.getHost();
				}else{
					siteAddress = InetAddress.getByName( site.getSite() );
				}
				
				if ( siteAddress.equals( inetAddress )){
					return true;
				}
			}catch( UnknownHostException e ){
				if(site.getSite().equalsIgnoreCase( siteMemento.getSite() )){
					return true;
				}
			}
		}
		
		return false;
		
	}
	
	/**
	 * Returns the UserAuthentication. The UserAuthentication is specific to each individual site.
	 */
	public UserAuthentication getUserAuthentication( SiteMemento curentSite ){
		//Lets get the appropriate site
		Site s = this.getSite( curentSite );
		
		//Now return the appropriate UserAuthentication.
		return s.getAuthentication();
		
	}
	
	/**
	 * Reuses the cached site or builds a new one with the JMS destinations, and always installs
	 * the given ServerConfig. The site is cached and the config saved only after site.authenticate
	 * returns, so a failed login leaves both unchanged.
	 */
	public void authenticate( SiteMemento siteMemento, ServerConfig serverConfig,
			String username, LoginRetrievalStrategy retrievalStrategy ) throws AuthenticationException, UnknownHostException {
		Site site = getSite( siteMemento );
		
		if ( site == null ){
			site = new Site( context, jmsDestinations, siteMemento, serverConfig );
		}

	    site.setServerConfig(serverConfig);	    
		// An AuthenticationException here skips the caching and saving below.
		site.authenticate(username, retrievalStrategy);
		
		addSiteToCache( site );
		
		this.saveSitesToConfig();
		
	}

	/**
	 * @return the jmsDestinations
	 */
	public List<String> getDestinations() {
		return jmsDestinations;
	}	

	/**
	 * Updates the Property file.
	 */
	public void saveSiteToConfig( SiteMemento siteMemento ) {
		// Writes every cached site, then appends the memento's site with a blank password and SSL
		// port 0. The memento is added without being compared to the cached entries.
		LoginProperty loginProperties = new LoginProperty();
			
		ArrayList<SiteConfig> siteConfig = this.getSiteConfigList();
		siteConfig.add( new SiteConfig( siteMemento.getSite(), 
				siteMemento.getPort(), 
				"",//The Un-Encrypted password
				siteMemento.getUsername(), 
				new Integer(0).intValue() ));
		// The sites list replaces the whole login property object stored under the config path.
		loginProperties.setSites(siteConfig);
		
		context.setConfigObject( "/iss/console/login", loginProperties);
	}
	
	/**
	 * A snapshot in cache order; later cache changes do not alter the returned list.
	 */
	public List<SiteMemento> getSiteList(){
	  ArrayList<SiteMemento> smList = new ArrayList<SiteMemento>();
	  
	  for (int i = 0; i < sitesGroupsCache.size(); i++) {
         Site site = sitesGroupsCache.get(i);
         smList.add( site.getSiteMemento() );
	  }
	  return smList;	
	}

   /**
    * Rebuilds the full login config from the current cache; authenticate and removeSiteFromCache
    * both call it after changing the cache.
    */
   public void saveSitesToConfig(){
      LoginProperty loginProperties = new LoginProperty();
      
      loginProperties.setSites(this.getSiteConfigList());
      this.context.setConfigObject( "/iss/console/login", loginProperties);
   }
   
	public ServerConfig getServerConfig(SiteMemento site) {
		return getSite(site).getServerConfig();
	}	

	/**
	 * Each cached site becomes one SiteConfig with a blank password, its username and the port
	 * from getSslPort. For unauthenticated sites that port comes from the saved config, and it
	 * falls back to 3994 when that port is missing or invalid.
	 */
	private ArrayList<SiteConfig> getSiteConfigList(){
		ArrayList<SiteConfig> siteConfigList = new ArrayList<SiteConfig>();
		
		Iterator i = this.getAllSites();
		
		while ( i.hasNext() ){
			Site site = (Site)i.next();
			SiteConfig siteConfig = new SiteConfig( site.getSite(), 
					site.getPort(), 
					"",//The Un-Encrypted password
					site.getUsername(), 
                getSslPort(site.getSiteMemento()) );
			siteConfigList.add( siteConfig );		
		}			
		return siteConfigList;
	}
	
	public boolean isAuthenticated( SiteMemento siteMemento ){
		Site site = getSite(  siteMemento );   //TODO place assumption verification mechanism
		// An unknown site counts as not authenticated instead of failing.
		return site == null ? false :  site.isAuthenticated();
	}

	public void disconnect( SiteMemento siteMemento ){
		// Notifications are withdrawn before the disconnect, and this works from the memento
		// alone. The site lookup after it must find a cached site.
		this.removeNotifications( siteMemento );
		Site site = getSite( siteMemento );  //TODO place assumption verification mechanism
		site.disconnect();
	}	
	
	public boolean isDisconnecting( SiteMemento siteMemento ){
		Site site = getSite( siteMemento );  //TODO place assumption verification mechanism
		return site.isDisconnecting();
	}		
	
	public void setDisconnecting( SiteMemento siteMemento, boolean disconnecting ){
		Site site = getSite( siteMemento );  //TODO place assumption verification mechanism
		site.setDisconnecting( disconnecting );		
	}	
	
	public Remote getRemoteObject( Class aClass,  SiteMemento siteMemento ) 
	throws RemoteSiteException{
		Site site = this.getSite( siteMemento );
		// Delegates to the Site; the overload below also passes a BlockableWindow, and the Site
		// takes the arguments in window-then-class order.
		return site.getRemoteObject( aClass );
		
	}	

	public Remote getRemoteObject( Class aClass, BlockableWindow aWindow,  SiteMemento siteMemento ) 
	throws RemoteSiteException{
		Site site = this.getSite( siteMemento );
		return site.getRemoteObject( aWindow, aClass );		
	}
	
	/**
	 * @param siteTreeDataSink
	 * @param activeTabContext 
	 */
	public void populateSiteTreeModel( SiteTreeDataSink siteTreeDataSink, TabContext activeTabContext ) {
		// Each cached site is offered to the sink. If the root group is unreadable, a warning is
		// logged. On a ServiceException, the context is asked to disconnect the site. In both
		// cases the site is still added, with a null tree.
		Iterator i = this.getAllSites();
		while ( i.hasNext() ){

			Site site = (Site) i.next();

			Tree siteTree = null;

			try{
				siteTree = site.getTree();
			}catch ( NoRootGroupAccessException e ){
				handleNoRootGroupPermission( site );
			}catch( ServiceException se ){
				context.disconnect( site.getSiteMemento(), activeTabContext );
			}
			// Runs for every site, so the sink must accept a null tree when the fetch failed.
			siteTreeDataSink.addSite( site.getSiteMemento(), siteTree, site.getSiteRanges(), site.getServerConfig() );
			
		}
		
	}

	public void populateSiteTreeModel( SiteTreeDataSink siteTreeDataSink, SiteNode siteNode, boolean notify ) throws ServiceException{
		Site site = getSite( siteNode.getSiteMemento());
		
		// Unlike the loop version, tree fetch errors propagate here, and the optional "siteAdded"
		// notification is sent only after the sink has the site.
		siteTreeDataSink.addSite( siteNode, site.getTree(), site.getSiteRanges(), site.getServerConfig() );
		
		if ( notify ) {	
		   this.notifyTreeChanged( siteNode.getSiteMemento(), site, "siteAdded", true );
		}
	}
	
	
	
	/**
	 * Load the tree, if it has not been yet loaded.
	 * @param siteMemento
	 * @throws ServiceException
	 */
	public void loadTree( SiteMemento siteMemento ) throws ServiceException {
		Site site = getSite( siteMemento );
		
		// Loads at most once; later calls with a loaded tree do nothing. No window is passed to
		// loadTree here.
		if ( site.isTreeLoaded() == false ){			
			site.loadTree(null);			
		}	
	}
	
	public void reloadTree( SiteMemento siteMemento, SiteTreeDataSink siteTreeDataSink, boolean localSync, BlockableWindow blockable ) throws ServiceException {
		Site site = getSite( siteMemento );
		// Unauthenticated sites are left untouched. With localSync true the server fetch is
		// skipped, and the sink receives the tree the site already holds.
		if ( site.isAuthenticated() == true ){
		   if ( localSync == false ) {		   
		      site.loadTree(blockable);
		   }
		   siteTreeDataSink.updateSite( siteMemento, site.getTree(), site.getSiteRanges(), site.getServerConfig() );
		}
	}
	
	
	
	private void handleNoRootGroupPermission( Site site ){
   		// Only logs a warning; callers decide whether to rethrow, return null or continue without
   		// a tree.
   		trace.warn( "current user ["+site.getUser()+"] has no permission to view the root group" );
	}
	
	/**
	 * Generates a list of hosts that can be deleted.
	 * @return
	 * @throws ServiceException 
	 */
	public List delete( SiteMemento siteMemento, Group parent, Collection hostCollection, boolean isRecursive, boolean removeAll ) throws ServiceException{
		/**
		 * If not recursive, only the membership in the parent group is considered;
		 * if recursive, the memberships in the parent's subtree are considered.
		 */
		Site site = getSite( siteMemento );
		// Trims each host's group memberships, returning the hosts that still have groups. Active
		// Directory groups are removed first. Unless removeAll is set, groups outside the parent
		// (or its subtree, when recursive) are removed next. Example: groups {5 (AD), 7, 9},
		// parent 7, non-recursive, removeAll false leaves {7}, so the host is returned.
		List stuffToDelete = new ArrayList();
		
		Tree siteTree = null;
		
		try{
		    siteTree = site.getTree();
		}catch(NoRootGroupAccessException e){
		    handleNoRootGroupPermission(site);
		    // Rethrown after logging so the caller sees that the deletion set could not be built.
		    throw e;
		}
		
		Iterator it = hostCollection.iterator();
		
		while ( it.hasNext() ){
			// Elements must be Host instances; the memberships removed below are taken from this
			// clone's group id set.
			Host host = (Host)((Host)it.next()).clone();
			
			// A separate copy of the ids is iterated, so removing from the host's own set inside
			// the loops cannot disturb the iteration.
			Set groupIds = new HashSet();
			groupIds.addAll( host.getGroupIds() );
			Iterator groupIterator = groupIds.iterator();
			while ( groupIterator.hasNext() ) {
				Integer groupId = (Integer) groupIterator.next();
				// siteTree is always set here, because an unreadable root group is rethrown above.
				Group hostGroup = siteTree.get(groupId);
				// Ids missing from the tree are kept in this pass; only groups found and flagged
				// as Active Directory are dropped.
				if ( hostGroup != null ) {
					if ( hostGroup!= null && hostGroup.isActiveDirGroup() ) {
						host.getGroupIds().remove(hostGroup.getId());
					}
				}
			}
			
			groupIterator = groupIds.iterator();
			// With removeAll true this loop never runs, so only the Active Directory memberships
			// are removed.
			while ( removeAll == false && groupIterator.hasNext() ){
				Integer groupId = (Integer)groupIterator.next();
				if ( isRecursive ){
					Tree tree = siteTree;
					// Recursive mode keeps only memberships in groups that lie within the parent's
					// subtree.
					if ( tree.inSubTree( parent, tree.get(groupId) ) == false ) {
						host.getGroupIds().remove( groupId );
					}
				}else{
					// Non-recursive mode keeps only the membership in the parent group itself.
					if ( !groupId.equals( parent.getId() ) ){
						host.getGroupIds().remove( groupId );
					}					
				}				
			}
			
			//Only hosts that still have group entries are returned.
			if ( host.getGroupIds().isEmpty() == false ){
				stuffToDelete.add( host );
			}					
		}
			
		return stuffToDelete;
	}
	
	/**
	 * @param memento
	 * @return
     * @throws ServiceException 
	 */
	public Tree getTree( SiteMemento memento ) throws ServiceException {
            // Gives null for an unknown site; a root group access failure is logged and rethrown.
            Site site = getSite( memento );
            if ( site != null ) {
               try {
                  return site.getTree();
               } catch (NoRootGroupAccessException e) {
                  this.handleNoRootGroupPermission(site);
                  throw e;
               }
            }
            return null;
	}

	/**
	 * @param memento
	 * @param group
	 * @return
	 */
	public String getGroupPath(SiteMemento memento, Group group) {
		// Null for an unknown site; otherwise the Site builds the path for the group.
		Site site = getSite( memento );
		if ( site != null ) {
			return site.getGroupPath(group);
		}
		return null;
	}
	
	/**
	 * @param memento
	 * @param groupId
	 * @return
	 */
	public String getGroupPath(SiteMemento memento, int groupId) {
		Site site = getSite( memento );
		if ( site != null ) {
			return site.getGroupPath(groupId);
		}
		return null;
	}
	
	/**
	 * @param memento
	 * @param groupId
	 * @return
	 */
	public String getCachedGroupPath(SiteMemento memento, Integer groupId) {
		// Same lookup as getGroupPath, but the Site answers from its cached paths.
		Site site = getSite( memento );
		if ( site != null ) {
			return site.getCachedGroupPath(groupId);
		}
		return null;
	}	
	
	/**
	 * Needs a cached site; the child id is resolved in the site's current tree before the subtree
	 * test.
	 */
	public boolean inSubTree( SiteMemento memento, Group parent, Integer childGroupId ) throws ServiceException{
		Site site = getSite( memento );
		Tree tree = site.getTree();
		return tree.inSubTree( parent, tree.get(childGroupId) );
	}

	/**
	 * @param siteMemento
	 * @param parent
	 * @param existing
	 * @param name
	 * @return
     * @throws ServiceException 
	 */
	public boolean isDuplicateName(SiteMemento siteMemento, Group parent,
			Group existing, String name) throws ServiceException {
		// A null parent means the top-level children of the tree. The existing group must be
		// non-null, because its id is read so that it can be excluded from the sibling scan.
		Site site = getSite( siteMemento );
		return this.findDuplicate( site, 
				parent == null ? null : parent.getId(), 
				existing.getId(), 
				name ) != null;

	}

	/**
	 * Scans the children of parentId and returns the first whose name equals the given name
	 * ignoring case, skipping the group whose id is existingId. Example: siblings "Servers" (id 3)
	 * and "Web"; renaming group 3 to "servers" finds nothing, and a new group (id null) named
	 * "WEB" returns "Web". An unreadable root group is logged and reported as no duplicate.
	 */
	private Group findDuplicate(Site site, Integer parentId, Integer existingId, String name) throws ServiceException {
		Tree tree = null;
		
		try{
		    tree = site.getTree();
		}catch(NoRootGroupAccessException e){
		    this.handleNoRootGroupPermission( site );
		    return null;
		}
		
		List children = tree.getChildrenFor( parentId );
		Iterator i = children.iterator();
		while ( i.hasNext() ) {
			Group sibling = (Group) i.next();
			if ( existingId != null ){
				if ( !sibling.getId().equals( existingId ) ){
					if ( sibling.getName().equalsIgnoreCase(name) ) {
						 return sibling;
					}
				}				
			}else if ( sibling.getName().equalsIgnoreCase(name) ) {
				return sibling;
			}
		}
		return null;
	}	
	
	/**
	 * @param siteMemento
	 * @param group
	 * @return
     * @throws ServiceException 
	 */
	public Group findDuplicate( SiteMemento siteMemento, Group group ) throws ServiceException {
		// Uses the group's own parent id, id and name, so a group is never reported as its own
		// duplicate.
		Site site = getSite( siteMemento );
		return this.findDuplicate(site, 
				group.getParentId(), 
				group.getId(), 
				group.getName() );

	}
	
	/**
	 * @param siteMemento
	 */
	public Map getAllSiteRanges( SiteMemento siteMemento ) {
		Site site = getSite( siteMemento );
		// Needs a cached site; the map comes straight from the Site.
		return site.getSiteRanges();
	}
	
	/**
	 * Hands off an asynchronous Runnable to the Site.
	 * @param siteMemento
	 * @param runnable
	 */
	public void executeAsynchronous( SiteMemento siteMemento, Runnable runnable ){
		// A null memento is rejected with IllegalStateException before any lookup; a memento for
		// an uncached site fails with a NullPointerException instead.
		if ( siteMemento == null ){
			throw new IllegalStateException("The SiteMemento was null, so we cannot execute the runnable." );
		}
		Site site = getSite( siteMemento );
		site.executeAsynchronous( runnable );
	}

	public SiteProtectorRepository getSiteProtectorRepository( SiteMemento siteMemento ){
	    // A null memento gives null, but an uncached one still needs getSite to return a site.
	    if ( siteMemento == null ){
	        return null;
	    }
	    Site site = getSite( siteMemento );
	    return site.getSiteProtectorRepository();
	}

	
	/**
	 * Copies the micro update folder from the server into the console base location.
	 * The progress is reported through the JProgressBar passed in.
	 */
	public void downloadMicroUpdates( JProgressBar progressListener, SiteMemento siteMemento ) throws Exception{
		trace.info("AppBusinessModel.downloadMicroUpdates:BEGIN");
		// With a null string, JProgressBar shows its percentage text again; the reset runs before
		// the copy and again after it completes.
		progressListener.setValue( 0 );
		progressListener.setString( null );
		
		String targetDir = context.getConfig("/iss/console/base/location/@value");
		// Progress summaries of 56 characters or more are not displayed; the bar keeps its
		// previous text while the percentage still updates.
		int maxText = 56;
		this.copyServerFolder(targetDir, "iss.sync.root.micro", "", false, 
		      progressListener, maxText, siteMemento);
		progressListener.setValue( 0 );
		progressListener.setString( null );
		
		trace.info("AppBusinessModel.downloadMicroUpdates:END");
	}

	/**
	 * Runs the ConsoleUpdate; if an update was launched, the site is saved and the console shuts down.
	 */
	public void performConsoleUpdate( SiteMemento siteMemento, Integer httpsPort, TabContext tabContext, JProgressBar progressMonitor ){
		trace.info("AppBusinessModel.performConsoleUpdate:BEGIN");
		ConsoleUpdate consoleUpdate = new ConsoleUpdate( tabContext, progressMonitor );
		// The update uses the given HTTPS port, the memento's host and the console version. Only a
		// launched update saves the site to config and shuts the context down.
		boolean launchedUpdate = consoleUpdate.update( httpsPort,siteMemento.getSite(),  AppControllerVersion.getVersion() );
		
		trace.info("AppBusinessModel.performConsoleUpdate:END");
		
		if ( launchedUpdate ){
            context.getAppBusinessModel().saveSiteToConfig( siteMemento );
			context.shutdown();			
		}
		
	}
	
	/**
	 * This gets the CML Repository files from the server and puts them on the local file system.
	 * The progress is reported through the JProgressBar passed in.
	 */
	public void downloadCmlRepositoryUpdates( JProgressBar progressListener, SiteMemento siteMemento ) throws Exception {
		// Steps run in order: find the local CML repository folder, list the server folder
		// "iss.sync.root.schemas" with CRCs while the bar shows a localized indexing message,
		// download through CMLDownloader using the site's host and SSL port, then reset the bar.
		trace.info("AppBusinessModel.downloadCmlRepositoryUpdates:BEGIN");
		progressListener.setValue(0);
		progressListener.setString( null );	
		
		SiteProtectorRepository repository = getSiteProtectorRepository(siteMemento);
		
		// The repository comes from the Site, so the memento must belong to a cached site.
		File cmlRepository = repository.getCmlRepository().getRepositoryPath();

		CommandBroker broker = (CommandBroker) this.getRemoteObject(CommandBroker.class, siteMemento);
		FolderSyncToolRmi sourceTool = new FolderSyncToolRmi("iss.sync.root.schemas", broker);
    String i18nIndexRemote = I18n.getInstance().getI18n("AppBusinessModel.CMLRepository.IndexRemote");
    progressListener.setString(i18nIndexRemote);
    Map serverCMLFiles = sourceTool.getFolderInfo(true);	
    
    CMLDownloader cmlDownloader = new CMLDownloader(cmlRepository, siteMemento.getSite(), this.getSslPort(siteMemento));
    cmlDownloader.download(serverCMLFiles, progressListener);
    
    progressListener.setValue(0);
	progressListener.setString(null);

    // Runs only after the download returns without an exception.
    StatusFilterNameIconMap.setInstance( cmlRepository );
		
	}	
	
	/**
	 * Copies the server's "iss.server.report.base" folder into the local report templates
	 * directory without CRCs or a progress bar.
	 */
	public void downloadReportTemplates( SiteMemento siteMemento ) throws Exception {
	   SiteProtectorRepository repository = getSiteProtectorRepository(siteMemento);
	   File reportTemplatesDir = repository.getReportTemplatesDirectory();

	   CommandBroker broker = (CommandBroker) this.getRemoteObject(CommandBroker.class, siteMemento);
	   this.context.getAppBusinessModel().copyServerFolder( reportTemplatesDir.getAbsolutePath(), "iss.server.report.base", "", false, broker);

	}	

	/**
	 * This method takes two folders, one on the remote server and one on the local file system, and
	 * determine whether or not the folders need updating. If they do, they will be updated from the server
	 * to the client. 
	 * @param progressBar 
	 */
	public void copyServerFolder( String targetDir, String endpointKey, String subFolder,
	      boolean getCrc, JProgressBar progressBar, int maxText, SiteMemento siteMemento ) throws Exception {
	   LocalizedMessage message;
		// Built before the null check so the same message can be logged and carried by the
		// ServiceException when the target directory is not configured.
		message = new LocalizedMessage( "AppBusinessModel.SyncServerFolderAction.Endpoint", endpointKey, targetDir );
		trace.debug( message );

		if ( targetDir == null ){
			throw new ServiceException( message );
		}
		
		//propagate stuff from sync.progress.summary into the progress bar
		PropertyChangeListener listener = createProgressListener( progressBar, maxText );
		// JComponent.putClientProperty reports a change under the property's key, so this listener
		// runs each time the "sync.progress.summary" client property on the bar changes.
		progressBar.addPropertyChangeListener("sync.progress.summary", listener);
		
	   CommandBroker broker = (CommandBroker) this.getRemoteObject(CommandBroker.class, siteMemento);
		copyServerFolder(targetDir, endpointKey, subFolder, getCrc, progressBar, broker);
		
		progressBar.removePropertyChangeListener( "sync.progress.summary", listener );
		
		// After the sync, the final text and any error list are read back from the bar's client
		// properties and logged.
		LocalizedMessage messageDone = new LocalizedMessage("Common.OneToken",  progressBar.getClientProperty("sync.progress.text") );
    	trace.info(messageDone);
		List listError = (List) progressBar.getClientProperty("sync.progress.error");
		// With no error list stored, nothing is logged.
		if (listError != null) {
			Iterator iterator = listError.iterator();
			while (iterator.hasNext()) {
				trace.error(iterator.next());
			}
		}
	}
	
	   public void copyServerFolder(String targetDir, String endpointKey, String subFolder, boolean getCrc,
	         CommandBroker broker) throws Exception {
	      // Passes a null progress bar, so this overload syncs without progress reporting.
	      this.copyServerFolder(targetDir, endpointKey, subFolder, getCrc, null, broker);
	   }

   /**
    * The server listing is read first, because the local target info is computed against it. The
    * pair then syncs with overwrite and keep-time on and the delete flag off.
    */
   private void copyServerFolder(String targetDir, String endpointKey, String subFolder, boolean getCrc,
         JProgressBar progressBar, CommandBroker broker) throws Exception {

      FolderSyncToolRmi sourceTool = new FolderSyncToolRmi(endpointKey, broker);
      FolderSyncToolCache targetTool = new FolderSyncToolCache(new File(targetDir));	   

		Map sourceInfo = sourceTool.getFolderInfo(getCrc, subFolder);
		
		//The targetInfo can be derived from the sourceInfo
		Map targetInfo = targetTool.getFolderInfo( sourceInfo, getCrc );

		FolderSyncToolPair tool = new FolderSyncToolPair( sourceTool, targetTool );
		tool.syncFolders(progressBar, sourceInfo, targetInfo, 
						true, 		//overwrite file
						true, 		//keep time
						false); 	//deletefile
	}	
	
	/**
	 * Reads the summary text and percent from the bar's client properties. A null text, or one
	 * shorter than maxText, replaces the bar's string, and null restores the percentage display. A
	 * missing percent sets the bar to 0. Example: with maxText 56, a 60-character summary leaves
	 * the old text, but the value still moves.
	 */
	private PropertyChangeListener createProgressListener(final JProgressBar progressBar, final int maxText) {
    final PropertyChangeListener listener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
          String text = (String) progressBar.getClientProperty("sync.progress.summary");
          Integer value = (Integer) progressBar.getClientProperty("sync.progress.percent");
          if (text == null || text.length() < maxText) {
             progressBar.setString(text);
          }
          progressBar.setValue(value != null ? value : 0);
      }
    };    
    
    return listener;
  }
	
	
	/**
	 * Returns the current User, ONLY if properly authenticated.
	 * @param siteMemento
	 * @return
	 */
	public User getUser( SiteMemento siteMemento ) {
		// Gives null when the site is unknown or has no remote manager yet.
		Site site = getSite( siteMemento );
		
		
		if ( site == null ) {
			return null;
		}
		
		ConsoleRemoteManager manager = site.getRemoteManager();
		if ( manager != null ) {
			return manager.getUser();
		}
		return null;
    }		
		
	private RemoteAclBroker getAclBroker( Site site, int aclId ) throws ServiceException {
		RemoteAclBroker aclBroker = site.getAclBroker();
    	
		// An aclId of -1 loads the global ACL; any other value loads that group's ACL.
		if ( aclId == -1 ) {
			aclBroker.loadGlobal();
    	}else{
    		aclBroker.load( aclId );
    	}
		return aclBroker;
	}
	
	/**
	 * Reports denial by throwing PermissionSecurityException. The group must be granted through
	 * inheritance; then each child is checked and its subtree walked depth-first. Example: group 1
	 * with children 2 and 3, where 3 is denied, throws with group 3's name. A group id missing
	 * from the tree throws with a null name.
	 */
	private void isPermissionGrantedRecursive( Site site, AclPermission permission, Tree tree, Integer groupId, User user ) throws ServiceException{
		Group group = tree.get(groupId);
		
		if ( group == null ) {
			throw new PermissionSecurityException((String)null, permission);
		}
		if ( this.isPermissionGrantedUsingInheritanceRecursive( site, permission,  group, tree, user) ){
        	List children = tree.getChildrenFor( groupId );
        	for( int i=0;i<children.size();i++ ){
        		Group child = (Group)children.get(i);
        		if (this.isPermissionGrantedUsingInheritanceRecursive( site, permission,  child, tree, user) ==false ){
        			throw new PermissionSecurityException( child.getName(), permission);
        		}
        		this.isPermissionGrantedRecursive( site, permission, tree, child.getId(), user );
        	}
		}else{
			throw new PermissionSecurityException( group.getName(), permission );
		}
	}
	
	/**
	 * @param permission
	 * @param groupId
	 * @return
     * @throws ServiceException 
	 */
	public boolean isPermissionGrantedRecursive( SiteMemento siteMemento, AclPermission permission, Integer groupId) throws ServiceException {
        Site site = getSite( siteMemento );
	    // The whole tree and the remote manager's user are used; the method returns true only
	    // because any denial has already thrown.
	    this.isPermissionGrantedRecursive( site, permission, site.getTree(), groupId, site.getRemoteManager().getUser() );
        return true;
    }		
	
	/**
	 * Grants when the group's ACL, together with the global ACL, allows the user. Otherwise it
	 * climbs to the parent only while the group inherits its ACL. Example: C inherits from B, B
	 * does not inherit, and only A grants: C is denied. A null group throws UnknownGroupException.
	 */
	private boolean isPermissionGrantedUsingInheritanceRecursive( Site site, AclPermission permission, Group group, Tree tree, User user ) throws ServiceException {
		if ( group == null ){
			throw new UnknownGroupException();
		}
        RemoteAclBroker aclBroker = this.getAclBroker( site, group.getAclId() );
        // Arguments are evaluated left to right, so the group ACL is checked out before
        // getAclBroker(site, -1) loads the global ACL.
        if ( PermissionUtil.isPermissionGranted( permission, aclBroker.checkout(), user, this.getAclBroker( site, -1 ).checkout() ) ) {
        	return true;
        }
        
        if ( group.isInheritedACL() ){
        	Group parentGroup = tree.getParent( group );
        	// Reaching a group with no parent in this tree ends the climb as a denial.
        	if ( parentGroup == null ){					
        		return false;
        	}
			return this.isPermissionGrantedUsingInheritanceRecursive(site, permission,  parentGroup, tree, user);
        }
    	return false;
	}	
	
	
	/**
	 * @param permission
	 * @param group
     * @throws ServiceException 
	 * @return
	 */
	public boolean isPermissionGrantedUsingInheritance( SiteMemento siteMemento, AclPermission permission, Group group ) throws ServiceException {
		Site site = getSite( siteMemento );
        // Only the partial tree for the group's id is fetched, and the climb uses the site's
        // current user.
        return this.isPermissionGrantedUsingInheritanceRecursive( site, permission,  group, site.getPartialTree( group.getId() ), site.getUser() );
    }	
	
	
 	/**
 	 * Load all permissions from the server.
	 * @param siteMemento
	 * @throws ServiceException 
	 * @throws RemoteException 
	 */
	public void loadAllPermissions( SiteMemento siteMemento ) throws ServiceException, RemoteException {
        // The site loads its permissions through the AclService first; the permission namespaces
        // config element is loaded afterwards.
        AclService broker = (AclService) this.getRemoteObject( AclService.class, siteMemento );
		Site site = this.getSite( siteMemento );
		site.loadAllPermissions( broker );
		//load the permission namespaces		
		context.loadInternalConfigElement( new PermissionsNamespaceConfigObject() );
	}

	/**
	 * This evaluates the permissions through a NetworkInterface.
	 * If that that NetworkInterface does not belong to any group,
	 * then it really belongs to the "ungrouped" group.
	 * So the MANAGE_UNGROUPED permission must be checked.
	 * @param siteMemento
	 * @param permission
	 * @param nic
	 * @return
     * @throws ServiceException 
	 */
	public boolean isPermissionGranted( SiteMemento siteMemento, AclPermission permission, NetworkInterface nic) throws ServiceException{
		Set<Group> groups = nic.getGroups();
		
		// A NIC in no group falls under the global MANAGE_UNGROUPED check, whatever permission was
		// asked for.
		if ( groups.size() == 0 ){
	        return this.isPermissionGrantedGlobal( siteMemento, PermissionUtil.MANAGE_UNGROUPED );
		}

		// Overwritten on the first pass; the set is non-empty here, so the result always comes
		// from the loop.
		boolean allowedPermission = true;
		Iterator<Group> iter = groups.iterator();
		Site site = this.getSite( siteMemento );
		User user  = site.getUser();

		while ( iter.hasNext() ) {
			Group group = iter.next();
			Tree tree = site.getPartialTree( group.getId() );
			allowedPermission = this.isPermissionGrantedUsingInheritanceRecursive( site, permission, group, tree, user );

			if ( allowedPermission ) break;    //No need to recurse further
		}
		return allowedPermission;
	}
	
	public boolean isPermissionGranted( SiteMemento siteMemento, AclPermission permission, Host host ) throws ServiceException{
		// Grants if any of the host's groups grants. A group absent from its partial tree is
		// looked up again in the full tree. A group found in neither adds no grant.
		Set set = host.getGroupIds();
		
		if ( set.size() == 0 ) {
	        return this.isPermissionGrantedGlobal( siteMemento, PermissionUtil.MANAGE_UNGROUPED );
		}
		
		boolean allowedPermission = false;		
		Iterator iter = set.iterator();
		Site site = this.getSite( siteMemento );
		User user  = site.getUser();
		
		while ( iter.hasNext() ) {
			int groupid = ((Integer)iter.next()).intValue();
			Tree tree = site.getPartialTree(groupid);
			
			Group group = tree.get( groupid );			

			if ( group != null ) {
				allowedPermission = this.isPermissionGrantedUsingInheritanceRecursive( site, permission, group, tree, user );
			}else {
				group = getGroup(siteMemento, groupid);
				if ( group != null ) {
					allowedPermission = this.isPermissionGrantedUsingInheritanceRecursive( site, permission, group, tree, user );
				}
			}
			
			if ( allowedPermission ) break;    //No need to recurse further
		}
		return allowedPermission;
	}	
	
	/**
	 * Grants only if every group of the host grants. Example: groups {4, 8} where 4 grants and 8
	 * does not returns false. A group found in neither tree counts as a denial.
	 */
	public boolean isPermissionGrantedRestrictive( SiteMemento siteMemento, AclPermission permission, Host host )  throws ServiceException{
		Set set = host.getGroupIds();
		
		if ( set.size() == 0 ) {
	        return this.isPermissionGrantedGlobal( siteMemento, PermissionUtil.MANAGE_UNGROUPED );
		}
		
		boolean allowedPermission = true;		
		Iterator iter = set.iterator();
		
		Site site = this.getSite( siteMemento );
		User user  = site.getUser();
		
		while ( iter.hasNext() ) {
			int groupid = ((Integer)iter.next()).intValue();
			Tree tree = site.getPartialTree(groupid);
			// Reset for each group, so a group that cannot be found ends the check as a denial.
			allowedPermission = false;
			
			Group group = tree.get( groupid );			
			if ( group != null ) {
				allowedPermission = this.isPermissionGrantedUsingInheritanceRecursive( site, permission, group, tree, user );
			}else {
				group = getGroup(siteMemento, groupid);
				if ( group != null ) {
					allowedPermission = this.isPermissionGrantedUsingInheritanceRecursive( site, permission, group, tree, user );
				}
			}
			
			if ( allowedPermission == false ) return false; 
		}
		
		return allowedPermission;
	}	
	
	/**
	 * 
	 * @param siteMemento
	 * @param permission
	 * @param managedObject
	 * @throws ServiceException 
	 * @return
	 */
	public boolean isPermissionGranted( SiteMemento siteMemento, AclPermission permission, ManagedObject managedObject) throws ServiceException {
		// A null object, an unknown site or an unauthenticated site all give true. Group nodes are
		// checked with inheritance, and site nodes through the root group. Ungrouped and
		// site-range nodes use the global MANAGE_UNGROUPED check. Any other node type gives true.
		if ( managedObject == null ) {
			return true;
		}
		
		if (( this.getSite( siteMemento ) != null ) && ( this.isAuthenticated( siteMemento ) )){

			Site site = this.getSite( siteMemento );
			User user  = site.getUser();
			
			if ( managedObject instanceof GroupNode ) {
				Group group = ( (GroupNode) managedObject ).getGroup();				
				Tree tree = site.getPartialTree(group.getId());
            return this.isPermissionGrantedUsingInheritanceRecursive( site, permission, group, tree, user );
								
			}			
			//Perform a global permission check, only when we are dealing with the bogus UngroupedNode
			//or when we are dealing with a SiteRangeNode.			
			else if ( managedObject instanceof UngroupedNode || managedObject instanceof SiteRangeNode ) {
				// Checks MANAGE_UNGROUPED in place of the permission argument.
				return this.isPermissionGrantedGlobal( siteMemento, PermissionUtil.MANAGE_UNGROUPED );
			
			} else if ( managedObject instanceof SiteNode ) {
				Group rootGroup = site.getRootGroup();
				Tree tree = site.getPartialTree(rootGroup.getId());
	            return this.isPermissionGrantedUsingInheritanceRecursive( site, permission, rootGroup, tree, user );
				
			}
		}
		return true;
	}
	
	/**
	 * @param permission
	 * @return
	 * @throws ServiceException 
	 */
	public boolean isPermissionGrantedGlobal( SiteMemento siteMemento, AclPermission permission ) throws ServiceException{
		Site site = getSite( siteMemento );
		try{
		    // Checks the permission against the global ACL alone. A NullPointerException anywhere
		    // in the check, such as from an uncached site whose lookup returned null, yields
		    // false.
		    return PermissionUtil.isGlobalPermissionGranted( permission, site.getUser(), this.getAclBroker( site, -1 ).checkout() );
		}catch( NullPointerException notConnectedToSite ){
			return false;
		}		
	}	
	
	/**
	 * 
	 * @param siteMemento
	 * @param permission
	 * @param groupId
	 * @return
	 * @throws ServiceException 
	 */
    public boolean isPermissionGranted( SiteMemento siteMemento, AclPermission permission, Integer groupId ) throws ServiceException {
        // A null group id is granted. Otherwise the group comes from the partial tree, and a
        // missing group makes the inheritance check throw UnknownGroupException.
        if ( groupId == null ) {
            return true;
        }
        Site site = getSite( siteMemento );
        Tree tree = site.getPartialTree(groupId);
        return this.isPermissionGrantedUsingInheritanceRecursive( site, permission, tree.get( groupId ), tree, site.getUser() );
    }
    
    /**
     * Load the cached ADS information from the server. 
     * @param siteMemento
     */
    public void loadADSCache(SiteMemento siteMemento){
    	Site site = getSite( siteMemento );
    	// Needs a cached site; loading is left entirely to the Site.
    	site.loadADSCache();
    }	
	
    /**
     * Gets a group from the site's tree.
     * @param memento
     * @param groupId
     * @return
     */
    public Group getGroup( SiteMemento memento, Integer groupId ){
		try {
			// Uses the site's full tree. An unreadable root group or a failed tree fetch is
			// logged, and null is returned.
			return this.getSite( memento ).getTree().get( groupId );
	    }catch ( NoRootGroupAccessException noRootGroupAccessException ){
			this.handleNoRootGroupPermission( this.getSite( memento ) );
	    }catch ( ServiceException e ) {
	       trace.error(e.getMessage(), e);
	    }
		return null;
    	
    }
    
    /**
     * Delete the group and notify the tree.
     * @param siteMemento
     * @param group
     * @param window
     * @param deleteDeployments 
     * @throws ServiceException 
     */
    public void deleteGroup( SiteMemento siteMemento, Group group, BlockableWindow window, Boolean deleteDeployments ) throws ServiceException {
       	Site aSite = getSite( siteMemento );    	   
    	// The Site deletes the group first; the "deleteGroup" tree notification is sent only if
    	// that returns normally.
    	aSite.deleteGroup( group, window, deleteDeployments );
    	this.notifyTreeChanged( siteMemento, group, "deleteGroup", true );
    }
    
	private void notifyTreeChanged( SiteMemento siteMemento,
				Object changedEntity, String type, boolean forceContentRefresh ) {
		// The message goes to the Site's onMessage, so the memento must still belong to a cached
		// site.
		IssMessage message = new LocalConsoleTreeChange(changedEntity, type, forceContentRefresh);
		Site site = this.getSite( siteMemento );
		site.onMessage(siteMemento, message);		
	}
    
	/**
	 * Adds the group, renaming it first if a sibling with the same name exists.
	 * @param group
	 * @throws ServiceException 
	 */
	public Group addGroup( SiteMemento siteMemento, Group group, BlockableWindow window ) throws ServiceException {
		Site aSite = getSite( siteMemento );	
		GroupBroker broker = (GroupBroker) aSite.getRemoteObject( window, GroupBroker.class );
		
		Group sibling = null;
		// Loops until no sibling under the same parent shares the name, ignoring case. Each rename
		// takes its number from the colliding sibling's name through createDuplicateName.
		do{
			sibling = this.findDuplicate( siteMemento, group );
			if ( sibling != null ){
				group.setName( this.createDuplicateName( sibling.getName(), group.getName() ) );                    			
			}
		}while( sibling != null );
		
		// The server's returned group is added to the local tree and returned; the notification
		// carries the group that was passed in.
		Group writtenGroup = broker.addGroup( group );
		aSite.addGroup( writtenGroup );
		this.notifyTreeChanged( siteMemento, group, "newGroup", true );
		
		return writtenGroup;
	}
	
	/**
	 * @param curentSite
	 * @param group
	 * @param blockableWindow
	 * @return
	 * @throws ServiceException 
	 */
	public Group editGroup( SiteMemento curentSite, Group group, BlockableWindow blockableWindow, 
	      boolean forceContentRefresh ) throws ServiceException {
		Site aSite = getSite( curentSite );
		
		Group edited = aSite.editGroup( group, blockableWindow );
		// The caller's forceContentRefresh flag is passed into the "changeGroup" notification.
		this.notifyTreeChanged( curentSite, group,  "changeGroup", forceContentRefresh );
		return edited;
	}	
	
	
	public Group moveGroup( SiteMemento curentSite, Group childGroup, 
			Integer newParentId, BlockableWindow blockableWindow ) throws ServiceException {
		Site aSite = getSite( curentSite );
		
		Integer currentParentId = childGroup.getParentId();
		// The old parent id is read from the group and passed with the new one.
		Group moved = aSite.moveGroup(childGroup, newParentId, currentParentId, blockableWindow );
		this.notifyTreeChanged( curentSite, moved, "moveGroup", true );
		return moved;
	}
	
	/**
	 * Reads a number inside the last parentheses of the existing name, adds one, and cuts the new
	 * name at the same index. Example: "Web (3)" gives start 4 and number 4, formatting the
	 * pattern with "Web" and 4. A name without parentheses makes substring throw, and a
	 * non-numeric suffix makes parseInt throw. Both keep the name unchanged with number 2.
	 */
	private String createDuplicateName(String existingName, String duplicate) {
		String duplicatePattern = I18n.getInstance().getI18n( "TreeController.duplicatePattern" );
		Integer next = new Integer( 2 );
		try {
			int start = existingName.lastIndexOf( '(' );
			int end = existingName.lastIndexOf( ')' );
			String str = existingName.substring( start + 1, end );
			next = new Integer( Integer.parseInt( str ) + 1 );
			duplicate = duplicate.substring( 0, start ).trim();
		} catch ( NumberFormatException e ) {
			// suffix was not a number
		} catch ( StringIndexOutOfBoundsException ioobe ) {
			// suffix was not in existing name
		}
		return MessageFormat.format( duplicatePattern, duplicate, next );
	}

	/**
	 * @return
	 */
	public Map getCriticalityMap() {
		if ( criticalityMap == null ) {
			// Sorted by the reversed natural order, so iteration runs from 4 (critical) down to 0
			// (unassigned).
			criticalityMap = new TreeMap( new ReverseComparator( new ComparableComparator() ) );
			criticalityMap.put( new Integer(4), I18n.getInstance().getI18n( "asset.criticality.critical" ) );
			criticalityMap.put( new Integer(3), I18n.getInstance().getI18n( "asset.criticality.high" ) );
			criticalityMap.put( new Integer(2), I18n.getInstance().getI18n( "asset.criticality.medium" ) );
			criticalityMap.put( new Integer(1), I18n.getInstance().getI18n( "asset.criticality.low" ) );
			criticalityMap.put( new Integer(0), I18n.getInstance().getI18n( "asset.criticality.unassigned" ) );
		}
		return criticalityMap;
	}	
	
	/**
	 * Writes a single item to the server, copies the id from the first returned item onto it,
	 * updates the local cache and sends "treeChanged". The server must return at least one item.
	 */
	public SiteRangeItem writeSiteRange( SiteMemento curentSite, SiteRangeItem item, BlockableWindow blockWindow ) throws ServiceException {
	   	Site aSite = getSite( curentSite );
		GroupBroker broker = (GroupBroker) aSite.getRemoteObject( blockWindow, GroupBroker.class );

		//Write to the remote server.
		final List writtenItems = broker.writeSiteRanges( Collections.singletonList( item ) );
					
		//Update the item with the ID passed back from the server. Write it to the local cache.
		item.setId( ((SiteRangeItem ) writtenItems.get( 0 )).getId() );
		aSite.updateSiteRange( item );
		this.notifyTreeChanged( curentSite, item,  "treeChanged", true );
		return item;
	}		
	
	/**
	 * @param curentSite
	 * @param siteRange
	 * @param blockWindow
	 */
	public void deleteSiteRange( SiteMemento curentSite, SiteRangeItem siteRange, BlockableWindow blockWindow ) throws ServiceException {
	 	// Deletes on the server first, then locally, and notifies with the "deleteGroup" type.
	 	Site aSite = getSite( curentSite );		
		GroupBroker groupBroker = (GroupBroker) aSite.getRemoteObject( blockWindow, GroupBroker.class );
		
		final ArrayList siteRanges = new ArrayList();
		siteRanges.add( siteRange );
		
		
		//Delete from the remote repository.
		groupBroker.deleteSiteRanges( siteRanges );
			
		//Delete from the local repository.
		aSite.deleteSiteRange( siteRange );
		this.notifyTreeChanged( curentSite, siteRange,  "deleteGroup", true );
	}	
	
	  
	public void loadTreeFromServerAndNotifyTreeChanged( SiteMemento siteMemento,  Object changedEntity, String type, BlockableWindow blockable ) throws ServiceException{
		Site site = this.getSite( siteMemento );
        // Always fetches from the server, even when the tree is already loaded, then sends a
        // notification that forces a content refresh.
        site.loadTree( blockable );
        this.notifyTreeChanged( siteMemento, changedEntity, type, true );
	}

   /**
    * @param siteMemento the SiteMemento
    * @param group the Group to address
    * @return the Group that corresponds to the group passed in.
    */
	public Group locateGroup( SiteMemento siteMemento, Group group ) {
	
		//Lets get the appropriate site
		Site site = this.getSite( siteMemento );
				
		// A null or unassigned group gives null. Otherwise the group with the same id is taken
		// from the site's current tree. A ServiceException is logged at debug level and gives
		// null.
		if ( group == null ){
			return null;
		}
		
		if ( group.isAssigned() == false ){
			return null;
		}
		
	    try {
	        Tree tree = site.getTree();
	        return tree.get(group.getId());
	    } catch (ServiceException e) {
	    	trace.debug("Could not find groupe, get ServericeException: ", e);
	    }

		return null;
	}		

  
   /**
    * Disconnects from all cached sites.
    */
   public void cleanup() {
	   // Disconnects every cached site but leaves it in the cache; unlike disconnect(memento), no
	   // notifications are withdrawn.
	   Iterator it = this.getAllSites();
	   while (it.hasNext()) {
	      Site site = (Site) it.next();
	      site.disconnect();
	   }	   
   }
   
	public SystemComponent getCachedDatabaseInfo( SiteMemento siteMemento ) {
		
		//Lets get the appropriate site
		Site site = this.getSite( siteMemento );
		// This lookup and the cache helpers below return null or false, or do nothing, for an
		// unknown site.
		if ( site == null ){
			return null;
		}
		return site.getCachedDbInfo();
	}	

	public SystemComponent getCachedEventManager( SiteMemento siteMemento, Integer componentId ) {
		
		//Lets get the appropriate site
		Site site = this.getSite( siteMemento );
		if ( site == null ){
			return null;
		}
		return site.getCachedEventManager( componentId );
	}		
	
	public void cacheSystemComponents( SiteMemento siteMemento, List<SensorInfo> sysComponents ) {
		Site site = this.getSite( siteMemento );
		if ( site != null ) {
		  site.cacheSystemComponents( sysComponents );
		}
	}
	
	public boolean isEventManagerCached( SiteMemento siteMemento, Integer componentId ) {
		Site site = this.getSite( siteMemento );
		if ( site == null ) {
			return false;
		}
		return site.isEventManagerCached( componentId );
	}
	
	/**
	 * Gets all of the Notifications objects from the server.
	 * @throws ServiceException 
	 * 
	 */
	public void loadNotifications( SiteMemento siteMemento ) throws ServiceException{
		// Fetches all notifications and collects the ids of those attached to a SensorInfo. It
		// gets their health states in one call, stores them under the site's host, and then posts
		// each notification as "newNotificationMessage".
		final SiteNotificationBroker broker = (SiteNotificationBroker)this.getRemoteObject( SiteNotificationBroker.class, siteMemento);	

		final Collection<SiteNotification> notifications = broker.getAllNotifications();
		final Set<Integer> componentIds = new HashSet<Integer>();
		for(SiteNotification notification: notifications){
			if ( notification.getAppliesToObject() instanceof SensorInfo ){				
				SensorInfo info = (SensorInfo)notification.getAppliesToObject();
				componentIds.add(info.getId());
			}
		}
		AgentBroker agentBroker = (AgentBroker)this.getRemoteObject( AgentBroker.class, siteMemento);
		final List<Pair> states = agentBroker.getHealthStatusState(componentIds);
		// States are stored before the loop below, so they are in the manager before any
		// notification message is posted.
		this.componentHealthStatusManager.addStates(states, siteMemento.getSite());		

		
		for( final SiteNotification notification : notifications ){
			final SiteNotificationMessage message= new SiteNotificationMessage( notification, "newNotificationMessage" );
			context.onMessage( siteMemento, message );

		}
	}
	
	/**
	 * delete all locally cached notifications
	 */
	public void removeNotifications( SiteMemento siteMemento  ){
		// Posts a "deleteNotificationMessage" for each notification the manager holds for this
		// site, then drops the site's health states by host string.
		final Collection<SiteNotification> notifications = this.consoleNotificationManager.getAllNotifications( siteMemento );
		for( final SiteNotification notification : notifications ){
			final SiteNotificationMessage message= new SiteNotificationMessage( notification, "deleteNotificationMessage" );
			context.onMessage( siteMemento, message );

		}
		this.componentHealthStatusManager.removeStates( siteMemento.getSite() );
	}
	
	
	public ConsoleNotificationManager getConsoleNotificationManager(){
		return this.consoleNotificationManager;
	}
	
	public ConsoleNotificationFilter getConsoleNotificationFilter(){
		return this.consoleNotificationFilter;
	}

   /**
    * @return the componentHealthStatusManager
    */
   public ComponentHealthStatusManager getComponentHealthStatusManager() {
      return componentHealthStatusManager;
   }
	
	/**
	 * Loads the cached state of the SensorInfo that is associated with the Notification
	 * 
	 * @param siteMemento
	 * @param notification
	 * @throws ServiceException 
	 * 
	 */
	public void loadComponentHealthStatus( SiteMemento siteMemento, SiteNotification notification ) throws ServiceException{
		// Only SensorInfo notifications are handled, and the server is asked only when no state is
		// already cached for that component on this site.
		if ( notification.getAppliesToObject() instanceof SensorInfo ){
			SensorInfo info = (SensorInfo)notification.getAppliesToObject();

			final HealthStatusState state = this.componentHealthStatusManager.getState( info.getId(), siteMemento.getSite() );
			
			if ( state == null ){
				
				final AgentBroker agentBroker = (AgentBroker)this.getRemoteObject( AgentBroker.class, siteMemento);
				final HealthStatusState newState = agentBroker.getHealthStatusState(info.getId());
				this.componentHealthStatusManager.addState(info.getId(), newState, siteMemento.getSite() );				
			}				
		}		
	}


	public RoleCache getRoleCache( SiteMemento siteMemento ) {
		final Site site = this.getSite( siteMemento );
		// Gives null for an unknown site.
		return site != null ? site.getRoleCache() : null; 
	}
	
	public AnalysisCache getAnalysisCache( SiteMemento siteMemento, boolean reload )  throws Exception {
		// This and getRegisteredAgentsCache need a cached site; the reload flag is passed straight
		// to the Site.
		return getSite(siteMemento).getAnalysisCache( context, reload );
	}
	
	/**
	 * Retrieve the cache of registered agents of the site
	 * 
	 * @param siteMemento
	 * @param reload - reload the registered  agents statuses in the Broker
	 * @return the registered agents cache
	 */
	public RegisteredAgentsCache getRegisteredAgentsCache( SiteMemento siteMemento, boolean reload )  throws Exception {		
		return getSite(siteMemento).getRegisteredAgentsCache( reload );
	}



    
}
