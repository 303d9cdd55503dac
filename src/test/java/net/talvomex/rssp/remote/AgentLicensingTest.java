package net.talvomex.rssp.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.talvomex.rssp.db.LicenseDAO;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.ContactInfo;
import net.talvomex.rssp.entity.DesktopLicense;
import net.talvomex.rssp.entity.IssLicense;
import net.talvomex.rssp.entity.License;
import net.talvomex.rssp.entity.LicenseMessage;
import net.talvomex.rssp.entity.LicenseStats;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.server.AppServerTestCase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tools > Licensing > Agent licensing (AgentLicensingAction: AgentLicensePanel, LicenseController) through
 * CommandBroker after the PasswordAuthenticator login, with the desktop agent licence keys, and the licence data that the sensor controller writes back
 * after its licence manager has read the licence files (CCEngine.loadLicenses, LicenseManager.resyncLicense), as the
 * Licenses tab then shows it. No licence is made valid: an added licence file waits, unread, in state 6.
 */
public class AgentLicensingTest extends AppServerTestCase
{
    private static ConsoleRemoteManager admin;
    private static CommandBroker broker;

    @BeforeClass
    public static void loginAdmin() throws Exception
    {
        admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
        broker = (CommandBroker) admin.getRemoteObject(CommandBroker.class);
    }

    @AfterClass
    public static void logoutAdmin() throws Exception
    {
        if (admin != null)
        {
            admin.logout();
        }
    }

    /**
     * The Licenses tab: a licence file added (AgentLicenseInfoPanel "Add", LicenseController.createNewLicense type 0),
     * listed, saved back to a file ("Save", getLicenseContents), shown among the licence files of the repository
     * (binary data type 2), and removed ("Remove", deleteLicense). The Summary tab's statistics come from the licensing
     * service, which is not reachable here (the console shows the error).
     */
    @Test
    public void licenceFileAddedSavedAndRemoved() throws Exception
    {
        byte[] file = "unsigned licence file of the test\n".getBytes(StandardCharsets.ISO_8859_1);
        IssLicense added = broker.createLicense("site.key", new ByteArray(file), Integer.valueOf(0), "");
        assertTrue("licence id " + added.getId(), added.getId() > 0);
        assertEquals("site.key", added.getName());
        assertEquals(6, added.getState());

        License listed = listed(added.getId());
        assertNotNull("the added licence is listed", listed);
        assertEquals("site.key", listed.getName());
        assertEquals(6, listed.getState());
        assertTrue(listed.getBinaryDataID() > 0);

        assertArrayEquals(file, broker.getLicenseContents(Integer.valueOf(added.getId())).getContents());

        List files = broker.getBinaryDataByType(Integer.valueOf(2), new Date(0), Boolean.FALSE);
        assertEquals(1, files.size());
        BinaryData stored = (BinaryData) files.get(0);
        assertEquals("site.key", stored.getFileName());
        assertArrayEquals(file, stored.getContent());

        try
        {
            broker.getLicenseStats();
            fail("the licensing service gave licence statistics");
        }
        catch (ServiceException expected)
        {
            // the Summary tab shows the licensing service's refusal
        }

        listed.setType(0);
        broker.deleteLicense(new IssLicense[] { listed }, SUPER_ADMIN);
        assertNull("the removed licence is listed", listed(added.getId()));
        assertEquals(0, broker.getBinaryDataByType(Integer.valueOf(2), new Date(0), Boolean.FALSE).size());
        try
        {
            broker.getLicenseContents(Integer.valueOf(added.getId()));
            fail("the removed licence still has its file");
        }
        catch (ServiceException expected)
        {
            // nothing left to save
        }
    }

    /**
     * The desktop agent licence keys (DesktopAgentLicensePanel): a key stored as LicenseDataStoreDbImpl stores it
     * when no desktop controller is there to take the job (-99; the example site has no desktop controller role, whose
     * absence the console's "Add" does not survive), listed, its description and replacement set ("Properties",
     * updateDesktopLicenseProperty), the replaced key removed ("Remove", deleteLicense type 1).
     */
    @Test
    public void desktopLicenceKeys() throws Exception
    {
        IssLicense first = LicenseDAO.addDesktopAgentLicense("DESKTOP-KEY-1", "first key", -99, SUPER_ADMIN);
        IssLicense second = LicenseDAO.addDesktopAgentLicense("DESKTOP-KEY-2", "second key", -99, SUPER_ADMIN);
        assertTrue(first.getId() > 0 && second.getId() > first.getId());

        Vector keys = broker.getAllDesktopLicenses();
        assertEquals(2, keys.size());
        DesktopLicense listed = (DesktopLicense) keys.get(0);
        assertEquals(first.getId(), listed.getId());
        assertEquals("DESKTOP-KEY-1", listed.getLicenseString());
        assertEquals("first key", listed.getDescription());
        assertEquals(6, listed.getState());
        assertEquals(-1, listed.getReplacementId());
        assertEquals(0, listed.getAgentCount());

        broker.updateDesktopLicenseProperty(Integer.valueOf(first.getId()), Integer.valueOf(second.getId()), "replaced");
        listed = (DesktopLicense) broker.getAllDesktopLicenses().get(0);
        assertEquals(second.getId(), listed.getReplacementId());
        assertEquals("replaced", listed.getDescription());

        listed.setType(1);
        broker.deleteLicense(new IssLicense[] { listed }, SUPER_ADMIN);
        keys = broker.getAllDesktopLicenses();
        assertEquals(1, keys.size());
        assertEquals(second.getId(), ((DesktopLicense) keys.get(0)).getId());
    }

    /**
     * The licence warnings of the site's products (LicenseDAO.getAllNaggingMsgs, which CommandBroker adds to the
     * licensing service's): a product whose licence statistics carry no compliance is not in compliance, so its
     * message is an error, not a warning.
     */
    @Test
    public void licenceWarningWithoutComplianceData() throws Exception
    {
        LicenseDAO.addUpdateLicStats(new LicenseStats(LicenseStats.STAT_NAME_ID_REALSECURE, "RealSecure", null, null, null,
            null, null, null, null, null, null, null, null, null, null, "No licence data", "Normal", "Licensed", "RealSecure"));

        List messages = LicenseDAO.getAllNaggingMsgs();
        assertEquals(1, messages.size());
        LicenseMessage message = (LicenseMessage) messages.get(0);
        assertEquals("No licence data", message.getLicenseMsg());
        assertFalse("a product with no compliance data is in compliance", message.isWarningMessage());
    }

    /**
     * The licence of an id among all that the Licenses tab lists (product 0: all), or null.
     */
    private static License listed(int id) throws Exception
    {
        List licences = broker.getAllLicensesByProdNameId(Integer.valueOf(0));
        for (int i = 0; i < licences.size(); i++)
        {
            if (((License) licences.get(i)).getId() == id)
            {
                return (License) licences.get(i);
            }
        }
        return null;
    }

    /**
     * What the sensor controller stores after its licence manager has read a licence file (the contact, the key,
     * the product's counts; LicenseManager.resyncLicense, then LicenseDAO.calculateLicStats), here a RealSecure key
     * with more sensors provisioned than it allows, as the Licenses tab then lists it for its product and with the
     * contact the contact dialog shows.
     */
    @Test
    public void licenceDataOfTheSensorController() throws Exception
    {
        LicenseDAO.addUpdateContactInfo(new ContactInfo("C-1", "Licence contact", "Security officer", "Example Ltd",
            "1 Main Street", null, "Springfield", null, "12345", "US", "contact@example.com"));

        net.talvomex.rssp.issdk.License key = new net.talvomex.rssp.issdk.License();
        key.SetKeyName("realsecure.key");
        key.SetFeaturesLongDesc("RealSecure");
        key.SetDeviceCount(2);
        key.SetMaintDate("2020-01-31");
        key.SetExpDate("2020-01-31");
        key.setLicenseStatus(3);
        key.SetLicenseStatusString("Expired");
        key.setStatNameID(LicenseStats.getStatNameIDByLMName("RealSecure"));
        key.SetContactGUID("C-1");
        key.SetLicGUID("LIC-1");
        Vector keys = new Vector();
        keys.add(key);
        LicenseDAO.updateLicense(keys);
        // a second reading of the same key updates its row
        key.SetDeviceCount(4);
        LicenseDAO.updateLicense(keys);

        LicenseStats counts = new LicenseStats(LicenseStats.STAT_NAME_ID_REALSECURE, "RealSecure", "3", "2", "1", "2",
            "0", "0", "0", "0", "0", "0", "true", "true", "2019-01-31", "Out of compliance", "Normal", "Licensed",
            "RealSecure");
        LicenseDAO.addUpdateLicStats(counts);
        LicenseDAO.calculateLicStats();

        List licences = broker.getAllLicensesByProdNameId(Integer.valueOf(LicenseStats.STAT_NAME_ID_REALSECURE));
        assertEquals(1, licences.size());
        License listed = (License) licences.get(0);
        assertEquals("realsecure.key", listed.getName());
        assertEquals("RealSecure", listed.getFeatureDesc());
        assertEquals(4, listed.getDeviceCount());
        assertEquals(3, listed.getState());
        assertEquals("LIC-1", listed.getLicenseGUID());
        assertEquals("C-1", listed.getLicContactInfoGUID());
        assertEquals(0, broker.getAllLicensesByProdNameId(Integer.valueOf(LicenseStats.STAT_NAME_ID_RSGIGABIT)).size());

        List contacts = LicenseDAO.getContactInfos(listed.getId(), 12);
        assertEquals(1, contacts.size());
        ContactInfo contact = (ContactInfo) contacts.get(0);
        assertEquals("Licence contact", contact.getName());
        assertEquals("contact@example.com", contact.getEmail());

        Vector stats = LicenseDAO.getAllLicenseStats();
        assertEquals(1, stats.size());
        LicenseStats stored = (LicenseStats) stats.get(0);
        assertEquals("RealSecure", stored.getLMName());
        assertEquals("3", stored.getCounts());
        assertEquals("false", stored.getInLicenseCompliance());
        assertEquals("true", stored.getInMaintLicenseCompliance());
        assertNotNull(stored.getStateDesc());
    }
}
