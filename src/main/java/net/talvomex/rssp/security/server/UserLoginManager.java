/*
 * Passes credential checks to NTLoginModule, then reconciles the returned principal with the
 * database. The user record is found by SID, created if absent, or given the new login name if it
 * changed. For NT users the group SIDs are resolved on each login and the group tree is walked.
 */
package net.talvomex.rssp.security.server;

import java.util.Iterator;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.NTGroupDAO;
import net.talvomex.rssp.db.UserDAO;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;

/**
 * Manager class used to log users in and to keep the matching {@link User}
 * records in the database.
 */
public class UserLoginManager
{

	
	public SiteProtectorUser userLogin(String userName, char[] password, int length) throws SPLoginInterfaceException
	{
		return NTLoginModule.userLogin(userName,password,length);
	}
	
	public User makeSureUserInDatabases(SiteProtectorUser user) throws DBSException
	{
		User currentUser = getUser(user);

		if (user instanceof NTUser)
		{
			NTUser ntUser = (NTUser) user;
			// The group set is replaced on every login, so memberships follow the most recent
			// login.
			currentUser.setNTGroups(NTGroupDAO.resolveSIDs(ntUser.getGroups()));
			primeGroups(currentUser);
		}
		
		return currentUser;
	}
	
	
	
	private User getUser(SiteProtectorUser user) throws DBSException
	{
		// The SID is the lookup key, so an account whose name changes keeps its existing record.
		User currentUser = UserDAO.findBySID(user.getSID());
		if (currentUser == null)
		{
			currentUser = UserDAO.save(new User (user.getName(), user.getDomain(), user.getSID()));
		}
		else
		{
			if (!currentUser.getName().equals(user.getName()))
			{
				currentUser.setLogin(user.getName());
				UserDAO.update(currentUser);
			}
		}
		return currentUser;
	}



	// Walks the group hierarchy so that lazily loaded groups get initialized.
	private static void primeGroups(DbPrincipal principal)
	{
		// Recursion descends through every level of groups; a group with no subgroups ends its
		// branch.
		for (Iterator groupIt = principal.getUserGroups().iterator(); groupIt.hasNext();
		)
		{
			DbPrincipal group = (UserGroup) groupIt.next();

			primeGroups(group);
		}
	}
}
