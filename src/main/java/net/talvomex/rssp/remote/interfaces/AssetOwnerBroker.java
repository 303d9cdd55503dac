/*
 * Remote contract for asset owner records: listing them with find, creating, updating and deleting
 * them, and resolving a host string to its InetAddress array.
 */
package net.talvomex.rssp.remote.interfaces;

import java.net.InetAddress;
import java.rmi.Remote;
import java.util.List;

import net.talvomex.rssp.entity.AssetOwner;

public interface AssetOwnerBroker extends Remote {	
	public List find() throws ServiceException;	
	public AssetOwner create(AssetOwner aDataObject) throws ServiceException;
	public void update(AssetOwner aDataObject) throws ServiceException;
	public void delete(AssetOwner aDataObject) throws ServiceException;	
	
	public InetAddress[] getAddresses(String aHost)	throws ServiceException;
}
