package net.talvomex.rssp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import net.talvomex.rssp.entity.RiskIndex;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.server.AppServerTestCase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The protection checks (risk index) of the groups through GroupBroker, and the lists that the policy editor imports
 * from the application scans through PolicyBroker (SitePolicySession.getNonVulnParams, getAppScanIps), called as the
 * console calls them after the PasswordAuthenticator login.
 */
public class ProtectionChecksTest extends AppServerTestCase
{
    private static ConsoleRemoteManager admin;

    @BeforeClass
    public static void loginAdmin() throws Exception
    {
        // two security checks, one named by a high (1) and a medium (2) event of an application scan (observance
        // type 13) on a host with an IPv4 and an IPv6 address; a parameter that the scan found not vulnerable
        execute("INSERT INTO NetworkInterface (NetworkInterfaceID, IPV4Address, IPV4Nbr, IPv6High, IPv6Low)"
                + " VALUES (3101, '10.31.0.1', 169803777, 2306139568115548160, 49)",
            "INSERT INTO SecurityChecks (SecChkID, TagName) VALUES (3101, 'Prot_HTTP_Overflow'), (3102, 'Prot_SMB_Worm')",
            "INSERT INTO Observances (ObservanceID, ObservanceType, ObservanceTime, TargetID, SecChkID, SeverityID)"
                + " VALUES (3101, 13, UTC_TIMESTAMP(), 3101, 3101, 2), (3102, 13, UTC_TIMESTAMP(), 3101, 3101, 1)",
            "INSERT INTO AppScanParameter (CategoryName, ParameterName) VALUES ('CSRFConfig', 'sessionToken')");
        admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
    }

    @AfterClass
    public static void logoutAdmin() throws Exception
    {
        admin.logout();
    }

    /**
     * The security checks that can be chosen, a group's protection checks set, one added, and the set replaced.
     */
    @Test
    public void protectionChecksOfTheGroups() throws Exception
    {
        GroupBroker groups = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
        Character type = Character.valueOf('U');

        Vector available = groups.getAvailableRiskIndex();
        RiskIndex overflow = (RiskIndex) available.get(available.indexOf(new RiskIndex("Prot_HTTP_Overflow", 0, 'U')));
        assertEquals(1, overflow.getSeverity());
        assertEquals('U', overflow.getType());
        assertTrue(available.contains(new RiskIndex("Prot_SMB_Worm", 0, 'U')));

        groups.updateRiskIndex("Prot_SMB_Worm, Prot_HTTP_Overflow", type);
        groups.addRiskIndex("Prot_HTTP_Overflow,Prot_FTP_Bounce", type);
        Vector checks = groups.getRiskIndex(type);
        assertEquals(Arrays.asList("Prot_FTP_Bounce", "Prot_HTTP_Overflow", "Prot_SMB_Worm"), names(checks));
        assertEquals(1, ((RiskIndex) checks.get(1)).getSeverity());
        assertEquals('U', ((RiskIndex) checks.get(1)).getType());

        groups.updateRiskIndex("Prot_FTP_Bounce", type);
        assertEquals(Arrays.asList("Prot_FTP_Bounce"), names(groups.getRiskIndex(type)));
        assertEquals(0, groups.getRiskIndex(Character.valueOf('X')).size());
    }

    /**
     * The address lists (IPv4, IPv6) and the not vulnerable parameters that the policy editor imports from the
     * application scans.
     */
    @Test
    public void applicationScanListsOfThePolicyEditor() throws Exception
    {
        PolicyBroker policies = (PolicyBroker) admin.getRemoteObject(PolicyBroker.class);
        assertEquals(Arrays.asList("10.31.0.1"), policies.getAppScanIps(Boolean.FALSE));
        assertEquals(Arrays.asList("2001:db8::31"), policies.getAppScanIps(Boolean.TRUE));
        assertEquals(Arrays.asList("sessionToken"), policies.getNonVulnParams("CSRFConfig"));
        assertEquals(0, policies.getNonVulnParams("CommandExecConfig").size());
    }

    private static List<String> names(Vector checks)
    {
        List<String> names = new ArrayList<String>();
        for (Object check : checks)
        {
            names.add(((RiskIndex) check).getTagName());
        }
        return names;
    }
}
