package net.talvomex.rssp.ccengine.applicationdata;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.GroupRuleDAO;
import net.talvomex.rssp.db.SensorPolicyDAO;
import net.talvomex.rssp.db.UngroupedHostsDAO;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;

import org.jdom.Element;

/**
 * Runs the auto-grouping job: loads automatic group rules, walks ungrouped hosts in blocks and
 * adds each matching host to every matching group. Returns 0 on success or nothing to do, 2 on a
 * database or other failure.
 */
public class AutoGroupHostsCommandProcessor
{

    /**
    * Gets the auto group rules, determines hosts that have not yet had
    * automatic grouping attempted, and matches hosts to the rules and where
    * there is a match it adds that host to the group.
    */
    public int execute(ActionJob job, SPCoreComponent component)
    {
        int numRuleGroups = 0;
        int numIndivRules = 0;
        int numHostsGrouped = 0;
        int numHostsProc = 0;
        int totalUngroupedHostsBefore = 0;
        int totalUngroupedHostsAfter = 0;
        int assetAddedToMultipleGroups = 0;

        Date agStart = new Date();

        ResourceBundle ccBundle = CCEngine.getResourceBundle();

        // Record used memory at the start of the job
        long lMemStart = getCurrentMemoryUsage();

        component.setActionJobResult(ccBundle.getString("AutoGroupHostsCommandProcessor.LoadingRules"));

        /**
        * Get the list of auto group rules
        */
        Vector vecGroupRules;
        try
        {
            vecGroupRules = GroupRuleDAO.getAllGroupRuleDAO();
        }
        catch (DBSException dbse)
        {
            CCEngine.error(dbse.getLocalizedMessage(), dbse);
            component.setActionJobResult(ccBundle.getString("AutoGroupHostsCommandProcessor.Failed"));
            // Return code 2 marks failure; no hosts have been touched yet.
            return (2);
        }

        /**
        * if no group rule, just return
        */
        if (vecGroupRules.size() == 0)
        {
            String resultString = ccBundle.getString("AutoGroupHostsCommandProcessor.DoneNoResult") + " "
                    + ccBundle.getString("AutoGroupHostsCommandProcessor.DoneNoRules");

            // done without error
            component.setActionJobResult(resultString);
            return (0);
        }

        //Transfer the rules into top level object for doing
        ArrayList rules[] = new ArrayList[4];
        for (int i = 0; i < 4; i++)
            rules[i] = new ArrayList();

        // Starts at the epoch so the first rule's modification date always wins; ends as the
        // newest rule change, passed to the host query.
        Date start = new Date(0);
        Timestamp lastRulesDate = new Timestamp(start.getTime());

        for (int i = 0; i < vecGroupRules.size(); i++)
        {
            GroupRuleDAO groupRuleRecord = (GroupRuleDAO) vecGroupRules.get(i);

            // skip over non-automatic groupings
            if (groupRuleRecord.getRuleType() == 0)
                continue;

            // Keep track of these number for generating the stats info
            numRuleGroups++;

            // transfer database records to objects
            if (groupRuleRecord.getDateLastMod().after(lastRulesDate))
                lastRulesDate = groupRuleRecord.getDateLastMod();
            numIndivRules = transferDBRulesToObjects(groupRuleRecord, rules, numIndivRules);
        } // end of for each group/rule

        // need rules to continue
        if ((numRuleGroups == 0) || (numIndivRules == 0))
        {
            // done, no rules
            String resultString = ccBundle.getString("AutoGroupHostsCommandProcessor.DoneNoResult") + " "
                    + ccBundle.getString("AutoGroupHostsCommandProcessor.DoneNoRules");

            // done without error, but no rules
            component.setActionJobResult(resultString);

            return (0);
        }

        component.setActionJobResult(ccBundle.getString("AutoGroupHostsCommandProcessor.AutoGroupingHosts"));

        int hostGroupId = job.getActionDetails().getHostGroupID();

        // Block size comes from the bundle, limited to 100..2000.
        int hostBlockSize = getHostBlockSize(ccBundle, hostGroupId);

        // Do the host rematching using the current set of rules
        int lastHostId = 0;
        try
        {
            totalUngroupedHostsBefore = UngroupedHostsDAO.getTotalUngroupedHostsCount(hostGroupId);
            // Hosts are paged by lastHostId: each block starts after the last host ID seen, so
            // hostBlockSize bounds memory per pass. The loop ends when a fetch returns an empty
            // block.
            Vector vecUngrpHosts = UngroupedHostsDAO.getUngroupedHosts(hostGroupId, lastHostId, hostBlockSize, lastRulesDate);

            long lMemMax = getCurrentMemoryUsage();
            CCEngine.info("Max(?) memory usage = " + (lMemMax - lMemStart) + " bytes");
            while (vecUngrpHosts.size() > 0)
            {
                for (int i = 0; i < vecUngrpHosts.size(); i++)
                {
                    UngroupedHostsDAO host = (UngroupedHostsDAO) vecUngrpHosts.get(i);
                    ArrayList results;

                    // Check Host against group rules
                    results = new ArrayList();

                    /*
                     * First do all the wildcard and specific IP rules then
                     * DNS, NetBIOS and OSName, in that order
                     */
                    autoGroupingByIpRules(host, rules, results);
                    autoGroupingByDnsRules(host, rules, results);
                    autoGroupingByNetBiosRules(host, rules, results);
                    autoGroupingByOsNameRules(host, rules, results);

                    /*
                     * A host without any match gets the job start time as
                     * its last update date.
                     */

                    boolean setHostAsNoMatch = true; // true while the host
                    // matched at least one rule

                    Timestamp jobStartTime = GroupRuleDAO.getJobStartTime();

                    // Did this host match any rules?
                    if (results.size() == 0)
                    {

                        // no match with any rules - mark-out it's last update
                        // time with the start time of the job
                        host.UpdateUngrouped(UngroupedHostsDAO.UNGRP_STAT_NOMATCH, "", jobStartTime);
                        setHostAsNoMatch = false;
                    }

                    if (setHostAsNoMatch)
                    {

                        // Host matched at least one rule - check all autogroup
                        // matches

                        int getPolicyFrom = 0;
                        // getPolicyFrom is 1 when the host joins more than one group, 0 for a
                        // single group; it is passed through to host.GroupHost.
                        if (results.size() > 1)
                            getPolicyFrom = 1;

                        int thisAssetMapped = 0;
                        for (int resSize = 0; resSize < results.size(); resSize++)
                        {

                            AutoGroupMatch mtch = (AutoGroupMatch) results.get(resSize);

                            // Have a matching group rule - add host to the
                            // group
                            GroupHost(host, mtch.groupId, getPolicyFrom);

                            // count the host in numHostsGrouped only for
                            // its first group
                            thisAssetMapped++;
                            // numHostsGrouped counts each host once, however many groups it joins;
                            // assetAddedToMultipleGroups counts those with two or more.
                            if (thisAssetMapped <= 1)
                                numHostsGrouped++;
                        }

                        // Host was added to more than one group
                        if (thisAssetMapped > 1)
                            assetAddedToMultipleGroups++;
                    }

                    // Remember the last host to fetch the next block
                    lastHostId = host.getHostID();
                    numHostsProc++;

                } // end of for(i=0;i<vecUngrpHosts.size();i++)
                vecUngrpHosts = UngroupedHostsDAO.getUngroupedHosts(hostGroupId, lastHostId, hostBlockSize, lastRulesDate);

                // Hint Java Runtime to GC
                tryHintGC();
            }

            totalUngroupedHostsAfter = UngroupedHostsDAO.getTotalUngroupedHostsCount(hostGroupId);

        }
        catch (DBSException dbse)
        {
            CCEngine.error(dbse.getLocalizedMessage(), dbse);

            String strFormat = ccBundle.getString("AutoGroupHostsCommandProcessor.Failed");
            // Substitute the error message
            component.setActionJobResult(MessageFormat.format(strFormat, dbse.getLocalizedMessage()));
            return (2);
        }
        catch (Throwable t)
        {
            String errMsg = "Throwable in " + t.toString();
            errMsg = errMsg + ", msg = " + t.getLocalizedMessage();
            CCEngine.error(errMsg, t);

            String strFormat = ccBundle.getString("AutoGroupHostsCommandProcessor.Failed");
            // Substitute the error message
            component.setActionJobResult(MessageFormat.format(strFormat, errMsg));
            return (2);

        }

        logStatsInfo(agStart, numRuleGroups, numIndivRules, numHostsProc, totalUngroupedHostsBefore, totalUngroupedHostsAfter,
                numHostsGrouped);

        setAutoGroupingJobResults(numHostsGrouped, numHostsProc, ccBundle, totalUngroupedHostsBefore, totalUngroupedHostsAfter,
                component, assetAddedToMultipleGroups);

        return (0);
    }

    private void tryHintGC()
    {
        // Hint the JVM to run GC, finalize pending objects and run GC again
        System.gc();
        System.runFinalization();
        System.gc();
    }

    private void setAutoGroupingJobResults(int numHostsGrouped, int numHostsProc, ResourceBundle ccBundle,
            int totalUngroupedHostsBefore, int totalUngroupedHostsAfter, SPCoreComponent component,
            int assetAddedToMultipleGroups)
    {
        // Both zero means no host was fetched at all; a nonzero before-count then means ungrouped
        // hosts exist that the rule date filter left out.
        if ((numHostsGrouped == 0) && (numHostsProc == 0))
        {
            String strResult = ccBundle.getString("AutoGroupHostsCommandProcessor.DoneNoResult");
            if (totalUngroupedHostsBefore != 0)
            {
                String strMsg = ccBundle.getString("AutoGroupHostsCommandProcessor.DoneUnConsideredHosts") + " "
                        + ccBundle.getString("AutoGroupHostsCommandProcessor.DoneAdditionalInfo");
                MessageFormat msgFmt = new MessageFormat(strMsg);
                Object msgArgs[] =
                { new Integer(totalUngroupedHostsBefore) };
                strResult = strResult + " " + msgFmt.format(msgArgs);
            }
            else
            {
                String strMsg = ccBundle.getString("AutoGroupHostsCommandProcesser.DoneNoHostsToGroup");
                strResult = strResult + " " + strMsg;
            }
            component.setActionJobResult(strResult);
        }
        else
        {
            String strResult = ccBundle.getString("AutoGroupHostsCommandProcessor.DonePartialResult");

            if (assetAddedToMultipleGroups > 0)
            {
                String assetToMulGroups = ccBundle.getString("AutoGroupHostsCommandProcessor.AssetsAddedToMultipleGroups");
                MessageFormat msgFmt = new MessageFormat(assetToMulGroups);
                Object msgArgs[] =
                { new Integer(assetAddedToMultipleGroups) };
                strResult = strResult + " " + msgFmt.format(msgArgs);
            }

            // "Assets added to a group" property needs special concern to
            // distinguish this from assets added to multiple groups
            int assettoSingleGroup = (numHostsGrouped - assetAddedToMultipleGroups);

            if (assettoSingleGroup > 0)
            {
                String assetToMulGroups = ccBundle.getString("AutoGroupHostsCommandProcessor.AssetsAddedToSingleGroup");
                MessageFormat msgFmt = new MessageFormat(assetToMulGroups);
                Object msgArgs[] =
                { new Integer(assettoSingleGroup) };
                strResult = strResult + " " + msgFmt.format(msgArgs);
            }

            if (totalUngroupedHostsAfter > 0)
            {
                String strMsg = ccBundle.getString("AutoGroupHostsCommandProcessor.DoneUnConsideredHosts");
                MessageFormat msgFmt = new MessageFormat(strMsg);
                Object msgArgs[] =
                { new Integer(totalUngroupedHostsAfter) };
                strResult = strResult + " " + msgFmt.format(msgArgs);
            }

            strResult = strResult + " " + ccBundle.getString("AutoGroupHostsCommandProcessor.DoneAdditionalInfo");
            // The whole joined string is formatted once more so DoneAdditionalInfo gets {0} =
            // hosts grouped and {1} = hosts processed; the pieces formatted earlier must not leave
            // braces this pass would read.
            MessageFormat msgFmt = new MessageFormat(strResult);
            Object msgArgs[] =
            { new Integer(numHostsGrouped), new Integer(numHostsProc) };

            component.setActionJobResult(msgFmt.format(msgArgs));

        }
    }

    private void logStatsInfo(Date agStart, int numRuleGroups, int numIndivRules, int numHostsProc,
            int totalUngroupedHostsBefore, int totalUngroupedHostsAfter, int numHostsGrouped)
    {
        /* Time the job */
        Date agEnd = new Date();
        long elapsed = agEnd.getTime() - agStart.getTime();

        CCEngine.info("The job completed in " + (elapsed / 1000.0) + " seconds");
        // per minute
        int rate = (int) ((60.0 * numHostsProc) / (elapsed / 1000.0));
        CCEngine.info("Rate:   " + rate + " hosts per minute");
        CCEngine.info("Gorups with rules=" + numRuleGroups + " individuel rules=" + numIndivRules);
        CCEngine.info("Total ungrouped hosts before/after the job: " + totalUngroupedHostsBefore + "/"
                + totalUngroupedHostsAfter);
        CCEngine.info("Total hosts got grouped by the job: " + numHostsGrouped);
    }

    /**
    * Match up the given host against OS name rules
    */
    private void autoGroupingByOsNameRules(UngroupedHostsDAO host, ArrayList rules[], ArrayList results)
    {
        AutoGroupHostValue hval = new AutoGroupHostValue(host.getOSName(), null);

        /* OSName */
        ArrayList rulesArray = rules[3];
        for (int j = 0; j < rulesArray.size(); j++)
        {
            AutoGroupIndivRule rule = (AutoGroupIndivRule) rulesArray.get(j);
            // OS name rules pass true to doMatch; the other kinds pass false.
            AutoGroupMatch match = rule.doMatch(hval, true);
            if (match != null)
                results.add(match);
        }
    }

    /**
    * Match up the given host against NetBIOS rules
    */
    private void autoGroupingByNetBiosRules(UngroupedHostsDAO host, ArrayList rules[], ArrayList results)
    {
        AutoGroupHostValue hval = new AutoGroupHostValue(host.getNBName(), null);

        /* NetBIOS Name */
        ArrayList rulesArray = rules[2];
        for (int j = 0; j < rulesArray.size(); j++)
        {
            AutoGroupIndivRule rule = (AutoGroupIndivRule) rulesArray.get(j);
            AutoGroupMatch match = rule.doMatch(hval, false);
            if (match != null)
                results.add(match);
        }
    }

    /**
    * Match up the given host against DNS rules
    */
    private void autoGroupingByDnsRules(UngroupedHostsDAO host, ArrayList rules[], ArrayList results)
    {
        AutoGroupHostValue hval = new AutoGroupHostValue(host.getDNSName(), null);
        /* DNS Name */
        ArrayList rulesArray = rules[1];
        for (int j = 0; j < rulesArray.size(); j++)
        {
            AutoGroupIndivRule rule = (AutoGroupIndivRule) rulesArray.get(j);
            AutoGroupMatch match = rule.doMatch(hval, false);
            if (match != null)
                results.add(match);
        }
    }

    /**
    * Match up the given host against IP rules
    */
    private void autoGroupingByIpRules(UngroupedHostsDAO host, ArrayList rules[], ArrayList results)
    {
        IpComponent ipc = IpComponentFactory.newInstance().createIpComponent(host.getHostIP());
        // The IP text form and the parsed IP both go in so rules can match either.
        AutoGroupHostValue hval = new AutoGroupHostValue(ipc.toString(), ipc);
        /* IP */
        ArrayList rulesArray = rules[0];
        for (int j = 0; j < rulesArray.size(); j++)
        {
            AutoGroupIndivRule rule = (AutoGroupIndivRule) rulesArray.get(j);
            AutoGroupMatch match = rule.doMatch(hval, false);
            if (match != null)
                results.add(match);
        }
    }

    /**
    * Reads the host retrieval block size from the resource bundle; falls
    * back to 2000 when missing or out of range.
    */
    private int getHostBlockSize(ResourceBundle ccBundle, int hostGroupId)
    {
        int hostBlockSize = 2000;

        try
        {

            // Missing key, non-numeric text or a value outside 100..2000 all leave the default
            // 2000.
            Integer blockSize = Integer.valueOf(ccBundle.getString("AutoGroupHostsCommandProcessor.HostBlockSize"));
            int hostBlockSizeProperty = blockSize.intValue();

            // only accept values between 100 and 2000
            if (hostBlockSizeProperty >= 100 && hostBlockSizeProperty <= 2000)
                hostBlockSize = hostBlockSizeProperty;

        }
        catch (Throwable t)
        {
            // Ignore errors caused by incorrect properties file
        }

        // Trace the host block size for debug reasons
        CCEngine.info("Host retrieval block size = " + hostBlockSize + ", host group id = " + hostGroupId);

        return hostBlockSize;
    }

    /**
    * Splits the ';' separated rule value into individual rule objects and
    * adds them to the list for the rule type; returns the updated rule count.
    */
    private int transferDBRulesToObjects(GroupRuleDAO rec, ArrayList rules[], int individuleRules)
    {
        StringTokenizer tok = new StringTokenizer(rec.getValue(), ";");
        int ndxType = rec.getRuleType() - 1;

        try
        {
            // An empty value throws NoSuchElementException here, so no rule is added and the count
            // comes back unchanged.
            String iRuleStr = tok.nextToken();
            int ruleNum = 0;
            do
            {
                AutoGroupIndivRule aRule = new AutoGroupIndivRule(rec.getGroupID(), rec.getGroupName(), ruleNum);
                boolean bWild = false;
                if (iRuleStr.indexOf('*') != -1)
                    bWild = true;
                if (iRuleStr.indexOf('?') != -1)
                    bWild = true;
                if (rec.getRuleType() == 1)
                {
                    if (iRuleStr.indexOf('-') != -1)
                    {
                        aRule.setDataType(AutoGroupIndivRule.RDTYPE_IP);
                        aRule.setIP(str2IP(iRuleStr));
                    }
                    else if (bWild)
                    {
                        aRule.setDataType(AutoGroupIndivRule.RDTYPE_REGEX);
                        aRule.setRegex(iRuleStr, rec.getRuleType());
                    }
                    else
                    {
                        aRule.setDataType(AutoGroupIndivRule.RDTYPE_IP);
                        aRule.setIP(str2IP(iRuleStr));
                    }
                }
                else
                {
                    if (bWild)
                    {
                        aRule.setDataType(AutoGroupIndivRule.RDTYPE_REGEX);
                        aRule.setRegex(iRuleStr, rec.getRuleType());
                    }
                    else
                    {
                        aRule.setDataType(AutoGroupIndivRule.RDTYPE_STRING);
                        aRule.setString(iRuleStr);
                    }
                }

                rules[ndxType].add(aRule);

                ruleNum++;
                individuleRules++;

                // The loop ends only when nextToken throws NoSuchElementException, the normal exit
                // caught below.
                iRuleStr = tok.nextToken();
            } while (true);
        }
        catch (NoSuchElementException nsee)
        {
        }
        catch (Throwable t)
        {
            System.err.println("Throwable: " + t.toString());
            System.err.println("  msg - " + t.getLocalizedMessage());
            Thread.dumpStack();
        }
        return individuleRules;
    }

    /**
    * Adds the host to the group and creates apply policy actions for the
    * sensors of the group's policies.
    * 
    * @exception DBSException
    */
    private void GroupHost(UngroupedHostsDAO host, int groupID, int getPolicyFrom) throws DBSException
    {
        /**
        * add host to the group and get the policy list of the group, get the
        * sensor list of the policies
        */
        Vector policyInfo = host.GroupHost(groupID, getPolicyFrom);

        // if no policy, just return
        if (policyInfo.isEmpty())
            return;

        Iterator it = policyInfo.iterator();
        while (it.hasNext())
        {
            SensorPolicyDAO sensorPolicy = (SensorPolicyDAO) it.next();
            // One action per policy: only sensors whose definition has the applyPolicy action get
            // an action detail (code 6) for that policy.
            Sensor sensorType = ServerSideRoleManager.getInstance().getSensor(sensorPolicy.getRoleID());

            // if the sensor supports the "apply policy" action, create an
            // action details record for the sensor, this will make one job
            // (command) for applying one policy in one sensor
            Element elem = sensorType.getActionElement("iss.menu.action.applyPolicy",
                    "Sensor", "Subject");

            if (elem != null)
                CCEngine.createActionDetailsInternal(sensorPolicy.getComponentID(), sensorPolicy.getRoleID(),
                        6, sensorPolicy.getPolicyID(), "");
        }
    }

    /**
    * Returns the used heap memory in bytes after hinting the JVM to collect
    * garbage.
    */
    private long getCurrentMemoryUsage()
    {
        // Hint JVM for Garbage Collection
        System.gc();
        System.runFinalization();
        System.gc();

        Runtime runtim = Runtime.getRuntime();
        // Used heap after collection; at the start of execute this gives a baseline for the memory
        // log.
        return (runtim.totalMemory() - runtim.freeMemory());
    }

    /**
    * Parses an IP or IP range; returns null when it can't be parsed.
    */
    private IpComponent str2IP(String strVal)
    {
        IpComponent ipc;
        try
        {
            ipc = IpComponentFactory.newInstance().parse(strVal);
        }
        catch (IOException ioe)
        {
            // Unparsable text yields a null IP, which the rule still stores.
            ipc = null;
        }
        return ipc;
    }

}

/** end of file */
