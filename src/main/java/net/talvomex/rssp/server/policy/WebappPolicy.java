/*
 * Names shared across the policy webapp code: the context path, request parameters, cookies, HTTP
 * headers and content-type strings.
 */
package net.talvomex.rssp.server.policy;

public class WebappPolicy {

	public static final String CONTEXT_PATH = "/iss/policy";
	public static final String SDDS = "sdds";

	public static final String PARAM_CCTXT = "cctxt";
	public static final String PARAM_DEPLOYED_POLICY = "deployed_policy";

	/**
	 * Its value is the sddsAuth key under which PolicySessionStore files sessions.
	 */
	public static final String COOKIE_SESSION_ID = "sdds_auth";
	public static final String COOKIE_LOCALE = "locale";

	public static final String X_ISS_CONTEXT = "X-ISS-Context";
	public static final String X_ISS_SECURITY_TOKEN = "X-ISS-SecurityToken";
	public static final String LOCATION = "Location";

	public static final String HTTP_TEXT_XML = "text/xml; charset='UTF-8'";
	public static final String HTTP_XSTREAM_XML_MIME = "application/x-xstream-xml";
	public static final String HTTP_XSTREAM_XML_CHARSET = "UTF-8";
	/**
	 * Composes to "application/x-xstream-xml; charset='UTF-8'".
	 */
	public static final String HTTP_XSTREAM_XML =
		HTTP_XSTREAM_XML_MIME + "; charset='" + HTTP_XSTREAM_XML_CHARSET + "'";
}
