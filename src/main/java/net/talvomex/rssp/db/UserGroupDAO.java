package net.talvomex.rssp.db;

import java.util.Collection;
import java.util.List;

import javax.persistence.NoResultException;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;

import org.apache.log4j.Logger;

/**
 * DAO for managing User Groups
 */
public class UserGroupDAO
{
    private static final Logger log = Logger.getLogger(UserGroupDAO.class);
    
    /**
     * Returns all UserGroups
     * @return All user group elements
     * @throws net.talvomex.rssp.db.DBSException An Error occured while accessing the database
     */
    @SuppressWarnings({"unchecked"})
    public static List<UserGroup> getAll() throws DBSException
    {
        try {
            return JpaSessionManager.getEntityManager().createQuery(
                     "Select ug from UserGroup ug order by ug.name").getResultList();
        } catch(Exception e) {
            throw new DBSException(new LocalizedMessage("UserGroupDAO.Exception"), e);
        }
    }

    /**
     * Creates a UserGroup
     * @param name Name of group
     * @param description Description for group
     * @return New group created
     * @throws net.talvomex.rssp.db.DBSException An Error occured while accessing the database
     */
    public static UserGroup create(String name, String description) throws DBSException
    {
        try {
            UserGroup ret = new UserGroup(name, description);
            JpaSessionManager.getEntityManager().persist(ret);
            // Flushing here makes database errors such as constraint violations occur inside this
            // try, so they come back as DBSException instead of at a later commit.
            JpaSessionManager.flushEm();
            log.debug("UserGroup created: " + ret);
            return ret;
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("UserGroupDAO.Exception"), e);
        }
    }

    /**
     * Finds a group by name
     * @param name Name of group
     * @return The group found, or null if no group has that name
     * @throws net.talvomex.rssp.db.DBSException An Error occured while accessing the database
     */    
    public static UserGroup findByName(String name) throws DBSException
    {
        try {
            // More than one group with the same name makes getSingleResult throw, and that reaches
            // the caller as DBSException rather than null.
            return (UserGroup) JpaSessionManager.getEntityManager().createQuery(
                "Select ug from UserGroup ug where ug.name = :name").setParameter("name",name).getSingleResult();
            
        } catch (NoResultException nre) {
            return null; // do nothing group does not exists
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("UserGroupDAO.Exception"), e);
        }
    }
    
    /**
     * Return a UserGroup by id
     * @param id Id to search for
     * @return The UserGroup
     * @throws net.talvomex.rssp.db.DBSException An Exception that occurred while communicating with the database
     */
    public static UserGroup get(int id) throws DBSException
    {
        try {
            return JpaSessionManager.getEntityManager().find(UserGroup.class, id);
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("UserGroupDAO.Exception"), e);
        }
    }
    
    /**
     * Return Groups matching the filter
     * @param filter The filter to search for
     * @return The UserGroups found
     * @throws net.talvomex.rssp.db.DBSException An Exception that occurred while communicating with the database
     */
    @SuppressWarnings({"unchecked"})
    public static List<UserGroup> findByFilter(String filter) throws DBSException
    {
        try {
            // The filter is escaped and turned into a prefix match, so '_' and '%' typed by the
            // user match literally. A null filter fails inside the try and surfaces as
            // DBSException.
            String escape = escapeSQLWilcards(filter);
            return new QuickQuery(UserGroup.class).where("userGroup.name LIKE ? ESCAPE ';'",escape).toQuery(JpaSessionManager.getEntityManager()).getResultList();
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("UserGroupDAO.Exception"), e);
        }
    }
    
    /**
     * Delete a UserGroup
     * @param group The group to delete
     * @throws net.talvomex.rssp.db.DBSException
     */
    public static void delete(UserGroup group) throws DBSException
    {
        try {
            // After removal all cached groups and all cached ACL grant collections are evicted,
            // since both can still refer to the deleted group.
            JpaSessionManager.getEntityManager().remove(group);
            evictCachedGroups(); 
            ACLDAO.evictCachedGrantCollections();
            log.debug("Deleted UserGroup: " + group);
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("UserGroupDAO.Exception"), e);
        }
    }
     
    /**
     * Return the members of a UserGroup
     * @param group The group to use
     * @param includeInternalSystem Boolean as to whether the internal system user should be included
     * @return The members of the UserGroup
     * @throws net.talvomex.rssp.db.DBSException
     */
    public static Collection<DbPrincipal> getMembers(UserGroup group,boolean includeInternalSystem) throws DBSException
    {
        try {
            // Reloads the group by id so the members come from the entity the current
            // EntityManager returns rather than from the passed instance.
            group = UserGroupDAO.get(group.getId());
            Collection<DbPrincipal> list = group.getMembers();  
            
            if (!includeInternalSystem) {                
                // The internal account is located by this exact SID text; changing the string
                // stops it being filtered out.
                DbPrincipal internalUser = UserDAO.findBySID("Internal system use only");
                list.remove(internalUser);  
            } 
            
            return list;
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("UserGroupDAO.Exception"), e);
        }
    }
    
    /**
     * Add a member to a UserGroup
     * @param group The group to use
     * @param member The user to add to the group
     * @throws net.talvomex.rssp.db.DBSException An Error occured while accessing the database
     */    
    public static void addMember(UserGroup group,DbPrincipal member) throws DBSException
    {
        // Only changes the in-memory entity; persisting it is left to the surrounding transaction
        // or a later update.
        group.addMember(member);
    }
    
    /**
     * Remove a member from a UserGroup
     * @param group User Group to use
     * @param member Member to remove from the group
     * @throws net.talvomex.rssp.db.DBSException An Error occured while accessing the database
     */    
    public static void removeMember(UserGroup group,DbPrincipal member) throws DBSException
    {
        group.removeMember(member);
    }
    
    /**
     * Update a UserGroup
     * @param group The group to update
     * @throws net.talvomex.rssp.db.DBSException
     */
    public static void update(UserGroup group) throws DBSException
    {
        try {
            // merge does not attach the passed instance; callers wanting the managed copy must
            // load it again.
            JpaSessionManager.getEntityManager().merge(group);
            log.debug("Updated User Group: " + group.getId());
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("ACLDAO.Exception"), e);
        }
    }

    /**
     * Call after membership changes so neither side is served stale from the second-level cache:
     * the group, all its current members, and every group the member belongs to are evicted.
     */
    public static void evictCachedMembership(UserGroup group, DbPrincipal member) {

        evictCachedMembers(group);
        evictCachedGroups(member);
    }

    /**
     * Evicts the group entry and each member's entry, since both sides of the membership are
     * cached separately.
     */
    private static void evictCachedMembers(UserGroup group) {
        JpaUtil.evictFromL2(UserGroup.class,group.getId());

        for (DbPrincipal principal : group.getMembers()) {
            JpaUtil.evictFromL2(DbPrincipal.class, principal.getId());
         }
    }

    /**
     * A member with a null group collection has nothing to evict.
     */
    private static void evictCachedGroups(DbPrincipal member) {
        if(member.getUserGroups() != null) {
            for (UserGroup userGroup : member.getUserGroups()) {
                JpaUtil.evictFromL2(UserGroup.class,userGroup.getId());
            }
        }
    }

    private static void evictCachedGroups() {
        JpaUtil.evictAllFromL2(UserGroup.class);
    }

    /**
     * An unrecognised filterFunction adds no condition and returns every group, ordered by name. A
     * null filterFunction ends as DBSException. Wildcards in searchString are not escaped here,
     * unlike findByFilter.
     */
    public static List<UserGroup> findBySearchString(String searchString, String filterFunction) throws DBSException
    {
        try {
            QuickQuery query = new QuickQuery(UserGroup.class).alias("ug");
            if (filterFunction.equals("StartsWith"))
                query.where("ug.name LIKE ?", searchString+"%");
            else if (filterFunction.equals("EndsWith"))
                query.where("ug.name LIKE ?", "%"+searchString);
            else if (filterFunction.equals("ExactMatch"))
                query.where("ug.name = ?", searchString);
            else if (filterFunction.equals("Anywhere"))
                query.where("ug.name LIKE ?", "%"+searchString+"%");

            query.orderBy("ug.name ASC");
            return query.toQuery(JpaSessionManager.getEntityManager()).getResultList();
        } catch (Exception e) {
            throw new DBSException(new LocalizedMessage("NTGroupDAO.Exception"), e);
        }
    }

    @SuppressWarnings({"StringEquality"})
    private static String escapeSQLWilcards(String searchString)
    {
        // Turns '_' and '%' into literals using ';' as the escape character, which must match the
        // ESCAPE ';' clause in findByFilter. In the replacement string "\\;" yields a plain ';'.
        if(searchString.indexOf('_') != -1)                   // Escape any wilcard chars so they start as value
            searchString = searchString.replaceAll("_","\\;_"); // '_' used for single char wildcard - Needs to escape using ;

        if(searchString.indexOf('%') != -1)
            searchString = searchString.replaceAll("%","\\;%");

        // A trailing '%' makes this a prefix match: "a_b%" becomes "a;_b;%%", matching names that
        // start with the literal text "a_b%".
        searchString += "%";

        return searchString;
    }
}
