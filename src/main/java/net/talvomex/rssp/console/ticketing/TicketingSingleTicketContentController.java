/*
 * Drives the tab that creates, edits or displays one ticket, or edits several tickets together,
 * against the current site's ticketing service facade. setViewStateFrom picks the mode from the
 * navigation object, builds the panels, fills the combo boxes, loads the ticket and then attaches
 * the change listeners. Edits set a dirty bit that enables the shared "iss.properties.saveAll"
 * action. That action runs saveAction, which copies the UI into the ticket model and sends it
 * through saveTicket, or through MultiTickets when several tickets are edited. The controller also
 * watches the facade for status, priority, category and user list changes and rebuilds the
 * matching combo boxes.
 */
package net.talvomex.rssp.console.ticketing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.calendar.CalendarListener;
import net.talvomex.gui.calendar.CalendarPopup;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.OutlookStyleTabbedPane;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.FilterViewNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.renderers.JComboBoxPopupToolTip;
import net.talvomex.rssp.console.renderers.ObjectTypeCellRenderer;
import net.talvomex.rssp.console.renderers.SeverityCellRenderer;
import net.talvomex.rssp.console.statusbar.StatusBar;
import net.talvomex.rssp.console.statusbar.StatusBarLabel;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.StatusSort;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.ticketing.service.entity.TicketAVP;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketComponent;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterComponents;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterHosts;
import net.talvomex.rssp.ticketing.service.entity.TicketHost;
import net.talvomex.rssp.ticketing.service.entity.TicketId;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;
import net.talvomex.rssp.ticketing.service.entity.TicketingProvider;
import net.talvomex.util.IpConversion;

public class TicketingSingleTicketContentController extends RightHandContentController
	implements ActionEnabler, PopupMenuListener, Observer {
	/**
	 * The string ids are kept exactly as given. Within this code only DEFAULT_STATUS is read, and
	 * only as the status id loadData falls back to.
	 */
	public static final String DEFAULT_CATEGORY = "1";
	public static final String DEFAULT_STATUS = "2";
	public static final String DEFAULT_PRIORITY = "2";

	public static final int TicketDetailsPanelTabIndex = 0;

    /**
     * The name differs from its value. Code compares against the constant, never the literal, so
     * only the value matters. saveChanges sends it so the save action skips its own closeTab call.
     */
    public static final String ACTION_COMMAND_CLOSE_TAB_AND_YES_TO_SAVE = "ACTION_COMMAND_CLOSE_TAB";

    /**
     * Key under which ViewVulnInfoTicketAction is stored in ticketDetailsPanel's action map.
     * populateActionMenu offers it for ticket type 3 only.
     */
    public static final String VIEW_VULN_INFO = "iss.ticket.event.viewVulnInfo";

	protected SimpleDateFormat dateTimeFormat;

	/**
	 * Fires CUSTOM_CATEGORY_CHANGE_PROPERTY with the new TicketCategory as the new value. The old
	 * value is always null, so PropertyChangeSupport never suppresses the event as unchanged.
	 */
	protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public static final String CUSTOM_CATEGORY_CHANGE_PROPERTY = "Custom Category Changed;";
	/**
	 * Set when a model field really differs from what the ticket held before. saveAction calls the
	 * server only when this is true. dirtyBit only records that the UI was touched.
	 */
	protected boolean ticketDataChanged = false;

	protected OutlookStyleTabbedPane outlookStylePane;
	protected JPanel ticketDetailsPanel;
	protected SingleTicketViewCustomFieldsPanel customFieldsPanel;
	protected SingleTicketViewLogPanel logPanel;

	protected TicketDetail ticketDetail;
	/**
	 * Non-null only in navType 3. Many branches test it to choose between multi-ticket and
	 * single-ticket handling.
	 */
	protected MultiTickets multiTickets;

	/**
	 * True once a header field is edited. setDirtyBit also toggles the save action and the tab
	 * title.
	 */
	protected boolean dirtyBit = false;
	protected SingleTicketViewMainPanel singleTicketDetailsPanel;
	protected JLabel ticketIDTextField = new JLabel();
	protected JLabel revisionIDTextField = new JLabel();
	protected JLabel revisionAuthorTextField = new JLabel();
	protected JLabel creatorTextField = new JLabel();
	protected JLabel createdDateTextField = new JLabel();
	protected JLabel revisedDateTextField = new JLabel();
	protected JComboBox priority = new JComboBox();
	protected JComboBox status = new JComboBox();
	protected JComboBox customCategory = new JComboBox();
	protected JComboBox responsibility = new JComboBox();
	/**
	 * Created in createTicketCommonDetailsPanel. Every method that touches it must run after that
	 * panel is built.
	 */
	protected CalendarPopup dueDateTextField;

	/**
	 * False while unsaved edits exist. saveChanges only asks the user about unsaved changes while
	 * this is false.
	 */
	protected boolean updateWasDoneSuccessfully = true;
	/**
	 * Set for navType 2. It makes isSavable false and fills the combo boxes from all items instead
	 * of only active ones.
	 */
	protected boolean isExistingTicketAndFromARevision = false;
	/**
	 * Decides whether the native or the foreign ticket id is shown. It also decides which error
	 * text saveTicket shows.
	 */
	protected boolean isNativeProvider = true;

	/**
	 * These stay null until setGuiPropertyAndListener creates them. add/removeActionListeners
	 * therefore check each one for null.
	 */
	ActionListener categoryListener;
	ActionListener statusListener;
	ActionListener priorityListener;
	ActionListener responsibilityListener;
	CalendarListener dueDateTextFieldListener;


    /**
     * Armed by the save action just before saveAction runs, and cleared by saveAction.
     * saveSingleTicket arms it again when a new ticket fails to save.
     */
    protected boolean needsToBeSaved = false;
    /**
     * Result of the last saveAction. saveChanges reads it right after invoking the save action
     * synchronously.
     */
    protected boolean isSaveActionSuccessful = true;
	String dateTimeFormatString = null;

	protected int navType;

    /**
     * Blocks a second save, and navigation through saveChanges, while saveAction is still running.
     */
    boolean saveInProgress = false;
    StatusBarLabel saveInProgressLabel = new StatusBarLabel("");
	StatusBarLabel savedLabel = new StatusBarLabel("");

    /**
     * Site taken from the navigation object and returned by getCurrentSite. Facade calls in this
     * class use context.getCurrentSite() instead.
     */
    SiteMemento   focusedSiteMemento;

	/**
	 * Builds only the empty shell: the date format in the context's zone, the tabbed pane, the
	 * details panel and the status bar labels. Ticket panels are added later by setViewStateFrom.
	 * createActions must run after ticketDetailsPanel exists, because it registers actions in that
	 * panel's action map.
	 */
	public TicketingSingleTicketContentController(String name, TabContext context) {
		super(name, context);
		ticketDetail = null;
		multiTickets = null;

		dateTimeFormatString = context.getCurrentDateFormat();
	  	dateTimeFormat = new SimpleDateFormat(dateTimeFormatString);
	  	dateTimeFormat.setTimeZone(context.getCurrentTimeZone());

		outlookStylePane = new OutlookStyleTabbedPane();
		ticketDetailsPanel = new JPanel();
		ticketDetailsPanel.setLayout(new BorderLayout(0, 0));
		ticketDetailsPanel.setDoubleBuffered(true);

		String saveInProgressText = I18n.getInstance().getI18n("TicketingSingleTicketView.main.saveInProgress.label");
		saveInProgressLabel.setText(saveInProgressText);
		saveInProgressLabel.setToolTipText(saveInProgressText);

		String savedText = I18n.getInstance().getI18n("TicketingSingleTicketView.main.saved.label");
		savedLabel.setText(savedText);
		savedLabel.setToolTipText(savedText);

		createActions();
	}

	public NavigationObject getCurrentViewOnScreen() {
		return new FilterViewNavObject(getFactoryName());
	}


	/**
	 * Registers the save action and the vulnerability info action in ticketDetailsPanel's action
	 * map. getAction, setDirtyBit and the menu and toolbar code all look them up there by key.
	 */
	private void createActions() {
		Action saveAllAction = new BlockableTabAppAction (I18n.getInstance().getI18n("iss.properties.saveAll"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SAVE_ALL),	context) {
	  		// Does nothing while a save is running. It warns and stops when the current site is
	  		// missing or not authenticated. If shouldSave finds edits, it disables itself and runs
	  		// saveAction on the calling thread. It closes the tab only when the save worked and
	  		// the event's command is not the close-tab command, so a save started from saveChanges
	  		// leaves navigation to its caller.
	  		public void actionPerformed(ActionEvent e) {
  				if(saveInProgress) {
  					return;
  				}

					SiteMemento currentSite = context.getCurrentSite();
					if (currentSite == null || !context.isAuthenticated(currentSite)){
						String message=I18n.getInstance().getI18n("iss.tree.disconnected.message");
						JOptionPaneMultiLine.showMessageDialog(outlookStylePane, message, I18n.getInstance().getI18n("TicketingSingleTicketView.newTicket.title"), JOptionPaneMultiLine.WARNING_MESSAGE);
						return;
					}

	  			if(shouldSave()) {
	  				saveInProgress = true;
	  				setStatusBarToSaveInProgress();
	  				// This is the action's own overridden setEnabled. Because saveInProgress is
	  				// already true, it disables the action.
	  				setEnabled(false);

	  				// saveAction returns false at once unless this flag is armed.
	  				needsToBeSaved = true;

	  				isSaveActionSuccessful = saveAction();

	  				saveInProgress = false;
	  				clearStatusBar();

	  				if(isSaveActionSuccessful) {
	  					setStatusBarToSaved();

	  					if(e.getActionCommand() == null || !e.getActionCommand().equals(ACTION_COMMAND_CLOSE_TAB_AND_YES_TO_SAVE)) {
	  						closeTab();
	  					}
	  				}
	  			}
	  		}

	  		// Keeps the action disabled during a save or while the dirty bit is clear, whatever
	  		// value is requested. setDirtyBit therefore assigns dirtyBit before it enables the
	  		// action.
	  		public void setEnabled(boolean enable) {
	  			if(saveInProgress || !isDirtyBit()) {
	  				super.setEnabled(false);
	  				return;
	  			}

	  			super.setEnabled(enable);
	  		}

	  	};

	  	// Starts disabled. For a new ticket, setViewStateFrom later sets the dirty bit, which
	  	// enables it.
	  	saveAllAction.setEnabled(false);

	  	ticketDetailsPanel.getActionMap().put("iss.properties.saveAll", saveAllAction);

	  	ticketDetailsPanel.getActionMap().put(VIEW_VULN_INFO, new ViewVulnInfoTicketAction("iss.menu.action.analysis.viewVulnInfo", this));
	}

  	 /**
  	  * Returns null for a key that was never registered in createActions.
  	  */
  	 public javax.swing.Action getAction(String action) {
		return ticketDetailsPanel.getActionMap().get(action);
	}

	/**
	 * Multi-ticket mode builds only the details tab. There are no custom field or log tabs, so
	 * customFieldsPanel and logPanel stay null in this mode.
	 */
	public void setMultiTicketEditViewState(){
		singleTicketDetailsPanel = createSingleTicketDetailsPanel();

		ticketDetailsPanel.add(singleTicketDetailsPanel,BorderLayout.CENTER);
		ticketDetailsPanel.add(createTicketCommonDetailsPanel(),
							   BorderLayout.NORTH);

		outlookStylePane.addTab(I18n.getInstance().getI18n("TicketingSingleTicketView.ticketDetails.pane.tabName"),
				ImageManager.getInstance().getLargeIcon(ImageManager.ICON_TICKETING),
				ticketDetailsPanel);

		loadComboBoxes();
		loadDataForMultiTicketEdit();
		setGuiPropertyAndListener();
	  }

	  /**
	   * Order matters. The category is repaired before the panels read ticketDetail. Combo boxes
	   * are filled before loadData selects items in them. Listeners are attached last, so the
	   * values loaded here do not mark the ticket dirty.
	   */
	  public void setSingleTicketEditViewState() {
		  warnAndResetDeletedAdminItem();

		  singleTicketDetailsPanel = createSingleTicketDetailsPanel();

		  ticketDetailsPanel.add(singleTicketDetailsPanel,BorderLayout.CENTER);
		  ticketDetailsPanel.add(createTicketCommonDetailsPanel(),
								  BorderLayout.NORTH);

		  customFieldsPanel = createCustomFieldsPanel();

		  outlookStylePane.addTab(I18n.getInstance().getI18n("TicketingSingleTicketView.ticketDetails.pane.tabName"),
				  ImageManager.getInstance().getLargeIcon(ImageManager.ICON_TICKETING),
				  ticketDetailsPanel);
		  outlookStylePane.addTab(I18n.getInstance().getI18n("TicketingSingleTicketView.customCategory.pane.tabName"),
				  ImageManager.getInstance().getLargeIcon(ImageManager.ICON_TICKETING),
				  customFieldsPanel);

		  // The log tab needs a ticket that already exists on the server, so a new ticket gets
		  // only two tabs.
		  if (!isNewTicket()) {
			  logPanel = createLogPanel();
			  outlookStylePane.addTab(I18n.getInstance().getI18n("TicketingSingleTicketView.responseLogs.pane.tabName"),
					  ImageManager.getInstance().getLargeIcon(ImageManager.ICON_TICKETING),
					  logPanel);
		  }

		  loadComboBoxes();
		  loadData();
		  setGuiPropertyAndListener();
	  }

  /**
   * If the ticket's category id is no longer active on the site, it is replaced with the default
   * category's id. Read-only revisions keep their stored category. Nothing happens when there is
   * no ticket.
   */
  protected void warnAndResetDeletedAdminItem() {
    if (ticketDetail == null) {
      return;
    }
    if (isExistingTicketAndFromARevision()) {
      return;
    }

    try {
      if (context.getAppBusinessModel().getSite(context.getCurrentSite()).
		  getTicketingServiceFacade().getActiveTicketCategoryFromId(
		  ticketDetail.getCustomCategoryID()) == null) {
        ticketDetail.setCustomCategoryID(context.getAppBusinessModel().getSite(context.getCurrentSite()).
										 getTicketingServiceFacade().getDefaultCustomCategory().getId());
      }
    }
    catch (ServiceException e) {
      context.showError(e);
    }
  }

  /**
   * Entry point for showing a ticket. It reads the provider type, with a failure counting as
   * native, and registers this as an observer of the facade; dispose unregisters it. It then
   * builds the view for the navigation type, and afterwards applies read-only locking, the title
   * and the initial tab.
   */
  public void setViewStateFrom(NavigationObject obj) {
	  TicketingNavObject navObj = (TicketingNavObject)obj;
	  focusedSiteMemento = navObj.getSiteMemento();

	  try {
		  isNativeProvider = context.getAppBusinessModel().getSite(context.getCurrentSite()).
			                 getTicketingServiceFacade().isNativeProvider();
	  } catch (ServiceException e) {
		  isNativeProvider = true;
	  }

	  context.getAppBusinessModel().getSite(context.getCurrentSite()).
		getTicketingServiceFacade().addStatusPriorityOrCategoryObserver(this);
	  context.getAppBusinessModel().getSite(context.getCurrentSite()).
		getTicketingServiceFacade().addUsersObserver(this);

	  navType = navObj.getNavType();
	  // Any other navigation type builds no panels, and the following calls still run on the empty
	  // shell.
	  switch(navObj.getNavType()) {
		  // new ticket
		  case 0:
		  		ticketDetail= navObj.getCurrentTicket();

		  		setSingleTicketEditViewState();

		  		// A new ticket counts as dirty from the start, so the save action is enabled
		  		// before the user edits anything.
		  		setDirtyBit(true);
		  		break;

		  // existing ticket
		  case 1:
			  ticketDetail= navObj.getCurrentTicket();

			  setSingleTicketEditViewState();
			  break;

		  // revision of an existing ticket (read only)
		  case 2:
			  ticketDetail= navObj.getCurrentTicket();
			  setExistingTicketAndFromARevision(true);

			  setSingleTicketEditViewState();
			  break;

		  // several tickets edited together
		  case 3:
			  multiTickets = new MultiTickets(context, navObj.getTicketList());
			  setMultiTicketEditViewState();
			  break;
	  }

	  setEnabledBasedOnTicketOperation();

	  setTitle(null);

	  outlookStylePane.setSelectedIndex(TicketDetailsPanelTabIndex);
	  outlookStylePane.setPreferredSplitterPosition();
  }

  protected SingleTicketViewMainPanel createSingleTicketDetailsPanel(){
	  return new SingleTicketViewMainPanel(context, ticketDetail ,this);
  }

  protected JPanel createTicketCommonDetailsPanel(){
    JPanel ticketCommonDetailsPanel = new JPanel();

    // Sixteen columns hold three label/value pairs per row: labels in columns 2, 7 and 12, values
    // in 4, 9 and 14. Each value spans two columns, into the next 10px gap. Content sits in rows
    // 2, 4, 6 and 8, with 4dlu spacer rows between them.
    FormLayout form = new FormLayout("10px, left:pref, 10px, left:pref:grow," +
									 "10px, 20px,  left:pref,10px,left:pref:grow," +
									 "10px, 20px,  left:pref,10px,left:pref:grow," +
									 "10px, 10px",
    								 "4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu");

    ticketCommonDetailsPanel.setLayout(form);

    CellConstraints cc = new CellConstraints();

    // Makes the four content rows the same height, so a combo box row and a plain label row line
    // up.
    form.setRowGroups(new int[][]{{2, 4, 6, 8}});

	Calendar cal = new GregorianCalendar(context.getCurrentTimeZone());
    // The due date picker is created here, so this panel must be built before loadData or
    // setEnabledBasedOnTicketOperation touch dueDateTextField.
    dueDateTextField = new CalendarPopup(cal, dateTimeFormatString, true, null, null);

	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.ticketId.label")), cc.xy(2, 2));
	ticketCommonDetailsPanel.add(ticketIDTextField, cc.xyw(4, 2, 2));
	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.creator.label")), cc.xy(7, 2));
	ticketCommonDetailsPanel.add(creatorTextField, cc.xyw(9, 2, 2));
	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.createdDate.label")), cc.xy(12, 2));
	ticketCommonDetailsPanel.add(createdDateTextField, cc.xyw(14, 2, 2));

	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.revisionId.label")), cc.xy(2, 4));
	ticketCommonDetailsPanel.add(revisionIDTextField, cc.xyw(4, 4, 2));
	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.revisionAuthor.label")), cc.xy(7, 4));
	ticketCommonDetailsPanel.add(revisionAuthorTextField, cc.xyw(9, 4, 2));
	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.revisionDate.label")), cc.xy(12, 4));
	ticketCommonDetailsPanel.add(revisedDateTextField, cc.xyw(14, 4, 2));

	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.priority.label")), cc.xy(2, 6));
	ticketCommonDetailsPanel.add(priority, cc.xyw(4, 6, 2));
	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.responsibility.label")), cc.xy(7, 6));
	ticketCommonDetailsPanel.add(responsibility, cc.xyw(9, 6, 2));
	// The tooltip renderer lets long user names in the popup be read in full.
	responsibility.setRenderer(new JComboBoxPopupToolTip(responsibility));
	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.dueDate.label")), cc.xy(12, 6));
	ticketCommonDetailsPanel.add(dueDateTextField, cc.xyw(14, 6, 2));

	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.status.label")), cc.xy(2, 8));
	ticketCommonDetailsPanel.add(status, cc.xyw(4, 8, 2));
	ticketCommonDetailsPanel.add(createBoldJLabel(I18n.getInstance().getI18n("TicketingSingleTicketView.main.customCategory.label")), cc.xy(7, 8));
	ticketCommonDetailsPanel.add(customCategory, cc.xyw(9, 8, 2));

	return ticketCommonDetailsPanel;

  }

	/**
	 * Shared by the other ticketing panels through this static method. It uses Arial bold at 11
	 * points.
	 */
	public static JLabel createBoldJLabel(String label) {
		JLabel jLabel = new JLabel(label);
		Font font = new Font(I18nCommon.ARIAL.getString(), Font.BOLD, 11);
		jLabel.setFont(font);
		return jLabel;
  }

  protected SingleTicketViewCustomFieldsPanel createCustomFieldsPanel(){
	  return new SingleTicketViewCustomFieldsPanel(context, ticketDetail ,this);
  }

  protected SingleTicketViewLogPanel createLogPanel(){
	  return new SingleTicketViewLogPanel(context, ticketDetail, this);
  }

  /**
   * loadComboBoxes calls this first. loadData and loadDataForMultiTicketEdit may disable the
   * category combo again afterwards.
   */
  protected void setEnableBasedOnPluginCapabilities() {
	  customCategory.setEnabled(true);
  }

  public boolean isNativeProvider() {
	  return isNativeProvider;
  }

  protected void loadComboBoxesNonEditable() {
    status.setEnabled(false);
    priority.setEnabled(false);
    customCategory.setEnabled(false);
    responsibility.setEnabled(false);
    dueDateTextField.setEnabled(false);
  }

  /**
   * A ticket is read-only when it is a stored revision, or when it already exists and the site
   * uses a non-native provider. New tickets are savable under either provider.
   */
  public boolean isSavable() {
	  if (isExistingTicketAndFromARevision() || isExistingTicketAndUsing3rdParty() ) {
		  return false;
	  } else {
		  return true;
	  }
  }

  /**
   * Builds the tab title from getTicketId, then the read-only marker, then the optional suffix.
   * For example, an edited existing ticket gets the edit label, " : ", its id and the modified
   * marker. context.setViewTitle then reads the new title from this controller.
   */
  protected void setTitle(String appendedString) {
    StringBuffer tabTitle = new StringBuffer();

    tabTitle.append(getTicketId());

    if (!isSavable()) {
    	tabTitle.append(" ");
        tabTitle.append(I18n.getInstance().getI18n("iss.ticketing.single.viewTitle.readOnly"));
    }

    if (appendedString != null) {
    	tabTitle.append(" ");
    	tabTitle.append(appendedString);
    }

    title = tabTitle.toString();

    context.setViewTitle(this);
  }

  public boolean isInMultiTicketEditing(){
  	return navType == 3;
  }

  /**
   * Needs a non-null ticketDetail in the edit branch. Multi-ticket mode has no ticketDetail and is
   * caught by the earlier branches.
   */
  protected String getTicketId() {
	  StringBuffer ticketId = new StringBuffer();

	  if(isNewTicket()) {
	  	ticketId.append(I18n.getInstance().getI18n("iss.ticketing.single.viewTitle.new"));
	  } else if(isInMultiTicketEditing()) {
	  	ticketId.append(I18n.getInstance().getI18n("iss.ticketing.multi.edit.viewTitle"));
	  } else {
		  ticketId.append(I18n.getInstance().getI18n("iss.ticketing.single.viewTitle.eidt") + " : ");
		  if(isNativeProvider()) {
			  ticketId.append(ticketDetail.getTicketId().getNativeId());
		  } else {
		  	  ticketId.append(ticketDetail.getTicketId().getForeignId());
		  }
	  }

	  return ticketId.toString();
  }

  /**
   * Runs after the view is built. The minimum date is set to now in the user's zone, so a due date
   * cannot be picked in the past. This applies to every mode, including after loadData has cleared
   * the bound.
   */
  protected void setEnabledBasedOnTicketOperation() {
	  if (!isSavable()) {
		  loadComboBoxesNonEditable();
	  }

	  dueDateTextField.setMinCalendar(new GregorianCalendar(context.getCurrentTimeZone()));

      dueDateTextField.setSelectValidDateOnPrevMonthNav(true);
  }

  /**
   * Null names in the arrays are skipped. The listeners later map a combo index back into the
   * matching active object array, so these lists must keep the facade's order.
   */
  protected void loadComboBoxesFromActiveItems() {
    try {
      String[] statuses = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getActiveStatusNameArray();
      for (int i = 0 ; statuses != null && i < statuses.length ; i++ ) {
      	if(null != statuses[i]) {
      		status.addItem(statuses[i]);
      	}
      }

      String[] priorities = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getActivePriorityNameArray();
      for (int i = 0 ; priorities != null && i < priorities.length ; i++ ){
      	if(null != priorities[i]) {
      		priority.addItem(priorities[i]);
      	}
      }

      String[] categories = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getActiveCategoryNameArray();
      for (int i = 0 ; categories != null && i < categories.length ; i++ ){
      	if(null != categories[i]) {
      		customCategory.addItem(categories[i]);
      	}
      }

    } catch (ServiceException e) {
      context. showError(e);
    }

  }

  /**
   * Used only for revisions, so a ticket whose status, priority or category has since been
   * deactivated can still show it.
   */
  protected void loadComboBoxesFromAllItems() {
	try {
      String[] statuses = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getStatusNameArray();
      for (int i = 0 ; statuses != null && i < statuses.length ; i++ ) {
      	if(null != statuses[i]) {
      		status.addItem(statuses[i]);
      	}
      }

      String[] priorities = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getPriorityNameArray();
      for (int i = 0 ; priorities != null && i < priorities.length ; i++ ){
      	if(null != priorities[i]) {
      		priority.addItem(priorities[i]);
      	}
      }

      String[] categories = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getCategoryNameArray();
      for (int i = 0 ; categories != null && i < categories.length ; i++ ){
      	if(null != categories[i]) {
      		customCategory.addItem(categories[i]);
      	}
      }

    } catch (ServiceException e) {
      context.showError(e);
    }
  }

  /**
   * Users are filled in the order of getTicketUserArray. getSelectedResponsibilityId maps the
   * index back through the same method. When the combos are still empty, the first added item
   * becomes selected without firing any listener of this class.
   */
  protected void loadComboBoxes() {
	  setEnableBasedOnPluginCapabilities();

	  if (isExistingTicketAndFromARevision) {
	    loadComboBoxesFromAllItems();
	  } else{
	  	loadComboBoxesFromActiveItems();
	  }

	  TicketUser[] users = getTicketUserArray();
      for (int i = 0 ; users != null && i < users.length ; i++ ){
      	if(null != users[i]) {
      		responsibility.addItem(users[i].getDomainConcatenatedName());
      	}
      }
  }

  /**
   * Lets code set combo values without the listeners firing and marking the ticket dirty. Every
   * caller pairs it with addActionListeners.
   */
  protected void removeActionListeners() {
	  if (priority != null && priorityListener != null) {
		  priority.removeActionListener(priorityListener);
	  }
	  if (status != null && statusListener != null) {
		  status.removeActionListener(statusListener);
	  }
	  if (customCategory != null && categoryListener != null) {
		  customCategory.removeActionListener(categoryListener);
	  }
	  if (responsibility != null && responsibilityListener != null) {
		  responsibility.removeActionListener(responsibilityListener);
	  }

	  if(dueDateTextField != null && dueDateTextFieldListener != null) {
		  dueDateTextField.removeCalendarListener(dueDateTextFieldListener);
	  }
  }

  /**
   * During the first setup loadData runs before setGuiPropertyAndListener, so the listener fields
   * are still null here. Nothing is added twice.
   */
  protected void addActionListeners() {
	  if (priority != null && priorityListener != null) {
		  priority.addActionListener(priorityListener);
	  }
	  if (status != null && statusListener != null) {
		  status.addActionListener(statusListener);
	  }
	  if (customCategory != null && categoryListener != null) {
		  customCategory.addActionListener(categoryListener);
	  }
	  if (responsibility != null && responsibilityListener != null) {
		  responsibility.addActionListener(responsibilityListener);
	  }

	  if(dueDateTextField != null && dueDateTextFieldListener != null) {
		  dueDateTextField.addCalendarListener(dueDateTextFieldListener);
	  }
  }

  /**
   * Every field starts with no selection. When saved, a field still empty reaches
   * updateObjectFromUi as "-1" for priority and status and as null for responsibility and due
   * date. With several tickets those values raise no warning.
   */
  protected void loadDataForMultiTicketEdit() {
	  removeActionListeners();

	  priority.setSelectedIndex(-1);
	  status.setSelectedIndex(-1);
	  customCategory.setSelectedIndex(-1);
	  // The category cannot be changed for several tickets at once. getSelectedCategoryId falls
	  // back to the default category when the combo is disabled.
	  customCategory.setEnabled(false);
	  dueDateTextField.setText("");
	  responsibility.setSelectedIndex(-1);

	  if (singleTicketDetailsPanel != null) {
	      singleTicketDetailsPanel.loadData(null);
	  }

	  addActionListeners();
  }

  /**
   * Fetches the ticket again by its native id, parsed as an Integer. If the call fails or returns
   * null, a "no change" dialog is shown and the current ticketDetail is kept. Otherwise the new
   * detail replaces it and the UI is reloaded.
   */
  public void reloadDataFromDb() {
	  TicketDetail newTicketDetail = null;

	  try {
		  newTicketDetail = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade()
		    .getSystemVerifiedResponses(new Integer(ticketDetail.getTicketId().getNativeId()));
	  } catch (ServiceException e) {
		  context.showError(e);
	  }

	  if (null == newTicketDetail) {
		  String message = I18n.getInstance().getI18n("Ticketing.vuln.ticket.onDemand.popup.dialog.noChangeMessage");
		  JOptionPaneMultiLine.showMessageDialog(outlookStylePane, message, I18n.getInstance().getI18n("Ticketing.vuln.ticket.onDemand.popup.dialog.title"), JOptionPaneMultiLine.INFORMATION_MESSAGE);
		  return;
	  }

	  ticketDetail = newTicketDetail;
	  loadData();
  }

  /**
   * Copies ticketDetail into the header fields with the listeners detached. Each field falls back
   * on its own when its lookup fails, so one bad value does not stop the rest from loading. With
   * no ticket it does nothing.
   */
  protected void loadData() {

	if (null == ticketDetail) {
		return;
	}

	removeActionListeners();

    if (isNativeProvider)  {
      ticketIDTextField.setText( (null == ticketDetail.getNativeTicketId())
      					? "" : ticketDetail.getNativeTicketId());
    } else  {
      ticketIDTextField.setText((null == ticketDetail.getForeignTicketId())
      					? "" : ticketDetail.getForeignTicketId());
    }
    revisionIDTextField.setText((null == ticketDetail.getRevisionId())
    					? "" : ticketDetail.getRevisionId());
    // Unlike the fields below, this lookup is not wrapped in a try block. A creator id the facade
    // cannot resolve fails the whole load.
    creatorTextField.setText(context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade()
    				.getUserFromId(ticketDetail.getCreator().getId()).getDomainConcatenatedName());
    creatorTextField.setToolTipText(creatorTextField.getText());

    try{
        revisionAuthorTextField.setText(context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade()
        				.getUserFromId(ticketDetail.getRevisionAuthor().getId()).getDomainConcatenatedName());
        revisionAuthorTextField.setToolTipText(revisionAuthorTextField.getText());
    } catch(Exception e) {
  		revisionAuthorTextField.setText("");
    }
    try{
        createdDateTextField.setText(dateTimeFormat.format(ticketDetail.getCreationTime()));
    } catch(Exception e) {
  	  createdDateTextField.setText("");
  	}
    // With no revision time the previous text is kept. On a reload the label may still show the
    // old revision date.
    if(null != ticketDetail.getRevisionTime()) {
      try{
        revisedDateTextField.setText(dateTimeFormat.format(ticketDetail.getRevisionTime()));
      } catch(Exception e) {
    	  revisedDateTextField.setText("");
      }
    }
    try{
        String name = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getPriorityName(ticketDetail.getPriorityId());
          priority.setSelectedItem(name);

          // setSelectedItem leaves the selection unchanged when the name is not in the combo, for
          // example for a deactivated priority. Comparing the result detects that case. An
          // existing ticket then shows the site's default priority, and a new one shows no
          // priority.
          String selectedItem = (String) priority.getSelectedItem();
          if (selectedItem == null || !selectedItem.equals(name)) {

            if (!isNewTicket()) {
              TicketPriority defaultPriority = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().
								 getDefaultTicketPriority();
              priority.setSelectedItem(defaultPriority.getName());
            }
            else {
              priority.setSelectedIndex( -1);
            }
          }
        	  }catch(Exception e) {
  		  priority.setSelectedIndex(-1);
  	}

      try{
          if (isNewTicket()) {
            // A new ticket always starts in the first active status, and the user cannot change
            // it.
            status.setSelectedIndex(0);
            status.setEnabled(false);
          }
          else {
            status.setSelectedItem(context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().
                					 getStatusName(ticketDetail.getStatusId()));
          }
        	  }catch(Exception e) {
  		// Any failure while selecting the status lands here. An existing ticket then shows the
  		// status whose id is DEFAULT_STATUS.
  		if (!isNewTicket()){

  			try {
				TicketStatus ticketStatus =
					context.getAppBusinessModel().getSite(context.getCurrentSite()).
					getTicketingServiceFacade().
					getTicketStatusFromId(TicketingSingleTicketContentController.
										  DEFAULT_STATUS);
				  status.setSelectedItem(ticketStatus.getName());
			} catch (ServiceException e2) {
  				context.showError(e2);
			}
  		} else {
  			status.setSelectedIndex(-1);
  		}
  	}

    try{
        String categoryName = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getCategoryName(ticketDetail.getCustomCategoryID());
        // A category id unknown to the facade shows the site's default category.
        if (categoryName == null)  {
          categoryName = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().
						 getDefaultCustomCategory().getName();
          customCategory.setSelectedItem(categoryName);
        }
        else  {
        	  customCategory.setSelectedItem(context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().
		                 getCategoryName(ticketDetail.getCustomCategoryID()));
        }
  		// The category of an existing ticket can only be viewed. setSingleTicketCategory also
  		// writes the category for new tickets only.
  		if(!isNewTicket()) {
  			customCategory.setEnabled(false);
  		}
    } catch(ServiceException e) {
    	  context.showError(e);
  	}

    try{
      Date dueDate=ticketDetail.getDueDate();
      if(null != dueDate) {
        Calendar calendar=new GregorianCalendar(context.getCurrentTimeZone());
        calendar.setTime(dueDate);
        dueDateTextField.setCalendar(calendar);
		// Clears any minimum set earlier, so the stored due date is not bounded by it. dateChanged
		// then lets the picker refresh from the new calendar.
		dueDateTextField.setMinCalendar(null);
        dueDateTextField.dateChanged();
      } else {
        dueDateTextField.setText("");
      }
    } catch(Exception e) {
      dueDateTextField.setText("");
    }
    try {
      responsibility.setSelectedItem(context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().
				getUserFromId(ticketDetail.getResponsibility()
							  .getId()).getDomainConcatenatedName());
	  responsibility.setToolTipText(responsibility.getSelectedItem().toString());
    } catch(Exception e) {
      // If the user cannot be resolved, the first user in the sorted list is selected.
      responsibility.setSelectedIndex(0);
    }

    addActionListeners();

    // The main panel is loaded after the listeners are back. Its own edits use its own dirty bit,
    // which shouldSave checks.
    if(singleTicketDetailsPanel != null) {
        singleTicketDetailsPanel.loadData(ticketDetail);
    }
  }

  /**
   * Runs once per view, after the data is loaded. Each listener marks the ticket dirty. The tables
   * then get the console's current grid and font settings.
   */
  private void setGuiPropertyAndListener(){
    Font labelFont = new Font(I18nCommon.ARIAL.getString(), Font.PLAIN, 11);
    ticketIDTextField.setFont(labelFont);
    revisionIDTextField.setFont(labelFont);
    revisionAuthorTextField.setFont(labelFont);
    createdDateTextField.setFont(labelFont);
    creatorTextField.setFont(labelFont);
    revisedDateTextField.setFont(labelFont);

    Font comboBoxFont = new Font(I18nCommon.ARIAL.getString(), Font.PLAIN, 11);
    priority.setFont(comboBoxFont);
    status.setFont(comboBoxFont);
    customCategory.setFont(comboBoxFont);
    responsibility.setFont(comboBoxFont);
	dueDateTextField.setFont(comboBoxFont);

    categoryListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Index -1 comes from clearing the selection, as in multi-ticket mode, and is ignored.
        int index = customCategory.getSelectedIndex();
        if (index == -1) {
          return;
        }
        try {
          TicketCategory[] categories = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().
						getActiveTicketCategoryArray();
          // The index is valid only if the combo holds the active category names in the same order
          // as getActiveTicketCategoryArray. Index 2 picks the third active category.
          TicketCategory newCategory = categories[index];
		  ticketDetail.setCustomCategoryID(newCategory.getId());

		  // Other panels listen for this event, for example to show the fields of the new
		  // category.
		  changeSupport.firePropertyChange(CUSTOM_CATEGORY_CHANGE_PROPERTY,
						   null, newCategory);
		  setDirtyBit(true);
        }
        catch (ServiceException e) {
          context.showError(e);
        }
      }
    };
    customCategory.addActionListener(categoryListener);

    priorityListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        setDirtyBit(true);

        // A new priority resets the due date from that priority's latency, and the calendar
        // listener then marks the ticket dirty as well.
        setDueDate();
      }
    };
    priority.addActionListener(priorityListener);

    statusListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        setDirtyBit(true);
      }
    };
    status.addActionListener(statusListener);

    responsibilityListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
		responsibility.setToolTipText(responsibility.getSelectedItem().
								   toString());
		  setDirtyBit(true);
      }
    };
    responsibility.addActionListener(responsibilityListener);

	dueDateTextFieldListener = new CalendarListener() {
		public void dateChanged(){
			setDirtyBit(true);
		}
	};
	dueDateTextField.addCalendarListener(dueDateTextFieldListener);

    if(null != singleTicketDetailsPanel.getSingleTicketSourcePanel()) {
    	updateTable(singleTicketDetailsPanel.getSingleTicketSourcePanel().getTable().getTable(), context);
    }

	if(null != logPanel && null != logPanel.getTable()) {
		updateTable(logPanel.getTable().getTable(), context);
	}
  }

  /**
   * The new due date is now plus the selected priority's maximum latency in hours. For example, a
   * latency of 24 chosen at 09:00 gives 09:00 the next day. When the priority cannot be resolved,
   * for example when nothing is selected, the date field is cleared.
   */
  protected void setDueDate()  {
    try{
	String priorityname =(String) priority.getSelectedItem();
	TicketPriority newPriority = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getTicketPriorityFromName(priorityname);
	Calendar calendar = new GregorianCalendar(context.getCurrentTimeZone());
	calendar.setTime(new Date());
	calendar.add(Calendar.HOUR,newPriority.getMaximumLatency());
	dueDateTextField.setCalendar(calendar);
    } catch(Exception e) {
      dueDateTextField.setText("");
    }
  }

  public boolean isDirtyBit() {
	  return dirtyBit;
  }

  /**
   * The value is assigned before the save action is toggled, because the action's setEnabled
   * override reads isDirtyBit. Setting the bit also clears updateWasDoneSuccessfully, which arms
   * the unsaved-changes prompt. Clearing it removes the title suffix.
   */
  public void setDirtyBit(boolean dirtyBit) {
	  this.dirtyBit = dirtyBit;

	  if(dirtyBit) {
	  	ticketDetailsPanel.getActionMap().get("iss.properties.saveAll").setEnabled(true);
	  	updateWasDoneSuccessfully = false;

	  	// A new ticket keeps its "new" title and gets no modified marker.
	  	if(!isNewTicket()) {
	  		setTitle(I18n.getInstance().getI18n("iss.ticketing.single.viewTitle.modified"));
	  	}
	  } else {
	  	ticketDetailsPanel.getActionMap().get("iss.properties.saveAll").setEnabled(false);
	  	updateWasDoneSuccessfully = true;
	  	setTitle(null);
	  }
  }

  /**
   * True when the header or either sub-panel has unsaved edits. Multi-ticket mode has no custom
   * field panel, and a null panel counts as clean.
   */
  private boolean shouldSave(){
		boolean save = false;

		if(isDirtyBit()) {
			save = true;
		} else {
			save = save || (singleTicketDetailsPanel != null && singleTicketDetailsPanel.isDirtyBit());
			save = save || (customFieldsPanel  != null && customFieldsPanel.isDirtyBit());
		}

		return save;
  }

  /**
   * Interprets saveTicket's result. For a new ticket, null or "-1" means failure and re-arms
   * needsToBeSaved. "-2" means the ticket type's source data was missing, and the ticket stays
   * new. Any other value is taken as the new native id, so later saves go through updateTicket.
   * For an existing ticket the result is only reported.
   */
  protected void saveSingleTicket() {
    String result = saveTicket(ticketDetail);
    clearStatusBar();

    if (isNewTicket()) {
        String message = null;
        // A "-2" reply for a ticket type other than 1, 2 or 3 reaches the dialog with a null
        // message.
        if(null != result && !result.equals("-1")) {
        	if(result.equals("-2")) {
        		     	if(ticketDetail.getTicketType() == 3) {
        		     		message = I18n.getInstance().getI18n("TicketingSingleTicketView.saveTicket.noSensorData");
        		     	}
        		     	else if(ticketDetail.getTicketType() == 2) {
        		     		message = I18n.getInstance().getI18n("TicketingSingleTicketView.saveTicket.noAssetData");
        		     	}
        		     	else if(ticketDetail.getTicketType() == 1) {
        		     		message = I18n.getInstance().getI18n("TicketingSingleTicketView.saveTicket.noAgentData");
        		     	}

        		     	JOptionPaneMultiLine.showMessageDialog(outlookStylePane,message,I18n.getInstance().getI18n("TicketingSingleTicketView.newTicket.title"),JOptionPaneMultiLine.INFORMATION_MESSAGE);
        	} else {
            	message = I18n.getInstance().getI18n("TicketingSingleTicketView.saveTicket.success") + " " +
              									   result;
            	JOptionPaneMultiLine.showMessageDialog(outlookStylePane,message,I18n.getInstance().getI18n("TicketingSingleTicketView.newTicket.title"),JOptionPaneMultiLine.INFORMATION_MESSAGE);
        		ticketDetail.setTicketId(new TicketId(result.trim(), null));
        		ticketDetail.setNewTicket(false);
        	}
        } else {
        	message = I18n.getInstance().getI18n("TicketingSingleTicketView.saveTicket.error");
        	JOptionPaneMultiLine.showMessageDialog(outlookStylePane, message, I18n.getInstance().getI18n("TicketingSingleTicketView.newTicket.title"),JOptionPaneMultiLine.WARNING_MESSAGE);
        	needsToBeSaved = true;
        }
    } else {
        LocalizedMessage msg=new LocalizedMessage("TicketingSingleTicketView.updateTicket.success",
										  ticketDetail.getTicketId().getNativeId(),
										  result);
        JOptionPaneMultiLine.showMessageDialog(outlookStylePane, msg.renderMessage(),
				 I18n.getInstance().getI18n("TicketingSingleTicketView.update.title"),
				 JOptionPaneMultiLine.INFORMATION_MESSAGE);
    }
  }

  /**
   * Returns whether the tab may be treated as saved. When permission is denied it reports that and
   * returns true. Returning false keeps the dirty state, so the user can correct the input and
   * save again. Order: check permission, consume needsToBeSaved, copy UI to model, then send only
   * if the model really changed.
   */
  private boolean saveAction() {

	  boolean allowed = context.isPermissionGranted(PermissionUtil.WRITE_TICKET, getCurrentManagedObject());
      if (!allowed) {
		context.showAccessDenied(PermissionUtil.WRITE_TICKET);
		return true;
      }

  	  if(!needsToBeSaved) {
  	  	return false;
  	  }

	  needsToBeSaved = false;

      boolean updatedSuccessfully = updateObjectFromUi();

      if (!updatedSuccessfully) {
		return false;
      }

      // Nothing differs from the stored ticket, so the dirty flags are cleared without a server
      // call.
      if (!isTicketDataChanged()) {
		  setDirtyBit(false);
		  if(singleTicketDetailsPanel != null) {
			  singleTicketDetailsPanel.setDirtyBit(false);
		  }

		  if(customFieldsPanel != null) {
			  customFieldsPanel.setDirtyBit(false);
		  }

		  return true;
      }

      // MultiTickets saves its own list. Unlike the single-ticket path, its result is not checked
      // here.
      if (multiTickets != null) {
		multiTickets.saveTickets();
      }
      else {
		saveSingleTicket();
		// A new ticket stays new when the server gave no id, so the edits are kept.
		if (isNewTicket()) {
			return false;
		}
      }

      setDirtyBit(false);
      ticketDataChanged = false;
      // In both modes singleTicketDetailsPanel was built by the view setup, so it is not null on
      // this path.
      singleTicketDetailsPanel.setDirtyBit(false);
      if (multiTickets == null) {
		customFieldsPanel.setDirtyBit(false);
      }

      return true;
  }

  /**
   * Returns null after warning when a single ticket has no priority. With several tickets an empty
   * choice becomes "-1". The selected index is mapped through the active priority array, so the
   * combo must hold the active priorities in facade order. On a ServiceException it returns null.
   */
  protected String getSelectedPriorityId()  {
    String priorityId = null;
    try {
      int p_index = priority.getSelectedIndex();
      if (p_index == -1 && multiTickets == null) {
        JOptionPaneMultiLine.showMessageDialog(outlookStylePane,
				 I18n.getInstance().getI18n("TicketingSingleTicketView.invalidPriority.error"),
				 I18n.getInstance().getI18n("TicketingSingleTicketView.update.error.title"),
				 JOptionPaneMultiLine.WARNING_MESSAGE);
		return null;
      }
      if ( p_index == -1) {
		return "-1";
      }

      TicketPriority[] priorities = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getActiveTicketPriorityArray();
      priorityId = priorities[p_index].getId();
    }
    catch (ServiceException e) {
      context.showError(e);
    }
    return priorityId;
  }

  /**
   * For an existing ticket the id and its changed flag are written only when the id differs, and
   * only then is ticketDataChanged set. A new ticket takes the id as is, because
   * updateObjectFromUi already marked it changed.
   */
  protected void setSingleTicketPriority(String priorityId) {
    if (!isNewTicket()) {
      if (!ticketDetail.getPriorityId().equals(priorityId)) {
		setTicketDataChanged(true);
		ticketDetail.setPriorityId(priorityId);
		ticketDetail.setPriorityChanged(true);
      }
    }
    else {
      ticketDetail.setPriorityId(priorityId);
    }
  }

  /**
   * A disabled combo means the user had no choice, so the site's default category id is returned.
   * An enabled combo with no selection warns and returns null. On a ServiceException it also
   * returns null.
   */
  protected String getSelectedCategoryId() {
    String categoryId = null;
    try {
      if (customCategory.isEnabled()) {
		int c_index = customCategory.getSelectedIndex();
		if (c_index == -1 ) {
          JOptionPaneMultiLine.showMessageDialog(outlookStylePane,
				 I18n.getInstance().getI18n("TicketingSingleTicketView.invalidCustomCategory.error"),
				 I18n.getInstance().getI18n("TicketingSingleTicketView.update.error.title"),
				 JOptionPaneMultiLine.WARNING_MESSAGE);
          return null;
		}

		TicketCategory[] categories = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getActiveTicketCategoryArray();
		categoryId = categories[c_index].getId();
      }
      else {
		categoryId = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getDefaultCustomCategory().
		  getId();
      }
    }
    catch (ServiceException e) {
      context.showError(e);
    }
    return categoryId;
  }

  /**
   * Only a new ticket takes its category from the UI. Existing tickets keep the id set by the
   * category listener or by setNewCustomCategory. Returns false only when a new ticket has no
   * valid category.
   */
  protected boolean setSingleTicketCategory() {

    if (isNewTicket()) {
      String categoryId = getSelectedCategoryId();
      if (categoryId == null) {
		return false;
      }
      ticketDetail.setCustomCategoryID(categoryId);
    }
    return true;
  }

  /**
   * Same rules as getSelectedPriorityId, applied to the status combo and the active status array.
   */
  protected String getSelectedStatusId()  {
    String statusId = null;
    try {
      int s_index = status.getSelectedIndex();

      if (s_index == -1 && multiTickets == null)  {
        JOptionPaneMultiLine.showMessageDialog(outlookStylePane,
				 I18n.getInstance().getI18n("TicketingSingleTicketView.invalidStatus.error"),
				 I18n.getInstance().getI18n("TicketingSingleTicketView.update.error.title"),
				 JOptionPaneMultiLine.WARNING_MESSAGE);

        return null;
      }
      if ( s_index == -1) {
		return "-1";
      }

      TicketStatus[] statuses = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getActiveTicketStatusArray();
      statusId = statuses[s_index].getId();
    }
    catch (ServiceException e) {
      context.showError(e);
      }
    return statusId;
  }

  protected void setSingleTicketStatus(String statusId) {
    if (!isNewTicket()) {
      if (!ticketDetail.getStatusId().equals(statusId)) {
	setTicketDataChanged(true);
	ticketDetail.setStatusId(statusId);
	ticketDetail.setStatusChanged(true);
      }
    }
    else {
      ticketDetail.setStatusId(statusId);
    }
  }

  /**
   * Returns null both after the warning and silently for multi-ticket or empty user lists. The
   * index is mapped through a freshly built getTicketUserArray, which matches the combo only while
   * the user list is unchanged.
   */
  protected TicketUser getSelectedResponsibilityId() {
    int index = responsibility.getSelectedIndex();
    if ( index == -1 && multiTickets == null) {
      JOptionPaneMultiLine.showMessageDialog(outlookStylePane,
				 I18n.getInstance().getI18n("TicketingSingleTicketView.invalidUser.error"),
				 I18n.getInstance().getI18n("TicketingSingleTicketView.update.error.title"),
				 JOptionPaneMultiLine.WARNING_MESSAGE);
      return null;
    }
    if ( index == -1) {
      return null;
    }

    TicketUser[] users = getTicketUserArray();
    if (users == null) {
      return null;
    }

    return users[index];
  }

  /**
   * Users are compared by id, not by name.
   */
  protected void setSingleTicketResponsiblity(TicketUser user) {
    if (!isNewTicket()) {
      if (!ticketDetail.getResponsibility().getId().equals(user.getId())) {
		setTicketDataChanged(true);
		ticketDetail.setResponsibility(user);
		ticketDetail.setResponsibilityChanged(true);
      }
    }
    else {
      ticketDetail.setResponsibility(user);
    }
  }

  /**
   * With several tickets an empty date passes through as null without a warning.
   */
  protected Calendar getSelectedDueDate() {
    Calendar duedate=dueDateTextField.getValue();
    if (null == duedate && multiTickets == null) {
      JOptionPaneMultiLine.showMessageDialog(outlookStylePane,
				 I18n.getInstance().getI18n("TicketingSingleTicketView.invalidDueDate.error"),
				 I18n.getInstance().getI18n("TicketingSingleTicketView.update.error.title"),
				 JOptionPaneMultiLine.WARNING_MESSAGE);
      return null;
    }
    return duedate;
  }

  /**
   * For an existing ticket the dates are compared in the user's zone from year down to second, so
   * a difference only in milliseconds counts as unchanged. For example, 10:00:00.400 against a
   * picked 10:00:00.900 writes nothing. A ticket with no stored due date always takes the new one.
   */
  protected void setSingleTicketDueDate(Calendar dueDate) {
    if (!isNewTicket()) {
	Calendar currentDate=new GregorianCalendar(context.getCurrentTimeZone());
	if (null != ticketDetail.getDueDate()) {
		currentDate.setTime(ticketDetail.getDueDate());
	}
      if ( null == ticketDetail.getDueDate()
	   || currentDate.get(Calendar.YEAR) != dueDate.get(Calendar.YEAR) 
	   || currentDate.get(Calendar.MONTH) != dueDate.get(Calendar.MONTH)
	   || currentDate.get(Calendar.DAY_OF_MONTH) != dueDate.get(Calendar.DAY_OF_MONTH)
	   || currentDate.get(Calendar.HOUR_OF_DAY) != dueDate.get(Calendar.HOUR_OF_DAY)
	   || currentDate.get(Calendar.MINUTE) != dueDate.get(Calendar.MINUTE)
	   || currentDate.get(Calendar.SECOND) != dueDate.get(Calendar.SECOND) ) {
	setTicketDataChanged(true);
	ticketDetail.setDueDate(dueDate.getTime());
	ticketDetail.setDueDateChanged(true);
      }
    }
    else {
      ticketDetail.setDueDate(dueDate.getTime());
    }
  }

  /**
   * False when there is no ticketDetail, as in multi-ticket mode.
   */
  protected boolean isNewTicket() {
    return (ticketDetail != null) && ticketDetail.isNewTicket();
  }

  /**
   * Header fields are copied only for a new or dirty ticket. A single ticket stops at the first
   * field that is missing, returns false, and keeps any fields already written to ticketDetail.
   * Several tickets accept empty fields and count as changed when MultiTickets reports a change.
   * Both sub-panels then copy their own edits into the model.
   */
  protected boolean updateObjectFromUi() {
		if (isNewTicket() || isDirtyBit()) {
		    if (isNewTicket()) {
				setTicketDataChanged(true);
    		}

			String priorityId  = getSelectedPriorityId();
			if (multiTickets != null) {
			    if ( multiTickets.setPriorityId(priorityId)) {
					setTicketDataChanged(true);
			    }
			}
			else {
			    if ( priorityId == null) {
					return false;
			    }
			    setSingleTicketPriority(priorityId);
			}

			if (!setSingleTicketCategory()) {
			    return false;
			}

	  		String statusId  = getSelectedStatusId();
			if (multiTickets != null) {
			    if (multiTickets.setStatusId(statusId)) {
					setTicketDataChanged(true);
				}
			} else {
				if (statusId == null) {
					return false;
				}
				setSingleTicketStatus(statusId);
			}

			TicketUser responsibility = getSelectedResponsibilityId();
			if (multiTickets != null) {
				if (multiTickets.setResponsiblity(responsibility)) {
					setTicketDataChanged(true);
				}
			} else {
				if (responsibility == null) {
					return false;
				}
				setSingleTicketResponsiblity(responsibility);
			}

			Calendar dueDate = getSelectedDueDate();
			if (multiTickets != null) {
				if(multiTickets.setDueDate(dueDate)){
					setTicketDataChanged(true);
				}
			} else {
				if(null == dueDate) {
					return false;
				}
				setSingleTicketDueDate(dueDate);
			}
		}

	  // In multi-ticket mode the main panel was loaded with null, so it has no single model to
	  // update.
	  if (singleTicketDetailsPanel != null && multiTickets == null) {
	  	singleTicketDetailsPanel.updateModel();
      }

	  if (customFieldsPanel != null) {
	  	customFieldsPanel.updateModel();
	  }

     return true;
  }

  /**
   * Lets the sub-panels release their resources before the tab closes. The success flag is set
   * only after a good save, so no unsaved-changes prompt follows.
   */
  private void cleanUp(boolean wasSuccessful) {
	if(singleTicketDetailsPanel != null) {
		singleTicketDetailsPanel.cleanUpBeforeClosing();
	}

	if(customFieldsPanel != null) {
		customFieldsPanel.cleanUpBeforeClosing();
	}

	if(wasSuccessful) {
		updateWasDoneSuccessfully = true;
	}
  }

  public void refresh() {
  }

  public void popupMenuCanceled(PopupMenuEvent e) {
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
  }

  public boolean shouldEnable() {
	  return true;
  }

	public JComponent getView() {
		return outlookStylePane;
	}

  /**
   * Navigation may go ahead only when there is nothing to save, the user declines to save, or the
   * save succeeds. Cancel is offered here.
   */
  public boolean shouldNavigate(NavigationObject navObject) {
	return saveChanges(true);
  }

  /**
   * On disconnect there is no Cancel button. A false result means the save failed or the dialog
   * was closed, and an error is shown.
   */
  public void saveChangesOnDisconnect(AsynchronousTransaction transaction) {
	if (!saveChanges(false)) {
		String title = I18n.getInstance().getI18n("TicketingSingleTicketView.saveTicket.title") + " - " + getTitle();
		JOptionPaneMultiLine.showMessageDialog(getView(), I18n.getInstance().getI18n("TicketingSingleTicketView.saveTicket.error"),
				 title,
				 JOptionPaneMultiLine.ERROR_MESSAGE);
	}
  }

  /**
   * Returns true when the tab may be left. Nothing to save, or a read-only revision, returns true
   * without asking. Otherwise the user is asked: Yes runs the save action with the close-tab
   * command and returns its result, No drops the edits, and Cancel or closing the dialog returns
   * false.
   */
  private boolean saveChanges(boolean showCancel){
    	if(saveInProgress) {
			return false;
    	}
	if (shouldSave()) {
		// Edits found only in a sub-panel set the header dirty bit here. The save action's
		// setEnabled rule and the prompt condition both depend on it.
		if(!isDirtyBit()) {
	  		setDirtyBit(true);
		}

		int optionType = showCancel? JOptionPaneMultiLine.YES_NO_CANCEL_OPTION: JOptionPaneMultiLine.YES_NO_OPTION;
		if (!updateWasDoneSuccessfully && !isExistingTicketAndFromARevision()) {

			String title = I18n.getInstance().getI18n("iss.properties.unsavedChangesTitle")+" - "+getTitle();
			String message = null;
      		if(isNewTicket()) {
      			message = I18n.getInstance().getI18n("iss.ticketing.unsavedTicketMsg");
      		} else {
      			message = I18n.getInstance().getI18n("iss.ticketing.unsavedEditTicketMsg");
      		}

			int result = JOptionPaneMultiLine.showConfirmDialog(getView(), message, title,
									optionType);

			if (result == JOptionPaneMultiLine.YES_OPTION) {

	  			// The action runs on this thread, so isSaveActionSuccessful already holds its
	  			// result on the next line.
	  			ticketDetailsPanel.getActionMap().get("iss.properties.saveAll").
	  				actionPerformed(new ActionEvent(this, 0,
	  						ACTION_COMMAND_CLOSE_TAB_AND_YES_TO_SAVE));

		        if(isSaveActionSuccessful) {
		        	return true;
		        }
		        return false;
			} else if (result == JOptionPaneMultiLine.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		}
		else {
			return true;
		}
	}
    else {
    	return true;
    }
  	}

  public boolean populateActionMenu(JMenu actionMenu) {
  	if(isSavable()) {
  		actionMenu.add(ticketDetailsPanel.getActionMap().get("iss.properties.saveAll"));
  	}

  	// Only type 3 tickets offer the vulnerability info action.
  	if(ticketDetail != null && ticketDetail.getTicketType() == 3) {
  		actionMenu.add(ticketDetailsPanel.getActionMap().get(VIEW_VULN_INFO));
  	}

  	return true;
  }

  public void populateToolbar(ViewToolBar toolbar) {
  	if(isSavable()) {
  		toolbar.addSeparator();
  		toolbar.add(context, ticketDetailsPanel.getActionMap().get("iss.properties.saveAll"));
  	}
  }

  /**
   * Sends a ticket to the facade and returns its reply, or null when appendedData is null or the
   * call throws. The provider id defaults to 1 when the current provider cannot be read. A new
   * ticket is saved together with a filter built from its appended data, chosen by ticket type. An
   * existing ticket goes through updateTicket. A new ticket of any other type returns null.
   */
  public String saveTicket(TicketDetail ticket) {
  	int providerId = 1;
  	try {
		TicketingProvider provider = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getCurrentTicketingProvider();
		providerId = provider.getProviderID();
  	} catch (ServiceException e) {
	  		context.showError(I18n.getInstance().getI18n("Ticketing.dbError.getCurrentTicketingProvider"), e);
  	}
    ticket.setProviderId(String.valueOf(providerId));

    String returnCode = null;
    Vector<TicketAppendedData> appendedData = ticket.getAppendedData();

    if (null == appendedData) {
      return null;
    }

    try {
      if (isNewTicket()) {
        Iterator iter = null;

        // The type is read from ticketDetail, not from the ticket parameter. Callers pass
        // ticketDetail, so they are the same object.
        switch (ticketDetail.getTicketType()) {
          case 1:
            TicketFilterComponents filterComponents = new TicketFilterComponents();
            Vector<Integer> componentIds = new Vector<Integer>();
            iter = appendedData.iterator();
            while (iter.hasNext()) {
              TicketComponent components = (TicketComponent) iter.next();
              // Each appended item must be a TicketComponent whose data holds an Integer under
              // "Component ID". Any other item makes the cast fail.
              componentIds.add( (Integer) components.getData().get("Component ID"));
            }
            filterComponents.setIDList(componentIds);
          returnCode =context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().
						saveTicket(context, ticket, filterComponents);
            break;
          case 2:
            TicketFilterHosts filterHosts = new TicketFilterHosts();
            Vector<Integer> hostIds = new Vector<Integer>();
            iter = appendedData.iterator();
            while (iter.hasNext()) {
              TicketHost host = (TicketHost) iter.next();
              // Hosts are identified by the Integer under "NetworkInterfaceID".
              hostIds.add( (Integer) host.getData().get("NetworkInterfaceID"));
            }
            filterHosts.setIDList(hostIds);
          returnCode =context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().
						saveTicket(context, ticket, filterHosts);
            break;
          case 3:
            // turn raw values into display text before the ticket is saved
            Iterator appendedIterator = appendedData.iterator();
            while(appendedIterator.hasNext()) {
				TicketAppendedData appData = (TicketAppendedData) appendedIterator.next();
				TicketAVP avp = appData.getData();

				// IP values may arrive as a number or an InetAddress. Both are replaced in the map
				// itself with their text form, so later readers of the ticket see strings.
				Object object = avp.get("Source IP");
				if(object instanceof BigDecimal) {
					BigInteger ip =  ((BigDecimal) object).toBigInteger();
				 	avp.put("Source IP", IpConversion.toIp(ip));
				}
				else if(object instanceof InetAddress) {
					avp.put("Source IP", ( (InetAddress) object).getHostAddress());
			   }


			   object = avp.get("Target IP");
			   if(object instanceof BigDecimal) {
					BigInteger ip =  ((BigDecimal) object).toBigInteger();
					avp.put("Target IP", IpConversion.toIp(ip));
			   }
			   else if(object instanceof InetAddress) {
					avp.put("Target IP", ((InetAddress) object).getHostAddress());
			   }
			   object = avp.get("Severity");

				// Severity and object type codes are replaced with the same text the table
				// renderers show.
				if(object != null && object instanceof Integer) {
					avp.put("Severity", SeverityCellRenderer.getRenderedText(object.toString()));
				}

				object = avp.get("Object Type");
				if(object != null && object instanceof Integer) {
					avp.put("Object Type", ObjectTypeCellRenderer.getObjectTypeString((Integer) object));
				}

				object = avp.get("Vulnerability Status");
				if(object != null && object instanceof StatusSort) {
					avp.put("Vulnerability Status", ((StatusSort)object).getStatusName());
				}
            }

            // Type 3 tickets take their filter from the ticket's own sensor data instead of
            // building one from the appended items.
            returnCode = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().saveTicket(context,
						ticket,ticket.getFilterSensorData());
          	break;
        }
      }
      else {
        returnCode = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().updateTicket(context, ticket);
      }
    }
    catch (ServiceException e) {
      if(isNativeProvider()) {
			context.showError(e);
      } else {
    		context.showError(I18n.getInstance().getI18n("Ticketing.nonNativePlugin.saveTicket.error"), e);
      }
    }

    return returnCode;
  }

  /**
   * Observer callback from the facade. Each branch rebuilds one combo with its listener detached,
   * so refilling does not mark the ticket dirty, and then restores the earlier selection when the
   * name is still present. A CATEGORY_CHANGE is handled only for a new ticket, since existing
   * tickets have a locked category.
   */
  public void update(Observable o, Object arg) {

	try {
		if ("CATEGORY_CHANGE".equals(arg) && isNewTicket()) {
		  Object currentSelection = customCategory.getSelectedItem();
		  customCategory.removeActionListener(categoryListener);

		  String[] categories = null;

		  boolean selectedCategoryFoundInList = false;

		  if(isNewTicket()) {
			  categories = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getActiveCategoryNameArray();
		  } else {
			  categories = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().getCategoryNameArray();
		  }

		  customCategory.removeAllItems();
		  // Unlike the load methods, these loops do not check the array itself for null.
		  for (int i = 0 ; i < categories.length ; i++ ){
		  	if(null != categories[i]) {
		  		customCategory.addItem(categories[i]);
		  		if (categories[i].equals(currentSelection)) {
					selectedCategoryFoundInList = true;
		  		}
		  	}
		  }
		  customCategory.addActionListener(categoryListener);

		  // The old category is restored only when it is still in the new list. Otherwise the
		  // first category is selected.
		  if (null != currentSelection && selectedCategoryFoundInList) {
			try {
			  customCategory.setSelectedItem(currentSelection.toString());
			} catch (Exception e) {
			  customCategory.setSelectedIndex(0);
			}
		  }
		  else {
			customCategory.setSelectedIndex(0);
		  }
		} else if ("STATUS_CHANGE".equals(arg)) {
		  Object currentSelection = status.getSelectedItem();
		  status.removeActionListener(statusListener);

		  String[] statuses = context.getAppBusinessModel().getSite(context.getCurrentSite()).
			getTicketingServiceFacade().getActiveStatusNameArray();
		  status.removeAllItems();
		  for (int i = 0 ; i < statuses.length ; i++ ) {
		  	if(null != statuses[i]) {
		  		status.addItem(statuses[i]);
		  	}
		  }
		  // If the old name is gone, setSelectedItem leaves no item selected, and saving a single
		  // ticket then warns about the status.
		  if (null != currentSelection) {
			try {
			  status.setSelectedItem(currentSelection);
			} catch (Exception e) {
				status.setSelectedIndex(-1);
			}
		  }
		  else {
			status.setSelectedIndex(-1);
		  }
		  status.addActionListener(statusListener);
		} else if ("PRIORITY_CHANGE".equals(arg)) {
		  Object currentSelection = priority.getSelectedItem();
		  priority.removeActionListener(priorityListener);
		  priority.removeAllItems();

		  String[] priorities = context.getAppBusinessModel().getSite(context.getCurrentSite()).
			getTicketingServiceFacade().getActivePriorityNameArray();
		  for (int i = 0 ; i < priorities.length ; i++ ){
		  	if(null != priorities[i]) {
		  		priority.addItem(priorities[i]);
			}
		  }
		  if (null != currentSelection) {
			try {
			  priority.setSelectedItem(currentSelection);
			} catch (Exception e) {
			  priority.setSelectedIndex(-1);
			}
		  }
		  else {
			priority.setSelectedIndex(-1);
		  }
		  priority.addActionListener(priorityListener);
		} else if ("USERS_CHANGE".equals(arg)) {
		  // Users are rebuilt from getTicketUserArray, so they keep the same filtering and sort
		  // order as the initial fill.
		  Object currentSelection = responsibility.getSelectedItem();
		  responsibility.removeActionListener(responsibilityListener);
		  responsibility.removeAllItems();
		  TicketUser[] users = getTicketUserArray();

		  for (int i = 0 ; users != null && i < users.length ; i++ ){
		  	if(null != users[i]) {
		  		responsibility.addItem(users[i].getDomainConcatenatedName());
		  	}
		  }

		  if (null != currentSelection) {
			try {
			  responsibility.setSelectedItem(currentSelection);
			} catch (Exception e) {
			  responsibility.setSelectedIndex(-1);
			}
		  } else {
			responsibility.setSelectedIndex(-1);
		  }
		  responsibility.addActionListener(responsibilityListener);
		}

		refresh();
	} catch (ServiceException e) {
		context.showError(e);
	}
  }

  /**
   * Leaves out users whose name equals "Auto Ticketing", ignoring case. It sorts the rest by
   * domain-qualified name, ignoring case, so "Alpha" comes before "beta". The result fills the
   * responsibility combo and maps its index back to a user, so both uses see the same order.
   * Returns null when the facade has no users or fails.
   */
  protected TicketUser[] getTicketUserArray() {
	TicketUser[] users = null;
	TicketUser[] filterUsers = null;
	try {
      users = context.getAppBusinessModel().getSite(context.getCurrentSite()).
		getTicketingServiceFacade().getUserArray();
      if (users == null) {
		return null;
      }

      ArrayList aUser = new ArrayList();
      for (int i = 0; i < users.length; i++) {
		if(!users[i].getName().equalsIgnoreCase("Auto Ticketing")) {
			aUser.add(new DomainTicketUser(users[i]));
		}
      }

        DomainTicketUser[] domainTicketUsers = new DomainTicketUser[aUser.size()];
		aUser.toArray(domainTicketUsers);
        Arrays.sort(domainTicketUsers);

        filterUsers = new TicketUser[domainTicketUsers.length];
        for (int i = 0; i < domainTicketUsers.length; i++) {
          filterUsers[i] = domainTicketUsers[i].getTicketUser();
        }
    }
    catch (ServiceException e) {
      context.showError(e);
    }

    return filterUsers;
  }

  /**
   * Wraps a TicketUser so Arrays.sort can order users by getDomainConcatenatedName without regard
   * to case.
   */
  class DomainTicketUser implements Comparable {
    TicketUser user;

    public DomainTicketUser(TicketUser user) {
      this.user = user;
    }

    public int compareTo(Object o) {
      return user.getDomainConcatenatedName().compareToIgnoreCase(((DomainTicketUser) o).getTicketUser().getDomainConcatenatedName());
    }

    public TicketUser getTicketUser() {
      return user;
    }
  }

  /**
   * Switches the ticket's category by id and notifies listeners. The dirty bit is not changed. A
   * failed lookup leaves the category id unchanged.
   */
  public void setNewCustomCategory(String newCategoryID) {
	try {
		TicketCategory newCategory = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade().
									getTicketCategoryFromId(newCategoryID);

		ticketDetail.setCustomCategoryID(newCategoryID);

		changeSupport.firePropertyChange(CUSTOM_CATEGORY_CHANGE_PROPERTY,
				null, newCategory);

	} catch (ServiceException e) {
	  	context.showError(e);
	}
  }

  /**
   * The property name is not used. The listener receives every event fired by changeSupport.
   */
  public void addPropertyChangeListener(String property, PropertyChangeListener l) {
  	changeSupport.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
  	changeSupport.removePropertyChangeListener(l);
  }

  /**
   * Works on the array snapshot returned by getPropertyChangeListeners, so removing entries while
   * looping is safe.
   */
  public void removeAllPropertyChangeListeners() {
  	PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();

  	for(int i = 0; i < listeners.length; i++) {
  		removePropertyChangeListener(listeners[i]);
  	}
  }

	public boolean isTicketDataChanged() {
		return ticketDataChanged;
	}

	public void setTicketDataChanged(boolean isChanged) {
		this.ticketDataChanged = isChanged;
	}

    public boolean isExistingTicketAndFromARevision() {
      return isExistingTicketAndFromARevision;
    }

    public void setExistingTicketAndFromARevision(
		boolean existingTicketAndFromARevision) {
      isExistingTicketAndFromARevision = existingTicketAndFromARevision;
    }

	public boolean isExistingTicketAndUsing3rdParty(){
		return !isNewTicket() && !(isNativeProvider());
	}

	/**
	 * Replaces all status bar content with the "save in progress" label. clearStatusBar removes it
	 * again after the save.
	 */
	public void  setStatusBarToSaveInProgress() {
		StatusBar statusBar = context.getStatusBar();
		statusBar.clear();
		statusBar.add(saveInProgressLabel);
	}

	public void  setStatusBarToSaved() {
		StatusBar statusBar = context.getStatusBar();
    	statusBar.clear();

		statusBar.add(savedLabel);
	}

	public void  clearStatusBar() {
		StatusBar statusBar = context.getStatusBar();
		statusBar.clear();
	}

	/**
	 * A save can finish while another tab is in front. In that case this tab stays open and
	 * reloads its data instead of closing the wrong tab.
	 */
	private void closeTab() {
		ContentController currentActiveController = context.getActiveContentController();

		if(this == currentActiveController) {
			cleanUp(isSaveActionSuccessful);
  			context.closeTab();
  		} else {
  			loadData();
  		}
	}

  public SiteMemento getCurrentSite(){
  	return focusedSiteMemento;
  }

  /**
   * Re-reads the date pattern from the console config and reapplies the zone. It then reformats
   * the created, revised and due date fields. Formatting errors are ignored so the old text stays.
   */
  public void updateDateRender() {
	dateTimeFormatString = context.getConfig("/iss/console/base/time/@format");

	dateTimeFormat.applyPattern(dateTimeFormatString);
	dateTimeFormat.setTimeZone(context.getCurrentTimeZone());

	try {
		if(null != createdDateTextField && null != ticketDetail) {
			createdDateTextField.setText(dateTimeFormat.format(ticketDetail.getCreationTime()));
		}
	} catch (Exception ex){}

	if (null != ticketDetail && null != ticketDetail.getRevisionTime()) {
		try{
			revisedDateTextField.setText(dateTimeFormat.format(ticketDetail.getRevisionTime()));
		} catch (Exception ex) {}
	}

	if(null != dueDateTextField) {
		try {
			dueDateTextField.setDateFormat(dateTimeFormatString);
		} catch (Exception ex){}
		dueDateTextField.setTimeZone(context.getCurrentTimeZone());
		dueDateTextField.dateChanged();
	}

	ticketDetailsPanel.repaint();
  }

  /**
   * Unregisters the two facade observers added in setViewStateFrom. It also drops the property
   * listeners and the combo listeners before the base dispose runs.
   */
  public void dispose() {
    context.getAppBusinessModel().getSite(context.getCurrentSite()).
		getTicketingServiceFacade().deleteStatusPriorityOrCategoryObserver(this);
  	context.getAppBusinessModel().getSite(context.getCurrentSite()).
		getTicketingServiceFacade().deleteUsersObserver(this);

  	removeAllPropertyChangeListeners();

  	removeActionListeners();

  	super.dispose();
  }

  /**
   * Time format or zone keys redraw the dates. The grid line and font size keys restyle the source
   * and log tables, and the grid line colour key does the same.
   */
  public void configChanged(String key) {
    if (key.equals("/iss/console/base/time/@format")
    		|| key.equals("/iss/console/base/time/@zone")) {
      updateDateRender();
    }
    else if (key.equals("/iss/console/base/tables/gridlines/@show")
			 || key.equals("/iss/console/base/tables/@fontSize")
    ) {
      // singleTicketDetailsPanel is built in every view mode, so only the source panel inside it
      // needs a null check.
      if (null != singleTicketDetailsPanel.getSingleTicketSourcePanel()) {
		  updateTable(singleTicketDetailsPanel.getSingleTicketSourcePanel().getTable().getTable(), context);
      }

      if(null != logPanel && null != logPanel.getTable()) {
      			updateTable(logPanel.getTable().getTable(), context);
      }
    }
    else if (key.equals(
      "/iss/console/base/tables/gridlines/@color")
    ) {
      if (null != singleTicketDetailsPanel.getSingleTicketSourcePanel()) {
		  updateTable(singleTicketDetailsPanel.getSingleTicketSourcePanel().getTable().getTable(), context);
      }

      if(null != logPanel && null != logPanel.getTable()) {
      			updateTable(logPanel.getTable().getTable(), context);
      }
    }
  }

  /**
   * After the base update, the status bar shows the logged-in user's login while the current site
   * is authenticated, and is cleared otherwise.
   */
  public void updateStatusBar() {
      super.updateStatusBar();

      if (context.getAppBusinessModel().isAuthenticated(context.getCurrentSite())) {
  		User user = context.getAppBusinessModel().getUser(context.getCurrentSite());
	  	context.getStatusBar().showLoginUser(user.getLogin());
      } else {
      	context.getStatusBar().clearStatus();
      }
  }
}
