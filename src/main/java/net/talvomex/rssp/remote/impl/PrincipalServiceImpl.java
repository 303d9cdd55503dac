/*
 * Server-side management of user groups, group membership, users and Windows principals. It maps
 * SIDs to stored NTGroup and User rows, resolves names through NTPrincipalModule, and fills user
 * e-mail addresses from ADInterface. Group and membership changes share a sequence: open or join a
 * transaction with JpaSessionManager.manageTransaction, check MANAGE_USERGROUPS, merge detached
 * arguments into the entity manager and call the DAO. They then commit, except removeUserGroup,
 * which only flushes, and record an audit entry whose map keys are localized labels from the
 * server message bundle. Group deletion and member removals call AclUtil.checkAdminNotDeleted
 * after applying the change, and group deletion also publishes an ACL change over JMS.
 */
package net.talvomex.rssp.remote.impl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.jms.JMSException;
import javax.naming.NamingException;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.ACLDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.NTGroupDAO;
import net.talvomex.rssp.db.UserDAO;
import net.talvomex.rssp.db.UserGroupDAO;
import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.entity.ADUser;
import net.talvomex.rssp.entity.AclChange;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.net.ADInterface;
import net.talvomex.rssp.net.ADInterfaceException;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.NTPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.security.server.NTPrincipalModule;
import net.talvomex.rssp.security.server.NTUser;
import net.talvomex.rssp.security.server.SPLoginInterfaceException;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.rssp.utils.jms.JMSSender;

import org.apache.log4j.Logger;

public class PrincipalServiceImpl implements PrincipalService {

	private static final Logger log = Logger.getLogger(PrincipalServiceImpl.class);

	/*
	 * get all the UserGroups from DB
	 */
	public List<UserGroup> getUserGroups() throws ServiceException {
		// The full list is returned only after the MANAGE_USERGROUPS check.
		PermissionUtil.checkPermission(PermissionUtil.MANAGE_USERGROUPS);
		return UserGroupDAO.getAll();
	}
	
	public List<UserGroup> searchUserGroups(String filter) throws ServiceException {
		return UserGroupDAO.findByFilter(filter);
	}

	/**
	 * delete a user group from the db.
	 * 
	 * @param group
	 * @throws ServiceException
	 */
	public void removeUserGroup(UserGroup group) throws ServiceException {
		JpaSessionManager.manageTransaction();
		// Reloads the group by id, so the stored instance rather than the caller's copy has its
		// ownership cleared and is deleted; only the argument's id is used.
		group = UserGroupDAO.get(group.getId());
		PermissionUtil.checkPermission(PermissionUtil.MANAGE_USERGROUPS);

		// ACL ownership held by the group is cleared before the group row is deleted.
		ACLDAO.clearOwner(group);
		UserGroupDAO.delete(group);
		// Flushing pushes the pending delete to the database before the admin check runs, so the
		// check sees the state without the group.
		JpaSessionManager.flushEm();
		AclUtil.checkAdminNotDeleted();
		// Reached only if the admin check returns normally, so other instances hear of the ACL
		// change only after it passed.
		notifyAclChange();

		ResourceBundle bundle = ResourceManager.getInstance()
				.getServerMessage();
		HashMap map = new HashMap();
		// The audit map is keyed by the localized label text from the server bundle, not by a
		// fixed constant.
		map.put(bundle.getString("Audit.UserGroupRemoved"), group);
		AuditManager.addAuditEntry(AuditConstant.USERGROUP_DELETE, map);
	}

	/**
	 * add a user group to the db.
	 * 
	 * @param name
	 * @return
	 * @throws ServiceException
	 */
	public UserGroup addUserGroup(String name, String desc) throws ServiceException {
		JpaSessionManager.manageTransaction();
		PermissionUtil.checkPermission(PermissionUtil.MANAGE_USERGROUPS);
		UserGroup usergroup = UserGroupDAO.create(name,desc);

		ResourceBundle bundle = ResourceManager.getInstance()
				.getServerMessage();
		HashMap map = new HashMap();
		map.put(bundle.getString("Audit.UserGroupAdded"), usergroup);
		AuditManager.addAuditEntry(AuditConstant.USERGROUP_ADD, map);
		return usergroup;
	}

	public void updateUserGroup(UserGroup group) throws ServiceException {
		JpaSessionManager.manageTransaction();
		PermissionUtil.checkPermission(PermissionUtil.MANAGE_USERGROUPS);
	    UserGroupDAO.update(group);
	    // Commit precedes the audit entry, so if the commit throws, no audit record is written.
	    JpaSessionManager.commitTransaction();
	    ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        HashMap map = new HashMap();
        map.put(bundle.getString ("Audit.UserGroupUpdated"), group);
        AuditManager.addAuditEntry (AuditConstant.USERGROUP_UPDATE, map);
	}

	public UserGroup findUserGroup(String name) throws ServiceException {
		return UserGroupDAO.findByName(name);
	}
	
	public NTGroup toNTGroup(String SID) throws ServiceException {
		JpaSessionManager.manageTransaction();
		NTGroup ntGroup = NTGroupDAO.findBySID(SID);
		// A SID with no stored group gets a new NTGroup row on first lookup; later calls find that
		// row.
		if (ntGroup == null) {
			log.debug("NT group with SID " + SID + " not in DB.");
			ntGroup = NTGroupDAO.create(SID);
		}
		log.debug("NT group with SID " + SID + " in DB with ID " + ntGroup.getId());
		return ntGroup;
	}
	
	public User toUser(String SID) throws ServiceException {
		JpaSessionManager.manageTransaction();
		User user = UserDAO.findBySID(SID);
		if (user == null) {
			log.debug("NT user with SID " + SID + " not in DB.");
			try {
				// Resolves only this one SID through the directory; if it resolves to null,
				// nothing is saved and the method returns null.
				NTUser ntu = NTPrincipalModule.resolveSIDs(new String[] {SID})[0];
				if (ntu != null) {
					user = UserDAO.save(new User(ntu.getName(), ntu.getDomain(), SID));
				}
			} catch (SPLoginInterfaceException spLoginEx) {
				log.error(spLoginEx.getMessage(), spLoginEx);
				throw new ServiceException(spLoginEx);
			}
		} else if (user.getDeleted()) {
			user.setDeleted(Boolean.FALSE);
			UserDAO.update(user);
		}
		log.debug("NT user with SID " + SID + " in DB with ID " + (user == null ? null : user.getId()));
		return user;
	}

	public List<DbPrincipal> getGroupMembers(UserGroup group)
			throws ServiceException {
		PermissionUtil.checkPermission(PermissionUtil.MANAGE_USERGROUPS);
		// Members are copied into a new LinkedList instead of returning the DAO's collection
		// itself.
		return new LinkedList<DbPrincipal>(UserGroupDAO.getMembers(group, false));
	}

	public void addMember(UserGroup group, DbPrincipal member)
			throws ServiceException {
		// ignore if member is null
		if (member != null) {
			JpaSessionManager.manageTransaction();
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_USERGROUPS);
			// Both arguments are merged so the DAO works on entities attached to the current
			// entity manager; the merged copies replace the parameters and are the ones audited.
			group = JpaSessionManager.getEntityManager().merge(group);
			member = JpaSessionManager.getEntityManager().merge(member);
			UserGroupDAO.addMember(group, member);
			JpaSessionManager.commitTransaction();
			
			ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
	        HashMap map = new HashMap();
	        map.put(bundle.getString ("Audit.UserGroup"), group);
	        map.put(bundle.getString ("Audit.UserGroupMemberAdded"), member);
	        AuditManager.addAuditEntry (AuditConstant.USERGROUP_MEMBER_ADD, map);
		}
	}

	public void removeMember(UserGroup group, DbPrincipal deletingmembers)
			throws ServiceException {
		try{
			JpaSessionManager.manageTransaction();
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_USERGROUPS);
			group = JpaSessionManager.getEntityManager().merge(group);
			ResourceBundle bundle = ResourceManager.getInstance()
					.getServerMessage();
			Map auditMap = new HashMap();
			
			// The merged member is used for removal and audit, while the caller's detached object
			// stays available for cache eviction in the catch.
			DbPrincipal member = JpaSessionManager.getEntityManager().merge(deletingmembers);
			UserGroupDAO.removeMember(group, member);
			
			auditMap.put(bundle.getString("Audit.UserGroup"), group);
			auditMap.put(bundle.getString("Audit.UserGroupMemberRemoved"),
					member);	
			
			// Runs after the removal but before commit; if it or an earlier step throws
			// ServiceException, this method commits nothing and the catch evicts the cached
			// membership before rethrowing.
			AclUtil.checkAdminNotDeleted();
			JpaSessionManager.commitTransaction();
			AuditManager.addAuditEntry(
					AuditConstant.USERGROUP_MEMBER_DELETE, auditMap);
		} catch (ServiceException e) {
			// group is the merged instance if the merge had already run, otherwise the caller's
			// object.
			UserGroupDAO.evictCachedMembership(group, deletingmembers);
			throw e;
		}
	}

	public void addMembers(UserGroup group, List<DbPrincipal> member)
			throws ServiceException, RemoteException {
		//ignore if member is null
		if (member != null) {
			JpaSessionManager.manageTransaction();
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_USERGROUPS);
			group = JpaSessionManager.getEntityManager().merge(group);
			// Every member is merged and added in one transaction that is committed once after the
			// loop; an empty list still commits and writes an audit entry.
			for (DbPrincipal eachMember : member) {
				DbPrincipal member1 =  JpaSessionManager.getEntityManager().merge(eachMember);
				UserGroupDAO.addMember(group, member1);
			}
			JpaSessionManager.commitTransaction();
			
			ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
	        HashMap map = new HashMap();
	        map.put(bundle.getString ("Audit.UserGroup"), group);
	        // The whole list is stored under one key, so the audit entry holds the list rather
	        // than one entry per member.
	        map.put(bundle.getString ("Audit.UserGroupMemberAdded"), member);
	        AuditManager.addAuditEntry (AuditConstant.USERGROUP_MEMBER_ADD, map);
		}
	}

	public void removeMembers(UserGroup group, Collection<DbPrincipal> members)
			throws ServiceException {
		try{
			JpaSessionManager.manageTransaction();
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_USERGROUPS);
			group = JpaSessionManager.getEntityManager().merge(group);
			ResourceBundle bundle = ResourceManager.getInstance()
					.getServerMessage();
			Map auditMap = new HashMap();
			for (DbPrincipal member : members) {
				member = JpaSessionManager.getEntityManager().merge(member);
				UserGroupDAO.removeMember(group, member);
				// The map keeps one value per key, so each pass overwrites both entries: removing
				// A, B and C leaves only C under the removed-member label. An empty collection
				// leaves the map empty, yet the audit call is still made.
				auditMap.put(bundle.getString("Audit.UserGroup"), group);
				auditMap.put(bundle.getString("Audit.UserGroupMemberRemoved"),
						member);
			}

			AclUtil.checkAdminNotDeleted();
			JpaSessionManager.commitTransaction();
			AuditManager.addAuditEntry(
					AuditConstant.USERGROUP_MEMBER_DELETE, auditMap);
		} catch (ServiceException e) {
			// Eviction uses the caller's original objects, because the merged copies existed only
			// inside the loop variable.
			for (DbPrincipal member : members) {
				UserGroupDAO.evictCachedMembership(group, member);
			}
			throw e;
		}
	}

	public List<NTPrincipal> getNTPrincipals(String filter)
			throws ServiceException {
		List<NTPrincipal> ntUserList = null;
		try {
			ntUserList = new ArrayList<NTPrincipal>();
			// The principal array returned for the filter is copied into a new list; an
			// ADInterfaceException is rewrapped as ServiceException.
			Collections.addAll(ntUserList, NTPrincipalModule.getSitePrincipals(filter));
			log.debug("Found " + ntUserList.size() + " NT principals for filter " + filter);
		} catch (ADInterfaceException adie) {
			throw new ServiceException(adie);
		}
		return ntUserList;
	}
	
	public List<NTUser> checkNames(String[] names) throws ServiceException {
		List<NTUser> ntUserList = new ArrayList<NTUser>();
		try {
			// Each name is checked in one directory call and the returned NTUser array is copied
			// into the list.
			Collections.addAll(ntUserList, NTPrincipalModule.checkNames(names));
		} catch (SPLoginInterfaceException spLoginEx) {
			log.error(spLoginEx.getMessage(), spLoginEx);
			throw new ServiceException(spLoginEx);
		}
		return ntUserList;
	}

	/**
     * publish AclChange event.
     * 
     * @throws ServiceException
     */
    protected static void notifyAclChange() throws ServiceException {
        // tell all instances that the ACLs have changed
        JMSSender jmsSender = LocalServiceFacade.getServiceFacade()
                .getJMSSender();

        try {
            // AclChange.ALL is published to the topic/AclChange topic; naming and JMS failures are
            // both rewrapped as ServiceException.
            jmsSender.sendObjectMessage("topic/AclChange",
                    AclChange.ALL);
        } catch (NamingException e) {
            throw new ServiceException(e);
        } catch (JMSException e) {
            throw new ServiceException(e);
        }
    }	
	
    
    public List<User> getAllUsers() throws ServiceException {
    	List<User> users = UserDAO.getAll();
    	return users;
    }
    
    public void updateUsers(List<User> users) throws ServiceException {
    	JpaSessionManager.manageTransaction();
    	// All updates share one transaction, and the commit is reached only when every update
    	// returns normally.
    	for(User user : users) {
    		UserDAO.update(user);
    	}
    	JpaSessionManager.commitTransaction();
    }
    
    public void updateUser(User user) throws ServiceException {
    	JpaSessionManager.manageTransaction();
    	UserDAO.update(user);
    	JpaSessionManager.commitTransaction();
    }

    public void setDeleted(User user, Boolean deleted) throws ServiceException {
        try {
            // Only the argument's SID is used: the user is re-read by SID, and that stored
            // instance is flagged, saved and audited.
            String sid = user.getSID();
            JpaSessionManager.manageTransaction();
            user = UserDAO.findBySID (sid);
            user.setDeleted(deleted);
            UserDAO.update (user);
            JpaSessionManager.commitTransaction();

            ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
            HashMap map = new HashMap();
            // The same userDeleted label and DELETE_USER constant are used whether deleted is true
            // or false.
            map.put(bundle.getString ("Audit.General.userDeleted"), user);
            AuditManager.addAuditEntry (AuditConstant.DELETE_USER, map);

            log.debug("User Updated : " + user);
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage(
                    "UserDAO.Exception"), e);
        }
    }
    
    
    public List<User> getUserInfoFromAD(List<User> userList, String userName, char[] password) throws ServiceException {
    	// creating client config setting object on the fly
    	ADConfigSetting configSetting = new ADConfigSetting(userName,password,"","".toCharArray(),"", Integer.valueOf(0));
    	
        // create AD user objects
        Vector<ADUser> aDUsersList = new Vector<ADUser>();
        // One ADUser is built per input user in the same order, so index i in both lists refers to
        // the same person.
        for(int g =0; g<userList.size(); g++) {
        	
        	User userInfo = userList.get(g);
            String strUserName  = userInfo.getName();
            String strLoginDomain = userInfo.getDomain();
    		
        	// A name that already contains a backslash is sent with an empty domain. For example,
        	// name DOM\ann with domain DOM becomes an ADUser with domain "", while name ann keeps
        	// domain DOM.
        	if( !(strUserName.indexOf("\\") < 0)) {
        		strLoginDomain = "";
        	}
        	
        	ADUser obj = new ADUser(strUserName, "", "","", strLoginDomain, "",  "", "", 0);
        	aDUsersList.add(obj);
        }
        
        ADInterface adi = ADInterface.getInstance();
        // If the directory interface cannot be obtained, the method returns null instead of the
        // list.
        if(adi == null) {        
            log.error("There is a problem in loading ADInterface.dll or initializing it!");
            return null;
        }
        
        try {
            // The loop below reads the e-mail addresses back from these same ADUser objects after
            // this call.
            adi.getUserEmail(aDUsersList, configSetting);
        } catch (ADInterfaceException e) {
        	log.error(e.getMessage(), e);
        	throw e;
        }
        
        // setting the email address of a user.
        for(int i =0; i<aDUsersList.size(); i++) {
        	
        	ADUser obj = aDUsersList.get(i);
        	User userInfo = userList.get(i);
        	// An address is copied only when the names still match at that index and the address
        	// is non-empty, so an existing e-mail is never blanked.
        	if(userInfo.getName().equals(obj.getUserName())) {
            	String email = obj.getEmail();
            	if (log.isDebugEnabled()) {
    				log.debug("Email found through AD for " + userInfo.getName() + ":" + email);
    			}
            	if (!StringUtil
    					.isNullOrEmpty(email)) {
    				userInfo.setEmail(email);
    				// The caller's list itself is modified and then returned.
    				userList.set(i, userInfo);
    			}
        	}
        }
        
		return userList;
    }
    
    
    public Collection getAllUsersWithoutIssInternalSystemUser() throws ServiceException, RemoteException {
    	return UserDAO.getAllWithoutIssInternalSystemUser();
    }

	public DbPrincipal getUser(Integer id) throws ServiceException,
			RemoteException {
		return UserDAO.get(id);
	}

	public DbPrincipal getUserGroup(Integer id) throws ServiceException,
			RemoteException {
		return UserGroupDAO.get(id);
	}

	public DbPrincipal getNTGroup(Integer id) throws ServiceException,
			RemoteException {
		return NTGroupDAO.get(id);
	}

	public List<User> getAllUsersWithEmailAddresses() throws ServiceException,
			RemoteException {
		return UserDAO.getAllUsersWithEmailAddresses();
	}
    
}
