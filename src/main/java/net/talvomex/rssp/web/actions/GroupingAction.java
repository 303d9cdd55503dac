/*
 * Serves a Java-serialized request and reply for the group tree. execute checks the session, then
 * either reads one serialized command from the request body and writes back a serialized reply, or
 * drains the body and writes the string "invalidSession". Incoming objects pass a class filter
 * that admits only Integer and its superclass Number. processClientRequest maps the integer to a
 * reply. Fetching the tree stores it in the session under "groupTree" and sets "currentGroup" to
 * its root when no group is set yet.
 */
package net.talvomex.rssp.web.actions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.web.WebConstants;
import net.talvomex.util.BundleException;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GroupingAction extends Action {

    protected Logger logCategory = Logger.getLogger(this.getClass().getName());


    /**
     * Returns null because the reply has already been written to the response stream, which tells
     * Struts not to forward anywhere. Every failure, checked or not, is logged and rethrown
     * wrapped in a ServletException.
     */
    public final ActionForward execute(ActionMapping mapping,
			 ActionForm form,
			 HttpServletRequest request,
			 HttpServletResponse response)
	throws Exception {

	logCategory.debug("GroupingAction.execute()");

	try {                
	    if (isValidSession(request)) {
		handleClientRequest(request, response);
	    } else {
		handleInvalidSession(request, response);
	    }
	}
	catch (IOException ioe) {
	    logCategory.error("Caught IOException in GroupingAction.execute: message="+ioe.getMessage());
	    throw new ServletException("GroupingAction.execute caught exception: ", ioe);

	}
	catch (ClassNotFoundException cne) {
	    logCategory.error("Caught ClassNotFoundException in GroupingAction.execute: message="+cne.getMessage());
	    throw new ServletException("GroupingAction.execute caught exception: ", cne);
	}
	catch (BundleException be) {
	    logCategory.error("Caught BundleException in GroupingAction.execute: message="+be.getMessage());
	    throw new ServletException("GroupingAction.execute caught exception: ", be);
	}
	catch (Throwable t)
	    {
	         logCategory.error("Caught exception in GroupingAction.execute: message="+t.getMessage());
		 if (t.getCause() != null)
		     t.getCause().printStackTrace();
	      throw new ServletException("GroupingAction.execute caught exception: ", t);
	    }

	return null;

    }


    /**
     * The ObjectInputStream constructor reads the serialization header first, so the client must
     * send a valid stream. The rest of the body is then read in 1 KB chunks until end of stream,
     * and only after that is the string marker written back.
     */
    private void handleInvalidSession(HttpServletRequest request,
				      HttpServletResponse response)
	throws Exception, ClassNotFoundException, BundleException {

	logCategory.debug("GroupingAction.handleInvalidSession");

	ObjectInputStream ois = null;
	ObjectOutputStream oos = null;

	try {

	    // consume the client's request object
	    ois = new ObjectInputStream(request.getInputStream());
	    InputStream in = request.getInputStream();
	    byte[] buf = new byte[1024];
	    while (in.read(buf) != -1) {
	    }
	}
	finally {
	    ois.close();
	}

	Object outObject = "invalidSession";

	try {

	    oos = new ObjectOutputStream(response.getOutputStream());

	    oos.writeObject(outObject);
	    oos.flush();
	}
	finally {

	    oos.close();
	}
    }

  /**
   * A session counts as valid when it holds a logged-in "WebUser", or when the request itself, not
   * the session, carries a "refid" attribute.
   */
  private boolean isValidSession(HttpServletRequest request) {

      HttpSession session = request.getSession();

      if (session != null && session.getAttribute("WebUser") != null)
	return true;

      if(session != null && request.getAttribute("refid")!=null)
    	  return true;

      return false;
  }


  private void handleClientRequest(HttpServletRequest request,
				   HttpServletResponse response)
	throws IOException, ClassNotFoundException, LocalizedException {

	logCategory.debug("GroupingAction.handleClientRequest");

	ObjectInputStream ois = null;
	ObjectOutputStream oos = null;

	// Read in the object from the request and close ois

	ois = new ObjectInputStream(request.getInputStream()) {
	    // Every class descriptor in the stream is resolved here, so readObject throws
	    // InvalidClassException for any type but these two. Number must be allowed because a
	    // serialized Integer also carries its superclass descriptor.
	    protected Class resolveClass(ObjectStreamClass desc)
		throws IOException, ClassNotFoundException {
		String name = desc.getName();
		if (!"java.lang.Integer".equals(name) && !"java.lang.Number".equals(name))
		    throw new InvalidClassException(name, "Unexpected class");
		return super.resolveClass(desc);
	    }
	};
	Object inObject = ois.readObject();
	ois.close();

	// Process object and send response

	Object outObject = processClientRequest(inObject, request);
	oos = new ObjectOutputStream(response.getOutputStream());
	oos.writeObject(outObject);
	oos.flush();
	oos.close();
  }


  /**
   * Unknown codes and non-Integer input fall through to null, which is still written back as a
   * serialized null. Both tree codes pass false, so the tree is reloaded rather than taken from
   * the session.
   */
  private Object processClientRequest(Object inObject,
				      HttpServletRequest request)
	throws LocalizedException {

	if (inObject instanceof Integer) {

	    switch(((Integer)inObject).intValue()) {

	    case WebConstants.ACTION_GET_GROUP_TREE:
	    case WebConstants.ACTION_REFRESH_GROUP_TREE:

		return processGetTreeAction(request, false);

	    }

	}

	return null;
  }


  private Object processGetTreeAction(HttpServletRequest request,
                                      boolean useCachedTreeIfAvailable)
	throws LocalizedException {

        HttpSession session = request.getSession();
        User user = (User)session.getAttribute("WebUser");
        Tree cachedGroupTree = (Tree)session.getAttribute("groupTree");

        // With the flag false the tree is fetched for the session user every time. An existing
        // "currentGroup" is kept, so a refresh does not reset the user's selection.
        if ( !useCachedTreeIfAvailable  ||  cachedGroupTree == null)
        {
            GroupTreeCacheManager groupMgr = GroupTreeCacheManager.getInstance();
            cachedGroupTree = groupMgr.getGroupTreeWeb(user);

           session.setAttribute("groupTree",cachedGroupTree);

           if( null == session.getAttribute("currentGroup") )
           {
              session.setAttribute( "currentGroup" , cachedGroupTree.getRoot() );
           }
        }

        debugPrint(cachedGroupTree);

        return cachedGroupTree;

  }


  /**
   * Walks the whole tree and logs each group name at debug level; the iteration runs even when
   * debug logging is off.
   */
  private void debugPrint(Tree cachedGroupTree)
  {
    Iterator groups = cachedGroupTree.iterator();

    while(groups.hasNext())
    {
        Group group = (Group)groups.next();
        logCategory.debug("Group Name = " + group.getName());
    }
  }





}
