/*
 * Shows the ticketing response options of the current site in a table, lets one option's value be
 * edited in a dialog, and sends the edited options back through the site's ticketing service
 * facade. initContent loads the response option category, drops the auto-ticket options listed in
 * nonTableValues, fills the table model and refreshes two scheduler status labels. The Update
 * button opens a ResponseOptionPanel whose verifier checks numeric ranges, email addresses and
 * SMTP host strings. On OK the value is copied into the selected option, which is flagged for
 * update, and Save is enabled. Save re-checks numeric values and sends only the flagged options;
 * the save button's enabled state serves as the tab's dirty flag. From construction until
 * preOkButtonCallback the tab observes the facade and reloads on a RESPONSE_OPTION_CHANGE
 * notification.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;
import net.talvomex.rssp.ticketing.service.entity.TicketingOption;
import net.talvomex.rssp.utils.EmailUtil;
import net.talvomex.util.StringUtil;

/**
 * GUI tab for managing ticketing
 * response options. The panel
 * contains the table containing
 * a ticketing response option.
 */
public class TicketingAdminResponseTab 
    extends TicketingAdminTabWithExpandableJTable 
{
    //Column indexes of the option table
    static final int ID_INDEX              = 0;
    /**
     * Column positions used by the model's getColumnObject and setColumnObject switches; position
     * 0 holds the id, which isColumnVisible hides.
     */
    static final int NAME_INDEX            = 1;
    static final int VALUE_INDEX           = 2;

    /**
     * Option names that initContent removes from the table even though the facade returns them
     * with the response options; matching is exact and case-sensitive, so a differently spelled
     * name stays visible.
     */
    static final String[] nonTableValues = {"autoTicketSystemValidityPeriod",
        "autoTicketRuleScheduledInterval",
        "autoTicketDefaultResponsibleParty",
        "autoTicketVulnsPerTicket",
    	"autoTicketMatchingEndTime"};

    /**
     * Header texts by column position; the id header is not translated, and isColumnVisible keeps
     * that column hidden.
     */
    static final String[] names         = {"id",
                                           I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.tableColumn.Name"),
                                           I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.tableColumn.Value")};
    static final boolean[] isColumnVisible = {false, true, true};
    
    /**
     * Acts as the tab's dirty flag: tabDialogOkButtonIsPressed enables it after an edit, a
     * successful saveConfig disables it, and isPersistenceNeeded reports its state.
     */
    protected Action saveButtonAction;
    protected JPanel mainPanel;
    /**
     * Both status labels are created by getStatusPanel and stay null until it runs, so initContent
     * and setEnabled, which set their text, depend on initTabPanel having been called first.
     */
    protected JLabel latentSchedulerStatus;
    protected JLabel validationSchedulerStatus;
    /**
     * Resolved once when the class loads; shown before the first refresh and whenever a status
     * query throws.
     */
    private static String UNKNOWN_STATUS = I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.UnknownSchedulerStatus");

    /**
     * Options whose value must be a whole number from INTERVAL_MIN to INTERVAL_MAX; validateConfig
     * and the cell panel verifier both find them through isNumericAttribute.
     */
    public static final String[] NUMBER_ATTRIBUTES = { "ticketingLatentResponseSchedulerInterval",
                                                       "ticketingValidationResponseSchedulerInterval",
                                                       "ticketingResponseMaxAttempts"};
    /**
     * Linear exact-match lookup in NUMBER_ATTRIBUTES with null or empty keys rejected up front,
     * e.g. ticketingResponseMaxAttempts gives true and ticketingResponseMaxattempts gives false.
     */
    public static boolean isNumericAttribute(String key)
    {
        if(StringUtil.isNullOrEmpty(key))
        {
            return false;
        }
        for (int i = 0; i < NUMBER_ATTRIBUTES.length; i++)
        {
            if (NUMBER_ATTRIBUTES[i].equals(key))
                return true;
        }

        return false;
    }

    
    /**
     * Name of the option whose value the verifier checks as an email address.
     */
    public static final String SYSTEM_EMAIL_ADDRESS_ATTRIBUTE = "ticketingResponseSystemEmailAddress";
    		
    /**
     * @param optionName the name of the option
     * @return true if the option name matches that of the system email address attribute
     */
    private static boolean isSystemEmailAttribute(String optionName)
    {
        if(StringUtil.isNullOrEmpty(optionName))
        {
            return false;
        }
        if(SYSTEM_EMAIL_ADDRESS_ATTRIBUTE.equals(optionName))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Name of the option whose value, when not blank after trimming, the verifier checks as an
     * SMTP host string.
     */
    public static final String SMTP_SERVER_ATTRIBUTE = "ticketingResponseSystemEmailServer";
    /**
     * @param optionName the name of the option
     * @return true if option name equals to that of smtp server
     */
    private static boolean isSmtpServerAttribute(String optionName)
    {
        if(StringUtil.isNullOrEmpty(optionName))
        {
            return false;
        }
        if(SMTP_SERVER_ATTRIBUTE.equals(optionName))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Constructor
     * @param tabContext the tabContext
     * @param parent the parent
     */
    public TicketingAdminResponseTab(TabContext tabContext, JDialog parent) 
    {
        // Registers with the current site's ticketing facade so update receives response-option
        // notifications; the registration lasts until preOkButtonCallback removes it.
        super(tabContext, parent);
        tabContext.
            getAppBusinessModel().
            getSite(tabContext.getCurrentSite()).
            getTicketingServiceFacade().addNotificationResponseObserver(this);
    }

    protected boolean preOkButtonCallback()
    {
        // remove notification response observer
        tabContext.
                getAppBusinessModel().
                getSite(tabContext.getCurrentSite()).
                getTicketingServiceFacade().
                deleteNotificationResponseObserver(this);

        // The observer is removed before delegating, and the base class's result becomes this
        // method's result.
        return super.preOkButtonCallback();
    }

    /**
     * Return the data model.
     */
    public TicketingOptionTableModel getDataModel() 
    {
        // Created lazily; the field is typed by the base class, so the cast depends on dataModel
        // never being given another model type.
        if (dataModel == null) 
        {
            dataModel = new TicketingOptionTableModel();
        }
        return (TicketingOptionTableModel) dataModel;
    }

    /**
     * Return the label of the
     * table.
     */
    public String getTableLabel()
    {
        return I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.caption");
    }

    /**
     * Return a pointer to the
     * mainPanel.
     */
    protected JPanel getMainPanel()
    {
        // Created on demand so initTabPanel and the status panel placement share one instance.
        if (mainPanel==null)
        {
            mainPanel = new JPanel();
        }//if (mainPanel==null)
        return mainPanel;
    }

    /**
     * Initialize the main panel.
     */
    public void initTabPanel() 
    {
        // The base class runs first because tablePanel is used immediately after.
        super.initTabPanel();

        JPanel upperPanel = new JPanel();
        upperPanel.setBorder(
            new TitledBorder(
                new EmptyBorder(1, 1, 1, 1),
                I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.caption"),
                TitledBorder.LEFT,
                TitledBorder.TOP,
                new Font("", Font.BOLD, 13)));

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        tablePanel.add(buttonPanel, BorderLayout.NORTH);
                
        // Add the scheduler status panel
        getMainPanel().add(getStatusPanel(), BorderLayout.SOUTH );
        // The tab uses a border layout: management buttons on the east side, the main panel
        // filling the center.
        setLayout(new BorderLayout());
        // Creating the button panel also creates saveButtonAction and updateButtonAction, so
        // anything that touches those actions needs initTabPanel to have run.
        super.setManagementButtonPanel(createManagementButtonPanel());
        add(getManagementButtonPanel(), BorderLayout.EAST);
        add(getMainPanel(), BorderLayout.CENTER);       
    }
    
    /**
     * Initialize the scheduler status panel
     */
    protected JPanel getStatusPanel()
    {
        // Builds a two-row grid with captions in column 0 and status values in column 1; each call
        // creates new status labels and stores them in the fields, so later refreshes reach only
        // the labels from the latest call.
        JPanel statusPanel = new JPanel(new GridBagLayout());
        Insets insets = new Insets( 10, 5, 10, 5 );
        
        statusPanel.add( new JLabel( I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.LatentSchedulerLabel") ), 
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
                        GridBagConstraints.NONE, insets, 0, 0 ));
        
        statusPanel.add( new JLabel( I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.ValidationSchedulerLabel") ), 
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
                        GridBagConstraints.NONE, insets, 0, 0 ));
        
        Font font = new Font("", Font.BOLD, 12);
        // Both labels show the unknown text until initContent or setEnabled queries the facade.
        latentSchedulerStatus = new JLabel(UNKNOWN_STATUS);
        latentSchedulerStatus.setFont( font );
        validationSchedulerStatus = new JLabel(UNKNOWN_STATUS);
        validationSchedulerStatus.setFont( font );
        statusPanel.add( latentSchedulerStatus, 
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
                        GridBagConstraints.NONE, insets, 0, 0 ));
        
        statusPanel.add( validationSchedulerStatus, 
                new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
                        GridBagConstraints.NONE, insets, 0, 0 ));
        return statusPanel;
    }

    protected TicketingAdminTabButtonPanel createManagementButtonPanel()
    {
        // Both actions are created disabled below; Save is enabled only by
        // tabDialogOkButtonIsPressed.
        saveButtonAction = new AbstractAction(I18n.getInstance().getI18n("TicketingAdminDialog.notificationTab.saveButton"))
        {
            public void actionPerformed(ActionEvent event) 
            {
                // Save is disabled only when saveConfig succeeds, so isPersistenceNeeded reports
                // false until the next edit.
                if (saveConfig())
                    saveButtonAction.setEnabled(false);
            };
        };
        // Update opens the edit dialog for the selected row through actionForUpdateButtonPressed.
        updateButtonAction = new AbstractAction(I18n.getInstance().getI18n("TicketingAdminDialog.updateButton"))
        {
            public void actionPerformed(ActionEvent event) 
            {
                actionForUpdateButtonPressed(event);
            };
        };
        
        saveButtonAction.setEnabled(false);
        updateButtonAction.setEnabled(false);
 
        return new TicketingAdminTabButtonPanel( new Action [] {saveButtonAction, updateButtonAction}, 1 );
    }
    
    protected boolean saveConfig()
    {
        // Numeric options are checked first; at the first bad value a warning is shown and nothing
        // is sent.
        if (!validateConfig())
            return false;;
        
        TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
        // getTableData holds every displayed option, including ones never edited.
        List list = getDataModel().getTableData();
        try
        {
            // A null or empty table sends no request at all.
            if (list!= null && list.size()>0)
            {
        		List<TicketingOption> listToBeProcessed = new ArrayList<TicketingOption>();
        		for (int i = 0; i < list.size(); i++)
        		{
        			TicketingOption option = (TicketingOption) list.get(i);
        			// Only options with a nonzero process type are sent, so rows never edited
        			// through the dialog are skipped; e.g. with five rows of which one was edited,
        			// the facade receives a one-element list.
        			if (option.getDbProcessType() != 0)
        				listToBeProcessed.add(option);
        		}
        		
                // Update database
        		facade.updateTicketingOptions( listToBeProcessed );
            }
        }
        catch (ServiceException e)
        {
            // A service failure is shown through tabContext rather than thrown to the caller.
            tabContext.showError(e);
        }
        
        return true;
    }

    private boolean validateConfig()
    {
        // Walks every row; only numeric options are checked here, while the email and SMTP checks
        // run only in the cell panel verifier.
        for (int i = 0; i < getDataModel().getRowCount(); i++)
        {
            TicketingOption option = (TicketingOption) getDataModel().getTableData().get(i);
            String value;
            long interval;
                        
            if (isNumericAttribute(option.getName()))
            {
                value = option.getValue();
                interval = 0;

                try
                {
                    // Worked cases: "24" passes, "0" and "9000" fail the range test, and "1.5", "
                    // 24", an empty value or null throw NumberFormatException and produce the
                    // invalid-input warning.
                    interval = Long.parseLong(value);

                    // Both bounds are inclusive, so 1 and 8760 are accepted.
                    if (interval < INTERVAL_MIN || interval > INTERVAL_MAX)
                    {
                        JOptionPaneMultiLine.showMessageDialog(getParent(),
                                I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.error.InputOutOfRange"),
                                    I18nCommon.ERROR.getString(), JOptionPaneMultiLine.WARNING_MESSAGE);
                        return false;
                    }
                }
                catch (NumberFormatException nfe)
                {
                    JOptionPaneMultiLine.showMessageDialog(getParent(),
                            I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.error.InvalidInput"),
                                I18nCommon.ERROR.getString(), JOptionPaneMultiLine.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Post processing for when the ok button is
     * pressed
     */
    protected void postOkButtonCallback()
    {
    }

    /**
    * Retrieve option list from persistent store
    * and initialize the content of the table.
    */
    public void initContent()
    {
    	// A failed fetch has already shown an error and returns null; treating it as an empty list
    	// lets the rest of the method run with no rows.
    	List<TicketingOption> options = getOptionListFromPersistentStore();
    	if (options == null)
    		options = new ArrayList<TicketingOption>();
    	
    	List<TicketingOption> listOfType = new ArrayList<TicketingOption>();
    	List<TicketingOption> ticketOption = new ArrayList<TicketingOption>();
    	// listOfType is the fetched list itself, not a copy, so the removals below change that
    	// list object.
    	listOfType = options;
    	// The first pass only collects the options to hide, because listOfType is this same list
    	// and changing a list while iterating it breaks the standard list iterators.
    	Iterator<TicketingOption> iterator = options.iterator();
    	while(iterator.hasNext()){
    	TicketingOption ticketingOption = iterator.next();
    	for(int i=0 ;i< nonTableValues.length;i++){
    	if(nonTableValues[i].toString().equals(ticketingOption.getName())){
    		ticketOption.add(ticketingOption);
    		}
    	}
    	}
    	// The second pass removes each collected option; List.remove drops the first element equal
    	// to it.
    	Iterator<TicketingOption> iter = ticketOption.iterator();
    	while(iter.hasNext()){
    		TicketingOption ticketOpt = iter.next();
    		listOfType.remove(ticketOpt);
    	}
    	getDataModel().setTableData( listOfType );
    	// Update latent and validation scheduler status
        latentSchedulerStatus.setText(getLatentSchedulerStatus());
        validationSchedulerStatus.setText(getValidationSchedulerStatus());
        
    }
    
    protected String getLatentSchedulerStatus()
    {
        String status = null;
        
        try 
        {
            TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
            // Any exception from the lookup chain or the facade becomes UNKNOWN_STATUS instead of
            // being reported.
            status = facade.getLatentSchedulerStatus();
        }
        catch (Exception e)
        {
            status = UNKNOWN_STATUS;
        }
        
        return status;
    }
    
    protected String getValidationSchedulerStatus()
    {
        String status = null;
        
        try 
        {
            TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
            // Same fallback as getLatentSchedulerStatus, here for the validation scheduler.
            status = facade.getValidationSchedulerStatus();
        }
        catch (Exception e)
        {
            status = UNKNOWN_STATUS;
        }
        
        return status;
    }
    
    public List<TicketingOption> getOptionListFromPersistentStore()
    {
        try
        {
            TicketingServiceFacade facade = tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade();
            // 2 selects the response option category
            return facade.getTicketingOptions(2);
        }
        catch (ServiceException e)
        {
            // The error is shown here and signalled by returning null, which initContent treats as
            // an empty list.
            tabContext.showError(e);
            return null;
        }
    }
    
    
    public void setEnabled(boolean enabled)
    {
        // Clearing the selection before disabling means a disabled table shows no selected row.
        if (!enabled)
            table.clearSelection();
        
        table.setEnabled(enabled);

        // Update latent and validation scheduler status
        latentSchedulerStatus.setText(getLatentSchedulerStatus());
        validationSchedulerStatus.setText(getValidationSchedulerStatus());
        
        super.setEnabled(enabled); 
    }
    
    /**
     * Return the localized display name of an option.
     */
    public String getOptionExternalizedName(String name)
    {
        // Builds the key from a fixed prefix plus the option name, e.g.
        // ticketingResponseMaxAttempts gives
        // TicketingAdminDialog.responseTab.attributeName.ticketingResponseMaxAttempts; the table
        // shows the raw name when the result is null or empty.
        return I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.attributeName." + name);
    }

    /**
     * Update of the observed object
     */
    public void update(Observable observable, Object object) 
    {
        // Only the RESPONSE_OPTION_CHANGE argument triggers a reload, and any other argument is
        // ignored. The model is cleared, refilled from the store by initContent, then told that
        // all rows changed, so the table shows the stored values in place of any it held.
        if(object != null && "RESPONSE_OPTION_CHANGE".equals(object))
        {
            // Update db option values
            getDataModel().clearData();
            initContent();

            getDataModel().fireTableDataChanged();
        }
    }
    
    /**
     * TicketingOptionTableModel.
     */
    class TicketingOptionTableModel extends TicketingConfigInstanceTableModel 
    {
        public TicketingOptionTableModel() 
        {
            super();
        }

        public String[] getNames() 
        {
            return names;
        }

        public int getNameIndexOfTable()
        {
            return NAME_INDEX;
        }

        public int getIdIndexOfTable()
        {
            return 1;
        }

        public boolean[] getIsColumnVisible() 
        {
            return isColumnVisible;
        }

        /**
         * Maps an option to a cell: column 1 gives the localized name, column 2 the raw value, and
         * any other column, including the hidden id column, gives null.
         */
        public Object getColumnObject(TicketingConfigInstance configInstance,int col) 
        {
            Object column = null;
            TicketingOption option = (TicketingOption) configInstance;
            switch (col) 
            {
                case NAME_INDEX: 
                    String name = option.getName();
                    String externalizedName = getOptionExternalizedName(name);
                    column = StringUtil.isNullOrEmpty(externalizedName)? name : externalizedName;
                    break;
                case VALUE_INDEX: 
                    column = option.getValue();
                    break;
                default:
                    break;
            }
            return column;
        }

        public void setColumnObject(TicketingConfigInstance configInstance,int col, Object column) 
        {
            // Writes a cell back into the option; values for both visible columns must be Strings,
            // or the cast throws ClassCastException.
            TicketingOption option = (TicketingOption) configInstance;
            switch (col) 
            {
                case NAME_INDEX: 
                    option.setName((String) column);
                    break;
                case VALUE_INDEX: 
                    option.setValue((String) column);
                    break;
                default:
                    break;
            }
        }
        
        public boolean isCellEditable(int row, int col)
        {
            //this table is not marked editable. changable feidls are handle
            //by the CellPanel
            return false;
        }

        /**
         * Given a row index, return the corresponding config
         * instance
         */
        public TicketingOption getConfigInstanceFromRow(int row)
        {
            // The row must index into tableData; an index outside it makes elementAt throw.
            return (TicketingOption) tableData.elementAt(row);
        }   
        

        public void editingStopped(ChangeEvent e)
        {

            if (!cellEditTracker.commitChange(getValueAt(cellEditTracker.getEditRow(),cellEditTracker.getEditColumn())))
            {
                //if change has not been actually committed,
                //make sure proper modification type is set
                markRowToBePersisted(cellEditTracker.getEditRow(),UI_ACTION_UPDATE);
            }//if (!commitChange...
            
        }
        
        protected String getDeleteNotProcessedInfoTitle()
        {
            return  I18n.getInstance().getI18n("TicketingAdminDialog.deleteStatus.title");
        }

        protected String getDeleteNotProcessedInfoText()
        {
            return I18n.getInstance().getI18n("TicketingAdminDialog.statusTab.stockStatusCannotBeDeleted");
        }

        protected String getDeleteWarningTitle()
        {
            return I18n.getInstance().getI18n("TicketingAdminDialog.deleteStatus.title");
        }
        
        protected String getDeleteWarningText()
        {
            return I18n.getInstance().getI18n("TicketingAdminDialog.deleteStatus.warningMessage");
        }
        
        
        public TicketingOption getNewConfigInstance()
        {
            return new TicketingOption();
        }
    }

    /**
     * Do nothing
     */
    protected void actionForCreateButtonPressed(AWTEvent event)
    {
    }
    
    /**
    * Create a tab dialog for updating the selected response option
    */
    protected void actionForUpdateButtonPressed(AWTEvent event)
    {
       // Opens the edit dialog for the row selected in the main table, passing both the selected
       // option and its index, with operation code 1, which tabDialogOkButtonIsPressed handles as
       // an update.
       String title = I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.modify.panel.title");
       tabDialog = new TabDialog(1,
                                 title, 
                                 new ResponseOptionPanel(mainTableKeyListener.getSelectedInstance(), 
                                 mainTableKeyListener.getSelectedIndex()));
       tabDialog.showDialog();
   }
    

    /**
     * Inclusive bounds for every numeric response option, checked when the dialog is verified and
     * again on save; e.g. 8760 passes and 8761 fails. They are public and not final, so a change
     * made anywhere affects both checks.
     */
    public static int    INTERVAL_MIN = 1;
    public static int    INTERVAL_MAX = 8760;

    /**
     * Do nothing
     */
    protected void actionForDeleteButtonPressed(AWTEvent event)
    {
    }
    
    /**
     * Extracts values from the OptionPanel
     * and stores them to the table model
     */
    protected  void tabDialogOkButtonIsPressed(int operation, CellPanel cellPanel)
    {
        // Only operation 1, the update started by actionForUpdateButtonPressed, does anything; the
        // selected option gets the update process type that saveConfig filters on, then the edited
        // value from the dialog panel.
        switch (operation)
        {
            case 1: // update
                ((TicketingOption)mainTableKeyListener.
                        getSelectedInstance()).
                            setDbProcessType(TicketingConfigInstance.DB_PROCESS_UPDATE);
                ((TicketingOption)mainTableKeyListener.
                    getSelectedInstance()).
                        setValue(((ResponseOptionPanel)tabDialog.getPanel()).getValue());
                
                // The edited object is written back at its index so the table shows the new value.
                getDataModel().setRow(mainTableKeyListener.getSelectedIndex(), 
                                    mainTableKeyListener.getSelectedInstance());
                
                // Enabling Save also makes isPersistenceNeeded report true.
                if(! saveButtonAction.isEnabled())
                {
                    saveButtonAction.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }
    
    protected CellPanel createCellPanel(TicketingConfigInstance ci, int selectedIndex)
    {
        // Panels created for the base class are also response option panels, which the verifier's
        // casts depend on.
        return new ResponseOptionPanel(ci, selectedIndex);
    }
    
    /**
     * ResponseOptionPanel
     */
    class ResponseOptionPanel extends CellPanel
    {
        /**
         * Holds the editable value; getValue returns its text untrimmed.
         */
        protected JTextArea     valueTextArea;
        /**
         * Option name kept before the visible field is replaced by the display name; the verifier
         * matches on this, not on the shown text.
         */
        protected String        internalName;

        public ResponseOptionPanel(TicketingConfigInstance configInstance, int row)
        {
            super(configInstance, row);
            
            TicketingOption option = (TicketingOption) configInstance;
            // A null option starts with an empty value; otherwise the stored value is shown
            // without leading or trailing blanks.
            String value = option == null? new String("") : option.getValue().trim();
            
            this.setLayout(new GridBagLayout());
            
            Insets insets = new Insets(1, 1, 1, 1);
            JLabel nameLabel = new JLabel(I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.tableColumn.Name"));
            SwingUtils.addUsingConstraints(nameLabel,      this,                0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets );        
            // name is a text field inherited from CellPanel; its text is saved before being
            // overwritten with the localized name, and the caret is reset to 0 so a long name
            // shows its start.
            internalName = name.getText();
            name.setText(getOptionExternalizedName(internalName));
            name.setCaretPosition(0);

            SwingUtils.addUsingConstraints(name,          this,                1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, insets );        

            JLabel valueLabel = new JLabel(I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.tableColumn.Value"));
            SwingUtils.addUsingConstraints(valueLabel,     this,                0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets );        
            
            // Value field
            valueTextArea = new JTextArea(value);
            // Three wrapped rows inside a 300 by 60 scroll pane, with words kept whole when
            // wrapping.
            valueTextArea.setRows(3);
            valueTextArea.setLineWrap(true);
            valueTextArea.setWrapStyleWord(true);
            JScrollPane scrollPane = new JScrollPane(valueTextArea);
            scrollPane.setPreferredSize(new Dimension(300, 60));
            
            // Selecting all text on focus lets typed input replace the current value.
            valueTextArea.addFocusListener(new FocusListener(){

                public void focusGained(FocusEvent e)
                {
                    valueTextArea.selectAll();
                }

                public void focusLost(FocusEvent e)
                {
                }});
            
            
            // The value area spans four grid columns and takes extra space in both directions.
            SwingUtils.addUsingConstraints(scrollPane,  this, 1, 1, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, insets );         

        }
        

        /**
         * @return Returns the internalName.
         */
        public String getInternalName()
        {
            return internalName;
        }
        /**
         * @return Returns the value.
         */
        public String getValue()
        {
            return valueTextArea.getText();
        }
    }
    
    protected CellPanelInputVerifier createCellPanelInputVerifier()
    {
        return new ResponseOptionCellPanelInputVerifier();
    }
    
    /**
     * ResponseOptionCellPanelInputVerifier.
     */
    class ResponseOptionCellPanelInputVerifier extends CellPanelInputVerifier
    {

        ResponseOptionCellPanelInputVerifier()
        {
            super();
        }

        public boolean verify(JComponent input)
        {
            // The casts expect the verified component to be a ResponseOptionPanel. The checks run
            // in order, and the first failure shows a dialog and returns false.
            String optionName = ((ResponseOptionPanel)input).getInternalName();
            String optionValue = ((ResponseOptionPanel)input).getValue();
            
            // Same whole-number and range rules as validateConfig, applied to the untrimmed text.
            if (TicketingAdminResponseTab.isNumericAttribute(optionName))
            {
                long interval = 0;

                try
                {
                    interval = Long.parseLong(optionValue);

                    if (interval < INTERVAL_MIN || interval > INTERVAL_MAX)
                    {
                        JOptionPaneMultiLine.showMessageDialog(TicketingAdminResponseTab.this.getParent(),
                                I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.error.InputOutOfRange"),
                                    I18nCommon.ERROR.getString(), JOptionPaneMultiLine.WARNING_MESSAGE);
                        return false;
                    }
                }
                catch (NumberFormatException nfe)
                {
                    JOptionPaneMultiLine.showMessageDialog(TicketingAdminResponseTab.this.getParent(),
                            I18n.getInstance().getI18n("TicketingAdminDialog.responseTab.error.InvalidInput"),
                                I18nCommon.ERROR.getString(), JOptionPaneMultiLine.WARNING_MESSAGE);
                    return false;
                }
            }//if (TicketingAdminResponseTab.isNumericAttribute(optionName))
            
            if(TicketingAdminResponseTab.isSystemEmailAttribute(optionName))
            {
                // Trimming applies only to the check here; getValue still returns the untrimmed
                // text that tabDialogOkButtonIsPressed stores.
                optionValue = optionValue.trim();
                if(!EmailUtil.validateEmail(optionValue))
                {
                    String message = I18n.getInstance().getI18n("net.talvomex.rssp.console.EmailAddressConfigPanel.badEmail");
                    String title = I18nCommon.ERROR.getString();
                    StringBuffer errorValue = new StringBuffer();
                    // Long values are shortened in the message: a 60-character value shows its
                    // first 50 characters followed by four dots.
                    if(null != optionValue && optionValue.length() > 50)
                    {
                        errorValue.append(optionValue.substring(0,50));
                        errorValue.append("....");
                    }
                    else
                    {
                        errorValue.append(optionValue);
                    }
                    JOptionPaneMultiLine.showMessageDialog(
                            TicketingAdminResponseTab.this.getParent(),  
                            MessageFormat.format(message, new Object[] {errorValue.toString()}),
                            title,JOptionPaneMultiLine.ERROR_MESSAGE);
                    return false;                    
                }
            }
            if(TicketingAdminResponseTab.isSmtpServerAttribute(optionName))
            {
                optionValue = optionValue.trim();
                // A blank SMTP host is accepted; only a non-blank one must pass
                // validateSMTPHostString.
                if(null != optionValue && optionValue.length() != 0)
                {
                    if(!EmailUtil.validateSMTPHostString(optionValue))
                    {
                        String message = I18n.getInstance().getI18n("iss.config.notifications.email.badSMTPHostString");
                        String title = I18nCommon.ERROR.getString();
                        JOptionPaneMultiLine.showMessageDialog(
                                TicketingAdminResponseTab.this.getParent(),  
                                MessageFormat.format(message, new Object[] {optionValue}),
                                title,JOptionPaneMultiLine.ERROR_MESSAGE);
                        return false;                    
                    }
                }
            }
            return true;
        }
    }//ResponseOptionCellPanelInputVerifier

    /**
     * @return true if any panels of this tab are dirty
     */
    public boolean isPersistenceNeeded()
    {
        // True from an edit until the next successful save, and still true when saveConfig returns
        // false.
        return saveButtonAction.isEnabled();
    }
}//TicketingAdminResponseTab
