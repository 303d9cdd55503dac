/*
 * Provides the ticketing admin tab for ticket categories. It shows a main table of categories,
 * where only name and description are visible, and below it a table of the custom fields of
 * whichever category is selected. Selection changes go through CategoryTableKeyListener, which
 * refills the fields table from the selected TicketCategory. Create and edit open a TabDialog
 * around a DetailedCategoryPanel, where fields are added, edited, removed and reordered in a
 * DynamicList whose data list and DynamicListModel move in step; the OK handler then writes the
 * result through the site's TicketingServiceFacade. The tab registers as an observer on that
 * facade when built, deregisters in the OK callback, and reloads its rows when told of a category
 * change.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketCustomField;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;
import net.talvomex.util.StringUtil;

public class TicketingAdminCategoryTab extends
        TicketingAdminTabWithExpandableJTable {

    /**
     * Column indexes into names and isColumnVisible; the three must stay in the same order, since
     * CategoryTableModel maps each index to one TicketCategory property in getColumnObject and
     * setColumnObject.
     */
    final static int ID_INDEX = 0;
    final static int IS_STOCK_INDEX = 1;
    final static int NAME_INDEX = 2;
    final static int DESCRIPTION_INDEX = 3;
    final static int FIELD_LIST_INDEX = 4;
    /**
     * Header texts for the category columns. The two localized entries are resolved once, when the
     * class is initialised, so a later locale change does not reach them.
     */
    final static String[] names = new String[] {
            "id",
            "isStock",
            I18n.getInstance().getI18n(
                    "TicketingAdminDialog.categoryTab.category.name"),
            I18nCommon.DESCRIPTION.getString(), "fieldList" };
    /**
     * false marks id, stock flag and field list as columns the view does not show; getColumnObject
     * still serves their values, so a row carries the whole category.
     */
    final static boolean[] isColumnVisible = new boolean[] { false, false,
            true, true, false };

    /**
     * Cap enforced both by the Add button in DetailedCategoryPanel and by
     * addFieldToSelectedCategory; with five fields listed, Add shows an information message
     * instead of opening the field dialog.
     */
    final static int MAX_NUM_OF_CATEGORY_FIELDS = 5;

    // fields table index
    final static int FIELD_ID_INDEX = 0;
    /**
     * Column indexes for the fields table, matching the order of fieldNames and
     * isFieldColumnVisible; FieldsTableModel maps them to TicketCustomField properties.
     */
    final static int FIELD_NAME_INDEX = 1;
    final static int FIELD_DESCRIPTION_INDEX = 2;
    final static int FIELD_IS_LARGE_INDEX = 3;
    /**
     * Header texts for the fields table. The large-field header also serves as a column
     * identifier: initTabPanel and createFieldsTable look that column up by this localized string,
     * so both must use the same key.
     */
    final static String[] fieldNames = new String[] {
            "id",
            I18n.getInstance().getI18n(
                    "TicketingAdminDialog.categoryTab.customFieldsDialog.title"),
            I18nCommon.DESCRIPTION.getString(),
            I18n.getInstance()
                    .getI18n("TicketingAdminDialog.categoryTab.largeField") };

    /**
     * Hides only the id column; createFieldsTable removes each column flagged false from the view
     * after the table is built.
     */
    final static boolean[] isFieldColumnVisible = new boolean[] { false, true,
            true, true };

    /**
     * Created by createFieldsTable; initTabPanel reads its columns right after that call, so it is
     * null until then.
     */
    protected JTable fieldsTable;

    /**
     * Created lazily by getFieldsDataModel; the code here reaches it through that getter, not
     * through the field directly.
     */
    protected FieldsTableModel fieldsDataModel;

    protected ConfigInstanceTableKeyListener fieldsTableKeyListener;

    /**
     * Registers with the current site's ticketing facade so update() hears of status, priority or
     * category changes; the matching removal happens only in preOkButtonCallback.
     */
    public TicketingAdminCategoryTab(TabContext tabContext, JDialog parent) {
        super(tabContext, parent);
        TicketingServiceFacade ticketingFacade = tabContext
                .getAppBusinessModel().getSite(tabContext.getCurrentSite())
                .getTicketingServiceFacade();
        ticketingFacade.addStatusPriorityOrCategoryObserver(this);
    }

    /**
     * Deregisters from the facade before the inherited OK handling runs, undoing the constructor's
     * registration, and passes back whatever the inherited callback returns.
     */
    protected boolean preOkButtonCallback() {
        TicketingServiceFacade ticketingFacade = tabContext
                .getAppBusinessModel().getSite(tabContext.getCurrentSite())
                .getTicketingServiceFacade();
        ticketingFacade.deleteStatusPriorityOrCategoryObserver(this);
        return super.preOkButtonCallback();
    }

    /**
     * Lazily creates the category model in the inherited dataModel field; the cast expects no
     * other model type to have been stored there.
     */
    public CategoryTableModel getDataModel() {
        if (dataModel == null) {
            dataModel = new CategoryTableModel();
        }
        return (CategoryTableModel) dataModel;
    }

    public String getTableLabel() {
        return I18n
                .getInstance()
                .getI18n("TicketingAdminDialog.categoryTab.caption");
    }

    protected void postOkButtonCallback() {
    }

    /**
     * Supplies the category listener, which adds fields-table refreshing on selection changes and
     * the field add and remove helpers that FieldsTableModel calls.
     */
    protected TicketingAdminTabWithExpandableJTable.ConfigInstanceTableKeyListener createNewKeyListener(
            JTable table,
            TicketingConfigInstanceTableModel dataModel) {
        return new CategoryTableKeyListener(table, dataModel);
    }

    /**
     * Builds the inherited layout first, because the fields panel is attached to its tablePanel at
     * the south edge. createFieldsTable must run before the column lookup below, since that call
     * creates fieldsTable.
     */
    public void initTabPanel() {
        super.initTabPanel();

        JPanel fieldsPanel = new JPanel(new BorderLayout());
        String fieldsTableLabel = I18n.getInstance().getI18n(
                "TicketingAdminDialog.categoryTab.filesTableCaption");
        // A null or empty caption leaves the fields panel without a titled border.
        if (fieldsTableLabel != null && !fieldsTableLabel.equals("")) {
            fieldsPanel.setBorder(new TitledBorder(new LineBorder(Color.GRAY),
                    fieldsTableLabel, TitledBorder.LEFT, TitledBorder.TOP,
                    new java.awt.Font("", Font.BOLD, 13)));
        }
        tablePanel.add(fieldsPanel, BorderLayout.SOUTH);

        JScrollPane fieldsScrollPane = createFieldsTable();
        fieldsPanel.add(fieldsScrollPane, BorderLayout.CENTER);

        // Pins the large-field column to its header text width plus 10 pixels by giving it equal
        // minimum and maximum widths, so resizing the table never widens or narrows the check-box
        // column. Example: a header label 70 pixels wide gives a fixed 80-pixel column.
        TableColumn tableColumn = fieldsTable
                .getColumn(fieldNames[FIELD_IS_LARGE_INDEX]);
        JLabel label = new JLabel((String) tableColumn.getIdentifier());
        Dimension dim = label.getPreferredSize();
        tableColumn.setMinWidth(dim.width + 10);
        tableColumn.setMaxWidth(dim.width + 10);
    }

    /**
     * Loads the active categories into the main table; after a failed load, setTableData receives
     * null once the error has been shown.
     */
    public void initContent() {
        List list = getCategoryListFromPersistentStore();
        getDataModel().setTableData(list);
    }

    /**
     * Fetches active categories from the site's facade and also pushes them into the table model.
     * On ServiceException the error goes to the tab context, null is returned and the model keeps
     * its earlier rows.
     */
    protected List getCategoryListFromPersistentStore() {
        List list = null;
        try {
            TicketingServiceFacade ticketingFacade = tabContext
                    .getAppBusinessModel()
                    .getSite(tabContext.getCurrentSite())
                    .getTicketingServiceFacade();
            list = ticketingFacade.getActiveCategories();
            getDataModel().setTableData(list);
        } catch (ServiceException e) {
            tabContext.showError(e);
        }
        return list;
    }

    /**
     * Operation code 0 marks a create, and tabDialogOkButtonIsPressed switches on it. The panel
     * starts with no category and row -1, so its name and description are blank and its field list
     * is empty.
     */
    protected void actionForCreateButtonPressed(AWTEvent e) {
        String title = I18n
                .getInstance()
                .getI18n("TicketingAdminDialog.newCategory.title");
        tabDialog = new TabDialog(0, title,
                new DetailedCategoryPanel(null, -1));
        tabDialog.showDialog();
    }

    /**
     * Operation code 1 marks an edit of the row selected in the main table; the panel starts from
     * that TicketCategory and its row index.
     */
    protected void actionForUpdateButtonPressed(AWTEvent e) {
        String title = I18n
                .getInstance()
                .getI18n("TicketingAdminDialog.editCategory.title");
        tabDialog = new TabDialog(1, title,
                new DetailedCategoryPanel(
                        mainTableKeyListener.getSelectedInstance(),
                        mainTableKeyListener.getSelectedIndex()));
        tabDialog.showDialog();
    }

    /**
     * Asks for confirmation, deletes the selected category through the facade, then sets the
     * selection to the listener's selected index. Service errors are shown to the user instead of
     * being thrown.
     */
    protected void actionForDeleteButtonPressed(AWTEvent e) {
        try {
            Object[] options = { I18nCommon.OK.getString(),
                    I18nCommon.CANCEL.getString(), };
            int selectedValue = JOptionPaneMultiLine
                    .showOptionDialog(
                            this,
                            I18n.getInstance()
                                    .getI18n(
                                            "TicketingAdminDialog.deleteCategory.warningMessage"),
                            I18n.getInstance()
                                    .getI18n(
                                            "TicketingAdminDialog.deleteCategory.title"),
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, options,
                            options[0]);
            // Index 0 is the OK option; Cancel or closing the dialog returns another value, so
            // only OK carries on with the delete.
            if (selectedValue != 0) /* "Cancel" is pressed or the dialog is closed */
            {
                return;
            }

            TicketingServiceFacade ticketingFacade = tabContext
                    .getAppBusinessModel()
                    .getSite(tabContext.getCurrentSite())
                    .getTicketingServiceFacade();

            ticketingFacade
                    .deleteTicketCategory((TicketCategory) mainTableKeyListener
                            .getSelectedInstance());

            /* switching to next select row */
            table.getSelectionModel().setSelectionInterval(
                    mainTableKeyListener.getSelectedIndex(),
                    mainTableKeyListener.getSelectedIndex());
        } catch (ServiceException ex) {
            tabContext.showError(ex);
        }
    }

    /**
     * Completes the TabDialog. Operation 0 sends a new TicketCategory built from the panel to
     * addNewTicketCategory. Operation 1 copies the panel's name, description and field list onto
     * the selected instance and sends it to updateTicketCategory. When the edit renamed, retyped
     * or deleted existing fields the user must confirm first; declining reloads the category from
     * the service and copies the stored values onto the selected instance in place of the
     * dialog's.
     */
    protected void tabDialogOkButtonIsPressed(int operation, CellPanel panel) {
        try {
            switch (operation) {

            case 0:
                // The field list comes from DynamicList, so any field added in the dialog has left
                // the list with tab orders numbered from 1.
                TicketCategory category = new TicketCategory();
                category.setName(((CategoryPanel) tabDialog.getPanel())
                        .getName());
                category.setDescription(((CategoryPanel) tabDialog.getPanel())
                        .getDescription());
                category.setFieldList(((CategoryPanel) tabDialog.getPanel())
                        .getFieldList());
                TicketingServiceFacade ticketingFacade = tabContext
                        .getAppBusinessModel()
                        .getSite(tabContext.getCurrentSite())
                        .getTicketingServiceFacade();
                category = ticketingFacade.addNewTicketCategory(category);
                break;

            case 1:
                // Only renames, large-flag changes and deletions of existing fields set this flag;
                // description edits, added fields and reordering go straight to the plain update
                // branch below.
                if (((DetailedCategoryPanel) tabDialog.cellPanel)
                        .fieldsUpdatedOrDeleted()) {

                    int option = JOptionPaneMultiLine
                            .showConfirmDialog(
                                    this,
                                    I18n.getInstance()
                                            .getI18n(
                                                    "TicketingAdminDialog.updateCategoryField.warning.message"),
                                    I18nCommon.WARNING.getString(),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE);

                    // 0 is the Yes option of the YES_NO dialog; any other result takes the reload
                    // branch.
                    if (0 == option) {
                        mainTableKeyListener
                                .getSelectedInstance()
                                .setName(tabDialog.getPanel().getName());
                        mainTableKeyListener
                                .getSelectedInstance()
                                .setDescription(
                                        ((CategoryPanel) tabDialog.getPanel())
                                                .getDescription());
                        ((TicketCategory) mainTableKeyListener
                                .getSelectedInstance()).setFieldList(
                                ((DetailedCategoryPanel) tabDialog.getPanel())
                                        .getFieldList());

                        // ticketingFacade was declared under case 0, but its scope covers the
                        // whole switch block, so this branch must assign it before use.
                        ticketingFacade = tabContext.getAppBusinessModel()
                                .getSite(tabContext.getCurrentSite())
                                .getTicketingServiceFacade();

                        // update the fields
                        ((CategoryTableKeyListener) mainTableKeyListener)
                                .updateFieldsForSelectedInstance();
                        // The fields table was refilled just above, before this call, so it shows
                        // the new list even if the service throws.
                        ticketingFacade
                                .updateTicketCategory((TicketCategory) mainTableKeyListener
                                        .getSelectedInstance());
                    } else {
                        // Reloads the category by id and copies its name, description and field
                        // list onto the selected instance, so the row shows the stored values
                        // instead of the dialog's.
                        TicketingServiceFacade object = tabContext
                                .getAppBusinessModel()
                                .getSite(tabContext.getCurrentSite())
                                .getTicketingServiceFacade();
                        TicketCategory retrieveNewCategory = object
                                .getTicketCategoryFromIdReload(mainTableKeyListener
                                        .getSelectedInstance().getId());
                        mainTableKeyListener.getSelectedInstance().setName(
                                retrieveNewCategory.getName());
                        mainTableKeyListener.getSelectedInstance()
                                .setDescription(
                                        retrieveNewCategory.getDescription());
                        ((TicketCategory) mainTableKeyListener
                                .getSelectedInstance())
                                .setFieldList(retrieveNewCategory.getFields());

                        TicketCategory cat = (TicketCategory) mainTableKeyListener
                                .getSelectedInstance();
                    }

                } else {
                    // No existing field was renamed, retyped or deleted, so the edit is applied
                    // and saved without asking.
                    mainTableKeyListener
                            .getSelectedInstance()
                            .setName(tabDialog.getPanel().getName());
                    mainTableKeyListener
                            .getSelectedInstance()
                            .setDescription(
                                    ((CategoryPanel) tabDialog.getPanel())
                                            .getDescription());
                    ((TicketCategory) mainTableKeyListener
                            .getSelectedInstance()).setFieldList(
                            ((DetailedCategoryPanel) tabDialog.getPanel())
                                    .getFieldList());
                    ticketingFacade = tabContext.getAppBusinessModel()
                            .getSite(tabContext.getCurrentSite())
                            .getTicketingServiceFacade();

                    // update the fields
                    ((CategoryTableKeyListener) mainTableKeyListener)
                            .updateFieldsForSelectedInstance();

                    ticketingFacade
                            .updateTicketCategory((TicketCategory) mainTableKeyListener
                                    .getSelectedInstance());
                }

                /* switching to next select row */
                table.getSelectionModel().setSelectionInterval(
                        mainTableKeyListener.getSelectedIndex(),
                        mainTableKeyListener.getSelectedIndex());

                break;
            }

        } catch (ServiceException ex) {
            // A failed update leaves the copied values on the selected instance, since they were
            // set before the service call.
            tabContext.showError(ex);
        }
    }

    /**
     * Supplies the plain CategoryPanel, whose field list is a read-only JList, unlike the
     * DetailedCategoryPanel used by the create and edit dialogs.
     */
    protected CellPanel createCellPanel(TicketingConfigInstance configInstance,
            int row) {
        return new CategoryPanel(configInstance, row);
    }

    /**
     * Observer callback from the facade. Only the string "CATEGORY_CHANGE" triggers a reload, in
     * which rows are cleared, refetched and the table is told its data changed; other
     * notifications are ignored.
     */
    public void update(Observable observable, Object object) {
        if (object != null && "CATEGORY_CHANGE".equals(object)) {
            getDataModel().clearData();
            getCategoryListFromPersistentStore();
            getDataModel().fireTableDataChanged();
        }
    }

    /**
     * Shows a category's name and description on the left and its field names on the right.
     * fieldList is set before getFieldPanel runs, so a subclass overriding getFieldPanel can read
     * it.
     */
    class CategoryPanel extends CellPanel {
        protected JTextArea description;
        protected List fieldList;

        public CategoryPanel(TicketingConfigInstance configInstance, int row) {
            super(configInstance, row);
            // A null instance, as in the create dialog, gives an empty description and a new empty
            // field list.
            TicketCategory category = (TicketCategory) configInstance;
            String objectDescription = ((category == null) ? new String("")
                    : category.getDescription());
            fieldList = (category == null) ? new ArrayList() : category
                    .getFields();

            setLayout(new GridBagLayout());

            JPanel catPanel = new JPanel();
            catPanel.setLayout(new GridBagLayout());
            Insets insets = new Insets(1, 1, 1, 1);
            JLabel label = null;

            label = new JLabel(I18n.getInstance().getI18n(
                    "TicketingAdminDialog.categoryTab.category.name"));
            SwingUtils.addUsingConstraints(label, catPanel, 0, 0, 1, 1, 0.0,
                    0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0,
                    0, insets);
            // name is the text field inherited from CellPanel; its border is reused on the
            // description area so both inputs look alike.
            SwingUtils.addUsingConstraints(name, catPanel, 1, 0, 4, 1, 0.3,
                    0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    0, 0, insets);

            label = new JLabel(I18nCommon.DESCRIPTION.getString());
            SwingUtils.addUsingConstraints(label, catPanel, 0, 1, 1, 1, 0.0,
                    0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0,
                    0, insets);
            description = new JTextArea(objectDescription);
            description.setRows(3);
            description.setLineWrap(true);
            description.setWrapStyleWord(true);
            description.setBorder(name.getBorder());
            SwingUtils.addUsingConstraints(description, catPanel, 1, 1, 4, 0,
                    0.4, 0.4, GridBagConstraints.NORTHEAST,
                    GridBagConstraints.BOTH, 0, 0, insets);

            // Weights 0.8 and 0.2 give the category inputs most of the extra width and the field
            // panel the rest.
            SwingUtils.addUsingConstraints(catPanel, this, 0, 0, 1, 1, 0.8,
                    1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0,
                    insets);

            // getFieldPanel is called from this constructor, so an override runs before the
            // subclass's own field initialisers; DetailedCategoryPanel depends on this order.
            JPanel fieldPanel = getFieldPanel();
            SwingUtils.addUsingConstraints(fieldPanel, this, 1, 0, 1, 1, 0.2,
                    1.0, GridBagConstraints.NORTHEAST,
                    GridBagConstraints.BOTH, 0, 0, insets);

        }

        /**
         * Read-only list of field names. The prototype cell value of spaces sets the cell width
         * instead of measuring each name, and an empty or null fieldList yields an empty list.
         */
        protected JPanel getFieldPanel() {
            JPanel fieldPanel = new JPanel(new BorderLayout());
            JList jList = null;
            if (fieldList != null && fieldList.size() > 0) {
                String[] fieldName = new String[fieldList.size()];
                for (int i = 0; i < fieldList.size(); i++) {
                    TicketCustomField field = (TicketCustomField) fieldList
                            .get(i);
                    fieldName[i] = field.getName();
                }
                jList = new JList(fieldName);
            } else {
                jList = new JList();
            }
            jList.setPrototypeCellValue(new String(
                    "                                 "));
            JScrollPane scrollPane = new JScrollPane(jList);
            scrollPane.setPreferredSize(new Dimension(80, 100));
            scrollPane.setMinimumSize(new Dimension(80, 100));

            fieldPanel.add(scrollPane, BorderLayout.CENTER);
            return fieldPanel;
        }

        public String getDescription() {
            return description.getText();
        }

        public List getFieldList() {
            return this.fieldList;
        }
    }

    /**
     * Edit variant of CategoryPanel. Its field panel lets the user add, modify, delete and reorder
     * fields in a DynamicList, and it records whether any existing field was renamed, retyped or
     * deleted.
     */
    class DetailedCategoryPanel extends CategoryPanel {

        public DetailedCategoryPanel(
                TicketingConfigInstance configInstance,
                int row) {
            super(configInstance, row);
        }

        /**
         * Assigned inside getFieldPanel while the superclass constructor runs. It must keep no
         * initialiser, because one would run after the super constructor and overwrite the list
         * built there.
         */
        DynamicList dynamicFieldList;

        /**
         * Set only by deletions and by edits of existing fields that change name or large flag.
         * Its initialiser runs after the superclass constructor, which does not touch it.
         */
        private boolean bFieldsUpdatedOrDeleted = false;

        protected JPanel getFieldPanel() {
            JPanel fieldPanel = new JPanel(new BorderLayout());
            Insets insets = new Insets(1, 1, 1, 1);
            fieldPanel
                    .setBorder(BorderFactory.createLoweredBevelBorder());

            JPanel labelPanel = new JPanel(new GridBagLayout());
            JLabel customLabel = new JLabel(
                    I18n.getInstance()
                            .getI18n(
                                    "TicketingAdminDialog.categoryTab.customFieldsDialog.title"));
            SwingUtils.addUsingConstraints(customLabel, labelPanel, 0, 0, 1, 1,
                    0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, 0, 0, insets);
            fieldPanel.add(labelPanel, BorderLayout.NORTH);

            JPanel fieldButtonsPanel = new JPanel();
            fieldButtonsPanel.setLayout(new BoxLayout(fieldButtonsPanel,
                    BoxLayout.Y_AXIS));

            // Each button overrides getMaximumSize with an unbounded width, so the Y_AXIS
            // BoxLayout stretches all five buttons to the same column width while each keeps its
            // own height.
            JButton upButton = new JButton(new AbstractAction(
                    I18n.getInstance()
                            .getI18n(
                                    "TicketingAdminDialog.updateCategory.buttonLabel.moveUp"),
                    null) {
                public void actionPerformed(ActionEvent e) {
                    actionForDetailPanelUpButtonPressed();
                }
            }) {
                public Dimension getMaximumSize() {
                    int width = Short.MAX_VALUE;
                    int height = super.getMaximumSize().height;
                    return new Dimension(width, height);
                }
            };
            upButton.setToolTipText(I18n.getInstance().getI18n(
                    "TicketingAdminDialog.updateCategory.buttonTooltip.moveUp"));

            JButton downButton = new JButton(
                    new AbstractAction(
                            I18n.getInstance()
                                    .getI18n(
                                            "TicketingAdminDialog.updateCategory.buttonLabel.moveDown"),
                            null) {
                        public void actionPerformed(ActionEvent e) {
                            actionForDetailPanelDownButtonPressed();
                        }
                    }) {
                public Dimension getMaximumSize() {
                    int width = Short.MAX_VALUE;
                    int height = super.getMaximumSize().height;
                    return new Dimension(width, height);
                }
            };
            downButton.setToolTipText(I18n
                    .getInstance()
                    .getI18n(
                            "TicketingAdminDialog.updateCategory.buttonTooltip.moveDown"));

            JButton addButton = new JButton(new AbstractAction(
                    I18nCommon.ADD_ELLIPSES.getString(), null) {
                public void actionPerformed(ActionEvent e) {
                    // a category holds at most five fields
                    if (dynamicFieldList.getModel().getSize() < MAX_NUM_OF_CATEGORY_FIELDS) {
                        // A new field gets the id of the category selected in the main table when
                        // there is one. Passing the current size as index makes the dialog's
                        // result append to the list; for example, with three fields listed the new
                        // field lands at index 3.
                        TicketCustomField newFieldInstance = new TicketCustomField();

                        /*
                         * without a selected category the new field gets no
                         * category id
                         */
                        if (null != mainTableKeyListener.getSelectedInstance())
                            newFieldInstance
                                    .setCategoryId(mainTableKeyListener
                                            .getSelectedInstance().getId());

                        actionForDetailPanelUpdateButtonPressed(dynamicFieldList
                                .getModel().getSize(), newFieldInstance);
                    } else {
                        // At MAX_NUM_OF_CATEGORY_FIELDS the field dialog is not opened and only a
                        // message is shown.
                        JOptionPaneMultiLine
                                .showMessageDialog(
                                        parent,
                                        I18n.getInstance()
                                                .getI18n(
                                                        "TicketingAdminDialog.newCategoryField.errorMessage"),
                                        I18n.getInstance()
                                                .getI18n(
                                                        "TicketingAdminDialog.newCategoryField.title"),
                                        JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }) {
                public Dimension getMaximumSize() {
                    int width = Short.MAX_VALUE;
                    int height = super.getMaximumSize().height;
                    return new Dimension(width, height);
                }
            };
            addButton.setToolTipText(I18n.getInstance().getI18n(
                    "TicketingAdminDialog.updateCategory.buttonTooltip.addNew"));

            JButton deleteButton = new JButton(new AbstractAction(
                    I18nCommon.DELETE.getString(), null) {
                // getSelectedIndex is -1 with nothing selected, and the delete method returns on
                // that.
                public void actionPerformed(ActionEvent e) {
                    actionForDetailPanelDeleteButtonPressed(dynamicFieldList
                            .getSelectedIndex());

                }
            }) {
                public Dimension getMaximumSize() {
                    int width = Short.MAX_VALUE;
                    int height = super.getMaximumSize().height;
                    return new Dimension(width, height);
                }
            };
            deleteButton.setToolTipText(I18n.getInstance().getI18n(
                    "TicketingAdminDialog.updateCategory.buttonTooltip.delete"));

            JButton modifyButton = new JButton(
                    new AbstractAction(
                            I18n.getInstance()
                                    .getI18n(
                                            "TicketingAdminDialog.updateCategory.buttonLabel.modify"),
                            null) {
                        public void actionPerformed(ActionEvent e) {

                            // With no selection there is nothing to modify; otherwise the selected
                            // field and its index go to the same dialog that the Add button opens.
                            Object obj = dynamicFieldList.getSelectedObject();
                            if (null == obj)
                                return;

                            TicketCustomField fieldInstance = (TicketCustomField) obj;
                            actionForDetailPanelUpdateButtonPressed(dynamicFieldList
                                    .getSelectedIndex(), fieldInstance);
                        }
                    }) {
                public Dimension getMaximumSize() {
                    int width = Short.MAX_VALUE;
                    int height = super.getMaximumSize().height;
                    return new Dimension(width, height);
                }
            };

            // Buttons stack from top to bottom in this order in the east column.
            fieldButtonsPanel.add(addButton);
            fieldButtonsPanel.add(modifyButton);
            fieldButtonsPanel.add(deleteButton);
            fieldButtonsPanel.add(upButton);
            fieldButtonsPanel.add(downButton);

            fieldPanel.add(fieldButtonsPanel, BorderLayout.EAST);

            JPanel fieldListPanel = new JPanel(new BorderLayout());
            fieldListPanel.setBorder(BorderFactory
                    .createEtchedBorder());

            // DynamicList copies the category's field references into its own list, so adding,
            // removing and reordering here leave fieldList untouched until OK applies
            // getFieldList.
            dynamicFieldList = new DynamicList(fieldList);
            // The prototype sets the cell width from this string rather than from the field names.
            dynamicFieldList.setPrototypeCellValue(new String(
                    "                  "));
            dynamicFieldList
                    .setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
            JScrollPane scrollPane = new JScrollPane(dynamicFieldList);
            scrollPane.setPreferredSize(new Dimension(100, 100));
            scrollPane.setMinimumSize(new Dimension(100, 100));
            scrollPane.setWheelScrollingEnabled(true);
            fieldListPanel.add(scrollPane, BorderLayout.CENTER);

            // A double-click opens the same edit dialog as Modify; with nothing selected it does
            // nothing.
            MouseListener mouseListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        DynamicList list = (DynamicList) e.getSource();
                        Object obj = list.getSelectedObject();
                        if (null == obj)
                            return;

                        TicketCustomField fieldInstance = (TicketCustomField) obj;

                        actionForDetailPanelUpdateButtonPressed(
                                dynamicFieldList.getSelectedIndex(),
                                fieldInstance);
                    }
                }

            };
            dynamicFieldList.addMouseListener(mouseListener);

            fieldPanel.add(fieldListPanel, BorderLayout.CENTER);
            return fieldPanel;
        }

        public String getDescription() {
            return description.getText();
        }

        /**
         * Returns DynamicList's working list, not the fieldList passed in, so the OK handler
         * receives the edited order and contents.
         */
        public List getFieldList() {
            return dynamicFieldList.getDataList();
        }

        /**
         * Moves the selected field one place up and keeps it selected; index 0 (the top) or -1 (no
         * selection) returns. Example: fields A, B, C with C selected become A, C, B, tab orders
         * are renumbered 1, 2, 3, and index 1 is selected.
         */
        public void actionForDetailPanelUpButtonPressed() {
            int index = dynamicFieldList.getSelectionModel()
                    .getMinSelectionIndex();
            if (index <= 0)
                return;

            dynamicFieldList.changeOrder(index, index - 1);
            dynamicFieldList.setSelectedIndex(index - 1);
        }

        public void actionForDetailPanelDownButtonPressed() {
            int index = dynamicFieldList.getSelectionModel()
                    .getMinSelectionIndex();
            // The last row cannot move down, and with no selection the index is -1, so nothing
            // moves.
            if (index < 0 || index >= dynamicFieldList.getModel().getSize() - 1)
                return;

            dynamicFieldList.changeOrder(index, index + 1);
            dynamicFieldList.setSelectedIndex(index + 1);
        }

        /**
         * Opens the field dialog for the field at index, where an index equal to the list size
         * means a new field. A blank name marks the field as new. StandardDialog receives a
         * CustomFieldDisplayDialogVerifier over this list to check the typed name.
         */
        public void actionForDetailPanelUpdateButtonPressed(
                int index,
                TicketCustomField fieldInstance) {
            try {


                boolean bNewField = StringUtil.isNullOrEmpty(fieldInstance
                        .getName());

                CustomFieldPanel customFieldPanel = new CustomFieldPanel(
                        fieldInstance, index);
                StandardDialog dialog = StandardDialog
                        .createOkCancel(parent, customFieldPanel,
                                new CustomFieldDisplayDialogVerifier(dynamicFieldList));
                dialog.setTitle(I18n
                        .getInstance()
                        .getI18n(
                                "TicketingAdminDialog.categoryTab.field.dialog.title"));
                dialog.setLocationRelativeTo(parent);

                int selectedOption = dialog.showDialog();

                // The code treats result 1 as OK; any other result leaves the list unchanged.
                if (selectedOption == 1) {

                    if (!bNewField) {
                        // Only existing fields can set the flag. fieldUpdated must be asked before
                        // getUpdatedField, because that call writes the edited values into the
                        // panel's copy, after which the comparison would find no difference.
                        if (customFieldPanel.fieldUpdated())
                            bFieldsUpdatedOrDeleted = true;
                    }

                    // The returned object is the panel's copy, so the list entry is replaced by a
                    // new object instead of the old field being changed in place.
                    TicketCustomField object = customFieldPanel
                            .getUpdatedField();
                    dynamicFieldList.updateSelectedObject(index, object);
                }
            } catch (IllegalArgumentException e) {
                // thrown by CustomFieldPanel for a missing field
            }
        }

        /**
         * Removes a field after a Yes confirmation and records the deletion, which makes the OK
         * handler ask before saving. Out-of-range indexes, including -1, return without asking.
         */
        public void actionForDetailPanelDeleteButtonPressed(int index) {
            if (index < 0 || index >= dynamicFieldList.getModel().getSize())
                return;
            int selectedOption = JOptionPaneMultiLine
                    .showConfirmDialog(
                            this,
                            I18n.getInstance()
                                    .getI18n(
                                            "TicketingAdminDialog.deleteCategoryField.warningMessage"),
                            I18n.getInstance()
                                    .getI18n(
                                            "TicketingAdminDialog.deleteCategoryField.title"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

            // 0 is Yes; any other answer keeps the field.
            if (0 != selectedOption) {
                return;
            }

            dynamicFieldList.remove(index);
            bFieldsUpdatedOrDeleted = true;
        }

        public boolean fieldsUpdatedOrDeleted() {
            return bFieldsUpdatedOrDeleted;
        }

    }

    ;

    /**
     * JList that keeps the TicketCustomField objects in dataList and only their names in a
     * DynamicListModel. Each mutator changes both at the same index, so model position i names
     * dataList element i, and then renumbers tab orders.
     */
    class DynamicList extends JList {
        List dataList = new ArrayList();

        /**
         * Copies the element references, so changes to the list's structure stay here; the
         * TicketCustomField objects are the caller's own, so updateTabOrder's renumbering reaches
         * them too.
         */
        public DynamicList(List data) {
            super();
            for (Object item : data) {
                this.dataList.add(item);
            }

            populateJList();
        }

        /**
         * Rebuilds the display model from the field names; with no data the array stays null and
         * DynamicListModel starts empty.
         */
        protected void populateJList() {
            String[] fieldName = null;
            if (dataList != null && dataList.size() > 0) {
                fieldName = new String[dataList.size()];
                for (int i = 0; i < dataList.size(); i++) {
                    TicketCustomField field = (TicketCustomField) dataList
                            .get(i);
                    fieldName[i] = field.getName();
                }
            }
            setModel(new DynamicListModel(fieldName));
        }

        /**
         * Returns the field at the selected index, or null when nothing is selected or the index
         * lies past dataList.
         */
        protected Object getSelectedObject() {
            int index = this.getSelectedIndex();
            if (index >= 0 && index < dataList.size())
                return dataList.get(index);

            return null;
        }

        /**
         * An index equal to the current size appends, an index inside the list replaces, and any
         * other index changes nothing; the model applies the same rule so both stay aligned. obj
         * must be a TicketCustomField, since its name is what the model shows.
         */
        public void updateSelectedObject(int index, Object obj) {
            if (index == dataList.size())
                dataList.add(obj);
            else if (index >= 0 && index < dataList.size())
                dataList.set(index, obj);

            updateTabOrder();

            ((DynamicListModel) getModel()).updateSelectedObject(index,
                    ((TicketCustomField) obj).getName());
        }

        /**
         * Moves an entry by removing it and inserting it at newPosition, in dataList and then in
         * the model; both positions must be valid. Example: A, B, C with changeOrder(0, 1) gives
         * B, A, C.
         */
        public void changeOrder(int oldPosition, int newPosition) {
            if (null == dataList)
                return;

            Object obj = dataList.get(oldPosition);
            dataList.remove(oldPosition);
            dataList.add(newPosition, obj);

            updateTabOrder();

            ((DynamicListModel) getModel()).changeOrder(oldPosition,
                    newPosition);
        }

        /**
         * An out-of-range index leaves dataList alone, and the model's own remove checks its
         * bounds as well.
         */
        public void remove(int index) {
            if (index >= 0 && index < dataList.size()) {
                dataList.remove(index);
                updateTabOrder();
            }
            ((DynamicListModel) getModel()).remove(index);
        }

        /**
         * Removes the first element equal to obj, by way of the index-based remove.
         */
        public void remove(Object obj) {
            if (null != dataList && dataList.contains(obj))
                remove(dataList.indexOf(obj));
        }

        /**
         * Numbers fields from 1 in list order, so three fields get tab orders 1, 2 and 3; each
         * mutator calls it so that tab order follows display order.
         */
        protected void updateTabOrder() {
            int tabOrder = 1;
            for (Object item : dataList) {
                TicketCustomField field = (TicketCustomField) item;
                field.setTabOrder(tabOrder++);
            }
        }

        protected List getDataList() {
            return dataList;
        }

        /**
         * Index of the first field whose name equals the given string exactly, with case and
         * spaces counting, or -1. The verifier uses it to find duplicate names.
         */
        public int containsNameinList(String obj) {

            Iterator iter = dataList.iterator();
            for (int i = 0; i < dataList.size() && iter.hasNext(); i++) {
                Object item = iter.next();
                TicketCustomField field = (TicketCustomField) item;
                if (field.getName().equals(obj))
                    return i;
            }
            return -1;

        }
    }

    ;

    /**
     * Display model holding the field names in a Vector. update fires a contents-changed event
     * from 0 to getSize(), so the JList repaints all rows after a change.
     */
    class DynamicListModel extends AbstractListModel {
        public Vector displayList = new Vector();

        public DynamicListModel(Object[] listData) {
            if (null != listData) {
                for (Object newItem : listData) {
                    this.displayList.add(newItem);
                }
            }
        }

        private void update() {
            super.fireContentsChanged(this, 0, getSize());
        }

        /**
         * Same remove-then-insert move as DynamicList.changeOrder, followed by a repaint event.
         */
        public void changeOrder(int oldPosition, int newPosition) {
            if (null == displayList)
                return;

            Object obj = displayList.get(oldPosition);
            displayList.remove(oldPosition);
            displayList.add(newPosition, obj);
            update();
        }

        public int getSize() {
            return displayList.size();
        }

        public Object getElementAt(int index) {
            if (displayList == null)
                update();
            return displayList.elementAt(index);
        }

        public void remove(int index) {
            if (index < 0 || index >= displayList.size())
                return;
            displayList.remove(index);
            update();
        }

        public void remove(Object obj) {
            if (obj != null && displayList.contains(obj)) {
                displayList.remove(displayList.indexOf(obj));
            }
        }

        /**
         * Replaces inside the list, appends at an index equal to the size and ignores any other
         * index; the change event fires in every case.
         */
        public void updateSelectedObject(int index, Object obj) {
            if (index >= 0 && index < displayList.size())
                displayList.set(index, obj);
            else if (index == displayList.size())
                displayList.add(obj);

            update();
        }
    }

    ;

    // This class will also serve for editing
    public class CustomFieldPanel extends JPanel {
        protected JTextField name = new JTextField();
        protected JTextArea description = new JTextArea();
        protected JCheckBox isVeryLarge = new JCheckBox(
                I18n.getInstance().getI18n(
                        "TicketingAdminDialog.categoryTab.field.isALarge"),
                false);
        /**
         * Working copy that this panel edits; the panel only reads the field object passed in and
         * never writes to it.
         */
        protected TicketCustomField fieldInstance = null;

        /**
         * Index of the edited field in the DynamicList, or the list size for a new field; the
         * verifier uses it to let a field keep its own name.
         */
        protected int rowFrom;

        /**
         * Rejects a null field with IllegalArgumentException, which the update handler catches.
         * The copy carries name, description, id and large flag; DynamicList assigns the tab order
         * once the copy is stored.
         */
        public CustomFieldPanel(TicketCustomField fieldInstance, int rowFrom) {
            super(new GridBagLayout());
            if (null == fieldInstance) {
                throw new IllegalArgumentException();
            }

            this.fieldInstance = new TicketCustomField();
            this.fieldInstance.setName(fieldInstance.getName());
            this.fieldInstance.setDescription(fieldInstance.getDescription());
            this.fieldInstance.setId(fieldInstance.getId());
            this.fieldInstance.setIsVeryLarge(fieldInstance.isVeryLarge());

            this.rowFrom = rowFrom;

            // The name and the large-field check box share the first row, and the description area
            // spans the second.
            setPreferredSize(new Dimension(500, 100));
            Insets insets = new Insets(1, 1, 1, 1);
            JLabel label = null;

            label = new JLabel(I18n.getInstance().getI18n(
                    "TicketingAdminDialog.categoryTab.field.name"));
            SwingUtils.addUsingConstraints(label, this, 0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0,
                    insets);
            name.setText((null == fieldInstance) ? "" : fieldInstance.getName());
            SwingUtils.addUsingConstraints(name, this, 1, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0,
                    0, insets);

            isVeryLarge
                    .setSelected((null == fieldInstance) ? false : fieldInstance
                            .isVeryLarge());
            SwingUtils.addUsingConstraints(isVeryLarge, this, 2, 0, 1, 1, 1.0,
                    1.0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, 0, 0, insets);

            label = new JLabel(
                    I18n.getInstance()
                            .getI18n(
                                    "TicketingAdminDialog.categoryTab.field.description"));
            SwingUtils.addUsingConstraints(label, this, 0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0,
                    insets);
            description
                    .setText((null == fieldInstance) ? "" : fieldInstance
                            .getDescription());
            description.setRows(3);
            description.setLineWrap(true);
            description.setWrapStyleWord(true);
            JScrollPane scrollPane = new JScrollPane(description);
            scrollPane.setPreferredSize(new Dimension(300, 60));
            SwingUtils.addUsingConstraints(scrollPane, this, 1, 1, 4, 1, 1.0,
                    1.0, GridBagConstraints.EAST,
                    GridBagConstraints.BOTH, 0, 0, insets);
        }

        /**
         * Writes the current inputs into the working copy and returns that same object on every
         * call.
         */
        public TicketCustomField getUpdatedField() {
            fieldInstance.setName(name.getText());
            fieldInstance.setDescription(description.getText());
            fieldInstance.setIsVeryLarge(isVeryLarge.isSelected());
            return fieldInstance;
        }

        /**
         * Overrides Component.getName to return the typed name, which the verifier reads.
         */
        public String getName() {
            return name.getText();
        }

        public int getRowFrom() {
            return rowFrom;
        }

        /**
         * True when the typed name or the large check box differs from the copy; description edits
         * do not count. Meaningful only before getUpdatedField overwrites the copy, and it calls
         * equals on the copy's name, which the caller keeps non-null by checking bNewField first.
         */
        public boolean fieldUpdated() {
            return (!fieldInstance.getName().equals(name.getText()) ||
                    fieldInstance.isVeryLarge() != isVeryLarge.isSelected());
        }

    }

    ;

    /**
     * InputVerifier for the field dialog. Only a CustomFieldPanel is checked: a blank or duplicate
     * name shows a warning and returns false, and any other component passes.
     */
    class CustomFieldDisplayDialogVerifier extends InputVerifier {

        DynamicList currentList;

        public CustomFieldDisplayDialogVerifier(DynamicList list) {
            this.currentList = list;
        }

        public boolean verify(JComponent input) {
            String message;
            if (input instanceof CustomFieldPanel) {
                if ((message = verifyFieldNameInCurrentList(
                        ((CustomFieldPanel) input).getName(),
                        ((CustomFieldPanel) input).getRowFrom())) != null) {

                    JOptionPaneMultiLine
                            .showMessageDialog(
                                    parent,
                                    message,
                                    I18n.getInstance()
                                            .getI18n(
                                                    "TicketingAdminDialog.warning.msg.edit.warning.title"),
                                    JOptionPane.WARNING_MESSAGE);

                    return false;
                }
            }

            return true;

        }

        /**
         * Returns null when the name is usable, otherwise a message. Blank means null or
         * whitespace only. A match at another index is a duplicate; a match at the field's own
         * index is allowed. Example: with list Phone, Email, renaming index 1 to Phone finds index
         * 0 and fails, keeping Phone at index 0 passes, and a new field at index 2 named Phone
         * fails.
         */
        public String verifyFieldNameInCurrentList(Object newValue, int index) {
            if (newValue != null && !newValue.toString().trim().equals("")) {
                int equalIndex = currentList
                        .containsNameinList((String) newValue);
                if (equalIndex != -1 && equalIndex != index) {
                    // The message is the name in double quotes, a space, then the localized
                    // already-used text.
                    StringBuffer sb = new StringBuffer("\"");
                    sb.append(newValue);
                    sb.append("\" ");
                    sb
                            .append(I18n
                                    .getInstance()
                                    .getI18n(
                                            "TicketingAdminDialog.warning.msg.nameAlreadyUsed"));
                    return sb.toString();
                }
            } else {
                return I18n
                        .getInstance()
                        .getI18n("TicketingAdminDialog.warning.msg.nameIsBlank");
            }
            return null;
        }

        /**
         * Same blank and duplicate rules, but checked against the fields table model's name
         * column, skipping row rowFrom, instead of the dialog's DynamicList.
         */
        public String verifyFieldNameWithoutError(Object newValue, int rowFrom) {
            if (newValue != null && !newValue.toString().trim().equals("")) {

                TicketingConfigInstance configInstance = getFieldsDataModel()
                        .getConfigFromColumnMatchingExceptSpecifiedRow(
                                getFieldsDataModel().getNameIndexOfTable(),
                                newValue, rowFrom);

                if (configInstance != null) {
                    StringBuffer sb = new StringBuffer("\"");
                    sb.append(newValue);
                    sb.append("\" ");
                    sb
                            .append(I18n
                                    .getInstance()
                                    .getI18n(
                                            "TicketingAdminDialog.warning.msg.nameAlreadyUsed"));
                    return sb.toString();
                }
            } else {
                return I18n
                        .getInstance()
                        .getI18n("TicketingAdminDialog.warning.msg.nameIsBlank");
            }

            return null;
        }
    }

    ;

    /**
     * Builds a TicketCategory from flat values. The field arrays are parallel and read up to
     * fldId.length, so every other fld array must be at least that long. A null or empty fldId
     * leaves the field list as a new instance has it. Example: two ids give two TicketCustomField
     * records, with tab orders taken from fldTabOrder.
     */
    public TicketCategory createNewCategoryInstance(
            String id,
            String name,
            String description,
            boolean isStock,
            String[] fldId,
            String[] fldName,
            String[] fldDesc,
            int[] fldTabOrder,
            boolean[] fldIsLarge) {
        TicketCategory category = getDataModel().getNewConfigInstance();
        category.setId(id);
        category.setName(name);
        category.setDescription(description);
        category.setIsStock(isStock);
        // fields
        if (fldId != null && fldId.length > 0) {
            List list = new ArrayList();
            TicketCustomField record = null;
            for (int i = 0; i < fldId.length; i++) {
                record = new TicketCustomField();
                record.setId(fldId[i]);
                record.setName(fldName[i]);
                record.setDescription(fldDesc[i]);
                record.setTabOrder(fldTabOrder[i]);
                record.setIsVeryLarge(fldIsLarge[i]);
                list.add(record);
            }
            category.setFieldList(list);
        }
        return category;
    }

    /**
     * Model for the main category table; it maps the column indexes above to TicketCategory
     * properties and supplies the category delete texts.
     */
    class CategoryTableModel extends TicketingConfigInstanceTableModel {
        public CategoryTableModel() {
            super();
        }

        public String[] getNames() {
            return names;
        }

        public int getIdIndexOfTable() {
            return ID_INDEX;
        }

        public int getNameIndexOfTable() {
            return NAME_INDEX;
        }

        public boolean[] getIsColumnVisible() {
            return isColumnVisible;
        }

        /**
         * The name cell of a stock category is read-only, and a null stock value counts as not
         * stock. Other cells follow the inherited rule.
         */
        public boolean isCellEditable(int row, int column) {
            if (column == NAME_INDEX
                    && getValueAt(row, IS_STOCK_INDEX) != null
                    && ((Boolean) getValueAt(row, IS_STOCK_INDEX))
                    .booleanValue()) {
                // the name of stock category cannot be modified.
                return false;
            }
            return super.isCellEditable(row, column);
        }

        /**
         * The stock flag is boxed as a Boolean for the table; an unknown column gives null.
         */
        public Object getColumnObject(TicketingConfigInstance configInstance, int col) {
            Object column = null;
            switch (col) {
            case ID_INDEX:
                column = configInstance.getId();
                break;
            case IS_STOCK_INDEX:
                column = new Boolean(configInstance.isStock());
                break;
            case NAME_INDEX:
                column = configInstance.getName();
                break;
            case DESCRIPTION_INDEX:
                column = configInstance.getDescription();
                break;
            case FIELD_LIST_INDEX:
                column = ((TicketCategory) configInstance).getFields();
                break;
            }
            return column;
        }

        /**
         * A null stock value is stored as false; FIELD_LIST_INDEX expects a TicketCategory
         * instance.
         */
        public void setColumnObject(
                TicketingConfigInstance configInstance,
                int col,
                Object column) {
            switch (col) {
            case ID_INDEX:
                configInstance.setId((String) column);
                break;
            case IS_STOCK_INDEX:
                configInstance
                        .setIsStock((column == null) ? false
                                : ((Boolean) column).booleanValue());
                break;
            case NAME_INDEX:
                configInstance.setName((String) column);
                break;
            case DESCRIPTION_INDEX:
                configInstance.setDescription((String) column);
                break;
            case FIELD_LIST_INDEX:
                ((TicketCategory) configInstance).setFieldList((List) column);
                break;
            }

        }

        protected String getDeleteNotProcessedInfoTitle() {
            return I18n.getInstance().getI18n(
                    "TicketingAdminDialog.deleteCategory.title");
        }

        protected String getDeleteNotProcessedInfoText() {
            return I18n
                    .getInstance()
                    .getI18n(
                            "TicketingAdminDialog.categoryTab.stockCateogryCannotBeDeleted");
        }

        protected String getDeleteWarningTitle() {
            return I18n.getInstance().getI18n(
                    "TicketingAdminDialog.deleteCategory.title");
        }

        protected String getDeleteWarningText() {
            return I18n
                    .getInstance()
                    .getI18n(
                            "TicketingAdminDialog.deleteCategory.warningMessage");
        }

        public TicketCategory getNewConfigInstance() {
            return new TicketCategory();
        }

        /**
         * When the removed row was the selected one, the fields table is cleared so it no longer
         * lists that category's fields.
         */
        public TicketingConfigInstance removeData(int row) {
            TicketCategory category = (TicketCategory) super.removeData(row);
            if (row == mainTableKeyListener.getSelectedIndex()) {
                getFieldsDataModel().clearData();
            }
            return category;

        }

    }

    ;

    /**
     * Main-table listener that keeps the fields table in step with the selected category and edits
     * that category's field list on behalf of FieldsTableModel.
     */
    class CategoryTableKeyListener extends
            ConfigInstanceTableKeyListener {
        public CategoryTableKeyListener(
                JTable table,
                TicketingConfigInstanceTableModel tabelModelListeningTo) {
            super(table, tabelModelListeningTo);
        }

        /**
         * Runs the inherited handling first and then refills the fields table from
         * selectedInstance, so the table reflects whatever selection that handling leaves.
         */
        public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            updateFieldsForSelectedInstance();
        }

        /**
         * Clears the fields model and adds each field of the selected category in list order; a
         * null field list leaves the table empty.
         */
        public void updateFieldsForSelectedInstance() {
            getFieldsDataModel().clearData();

            TicketCategory category = (TicketCategory) selectedInstance;
            List instanceList = category.getFields();

            if (instanceList != null) {
                TicketCustomField field = null;
                for (int i = 0; i < instanceList.size(); i++) {
                    field = (TicketCustomField) instanceList.get(i);
                    getFieldsDataModel().addDataFromConfig(field);
                }
            }
        }

        /**
         * Appends a field unless the category already holds MAX_NUM_OF_CATEGORY_FIELDS, creating
         * the list when absent, and marks the selected row for an update on save. At the cap
         * nothing is added or marked.
         */
        public void addFieldToSelectedCategory(TicketCustomField field) {
            TicketCategory category = (TicketCategory) selectedInstance;
            List instanceList = category.getFields();
            if (instanceList != null) {
                if (instanceList.size() >= MAX_NUM_OF_CATEGORY_FIELDS) {
                    return;
                }
            } else {
                instanceList = new ArrayList(MAX_NUM_OF_CATEGORY_FIELDS);
                category.setFieldList(instanceList);
            }
            instanceList.add(field);
            tableModelListeningTo.markRowToBePersisted(selectedIndex, UI_ACTION_UPDATE);
        }

        /**
         * Removes matching fields from the selected category: ids decide when both are non-null
         * and equal, otherwise names are compared. Each removal marks the selected row for an
         * update; a null list returns at once.
         */
        public void removeFieldFromSelectedCategory(TicketCustomField field) {
            TicketCategory category = (TicketCategory) selectedInstance;
            List instanceList = category.getFields();
            if (instanceList == null) {
                return;
            }
            TicketCustomField anField = null;
            for (int i = 0; i < instanceList.size(); i++) {
                anField = (TicketCustomField) instanceList.get(i);
                if (field.getId() != null && anField.getId() != null &&
                        field.getId().equals(anField.getId())) {
                    instanceList.remove(i);
                } else {
                    if (field.getName() != null && anField.getName() != null &&
                            field.getName().equals(anField.getName())) {
                        instanceList.remove(i);
                    } else {
                        continue;
                    }
                }
                tableModelListeningTo.markRowToBePersisted(selectedIndex, UI_ACTION_UPDATE);
            }
        }

        /**
         * True when the selected row is the table's last row, which this code treats as the
         * new-record placeholder. Example: with four rows, index 3 selected gives true.
         */
        public boolean isSelectedRowNewRecordPlaceHolder() {
            return (selectedIndex + 1 == tableModelListeningTo.getRowCount());
        }
    }

    ;

    public FieldsTableModel getFieldsDataModel() {
        if (fieldsDataModel == null) {
            fieldsDataModel = new FieldsTableModel();
        }
        return fieldsDataModel;
    }

    /**
     * Model for the fields of the selected category; removals also reach the category's own list
     * through the main-table listener.
     */
    class FieldsTableModel extends
            TicketingConfigInstanceTableModel {
        public FieldsTableModel() {
            super();
        }

        public String[] getNames() {
            return fieldNames;
        }

        public boolean[] getIsColumnVisible() {
            return isFieldColumnVisible;
        }

        public int getIdIndexOfTable() {
            return FIELD_ID_INDEX;
        }

        public int getNameIndexOfTable() {
            return FIELD_NAME_INDEX;
        }

        public boolean isCellEditable(int row, int column) {
            return super.isCellEditable(row, column);
        }

        public Object getColumnObject(TicketingConfigInstance configInstance, int col) {
            Object column = null;
            switch (col) {
            case FIELD_ID_INDEX:
                column = configInstance.getId();
                break;
            case FIELD_NAME_INDEX:
                column = configInstance.getName();
                break;
            case FIELD_DESCRIPTION_INDEX:
                column = configInstance.getDescription();
                break;
            case FIELD_IS_LARGE_INDEX:
                column = new Boolean(((TicketCustomField) configInstance)
                        .isVeryLarge());
                break;
            }
            return column;
        }

        public void setColumnObject(
                TicketingConfigInstance configInstance,
                int col,
                Object column) {
            switch (col) {
            case FIELD_ID_INDEX:
                configInstance.setId((String) column);
                break;
            case FIELD_NAME_INDEX:
                configInstance.setName((String) column);
                break;
            case FIELD_DESCRIPTION_INDEX:
                configInstance.setDescription((String) column);
                break;
            case FIELD_IS_LARGE_INDEX:
                ((TicketCustomField) configInstance)
                        .setIsVeryLarge((column == null) ? false
                                : ((Boolean) column).booleanValue());
                break;
            }
        }

        /** called when cell editing of table stopped */
        public void editingStopped(ChangeEvent e) {
            // Edits made while the main table's placeholder row is selected are undone by
            // resetting the edited row.
            if (((CategoryTableKeyListener) mainTableKeyListener)
                    .isSelectedRowNewRecordPlaceHolder()) {
                resetRow(cellEditTracker.getEditRow());
                return;
            }

            // A blank name typed into the last row's name cell also ends handling here.
            if (cellEditTracker.getEditRow() == getRowCount() - 1
                    && cellEditTracker.getEditColumn() == getNameIndexOfTable()) {
                Object source = e.getSource();
                if (source instanceof DefaultCellEditor) {
                    Object value = ((DefaultCellEditor) source)
                            .getCellEditorValue();
                    if (value instanceof String
                            && ((String) value).trim().equals("")) {
                        return;
                    }
                }
            }
        }

        protected String getDeleteNotProcessedInfoTitle() {
            return I18n.getInstance().getI18n(
                    "TicketingAdminDialog.deleteCategoryField.title");
        }

        protected String getDeleteNotProcessedInfoText() {
            return "";
        }

        protected String getDeleteWarningTitle() {
            return I18n.getInstance().getI18n(
                    "TicketingAdminDialog.deleteCategoryField.title");
        }

        protected String getDeleteWarningText() {
            return I18n
                    .getInstance()
                    .getI18n(
                            "TicketingAdminDialog.deleteCategoryField.warningMessage");
        }

        protected void postConfigInstanceDeletedProcess(TicketingConfigInstance field) {
        }

        /**
         * Removes the row from this model, then the same field from the selected category's list,
         * which also marks that category row for an update.
         */
        public TicketingConfigInstance removeData(int row) {
            /* here, configInstance is a field */
            TicketingConfigInstance configInstance = super.removeData(row);
            ((CategoryTableKeyListener) mainTableKeyListener)
                    .removeFieldFromSelectedCategory((TicketCustomField) configInstance);

            return configInstance;
        }

        public TicketCustomField getNewConfigInstance() {
            return new TicketCustomField();
        }

    }

    ;

    /**
     * Builds the fields table, hides the columns flagged invisible, sizes its scroll pane and
     * gives the large-field column a boolean renderer.
     */
    public JScrollPane createFieldsTable() {
        fieldsTable = new TicketingAdminTable(getFieldsDataModel()) {
            public Component prepareRenderer(
                    TableCellRenderer renderer,
                    int rowIndex,
                    int vColIndex) {
                // Each cell passes through RowHighlightColorHandler with its selected state, which
                // sets the fields table's row colouring.
                Component c = super.prepareRenderer(renderer, rowIndex,
                        vColIndex);
                RowHighlightColorHandler.configureRendererComponent(
                        fieldsTable,
                        this.isCellSelected(rowIndex, vColIndex),
                        rowIndex,
                        (JComponent) c);
                return c;
            }
        };
        fieldsTable.setRowSelectionAllowed(false);

        /* remove unnecessary columns */
        Vector columnToBeRemoved = new Vector();
        // Columns are collected first and removed afterwards, because removing while looping by
        // index would shift later columns into positions already visited and hide the wrong ones.
        for (int i = 0; i < getFieldsDataModel().getColumnCount(); i++) {
            if (!getFieldsDataModel().isDataColumnVisible(i)) {
                columnToBeRemoved
                        .add(fieldsTable.getColumnModel().getColumn(i));
            }
        }
        for (int i = 0; i < columnToBeRemoved.size(); i++) {
            fieldsTable.removeColumn((TableColumn) columnToBeRemoved
                    .elementAt(i));
        }

        JTableHeader tableHeader = fieldsTable.getTableHeader();
        tableHeader.setBorder(new EmptyBorder(5, 5, 5, 5));
        fieldsTable.setTableHeader(tableHeader);
        fieldsTable.setRowHeight(16);
        ContentController.updateTable(fieldsTable, tabContext);
        JScrollPane fieldsScrollPane = new JScrollPane(fieldsTable);

        JViewport viewPort = fieldsScrollPane.getViewport();
        viewPort.setBackground(Color.white);

        // The height is 112 pixels plus the header height, which at the 16-pixel row height set
        // above fits seven rows; the width keeps the viewport's current view width.
        Dimension originalViewportSize = viewPort.getViewSize();
        originalViewportSize.setSize(
                originalViewportSize.getWidth(),
                112 + tableHeader.getHeight());

        fieldsScrollPane.setPreferredSize(originalViewportSize);

        // Looked up by the same localized header string that fieldNames uses.
        TableColumn tableColumn = fieldsTable.getColumn(I18n.getInstance()
                .getI18n("TicketingAdminDialog.categoryTab.largeField"));
        tableColumn.setCellRenderer(booleanCellRenderer);

        fieldsTable.setShowGrid(false);

        return fieldsScrollPane;
    }

}
