package net.talvomex.rssp.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.openjpa.persistence.OpenJPAEntityManager;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring transaction when the DAO is a Spring-managed proxy. The
 * EntityManager must be set before any query runs.
 */
@Transactional
public class JpaDaoImpl<T> implements JpaDao<T> {

	protected Class<? extends T> clazz;
	protected EntityManager entityManager;

	public JpaDaoImpl(Class<? extends T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Sets the entity manager used by this dao
	 * @param entityManager
	 */
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	/**
	 * Find all
	 * @return All objects
	 */
	@SuppressWarnings("unchecked")
	public List<T> findAll() {
		// The fully qualified class name is used as the entity name in the query.
		return entityManager.createQuery("select obj from " + clazz.getName() + " obj").getResultList();
	}
	
	/**
	 * Find objects given a query
	 * @param query Query
	 * @return Matching objects
	 */
	@SuppressWarnings("unchecked")
	public List<T> find(QuickQuery query) {
		Query ejbQuery = query.toQuery(entityManager);
		return ejbQuery.getResultList();
	}
	
	/**
	 * Find a single object given a query (if one exist)
	 * @param query Query
	 * @return Matching object or null
	 */
	@SuppressWarnings("unchecked")
	public T findSingle(QuickQuery query) {
		try {
			Query ejbQuery = query.toQuery(entityManager);
			// getSingleResult still throws NonUniqueResultException if more than one row matches.
			// Only the no-result case maps to null.
			return (T)ejbQuery.getSingleResult();
		} catch (NoResultException e) {}
		return null;
	}

	/**
	 * Find object by it's id
	 * @param id Id
	 * @return Found object or null
	 */
	@SuppressWarnings("unchecked")
	public T find(int id) {
		return (T)entityManager.find(clazz, id);
	}
	
	

	/**
	 * Find object given an id, with the given fetch groups added
	 * @param id Object's id
	 * @param fetchGroups Fetch groups to add
	 * @return Object
	 */
	public T findWithFetchGroups(int id, String... fetchGroups) {
		QuickQuery query = createQuickQuery();
		// The query assumes the entity has a property named "id".
		query.where(query.getAlias() + ".id = ?", id);
		query.addFetchGroup(fetchGroups);
		return findSingle(query);
	}
	

	/**
	 * Get a reference in the current persistent context which can be used to set/remove
	 * relations between persisted objects. It's more light-weight than using find(id).
	 * @param id Object's id
	 * @return Reference to object (no fields are loaded from the DB)
	 */
	@SuppressWarnings("unchecked")
	public T getReference(int id) {
		return (T)entityManager.getReference(clazz, id);
	}

	/**
	 * Save changes to an object
	 * @param obj Object
	 * @return Merged object
	 */
	@SuppressWarnings("unchecked")
	public T save(T obj) {
		// Callers must use the returned instance, which is managed. The argument stays detached.
		return entityManager.merge(obj);
	}

	/**
	 * Save changes to the linked objects in a collection
	 * @param objs Collection of objects
	 * @return Collection of merged objects
	 */
	public Collection<T> save(Collection<T> objs) {
		List<T> returnCollection = new ArrayList<T>(objs.size());
		for (T obj : objs) {
			returnCollection.add(save(obj));
		}
		return returnCollection;
	}

	/**
	 * Persist a new object
	 * @param obj Object
	 * @return The persisted object
	 */
	public T create(T obj) {
		// The same object becomes managed; unlike save, no copy is made. Its ID may be filled only
		// after a flush.
		entityManager.persist(obj);
		return obj;
	}

	/**
	 * Delete an object
	 * @param obj Object
	 */
	public void remove(T obj) {
		entityManager.remove(obj);
	}

	/**
	 * Count objects matching a given query. This will only do a count(*),
	 * and won't instantiate objects.
	 * @param query Query
	 * @return Count
	 */
	public Long count(QuickQuery query) {
		Query ejbQuery = query.count(entityManager);
		return (Long)ejbQuery.getSingleResult();
	}

	/**
	 * Paginate objects matching a query
	 * @param query Unpaginated query
	 * @param page Page number to return
	 * @param resultsPerPage Number of results to return (page size)
	 * @return Paginator object encapsulating the result
	 */
	public Paginator<T> paginate(QuickQuery query, int page, int resultsPerPage) {
		return new Paginator<T>(query, page, resultsPerPage, this);
	}
	
	/**
	 * Create a query object for the entity type of this Dao
	 * @return Query object
	 */
	public QuickQuery createQuickQuery() {
		// Queries are built for clazz, the entity type this DAO was created with.
		return new QuickQuery(clazz);
	}
	
	/**
	 * Evicts the provided object/objects from the entity manager.
	 * @param t
	 */
	protected void evict(T... t){
		((OpenJPAEntityManager) entityManager).evictAll(t);
	}
	
	/**
	 * Detaches the provided object from the entity manager.
	 */
	protected void detach(T t){
		((OpenJPAEntityManager) entityManager).detach(t);
	}
}
