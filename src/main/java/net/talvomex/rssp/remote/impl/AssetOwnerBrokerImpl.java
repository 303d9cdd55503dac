/*
 * Stores and removes asset owners through the entity manager of the current JPA session, and
 * resolves host names to addresses. Only delete opens and commits a transaction; before removing
 * the owner it runs a plain SQL update on the session's own connection that clears AssetOwnerID on
 * every Asset row pointing at that owner, so no Asset row still refers to it when it is removed.
 */
package net.talvomex.rssp.remote.impl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.persistence.EntityManager;

import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.JpaUtil;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.remote.interfaces.AssetOwnerBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AssetOwnerBrokerImpl implements AssetOwnerBroker {

    public List find() throws ServiceException {
        EntityManager entityManager = getEm();
        return entityManager.createQuery("Select ao from AssetOwner ao").getResultList();
    }

    /**
     * Persists without opening a transaction here, unlike delete, and returns the same object.
     */
    public AssetOwner create(AssetOwner assetOwner) throws ServiceException {
        EntityManager entityManager = getEm();
        entityManager.persist(assetOwner);
        return assetOwner;
    }

    public void update(AssetOwner assetOwner) throws ServiceException {
        EntityManager entityManager = getEm();
        // merge returns a managed copy that is discarded here; the object passed in is not itself
        // attached.
        entityManager.merge(assetOwner);
    }

    public void delete(AssetOwner assetOwner) throws ServiceException {
        try {
        JpaSessionManager.manageTransaction();
        EntityManager entityManager = getEm();
        deleteForeignConstraints(entityManager,assetOwner);
        entityManager.remove(assetOwner);
        JpaSessionManager.commitTransaction();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    public InetAddress[] getAddresses(String hostname) throws ServiceException {
        try {

            // The name is resolved first, then every address of the resolved host name is
            // returned; an unknown host yields null, not an exception.
            InetAddress addr = InetAddress.getByName(hostname);
            InetAddress[] addrs = InetAddress.getAllByName(addr.getHostName());
            return addrs;
        } catch (UnknownHostException e) {
            return null;
        }
    }

    private void deleteForeignConstraints(EntityManager entityManager,AssetOwner assetOwner) throws SQLException {
        Connection connect = JpaUtil.getConnection(entityManager);
        Statement statement = connect.createStatement();
        executeStatementHelper(statement, assetOwner);
    }

    private void executeStatementHelper(Statement statement, AssetOwner assetOwner) throws SQLException {
        try {
            statement.executeUpdate("update Asset set AssetOwnerID=null where AssetOwnerID=" + assetOwner.getAssetOwnerID());
        } finally {
            statement.close();
        }
    }

    private EntityManager getEm() {
            return JpaSessionManager.getEntityManager();

        }
}
