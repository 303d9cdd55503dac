/*
 * Writes debug-level Log4J traces of servlet requests and responses, and does no work unless debug
 * logging is enabled.
 */
package net.talvomex.rssp.server.policy.servlet;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The Class ServletDiagnostics.
 */
public class ServletDiagnostics
	{
		private static final org.apache.log4j.Logger logger = Logger.getLogger( ServletDiagnostics.class);

		/**
		 * Log.
		 * 
		 * @param request
		 *            the request
		 */
		public static void log( HttpServletRequest request)
			{
				if (logger.isDebugEnabled())
					{
						// A missing query string is formatted as the text null, so a request might
						// appear as "GET /x?null".
						logger.debug(String.format("%s %s?%s", request.getMethod(), request.getRequestURI(), request.getQueryString()));
						for (Enumeration<?> headerNames = request.getHeaderNames(); headerNames.hasMoreElements();)
							{
								String name = headerNames.nextElement().toString();
								String value = request.getHeader(name);
								// Mask credentials before logging.
								if ("Cookie".equalsIgnoreCase(name))
									{
										// Keeps the first 14 characters (the length of sdds_auth
										// plus 5). For example, "sdds_auth=abcdef123" logs as
										// "sdds_auth=abcd...", while a shorter cookie is kept
										// whole with "..." appended.
										value = value.substring(0, Math.min(value.length(), "sdds_auth".length() + 5)) + "...";
									}
								else if ("X-ISS-SecurityToken".equalsIgnoreCase(name))
									{
										// Only the first 4 characters of the security token reach
										// the log.
										value = value.substring(0, Math.min(value.length(), 4)) + "...";
									}
								logger.debug(String.format("%s: %s", name, value));
							}
					}
			}

		public static void log( HttpServletResponse response)
			{
				if (logger.isDebugEnabled())
					{
						// The output is whatever the container's response object returns from
						// toString.
						logger.debug( response.toString());
					}
			}

	}
