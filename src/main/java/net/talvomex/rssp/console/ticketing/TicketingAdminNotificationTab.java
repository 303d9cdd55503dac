/*
 * Shows one check box per boolean ticketing configuration key: four for the ticket creator and
 * five for the responsible party, each paired by array index with its key. initContent loads every
 * value from the current site's ticketing service with the item listeners detached, so only user
 * clicks mark the tab dirty. The single Save action writes every box back in a new
 * TicketingConfigParams and clears the dirty flag. The tab registers itself as an observer on the
 * service facade when it is built, and a "NOTIFICATION_OPTION_CHANGE" notice reloads the values
 * and discards unsaved edits. isPersistenceNeeded exposes the dirty flag to the dialog's closing
 * check.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigParams;

public class TicketingAdminNotificationTab extends TicketingAdminTab implements ItemListener {
  /**
   * The order of these keys fixes the order of the check boxes. Each label is looked up as
   * "TicketingAdminDialog.notificationTab.checkBox." plus the key.
   */
  protected static String [] checkBoxDbKeysForCreator =
    {"isToNotifyCreatorOnLatent","isToNotifyCreatorOnStatusChange","isToNotifyCreatorOnDueDateChange","isToNotifyCreatorOnPriorityChange"};
  /**
   * Five keys, the longest list, which matches the five rows of each GridLayout(5,1) box panel.
   */
  protected static String [] checkBoxDbKeysForResponsible =
    {"isToNotifyOwnerOnLatent","isToNotifyOwnerOnStatusChange","isToNotifyOwnerOnDueDateChange","isToNotifyOwnerOnPriorityChange", "isToNotifyOwnerOnAssignment"};
  protected static String [] checkBoxDbKeys = {"isToNotifyCreatorOnLatent","isToNotifyCreatorOnStatusChange","isToNotifyCreatorOnDueDateChange",
                                               "isToNotifyCreatorOnPriorityChange","isToNotifyOwnerOnLatent","isToNotifyOwnerOnStatusChange","isToNotifyOwnerOnDueDateChange",
                                               "isToNotifyOwnerOnPriorityChange", "isToNotifyOwnerOnAssignment"};
  protected JCheckBox[] configCheckBoxForCreator;
  protected JCheckBox[] configCheckBoxForResponsible;
  /**
   * Enabled only while the tab holds unsaved changes (see updateSaveButton).
   */
  protected Action saveButtonAction;

  protected JPanel mainPanel;
  /**
   * Dirty flag. itemStateChanged sets it, and a successful save, the initial load and an observer
   * reload clear it.
   */
  private boolean isCheckBoxChanged = false;

  public TicketingAdminNotificationTab(TabContext tabContext, JDialog parent) {
    super(tabContext, parent);
    // initTabPanel must run first, because it creates the check-box arrays and saveButtonAction
    // that initContent iterates over and enables. The observer is registered only after the
    // initial values are loaded.
    initTabPanel();
    initContent();
    tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade().addNotificationResponseObserver(this);
  }

  protected boolean preOkButtonCallback(){
    // Deregisters from the facade when the dialog's verify reaches this tab. If verify stops
    // before calling this method, the observer stays registered.
    tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade().deleteNotificationResponseObserver(this);
    return super.preOkButtonCallback();
  }


  protected JPanel getMainPanel() {
    // initTabPanel assigns mainPanel directly, so during layout this method returns that panel
    // rather than creating a new one.
    if (mainPanel == null) {
      mainPanel = new JPanel();
    }
    return mainPanel;
  }

  public void initTabPanel() {
    mainPanel = new JPanel();

    // --- notification setting ---
    JPanel upperPanel = new JPanel();
    upperPanel.setBorder(new TitledBorder(new EmptyBorder(1,1,1,1),
                                          I18n.getInstance().getI18n("TicketingAdminDialog.notificationTab.NotificationSettings"),
                                          TitledBorder.LEFT, TitledBorder.TOP, new Font("", Font.BOLD, 13)));
    upperPanel.setLayout(new BorderLayout());

    JPanel cbPanel = new JPanel();
    cbPanel.setLayout(new GridBagLayout());

    // all checkbox for ticket creator
    JPanel cbCreatorPanel = new JPanel(new GridLayout(5,1));
    cbCreatorPanel.setBorder(new TitledBorder(new EmptyBorder(1,1,1,1),
                                              I18n.getInstance().getI18n("TicketingAdminDialog.notificationTab.EmailTicketCreator"),
                                              TitledBorder.LEFT, TitledBorder.TOP, new Font("", Font.BOLD, 11)));
    // The box arrays are sized from the key arrays, which keeps every box index aligned with its
    // key.
    configCheckBoxForCreator = new JCheckBox[checkBoxDbKeysForCreator.length];
    for(int i=0;i<configCheckBoxForCreator.length;i++) {
      configCheckBoxForCreator[i] = new JCheckBox(I18n.getInstance().getI18n("TicketingAdminDialog.notificationTab.checkBox."+checkBoxDbKeysForCreator[i]));
      configCheckBoxForCreator[i].addItemListener(this);
      cbCreatorPanel.add(configCheckBoxForCreator[i]);
    }
    SwingUtils.addUsingConstraints(cbCreatorPanel, cbPanel, 0, 1, 1, 1, 1.0, 1.0,
                   GridBagConstraints.WEST, GridBagConstraints.BOTH,
                   60, 40, new Insets(1, 2, 1, 5));

    // all checkbox for ticket responsible party
    JPanel cbResponsiblePanel = new JPanel(new GridLayout(5,1));
    cbResponsiblePanel.setBorder(new TitledBorder(new EmptyBorder(1,1,1,1),
                                                  I18n.getInstance().getI18n("TicketingAdminDialog.notificationTab.EmailResponsibleParty"),
                                                  TitledBorder.LEFT, TitledBorder.TOP, new Font("", Font.BOLD, 11)));
    configCheckBoxForResponsible = new JCheckBox[checkBoxDbKeysForResponsible.length];
    for(int i=0;i<checkBoxDbKeysForResponsible.length;i++) {
      configCheckBoxForResponsible[i] = new JCheckBox(I18n.getInstance().getI18n("TicketingAdminDialog.notificationTab.checkBox."+checkBoxDbKeysForResponsible[i]));
      configCheckBoxForResponsible[i].addItemListener(this);
      cbResponsiblePanel.add(configCheckBoxForResponsible[i]);
    }

    SwingUtils.addUsingConstraints(cbResponsiblePanel, cbPanel, 1, 1, 1, 1, 2.0, 1.0,
                   GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
                   60, 40, new Insets(1, 5, 1, 2));

    cbPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    upperPanel.add(cbPanel, BorderLayout.CENTER);

    getMainPanel().add(upperPanel, BorderLayout.CENTER);
    // --- notification setting end ---

    setLayout(new BorderLayout());
    // The dialog's saveOrStopClosing looks up the save action from this stored panel by its label
    // text.
    setManagementButtonPanel(createManagementButtonPanel());

    add(getManagementButtonPanel(), BorderLayout.EAST);
    add(getMainPanel(), BorderLayout.CENTER);
  }

  protected TicketingAdminTabButtonPanel createManagementButtonPanel() {
    saveButtonAction = new AbstractAction(I18n.getInstance().getI18n(
        "TicketingAdminDialog.notificationTab.saveButton")) {
      public void actionPerformed(ActionEvent event) {
        saveConfig();
      }
    };

    return new TicketingAdminTabButtonPanel(new Action[] {saveButtonAction}, 1);
  }

   protected void saveConfig(){
     TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
     try{
       // Writes only when something changed. On a ServiceException the flag stays true and the
       // button is not refreshed, so the dialog will prompt about this tab again.
       if(isCheckBoxChanged) {
         // Sends all nine keys, not just the boxes that changed.
         facade.updateConfigParams(updateConfigParams());
         isCheckBoxChanged = false;
       }
       updateSaveButton();
     }catch(ServiceException e){
       tabContext.showError(e);
     }
   }

  public void initContent() {
    // get config param from persistent store
    TicketingConfigParams configParams = getConfigParamsFromPersistentStore();

    // to avoid itemStateChanged() get called by setSelected() method
    for(int i=0;i<configCheckBoxForCreator.length;i++)
      configCheckBoxForCreator[i].removeItemListener(this);
    // Uses the key array's length, which equals the box array's length by construction.
    for(int i=0;i<checkBoxDbKeysForResponsible.length;i++)
      configCheckBoxForResponsible[i].removeItemListener(this);
    setConfigParams(configParams);
    for(int i=0;i<configCheckBoxForCreator.length;i++)
      configCheckBoxForCreator[i].addItemListener(this);
    for(int i=0;i<checkBoxDbKeysForResponsible.length;i++)
      configCheckBoxForResponsible[i].addItemListener(this);

    // Reset even when loading failed. In that case setConfigParams leaves the boxes in their prior
    // state, which is unchecked on first load.
    isCheckBoxChanged = false;
    updateSaveButton();
  }

  protected void setConfigParams(TicketingConfigParams configParams) {
    // A null value arrives when the store read failed and the error has already been shown. The
    // boxes are left untouched.
    if (configParams == null) return;
    for(int i=0;i<configCheckBoxForCreator.length;i++)
      configCheckBoxForCreator[i].setSelected(configParams.getBooleanParam(checkBoxDbKeysForCreator[i]));
    for(int i=0;i<configCheckBoxForResponsible.length;i++)
      configCheckBoxForResponsible[i].setSelected(configParams.getBooleanParam(checkBoxDbKeysForResponsible[i]));
  }

  protected TicketingConfigParams updateConfigParams() {
    // Builds a new object holding only this tab's nine keys, taken from the current box states.
    TicketingConfigParams configParams = new TicketingConfigParams();
    for(int i=0;i<configCheckBoxForCreator.length;i++)
      configParams.setBooleanParam(checkBoxDbKeysForCreator[i], configCheckBoxForCreator[i].isSelected());
    for(int i=0;i<configCheckBoxForResponsible.length;i++)
      configParams.setBooleanParam(checkBoxDbKeysForResponsible[i], configCheckBoxForResponsible[i].isSelected());
    return configParams;
  }

  public TicketingConfigParams getConfigParamsFromPersistentStore(){
    TicketingConfigParams configParams = null;
    try {
      TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
      configParams = facade.getConfigParamAll();
    }
    catch (ServiceException e) {
      tabContext.showError(e);
    }
    // Returns null if the service threw.
    return configParams;
  }

  public void itemStateChanged(ItemEvent e) {
    // Any item event marks the tab dirty, including a change back to the stored value. For
    // example, checking and then unchecking a box still leaves Save enabled.
    isCheckBoxChanged = true;
    updateSaveButton();
  }

  public void update(Observable observable, Object object){
    if(object!=null){
        // A null argument and any other notice are ignored.
        if(!"NOTIFICATION_OPTION_CHANGE".equals(object))return;
        TicketingConfigParams configParams = getConfigParamsFromPersistentStore();
        // The listeners stay attached here, so each changed box fires itemStateChanged and sets
        // the flag. The next line clears it again, so a reload does not count as an edit.
        setConfigParams(configParams);
        isCheckBoxChanged = false;
        updateSaveButton();
      }
  }

  public void setEnabled(boolean enabled){
    for(int i=0;i<configCheckBoxForCreator.length;i++)
      configCheckBoxForCreator[i].setEnabled(enabled);
    for(int i=0;i<configCheckBoxForResponsible.length;i++)
      configCheckBoxForResponsible[i].setEnabled(enabled);
    // Disables the boxes and then the tab component itself. The save action is not touched here.
    super.setEnabled(enabled);
  }

  /**
   * The dialog reads this in saveOrStopClosing to decide whether to ask about unsaved changes.
   */
  public boolean isPersistenceNeeded(){
    if(isCheckBoxChanged)return true;
    return false;
  }

  public void updateSaveButton(){
    // Keeps the button in step with the dirty flag. It is called after every change, save, load
    // and reload.
    if(isPersistenceNeeded())
      saveButtonAction.setEnabled(true);
    else
      saveButtonAction.setEnabled(false);
  }
}
