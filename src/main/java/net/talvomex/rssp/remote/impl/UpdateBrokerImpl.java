/*
 * Runs each update request in a package through the worker that UpdateRequestMapper picks for it,
 * then attaches the queued update messages the caller has not yet seen. A request whose mapping or
 * execution throws becomes a FailedUpdateResult carrying the exception and the request, so one
 * failure does not stop the rest. Messages come from the shared UpdateMessageQueue instance
 * fetched in the constructor.
 */
package net.talvomex.rssp.remote.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.entity.FailedUpdateResult;
import net.talvomex.rssp.entity.UpdateMessage;
import net.talvomex.rssp.entity.UpdatePackage;
import net.talvomex.rssp.entity.UpdateRequest;
import net.talvomex.rssp.entity.UpdateResult;
import net.talvomex.rssp.entity.exceptions.UpdateProcessingException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.UpdateBroker;
import net.talvomex.rssp.server.updater.UpdateMessageQueue;
import net.talvomex.rssp.server.updater.UpdateRequestMapper;
import net.talvomex.rssp.server.updater.UpdateRequestWorker;
import net.talvomex.util.BundleException;

import org.apache.log4j.Logger;

public class UpdateBrokerImpl implements UpdateBroker {

	private Logger logCategory = null;
	protected UpdateMessageQueue theQueue;


	/**
	 * UpdateBrokerImpl default constructor.
	 * @throws  BundleException
	 */
	public UpdateBrokerImpl () throws BundleException
	{
		logCategory = Logger.getLogger(this.getClass().getName());
		if (logCategory.isInfoEnabled())
		{
			logCategory.info(new LocalizedMessage("UpdateBrokerImpl.UpdateBrokerInstantiated"));
		}
		theQueue = UpdateMessageQueue.getInstance();
	}

	public UpdatePackage processUpdateList(UpdatePackage updates)
	throws ServiceException {
		if (updates == null) {
			Object[] arrName = {"processUpdateList"};
			LocalizedMessage msg = new LocalizedMessage("Common.InvalidInput", arrName);
			UpdateProcessingException upe = new UpdateProcessingException(msg);
			logCategory.error(upe.toString());

			throw upe;
		}
		List requestList = updates.getRequestList();

		ArrayList resultList = new ArrayList();
		Iterator it = requestList.listIterator();
		UpdateRequest request = null;
		UpdateRequestWorker worker = null;
		UpdateResult result = null;

		while (it.hasNext()) {
			request = (UpdateRequest) it.next();

			if (logCategory.isDebugEnabled()) {
				logCategory.debug("UpdateBrokerImpl: preparing to execute request: " + request.getClass());
			}

			try {
				// Both worker lookup and execution sit inside the try, so a request with no worker
				// is also recorded as a failure.
				worker = UpdateRequestMapper.getUpdateRequestWorker(request);
				result = worker.execute(request);
				resultList.add(result);
			}
			catch (Exception e)
			{
				FailedUpdateResult failedResult = new FailedUpdateResult();
				failedResult.setException(e);
				failedResult.setRequest(request);
				resultList.add(failedResult);
			}

		}

		updates.setResultList(resultList);
		// The request list is cleared so the returned package carries only results, not the
		// requests that produced them.
		updates.setRequestList(null);
		// Attach new messages
		int lastMessage = updates.getLastMessageId();
		// A last id of -1 means nothing has been seen yet, so messages are fetched from id 0. A
		// caller that last saw id 7 instead gets messages from id 8 onward.
		if (lastMessage==-1) {
			lastMessage = 0;
		} else {
			lastMessage++;
		}
		List messages = theQueue.getMessagesFromId(lastMessage);
		// The last id advances to the id of the final message returned. With no new messages it
		// keeps the caller's value, which is still -1 if nothing was ever received.
		if (!messages.isEmpty())
		{
			UpdateMessage lastMessageFromQueue = (UpdateMessage) messages.get(messages.size()-1);
			lastMessage = lastMessageFromQueue.getMessageId();
			updates.setLastMessageId (lastMessage);
		}
		updates.setMessageList(messages);
		return updates;
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.remote.interfaces.UpdateBroker#getLastMessage()
	 */
	public int getLastMessage() {
		// Reports the queue's counter rather than the id of any message handed out.
		return theQueue.getQueueCounter();
	}

}
