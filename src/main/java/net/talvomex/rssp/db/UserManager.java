package net.talvomex.rssp.db;

import java.util.Collection;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;

/*
 *
 * Class to Save, Delete, Load User details
 *
 */


/**
 * @deprecated This class duplicates functionality of UserDAO.
 *
 */
@Deprecated
public class UserManager
{

    /**
     * Reads a User by domainName + loginName
     * @deprecated
     */
    public static User read (String userName, String userDomain) throws EntityNotFoundException, DataAccessException
    {
        try {
            User user = UserDAO.findByDomainLogin(userDomain, userName);
            // A missing user is reported as EntityNotFoundException, while database failures
            // become DataAccessException.
            if (user == null) throw new EntityNotFoundException(new LocalizedMessage("UserDAO.Exception"));
            else return user;
        } catch (DBSException e) {
            throw new DataAccessException(new LocalizedMessage("UserDAO.Exception"), e);
        }
    }

    /**
     * Returns a User by it's SID
     * @deprecated
     * @param Sid The SID to use
     * @return The user
     * @throws EntityNotFoundException
     * @throws DataAccessException
     */
    public static User read (String Sid) throws EntityNotFoundException, DataAccessException
    {
        try {
            User user = UserDAO.findBySID(Sid);
            if (user == null) throw new EntityNotFoundException(new LocalizedMessage("UserDAO.Exception"));
            else return user;
        } catch (DBSException e) {
            throw new DataAccessException(new LocalizedMessage("UserDAO.Exception"), e);
        }
    }

    /**
     * @deprecated
     */
    public static Collection readAll() throws EntityNotFoundException, DataAccessException
    {
        try {
            // Database errors are rethrown as DataAccessException; EntityNotFoundException is
            // declared but never thrown here.
            return UserDAO.getAll();
        } catch (DBSException e) {
            throw new DataAccessException(new LocalizedMessage("UserDAO.Exception"), e);        }
    }

    /**
     * @deprecated
     */
    public static User insert(User aUser) throws DataAccessException
    {
        try { 
            // This method runs its own transaction: commit on success, rollback only when the save
            // throws DBSException.
            JpaSessionManager.manageTransaction();
            User user = UserDAO.save(aUser);
            JpaSessionManager.commitTransaction();
            return user;
        } catch (DBSException e) {
                JpaSessionManager.rollbackTransaction();
                throw new DataAccessException(new LocalizedMessage("UserDAO.Exception"), e);
        }
    }

    /**
     * @deprecated
     * @param aUser User to update
     * @return The updated User
     * @throws DataAccessException
     */
    public static User update(User aUser) throws DataAccessException
    {
        try {
            // Unlike insert, no transaction is opened here; the caller's transaction, if any,
            // applies.
            return UserDAO.update(aUser);
        } catch (DBSException e) {
            throw new DataAccessException(new LocalizedMessage("UserDAO.Exception"), e);
        }

    }

    /**
     * Return a User by id
     * @deprecated 
     * @param id Id to search for
     * @return The User
     * @throws DataAccessException An error occured while attempting to communication with the database
     */
    public static User read(int id) throws DataAccessException
    {
        try {
            return UserDAO.get(id);
        } catch (DBSException e) {
            throw new DataAccessException(new LocalizedMessage("UserDAO.Exception"), e);
        }
    }
    /**
     * @deprecated
     * @param aUser    db user.
     * @throws DataAccessException
     */
    public static void  delete(User aUser) throws DataAccessException
    {
        try {
            UserDAO.delete(aUser);
        } catch (DBSException e) {
            throw new DataAccessException(new LocalizedMessage("UserDAO.Exception"), e);
        }
        
    }
}
