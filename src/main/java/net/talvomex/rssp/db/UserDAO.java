/*
 * Looks up, lists and writes User entities through the JPA entity manager that JpaSessionManager
 * supplies. Every failure except a missing single result is wrapped in a DBSException with the
 * UserDAO.Exception message. No transaction is begun or committed here, so writes take effect only
 * within the caller's transaction.
 */
package net.talvomex.rssp.db;

import java.util.List;

import javax.persistence.NoResultException;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

public class UserDAO
{	
	private static final Logger log = Logger.getLogger( UserDAO.class );
	
	
	/**
	 * Given a unique domain and login combination, find the user with
	 * that domain and login.
	 * <p>
	 * Since domain and login are supposed to be unique, this routine
	 * should return either null (no user found) or a single user. 
	 * 
	 * @return null or single User
	 * @throws DBSException 
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static User findByDomainLogin( String domain, String login ) throws DBSException
	{
		try
		{
			// If more than one user matches, getSingleResult throws NonUniqueResultException. The
			// generic catch turns that into a DBSException, not null.
			return (User) JpaSessionManager.getEntityManager()
				.createQuery("Select user from User user where user.domain= :domain and user.login= :login")
				.setParameter( "domain", domain )
				.setParameter( "login", login )
				.getSingleResult();
		}
		catch (NoResultException nrex)
		{
			// This is ok
			return null;
		}
		catch (Exception ex)
		{
			throw new DBSException( new LocalizedMessage("UserDAO.Exception"), ex  );
		}
	}

	/**
	 * Returns null when no user has this sID, and throws a DBSException when several users do.
	 */
	@SuppressWarnings("unchecked")
	public static User findBySID( String sid ) throws DBSException
	{
		try
		{
			return (User) JpaSessionManager.getEntityManager()
				.createQuery("Select u from User u where u.sID= :sid")
				.setParameter( "sid", sid )
				.getSingleResult();
		}
		catch (NoResultException nrex)
		{
			// This is ok
			return null;
		}
		catch (Exception ex)
		{
			throw new DBSException( new LocalizedMessage("UserDAO.Exception"), ex  );
		}
	}
	
	public static User get( int id ) throws DBSException
	{
		try
		{
			// find returns null for an unknown id instead of throwing, so the null reaches the
			// caller directly.
			return JpaSessionManager.getEntityManager().find( User.class, id );
		}
		catch (NoResultException nrex)
		{
			// This is ok
			return null;
		}
		catch (Exception ex)
		{
			throw new DBSException( new LocalizedMessage("UserDAO.Exception"), ex  );
		}
	}
	
	/**
	 * Returns every user, including deleted ones, sorted by domain and then by login.
	 */
	@SuppressWarnings({ "unchecked", "unchecked" })
	public static List<User> getAll() throws DBSException
	{
		try
		{
			return JpaSessionManager.getEntityManager()
				.createQuery("Select user from User user order by user.domain ASC, user.login ASC")
				.getResultList();
		}
		catch (Exception ex)
		{
			throw new DBSException( new LocalizedMessage("UserDAO.Exception"), ex  );
		}
	}

	/**
	 * merge returns a managed copy, and that copy is what this method returns. The instance the
	 * caller passed in stays detached, so later changes must go to the returned object.
	 */
	public static User update( User user ) throws DBSException
	{
		try
		{
			user = JpaSessionManager.getEntityManager().merge( user );
			
			log.debug( "User updated : " + user );
			
			return user;
		}
		catch (Exception ex)
		{
			throw new DBSException( new LocalizedMessage("UserDAO.Exception"), ex  );
		}
	}
	
	/**
	 * persist makes the given instance itself managed, so the returned object is the same one the
	 * caller passed in.
	 */
	public static User save( User user ) throws DBSException
	{
		try
		{
			JpaSessionManager.getEntityManager().persist( user );
			
			log.debug( "User created : " + user );
			
			return user;
		}
		catch (Exception ex)
		{
			throw new DBSException( new LocalizedMessage("UserDAO.Exception"), ex  );
		}
	}
	
	/**
	 * remove needs a managed entity. A detached User causes an IllegalArgumentException, which
	 * becomes a DBSException.
	 */
	public static void delete( User user ) throws DBSException
	{
		try
		{
			JpaSessionManager.getEntityManager().remove( user );
			
			log.debug( "User deleted : " + user );
			
		}
		catch (Exception ex)
		{
			throw new DBSException( new LocalizedMessage("UserDAO.Exception"), ex  );
		}
	}
	
	/**
	 * This method is used to retrieve all non-deleted users other than
	 * the internal system, auto ticketing and central response users.
	 *
	 */
	@SuppressWarnings( "unchecked" )
	public static List<User> getAllWithoutIssInternalSystemUser() throws DBSException
	{
		try
		{
			// The three service accounts are excluded by login alone, so a user in any domain with
			// one of those logins is left out too. Deleted is compared against the string '0'.
			return JpaSessionManager.getEntityManager()
			.createQuery("Select user from User user where ( NOT user.login = :internal) and (NOT user.login = :ticketing) and (NOT user.login = :central) and "
					+ "(user.deleted = '0') Order by user.domain asc, user.login ASC")
			.setParameter( "internal", "Internal System" )
			.setParameter( "ticketing", "Auto Ticketing" )
			.setParameter( "central", "Central Response" )
			.getResultList();
		}
		catch (Exception ex)
		{
			throw new DBSException( new LocalizedMessage("UserDAO.Exception"), ex  );
		}	
	}
	
	@SuppressWarnings({ "unchecked", "unchecked" })
	public static List<User> getAllUsersWithEmailAddresses() throws DBSException
	{
		try
		{
			// NOT (a OR b OR c) excludes the same three logins as the query above. An empty-string
			// email is not null, so a user with one is still included.
			return JpaSessionManager.getEntityManager()
			.createQuery("Select user from User user where " +
					"NOT (user.login = :internal OR user.login = :ticketing OR user.login = :central) " +
					"AND (user.deleted = '0') " +
					"AND user.email IS NOT NULL  " +
					"Order by user.domain asc, user.login ASC")
			.setParameter( "internal", "Internal System" )
			.setParameter( "ticketing", "Auto Ticketing" )
			.setParameter( "central", "Central Response" )
			.getResultList();
		}
		catch (Exception ex)
		{
			throw new DBSException( new LocalizedMessage("UserDAO.Exception"), ex  );
		}
	}
	
	/**
	 * Calling equals on filterFunction means a null filter causes an exception, which the catch
	 * wraps as a DBSException. An unrecognised filter adds no condition and returns all users.
	 * Example: "adm" with StartsWith becomes the pattern "adm%". A % or _ inside searchString also
	 * acts as a wildcard in the LIKE forms.
	 */
	@SuppressWarnings("unchecked")
	public static List<User> findBySearchString( String searchString, String filterFunction )
	throws DBSException
	{
		try
		{
			QuickQuery query = new QuickQuery( User.class );
			
			if ( filterFunction.equals( "StartsWith" ))
			{
				query.where( "user.login LIKE ?", searchString + "%" );
			}
			else if ( filterFunction.equals( "EndsWith" ))
			{
				query.where( "user.login LIKE ?", "%" + searchString );
			}
			else if ( filterFunction.equals( "ExactMatch" ))
			{
				query.where( "user.login = ?", searchString );
			}
			else if ( filterFunction.equals( "Anywhere" ))
			{
				query.where( "user.login LIKE ?", "%" + searchString + "%" );
			}
			
			// The order calls are added in sequence, so results are sorted by domain first and
			// then by login within each domain.
			query.orderBy( "user.domain ASC");
			query.orderBy( "user.login ASC");
		
			return query.toQuery( JpaSessionManager.getEntityManager() ).getResultList();
		}
		catch ( Exception ex )
		{
			throw new DBSException( new LocalizedMessage( "UserDAO.Exception" ), ex );
		}
	}
	
}
