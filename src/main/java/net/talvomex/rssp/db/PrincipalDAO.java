/*
 * Loads a DbPrincipal by primary key through the shared JPA entity manager, giving null when none
 * matches and wrapping any failure in a localized DBSException.
 */
package net.talvomex.rssp.db;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.principal.DbPrincipal;

public class PrincipalDAO {

	public static DbPrincipal get(Integer principalID) throws DBSException
	{
 		try
		{
		  	return JpaSessionManager.getEntityManager().find( DbPrincipal.class, principalID );
   		} 
		catch(Exception e)
		{
	  		throw new DBSException(new LocalizedMessage( "PrincipalDAO.Exception"), e);
		}
  	}
	
}
