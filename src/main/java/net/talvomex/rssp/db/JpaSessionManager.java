package net.talvomex.rssp.db;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;

/**
 * Manages a thread local JPA EntityManager instance, it is not safe 
 * if left open across multiple threads.
 *
 */
public class JpaSessionManager {
	/**
	 * All sessions share one factory, which bootstrap() must create first.
	 */
	private static final Logger log = Logger.getLogger(JpaSessionManager.class);
	private static EntityManagerFactory factory;
	private static final ThreadLocal<EntityManager> session = new ThreadLocal<EntityManager>();
	private static final ThreadLocal<EntityTransaction> transaction = new ThreadLocal<EntityTransaction>();

	/**
	 * Get the EntityManager, for the running thread, creating one if it doesn't exist.
	 */
	public static EntityManager getEntityManager() {
		EntityManager s = session.get();

		// A closed manager left in the thread slot is replaced rather than reused.
		if (s == null || !s.isOpen()) {
			s = factory.createEntityManager();
			if (log.isInfoEnabled())
				log.info("Openning JPA session for " + Thread.currentThread().getName());
			session.set(s);
		}

		return s;
	}
	
	/**
	 * Call flush on the entity manager. This simply causes the EntityManager to flush the changes to
	 * the JDBC driver, and does not do anything else.
	 */
	public static void flushEm() {
		EntityManager entityManager = session.get();
		if(entityManager!=null) {
			if (log.isInfoEnabled())
				log.info("Flushing JPA session for " + Thread.currentThread().getName());
			entityManager.flush();
		}
	}

	/**
	 * Manages a JPA transaction for use by the running thread. This uses a thread local variable to store
	 * the current transaction and closeSession will automatically close/commit a transaction if one is left
	 * open.
	 */
	public static EntityTransaction manageTransaction() {
		// Calls that are nested reuse the thread's existing transaction, even if it is no longer
		// active. Only the first call begins one.
		if (transaction.get() == null) {
			EntityManager entityManager = getEntityManager();
			EntityTransaction entityTransaction = entityManager.getTransaction();
			entityTransaction.begin();
			transaction.set(entityTransaction);
			if (log.isInfoEnabled())
				log.info("Beginning the transaction for " + Thread.currentThread().getName());
		}

		return transaction.get();
	}
	
	/**
	 * Call commit on the current transaction
	 */
	public static void commitTransaction() {
		EntityTransaction t = transaction.get();
		if (t != null) {
			if (log.isInfoEnabled())
				log.info("Commiting the transaction for " + Thread.currentThread().getName());
			if(t.isActive()) {
				t.commit();
			}
			// The slot is cleared even when the transaction was inactive, so the next
			// manageTransaction begins a new one.
			transaction.set(null);
		}
	}

	/**
	 * Call rollback on the current transaction
	 */
	public static void rollbackTransaction() {
		EntityTransaction t = transaction.get();
		if (t != null && t.isActive()) {
			if (log.isInfoEnabled())
				log.info("Rollback the transaction for " + Thread.currentThread().getName());
			t.rollback();
		}
		transaction.set(null);
	}

	/**
	 * Close the current session, committing any current transaction.
	 */
	public static void closeSession() {
		EntityManager entityManager = session.get();
		// The session slot is cleared before commit, so a commit that throws still leaves no stale
		// manager. In that case the manager itself is still closed.
		session.set(null);
		try {
			commitTransaction();
		} finally {
			transaction.set(null);
			if (entityManager != null) {
				if (log.isInfoEnabled())
					log.info("Closing the EntityManager for " + Thread.currentThread().getName());
				entityManager.close();
			}
		}
	}
	
	/**
	 * Make sure the entity manager factory is created and the JDBC pool
	 * is available
	 */
	public static void bootstrap() {
		// This check is not synchronized. Concurrent first calls could each create a factory.
		if (factory == null) {
			Map props = new HashMap();
			// OpenJPA uses the application's DataSource, so JPA and the plain JDBC DAOs share one
			// pool.
			props.put("openjpa.ConnectionFactory", DBSManager.getDataSource());
			factory = Persistence.createEntityManagerFactory("siteprotector", props);
		}
	}

	
	public static EntityManagerFactory getFactory() {
		return factory;
	}
		
	public static void closeFactory() {
		if (factory != null) {
			factory.close();
			factory = null;
		}
	}

	public static boolean isTransactionActive() {
		return transaction.get() != null && transaction.get().isActive();
	}
}
