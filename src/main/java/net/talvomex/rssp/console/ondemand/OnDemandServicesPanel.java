/*
 * Builds a three-tab Swing panel (details, summary, setup) over one shared controller, with a
 * header row holding a last-update label and a refresh button. The constructor registers the panel
 * on the controller and then builds the UI; when the controller has no customer profile or
 * configuration, only the setup tab stays enabled until enableTabs is called. Pressing refresh
 * calls doRefresh, which queues refresh on the event thread. refresh shows a progress dialog, runs
 * refreshConfig through the tab context's asynchronous executor, then closes the dialog and calls
 * refreshUI, or shows the error. setParentWindow passes the dialog on to the three sub-panels.
 */
package net.talvomex.rssp.console.ondemand;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.DefaultProgressDialog;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.CustomTabbedPane;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

@SuppressWarnings("serial")
public class OnDemandServicesPanel extends JPanel {
  
  private JTabbedPane tabbedPane;
  private OnDemandServicesSetupPanel setupPanel;
  private OnDemandServicesSummaryPanel summaryPanel;
  private OnDemandServicesDetailsPanel detailsPanel;
  /**
   * Stays null until setParentWindow is called, so buildUI hands null to each sub-panel's
   * constructor.
   */
  private AbstractBlockingDialog parent;
  
  private final OnDemandServicesController theController;

  private TabContext tabContext;
  
  /**
   * Must exist before createTopPanel runs, because that method adds this label to the header.
   */
  protected JLabel lastUpdateLabel;
  
  private JPanel topPanel;
  TableLayout headerLayout;
  JButton refreshButton;
    
  public OnDemandServicesPanel(OnDemandServicesController controller, TabContext tabContext) {
    this.theController = controller;
    this.tabContext = tabContext;
    // The back-reference is set before buildUI, so the controller can already reach this panel
    // when the sub-panels are built.
    controller.servicePanel = this;
    buildUI(tabContext);
  }
  
  public JComponent getFocusableComponent() {
    return this.tabbedPane;
  }
  
  /**
   * Re-reads the controller's timestamp, so it shows the new value only after the controller has
   * updated it.
   */
  protected void refreshLastUpdateLabel() {
    lastUpdateLabel.setText(getLastUpdateString(theController.getLastUpdatedAt()));
  }

  public void refresh() throws Exception {
    long current = System.currentTimeMillis();
    // The dialog's owner is the parent window, which is null unless setParentWindow has been
    // called.
    final DefaultProgressDialog progress = new DefaultProgressDialog(getParentWindow());
    progress.setIndeterminate(true);
    progress.setTitle(I18n.getInstance().getI18n("OnDemandServices.refreshDialog.title"));
    progress.setProgressText(I18n.getInstance().getI18n("OnDemandServices.refreshDialog.message"));
    progress.pack();
    progress.setVisible(true);

    tabContext.executeAsynchronous(new AsynchronousCall() {
      public Object execute() throws Exception {
        theController.refreshConfig();
        return null;
      }

      // Closes the progress dialog and then runs refreshUI under a wait cursor, restoring the
      // default cursor when refreshUI returns normally.
      public void updateUI(Object object) {
        tabContext.getMainWindow().setCursor(Cursor
            .getPredefinedCursor(Cursor.WAIT_CURSOR));
        progress.setVisible(false);
        progress.dispose();
        theController.refreshUI();
        tabContext.getMainWindow().setCursor(Cursor.getDefaultCursor());
      }

      // The dialog is disposed on failure too, so it never stays open after an error.
      public void onException(Throwable th) {
		
		  progress.setVisible(false);
		  progress.dispose();
		  
		  tabContext.showError(th);
      }
    });
    
    // This check runs as soon as the asynchronous call is queued, so it sees only a cancellation
    // made before that moment.
    if (progress.isCanceled()){
		progress.setVisible(false);
		progress.dispose();
	  }
  }
  
  /**
   * A null date gives the label text followed by "N/A"; otherwise the same date is passed as both
   * format arguments.
   */
  private final String getLastUpdateString(Date lastUpdate){
    if (lastUpdate == null){
      return I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesPanel.lastUpdate") + " " + "N/A";  
    }
    return I18n.getInstance().format("iss.summary.portlet.lastUpdate", new Object[]{lastUpdate,lastUpdate});
  }
  
  
  public void onException(Exception ex) {
    theController.showError(ex);
  }
 
  /**
   * The layout starts with one FILL column at index 0 that takes the spare width. Each later
   * insert appends at getNumColumn(), so the label lands in column 1 and the button in column 2,
   * both right-aligned in row 0.
   */
  private void createTopPanel() {
    
    topPanel = new JPanel();
    headerLayout = new TableLayout();
    topPanel.setLayout(headerLayout);

    topPanel.setBorder(BorderFactory.createEmptyBorder(1,5,1,5));
	headerLayout.insertRow(0, TableLayout.PREFERRED);
	headerLayout.insertColumn(0, TableLayout.FILL);
	
    refreshButton = new JButton(ImageManager.getInstance().getIcon(ImageManager.ICON_REFRESH[0]));
    refreshButton.setOpaque(false);
	
	Dimension dim = new Dimension(18, 18);
    refreshButton.setPreferredSize(dim);
	
	refreshButton.setUI(new BasicButtonUI());

	// The line border is shown only while the pointer is over the button; at other times the empty
	// border keeps it flat.
	final Border buttonBorder = BorderFactory.createLineBorder(new Color(57, 96, 137));
	final Border emptyBorder = BorderFactory.createEmptyBorder();
	refreshButton.setBorder(emptyBorder);
	
	refreshButton.addMouseListener(new MouseAdapter(){
	  public void mouseEntered(MouseEvent evt) {
	    refreshButton.setBorder(buttonBorder);
		refreshButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	  }
	  public void mouseExited(MouseEvent evt){
	    refreshButton.setBorder(emptyBorder);
		refreshButton.setCursor(Cursor.getDefaultCursor());
	  }
	});
	
	refreshButton.setToolTipText(I18n.getInstance().getI18n("iss.menu.view.refresh"));
    
    refreshButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent a) {
          doRefresh();
        }
      });
    
    int col = headerLayout.getNumColumn();
    headerLayout.insertColumn(col, TableLayout.PREFERRED);
    
    // TableLayout reads the constraint string as "column row", for example "1 0".
    topPanel.add(lastUpdateLabel,
                 "" + (col) + " " + 0);
    
    col = headerLayout.getNumColumn();
    headerLayout.insertColumn(col, TableLayout.PREFERRED);
    
    topPanel.add(refreshButton,
                 "" + (col) + " " + 0);

  }
   
  
  /**
   * Tabs are added in the order details, summary, setup, which must match INDEX_DETAILS,
   * INDEX_SUMMARY and INDEX_SETUP (0, 1, 2). Reordering them without updating the constants would
   * select and enable the wrong tabs.
   */
  protected void buildUI(TabContext tabContext) {
    
    tabbedPane = new CustomTabbedPane();
    summaryPanel = new OnDemandServicesSummaryPanel(parent, theController);
    setupPanel = new OnDemandServicesSetupPanel(tabContext, parent, theController);
    detailsPanel = new OnDemandServicesDetailsPanel(parent, theController);
    
    tabbedPane.add(I18nCommon.DETAILS.getString(), detailsPanel);
    
    tabbedPane.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.summary"),
                   summaryPanel);
    tabbedPane.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.setup"),
                   setupPanel);
    
    this.setLayout(new BorderLayout());
    this.add(tabbedPane, BorderLayout.CENTER);  
    
    
    lastUpdateLabel = new JLabel(getLastUpdateString(theController.getLastUpdatedAt()));
    Font font = new Font(I18nCommon.ARIAL.getString(), Font.PLAIN, 11);
    if (font != null) {
      lastUpdateLabel.setFont(font);
    }
    
    createTopPanel();
	this.add(topPanel,BorderLayout.NORTH);
    
    // Both a profile and a configuration are needed to open on details. Otherwise the panel opens
    // on setup, with details and summary disabled.
    if (theController.getCustomerProfile() != null && 
        theController.getODSConfig() != null){
      tabbedPane.setSelectedIndex(INDEX_DETAILS);
    }
    else{
      tabbedPane.setSelectedIndex(INDEX_SETUP);
      tabbedPane.setEnabledAt(INDEX_DETAILS, false);
      tabbedPane.setEnabledAt(INDEX_SUMMARY, false);  
    }
    
    
    // The listener is added after the initial selection, so that first setSelectedIndex call does
    // not reach it.
    tabbedPane.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent evt) {
          tabbedPaneStateChanged(evt);
        }
      });
 
  }

  private void tabbedPaneStateChanged(ChangeEvent evt) {
    JTabbedPane tabPane = (JTabbedPane)evt.getSource();
    // Get current tab
    int sel = tabPane.getSelectedIndex();
  }
  
  /**
   * Held only while the refresh is queued, not while refresh itself runs.
   */
  private Object refreshingLock = new Object();
  
  private static final int INDEX_DETAILS = 0;
  private static final int INDEX_SUMMARY = 1;
  private static final int INDEX_SETUP = 2;
  
  /**
   * Exceptions thrown by refresh are dropped here; errors raised inside the asynchronous call
   * reach onException instead.
   */
  private void doRefresh(){
    synchronized (refreshingLock){
       SwingUtilities.invokeLater(new Runnable(){
       public void run(){
         try{
  	       refresh();
         }
         catch(Exception ex){}
       }
       });
    }
  }
  
  
  
  public AbstractBlockingDialog getParentWindow() {
    return parent;
  }
  
  /**
   * Must be called after construction, since the three sub-panels exist only once buildUI has run.
   */
  public void setParentWindow(AbstractBlockingDialog parent) {
    this.parent = parent;
    summaryPanel.setParentWindow(parent);
    setupPanel.setParentWindow(parent);
    detailsPanel.setParentWindow(parent);
  }
  
  /**
   * Undoes the disabling done in buildUI; the setup tab is never disabled.
   */
  protected void enableTabs(){
    tabbedPane.setEnabledAt(INDEX_DETAILS, true);
    tabbedPane.setEnabledAt(INDEX_SUMMARY, true);
  }

  private void setSelecedIndex(int index) {
    this.tabbedPane.setSelectedIndex(index);
  }

  public void setSetupPanelSelected() {
    setSelecedIndex(INDEX_SETUP);
  }
  

  /**
   * Delegates entirely to the setup panel's verification state.
   */
  public boolean verify() {
    return setupPanel.isVerified();
  }
}
