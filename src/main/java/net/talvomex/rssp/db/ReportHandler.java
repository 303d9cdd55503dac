/*
 * Loads selection data by calling fixed stored procedures through DBAccessManager and turning each
 * result set into either a flat list of strings or a two-level CheckNode tree. Every method
 * follows the same steps: build an argument list (empty, or one TINYINT value), wrap it with the
 * procedure name in a CallableStatementOption, execute it, then walk the DBResultSet, reading
 * columns of the current row before calling next, until hasNext is false. The tree builders group
 * rows by a category column under a synthetic root, while the list builders keep one value per row
 * in result order. No state is kept between calls apart from the credentials given to the base
 * class.
 */
package net.talvomex.rssp.db;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.talvomex.gui.CheckNode;
import net.talvomex.rssp.server.database.DatabaseObjectHandlerBase;

import org.apache.log4j.Logger;

public class ReportHandler extends DatabaseObjectHandlerBase {

    /**
     * The stored procedure each public method calls; the names go to CallableStatementOption
     * unchanged, so they have to match procedures present in the database.
     */
    private static final String SP_GET_ALL_ACTIVITY_TYPES = "iss_Audit_AuditEvents_GetAllWithGroup";
    private static final String SP_GET_ALL_ASSET_OWNERS = "iss_Asset_AssetOwner_GetAll";
    private static final String SP_GET_ALL_ASSET_CRITICALITYS = "iss_Asset_AssetCriticality_GetAll";
    private static final String SP_GET_ALL_ASSET_FUNCTIONS = "iss_Asset_AssetFunction_GetAll";
    private static final String SP_GET_ALL_TICKETING_PRIORITIES = "iss_Ticketing_Priority_Get";
    private static final String SP_GET_ALL_TICKETING_CUSTOM_CATEGORIES = "iss_Ticketing_CustomCategory_Get";
    private static final String SP_GET_ALL_TICKETING_STATUS = "iss_Ticketing_Status_Get";
    private static final String SP_GET_ALL_TICKETING_ASSIGNED_USER = "iss_GetAllUsers";
    private static final String SP_GET_ALL_VULN_STATUSES = "iss_VulnStatus_VulnStatus_GetAll";

    /**
     * Passes the credentials to the base handler together with a logger named after this class.
     */
    public ReportHandler(final String user, final String passwd) {
        super(Logger.getLogger(ReportHandler.class.getName()), user, passwd);
    }


        /**
         * Builds a "Select All" root (id -1) with one child per distinct category from column 3
         * and, under each, leaves labelled by column 2 with column 1 as id. Categories are matched
         * by scanning the root's current children and comparing their user objects to the category
         * name, so rows need not be sorted and groups appear in first-seen order. Example: rows
         * (5,"Login","Access"), (7,"Export","Data"), (9,"Logout","Access") give root ->
         * Access[Login, Logout], Data[Export]. An empty result returns the root with no children.
         */
        public CheckNode getAllActivityTypes() throws EntityNotFoundException, DataAccessException {

        final ArrayList args = new ArrayList();
        final CallableStatementOption callableStatement = new CallableStatementOption(SP_GET_ALL_ACTIVITY_TYPES);

        callableStatement.setArgs(args);
        final DBResultSet dbrs = DBAccessManager.executeQuery(callableStatement);


        final CheckNode root = new CheckNode("Select All", -1);

        while (dbrs.hasNext()) {
            final String categoryName = dbrs.getString(3);
            final Enumeration enumer = root.children();
            final CheckNode currentNode = new CheckNode(dbrs.getString(2), dbrs.getInt(1));
            CheckNode node = null;
            boolean found = false;
            // Linear search over the group nodes made so far; when found is true, node holds the
            // matching group.
            while (enumer.hasMoreElements()) {
                node = (CheckNode)enumer.nextElement();
                if (node.getUserObject().equals(categoryName)) {
                    found = true;
                    break;
                }
            }

            // A category seen for the first time gets its own group node with id -1, the same
            // marker the root uses, so only leaves carry ids from the result set.
            if (!found) {
                final CheckNode currentParent = new CheckNode(categoryName, -1);
                root.add(currentParent);
                currentParent.add(currentNode);
                currentNode.setParent(currentParent);
            } else {
                node.add(currentNode);
                currentNode.setParent(node);
            }
            dbrs.next();
        }

        return root;
    }


    /**
     * Returns column 2 of each row in result order; duplicates are kept and an empty result gives
     * an empty list.
     */
    public List getAllAssetOwners() throws EntityNotFoundException, DataAccessException {
        final ArrayList args = new ArrayList();
        final CallableStatementOption callableStatement = new CallableStatementOption(SP_GET_ALL_ASSET_OWNERS);
        DBResultSet dbrs = null;

        callableStatement.setArgs(args);
        dbrs = DBAccessManager.executeQuery(callableStatement);
        final List list = new ArrayList();

        while (dbrs.hasNext()) {
            final String name = dbrs.getString(2);
            list.add(name);
            dbrs.next();
        }

        return list;
    }

    /**
     * Same column-2 extraction as getAllAssetOwners, against the criticality procedure.
     */
    public List getAllAssetCriticalitys() throws EntityNotFoundException, DataAccessException {
        final ArrayList args = new ArrayList();
        final CallableStatementOption callableStatement = new CallableStatementOption(SP_GET_ALL_ASSET_CRITICALITYS);
        DBResultSet dbrs = null;

        callableStatement.setArgs(args);
        dbrs = DBAccessManager.executeQuery(callableStatement);
        final List list = new ArrayList();

        while (dbrs.hasNext()) {
            final String name = dbrs.getString(2);
            list.add(name);
            dbrs.next();
        }

        return list;
    }

    /**
     * Same column-2 extraction as getAllAssetOwners, against the function procedure.
     */
    public List getAllAssetFunctions() throws EntityNotFoundException, DataAccessException {
        final ArrayList args = new ArrayList();
        final CallableStatementOption callableStatement = new CallableStatementOption(SP_GET_ALL_ASSET_FUNCTIONS);
        DBResultSet dbrs = null;

        callableStatement.setArgs(args);
        dbrs = DBAccessManager.executeQuery(callableStatement);
        final List list = new ArrayList();

        while (dbrs.hasNext()) {
            final String name = dbrs.getString(2);
            list.add(name);
            dbrs.next();
        }

        return list;
    }

    /**
     * Joins column 3 and column 2 with a single backslash into one string per row, so "ops" and
     * "admin" become ops\admin; the escaped literal inserts one character. A null in column 3
     * makes the StringBuffer constructor throw NullPointerException, while a null in column 2 is
     * appended as the text null.
     */
    public List getTicketingAssignedUser() throws EntityNotFoundException, DataAccessException {
        final ArrayList args = new ArrayList();
        final CallableStatementOption callableStatement = new CallableStatementOption(SP_GET_ALL_TICKETING_ASSIGNED_USER);
        DBResultSet dbrs = null;

        callableStatement.setArgs(args);
        dbrs = DBAccessManager.executeQuery(callableStatement);
        final List list = new ArrayList();

        while (dbrs.hasNext()) {
            final StringBuffer domainAndName = new StringBuffer(dbrs.getString(3));
            domainAndName.append("\\");
            domainAndName.append(dbrs.getString(2));
            list.add(domainAndName.toString());
            dbrs.next();
        }

        return list;
    }


    /**
     * Passes activeState as the procedure's only argument, typed TINYINT, and returns column 2 of
     * each row; which values are accepted is up to the procedure.
     */
    public List getTicketingCustomCategories(Integer activeState) throws EntityNotFoundException, DataAccessException {
        final ArrayList args = new ArrayList();
        args.add(new CallableStatementArgument(java.sql.Types.TINYINT, activeState));
        final CallableStatementOption callableStatement = new CallableStatementOption(SP_GET_ALL_TICKETING_CUSTOM_CATEGORIES);
        DBResultSet dbrs = null;

        callableStatement.setArgs(args);
        dbrs = DBAccessManager.executeQuery(callableStatement);
        final List list = new ArrayList();

        while (dbrs.hasNext()) {
            final String name = dbrs.getString(2);
            list.add(name);
            dbrs.next();
        }

        return list;
    }


    /**
     * Same single TINYINT argument and column-2 list as getTicketingCustomCategories, against the
     * status procedure.
     */
    public List getTicketingStatus(Integer activeState) throws EntityNotFoundException, DataAccessException {
        final ArrayList args = new ArrayList();

        args.add(new CallableStatementArgument(java.sql.Types.TINYINT, activeState));
        final CallableStatementOption callableStatement = new CallableStatementOption(SP_GET_ALL_TICKETING_STATUS);
        DBResultSet dbrs = null;

        callableStatement.setArgs(args);
        dbrs = DBAccessManager.executeQuery(callableStatement);
        final List list = new ArrayList();

        while (dbrs.hasNext()) {
            final String name = dbrs.getString(2);
            list.add(name);
            dbrs.next();
        }

        return list;
    }


    /**
     * Same single TINYINT argument and column-2 list as getTicketingCustomCategories, against the
     * priority procedure.
     */
    public List getTicketPriorities(Integer activeState) throws EntityNotFoundException, DataAccessException {
        final ArrayList args = new ArrayList();

        args.add(new CallableStatementArgument(java.sql.Types.TINYINT, activeState));
        final CallableStatementOption callableStatement = new CallableStatementOption(SP_GET_ALL_TICKETING_PRIORITIES);
        DBResultSet dbrs = null;

        callableStatement.setArgs(args);
        dbrs = DBAccessManager.executeQuery(callableStatement);
        final List list = new ArrayList();

        while (dbrs.hasNext()) {
            final String name = dbrs.getString(2);
            list.add(name);
            dbrs.next();
        }

        return list;
    }

    /**
     * Builds the same two-level tree as getAllActivityTypes, with column 2 as label and column 1
     * as id, but takes the category name from column 4, so that index has to follow this
     * procedure's result layout.
     */
    public CheckNode getAllVulnStatuses() throws EntityNotFoundException, DataAccessException {
        final ArrayList args = new ArrayList();
        final CallableStatementOption callableStatement = new CallableStatementOption(SP_GET_ALL_VULN_STATUSES);

        callableStatement.setArgs(args);

        final DBResultSet dbrs = DBAccessManager.executeQuery(callableStatement);

        final CheckNode root = new CheckNode("Select All", -1);

        while (dbrs.hasNext()) {
            final String categoryName = dbrs.getString(4);
            final Enumeration enumer = root.children();
            final CheckNode currentNode = new CheckNode(dbrs.getString(2), dbrs.getInt(1));
            CheckNode node = null;
            boolean found = false;
            while (enumer.hasMoreElements()) {
                node = (CheckNode)enumer.nextElement();
                if (node.getUserObject().equals(categoryName)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                final CheckNode currentParent = new CheckNode(categoryName, -1);
                root.add(currentParent);
                currentParent.add(currentNode);
                currentNode.setParent(currentParent);
            } else {
                node.add(currentNode);
                currentNode.setParent(node);
            }
            dbrs.next();
        }

        return root;
    }
}
