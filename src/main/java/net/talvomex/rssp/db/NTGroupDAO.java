/*
 * Looks up, creates and deletes NTGroup entities keyed by SID, using only static methods and the
 * shared entity manager from JpaSessionManager. Each method catches any exception and rethrows it
 * as a DBSException carrying a localized message key; findBySID alone turns a missing row into
 * null. resolveSIDs fetches all known SIDs in one query and then calls create for each SID it did
 * not find, so a lookup can also write new rows.
 */
package net.talvomex.rssp.db;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.principal.NTGroup;

import org.apache.log4j.Logger;

public class NTGroupDAO {
	private static final Logger log = Logger.getLogger(NTGroupDAO.class);
	/**
	 * Joins or starts a transaction through manageTransaction before persisting, then flushes so
	 * the insert reaches the database before the new group is returned.
	 */
	public static NTGroup create(String sid) throws DBSException {
		try {
			NTGroup ret;
			ret=new NTGroup(sid);
			JpaSessionManager.manageTransaction();
			JpaSessionManager.getEntityManager().persist(ret);
			JpaSessionManager.flushEm();
			log.debug("Created NT group in DB: " + ret);
			return ret;
		} catch (Exception e) {
			log.debug(e.getMessage(),e);
			throw new DBSException(new LocalizedMessage("NTGroupDAO.Exception"), e);			
		}
	}

	/**
	 * Resolves the given SIDs to NT groups, creating the groups not yet stored.
	 * 
	 * @param sids the SIDs to resolve
	 * @return the NT groups in the order of the given SIDs
	 */
	public static List<NTGroup> resolveSIDs(List<String> sids) throws DBSException {
		try {
			// One query fetches every stored group whose SID is in the list, and the map lets the
			// loop below return groups in the caller's order. If a SID appears twice in the input,
			// create puts the new group into the map on its first pass, so the second pass reuses
			// it instead of creating another.
			List<NTGroup> found=JpaSessionManager.getEntityManager().createQuery("Select ntg from NTGroup ntg where ntg.sID in ( :sids ) ").setParameter("sids", sids).getResultList();
			Map<String,NTGroup> map=new HashMap<String, NTGroup>();
			for (NTGroup g:found)
				map.put(g.getSID(), g);
			List<NTGroup> ret=new LinkedList<NTGroup>();
			for (String sid:sids) {
				NTGroup group=map.get(sid);
				if (group==null) {
					group=create(sid);
					map.put(sid, group);
					log.debug("Created group: "+group);
				}
				log.debug("Resolved NT group: "+group);
				// The returned user groups are read and discarded; the call is made only for its
				// effect on the entity before it is added to the result.
				group.getUserGroups();
				ret.add(group);
			}
			return ret;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DBSException(new LocalizedMessage("NTGroupDAO.Exception"), e);
		}
	}
	public static NTGroup findBySID(String sid) throws DBSException {
		try {
			// getSingleResult throws NoResultException when no row matches, which becomes null
			// below. More than one match throws a different exception, which the generic catch
			// wraps in a DBSException.
			return (NTGroup) JpaSessionManager.getEntityManager().createQuery("Select ntg from NTGroup ntg where ntg.sID = :sid").setParameter("sid", sid).getSingleResult();
		} catch (NoResultException e) {
			return null;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DBSException(new LocalizedMessage("NTGroupDAO.Exception"), e);
		}
	}
	/**
	 * A SID with no stored group is not an error: nothing is removed and the debug line is still
	 * logged. The remove is not flushed here, so the delete reaches the database at the next flush
	 * or commit.
	 */
	public static void deleteBySID(String sid) throws DBSException {
		try {
			NTGroup grp=findBySID(sid);
			if (grp!=null)
				JpaSessionManager.getEntityManager().remove(grp);
			log.debug("Deleted NT group: "+sid);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DBSException(new LocalizedMessage("NTGroupDAO.Exception"), e);
		}
	}
	public static NTGroup get(int id) throws DBSException {
		try {
            return JpaSessionManager.getEntityManager().find(NTGroup.class, id);
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("UserDAO.Exception"), e);
        }
	}
	public static List<NTGroup> getAll() throws DBSException {
		try {
            return JpaSessionManager.getEntityManager().createQuery("Select ntg from NTGroup ntg order by ntg.name").getResultList();
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("UserGroupDAO.Exception"), e);
        }
	}
	/**
	 * filterFunction must not be null. A value other than the four shown adds no where clause, so
	 * every group is returned, sorted by name. searchString goes into the LIKE pattern as it is,
	 * so any % or _ it contains also acts as a wildcard.
	 */
	public static List<NTGroup> findBySearchString(String searchString, String filterFunction) throws DBSException {
		try {
			
			QuickQuery query = new QuickQuery(NTGroup.class).alias("ntg");
			if (filterFunction.equals("StartsWith"))
			{
			    query.where("ntg.name LIKE ?", searchString + "%");
			}
			else if (filterFunction.equals("EndsWith"))
			{
			    query.where("ntg.name LIKE ?", "%" + searchString);
			}
			else if (filterFunction.equals("ExactMatch"))
			{
			    query.where("ntg.name = ?", searchString);
			}
			else if (filterFunction.equals("Anywhere"))
			{
			    query.where("ntg.name LIKE ?", "%" + searchString + "%");
			}
			query.orderBy("ntg.name ASC");
			return query.toQuery(JpaSessionManager.getEntityManager()).getResultList();							
			
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("NTGroupDAO.Exception"), e);
        }
	}

}
