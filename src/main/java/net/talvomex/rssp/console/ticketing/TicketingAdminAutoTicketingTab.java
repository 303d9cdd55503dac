/*
 * Shows the auto-ticketing options of the current site in a read-only table, lets the user edit
 * one option at a time in a dialog, and sends the changed options back to the site's ticketing
 * facade. initContent loads the options, keeps only the four names in nonTableValues, and hands
 * them to AutoTicketingOptionTableModel for display. The update button opens an
 * AutoTicketingOptionPanel, whose input is checked by AutoTicketingOptionCellPanelInputVerifier.
 * When the dialog's OK is pressed, tabDialogOkButtonIsPressed writes the value into the row, flags
 * it for update and enables save. saveConfig then validates all rows and sends only the flagged
 * ones, while facade change notifications reload the table through update until
 * preOkButtonCallback unregisters the tab.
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;
import net.talvomex.rssp.ticketing.service.entity.TicketingOption;
import net.talvomex.util.StringUtil;

public class TicketingAdminAutoTicketingTab extends TicketingAdminTabWithExpandableJTable
{
    /**
     * Column positions in names: 2 is the localized Name header and 3 the Value header.
     * getColumnObject and setColumnObject switch on these, so they must stay aligned with the
     * names array.
     */
    static final int NAME_INDEX = 2;
    static final int VALUE_INDEX = 3;
    protected Action saveButtonAction;
    /**
     * Option names that initContent keeps; any option from the store whose name is not listed here
     * does not appear in the table.
     */
    static final String[] nonTableValues = { "autoTicketSystemValidityPeriod",
            "autoTicketRuleScheduledInterval", "autoTicketDefaultResponsibleParty",
            "autoTicketVulnsPerTicket" };
    /**
     * Users fetched when the responsible-party option is edited; AutoTicketingOptionPanel reads
     * this list to fill its combo box, so it must be set before that panel is built.
     */
    private List<TicketingOption> spUserGroup;

    @Override
    public boolean isPersistenceNeeded()
    {
        // The save action is enabled after a dialog edit and disabled after a successful save, so
        // its state serves as the unsaved-changes flag.
        return saveButtonAction.isEnabled();
    }

    /**
     * The two label entries must equal the header strings that initTabPanel passes to
     * table.getColumn, since those columns are looked up by header text.
     */
    static final String[] names = { "id", "isStock",
            I18n.getInstance().getI18n("TicketingAdminDialog.autoTicketingTab.tableColumn.Name"),
            I18n.getInstance().getI18n("TicketingAdminDialog.autoTicketingTab.tableColumn.Value") };

    static final boolean[] isColumnVisible = { false, false, true, true, true };

    /**
     * Linear search of NUMBER_ATTRIBUTES by exact, case-sensitive match; null or empty keys are
     * never numeric. For example autoTicketVulnsPerTicket is numeric,
     * autoTicketDefaultResponsibleParty is not.
     */
    public static boolean isNumericAttribute(String key)
    {
        if (StringUtil.isNullOrEmpty(key)) { return false; }
        for (int i = 0; i < NUMBER_ATTRIBUTES.length; ++i)
        {
            if (NUMBER_ATTRIBUTES[i].equals(key)) { return true; }
        }
        return false;
    }

    /**
     * Tab for display of auto ticketing setup.
     */
    public TicketingAdminAutoTicketingTab(TabContext tabContext, JDialog parent)
    {
        super(tabContext, parent);
        // Registers this tab for auto-ticketing change notifications, which arrive in update; the
        // matching removal is in preOkButtonCallback.
        tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade()
                .addAutoTicketingObserver(this);
    }

    public static final String[] NUMBER_ATTRIBUTES = { "autoTicketSystemValidityPeriod", "autoTicketRuleScheduledInterval", "autoTicketVulnsPerTicket" };

    /**
     * Pre Ok Button callback, remove observer
     */
    @Override
    protected boolean preOkButtonCallback()
    {
        // Unregisters before the dialog closes so the facade stops notifying a tab that is no
        // longer shown.
        tabContext.getAppBusinessModel().getSite(tabContext.getCurrentSite()).getTicketingServiceFacade()
                .deleteAutoTicketingObserver(this);
        return super.preOkButtonCallback();
    }

    @Override
    public AutoTicketingOptionTableModel getDataModel()
    {
        // Created lazily, so every caller, including the base class, shares one model instance.
        if (dataModel == null)
        {
            dataModel = new AutoTicketingOptionTableModel();
        }
        return (AutoTicketingOptionTableModel) dataModel;
    }

    @Override
    public String getTableLabel()
    {
        // No label text is supplied for the table; the tab caption comes from the titled border
        // built in initTabPanel.
        return null;
    }

    @Override
    public void initTabPanel()
    {
        // Runs the base setup before table and tablePanel are used below.
        super.initTabPanel();

        // Upper panel shows the tab caption
        JPanel upperPanel = new JPanel();

        final Font captionFont = new java.awt.Font("", Font.BOLD, 13);
        javax.swing.border.TitledBorder bdr = new javax.swing.border.TitledBorder(new EmptyBorder(1, 1, 1, 1),
                I18n.getInstance().getI18n("TicketingAdminDialog.autoTicketingTab.caption"),
                javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.TOP, captionFont);
        upperPanel.setBorder(bdr);

        add(upperPanel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        tablePanel.add(buttonPanel, BorderLayout.NORTH);

        // Columns are found by their localized header, so these keys must match the entries in
        // names; both columns request the table's full preferred width.
        TableColumn tableColumn = table.getColumn(I18n.getInstance().getI18n(
                "TicketingAdminDialog.autoTicketingTab.tableColumn.Name"));
        tableColumn.setPreferredWidth(table.getPreferredSize().width);

        tableColumn = table.getColumn(I18n.getInstance().getI18n(
                "TicketingAdminDialog.autoTicketingTab.tableColumn.Value"));
        tableColumn.setPreferredWidth(table.getPreferredSize().width);
    }

    protected TicketingAdminTab.TicketingAdminTabButtonPanel createManagementButtonPanel()
    {
        saveButtonAction = new AbstractAction(I18n.getInstance().getI18n(
                "TicketingAdminDialog.notificationTab.saveButton"))
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                // The save button is disabled only when saveConfig succeeds, so a failed
                // validation keeps the edits marked unsaved.
                if (saveConfig()) { saveButtonAction.setEnabled(false); }
            }
        };

        updateButtonAction = new AbstractAction(I18n.getInstance().getI18n(
                "TicketingAdminDialog.updateButton"))
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                actionForUpdateButtonPressed(actionEvent);
            }
        };

        // Both actions start disabled; save becomes enabled only through
        // tabDialogOkButtonIsPressed after an edit.
        saveButtonAction.setEnabled(false);
        updateButtonAction.setEnabled(false);
        return new TicketingAdminTab.TicketingAdminTabButtonPanel(new Action[] { saveButtonAction, updateButtonAction },
                1);
    }

    /**
     * Runs validateConfig first; on failure nothing is sent and false keeps the save action
     * enabled. Otherwise only rows whose DB process type is non-zero, as set by
     * tabDialogOkButtonIsPressed, go to the facade in one call. For example, with four rows of
     * which one was edited, a list of one option is sent. A null or empty table sends nothing, and
     * a ServiceException is reported through tabContext.showError.
     */
    protected boolean saveConfig()
    {
        if (!validateConfig()) { return false; }

        TicketingServiceFacade ticketingServiceFacade = tabContext.getAppBusinessModel().getSite(
                tabContext.getCurrentSite()).getTicketingServiceFacade();
        List list = getDataModel().getTableData();
        try
        {
            if (list != null && list.size() > 0)
            {
                List<TicketingOption> listToBeProcessed = new ArrayList<TicketingOption>();
                for (int i = 0; i < list.size(); i++)
                {
                    TicketingOption option = (TicketingOption) list.get(i);
                    if (option.getDbProcessType() != 0)
                    {
                        listToBeProcessed.add(option);
                    }
                }
                ticketingServiceFacade.updateAutoTicketingOptions(listToBeProcessed);
            }
        }
        catch (ServiceException se)
        {
            tabContext.showError(se);
        }
        return true;
    }

    /**
     * Checks every numeric row against the shared INTERVAL_MIN to INTERVAL_MAX range (1 to 8760)
     * only; the narrower per-option limits are applied by the cell panel verifier when a value is
     * entered. The first failing row shows a warning and stops the loop. For example " 24 " trims
     * to 24 and passes, "0" is out of range, and "2h" throws NumberFormatException and is reported
     * as invalid input.
     */
    private boolean validateConfig()
    {
        TicketingOption option;
        for (int i = 0; i < this.getDataModel().getRowCount(); i++)
        {
            option = (TicketingOption) this.getDataModel().getTableData().get(i);
            if (isNumericAttribute(option.getName()))
            {
                String value = option.getValue();
                long numericValue = 0;
                try
                {
                    numericValue = Long.parseLong(value.trim());
                    if ((numericValue >= TicketingAdminAutoTicketingTab.INTERVAL_MIN)
                            && (numericValue <= TicketingAdminAutoTicketingTab.INTERVAL_MAX))
                    {
                        continue;
                    }
                    else
                    {
                        JOptionPaneMultiLine.showMessageDialog(getParent(),
                                I18n.getInstance().getI18n(
                                        "TicketingAdminDialog.autoTicketingTab.error.InputOutOfRange"),
                                I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE);
                        return false;
                    }
                }
                catch (NumberFormatException nfe)
                {
                    JOptionPaneMultiLine.showMessageDialog(getParent(), I18n.getInstance().getI18n(
                            "TicketingAdminDialog.autoTicketingTab.error.InvalidInput"),
                            I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }

        return true;
    }

    protected void postOkButtonCallback()
    {
    }

    /**
     * Keeps, in store order, only the options whose name is in nonTableValues, then replaces the
     * model's rows with them. For example a store list of six options that includes the four
     * listed names yields a four-row table. If loading failed, the method returns without touching
     * the table, so the old rows stay.
     */
    public void initContent()
    {
        List<TicketingOption> options = this.getOptionListFromPersistentStore();
        if (options == null) { return; }
        List<TicketingOption> listOfType = new ArrayList<TicketingOption>();
        List<TicketingOption> ticketOption = new ArrayList<TicketingOption>();

        Iterator<TicketingOption> iterator = options.iterator();

        while (iterator.hasNext())
        {
            TicketingOption ticketingOption = iterator.next();
            // An option matching none of the names is dropped; because the names are distinct,
            // each option is added at most once.
            for (int i = 0; i < nonTableValues.length; i += 1)
            {
                if (nonTableValues[i].toString().equals(ticketingOption.getName()))
                {
                    ticketOption.add(ticketingOption);
                }
            }
        }

        // Copies the filtered options into a fresh list that is handed to the table model.
        Iterator<TicketingOption> iter = ticketOption.iterator();

        while (iter.hasNext())
        {
            TicketingOption ticketOpt = iter.next();
            listOfType.add(ticketOpt);
        }
        getDataModel().setTableData(listOfType);
    }

    /**
     * Asks the current site's facade for the options, passing 2 as the argument. On
     * ServiceException the error is shown and null is returned, which initContent treats as
     * nothing to load.
     */
    public List getOptionListFromPersistentStore()
    {
        try
        {
            TicketingServiceFacade ticketingServiceFacade = tabContext.getAppBusinessModel().getSite(
                    tabContext.getCurrentSite()).getTicketingServiceFacade();
            return ticketingServiceFacade.getTicketingOptions(2);
        }
        catch (ServiceException se)
        {
            tabContext.showError(se);
        }

        return null;
    }

    /**
     * Bounds for numeric options: INTERVAL_MIN and INTERVAL_MAX apply to every numeric option,
     * HOURS_MIN and HOURS_MAX to autoTicketRuleScheduledInterval, and HOURS_MIN with VULNS_MAX to
     * autoTicketVulnsPerTicket.
     */
    public static int INTERVAL_MIN = 1;
    public static int INTERVAL_MAX = 8760;
    public static int HOURS_MIN = 2;
    public static int HOURS_MAX = 24;
    public static int VULNS_MAX = 40;

    protected void actionForCreateButtonPressed(AWTEvent actionEvent)
    {
    }

    /**
     * Opens the edit dialog for the selected row with operation 1, which
     * tabDialogOkButtonIsPressed handles as an update. The responsible-party option needs the user
     * list first. If fetching it fails, the error is shown and spUserGroup keeps whatever it held
     * before. A null or empty list shows a warning and no dialog opens.
     */
    protected void actionForUpdateButtonPressed(AWTEvent actionEvent)
    {
        String title = I18n.getInstance().getI18n("TicketingAdminDialog.autoTicketingTab.modify.panel.title");

        if (mainTableKeyListener.getSelectedInstance().getName().equals(
                "autoTicketDefaultResponsibleParty"))
        {
            try
            {
                TicketingServiceFacade ticketingServiceFacade = tabContext.getAppBusinessModel().getSite(
                        tabContext.getCurrentSite()).getTicketingServiceFacade();
                this.spUserGroup = ticketingServiceFacade.getAutoTicketingSetupSpUsers();
            }
            catch (ServiceException se)
            {
                tabContext.showError(se);
            }

            if (this.spUserGroup == null || this.spUserGroup.isEmpty())
            {
                JOptionPaneMultiLine.showMessageDialog(getParent(), I18n.getInstance().getI18n(
                        "TicketingAdminDialog.autoTicketingTab.error.NoValidSPUser"),
                        I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE);
            }
            else
            {
                tabDialog = new TabDialog(1, title, new AutoTicketingOptionPanel(
                        mainTableKeyListener.getSelectedInstance(), mainTableKeyListener.getSelectedIndex()));
                tabDialog.showDialog();
            }
        }
        else
        {
            tabDialog = new TabDialog(1, title, new AutoTicketingOptionPanel(mainTableKeyListener
                    .getSelectedInstance(), mainTableKeyListener.getSelectedIndex()));
            tabDialog.showDialog();
        }
    }

    protected void actionForDeleteButtonPressed(AWTEvent actionEvent)
    {
    }

    /**
     * Operation 1 comes from the dialogs built in actionForUpdateButtonPressed; other operations
     * are ignored. The edited value is written into the selected option, which is flagged
     * DB_PROCESS_UPDATE so that saveConfig includes it, and the row is set back into the model so
     * the table shows the new value.
     */
    protected void tabDialogOkButtonIsPressed(int operation, CellPanel cellPanel)
    {
        TicketingOption option;
        switch (operation)
        {
            case 1:
            {
                option = (TicketingOption) mainTableKeyListener.getSelectedInstance();
                option.setDbProcessType(TicketingConfigInstance.DB_PROCESS_UPDATE);
                option.setValue(((AutoTicketingOptionPanel) tabDialog.getPanel()).getValue());
                getDataModel().setRow(mainTableKeyListener.getSelectedIndex(), mainTableKeyListener.getSelectedInstance());
                // Enabling save also makes isPersistenceNeeded report unsaved changes.
                if (!saveButtonAction.isEnabled())
                {
                    saveButtonAction.setEnabled(true);
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Builds the lookup key from a fixed prefix plus the internal option name; for example
     * autoTicketVulnsPerTicket becomes
     * TicketingAdminDialog.autoTicketingTab.attributeName.autoTicketVulnsPerTicket.
     */
    public String getOptionExternalizedName(final String name)
    {
        return I18n.getInstance().getI18n("TicketingAdminDialog.autoTicketingTab.attributeName." + name);
    }

    protected CellPanel createCellPanel(TicketingConfigInstance configInstance, int row)
    {
        // Returns the same kind of panel the edit dialog uses, for the base class to work with.
        return new AutoTicketingOptionPanel(configInstance, row);
    }

    /**
     * Observer callback from the facade; any argument other than the exact string
     * AUTOTICKETING_OPTION_CHANGE, including null, is ignored. Otherwise the table is cleared,
     * reloaded from the store and redrawn, which replaces any edited rows not yet saved.
     */
    public void update(Observable observable, Object obj)
    {
        if (obj==null)
            return;
        if (!"AUTOTICKETING_OPTION_CHANGE".equals(obj))
            return;
        
        getDataModel().clearData();
        initContent();
        getDataModel().fireTableDataChanged();
    }

    /**
     * Edit form for one option, with a name row and a value row. The value row holds a free-text
     * area, or a combo box of users for autoTicketDefaultResponsibleParty.
     */
    class AutoTicketingOptionPanel extends CellPanel
    {
        protected JTextArea valueTextArea;
        /**
         * Option name as stored, kept because the visible name field is overwritten with the
         * localized label.
         */
        protected String internalName;
        private JComboBox spUserComboBox;

        public String getInternalName()
        {
            return internalName;
        }

        public AutoTicketingOptionPanel(TicketingConfigInstance configInstance, int rowIndex)
        {
            super(configInstance, rowIndex);
            TicketingOption option = (TicketingOption) configInstance;
            String value = option == null ? new String("") : option.getValue();

            setLayout(new GridBagLayout());
            Insets defaultInsets = new Insets(1, 1, 1, 1);

            JLabel nameLabel = new JLabel(I18n.getInstance().getI18n(
                    "TicketingAdminDialog.autoTicketingTab.tableColumn.Name"));
            SwingUtils.addUsingConstraints(nameLabel, this, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, 0, 0, defaultInsets);
            // Must be read before the next line replaces the text with the localized label, since
            // the verifier uses the internal name to choose its range rules.
            internalName = name.getText();
            name.setText(getOptionExternalizedName(internalName));
            name.setToolTipText(I18n.getInstance().getI18n(
                    "TicketingAdminDialog.autoTicketingTab.attributeName.autoTicketRuleScheduledInterval"));
            name.setCaretPosition(0);
            SwingUtils.addUsingConstraints(name, this, 1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, 0, 0, defaultInsets);

            JLabel valueLabel = new JLabel(I18n.getInstance().getI18n(
                    "TicketingAdminDialog.autoTicketingTab.tableColumn.Value"));
            SwingUtils.addUsingConstraints(valueLabel, this, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, 0, 0, defaultInsets);

            valueTextArea = new JTextArea(value);
            valueTextArea.setRows(3);
            valueTextArea.setLineWrap(true);
            valueTextArea.setWrapStyleWord(true);

            JScrollPane scrollPane = new JScrollPane(valueTextArea);
            scrollPane.setPreferredSize(new Dimension(300, 60));

            // select the content when user clicks on it
            valueTextArea.addFocusListener(new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                    valueTextArea.selectAll();
                }

                public void focusLost(FocusEvent e)
                {
                }
            });

            // The combo box lists the value of each entry in spUserGroup, which
            // actionForUpdateButtonPressed filled just before building the dialog. In this branch
            // the text area is created but not added.
            if (option.getName().equals("autoTicketDefaultResponsibleParty"))
            {
                Vector listSpUsers = new Vector();
                TicketingOption ticketingOption = null;
                Iterator<TicketingOption> userList = spUserGroup.iterator();
                while (userList.hasNext())
                {
                    ticketingOption = userList.next();
                    listSpUsers.add(ticketingOption.getValue());
                }
                spUserComboBox = new JComboBox(listSpUsers);
                SwingUtils.addUsingConstraints(spUserComboBox, this, 1, 1, 4, 1, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, defaultInsets);
            }
            else
            {
                SwingUtils.addUsingConstraints(scrollPane, this, 1, 1, 4, 1, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, defaultInsets);
            }
        }

        /**
         * Reads whichever control the constructor added, chosen by the same option-name test; text
         * is trimmed, so " 12 " returns "12".
         */
        public String getValue()
        {
            if (this.object.getName().equals("autoTicketDefaultResponsibleParty"))
            {
                return spUserComboBox.getSelectedItem().toString();
            }
            else
            {
                return valueTextArea.getText().trim();
            }
        }
    }

    /**
     * Maps TicketingOption rows onto the columns in names, where only Name and Value carry
     * content. All cells are read-only, so edits go through the dialog.
     */
    class AutoTicketingOptionTableModel extends TicketingConfigInstanceTableModel
    {
        public AutoTicketingOptionTableModel()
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
            return 2;
        }

        public boolean[] getIsColumnVisible()
        {
            return isColumnVisible;
        }

        /**
         * Name shows the localized label, falling back to the raw option name when the lookup
         * gives null or empty; Value shows the stored value; any other column yields null.
         */
        public Object getColumnObject(TicketingConfigInstance ticketingInstance, int colIndex)
        {
            Object object = null;
            final TicketingOption option = (TicketingOption) ticketingInstance;
            switch (colIndex)
            {
                case NAME_INDEX:
                {
                    String name = option.getName();
                    String externalizedName = getOptionExternalizedName(name);
                    object = StringUtil.isNullOrEmpty(externalizedName) ? name : externalizedName;
                    break;
                }
                case VALUE_INDEX:
                {
                    object = option.getValue();
                    break;
                }
                default:
                {
                    break;
                }
            }
            return object;
        }

        /**
         * Inverse of getColumnObject for the two content columns; other indexes are ignored.
         */
        public void setColumnObject(TicketingConfigInstance ticketingInstance, int colIndex, Object object)
        {
            final TicketingOption option = (TicketingOption) ticketingInstance;
            switch (colIndex)
            {
                case NAME_INDEX:
                {
                    option.setName((String) object);
                    break;
                }
                case VALUE_INDEX:
                {
                    option.setValue((String) object);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        public boolean isCellEditable(int row, int col)
        {
            // Rejecting inline edits keeps every change on the dialog path, which sets the DB
            // process type that saveConfig checks.
            return false;
        }

        public TicketingOption getConfigInstanceFromRow(int row)
        {
            // Casts the stored row, so the table data must hold only TicketingOption objects.
            return (TicketingOption) tableData.elementAt(row);
        }

        protected String getDeleteNotProcessedInfoTitle()
        {
            return I18n.getInstance().getI18n("TicketingAdminDialog.deletePriority.title");
        }

        protected String getDeleteNotProcessedInfoText()
        {
            return I18n.getInstance().getI18n(
                    "TicketingAdminDialog.priorityTab.stockPriorityCannotBeDeleted");
        }

        protected String getDeleteWarningTitle()
        {
            return I18n.getInstance().getI18n("TicketingAdminDialog.deletePriority.title");
        }

        protected String getDeleteWarningText()
        {
            return I18n.getInstance().getI18n(
                    "TicketingAdminDialog.deletePriority.warningMessage");
        }

        public TicketPriority getNewConfigInstance()
        {
            return new TicketPriority();
        }

    }

    @Override
    protected CellPanelInputVerifier createCellPanelInputVerifier()
    {
        return new AutoTicketingOptionCellPanelInputVerifier();
    }

    /**
     * Field input verifier
     */
    class AutoTicketingOptionCellPanelInputVerifier extends CellPanelInputVerifier
    {
        AutoTicketingOptionCellPanelInputVerifier()
        {
            super();
        }

        /**
         * Only numeric options are checked; all others pass. A value must parse as a long, then
         * pass its option's own range, then the shared 1 to 8760 range. For
         * autoTicketRuleScheduledInterval, 30 fails the 2 to 24 check. For
         * autoTicketVulnsPerTicket, 1 fails the 2 to 40 check. For autoTicketSystemValidityPeriod,
         * 9000 fails the shared range. "abc" is reported as invalid input. Each failure shows one
         * warning and returns false.
         */
        public boolean verify(JComponent input)
        {
            final String optionName = ((AutoTicketingOptionPanel) input).getInternalName();
            final String optionValue = ((AutoTicketingOptionPanel) input).getValue().trim();

            if (isNumericAttribute(optionName))
            {
                long numericValue = 0;
                try
                {
                    numericValue = Long.parseLong(optionValue);
                    if (optionName.equals("autoTicketRuleScheduledInterval"))
                    {
                        if (numericValue < HOURS_MIN || numericValue > HOURS_MAX)
                        {
                            JOptionPaneMultiLine.showMessageDialog(TicketingAdminAutoTicketingTab.this
                                    .getParent(), I18n.getInstance().getI18n(
                                    "TicketingAdminDialog.autoTicketingTab.error.InputOutOfRange"),
                                    I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE);
                            return false;
                        }
                    }

                    if(optionName.equals("autoTicketVulnsPerTicket"))
                    {
                    	if (numericValue < HOURS_MIN || numericValue > VULNS_MAX)
                        {
                            JOptionPaneMultiLine.showMessageDialog(TicketingAdminAutoTicketingTab.this
                                    .getParent(), I18n.getInstance().getI18n(
                                    "TicketingAdminDialog.autoTicketingTab.error.VulnsOutOfRange"),
                                    I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE);
                            return false;
                        }
                    }

                    // Applies to every numeric option, so the option-specific checks above can
                    // only narrow the accepted range.
                    if (numericValue < INTERVAL_MIN || numericValue > INTERVAL_MAX)
                    {
                        JOptionPaneMultiLine.showMessageDialog(TicketingAdminAutoTicketingTab.this
                                .getParent(), I18n.getInstance().getI18n(
                                "TicketingAdminDialog.responseTab.error.InputOutOfRange"),
                                I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE);
                        return false;
                    }
                }
                catch (NumberFormatException nfe)
                {
                    JOptionPaneMultiLine.showMessageDialog(TicketingAdminAutoTicketingTab.this
                            .getParent(), I18n.getInstance().getI18n(
                            "TicketingAdminDialog.responseTab.error.InvalidInput"),
                            I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
            return true;
        }
    }
}
