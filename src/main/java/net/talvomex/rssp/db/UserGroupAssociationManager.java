package net.talvomex.rssp.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;

/**
 * Stored rows mean a user is excluded from a group, not that the user belongs to it. Each group's
 * user set holds everyone not excluded.
 */
public class UserGroupAssociationManager {
    private final static String	SP_ALL_USERS_GROUPS				= "iss_GetAllUsersGroups";
    private final static String	SP_ADD_USER_GROUP_PAIR			= "iss_addusersgroups";
    private final static String	SP_DELETE_USERS_GROUPS_BY_GROUP	= "iss_deleteusersgroupsbygroup";

    private final static String	DB_COL_GROUP_ID				= "GroupID";
    private final static String	DB_COL_USER_ID					= "PrincipalID";

    /**
     * Each CallableStatementOption is shared across threads. Setting arguments and executing must
     * stay inside one synchronized block on it, or concurrent callers overwrite each other's
     * arguments.
     */
    private static final CallableStatementOption csoUsersGroups = new CallableStatementOption(SP_ALL_USERS_GROUPS);
    private static final CallableStatementOption csoAddUserPair = new CallableStatementOption(SP_ADD_USER_GROUP_PAIR);
    private static final CallableStatementOption csoDeleteUsersGroupsByGroup = new CallableStatementOption(SP_DELETE_USERS_GROUPS_BY_GROUP);

    /**
     * Takes a Tree and a User filters the Tree down to only 
     * the structure the the User would be able to see
     * if the User is null, the User is assumed to be an administrator
     * and will see the entire Tree structure
     * @param tree - the Tree of Groups before the relavent data
     *               is populated
     * @param currentUser - the User for which the Tree will be 
     *                      created for, if null the user is assumed
     *                      to be an administrator
     * @throws DataAccessException
     * @throws EntityNotFoundException
     */
    public static void populateUsersForTree(Tree tree, User currentUser) throws DataAccessException, EntityNotFoundException{
        // Fetch all users
        Collection users = UserManager.readAll();
        Iterator allUsers = users.iterator();
        HashMap idToUser = new HashMap();
        while(allUsers.hasNext()){
            User user = (User)allUsers.next();
            idToUser.put(new Integer(user.getId().intValue()), user);
        }
        Iterator i = tree.iterator();
        while(i.hasNext()){
            Group current = (Group) i.next();
            // Ensure that all users are added for all groups
            current.clearUsers();
            current.addAllUsers(users);
        }		
        boolean bIsAdmin = false;
        if(currentUser == null){
            bIsAdmin = true;
        }
        User user = null;
        // Get all Users to Groups mapings
		DBResultSet dbrs = null;
		
		// Now retrieve the values from the request
		ArrayList resultsList;
		synchronized(csoUsersGroups)
		{
			resultsList = DBAccessManager.execute(csoUsersGroups );
		}
		
		// Anything other than exactly one result set is reported as EntityNotFoundException.
		if ( resultsList.size() == 1 && resultsList.get(0) instanceof DBResultSet )
		{
			dbrs = (DBResultSet) resultsList.get(0);
		
	        Group group = null;
	        for(int rowIndex = 0; rowIndex < dbrs.numRows(); rowIndex++){
	            // Lookup information from DB
	            user = (User)idToUser.get( new Integer( dbrs.getInt(DB_COL_USER_ID) ));
	            group = tree.get( new Integer( dbrs.getInt(DB_COL_GROUP_ID) ));
	            if(group == null){
	                // The cursor must advance in both branches, because the loop counts rows by
	                // index while values are read from the current row.
	                dbrs.next();
	                // The Group is not in the tree, so we must
	                // simply ignore the record.
	            }else{
	                int userID = dbrs.getInt(DB_COL_USER_ID);
	                // Root groups are never removed from the tree. They only lose the user.
	                if(!bIsAdmin && (userID == currentUser.getId().intValue()) && group.isRoot() == false){
	                    // Non admin users don't see the groups they are excluded from
	                    // Note: root groups are never removed.
	                    tree.remove(group);
	                }else{
	                    // Otherwise exclude the user from the group
	                    group.removeUser(user);
	                }
	                dbrs.next();
	            }
	        }
		}
		else 
		{
			throw new EntityNotFoundException( csoUsersGroups.getName(), Collections.EMPTY_LIST );
		}
    }
    
    /**
     * Delete all associations in the DB that reference Group group
     * @param group - the group whose associations are deleted from the DB
     * @throws EntityNotFoundException
     * @throws DataAccessException
     */
    public static void deleteGroupAssociations(Group group) throws EntityNotFoundException, DataAccessException{
        ArrayList args = new ArrayList();
        args.add(new CallableStatementArgument(Types.INTEGER, group.getId()));
        synchronized(csoDeleteUsersGroupsByGroup)
        {
        	csoDeleteUsersGroupsByGroup.setArgs(args);
        	DBAccessManager.executeUpdate(csoDeleteUsersGroupsByGroup );
        }
    }
    
    /**
     * This method will delete all associations of a group, and re-add one
     * association, with the group id and the users id, for each user that is
     * not in the group's user set. <br>
     * This method has the limitation that all users associations to the Group
     * will be lost if an exception is thrown.  I believe this is an acceptible risk
     * and hope that anyone using this method realizes that.
     * 
     * @param group - the group that all associations will be re-added to
     * @throws EntityNotFoundException
     * @throws DataAccessException
     */
    public static void updateUserGroupAssociation(Group group) throws EntityNotFoundException, DataAccessException {
        // Delete all associations of the group
        deleteGroupAssociations(group);
        ArrayList args = new ArrayList();
        Iterator allUsers = UserManager.readAll().iterator();
        // Re-add only the users that are not in the set
        while(allUsers.hasNext()){
            User user = (User)allUsers.next();
            Set userSet = group.getUsers();
            // Only users missing from the group's set are written, which keeps the stored
            // exclusion rows consistent with populateUsersForTree.
            if(!userSet.contains(user)){
                args.add(new CallableStatementArgument(Types.INTEGER, new Integer(user.getId().intValue())));
                args.add(new CallableStatementArgument(Types.INTEGER, group.getId()));
                synchronized(csoAddUserPair)
                {
                	csoAddUserPair.setArgs(args);
                	DBAccessManager.executeUpdate(csoAddUserPair );
                }
                // Each user/group pair is sent separately, so the list must be emptied before the
                // next pair is appended.
                args.clear();
            }
        }
        
    }
}
