/*
 * Declares the console's per-site business operations, as their types show: login and disconnect,
 * lookup of java.rmi.Remote objects, loading and editing a tree of Group entities, ACL permission
 * checks, downloads reported through a JProgressBar, site ranges, notifications, health status and
 * several caches. Most methods take a SiteMemento as the key for the site they act on. getSiteList
 * returns a List of SiteMementos, so one instance is asked about several sites through the same
 * methods. AppContext.getAppBusinessModel hands out the instance. The declarations fix no call
 * order between methods.
 */
package net.talvomex.rssp.console;

import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JProgressBar;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.console.agent.SystemComponent;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NoRootGroupAccessException;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.RegisteredAgentsCache;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteTreeDataSink;
import net.talvomex.rssp.console.health.ComponentHealthStatusManager;
import net.talvomex.rssp.console.notification.ConsoleNotificationFilter;
import net.talvomex.rssp.console.notification.ConsoleNotificationManager;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.analysis.AnalysisCache;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.acl.AclPermission;

public interface AppBusinessModelContext
{
    /**
     * UnknownHostException is a checked java.io.IOException, so callers must catch or declare it
     * as well as the declared AuthenticationException.
     */
    public void authenticate(SiteMemento siteMemento,
                             ServerConfig aConfig,
                             String aPassword,
                             LoginRetrievalStrategy loginRetrievalStrategy)
                          throws AuthenticationException, UnknownHostException;
    public boolean isAuthenticated(SiteMemento siteMemento);
    public void disconnect(SiteMemento siteMemento);
    /**
     * isDisconnecting and setDisconnecting form a getter and setter pair for one boolean, keyed by
     * the same SiteMemento.
     */
    public boolean isDisconnecting(SiteMemento siteMemento);
    public void setDisconnecting(SiteMemento siteMemento, boolean val);
    /**
     * Both overloads take a raw Class and return a plain Remote, so callers cast the result to the
     * interface they asked for. The second overload also takes a BlockableWindow, and both declare
     * RemoteSiteException.
     */
    public Remote getRemoteObject(Class cls, SiteMemento siteMemento)
        throws RemoteSiteException;
    public Remote getRemoteObject(Class cls, BlockableWindow blockable, SiteMemento siteMemento)
        throws RemoteSiteException;
    public void removeSiteFromCache(SiteMemento siteMemento, boolean force);
    /**
     * Unlike most methods here, neither overload takes a SiteMemento. The first gets a TabContext;
     * the second gets an explicit SiteNode root and a filterByRight flag, and only the second
     * declares ServiceException.
     */
    public void populateSiteTreeModel(SiteTreeDataSink aDataSink, TabContext context);
    public void populateSiteTreeModel(SiteTreeDataSink aDataSink,
                                      SiteNode root,
                                      boolean filterByRight)
                               throws ServiceException;
    public void loadTree(SiteMemento siteMemento) throws ServiceException;
    /**
     * findDuplicate returns a Group rather than a boolean. isDuplicateName, by contrast, gets the
     * current Group, its parent and a single name String, and answers true or false.
     */
    public Group findDuplicate(SiteMemento siteMemento, Group newObject)
                        throws ServiceException;
    public boolean isDuplicateName(SiteMemento siteMemento,
                                   Group currentObject,
                                   Group parentObject,
                                   String newNameAndOldName)
                            throws ServiceException;
    /**
     * Along with authenticate, this is the only method here that declares UnknownHostException.
     */
    public boolean isDuplicateSite(SiteMemento siteMemento) throws UnknownHostException;
    /**
     * Accepts any Runnable; AsynchronousCall implements Runnable, so a call object can be handed
     * over directly.
     */
    public void executeAsynchronous(SiteMemento siteMemento, Runnable call);
    /**
     * This is the only method here that declares NoRootGroupAccessException, beside
     * ServiceException.
     */
    public void reloadTree(SiteMemento siteMemento, 
                           SiteTreeDataSink aDataSink,
                           boolean expandToSelection,
                           BlockableWindow blockable)
                    throws ServiceException, NoRootGroupAccessException;
    /**
     * This download method, like downloadCmlRepositoryUpdates and downloadReportTemplates,
     * declares plain Exception, so callers must catch Exception itself.
     */
    public void downloadMicroUpdates(JProgressBar currentProgressBar, SiteMemento siteMemento)
                              throws Exception;
    /**
     * Declares no checked exception, although it also takes a progress bar.
     */
    public void performConsoleUpdate(SiteMemento siteMemento, Integer siteId, TabContext aTabContext, JProgressBar progressBar);

    public void downloadCmlRepositoryUpdates(JProgressBar repoProgress, SiteMemento siteMemento)
                                      throws Exception;
    /**
     * This member and the others written without public (getServerConfig, getCachedDatabaseInfo,
     * removeNotifications, getRegisteredAgentsCache) are still public, since every interface
     * method is implicitly public.
     */
    SiteProtectorRepository getSiteProtectorRepository(SiteMemento siteMemento);
    public void downloadReportTemplates(SiteMemento siteMemento) throws Exception;
    /**
     * Returns a raw List whose element type is not fixed here, so each caller casts the elements.
     * The getRolesFor methods below likewise return raw Collections.
     */
    public List getRoles(SiteMemento siteMemento);
    public UserAuthentication getUserAuthentication(SiteMemento siteMemento);
    public boolean inSubTree(SiteMemento siteMemento,
                             Group currentNode, Integer nodeToDelete)
                      throws ServiceException;
    /**
     * The final modifiers on these parameters bind no implementation, because parameter finality
     * is not part of a method signature. The result is a raw List.
     */
    public List delete(SiteMemento siteMemento,
    				   Group currentNode, 
    				   final Collection nodesToDelete,
    				   final boolean checkRoles,
    				   final boolean suppressServerError) 
    		throws ServiceException;
    public Tree getTree(SiteMemento siteMemento) throws ServiceException;

    /**
     * The compiler picks the Group or the int overload from the argument type. getCachedGroupPath
     * takes a boxed Integer instead, so an int argument is autoboxed to fit it.
     */
    public String getGroupPath(SiteMemento siteMemento, Group group);
    public String getGroupPath(SiteMemento siteMemento, int groupIndex);
    public String getCachedGroupPath(SiteMemento siteMemento, Integer groupId);
    /**
     * Both getRole overloads return a Sensor; one takes a String and the other an int.
     */
    public Sensor getRole(SiteMemento siteMemento, String roleName);
    public Sensor getRole(SiteMemento siteMemento, int roleId);
    public User getUser(SiteMemento siteMemento);
    public Site getSite(SiteMemento siteMemento);
    
    /**
     * Returns a boxed Integer, so unboxing a null result into an int throws NullPointerException.
     */
    public Integer getSslPort(SiteMemento siteMemento);

    /**
     * The four isPermissionGranted overloads differ only in their third parameter: ManagedObject,
     * NetworkInterface, Host or Integer. The compiler picks one from the argument's static type,
     * not its runtime class.
     */
    public boolean isPermissionGranted(SiteMemento siteMemento,
                                       AclPermission permission,
                                       ManagedObject object) 
                     throws ServiceException;

    public boolean isPermissionGrantedGlobal(SiteMemento siteMemento,
                                             AclPermission permission) 
                     throws ServiceException;

    public boolean isPermissionGranted(SiteMemento siteMemento,
                                       AclPermission permission,
                                       NetworkInterface nic) 
                     throws ServiceException;

    public boolean isPermissionGranted(SiteMemento siteMemento,
                                       AclPermission permission,
                                       Host host) 
                     throws ServiceException;
    
    public boolean isPermissionGranted(SiteMemento siteMemento,
                                       AclPermission permission,
                                       Integer targetId) 
                     throws ServiceException;

    /**
     * The UsingInheritance, Recursive and Restrictive variants are separate methods, not
     * overloads, so the caller picks the check by name; each declares ServiceException.
     */
    public boolean isPermissionGrantedUsingInheritance(SiteMemento siteMemento,
                                                       AclPermission permission,
                                                       Group group) 
    				 throws ServiceException;

    public boolean isPermissionGrantedRecursive(SiteMemento siteMemento,
                                                       AclPermission permission, 
                                                       Integer targetId) 
    				 throws ServiceException;
    
    /**
     * Declares java.rmi.RemoteException, which is checked, as well as ServiceException.
     */
    public void loadAllPermissions(SiteMemento siteMemento) throws ServiceException, RemoteException;

    /**
     * failOnRoles is a boxed Boolean, so null compiles as an argument, unlike editGroup's
     * primitive refreshGroup.
     */
    public void deleteGroup(SiteMemento siteMemento,
                            Group group,
                            BlockableWindow blockableWindow,
                            Boolean failOnRoles)
                         throws ServiceException;
    
    /**
     * addGroup, editGroup and moveGroup each return a Group and, like deleteGroup, take a
     * BlockableWindow. moveGroup names its target by an Integer id rather than by a Group.
     */
    public Group addGroup(SiteMemento siteMemento,
                          Group group,
                          BlockableWindow blockableWindow)
                         throws ServiceException;

    public Group editGroup(SiteMemento siteMemento,
                           Group group,
                           BlockableWindow blockableWindow,
                           boolean refreshGroup)
                      throws ServiceException;
    
    public Group moveGroup(SiteMemento siteMemento,
                           Group toBeMoved,
                           Integer targetGroupId,
                           BlockableWindow blockableWindow)
                      throws ServiceException;
    
    /**
     * This method and the four getRolesFor methods take the SiteMemento last, the reverse of most
     * methods here, and they return raw Collections.
     */
    public Collection getAgentVersionsForDocument(DocumentTypeMemento type, SiteMemento siteMemento);
    
    public Collection getRolesForGroupAction(String dnNamespace, SiteMemento siteMemento);
    public Collection getRolesForAgentAction(String agentActionImplemented, SiteMemento siteMemento);
    public Collection getRolesForObjectGroupAction(String dnNamespace, SiteMemento siteMemento);
    public Collection getRolesForObjectAssetAction(String assetImpl, SiteMemento siteMemento);
    
    public Group getGroup(SiteMemento siteMemento, Integer newGroupId);
    /**
     * Takes no SiteMemento and returns a raw Map.
     */
    public Map getCriticalityMap();
    /**
     * writeSiteRange returns a SiteRangeItem, while deleteSiteRange returns nothing.
     * getAllSiteRanges returns a raw Map and declares no exception.
     */
    public SiteRangeItem writeSiteRange(SiteMemento siteMemento,
                                        SiteRangeItem siteRange,
                                        BlockableWindow blockableWindow)
                                 throws ServiceException;
    public void deleteSiteRange(SiteMemento siteMemento,
    							SiteRangeItem siteRange,
    							BlockableWindow blockableWindow)
    						throws ServiceException;
    public Map getAllSiteRanges(SiteMemento siteMemento);

    /**
     * owner is a plain Object and nextAction a String, so the signature puts no type limit on
     * either.
     */
    public void loadTreeFromServerAndNotifyTreeChanged(SiteMemento siteMemento,
                                                       Object owner,
                                                       String nextAction,
                                                       BlockableWindow parentWindow)
                   throws ServiceException;
    
    public Group locateGroup(SiteMemento siteMemento, Group group);

    /**
     * getCachedEventManager and isEventManagerCached take the same pair of SiteMemento and Integer
     * site id. cacheSystemComponents takes a typed List<SensorInfo>, one of the few generic
     * parameters in this interface.
     */
    public SystemComponent getCachedEventManager(SiteMemento siteMemento, Integer siteId);
    public void cacheSystemComponents(SiteMemento siteMemento, List<SensorInfo> sensorInfos);
    public boolean isEventManagerCached(SiteMemento siteMemento, Integer siteId);

    public boolean isPermissionGrantedRestrictive(SiteMemento siteMemento,
                                                    AclPermission aclPermission,
                                                    Host host)
            throws ServiceException;

    public void saveSiteToConfig(SiteMemento siteMemento);
    
    ServerConfig getServerConfig(SiteMemento siteMemento);

    public List<SiteMemento> getSiteList();

    SystemComponent getCachedDatabaseInfo(SiteMemento siteMemento);
    
    public void loadADSCache(SiteMemento siteMemento);
    /**
     * Declares ServiceException, while loadADSCache and removeNotifications declare none.
     */
    public void loadNotifications(SiteMemento siteMemento) throws ServiceException;
    void removeNotifications(SiteMemento siteMemento);

    /**
     * These three getters, like getCriticalityMap, take no SiteMemento.
     */
    public ConsoleNotificationManager getConsoleNotificationManager();
    public ConsoleNotificationFilter getConsoleNotificationFilter();
    public ComponentHealthStatusManager getComponentHealthStatusManager();
    public void loadComponentHealthStatus(SiteMemento siteMemento, SiteNotification notification) throws ServiceException;
    
    public RoleCache getRoleCache(SiteMemento siteMemento);
    /**
     * Unlike getRoleCache, declares plain Exception, as getRegisteredAgentsCache does.
     */
    public AnalysisCache getAnalysisCache(SiteMemento siteMemento, boolean isCriticalityDepartmentSet) throws Exception;    
    
    /**
     * This overload takes a JProgressBar, an int file count and the SiteMemento last. The next
     * overload takes a CommandBroker in place of all three and has no SiteMemento; both declare
     * Exception.
     */
    public void copyServerFolder(String folderSource,
                                 String destinationDirectory,
                                 String type,
                                 boolean overwrite,
                                 JProgressBar aProgressBar,
                                 int filesToCopy,
                                 SiteMemento site)
                             throws Exception;
    
    public void copyServerFolder(String folderSource,
                                 String destinationDirectory,
                                 String type,
                                 boolean overwrite,
                                 CommandBroker broker)
                             throws Exception;

    /**
     * The agent types registered at the site, loaded again from the server if reload is set.
     */
    RegisteredAgentsCache getRegisteredAgentsCache(SiteMemento siteMemento, boolean reload) throws Exception;
}
