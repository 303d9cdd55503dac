/*
 * Declares remote management of user groups, their DbPrincipal members, NT groups and principals,
 * and users. Every method declares RemoteException as well as ServiceException, so callers handle
 * transport and service failures separately.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.NTGroup;
import net.talvomex.rssp.security.principal.NTPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.security.server.NTUser;

public interface PrincipalService extends Remote {
   public List<UserGroup> getUserGroups() throws ServiceException, RemoteException;

   /**
    * Narrows the list that getUserGroups returns by a filter string.
    */
   public List<UserGroup> searchUserGroups(String filter) throws
      ServiceException, RemoteException;

   public void removeUserGroup(UserGroup group) throws
      ServiceException, RemoteException;

   /**
    * Creates a group from a name and description and returns the created UserGroup.
    */
   public UserGroup addUserGroup(String authorityName, String description) throws
      ServiceException, RemoteException;

   public void updateUserGroup(UserGroup userGroup) throws
      ServiceException, RemoteException;

   /**
    * toNTGroup and toUser resolve a name to an NTGroup or a User.
    */
   public NTGroup toNTGroup(String name) throws ServiceException, RemoteException;

   public User toUser(String name) throws ServiceException, RemoteException;

   public List<DbPrincipal> getGroupMembers(UserGroup group) throws
      ServiceException, RemoteException;

   /**
    * Members are added and removed singly or in bulk; removeMembers takes any Collection, while
    * addMembers needs a List.
    */
   public void addMember(UserGroup userGroup,
                         DbPrincipal principal) throws
      ServiceException, RemoteException;

   public void removeMembers(UserGroup userGroup,
                             Collection<DbPrincipal> members) throws
      ServiceException, RemoteException;

   public void addMembers(UserGroup userGroup, List<DbPrincipal> members) throws
      ServiceException, RemoteException;

   public void removeMember(UserGroup userGroup,
                            DbPrincipal userGroupMember) throws
      ServiceException, RemoteException;

   public UserGroup findUserGroup(String name) throws ServiceException, RemoteException;

   public List<NTPrincipal> getNTPrincipals(String name) throws
      ServiceException, RemoteException;

   /**
    * Takes an array of names and returns the matching NTUser entries as a list.
    */
   public List<NTUser> checkNames(String[] names) throws
      ServiceException, RemoteException;

   public List<User> getAllUsers() throws ServiceException, RemoteException;

   public void updateUsers(List<User> users) throws
      ServiceException, RemoteException;

   public void updateUser(User user) throws ServiceException, RemoteException;

   /**
    * The Boolean flag sets or clears the deleted mark on the user.
    */
   public void setDeleted(User user, Boolean delete) throws
      ServiceException, RemoteException;

   /**
    * The password is a char array rather than a String, so the caller can overwrite it once the
    * call returns.
    */
   public List<User> getUserInfoFromAD(List<User> users, String login,
                                       char[] password) throws ServiceException,
      RemoteException;

   /**
    * Returns a raw Collection, so callers must cast its elements.
    */
   public Collection getAllUsersWithoutIssInternalSystemUser() throws
      ServiceException, RemoteException;
   
   /**
    * Looks up a principal by id; getUserGroup and getNTGroup do the same for groups.
    */
   public DbPrincipal getUser(
           Integer userId) throws ServiceException, RemoteException;

   /**
    * Cast non-existing instance as DbPrincipal in case there is an empty user group 
    * 
    * @param uGroupId
    * @return
    * @throws ServiceException
    * @throws RemoteException
    */
   public DbPrincipal getUserGroup(
           Integer uGroupId) throws ServiceException, RemoteException;
    /**
    * Cast non-existing instance as DbPrincipal in case there is an empty NTGroup 
    * 
    * @param ntGroupId
    * @return
    * @throws ServiceException
    * @throws RemoteException
    */  
    public DbPrincipal getNTGroup(Integer ntGroupId) throws ServiceException, RemoteException;
    
    /**
     * Returns User objects as a typed List, unlike the raw Collection above.
     */
    public List<User> getAllUsersWithEmailAddresses() throws ServiceException, RemoteException;


}
