/*
 * Fetches the group tree from the server by posting one serialized Integer to urlBase/actionType
 * and reading back one serialized object. initSource and resyncWithServer both run this exchange.
 * resyncWithServer first clears useCachedTreeIfAvailable, so that call and every later one ask for
 * a fresh tree. The result is kept in tree, which getTree returns; it stays null until a fetch
 * succeeds. A reply of "invalidSession" becomes InvalidSessionException, and any other reply that
 * is not a Tree becomes a ClassCastException, leaving the earlier tree in place.
 */
package net.talvomex.rssp.web.applet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;

/**
 * GroupDataSourceImpl <p/> An implementation of GroupDataSource,
 * which makes a connection to the server and retrieves the group structure
 * from it.
 * 
 */
public class GroupDataSourceImpl implements GroupDataSource
{

	private Tree tree;
	private String urlBase;
	private String actionType;
	/**
	 * True asks for the server's cached tree with code 10; after resyncWithServer sets it false,
	 * code 11 is sent on every call.
	 */
	private boolean useCachedTreeIfAvailable = true;
	private List sessionListeners = new ArrayList();

	/**
	 * 
	 * @param serverUrlBase The base path to the rssp server,
	 * @param serverActionType The expected type of action.
	 */
	public GroupDataSourceImpl(String serverUrlBase, String serverActionType)
	{
		urlBase = serverUrlBase;
		actionType = serverActionType;
	}

	public GroupDataSourceImpl(String serverUrlBase,
			String serverActionType,
			boolean useCachedTreeIfAvailable)
	{
		urlBase = serverUrlBase;
		actionType = serverActionType;
		this.useCachedTreeIfAvailable = useCachedTreeIfAvailable;
	}

	/**
	 * @see net.talvomex.rssp.web.applet.GroupDataSource#initSource()
	 */
	public void initSource() throws IOException,
	ClassNotFoundException, InvalidSessionException
	{
		syncGroupTreeFromServer();
	}

	/**
	 * @see net.talvomex.rssp.web.applet.GroupDataSource#getTree()
	 */
	public Tree getTree()
	{
		return tree;
	}

	/**
	 * @see net.talvomex.rssp.web.applet.GroupDataSource#resyncWithServer()
	 */
	public void resyncWithServer() throws IOException, ClassNotFoundException,
	InvalidSessionException
	{
		useCachedTreeIfAvailable = false;
		syncGroupTreeFromServer();

	}

	public void removeAppletSessionListeners()
	{
		for (int i = 0; i < sessionListeners.size(); i++)
		{
			sessionListeners.remove(i);
		}
	}

	/**
	 * syncGroupTreeFromServer() <p/>
	 * Makes a connection to the server to retrieve the group tree.
	 */
	private void syncGroupTreeFromServer() throws IOException, ClassNotFoundException,
	InvalidSessionException
	{
		URL url = new URL(urlBase + "/" + actionType);
		URLConnection uc = null;

		ObjectOutputStream objOut = null;
		ObjectInputStream objIn = null;
		InputStream in = null;

		Object result;

		try
		{
			uc = url.openConnection();

			uc.setDoOutput(true);
			uc.setDoInput(true);

			uc.setUseCaches(false);
			uc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

			objOut = new ObjectOutputStream(uc.getOutputStream());

			GroupTreeApplet.log("GroupDataSourceImpl.syncGroupTreeFromServer", "before synchronized");

			// The write and read run under the instance lock, so two fetches on this object don't
			// interleave their request and reply.
			synchronized (this)
			{
				GroupTreeApplet.log("GroupDataSourceImpl.syncGroupTreeFromServer", "writing objects");
				// 10 requests the cached tree, 11 forces a refresh
				objOut.writeObject(new Integer(useCachedTreeIfAvailable ? 10 : 11));
				objOut.flush();
				// Closing the output completes the request body before getInputStream sends it.
				objOut.close();

				GroupTreeApplet.log("GroupDataSourceImpl.syncGroupTreeFromServer", "reading objects");
				in = uc.getInputStream();
				objIn = new ObjectInputStream(in);

				result = objIn.readObject();
			}
			if (result instanceof String)
			{
				if (((String) result).equals("invalidSession"))
				{
					GroupTreeApplet.log("GroupDataSourceImpl.syncGroupTreeFromServer",
							"invalid session, reloading login page...");
					throw new InvalidSessionException();
				}
			}

			if (!(result instanceof Tree))
			{
				throw new ClassCastException("Server returned a mismatch object.");
			}

			// Assigned only after both checks pass.
			tree = (Tree) result;

			debugPrint(tree);
		}
		finally
		{
			if (objIn != null)
			{
				objIn.close();
			}
			if (in != null)
			{
				in.close();
			}
		}
	}

	/**
	 * Logs each group's name through GroupTreeApplet.log, one line per group, in the tree's
	 * iteration order.
	 */
	private void debugPrint(Tree tree)
	{
		GroupTreeApplet.log("GroupDataSourceImpl.debugPrint()", " - ");
		Iterator ir = tree.iterator();
		while (ir.hasNext())
		{
			Group group = (Group) ir.next();
			GroupTreeApplet.log("GroupDataSourceImpl.debugPrint()", "Group Name = "
					+ group.getName());
		}
	}
}
