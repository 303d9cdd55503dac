/*
 * Static JPA helpers for GrantValue rows, each using the entity manager supplied by
 * JpaSessionManager. Grants can be looked up by target and action names, removed in bulk for one
 * principal, or removed one at a time by id, and their second-level cache can be cleared.
 */
package net.talvomex.rssp.db;

import java.util.List;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.acl.GrantValue;
import net.talvomex.rssp.security.principal.DbPrincipal;

import org.apache.log4j.Logger;

public class GrantDAO {

    private static final Logger log = Logger.getLogger(GrantDAO.class);

    public static List<GrantValue> findByPermission(String target, String action)
            throws DBSException {
        // Any failure, including one raised by the query itself, is wrapped in a DBSException
        // carrying a localized message key.
        try {
            List<GrantValue> list = JpaSessionManager.getEntityManager().createQuery("Select p from GrantValue as p where p.permissionTarget.name=?1 and p.permissionAction.name=?2")
                    .setParameter(1, target)
                    .setParameter(2, action)
                    .getResultList();
            return list;
        } catch (Exception e) {
            throw new DBSException(
                    new LocalizedMessage("GrantDAO.Exception"), e);
        }
    }

    public static void evictCachedGrants() {
        JpaUtil.evictAllFromL2(GrantValue.class);
    }

    /**
     * A JPQL bulk delete runs straight against the database, so GrantValue objects already loaded
     * or cached are not updated by it; evictCachedGrants clears the second-level cache entries.
     */
    public static void removeEntry(DbPrincipal user)
            throws DBSException {
        JpaSessionManager.getEntityManager().createQuery("delete from GrantValue gv where gv.principal.id=?1")
                .setParameter(1, user.getId())
                .executeUpdate();
        log.debug("User Permissions removed : " + user);

    }

    public static void deleteByID(Integer id) {
        // getReference gives remove an entity handle from the id alone, without the caller loading
        // the grant first.
        JpaSessionManager.getEntityManager().remove(JpaSessionManager.getEntityManager().getReference(GrantValue.class, id));
        log.debug("Deleted grant: " + id);
    }


}
