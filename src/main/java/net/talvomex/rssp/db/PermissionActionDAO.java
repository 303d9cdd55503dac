/*
 * Loads every PermissionActionValue through the shared entity manager from JpaSessionManager, in
 * no set order, and rethrows any failure as a DBSException.
 */
package net.talvomex.rssp.db;

import java.util.List;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.acl.PermissionActionValue;

public class PermissionActionDAO {

    //get All access verbs
    public static List<PermissionActionValue> getAll() throws DBSException {
       
        try {           
            return JpaSessionManager.getEntityManager().createQuery("Select pav from PermissionActionValue pav ").getResultList();
        }
        catch (Exception e) {
            throw new DBSException(new LocalizedMessage("PermissionDAO.Exception"), e);
        }
    }
}
