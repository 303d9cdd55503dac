/*
 * Shows, inside a portlet, how many scans are in progress for the selected group or site range,
 * with a link that opens that node's properties on the command job sheet filtered to scanning
 * jobs. The constructor builds the label, link and panel once; each refresh method hands back a
 * fresh asynchronous call from getCurrentScans, with a site refresh querying the site's root
 * group. That call's execute asks a remote CommandBroker for the count, and its updateUI writes
 * the count into the shared label, stamps the panel's update time and rebinds the link, or marks
 * the panel cancelled when no count came back.
 */
package net.talvomex.rssp.console.summary;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.FilterViewState;
import net.talvomex.gui.table.filter.MultiChoiceFilter;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.console.properties.PropertiesContentControllerFactory;
import net.talvomex.rssp.console.properties.PropertiesNavObject;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.security.SecureProxy;

import org.jdom.Element;

public class ScanProgressPortlet extends DefaultPortlet {
	/**
	 * Built once in init and returned by getView; every call's updateUI writes to these shared
	 * components.
	 */
	PortletPanel portletPanel;
	JPanel progressPanel;
	JLabel progressLabel;
	HyperlinkLabel moreInfoLabel;

	public ScanProgressPortlet(String someName, Element pElement, TabContext aContext) {
		super(someName, pElement, aContext);
		init();
	}

	private void init() {
		progressLabel = new JLabel(I18n.getInstance().getI18n(
				"iss.summary.portlet.systemHealth.NoScansProgress"));
		progressLabel.setIcon(ImageManager.getInstance().getSmallIcon(
				ImageManager.ICON_COMMAND_QUEUED));
		String text = I18n.getInstance().getI18n("iss.summary.portlet.systemHealth.MoreInfo");
		moreInfoLabel = new HyperlinkLabel(text);
		moreInfoLabel.setToolTipText(I18n.getInstance().getI18n("iss.sumamry.portlet.scanProgress.tooltip"));
		// Layout grid: a filling column for the status label, a 5-pixel gap, and a preferred-width
		// column for the link, in one preferred-height row padded above and below by 2.5.
		double border = 2.5;
		double[][] cellSize = { { TableLayout.FILL, 5, TableLayout.PREFERRED }, // Columns
				{ border, TableLayout.PREFERRED, border } }; // Rows
		progressPanel = new JPanel(new TableLayout(cellSize));
		progressPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR), BorderFactory
				.createEmptyBorder(5, 5, 5, 5)));
		progressPanel.setBackground(new Color(238, 238, 238));
		progressPanel.add(progressLabel, "0 1");
		makeCaretQuiet(moreInfoLabel);
		// Cell "2 1 r t" places the link in the third column of the middle row, aligned right and
		// top, beside the label in column 0 of that row.
		progressPanel.add(moreInfoLabel, "2 1 r t");

		portletPanel = new PortletPanel(I18n.getInstance().getI18n(getName()), progressPanel,
				context);
	}

	private AsynchronousCall getCurrentScans(final TabContext context, final ManagedObject node,
			final Boolean isRecursionOn) {
		AsynchronousCall call = new AsynchronousCall() { // launch an
			// initial query
			// for
			// data points

			@Override
			public Object execute() throws Exception {
				SecureProxy proxy = (SecureProxy) context.getRemoteObject(CommandBroker.class,
						ScanProgressPortlet.this);
				// The proxy returned for CommandBroker is also a SecureProxy, so the query id is
				// set on it before it is used as the broker.
				proxy.setQueryId(getUniqueQueryId());
				CommandBroker broker = (CommandBroker) proxy;
				// Node types other than GroupNode and SiteRangeNode are not queried and report 0;
				// the site range query does not take isRecursionOn.
				Integer total = 0;
				if (node instanceof GroupNode) {
					total = broker.getScansInProgress(((GroupNode) node).getGroup(), isRecursionOn);
				} else if (node instanceof SiteRangeNode) {
					total = broker.getScansInProgress(((SiteRangeNode) node).getSiteRange());
				}
				if (total != null) {
					return total;
				} else {
					return null;
				}
			}

			@Override
			public void updateUI(Object result) {
				// A null result, possible only if the broker returns null, leaves the label
				// unchanged and cancels the panel instead.
				if (result != null) {
					Integer total = (Integer) result;
					progressLabel.setText(I18n.getInstance().getI18n(
							"iss.summary.portlet.systemHealth.ScansCurrentlyProgress")
							+ total);
					portletPanel.setLastUpdateTime(new Date());
					// A new action replaces the previous one on every successful refresh, so the
					// link always opens the node from the latest count.
					moreInfoLabel.setAction(new AbstractAction() {
						@Override
						public void actionPerformed(ActionEvent e) {
							SiteNode siteNode = getSiteNode(node);
							List propertySheetNavObjects = siteNode.getPropertySheetNavObjects(
									PropertiesContentControllerFactory.class.getName(), context);
							PropertiesNavObject properties = new PropertiesNavObject(
									PropertiesContentControllerFactory.class.getName(),
									propertySheetNavObjects, siteNode.getName(), siteNode.getName(),
									context.getCurrentSite());
							// Find the command job sheet for the node
							for (int i = 0; i < propertySheetNavObjects.size(); i++) {
								PropertySheetNavObject propNavObj = (PropertySheetNavObject) propertySheetNavObjects
										.get(i);
								// Every command job sheet in the list gets the scanning filter; if
								// more than one matches, the last one found becomes the selected
								// index.
								if (propNavObj instanceof CommandJobPropertySheetNavObject) {
									properties.setSelectedPropertyIndex(i);
									CommandJobPropertySheetNavObject commandJobSheet = (CommandJobPropertySheetNavObject) propNavObj;
									// filter the category column to scanning jobs
									MultiChoiceFilter filter = new MultiChoiceFilter(
											"category",
											Collections.singletonList(I18n.getInstance().getI18n(
													"CommandJobObjectRenderer.scanning")));
									HashMap map = new HashMap();
									map.put(filter.getFilterViewName(), filter);
									commandJobSheet.setState(new FilterTableViewState(
											new FilterViewState(map), null));
								}
							}
							context.navigateInNewTab(properties, true);
						}
					});
				} else {
					portletPanel.setCancelled(true);
				}
			}

			@Override
			public void onException(Throwable e) {
				context.showError(e);
			}
		};
		return call;
	}

	@Override
	public AsynchronousCall getGroupRefresh(final TabContext context, final GroupNode node,
			final Boolean isRecursionOn) {
		return getCurrentScans(context, node, isRecursionOn);
	}

	@Override
	public AsynchronousCall getSiteRangeRefresh(TabContext tabContext, SiteRangeNode node,
			Boolean isRecursionOn) {
		return getCurrentScans(tabContext, node, isRecursionOn);
	}

	@Override
	public AsynchronousCall getSiteRefresh(final TabContext context, final SiteNode node,
			final Boolean isRecusionOn) {
		// Sites are not queried directly: the count covers the group returned by getSiteRootGroup
		// for this site.
		return getCurrentScans(context, getSiteRootGroup(node), isRecusionOn);
	}

	public AsynchronousCall cancelCurrentQuery(TabContext context) {
		return null;
	}

	@Override
	public PortletPanel getView() {
		return portletPanel;
	}

	@Override
	public void clear() {
		// Only the label text is cleared; the link keeps the action from the last successful
		// refresh.
		progressLabel.setText(null);
	}

}
