/*
 * Keeps the global object namespace table in step with the namespaces held in the role manager's
 * role cache by inserting each one the table lacks. synchronize walks the cached set and sends
 * each name through create, which looks the name up with doesExist and persists only when no row
 * matches. synchronize relies on the caller's open transaction, while synchronizeWithTransaction
 * opens and ends one itself. Rows are only ever added, never removed.
 */
package net.talvomex.rssp.db;

import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import net.talvomex.rssp.entity.policy.GlobalObjectNamespace;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.apache.log4j.Logger;

public class GlobalObjectNamespaceDao extends JpaDaoImpl<GlobalObjectNamespace> {

    private static final Logger logger = Logger.getLogger(GlobalObjectNamespaceDao.class);

    ServerSideRoleManager roleManager;

    public GlobalObjectNamespaceDao(ServerSideRoleManager roleManager, EntityManager entityManager) {
        super(GlobalObjectNamespace.class);
        setEntityManager(entityManager);
        this.roleManager = roleManager;
    }

    public void synchronize() {
        logger.info("Synchronizing global object namespaces table with repository");
        Set<String> namespaces = roleManager.getRoleCache().getGlobalObjectNamespaces();
        for (String goNamespace : namespaces) {
            create(new GlobalObjectNamespace(goNamespace));
        }
        logger.info("Synchronizing done.");
    }

    public void synchronizeWithTransaction() {
        // Any failure during synchronization is logged and rolled back here rather than rethrown,
        // so callers cannot tell success from failure by exceptions.
        EntityTransaction transaction = entityManager.getTransaction();
        transaction.begin();
        try {
            synchronize();
            transaction.commit();
        }
        catch (Exception ex) {
            logger.error("Rolling back synchronizing global object namespaces.", ex);
            transaction.rollback();
        }
    }

    @Override
    public GlobalObjectNamespace create(GlobalObjectNamespace globalObjectNamespace) {
        // An existing row with the same namespace string is returned unchanged, so repeated
        // synchronizations or duplicate names in the set add nothing.
        GlobalObjectNamespace goNamespace = doesExist(globalObjectNamespace);
        if (goNamespace == null) {
            if (logger.isInfoEnabled()) {
                logger.info("Creating global object namespace for " + globalObjectNamespace.getNamespace());
            }
            goNamespace = super.create(globalObjectNamespace);
            // Flushing writes the insert to the database at once, inside the current transaction.
            entityManager.flush();
            return goNamespace;
        }
        return goNamespace;
    }

    public GlobalObjectNamespace doesExist(GlobalObjectNamespace globalObjectNamespace) {
        return findSingle(createQuickQuery()
                        .alias("g")
                        .where("g.namespace=?", globalObjectNamespace.getNamespace())
        );
    }

}
