/*
 * Checks HTTP Basic credentials for servlet requests: authenticate decodes the Authorization
 * header's Base64 payload, splits it into user and password and passes them to
 * SitePrincipalProcessor, returning false on any malformed header or failed check; challenge
 * answers with 401 and a Basic realm.
 */
package net.talvomex.rssp.security.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.security.cml.SitePrincipalProcessor;
import net.talvomex.rssp.utils.Base64;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;

public class BasicAuthenticator {

	/**
	 * Case-insensitive, so "basic abc" also matches; at least one character must follow the space.
	 */
	private static final Pattern PATTERN_HEADER = Pattern.compile("Basic (.+)", Pattern.CASE_INSENSITIVE);
	/**
	 * The reluctant first group stops at the first colon, so "bob:a:b" yields user "bob" and
	 * password "a:b".
	 */
	private static final Pattern PATTERN_CREDENTIALS = Pattern.compile("(.*?):(.*)");
	private static final String AUTHORIZATION = "Authorization";
	private static final String CHALLENGE_REALM = "Basic Realm=\"SiteProtector\"";
	private static final String WWW_AUTHENTICATE = "WWW-Authenticate";
	
	public static boolean authenticate(HttpServletRequest request) {
		boolean authenticated = false;
		String authorization = request.getHeader(AUTHORIZATION);
		// A missing header becomes empty, which simply fails to match instead of passing null.
		authorization = (authorization == null) ? "" : authorization;
		Matcher matcherHeader = PATTERN_HEADER.matcher(authorization);

		if (matcherHeader.matches()) {
			String authorizationBase64 = matcherHeader.group(1);
			String authorizationPlaintext = XmlUtil.toString(Base64.base64ToByteArray(authorizationBase64));
			Matcher matcherCredentials = PATTERN_CREDENTIALS.matcher(authorizationPlaintext);

			if (matcherCredentials.matches()) {
				String user = matcherCredentials.group(1);
				char[] password = matcherCredentials.group(2).toCharArray();	
				try {
					authenticated = new SitePrincipalProcessor().process(user, password);
				} catch (OperationFailedException e) {
					// A processing failure is only logged, leaving the request unauthenticated.
					Logger.getLogger(BasicAuthenticator.class).warn(e);
				}
			}
		}
		return authenticated;
	}
	
	public static void challenge(HttpServletResponse response) {
		response.setHeader(WWW_AUTHENTICATE, CHALLENGE_REALM);
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	}
}
