/*
 * Drives the reports tab of the console. A site chooser sits above a card panel whose cards are a
 * blank placeholder, an outline-style pane with template, report and schedule tabs, a disconnected
 * watermark, a needs-refresh watermark and, when no site is chosen, a browser panel. activate and
 * refresh pick the card from the current site and whether the business model reports that site as
 * authenticated. showCard records the last card shown so that a later activate can decide whether
 * to prompt for a refresh. Searching, action menus and navigation state are handed to whichever
 * tab is selected.
 */
package net.talvomex.rssp.console.report;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.cpe.view.BrowserPanel;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.search.QuickSearch;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.OutlookStyleTabbedPane;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.TableConfigForm;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.grouping.DisconnectFromSiteAction;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.ReportTemplate;

public class ReportContentController extends ContentController implements
		QuickSearch, SiteChanger {

	protected OutlookStyleTabbedPane outlookStylePane;

	protected SelectSitePanel sitePanel; // site selection box
	protected JPanel view; // content view of this controller - north = site
							// panel; center == bottom panel

	public static final String DELETE_ACTION_KEY = "iss.report.delete";

	protected ReportTemplatePanel reportTemplatePanel; // index = 0 tab in the
														// outline style pane
	protected ReportPanel reportPanel; // index = 1
	protected ReportSchedulePanel reportSchedulePanel; // index = 2

	/**
	 * Switches bottomPanel between the named cards; showCard is the only place in this class that
	 * calls show on it.
	 */
	private CardLayout layout = new CardLayout();

	public static final String REPORT_PANEL = "reportPanel";
	private static final String WATERMARK_DISCONNECTED = "waterMarkDisconnected";
	private static final String BLANK_NEEDSREFRESH = "waterMarkBlank";
	private static final String GLOBAL_PANEL = "siteSummary";
	private JPanel bottomPanel;
	/**
	 * Name of the card last passed to showCard, or empty until the first call; activate branches
	 * on this value.
	 */
	private String lastCardPanel;

	public ReportContentController(String name, TabContext context) {
		super(name, context);

		this.outlookStylePane = new OutlookStyleTabbedPane();
		this.bottomPanel = new JPanel();
		this.bottomPanel.setLayout(layout);

		// Must be created before createDisconnectedPanel runs below, because that panel's link
		// borrows the site panel's connect action.
		sitePanel = new SelectSitePanel(this);

		// add report panels to the outlook pane as tabs here...
		reportTemplatePanel = new ReportTemplatePanel(this);
		reportPanel = new ReportPanel(this);
		reportSchedulePanel = new ReportSchedulePanel(this);

		// Tabs are added in template, report, schedule order, and every tab must be an
		// AbstractReportPanel because getCurrentPanel and setViewStateFrom cast tab components to
		// that type.
		outlookStylePane.addTab(
				I18n
						.getInstance()
						.getI18n(
								"net.talvomex.rssp.console.report.ReportContentController.templatestabtitle"),
				ImageManager.getInstance().getLargeIcon(
						ImageManager.ICON_REPORT_TEMPLATES), reportTemplatePanel);
		outlookStylePane.addTab(
				I18n
						.getInstance()
						.getI18n(
								"net.talvomex.rssp.console.report.ReportContentController.reportstabtitle"),
				ImageManager.getInstance().getLargeIcon(
						ImageManager.ICON_LIST_REPORTS), reportPanel);
		outlookStylePane
				.addTab(
						I18n
								.getInstance()
								.getI18n(
										"net.talvomex.rssp.console.report.ReportContentController.schedulestabtitle"),
						ImageManager.getInstance().getLargeIcon(
								ImageManager.ICON_SCHEDULE),
						reportSchedulePanel);
		outlookStylePane.setPreferredSplitterPosition();
		outlookStylePane.select(this.reportTemplatePanel);
		outlookStylePane.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while a selection is still changing; on the final
				// event the context reloads the actions for the new tab before the content is
				// refreshed.
				if (!e.getValueIsAdjusting()) {
					context.reloadActions(ReportContentController.this);
					ReportContentController.this.refresh();
				}
			}
		});

		view = new JPanel();
		view.setLayout(new BorderLayout());

		view.add(this.sitePanel, BorderLayout.NORTH);

		// CardLayout shows the first card added, so this empty panel stays visible until showCard
		// picks another card.
		bottomPanel.add(new JPanel(), "blank");
		bottomPanel.add(outlookStylePane, REPORT_PANEL);
		bottomPanel.add(createDisconnectedPanel(),
				WATERMARK_DISCONNECTED);
		bottomPanel.add(createNeedsRefreshPanel(),
				BLANK_NEEDSREFRESH);

		view.add(bottomPanel, BorderLayout.CENTER);
		this.lastCardPanel = "";
		createActions();
	}

	
	
	
	/**
	 * Restores the view state from a navigation object.
	 * 
	 * @param obj
	 */
	public void setViewStateFrom(NavigationObject obj) {
		if (obj instanceof ReportNavObject) {
			ReportNavObject nav = (ReportNavObject) obj;

			// Looks up the tab by the panel name the navigation object stores, restores its state,
			// then selects it.
			AbstractReportPanel panel = (AbstractReportPanel) outlookStylePane
					.getTabComponent(outlookStylePane.getIndex(nav
							.getTargetPanelName()));
			panel.restoreState(nav);
			outlookStylePane.select(panel);
		}
	}

	public NavigationObject getCurrentViewOnScreen() {
		return getCurrentPanel().getCurrentViewOnScreen();
	}

	public void activate() {
		// With no site the browser panel is shown, and with an unauthenticated site the
		// disconnected card is shown at once; only the remaining case is deferred to the event
		// queue.
		if (getCurrentSite() == null) {
			showBrowserPanel();
			return;
		}
		if (!context.getAppBusinessModel().isAuthenticated(getCurrentSite())) {
			showCard(WATERMARK_DISCONNECTED, true);
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// If the last card was one of the two watermarks, the needs-refresh card is shown
				// with connect disabled instead of reloading data; if no card has been shown yet,
				// the selected tab refreshes; any other last card is left as it is. For example,
				// after disconnect shows the disconnected watermark and the site becomes
				// authenticated again, activate lands on the needs-refresh card.
				if (ReportContentController.this.lastCardPanel
						.equals(WATERMARK_DISCONNECTED)
						|| ReportContentController.this.lastCardPanel
								.equals(BLANK_NEEDSREFRESH)) {
					showCard(BLANK_NEEDSREFRESH, false);
				} else if (ReportContentController.this.lastCardPanel
						.equals("")) {
					getCurrentPanel().refresh();
				}

			}
		});
	}

	/**
	 * The enable flag sets whether the site panel's connect control can be used while this card is
	 * shown.
	 */
	public void showCard(String name, boolean enable) {
		layout.show(this.bottomPanel, name);
		this.sitePanel.connect.setEnabled(enable);
		this.lastCardPanel = name;
	}

	/**
	 * @return Returns the title.
	 */
	public String getTitle() {
		// For a base title T and a current site S the result is "T : S"; with no site it is just
		// T.
		StringBuilder builder = new StringBuilder();
		builder.append(super.getTitle());
		SiteMemento siteMemento = this.getCurrentSite();
		if (siteMemento != null) {
			builder.append(" : ");
			builder.append(siteMemento.getSite());
		}
		return builder.toString();
	}

	/**
	 * @return Returns the view.
	 */
	public JComponent getView() {
		return view;
	}

	private void createActions() {
		view.getActionMap().put("iss.menu.object.new.site",
				new LoginAction(true, this));
		view.getActionMap().put("iss.menu.edit.delete",
				new DeleteSiteAction("iss.menu.edit.delete", context));
		view.getActionMap().put("iss.menu.object.connect",
				new LoginAction(false, this));
		view.getActionMap().put(
				"iss.menu.object.disconnect",
				new DisconnectFromSiteAction("iss.menu.object.disconnect",
						context));

		// Refresh goes through the controller, so the site, status bar and card are checked again,
		// not just the selected tab.
		view.getActionMap().put("iss.menu.view.refresh",
				new BlockableTabAppAction(context) {
					public void actionPerformed(ActionEvent e) {
						ReportContentController.this.refresh();
					}
				});
	}

	/**
	 * The status bar and the site panel model are updated before authentication is checked. Cards
	 * are switched here only when there is no site or the site is unauthenticated; otherwise only
	 * the selected tab is reloaded.
	 */
	public void refresh() {
		SiteMemento siteMemento = this.getCurrentSite();
		if (siteMemento == null) {
			showBrowserPanel();
			return;
		}

		updateStatusBar();
		sitePanel.updateModel(siteMemento);

		boolean isAuthenticated = context.getAppBusinessModel()
				.isAuthenticated(siteMemento);
		if (isAuthenticated) {
			getCurrentPanel().refresh();
		} else {
			showCard(WATERMARK_DISCONNECTED, true);
		}
	}

	private void showBrowserPanel() {
		// The browser is added to bottomPanel under GLOBAL_PANEL on every call, before that card
		// is shown.
		BrowserPanel browser = context.getBrowserPanel(true);
		bottomPanel.add(browser, GLOBAL_PANEL);
		showCard(GLOBAL_PANEL, true);
	}

	public void updateStatusBar() {
		super.updateStatusBar();
		context.getStatusBar().clearStatus();
		// Reads the site from the context rather than from the site panel, and shows the login
		// name only when that site is authenticated.
		if (context.getAppBusinessModel().isAuthenticated(
				context.getCurrentSite())) {
			User user = context.getAppBusinessModel().getUser(
					context.getCurrentSite());
			context.getStatusBar().showLoginUser(user.getLogin());
		}
	}

	public SiteMemento getCurrentSite() {
		return sitePanel.getCurrentSite();
	}

	public void setCurrentSite(SiteMemento siteMemento) {
		sitePanel.setCurrentSite(siteMemento);
	}

	/**
	 * Shows the disconnected panel if the given site is the current one.
	 */
	public void disconnect(SiteMemento siteMemento) {

		// The null check keeps a controller with no chosen site from reacting; a disconnect of any
		// other site leaves the view unchanged.
		if ((this.sitePanel.getCurrentSite() != null)
				&& this.sitePanel.getCurrentSite().equals(siteMemento)) {
			showCard(WATERMARK_DISCONNECTED, true);
		}
	}

	public String getI18n(ReportTemplate template, String resourceName) {
		// Template resources are resolved against the report templates directory of the repository
		// the context provides.
		File templateDirectory = this.context.getSiteProtectorRepository()
				.getReportTemplatesDirectory();
		return template.getI18n(resourceName, templateDirectory);
	}

	public boolean populateActionMenu(JMenu actionMenu) {
		// Delegates to the selected tab and always reports that the menu was populated.
		AbstractReportPanel abstractReportPanel = getCurrentPanel();
		abstractReportPanel.populateActionMenu(actionMenu);
		return true;
	}

	public void populateToolbar(ViewToolBar viewSpecificToolbar) {
	}

	protected AbstractReportPanel getCurrentPanel() {
		// Casts whatever component sits at the selected index; search, menus and navigation state
		// all go through this method.
		return (AbstractReportPanel) outlookStylePane
				.getTabComponent(this.outlookStylePane.getSelectedIndex());
	}

	public void setSearchTerm(String searchTerm) {
		// Search terms belong to the selected tab, so switching tabs changes what getSearchTerm
		// returns.
		getCurrentPanel().setSearchTerm(searchTerm);
	}

	public String getSearchTerm() {
		return getCurrentPanel().getSearchTerm();
	}

	public ReportTemplatePanel getTemplatePanel() {
		return this.reportTemplatePanel;
	}

	public ReportPanel getReportPanel() {
		return this.reportPanel;
	}

	public ReportSchedulePanel getSchedulePanel() {
		return this.reportSchedulePanel;
	}

	public List<ReportTemplate> getCachedTemplates() {
		// Comes from the template panel, whichever tab is selected.
		return this.reportTemplatePanel.getAllTemplates();
	}

	protected JPanel createDisconnectedPanel() {
		String title = I18n.getInstance().getI18n("iss.tree.disconnected.label");

		String message = I18n.getInstance().getI18n(
				"iss.tree.disconnected.message");

		ImageIcon imageIcon = ImageManager.getInstance().getImage(
				"WM_disconnectedAlert.png");

		String text = I18n.getInstance().getI18n("iss.tree.disconnected.link");
		HyperlinkLabel loginLabel = new HyperlinkLabel(text);

		// The link reuses the connect control's action, so clicking it behaves like pressing
		// connect.
		loginLabel.setAction(this.sitePanel.connect.getAction());

		JPanel panel = WatermarkMessagePanel.hyperlinkMessagePanel(title,
				message, imageIcon, loginLabel);
		panel.setBorder(new ShadowBorder());
		return panel;
	}

	protected JPanel createNeedsRefreshPanel() {

		String message = I18n.getInstance().getI18n(
				"iss.tree.needsrefresh.message");

		ImageIcon imageIcon = ImageManager.getInstance().getImage(
				"WM_refresh.png");

		String text = I18n.getInstance().getI18n("iss.tree.needsrefresh.link");

		HyperlinkLabel refreshLabel = new HyperlinkLabel(text);

		refreshLabel.setAction(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				// The refresh is queued on the event thread rather than run inside the click
				// handler.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						ReportContentController.this.refresh();
					}

				});
			}

		});

		// Unlike the disconnected panel, this one is given an empty title.
		JPanel panel = WatermarkMessagePanel.hyperlinkMessagePanel("", message,
				imageIcon, refreshLabel);
		panel.setBorder(new ShadowBorder());
		return panel;
	}

	public Integer getMaxRowCount() {
		// Read from the table configuration on each call.
		return TableConfigForm.getMaxRowCount(this.context.getAppContext());
	}

}
