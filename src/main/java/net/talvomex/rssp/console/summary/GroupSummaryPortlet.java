/*
 * Shows a four-row caption and value grid that summarizes a group, a site or a site range. Each
 * refresh method returns an AsynchronousCall. Its execute fetches a summary from the remote
 * PortletBroker, and its updateUI fills headerLabels and labels from the result. The label arrays
 * are built once in the constructor and reused by every refresh, and clear blanks them. A null
 * result marks the panel cancelled and leaves the labels as they were.
 */
package net.talvomex.rssp.console.summary;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.entity.GroupSummaryMemento;
import net.talvomex.rssp.entity.SiteRangeSummaryInfo;
import net.talvomex.rssp.remote.interfaces.PortletBroker;
import net.talvomex.rssp.security.SecureProxy;

import org.jdom.Element;

public class GroupSummaryPortlet extends DefaultPortlet {

    PortletPanel portletPanel;
    JPanel panel;

    /**
     * Value column of the four rows.
     */
    JLabel[] labels;

    /**
     * Caption column of the four rows.
     */
    JLabel[] headerLabels;

    public GroupSummaryPortlet(String name, Element element,
                               TabContext context) {
        super(name, element, context);

        // Column 0 takes 33% of the width for captions and column 1 takes 67% for values; the four
        // FILL rows share the height equally.
        double fill = TableLayout.FILL;
        double size[][] = {
                {0.33, 0.67},
                {fill, fill, fill, fill}
        };


        panel = new JPanel(new TableLayout(size));
        headerLabels = new JLabel[4];
        for (int i = 0; i < 4; i++) {
            headerLabels[i] = new JLabel("");
            // The TableLayout constraint "0, i" puts caption i in column 0, row i, so i = 2 gives
            // "0, 2".
            panel.add(headerLabels[i], "0, " + String.valueOf(i));
        }

        labels = new JLabel[4];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new JLabel("");
            // Values go in column 1 of the same row as their caption, using "1, i".
            panel.add(labels[i], "1, " + String.valueOf(i));
        }

        panel.setBackground(new Color(238, 238, 238));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        // This is only the initial title; every successful refresh replaces it with a group or
        // site title.
        portletPanel = new PortletPanel(getTitle(), panel, context);
    }

    /**
     * Serves both group and site refreshes, so node must be a GroupNode or a SiteNode, because
     * anything else fails the cast in execute.
     */
    private AsynchronousCall getGroupSummary(final TabContext context, final ManagedObject node, final Boolean isRecursionOn) {

        AsynchronousCall call = new AsynchronousCall() {

            public Object execute() throws Exception {
                // A proxy is fetched on each run and tagged with a fresh query id before it is
                // used as the broker.
                SecureProxy proxy = (SecureProxy) context.getRemoteObject(
                        PortletBroker.class, GroupSummaryPortlet.this);
                proxy.setQueryId(getUniqueQueryId());
                PortletBroker broker = (PortletBroker) proxy;

                // A site is mapped to its root group node, so the same broker call serves both
                // node kinds.
                GroupNode groupNode = node instanceof GroupNode ? (GroupNode) node : getSiteRootGroup((SiteNode) node);

                return broker.getGroupSummary(groupNode.getGroup(), isRecursionOn);
            }

            public void updateUI(Object result) {
                if (result != null) {

                    // Only the captions of rows 0 and 1 depend on the node kind; rows 2 and 3
                    // always show host count and sensors.
                    if (node instanceof GroupNode) {
                        portletPanel.setTitle(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.GroupSummary"));

                        headerLabels[0].setText(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.GroupName"));
                        headerLabels[1].setText(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.GroupDesc"));
                    } else {
                        portletPanel.setTitle(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.SiteSummary"));

                        headerLabels[0].setText(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.SiteHost"));
                        headerLabels[1].setText(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.SitePort"));
                    }

                    headerLabels[2].setText(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.HostCount"));
                    headerLabels[3].setText(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.Sensors"));


                    GroupSummaryMemento memento = (GroupSummaryMemento) result;

                    if (node instanceof GroupNode) {
                        labels[0].setText(memento.getGroupName());
                        labels[1].setText(memento.getGroupDescription());
                    } else {
                        // For a site, host and port come from the local site memento; the remote
                        // memento supplies only the counts.
                        SiteMemento siteMemento = ((SiteNode) node).getSiteMemento();
                        labels[0].setText(siteMemento.getSite());
                        labels[1].setText(String.valueOf(siteMemento.getPort()));
                    }

                    // The integer number pattern formats with locale grouping, so a count of 12345
                    // shows as "12,345" in an English locale.
                    labels[2].setText(MessageFormat.format("{0,number,integer}", memento.getHostCount()));

                    String text = I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.sensorMessage");
                    // The localized sensorMessage pattern receives the active count as {0} and the
                    // total as {1}, for example 3 and 5.
                    labels[3].setText(MessageFormat.format(text, memento.getActiveSensors(), memento.getTotalSensors()));

                    // The update time is stamped only after all labels are filled.
                    portletPanel.setLastUpdateTime(new Date());
                } else {
                    portletPanel.setCancelled(true);
                }
            }

            // A failure goes to the tab's error display, and the labels and title stay unchanged.
            public void onException(Throwable e) {
                context.showError(e);
            }

        };

        return call;
    }

    public AsynchronousCall getGroupRefresh(TabContext context, GroupNode node, Boolean isRecurseOn) {
        return getGroupSummary(context, node, isRecurseOn);
    }

    /**
     * Site ranges use their own call because the broker returns a SiteRangeSummaryInfo with a
     * different row layout. Row 0 shows the address range and row 1 the host count; rows 2 and 3
     * show active and inactive sensors.
     */
    public AsynchronousCall getSiteRangeRefresh(final TabContext context, final SiteRangeNode node, Boolean isRecursionOn) {

        AsynchronousCall call = new AsynchronousCall() {

            public Object execute() throws Exception {
                SecureProxy proxy = (SecureProxy) context.getRemoteObject(
                        PortletBroker.class, GroupSummaryPortlet.this);
                proxy.setQueryId(getUniqueQueryId());
                PortletBroker broker = (PortletBroker) proxy;

                return broker.getSiteRangeSummary(node.getSiteRange());
            }

            public void updateUI(Object result) {
                if (result == null) {
                    portletPanel.setCancelled(true);
                    return;
                }
                portletPanel.setTitle(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.SiteRangeSummary"));

                headerLabels[0].setText(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.AddressRange"));
                headerLabels[1].setText(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.HostCount"));
                headerLabels[2].setText(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.ActiveSensors"));
                headerLabels[3].setText(I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.InactiveSensors"));

                SiteRangeSummaryInfo memento = (SiteRangeSummaryInfo) result;
                String text = I18n.getInstance().getI18n("iss.summary.portlet.GroupSummary.sensorMessage");

                labels[0].setText(memento.getAddressRange());
                // String.valueOf applies no grouping here, unlike the group layout's host count.
                labels[1].setText(String.valueOf(memento.getHostCount()));
                labels[2].setText(MessageFormat.format(text, memento.getActiveSensors(), memento.getTotalSensors()));
                // The same sensorMessage pattern is reused with the inactive count as {0}, so this
                // row reads as inactive out of total.
                labels[3].setText(MessageFormat.format(text, memento.getInactiveSensors(), memento.getTotalSensors()));

                portletPanel.setLastUpdateTime(new Date());
            }

            public void onException(Throwable e) {
                context.showError(e);
            }

        };

        return call;
    }

    public AsynchronousCall getSiteRefresh(TabContext context, SiteNode node, Boolean isRecusionOn) {
        return getGroupSummary(context, node, isRecusionOn);
    }

    /**
     * Returns null; this portlet supplies no cancel call.
     */
    public AsynchronousCall cancelCurrentQuery(TabContext context) {
        return null;
    }

    public PortletPanel getView() {
        return portletPanel;
    }

    /**
     * Blanks all eight labels but leaves the title and the last update time as they were.
     */
    public void clear() {
        headerLabels[0].setText(null);
        headerLabels[1].setText(null);
        headerLabels[2].setText(null);
        headerLabels[3].setText(null);

        labels[0].setText(null);
        labels[1].setText(null);
        labels[2].setText(null);
        labels[3].setText(null);
    }

}
