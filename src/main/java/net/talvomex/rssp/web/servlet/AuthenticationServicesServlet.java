/*
 * Exposes an XML request and response endpoint over HTTP. The request body is parsed as XML and
 * handed to AuthenticationServiceProcessor.process, and the document it returns is written back as
 * UTF-8 text/xml with status 200. A POST is passed to doGet, so both methods behave the same.
 * Parse and processing failures are wrapped in ServletException, so the container produces the
 * error response.
 */
package net.talvomex.rssp.web.servlet;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.security.authenticationservices.AuthenticationServiceProcessor;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AuthenticationServicesServlet extends HttpServlet
{

	protected Logger logger = Logger.getLogger(getClass().getName());

	private static final String TEXT_XML = "text/xml";
	private static final String UTF8		 = "UTF-8";
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response)
			throws ServletException, IOException
	{
		// POST and GET share one path, so the request body is read as XML for both.
		doGet(request, response);
	}
	/**
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		try
		{
			logger.debug("doGet on request before parse");
			// A malformed body raises JDOMException here, before the processor is called.
			Document requestXml = createBuilder().build(request.getInputStream());
			logger.debug("doGet on request after parse");
			Document _Response =
				AuthenticationServiceProcessor.process(requestXml);
			logger.debug("doGet after getting response from AuthenticationServiceProcessor");
			String xml = XmlUtil.output(_Response);
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(TEXT_XML);
			// The bytes are encoded as UTF-8 explicitly, while the content type set above names no
			// charset.
			response.getOutputStream().write(xml.getBytes(UTF8));
			logger.debug("doGet after writing response");
		}
		catch (JDOMException e)
		{
			throw new ServletException(e);
		}
		catch (OperationFailedException e)
		{
			throw new ServletException(e);
		}
	}

	/**
	 * A new builder is made for each request. Its resolver answers every external entity or DTD
	 * reference with empty input, so nothing the document points to is fetched during parsing.
	 */
	private static SAXBuilder createBuilder()
	{
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new EntityResolver()
		{
			public InputSource resolveEntity(String publicId, String systemId)
			{
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}
	

}
