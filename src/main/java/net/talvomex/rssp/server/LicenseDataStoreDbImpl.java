/*
 * Implements the license store on top of the database layer. Each data method delegates to static
 * LicenseDAO or BinaryDataDAO calls and turns any DBSException into a LicenseDataStoreException
 * with a localized message, which is logged and then rethrown. Adding and deleting licenses branch
 * on the numeric license type: 0 for licenses kept as binary content plus a DAO record, and 1 for
 * desktop agent licenses. Both add paths and both delete paths write an audit entry keyed by the
 * license name. A desktop license is tied to a controller picked at random from the sensors
 * sharing the role of the desktop license link, looked up through the SensorDataStoreDbImpl built
 * in the constructor.
 */
package net.talvomex.rssp.server;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.LicenseDAO;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.DesktopLicense;
import net.talvomex.rssp.entity.IssLicense;
import net.talvomex.rssp.entity.License;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.LicenseDataStoreException;
import net.talvomex.rssp.entity.exceptions.SensorDataStoreException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.utils.IssChecksum;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

public class LicenseDataStoreDbImpl extends LicenseDataStore {
    /**
     * Supplies fresh DAO objects for type 0 adds and can be replaced through setObjectFactory.
     */
    private SCSObjectFactory objFactory = new SCSObjectFactory();
    private Logger logCategory = null;

    /**
     * Used only to list the candidate desktop controllers when a desktop license is added.
     */
    private SensorDataStoreDbImpl sensorDataStore;

    /**
     * Building the sensor store can fail, so construction passes its SensorDataStoreException on
     * to the caller.
     */
    public LicenseDataStoreDbImpl() throws SensorDataStoreException {
        logCategory = Logger.getLogger(this.getClass().getName());
        sensorDataStore = new SensorDataStoreDbImpl();
    }

    @Override
    public List getLicenseWarningMessages() throws LicenseDataStoreException {
        try {
            return LicenseDAO.getAllNaggingMsgs();
        }
        catch (DBSException dbse) {
            LocalizedMessage msg = new LocalizedMessage("LicenseDataStoreDbImpl.getLicWarningMsgs");
            LicenseDataStoreException newException = new LicenseDataStoreException(msg, dbse);
            logException(newException);
            throw newException;
        }
    }

    @Override
    public IssLicense addLicense(String name, ByteArray contents, int licenseType, String description) throws LicenseDataStoreException {
        LicenseDAO newLicense = null;
        BinaryDataDAO licenseContents = null;
        IssLicense license = null;
        // Stays empty when the calling thread carries no token, so the add records an empty user
        // name instead of failing.
        String username = "";
        try {
            username = UserInfoManager.getInstance().getCurrentUserName();
        }
        catch (NoTokenForThreadException ignored) {
            // don't save off the name
        }

        try {
            // Type 0 stores the raw bytes first, because the license row must reference the
            // generated binary data ID; the checksum is computed over the same bytes and the
            // binary data type is fixed at 2.
            if (licenseType == 0) {
                licenseContents = objFactory.getBinaryData();
                licenseContents.setContent(contents.getContents());
                int checksum = IssChecksum.getChecksum(contents.getContents());
                licenseContents.setChecksum(checksum);
                licenseContents.setFileName(name);
                licenseContents.setBinaryDataType(2);
                licenseContents.add();

                // The license row is created in state 6 under the given name, then read back into
                // a License entity through convertFromDAO.
                newLicense = objFactory.getLicense();
                newLicense.setBinaryDataID(licenseContents.getBinaryDataID());
                newLicense.setName(name);
                newLicense.setState(6);
                newLicense.add(username);
                license = convertFromDAO(newLicense);
            }
            else if (licenseType == 1) {
                // Type 1 stores no content: it finds the sensor linked to DesktopLicense, picks
                // one of its role's controllers (-99 when none exist), and lets the DAO create the
                // row.
                Sensor sensor = ServerSideRoleManager.getInstance().sensorWithLink(DesktopLicense.class.getName(), "");
                int controllerId = chooseDesktopController(sensor);
                license = LicenseDAO.addDesktopAgentLicense(name, description, controllerId, username);
            }
            // The audit map holds the license name as its key with a null value.
            HashMap map = new HashMap();
            map.put(license.getName(), null);
            AuditManager.addAuditEntry(AuditConstant.LICENSE_ADD, map);
            return license;
        }
        catch (DBSException dbse) {
            LocalizedMessage msg = new LocalizedMessage("LicenseDataStoreDbImpl.AddLicenseDbException");
            LicenseDataStoreException newException = new LicenseDataStoreException(msg, dbse);
            logException(newException);
            throw newException;
        }
    }

    @Override
    public List getAllLicenses() throws LicenseDataStoreException {
        try {
            List retList = new ArrayList();
            // Each LicenseDAO from the enumeration is converted to a License, so callers get
            // entities rather than DAO objects.
            Enumeration e = LicenseDAO.getAllLicenseDAO().elements();
            while (e.hasMoreElements())
                retList.add(convertFromDAO((LicenseDAO) e.nextElement()));
            return retList;
        }
        catch (DBSException dbse) {
            LocalizedMessage msg = new LocalizedMessage("LicenseDataStoreDbImpl.GetAllLicensesDbException");
            LicenseDataStoreException newException = new LicenseDataStoreException(msg, dbse);
            logException(newException);
            throw newException;
        }
    }

    @Override
    public Vector getAllDesktopLicenses() throws LicenseDataStoreException {
        try {
            return LicenseDAO.getAllDesktopLicenses();
        }
        catch (DBSException dbse) {
            LocalizedMessage msg = new LocalizedMessage("LicenseDataStoreDbImpl.GetAllLicensesDbException");
            LicenseDataStoreException newException = new LicenseDataStoreException(msg, dbse);
            logException(newException);
            throw newException;
        }
    }
    
    @Override
    public List getAllLicensesByProdNameId(int statsNameId) throws LicenseDataStoreException {
        try {
            return LicenseDAO.getAllLicensesByProdNameId(statsNameId);
        }
        catch (DBSException dbse) {
            LocalizedMessage msg = new LocalizedMessage("LicenseDataStoreDbImpl.GetAllLicensesDbException");
            LicenseDataStoreException newException = new LicenseDataStoreException(msg, dbse);
            logException(newException);
            throw newException;
        }
    }
    
    
    @Override
    public List getLicenseContactInfo(int id, int type) throws LicenseDataStoreException {
        try {
            return LicenseDAO.getContactInfos(id, type);
        }
        catch (DBSException dbse) {
            LocalizedMessage msg = new LocalizedMessage("LicenseDataStoreDbImpl.GetContactInfoDbException");
            LicenseDataStoreException newException = new LicenseDataStoreException(msg, dbse);
            logException(newException);
            throw newException;
        }
    }

    @Override
    public List getLicenseStats() throws LicenseDataStoreException {
        try {
            return LicenseDAO.getLicenseStats(1);
        }
        catch (DBSException dbse) {
            LocalizedMessage msg = new LocalizedMessage("LicenseDataStoreDbImpl.GetLicenseStats");
            LicenseDataStoreException newException = new LicenseDataStoreException(msg, dbse);
            logException(newException);
            throw newException;
        }
    }

    @Override
    public ByteArray getLicenseContents(int licenseId) throws LicenseDataStoreException {
        try {
            // Looks up the binary data row linked to the license and wraps its bytes in a
            // ByteArray.
            BinaryDataDAO bd = BinaryDataDAO.getBinaryDataByLicenseID(licenseId);
            byte[] contents = bd.getContent();
            return new ByteArray(contents);
        }
        catch (DBSException dbse) {
            LocalizedMessage msg = new LocalizedMessage("LicenseDataStoreDbImpl.GetLicenseContents");
            LicenseDataStoreException newException = new LicenseDataStoreException(msg, dbse);
            logException(newException);
            throw newException;
        }
    }

    @Override
    public void updateDesktopLicenseProperty(int licId, int newReplacementId, String newDescription) throws LicenseDataStoreException {
        try {
            LicenseDAO.updateDesktopLicenseProperty(licId, newReplacementId, newDescription);
        }
        catch (DBSException dbse) {
            // The license ID is passed as the message argument, so the logged error names the
            // license that failed.
            Object[] args = new Object[1];
            args[0] = new Integer(licId);
            LocalizedMessage msg = new LocalizedMessage("LicenseDataStoreDbImpl.UpdateDesktopLicenseProperty", args);
            LicenseDataStoreException newException = new LicenseDataStoreException(msg, dbse);
            logException(newException);
            throw newException;
        }
    }

    /**
     * Joins the names with ", " between them and no trailing separator, in the set's iteration
     * order; e.g. {A, B} gives "A, B" and an empty set gives an empty string.
     */
    private String createDeletedLicenseNameString(Set s) {
        StringBuffer licenseNames = new StringBuffer();
        Iterator i = s.iterator();
        while (i.hasNext()) {
            licenseNames.append(i.next());
            if (i.hasNext())
                licenseNames.append(", ");
        }
        return licenseNames.toString();
    }

    @Override
    public void deleteLicense(IssLicense[] licenses, String username) throws LicenseDataStoreException {
        // Collects the GUIDs of deleted type 0 licenses as a comma-terminated list, e.g. "g1,g2,",
        // which is later handed to a single delete job.
        String arguments = "";
        // Used only as a set of type 0 license names; its keys become the readable name list for
        // the delete job.
        HashMap licenseNames = new HashMap();
        try {
            // Licenses are deleted and audited one at a time; a DBSException stops the loop, and
            // then no delete job is created.
            for (int i = 0; i < licenses.length; i++) {
                IssLicense license = licenses[i];
                HashMap map = new HashMap();
                map.put(license.getName(), null);
                int type = license.getType();
                if (type == 0) {
                    licenseNames.put(license.getName(), "");
                    LicenseDAO.deleteLicenseById(license.getId());
                    AuditManager.addAuditEntry(AuditConstant.LICENSE_DELETE, map);
                    // Type 0 entries are cast to License to read the GUID that the delete job
                    // needs.
                    License sensorLicense = (License) license;
                    String guid = sensorLicense.getLicenseGUID();
                    // Add each guid only once
                    if (!StringUtil.isNullOrEmpty(guid) && arguments.indexOf(guid) < 0)
                        arguments = arguments + sensorLicense.getLicenseGUID() + ",";
                }
                else if (type == 1) {
                    LicenseDAO.deleteDesktopLicense(license.getId());
                    AuditManager.addAuditEntry(AuditConstant.LICENSE_DELETE, map);
                }
            }
            // A delete job is created only when at least one type 0 license had a non-empty GUID;
            // desktop deletions never add to it.
            if (!StringUtil.isNullOrEmpty(arguments))
                LicenseDAO.createDeleteJob(arguments, username, createDeletedLicenseNameString(licenseNames.keySet()));
        }
        catch (DBSException dbse) {
            // The message argument is an empty string, so the message does not name the failing
            // license.
            Object[] args = new Object[] { "" };
            LocalizedMessage msg = new LocalizedMessage("LicenseDataStoreDbImpl.DeleteLicenseDbException", args);
            LicenseDataStoreException newException = new LicenseDataStoreException(msg, dbse);
            logException(newException);
            throw newException;
        }
    }

    public void setObjectFactory(SCSObjectFactory newFactory) {
        objFactory = newFactory;
    }

    /**
     * Logs the exception text at error level, and the full stack trace only when debug logging is
     * enabled.
     */
    private void logException(Exception e) {
        logCategory.error(e.toString());
        if (logCategory.isDebugEnabled())
            logCategory.debug(new LocalizedMessage("Common.StackTrace"), e);
    }

    /**
     * Copies the DAO fields into a License entity, including the GUID, stat name ID, contact info
     * GUID and binary data ID.
     */
    private License convertFromDAO(LicenseDAO dao) {
        return new License(dao.getLicenseID(), dao.getName(), dao.getFeatureDescription(), dao.getDeviceCount(), dao.getExpireDateString(), dao.getMaintenanceDateString(), dao.getStateDescription(), dao.getState(), dao.getLicenseGUID(),
                dao.getStatNameID(), dao.getLicContactInfoGUID(), dao.getBinaryDataID());
    }

    /**
     * Randomly choose a Desktop Controller
     * @return int The ID of the Desktop Controller, or -99 if there is none
     */
    private int chooseDesktopController(Sensor sensor) throws LicenseDataStoreException {
        List allDesktopControllers = null;
        try {
            allDesktopControllers = sensorDataStore.getSensorInfoListByRole(sensor.getRoleId());
            // A null or empty controller list returns -99 before any index is computed.
            if (allDesktopControllers == null || allDesktopControllers.size() < 1) {
                return -99;
            }
        }
        catch (SensorDataStoreException se) {
            // Sensor lookup failures are wrapped here without being logged.
            throw new LicenseDataStoreException(new LocalizedMessage("LicenseDataStoreDbImpl.chooseDesktopController"), se);
        }

        // Scales a random value in [0,1) by size minus 1 and rounds to the nearest integer; with
        // three controllers the range is 2, so 0.7 gives 1.4 and index 1. Since the random value
        // is below 1, the index never passes the last element.
        int range = allDesktopControllers.size() - 1;
        int index = (int) Math.rint(Math.random() * range);
        return ((SensorInfo) allDesktopControllers.get(index)).getComponentId();
    }
}
