/*
 * Adds a site range to the ungrouped node of the grouping tree, choosing the first address block
 * that the current site does not already hold. actionPerformed checks the manage-ungrouped
 * permission, the active tree controller and the selection. getNextSiteRange then compares
 * candidates against the site's existing ranges and steps forward with getNextStartIp and getEndIp
 * until it finds a free one. The chosen range is converted back to dotted addresses and passed to
 * the controller.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.util.Map;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.exceptions.InvalidSiteRangeException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.IpConversion;

public class AddSiteRangeAction
    extends
        BlockableTabAppAction
{
    public AddSiteRangeAction(String i18nName, TabContext context)
    {
        super(I18n.getInstance().getI18n(i18nName), context);

        // Starts disabled; UngroupedActionEnabler decides when it becomes available.
        setEnabled(false);

        putValue(
            LONG_DESCRIPTION,
            I18n.getInstance().getI18n(i18nName + ".description"));

        addActionEnabler(new UngroupedActionEnabler(context));
    }

    public void actionPerformed(ActionEvent evt)
    {
        if (context.isPermissionGranted(PermissionUtil.MANAGE_UNGROUPED))
        {
            ContentController contentController
                    = context.getActiveContentController();

            if (contentController instanceof TreeController)
            {
                TreeController controller
                        = (TreeController) contentController;
                ManagedObject selectedNode
                        = controller.getCurrentManagedObject();

                if (selectedNode == null)
                {
                    Toolkit.getDefaultToolkit().beep();
                }
                else
                {
                    // Only the ungrouped node takes site ranges; any other selection does nothing.
                    if (selectedNode.isUngrouped())
                    {
                        try
                        {
                            SiteRangeItem siteRange
                                    = new SiteRangeItem(
                                        IpConversion.toIpNbr("192.168.1.1"),
                                        IpConversion.toIpNbr("192.168.1.254"));
                            siteRange = getNextSiteRange(siteRange);

                            controller.addSiteRange(
                                IpConversion.toIp(siteRange.getStartIpNbr()),
                                IpConversion.toIp(siteRange.getEndIpNbr()));

                        }
                        catch (Exception e)
                        {
                            // Any failure, including an invalid range, is only printed to the
                            // error stream, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        else
        {
            context.showAccessDenied(PermissionUtil.MANAGE_UNGROUPED);
        }
    }

    /**
     * Get the next site range in a series of site ranges that is not yet
     * assigned
     *
     * @param siteRange the current site address range
     * @return the next available site address range
     * @throws InvalidSiteRangeException
     */
    private SiteRangeItem getNextSiteRange(SiteRangeItem siteRange)
            throws InvalidSiteRangeException
    {
        Map siteRanges
                = context.getAppBusinessModel().getAllSiteRanges(
                    context.getCurrentSite());

        BigInteger startIp;
        BigInteger endIp;
        // Membership relies on SiteRangeItem equality with the stored values; the loop ends only
        // once no existing range equals the candidate.
        while (siteRanges.values().contains(siteRange))
        {
            startIp = getNextStartIp(siteRange.getStartIpNbr());
            endIp = getEndIp(startIp);
            siteRange = new SiteRangeItem(startIp, endIp);
        }

        return siteRange;
    }

    private BigInteger getNextStartIp(BigInteger ip)
    {
        long startIp = ip.longValue();
        int increment = 1;
        BigInteger ipNbr = BigInteger.ZERO;
        for (int power = 8; power <= 24; power = power + 8)
        {
            // Only the first octet below 0xFF, scanning from power 8 upward, gets the increment.
            // An octet already at 0xFF is skipped and adds nothing to the result.
            if ((startIp >> power & 0xFF) < 0x00FF)
            {
                BigInteger temp
                        = BigInteger.valueOf(
                            (startIp >> power & 0xFF) + increment);
                temp = temp.multiply(
                    BigInteger.valueOf((long) Math.pow(2, power)));
                ipNbr = ipNbr.add(temp);
                increment = 0;
            }
        }

        return ipNbr;
    }

    private BigInteger getEndIp(BigInteger ip)
    {
        ip = ip.add(BigInteger.valueOf(255));
        return ip;
    }
}
