/*
 * Declares the generic entity DAO operations implemented by JpaDaoImpl: lookup by id or
 * QuickQuery, counting, paging, merge-based save, persist-based create, removal and fetch-group
 * loading. setEntityManager must be called before any other operation.
 */
package net.talvomex.rssp.db;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;

public interface JpaDao<T> {
	public void setEntityManager(EntityManager em);
	public List<T> findAll();
	public List<T> find(QuickQuery query);
	public T find(int id);
	public T findSingle(QuickQuery query);
	public T save(T obj);
	public Collection<T> save(Collection<T> objs);
	public T create(T obj);
	public void remove(T obj);
	public Long count(QuickQuery query);
	public Paginator<T> paginate(QuickQuery query, int page, int resultsPerPage);
	public QuickQuery createQuickQuery();
	public T getReference(int id);
	public T findWithFetchGroups(int id, String...fetchGroups);

}
