/*
 * Static helpers that reach past standard JPA into OpenJPA. Each casts the EntityManager, factory,
 * query or entity to its OpenJPA type to refresh, evict from the manager or second-level cache,
 * merge or remove in bulk, expose the JDBC connection, or add fetch groups. The cache helpers use
 * JpaSessionManager's factory, so bootstrap must have run first.
 */
package net.talvomex.rssp.db;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.persistence.OpenJPAEntityManager;
import org.apache.openjpa.persistence.OpenJPAEntityManagerFactory;
import org.apache.openjpa.persistence.OpenJPAPersistence;
import org.apache.openjpa.persistence.OpenJPAQuery;
import org.apache.openjpa.persistence.StoreCache;
import org.apache.openjpa.persistence.StoreCacheImpl;

public class JpaUtil {
	/**
	 * Refresh an object from the database, attaching it to the current session if
	 * it's not attached
	 * @param <T> Type of object
	 * @param t Object
	 * @return T object
	 */
	public static <T> T refresh(T t) {
		// Merging first gives a managed instance, because refresh rejects detached objects. The
		// merged instance may differ from the argument, so callers must use the return value.
		t = JpaSessionManager.getEntityManager().merge(t);
		JpaSessionManager.getEntityManager().refresh(t);
		return t;
	}

	public static Connection getConnection(EntityManager em) {
		return (Connection)((OpenJPAEntityManager)em).getConnection();
	}
	
	public static void evictFromEm(Object o, EntityManager em) {
		OpenJPAEntityManager jpaEntityManager = OpenJPAPersistence.cast(em);
		jpaEntityManager.evict(o);
	}
	
  public static void evictFromL2(Class clazz,Object id){
     OpenJPAEntityManagerFactory oemf = OpenJPAPersistence.cast(JpaSessionManager.getFactory());
     StoreCache cache = oemf.getStoreCache();
     cache.evict(clazz, id);
  }
  public static void evictFromL2(Object o){
    PersistenceCapable pc = (PersistenceCapable) o;
    // Reads the object id from the enhanced entity's state manager, then passes it with the
    // runtime class to the class-and-id overload.
    Object oid = pc.pcGetStateManager().fetchObjectId();
    evictFromL2(o.getClass(),oid);
 }
	/**
   * Evicts all the instances of the provided class from L2Cache
   * @param clazz
   */
	public static void evictAllFromL2(Class clazz) {
		OpenJPAEntityManagerFactory oemf = OpenJPAPersistence.cast(JpaSessionManager.getFactory());
		StoreCacheImpl impl = (StoreCacheImpl) oemf.getStoreCache();
		// Assumes the store cache delegates to CustomEhDataCache; any other cache configuration
		// fails here with ClassCastException.
		CustomEhDataCache dataCache = (CustomEhDataCache) (Object) impl.getDelegate();
		dataCache.removeAll(clazz, true);
	}
	public static  void evictAll(Collection os, EntityManager em){
		((OpenJPAEntityManager)em).evictAll(os);
	}
	public static Collection mergeAll(Collection c, EntityManager em){
		return ((OpenJPAEntityManager)em).mergeAll(c);
	}
	
	public static void removeAll(List<? extends Object> pcs, EntityManager em){
		((OpenJPAEntityManager)em).removeAll(pcs);
	}
	
	public static void addFetchGroups(Query query, String... fetchGroups) {
		((OpenJPAQuery)query).getFetchPlan().addFetchGroups(fetchGroups);
	}
}
