/*
 * Remote lookup of dashboard users and the current user, plus a call named updateDatabaseUserList.
 * Each method declares both ServiceException and RemoteException.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.RemoteException;
import java.util.Collection;

import net.talvomex.rssp.entity.dash.User;

public interface UserService
     extends
	   java.rmi.Remote 
{
	/**
	 * The two get overloads find a User either by username and group name or by an int id.
	 */
	public 
	User get(String username,String groupname)
	     throws
	         ServiceException, RemoteException;
	public 
	User get(int userID)
	     throws
	         ServiceException, RemoteException;
	/**
	 * Returns a raw Collection, so the element type is not fixed by this signature.
	 */
	public 
	Collection getAll()
	     throws
	         ServiceException, RemoteException;
    public
    User getCurrentUser()
            throws
            ServiceException, RemoteException;
	public 
	void updateDatabaseUserList()
	    throws
	        RemoteException, ServiceException;
}
