package net.talvomex.rssp.web.actions;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.entity.exceptions.AnalysisDataStoreException;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.server.AnalysisManager;
import net.talvomex.rssp.web.SessionTimeoutException;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action reads a serialized column name from the request and returns
 * the filter dimension values for that column.
 * This handles one column name at a time.
 *  
 */
public class AdvancedFilterValuesAction extends SessionValidatingAction {

	protected final static Logger logCategory = Logger
			.getLogger(AdvancedFilterValuesAction.class);

	/**
	 * For an invalid session executeBody answers with a serialized SessionTimeoutException
	 * instead of a redirect, since the client reads Java objects.
	 */
	protected boolean isValidSession(HttpServletRequest request) {
		// Always true so executeBody still runs and can reply in the serialized form the client
		// expects.
		return true;
	}

	public ActionForward executeBody(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		logCategory.debug("AdvancedFilterValuesAction.executeBody()");
		if (!super.isValidSession(request)) {
			// The client receives the exception object as the reply body, not an HTTP error.
			sessionExpired(response);
			return null;
		}

		try {
			handleClientRequest(request,response);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Every failure, including a refused class or a bad stream, reaches the container as a
			// ServletException.
			throw new ServletException("AdvancedFilterValuesAction caught exception: ",e1);
		}

		return null;
	}

	private void handleClientRequest(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ClassNotFoundException, LocalizedException {
		// The request body is one Java-serialized String, the column name.
		ObjectInputStream ois = new ObjectInputStream(request.getInputStream()) {
			// Only a String column name is expected; refuse any other serialized class.
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Class names are compared exactly; any other type stops deserialization before
				// the class is loaded.
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in request");
				}
				return super.resolveClass(desc);
			}
		};
		Object request1 = ois.readObject();

		Object reply = getValuesByDimension((String) request1);
		
		writeObject(response, reply);
	}

	private void writeObject(HttpServletResponse response, Object reply) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(response
				.getOutputStream());
		oos.writeObject(reply);
		oos.flush();
		// Closing the stream also closes the response output, so only one object can be written
		// per response.
		oos.close();
	}

	private ArrayList getValuesByDimension(String column) throws AnalysisDataStoreException {
		AnalysisManager analysisManager = WebManagerSingletonAccessor
				.getInstance().getAnalysisManager();
		// -1 is passed as the second argument to readValuesByDimension.
		return analysisManager.readValuesByDimension(column,new Integer(-1));
	}

	/**
	 * Sends a SessionTimeoutException to the client.
	 */
	private void sessionExpired(HttpServletResponse response)
	throws IOException {
		SessionTimeoutException e = new SessionTimeoutException(
		"Session inactivity has exceeded the allowed time.  The session has expired.");
		writeObject(response,e);
	}
}
