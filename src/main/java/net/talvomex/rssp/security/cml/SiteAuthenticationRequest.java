/*
 * Answers one site-authentication request element. process appends a site-authentication-response
 * carrying the same request id to the response root. authenticateBean then fills it either with
 * the sid from SecurityServices or with a failure code and text. A successful login is also
 * recorded in the caller's user-to-sid map.
 */
package net.talvomex.rssp.security.cml;

import static net.talvomex.rssp.security.cml.CmlMessage.*;

import java.util.Properties;

import net.talvomex.rssp.security.ejb.SecurityServices;
import net.talvomex.rssp.security.ejb.SecurityServicesLocal;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Handles a site-authentication-request: authenticates the user/password and
 * answers with the sid, or with a failure code and text.
 */
public class SiteAuthenticationRequest {

    private SecurityServices securityServices;
    private SecurityServicesLocal securityServicesLocal;

    public SiteAuthenticationRequest(SecurityServices ss, SecurityServicesLocal ssl) {
        securityServices = ss;
        securityServicesLocal = ssl;
    }

    public void process( Element basicRequest, Element response, Properties user2Sid) {
        Logger.getLogger(getClass()).info("process()");

        String requestId = basicRequest.getAttributeValue( A_REQUEST_ID);
        Namespace namespace = response.getNamespace();

        Element basicResponse = new Element( E_SITE_AUTHENTICATION_RESPONSE, namespace);
        XmlUtil.setAttribute( basicResponse, A_REQUEST_ID, requestId);
        // The response element is attached before it is filled, so it appears in the response even
        // if reading the request attributes throws later.
        response.addContent( basicResponse);

        authenticateBean( basicRequest, basicResponse, user2Sid);
    }

    private void authenticateBean( Element basicRequest, Element basicResponse, Properties user2Sid) {
        String user = basicRequest.getAttributeValue(A_USER);
        // A missing password attribute makes getAttributeValue return null, so toCharArray throws
        // a NullPointerException before any authentication is attempted.
        char[] password = basicRequest.getAttributeValue( A_PASSWORD).toCharArray();

        String sid = null;
        // Any exception from the service, including a NullPointerException when no service was
        // obtained, is logged and leaves sid null, so it produces the failure answer.
        try{ sid = securityServices.authenticate(user, password);
        }catch( Exception e){
            Logger.getLogger(getClass()).error(e,e);
        }

        if( sid != null) {
            XmlUtil.setAttribute( basicResponse, A_SID, sid);

            user2Sid.setProperty( user, sid);

        // the site could not authenticate
        }else{
            XmlUtil.setAttribute( basicResponse, A_CODE, V_LOGIN_FAILURE);
            XmlUtil.setAttribute( basicResponse, A_TEXT, "The logon attempt failed.");
        }
    }
}
