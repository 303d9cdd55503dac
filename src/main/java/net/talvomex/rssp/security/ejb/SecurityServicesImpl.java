package net.talvomex.rssp.security.ejb;

import java.rmi.RemoteException;
import java.security.Permission;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

import net.talvomex.rssp.db.UserDAO;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclFactory;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.server.SPLoginInterfaceException;
import net.talvomex.rssp.security.server.SiteProtectorUser;
import net.talvomex.rssp.security.server.UserLoginManager;

import org.apache.log4j.Logger;

/**
 * The SecurityServices session bean with its home, as the application server binds it under
 * "SecurityServices" (GeronimoUtils.getEJB): authenticates with the server's own login and
 * authorizes a site action with the site's global ACL. It keeps no state.
 */
public class SecurityServicesImpl implements SecurityServices, SecurityServicesHome
{
    private static final Logger logCategory = Logger.getLogger(SecurityServicesImpl.class);

    public SecurityServices create()
    {
        return new SecurityServicesImpl();
    }

    public String authenticate(String user, char[] password) throws RemoteException
    {
        try
        {
            SiteProtectorUser siteUser = new UserLoginManager().userLogin(user, password, password.length);
            return siteUser == null ? null : siteUser.getSID();
        }
        catch (SPLoginInterfaceException e)
        {
            logCategory.error(e.getMessage(), e);
            return null;
        }
    }

    public boolean authorizeSiteAction(String sid, Permission permission) throws RemoteException
    {
        try
        {
            User user = UserDAO.findBySID(sid);
            return user != null
                && PermissionUtil.isGlobalPermissionGranted(new AclPermission(permission), user, AclFactory.createGlobal());
        }
        catch (OperationFailedException e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    public EJBHome getEJBHome()
    {
        return this;
    }

    public Object getPrimaryKey()
    {
        throw new UnsupportedOperationException();
    }

    public void remove()
    {
    }

    public Handle getHandle()
    {
        throw new UnsupportedOperationException();
    }

    public boolean isIdentical(EJBObject obj)
    {
        return obj == this;
    }

    public void remove(Handle handle)
    {
    }

    public void remove(Object primaryKey)
    {
    }

    public EJBMetaData getEJBMetaData()
    {
        throw new UnsupportedOperationException();
    }

    public HomeHandle getHomeHandle()
    {
        throw new UnsupportedOperationException();
    }
}
