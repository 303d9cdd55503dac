/*
 * Remote call that takes an UpdatePackage of features and updates and returns an UpdatePackage,
 * plus an int query named getLastMessage.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;

import net.talvomex.rssp.entity.UpdatePackage;

public interface UpdateBroker extends Remote
{
	public UpdatePackage processUpdateList(UpdatePackage featuresAndUpdates) 
				throws ServiceException;

	public int getLastMessage() throws ServiceException;
}
