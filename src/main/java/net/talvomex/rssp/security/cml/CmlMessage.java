/*
 * Holds the element and attribute names that the request handlers in this package use to read
 * requests and build responses, plus the failure code they write.
 */
package net.talvomex.rssp.security.cml;

/**
 * Constant Strings for XML tags and attributes.
 */
public class CmlMessage {
    /**
     * E_ constants are element names, A_ constants are attribute names and the V_ constant is an
     * attribute value.
     */
    public static final String E_REQUEST                    = "request";
    public static final String E_RESPONSE                   = "response";
    public static final String E_REQUEST_BASE               = "request-base";
    public static final String E_RESPONSE_BASE              = "response-base";
    public static final String E_SITE_AUTHENTICATION_REQUEST  = "site-authentication-request";
    public static final String E_SITE_AUTHORIZATION_REQUEST   = "site-authorization-request";

    public static final String E_SITE_AUTHENTICATION_RESPONSE = "site-authentication-response";
    public static final String E_SITE_AUTHORIZATION_RESPONSE  = "site-authorization-response";

    public static final String A_REQUEST_ID                 = "request-id";     // the request generator must remember
                                                                                // this for re-presentation in the response.
    public static final String A_SCHEMA_VERSION             = "schema-version";
    public static final String A_CODE                       = "code";
    public static final String A_TEXT                       = "text";
    public static final String A_USER                       = "user";
    public static final String A_PASSWORD                   = "password";
    public static final String A_SID                        = "sid";
    public static final String A_GROUP_ID                   = "group-id";
    public static final String A_ACTION                     = "action";
    public static final String A_ATTACH_AGENT_TO_SITE       = "attach-agent-to-site";
    /**
     * Integer.toHexString renders the negative int as unsigned lowercase hex, so the value is the
     * string "0x8009030c" with no sign. Both handlers put it in the code attribute on failure.
     */
    public static final String V_LOGIN_FAILURE              = "0x" + Integer.toHexString(0x8009030C);
}
