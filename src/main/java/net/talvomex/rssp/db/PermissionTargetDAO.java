/*
 * Loads PermissionTargetValue entities, either all of them or those with a given name. The static
 * methods use the shared entity manager from JpaSessionManager. The entity manager given to the
 * constructor backs only the inherited JpaDaoImpl methods.
 */
package net.talvomex.rssp.db;

import java.util.List;

import javax.persistence.EntityManager;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.acl.PermissionTargetValue;

public class PermissionTargetDAO extends JpaDaoImpl<PermissionTargetValue> {
    
    public PermissionTargetDAO(EntityManager entityManager) {
        super(PermissionTargetValue.class);
        setEntityManager(entityManager);
    }

    //get All accessible objects
    public static List<PermissionTargetValue> getAll() throws DBSException {
       
        try {           
            return JpaSessionManager.getEntityManager().createQuery("select ptv from PermissionTargetValue ptv").getResultList();
        }
        catch (Exception e) {
            throw new DBSException(new LocalizedMessage("PermissionDAO.Exception"), e);
        }
    }

    /**
     * Matches the name exactly through positional parameter 1. It returns an empty list, not null,
     * when nothing matches, and rethrows any failure as a DBSException.
     */
    public static List<PermissionTargetValue> findByTarget(String target) throws DBSException {
        try {
            return JpaSessionManager.getEntityManager().createQuery("Select ptv from PermissionTargetValue as ptv " +
                    "where ptv.name=?1").setParameter(1, target).getResultList();
        }
        catch (Exception e) {
            throw new DBSException(new LocalizedMessage("GrantDAO.Exception"), e);
        }
    }
}
