/*
 * Reads and writes notification settings and builds a GUID lookup through stored procedures run by
 * DBAccessManager. One procedure serves both directions of the settings. A read passes the option
 * name with a null value and takes the ParamValue column of the first row. A write passes the
 * option name with the new value as an update. The email getters and setters are thin wrappers
 * that each fix one option name.
 */
package net.talvomex.rssp.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.utils.Pair;

import org.apache.log4j.Logger;

/**
 * Database access handler for site notification settings.
 */
public class SiteNotificationHandler {
    private static Logger logger = Logger
            .getLogger(SiteNotificationHandler.class);

    public static final String SP_HEALTH_GET_ALL_COMPONENTS = "iss_Health_GetAllComponent";

    public static final String SP_NOTIFICATION_CONFIG = "iss_Notification_Config";

    /**
     * Column positions, starting at 1, of the component id, role id and GUID in the component
     * result set.
     */
    public static final int RESOLVER_COMPONENT_ID = 1;

    public static final int RESOLVER_ROLE_ID = 2;

    public static final int RESOLVER_GUID = 3;

    /**
     * Retrieves a lookup from GUID to its component and role ids.
     * 
     * @return Map<String, Pair<Integer, Integer>>
     * @throws EntityNotFoundException
     * @throws DataAccessException
     */
    public Map<String, Pair<Integer, Integer>> getGuidResolverMap()
            throws EntityNotFoundException, DataAccessException {
        CallableStatementOption csoGetAllAssetFunctions = new CallableStatementOption(
                SP_HEALTH_GET_ALL_COMPONENTS);
        DBResultSet dbrs = DBAccessManager
                .executeQuery(csoGetAllAssetFunctions);
        HashMap<String, Pair<Integer, Integer>> resolverMap = new HashMap<String, Pair<Integer, Integer>>();
        // Each pass reads the row under the cursor and only then calls next, so the cursor must
        // already sit on the first row when hasNext is first checked.
        while (dbrs.hasNext()) {
            Integer componentId = dbrs.getInt(RESOLVER_COMPONENT_ID);
            Integer roleId = dbrs.getInt(RESOLVER_ROLE_ID);
            String guid = dbrs.getString(RESOLVER_GUID);
            // A GUID that appears on several rows keeps the component and role ids of the last row
            // read.
            resolverMap.put(guid, new Pair<Integer, Integer>(componentId,
                    roleId));
            dbrs.next();
        }
        return resolverMap;
    }

    /**
     * Returns null when the procedure yields no row, and only the first row is read even if more
     * come back.
     */
    public String getNotificationConfig(String option)
            throws EntityNotFoundException, DataAccessException {
        // assemble the arguments
        ArrayList args = new ArrayList();
        args.add(new CallableStatementArgument(java.sql.Types.VARCHAR, option));
        // no value: the procedure reads the option
        args.add(new CallableStatementArgument(java.sql.Types.VARCHAR, null));
        DBResultSet dbrs = null;
        CallableStatementOption cso = new CallableStatementOption(
                SP_NOTIFICATION_CONFIG);
        cso.setArgs(args);
        dbrs = DBAccessManager.executeQuery(cso);
        String result = null;
        if (dbrs.hasNext()) {
            result = dbrs.getString("ParamValue");
        }
        logger.debug("getConfig: option, result" + option + ", " + result);
        return result;
    }

    /**
     * Passing a null value sends the same two arguments that getNotificationConfig sends for that
     * option.
     */
    public void setNotificationConfig(String option, String value)
            throws EntityNotFoundException, DataAccessException {
        logger.debug("setConfig: option, value" + option + ", " + value);
        // assemble the arguments
        ArrayList args = new ArrayList();
        args.add(new CallableStatementArgument(java.sql.Types.VARCHAR, option));
        args.add(new CallableStatementArgument(java.sql.Types.VARCHAR, value));
        CallableStatementOption cso = new CallableStatementOption(
                SP_NOTIFICATION_CONFIG);
        cso.setArgs(args);
        DBAccessManager.executeUpdate(cso);
    }

    /**
     * Each of these six methods maps to one fixed option name; for example, getEmailNotify reads
     * the emailNotify setting and setEmailNotify writes it.
     */
    public String getEmailNotify() throws EntityNotFoundException,
            DataAccessException {
        return this.getNotificationConfig("emailNotify");
    }

    public String getEmailAddresses() throws EntityNotFoundException,
            DataAccessException {
        return this.getNotificationConfig("emailAddresses");
    }

    public String getAdditionalEmailAddresses() throws EntityNotFoundException,
            DataAccessException {
        return this.getNotificationConfig("additionalEmailAddresses");
    }

    public void setEmailNotify(String value) throws EntityNotFoundException,
            DataAccessException {
        this.setNotificationConfig("emailNotify", value);
    }

    public void setEmailAddresses(String value) throws EntityNotFoundException,
            DataAccessException {
        this.setNotificationConfig("emailAddresses", value);
    }

    public void setAdditionalEmailAddresses(String value)
            throws EntityNotFoundException, DataAccessException {
        this.setNotificationConfig("additionalEmailAddresses", value);
    }

}
