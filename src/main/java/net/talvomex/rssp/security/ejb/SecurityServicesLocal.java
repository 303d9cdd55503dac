package net.talvomex.rssp.security.ejb;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the SecurityServices session bean.
 */
public interface SecurityServicesLocal extends EJBLocalObject
{
}
