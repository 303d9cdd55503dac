/*
 * Answers entitlement queries in plain text for both GET and POST. It reads the method and four
 * product parameters, looks up the entitlement broker in the server registry, and prints the
 * broker's answer when the method is use or update. Any exception from the check is logged
 * together with the parameters and returned as a 500.
 */
package net.talvomex.rssp.web.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.licensing.EntitlementManagerBroker;
import net.talvomex.rssp.server.geronimo.GeronimoUtils;

import org.apache.log4j.Logger;

public class OneTrustLicensingServlet extends HttpServlet {

	private static Logger log = Logger.getLogger(OneTrustLicensingServlet.class);

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		// Get the response writer (a servlet stream)
		response.setContentType("text/plain");
		PrintWriter out = response.getWriter();

		// Get the request params
		String method = request.getParameter("method");
		String productType = request.getParameter("productType");
		String modelType = request.getParameter("modelType");
		String moduleType = request.getParameter("moduleType");
		String licensingModelString = request.getParameter("licensingModel");
		// A missing or non-numeric licensingModel throws NumberFormatException here, before the
		// try, so this servlet does not log it.
		Integer licensingModel = new Integer(licensingModelString);

		// Get the entitlement manager from the Geronimo registry
		EntitlementManagerBroker broker = (EntitlementManagerBroker) GeronimoUtils
				.lookupRMIInternal("EntitlementManagerBroker");

		try {
			// Get the information we want
			if (method.compareToIgnoreCase("use") == 0) {
				out.print(broker.isEntitledToUse(productType, modelType, moduleType, licensingModel.intValue()));
			}

			if (method.compareToIgnoreCase("update") == 0) {
				out.print(broker.isEntitledToUpdate(productType, modelType, moduleType, licensingModel.intValue()));
			}
		} catch (Exception e) {
			log.error(MessageFormat
					.format(
							"IsEntitled Servlet: Operation failed [method: {0}, productType: {1}, modelType: {2}, moduleType: {3}, licensingModel: {4}]",
							method, productType, modelType, moduleType, licensingModel));
			log.error(MessageFormat.format("IsEntitled Servlet: {0}", e.getMessage()), e);

			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());

		}
	}
}
