/*
 * Servlet used for its start-up hook: init builds a PackageInfoCollection, initializes it from the
 * servlet context and publishes it as the context attribute "PackageInfoCollection" for other
 * components to read.
 */
package net.talvomex.rssp.dmweb.servlets;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import net.talvomex.rssp.dmweb.beans.PackageInfoCollection;

public class Startup extends GenericServlet {
	public Startup() {
		super();
	}

	/**
	 * @see javax.servlet.GenericServlet#init(ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		ServletContext servletContext = config.getServletContext();

		PackageInfoCollection packageInfoCollection = new PackageInfoCollection();
		packageInfoCollection.initialize(servletContext);
		servletContext.setAttribute("PackageInfoCollection", packageInfoCollection);
	}

	/**
	 * @see javax.servlet.GenericServlet#destroy
	 */
	public void destroy() {
	}

	/**
	 * Requests are accepted but produce no output.
	 */
	public void service(ServletRequest req, ServletResponse res)
			throws ServletException, IOException {
	}
}
