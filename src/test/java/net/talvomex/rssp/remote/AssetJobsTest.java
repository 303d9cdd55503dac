package net.talvomex.rssp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.AssetFunction;
import net.talvomex.rssp.entity.AssetOrSensorQueryResult;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.HostQuery;
import net.talvomex.rssp.entity.HostRange;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.autoticket.RuleDetails;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.server.AppServerTestCase;
import net.talvomex.util.SingleIpComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Assets view's jobs through GroupBroker, called as the console calls it after the PasswordAuthenticator
 * login: new assets of an IP range in a group, the find-host dialog (FindHostPanel), the asset properties with
 * owner and functions (SingleAssetPropertySheet, AssetFunctionPanel), the ungrouped assets of a site range with
 * their protection (AssetContentController) and the agents on them.
 */
public class AssetJobsTest extends AppServerTestCase
{
    private static ConsoleRemoteManager admin;
    private static GroupBroker broker;

    @BeforeClass
    public static void loginAdmin() throws Exception
    {
        admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
        broker = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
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
     * Assets of an IP range and a named one put into a group, found by IP and by name pattern, then edited in
     * the asset properties: criticality, inventory tag, a new owner, a new function, NetBIOS name and OS; the
     * OS change that a group's auto-ticketing rule matches is only made once confirmed; the function is deleted
     * again only once no rule matches it.
     */
    @Test
    public void assetPropertiesWithOwnerAndFunctions() throws Exception
    {
        Group site = broker.getGroupTree(Boolean.TRUE).getRoot();
        Group servers = broker.addGroup(new Group(site, "Asset Servers"));
        broker.addGroupHostRange(new HostRange(ip(10, 2, 0, 10), ip(10, 2, 0, 12)), servers);
        HostRange named = new HostRange(ip(10, 2, 0, 20).getBigInteger());
        named.setDnsName("www.example.com");
        broker.addGroupHostRange(named, servers);

        // the find-host dialog: one pattern for IP, DNS name, NetBIOS name and domain
        assertEquals(3, broker.getAllHostsFor(site, Boolean.TRUE, "10.2.0.1%", "10.2.0.1%", "10.2.0.1%", "10.2.0.1%", "").size());
        List found = broker.getAllHostsFor(site, Boolean.TRUE, "www%", "www%", "www%", "www%", "");
        assertEquals(1, found.size());
        assertEquals("10.2.0.20", ((Host) found.get(0)).getIpAddress());
        assertTrue(((Host) found.get(0)).getGroupIds().contains(servers.getId()));

        // the asset properties of 10.2.0.10 as the Assets view of the group shows them
        Host host = hostOf(broker.getAllHostsFor(servers, Boolean.FALSE, 100, 30), "10.2.0.10");
        AssetFunction web = broker.addAssetFunction(new AssetFunction("Web server"));
        assertNotNull(web.getId());
        assertTrue(broker.getAllFunctions().contains(web));
        host.setCriticality(3);
        host.setInventoryTag("TAG-7");
        host.setOwner(new AssetOwner("Asset owner"));
        host.addFunction(web);
        host.setNetBiosName("WEB10");
        host.setHostOs("Linux");
        assertNull(broker.updateAssetOS(host));
        broker.updateHost(host);

        Host read = hostOf(broker.getAllHostsFor(servers, Boolean.FALSE, 100, 30), "10.2.0.10");
        assertEquals(3, read.getCriticality().intValue());
        assertEquals("TAG-7", read.getInventoryTag());
        assertEquals("Asset owner", read.getOwner().getOwner());
        assertEquals(Collections.singletonList(web), read.getAssetFunctions());
        assertEquals("WEB10", read.getNetBiosName());
        assertEquals("Linux", read.getHostOs());

        // a group's auto-ticketing rule matches Linux web servers
        TicketingBroker ticketing = (TicketingBroker) admin.getRemoteObject(TicketingBroker.class);
        ticketing.saveNewAutoTicketRule(rule(servers, "Linux web servers"));
        read.setHostOs("Windows");
        assertEquals(Collections.singletonList("Asset Servers"), broker.updateAssetOS(read));
        assertEquals("Linux", hostOf(broker.getAllHostsFor(servers, Boolean.FALSE, 100, 30), "10.2.0.10").getHostOs());
        read.setActiveBit(1);
        broker.updateHost(read);
        assertEquals("Windows", hostOf(broker.getAllHostsFor(servers, Boolean.FALSE, 100, 30), "10.2.0.10").getHostOs());

        assertEquals(Collections.singletonList("Asset Servers"), broker.deleteAssetFunction(web));
        assertTrue(broker.getAllFunctions().contains(web));
        ticketing.deleteAutoTicketRule(servers, "Linux web servers");
        assertNull(broker.deleteAssetFunction(web));
        assertFalse(broker.getAllFunctions().contains(web));
        assertTrue(hostOf(broker.getAllHostsFor(servers, Boolean.FALSE, 100, 30), "10.2.0.10").getAssetFunctions().isEmpty());
    }

    /**
     * The Assets view of a site range lists the ungrouped assets whose address is in it: an asset taken out of
     * its group joins the list, the asset still in a group and the one outside the range do not.
     */
    @Test
    public void ungroupedAssetsOfASiteRange() throws Exception
    {
        Group site = broker.getGroupTree(Boolean.TRUE).getRoot();
        Group lab = broker.addGroup(new Group(site, "Asset Lab"));
        broker.addGroupHostRange(new HostRange(ip(10, 3, 0, 1), ip(10, 3, 0, 2)), lab);
        broker.addGroupHostRange(new HostRange(ip(10, 4, 0, 1).getBigInteger()), lab);
        SiteRangeItem range = (SiteRangeItem) broker.writeSiteRanges(Collections.singletonList(
            new SiteRangeItem(ip(10, 3, 0, 0).getBigInteger(), ip(10, 3, 0, 255).getBigInteger()))).get(0);

        Host leaving = hostOf(broker.getAllHostsFor(lab, Boolean.FALSE, 100, 30), "10.3.0.2");
        Host outside = hostOf(broker.getAllHostsFor(lab, Boolean.FALSE, 100, 30), "10.4.0.1");
        assertTrue(ungrouped(range).isEmpty());
        broker.deleteHostsFromGroup(new ArrayList<Host>(List.of(leaving, outside)));

        Map hosts = ungrouped(range);
        assertEquals(1, hosts.size());
        assertEquals(leaving.getNicId(), ((Host) hosts.get(leaving.getNicId())).getNicId());
        assertEquals(1, broker.getAllHostsFor(lab, Boolean.FALSE, 100, 30).getResult().size());
    }

    /**
     * The site range of the server's own host (127.0.0.0/24): its Assets view shows the ungrouped host with the
     * protection of the core component on it, its Agents view and the site's Agents view list that component.
     */
    @Test
    public void protectionAndAgentsOfTheServersHost() throws Exception
    {
        SiteRangeItem range = (SiteRangeItem) broker.writeSiteRanges(Collections.singletonList(
            new SiteRangeItem(ip(127, 0, 0, 0).getBigInteger(), ip(127, 0, 0, 255).getBigInteger()))).get(0);
        Map hosts = ungrouped(range);
        assertEquals(1, hosts.size());
        Host core = (Host) hosts.values().iterator().next();
        assertEquals("127.0.0.1", core.getIpAddress());
        List<Integer> roles = new ArrayList<Integer>();
        for (Object role : core.getProtection())
        {
            roles.add(((Role) role).getId());
        }
        assertEquals(List.of(ComponentConstants.Roles.ROLE_SP_DATABASE, ComponentConstants.Roles.ROLE_SP_CORE),
            roles.stream().sorted().toList());

        List<String> names = new ArrayList<String>();
        for (Object agent : broker.getAllSoftwareFor(range, 100).getCollectionResult())
        {
            names.add(((SensorInfo) agent).getSensorName());
        }
        assertEquals(List.of("SiteProtector Core", "SiteProtector Database"), names.stream().sorted().toList());
        AssetOrSensorQueryResult all = broker.getAllSoftware(null, null, null, 100);
        assertFalse(all.exceededMaxAllowedRows());
        boolean listed = false;
        for (Object agent : all.getCollectionResult())
        {
            listed |= core.getNicId().equals(((SensorInfo) agent).getHost().getNicId());
        }
        assertTrue("core component among " + all.getCollectionResult(), listed);
    }

    private static Map ungrouped(SiteRangeItem range) throws Exception
    {
        HostQuery query = new HostQuery(range.getIpRange(), 2, range.getId().intValue(), 30);
        query.setMaxHostCount(100);
        AssetOrSensorQueryResult result = broker.getAllHostsFor(query);
        assertFalse(result.exceededMaxAllowedRows());
        return result.getResult();
    }

    private static Host hostOf(AssetOrSensorQueryResult result, String ipAddress)
    {
        for (Object host : result.getResult().values())
        {
            if (ipAddress.equals(((Host) host).getIpAddress()))
            {
                return (Host) host;
            }
        }
        throw new AssertionError("no asset " + ipAddress + " in " + result.getResult().values());
    }

    private static SingleIpComponent ip(int a, int b, int c, int d)
    {
        return new SingleIpComponent(BigInteger.valueOf(((long) a << 24) | (b << 16) | (c << 8) | d));
    }

    private static RuleDetails rule(Group group, String name)
    {
        RuleDetails rule = new RuleDetails();
        rule.setGroupID(group.getId());
        rule.setEnabled(1);
        rule.setRuleOrder(0);
        rule.setRuleName(name);
        rule.setVulnCriticality("High");
        rule.setAssetSeverity("UnSpecified");
        rule.setAssetFunctionality("Web server");
        rule.setOsDesc("Linux");
        rule.setCvssScoreCo("UnSpecified");
        rule.setTicketPriorityDesc("High");
        rule.setUseAssetOwner(1);
        rule.setTicketOwner("");
        return rule;
    }
}
