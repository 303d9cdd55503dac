/*
 * Turns a request document into a response document by handing each child of its root to the
 * matching site authentication or authorization handler. It also offers a direct user and password
 * check. Both entry points create a SecurityServices bean through its EJB home before use. The
 * handlers append their answers under one response root that shares the request root's namespace.
 */
package net.talvomex.rssp.security.cml;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.security.ejb.SecurityServices;
import net.talvomex.rssp.security.ejb.SecurityServicesHome;
import net.talvomex.rssp.server.geronimo.GeronimoUtils;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class SitePrincipalProcessor {

    private SecurityServices securityServices;
    private static final String LOCAL_NAME = "SecurityServices";

    public Document process( Document request) throws OperationFailedException
    {
        // A lookup failure is only logged. The field then keeps its earlier value, which is null
        // on a first call, and each handler meets that value when it calls the service.
        try{
            securityServices = getSecurityServices();
        }catch( Exception e){
            Logger loggr = Logger.getLogger(getClass());
            loggr.error(e,e);
        }
        Element requestRoot = request.getRootElement();
        Element responseRoot = new Element( CmlMessage.E_RESPONSE, requestRoot.getNamespace());
        // A fresh user-to-sid map is made for each document, shared by all its requests and
        // dropped when the method returns.
        Properties user2Sid = new Properties();
        processRequest( requestRoot, responseRoot, user2Sid);
        return new Document( responseRoot);
    }

    /**
     * @return whether the site authenticates the user with the password (HTTP basic logins)
     */
    public boolean process(String user, char[] password) throws OperationFailedException
    {
        try {
            // Returns true when authentication yields any non-null sid. Failures in obtaining the
            // service propagate as OperationFailedException, and a RemoteException from
            // authenticate is wrapped in one.
            return getSecurityServices().authenticate(user, password) != null;
        } catch (RemoteException e) {
            throw new OperationFailedException(e);
        }
    }

    private void processRequest( Element requestRoot, Element responseRoot, Properties user2Sid) throws OperationFailedException
    {
        // Children are handled in document order, so response elements come out in the same order
        // as the requests they answer.
        Iterator<?> basicRequestIterator = requestRoot.getChildren().iterator();
        while( basicRequestIterator.hasNext())
        {
            Element basicRequest = (Element)basicRequestIterator.next();
            processBasicRequest( basicRequest, responseRoot, user2Sid);
        }
    }

    private void processBasicRequest( Element basicRequest, Element responseRoot, Properties user2Sid) throws OperationFailedException
    {
        String localName = basicRequest.getName();

        // Matching uses the element name only, so a child's namespace does not matter; both
        // handlers receive null for the local services.
        if( localName.equals(CmlMessage.E_SITE_AUTHENTICATION_REQUEST))
            new SiteAuthenticationRequest( securityServices, null).process( basicRequest, responseRoot, user2Sid);
        else if( localName.equals(CmlMessage.E_SITE_AUTHORIZATION_REQUEST))
            new SiteAuthorizationRequest( securityServices, null).process( basicRequest, responseRoot, user2Sid);
        else{
            // An unrecognised element gets no response element, only a warning.
            Logger logger = Logger.getLogger(getClass());
            logger.warn( CmlMessage.E_REQUEST_BASE + "::" + localName);
        }
    }

    public SecurityServices getSecurityServices() throws OperationFailedException {
        try{
            // A new bean is created through the home on every call, so each process call gets its
            // own instance. A ClassCastException from an unexpected lookup result is not caught.
            Object ref = GeronimoUtils.getEJB( LOCAL_NAME);
            SecurityServices re = (SecurityServices)ref;
            SecurityServicesHome ssh = (SecurityServicesHome)re.getEJBHome();
            return ssh.create();
        }catch( NamingException e) {
            throw new OperationFailedException(e);
        } catch (CreateException e) {
            throw new OperationFailedException(e);
        } catch (RemoteException e) {
            throw new OperationFailedException(e);
        }
    }
}
