/*
 * Answers one site-authorization request element. process appends a site-authorization-response
 * carrying the same request id, then authorizeBean asks SecurityServices whether the sid may act.
 * A granted request leaves the response holding only its request id. A refusal or a
 * RemoteException adds the failure code and a text naming the sid.
 */
package net.talvomex.rssp.security.cml;

import static net.talvomex.rssp.security.cml.CmlMessage.*;

import java.rmi.RemoteException;
import java.security.AllPermission;
import java.security.Permission;
import java.util.Properties;

import net.talvomex.rssp.security.ejb.SecurityServices;
import net.talvomex.rssp.security.ejb.SecurityServicesLocal;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Handles a site-authorization-request: asks the site to authorize the action for the sid.
 * On failure the response carries a failure code and text.
 */
public class SiteAuthorizationRequest {

    private SecurityServices securityServices;
    private SecurityServicesLocal securityServicesLocal;

    public SiteAuthorizationRequest(SecurityServices securityServices, SecurityServicesLocal securityServicesLocal) {
        this.securityServices = securityServices;
        this.securityServicesLocal = securityServicesLocal;
    }

    public void process( Element basicRequest, Element response, Properties user2Sid) {
        Logger.getLogger(getClass()).info("process()");
        String requestId = basicRequest.getAttributeValue(A_REQUEST_ID);
        Namespace namespace = response.getNamespace();
        Element basicResponse = new Element( E_SITE_AUTHORIZATION_RESPONSE, namespace);
        XmlUtil.setAttribute( basicResponse, A_REQUEST_ID, requestId);
        response.addContent( basicResponse);
        authorizeBean( basicRequest, basicResponse, user2Sid);
    }

    public void authorizeBean( Element basicRequest, Element basicResponse, Properties user2Sid){
        String sid = basicRequest.getAttributeValue(A_SID);
        String action = basicRequest.getAttributeValue(A_ACTION);
        Permission permission = (action == null)?  new AllPermission(): new AllPermission();
        try {
            // Only RemoteException is caught. Any other exception, such as a NullPointerException
            // when no service was obtained, propagates out of process and ends the processing of
            // the whole document.
            boolean authorized = securityServices.authorizeSiteAction( sid, permission);
            // Success writes nothing extra, so a response without a code attribute is the sign of
            // authorization.
            if(!authorized) {
                XmlUtil.setAttribute( basicResponse, A_CODE, V_LOGIN_FAILURE);
                // The text appends the sid as given; for example, it reads "Authorization failed,
                // null" when the request carries no sid attribute.
                XmlUtil.setAttribute( basicResponse, A_TEXT, "Authorization failed, " + sid);
            }
        } catch (RemoteException e) {
            Logger.getLogger(getClass()).error(e);
            XmlUtil.setAttribute( basicResponse, A_CODE, V_LOGIN_FAILURE);
            XmlUtil.setAttribute( basicResponse, A_TEXT, "Authorization failed, " + sid);
        }
    }
}
