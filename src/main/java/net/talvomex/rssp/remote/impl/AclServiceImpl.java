/*
 * Serves access control list operations: loading, creating and updating lists, building permission
 * mappers, removing a principal's grants and group memberships, and auditing permission changes on
 * groups, policies, report templates and analysis views. Writes run inside the JPA session's
 * managed transaction and end with either a cache reset or a notice on the AclChange topic. The
 * instance also listens on the CommandUpdate topic and clears the ACL and grant caches when a
 * completed failover import job is reported.
 */
package net.talvomex.rssp.remote.impl;

import java.io.File;
import net.talvomex.rssp.security.acl.api.Acl;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.ACLDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.GrantDAO;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.UserGroupDAO;
import net.talvomex.rssp.entity.AclChange;
import net.talvomex.rssp.entity.FailoverJobStatus;
import net.talvomex.rssp.entity.FailoverJobStatusUpdate;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclFactory;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.acl.AclValue;
import net.talvomex.rssp.security.acl.DeletingAdminException;
import net.talvomex.rssp.security.acl.PermissionMapper;
import net.talvomex.rssp.security.acl.PermissionMapperFactory;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.PrincipalUtil;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.utils.cache.CacheElement;
import net.talvomex.rssp.utils.jms.JMSReceiver;
import net.talvomex.rssp.utils.jms.JMSSender;
import net.talvomex.rssp.utils.jms.SiteProtectorEARContextClassLoader;

import org.apache.log4j.Logger;

public class AclServiceImpl implements AclService, MessageListener {
    private static final Logger log = Logger.getLogger(AclService.class);
    private JMSReceiver jmsReceiver;

    /**
     * Constructor for subclasses; it starts no JMS listener and leaves jmsReceiver null.
     */
    protected AclServiceImpl() {
    }

    /**
     * @throws NamingException
     * @throws JMSException
     * 
     */
    public AclServiceImpl(JMSReceiver jmsReceiver) throws JMSException, NamingException {
        this.jmsReceiver = jmsReceiver;
        // Registers this object as the listener before the constructor returns. If the receiver
        // fails to start, the JMSException or NamingException propagates and no service is built.
        jmsReceiver.start(Collections.singletonList("topic/CommandUpdate"), this);
    }

    public void onMessage(Message message) {
        try {
            // The context class loader is set from this class before the message payload is read.
            SiteProtectorEARContextClassLoader.setContextClassLoader(getClass());
            if (message instanceof ObjectMessage) {
                // Only object messages are handled, and their payload is cast to IssMessage.
                IssMessage theMessage = (IssMessage) ((ObjectMessage) message).getObject();
                if (theMessage instanceof FailoverJobStatusUpdate) {
                    FailoverJobStatus status = (FailoverJobStatus) theMessage.getPayload();
                    // Only a completed failover import triggers the reset; other action types and
                    // unfinished jobs leave the caches as they are.
                    if (status.getActionType() == CommandConstants.FO_IMPORT && status.isJobCompleted()) {
                        resetCache();
                    }
                }
            }
        } catch (JMSException e) {
            // Errors are logged and are not rethrown out of the listener.
            log.error(e.getMessage(), e);
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }
    
    
    public Acl load(Integer aclID) throws ServiceException {
        return AclFactory.create(aclID);
    }

    public Acl load(String type, String name) throws ServiceException {
        return AclFactory.create(type, name);
    }

    public Acl loadGlobal() throws ServiceException {
        return AclFactory.createGlobal();
    }
    
    /**
     * Starts transaction management before the factory creates the new list; this method commits
     * nothing itself.
     */
    public Acl create(DbPrincipal owner) throws ServiceException {
        JpaSessionManager.manageTransaction();
        return AclFactory.create(owner);
    }

    public void update(AclValue acl) throws ServiceException {
        // The order matters. The permission check runs before the merge, the admin check runs
        // after it so the merged state is tested, and the change is published on the AclChange
        // topic only after the commit.
        JpaSessionManager.manageTransaction();
        updatePermissionCheck(acl);
        ACLDAO.merge(acl);
        AclUtil.checkAdminNotDeleted();
        JpaSessionManager.commitTransaction();
        notifyAclChange(acl);
    }

    /* (non-Javadoc)
     * @see net.talvomex.rssp.remote.interfaces.AclService#getAllPermissions()
     */
    public PermissionMapper getAllPermissions() throws ServiceException {
        // Clears the caches first so that the mapper is built from current data rather than from
        // cached lists.
        resetCache();
        return PermissionMapperFactory.create();
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.remote.interfaces.AclService#createNewPermission(java.lang.String)
     */
    public PermissionMapper createNewPermission(String target) throws ServiceException {
        return PermissionMapperFactory.createNew(target);
    }
    
    public void removePermissions(DbPrincipal user) throws ServiceException {
    	JpaSessionManager.manageTransaction();
    	// Requires the user-group management permission before any change is made.
    	PermissionUtil.checkPermission(PermissionUtil.MANAGE_USERGROUPS);
    	
    	@SuppressWarnings("null")
		DbPrincipal member = JpaSessionManager.getEntityManager().merge(user);
    	Set<DbPrincipal> adminGrantList=AclUtil.allAdminUsers();
    	adminGrantList.remove(member);
    	// Refuses to remove the last principal with admin rights. For example, if the admin set
    	// holds only this member, removing it leaves a size of 0 and DeletingAdminException is
    	// thrown before any grant is touched.
    	if (adminGrantList.size() == 0) {throw new DeletingAdminException();}
    	GrantDAO.removeEntry(member);
    	// Each stored group is merged into the session and passed to removeMember with this
    	// principal.
    	for (UserGroup eachGroup: UserGroupDAO.getAll()) {
    		UserGroup group = JpaSessionManager.getEntityManager().merge(eachGroup); 
    		UserGroupDAO.removeMember(group, member);
    	}
        JpaSessionManager.commitTransaction();
        // The caches are reset after the commit so later reads see the removed grants and
        // memberships.
        resetCache();
    }
    
    /**
     * A null object records nothing, and so does a type that none of the checks match. The checks
     * are separate ifs, so an object that matches several of them produces several audit entries.
     */
    public void addAudit(Object obj) throws ServiceException{
        if (obj != null)
        {
            if (obj instanceof Group)
                AuditManager.addAuditEntry(AuditConstant.GROUP_PERMISSION_UPDATE, 
                        createAuditMap("auditEntityGroup", ((Group)obj).getName()) );
            if (obj instanceof RepositoryItem) 
                AuditManager.addAuditEntry(AuditConstant.POLICY_PERMISSION_UPDATE, 
                        createAuditMap("auditEntityPolicy", ((RepositoryItem)obj).getName()) );
            if (obj instanceof ReportTemplate)
            {
                ReportTemplate template = (ReportTemplate)obj;
                // A ConfigBundleException from this block is only logged, and no report audit
                // entry is written for the template.
                try {
                    File templateDirectory = new File(template.getTemplateDirectoryOnServer());
                    AuditManager.addAuditEntry(AuditConstant.REPORT_PERMISSION_UPDATE, 
                            createAuditMap("Audit.ReportTemplateName", 
                                    template.getI18n(template.getTemplateName(), templateDirectory)) );
                } catch (ConfigBundleException e) {
                    log.error(e.getMessage(),e);
                }
            }
            if (obj instanceof AnalysisView)
            {
                AnalysisView template = (AnalysisView)obj;
                AuditManager.addAuditEntry(AuditConstant.REPORT_PERMISSION_UPDATE, 
                        createAuditMap("Audit.ReportTemplateName", template.getI18nName()));
            }
        }
            
    }

    /**
     * Builds a one-entry map: the key is the localized label found under auditkey in the server
     * message bundle, and the value is the entity name. A missing key makes getString throw
     * MissingResourceException.
     */
    private HashMap createAuditMap(String auditkey, String name)
    {
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        HashMap auditMap = new HashMap();
        auditMap.put(bundle.getString(auditkey),name);
        return auditMap;
    }

    public List<CacheElement<Integer, Acl>> loadAll() throws ServiceException {
        // Resets the caches so the returned list is built after the cached lists have been
        // evicted.
        resetCache();
        return AclFactory.getAll();
    }
    
    public void resetCache() throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("Resetting ACL Cache");
        }
        
        // Both the ACL and grant caches are evicted, and then the principal services are told that
        // ACLs changed.
        ACLDAO.evictCachedACLs();
        ACLDAO.evictCachedGrantCollections();

        PrincipalServiceImpl.notifyAclChange();

        if (log.isDebugEnabled()) {
            log.debug("Resetting ACL Cache - completed");
        }
    }

    /**
     * Updating the global list needs the manage-global or all-access permission, and a successful
     * check writes an audit entry. Any other list needs all-access, or the current user must be
     * found in the list's owner principal. A list with no owner can be updated only with
     * all-access.
     */
    private static void updatePermissionCheck(AclValue acl) throws ServiceException {
        User currentUser = UserSecurityManager.getUser();
        AclValue globalAclValue = ACLDAO.getGlobal();
        Acl globalAcl = AclFactory.create(globalAclValue);
        boolean hasAllAccess = AclUtil.checkPermission(globalAcl, currentUser, PermissionUtil.ALL_ACCESS);
        
        if (acl.getID().equals(globalAclValue.getID())) {
            if (AclUtil.checkPermission(globalAcl, currentUser, PermissionUtil.MANAGE_GLOBAL_PERMISSION) || hasAllAccess) {
                AuditManager.addAuditEntry(AuditConstant.GLOBAL_PERMISSION_UPDATE);
            } else {
                throw new SecurityException(currentUser + " is not authorized to update the global ACL");
            }
        } else {
            // Looks up the stored list by ID, so the owner that is checked is the persisted one,
            // not an owner set on the submitted value.
            DbPrincipal owner = ACLDAO.get(acl.getID()).getOwner();

            if ( (owner != null && (PrincipalUtil.findIn(currentUser, owner))) || hasAllAccess) {
            } else {
                throw new SecurityException(currentUser + " is not authorized to update ACL with id " + acl.getID());
            }
        }
    }
    
    /**
     * Publishes only the list's ID on the AclChange topic. Naming and JMS failures are wrapped in
     * ServiceException, which reaches the caller of update after the commit has already happened.
     */
    protected void notifyAclChange(AclValue acl) throws ServiceException {
        JMSSender jmsSender = LocalServiceFacade.getServiceFacade().getJMSSender();
        try {
            jmsSender.sendObjectMessage("topic/AclChange", new AclChange(acl.getID()));
        } catch (NamingException e) {
            throw new ServiceException(e);
        } catch (JMSException e) {
            throw new ServiceException(e);
        }
    }
}
