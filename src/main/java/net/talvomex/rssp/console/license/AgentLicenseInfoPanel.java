/*
 * Swing panel that lists licenses from a shared SensorLicenseTableModel, shown through a
 * SortedTableModel wrapper in an EnhancedTable. It offers Add, Remove and retrieve-all buttons,
 * plus a right-click menu that saves one license file or shows its contacts. Each row action turns
 * the selected view row into a model index with getModelIndex, reads the License at that index and
 * hands it to the LicenseController, which does the remote work. The parent dialog is the owner of
 * every prompt and is cast to BlockableWindow for controller calls. Removal first asks for
 * confirmation over a FilterTableModel, which lists every row that shares the chosen license's id
 * or GUID, and all of those rows are then removed.
 */
package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.cml.LicenseInfo;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.License;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.KeyPopupMenu;
import net.talvomex.util.SortedTableModel;

public class AgentLicenseInfoPanel extends JPanel implements ListSelectionListener {
    protected EnhancedTable licenseTable;
    protected SensorLicenseTableModel licenseTableModel;
    private KeyPopupMenu popupMenu;
    protected JButton removeButton;
    protected JButton retrieveButton;
    /**
     * Owner for the prompts and dialogs shown here; every controller call casts it to
     * BlockableWindow, so any dialog stored here must implement that interface.
     */
    private JDialog parent;
    private net.talvomex.rssp.console.license.LicenseController licenseController;

    /**
     * init runs immediately and calls the controller, so the controller must be non-null; the
     * model is kept by reference and also filled through setLicenses.
     */
    public AgentLicenseInfoPanel(TabContext context, JDialog parent, LicenseController controller, SensorLicenseTableModel model) {
        this.parent = parent;
        this.licenseController = controller;
        this.licenseTableModel = model;
        init(context);
    }

    protected void init(TabContext tabContext) {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout(5, 5));
        this.licenseTable = this.createLicenseTable(tabContext);
        this.add((new TableScrollPane(this.licenseTable)).turnOffBorder(), "Center");
        this.add(this.licenseController.createLowerPanel(this.createButtons()), "South");
    }

    /**
     * The field is assigned before the popup menu is created because KeyPopupMenu receives
     * this.licenseTable; built in the other order, the menu would get the previous value of the
     * field.
     */
    protected EnhancedTable createLicenseTable(TabContext tabContext) {
        SortedTableModel model = new SortedTableModel(this.licenseTableModel);
        this.licenseTable = this.createTableView(model);
        model.addMouseListener(this.licenseTable);
        this.licenseTable.getSelectionModel().addListSelectionListener(this);
        this.licenseTable.addMouseListener(this.createPopupMenuTrigger());
        this.popupMenu = this.createPopupMenu(tabContext);
        ContentController.updateTable(this.licenseTable, this.licenseController.getWindowContext());
        return this.licenseTable;
    }

    private EnhancedTable createTableView(TableModel model) {
        EnhancedTable aLicenseTable = new EnhancedTable(model);
        // 4 is JTable.AUTO_RESIZE_ALL_COLUMNS, so a width change is spread over all columns.
        aLicenseTable.setAutoResizeMode(4);
        // The mode comes from the overridable getSelectionModel(), which is 0 (single selection)
        // here.
        aLicenseTable.setSelectionMode(this.getSelectionModel());
        TableColumnModel cmodel = aLicenseTable.getColumnModel();
        // Each column gets its own RowHighlightCellRenderer instance.
        for (int i = 0; i < model.getColumnCount(); i++) {
            cmodel.getColumn(i).setCellRenderer(new RowHighlightCellRenderer());
        }
        return aLicenseTable;
    }

    /**
     * Buttons are returned in the order add, remove, retrieve; indexes 1 and 2 are kept in fields
     * so valueChanged can toggle them.
     */
    private JButton[] createButtons() {
        Action add = new AbstractAction(I18nCommon.ADD.getString()) {
            public void actionPerformed(ActionEvent event) {
                LicenseFileChooser fileChooser = new LicenseFileChooser(AgentLicenseInfoPanel.this.licenseController.getWindowContext(), true);
                String title = I18n.getInstance().getI18n("LicenseInfoPanel.addLicenseDialogText");
                File licenseFile = fileChooser.chooseLicenseFile(title, new File(""));
                // Nothing happens unless a file was picked and its agreement accepted.
                if (fileChooser.fileChosenAndAgreementOKed()) {
                    // The controller is given a list of table models; here it holds only this
                    // panel's model.
                    List license = new ArrayList();
                    license.add(AgentLicenseInfoPanel.this.licenseTableModel);
                    try {
                        AgentLicenseInfoPanel.this.licenseController.createNewLicense(licenseFile.getAbsolutePath(), license, 0, "", (BlockableWindow) AgentLicenseInfoPanel.this.parent);
                        AgentLicenseInfoPanel.this.licenseTable.requestFocus();
                    } catch (IOException e) {
                        AgentLicenseInfoPanel.this.licenseController.showError(e);
                    } catch (ServiceException e) {
                        AgentLicenseInfoPanel.this.licenseController.showError(e);
                    }
                }
            }
        };
        Action remove = new AbstractAction(I18nCommon.REMOVE.getString()) {
            public void actionPerformed(ActionEvent event) {
                // getSelectedRow is a view index, and sorting may reorder rows, so it is mapped to
                // the model index before getRow. The Remove button is enabled only while a row is
                // selected, so the index is not negative when the action comes from that button.
                int selectedIndex = ((SortedTableModel) AgentLicenseInfoPanel.this.licenseTable.getModel()).getModelIndex(AgentLicenseInfoPanel.this.licenseTable.getSelectedRow());
                License license = (License) AgentLicenseInfoPanel.this.licenseTableModel.getRow(selectedIndex);
                List result = AgentLicenseInfoPanel.this.confirmDelete(AgentLicenseInfoPanel.this.parent, license);
                // confirmDelete returns an empty list on No or on close, so nothing is sent to the
                // controller.
                if (!result.isEmpty()) {
                    List removeList = new ArrayList();
                    // The list holds the model that the sorted wrapper delegates to, rather than
                    // the wrapper itself.
                    removeList.add(((SortedTableModel) AgentLicenseInfoPanel.this.licenseTable.getModel()).getDelegateModel());
                    try {
                        AgentLicenseInfoPanel.this.licenseController.removeLicense(result, removeList, 0, (BlockableWindow) AgentLicenseInfoPanel.this.parent);
                    } catch (ServiceException e) {
                        AgentLicenseInfoPanel.this.licenseController.showError(e);
                    }
                }
            }
        };
        Action retrieve = new AbstractAction(I18n.getInstance().getI18n("LicenseInfoPanel.GetLicenses")) {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setSelectedFile(new File(I18n.getInstance().getI18n("LicenseInfoPanel.defaultLicFilename")));
                // 0 is JFileChooser.APPROVE_OPTION; a cancelled chooser does nothing.
                if (chooser.showDialog(AgentLicenseInfoPanel.this.getTopLevelAncestor(), I18nCommon.SAVE.getString()) == 0) {
                    if (chooser.getSelectedFile().exists()) {
                        String warningTitle = I18n.getInstance().getI18n("LicenseInfoPanel.FileExistsTitle");
                        String msg = I18n.getInstance().getI18n("LicenseInfoPanel.FileExistsText");
                        // Option type 2 is OK/Cancel; only OK (0) goes on to overwrite the
                        // existing file.
                        if (JOptionPaneMultiLine.showConfirmDialog(chooser, msg, warningTitle, 2) != 0) {
                            return;
                        }
                    }
                    AgentLicenseInfoPanel.this.licenseController.retrieveAllLicFile(chooser.getSelectedFile(), (BlockableWindow) AgentLicenseInfoPanel.this.parent);
                }
            }
        };
        // Remove stays disabled until valueChanged sees a selected row.
        remove.setEnabled(false);
        JButton[] buttons = new JButton[]{new JButton(add), new JButton(remove), new JButton(retrieve)};
        this.removeButton = buttons[1];
        this.retrieveButton = buttons[2];
        return buttons;
    }

    protected KeyPopupMenu createPopupMenu(TabContext tabContext) {
        KeyPopupMenu thePopupMenu = new KeyPopupMenu(this.licenseTable);
        thePopupMenu.add(new AbstractAction(I18n.getInstance().getI18n("LicenseInfoPanel.GetLicense")) {
            public void actionPerformed(ActionEvent event) {
                int selectedIndex = ((SortedTableModel) AgentLicenseInfoPanel.this.licenseTable.getModel()).getModelIndex(AgentLicenseInfoPanel.this.licenseTable.getSelectedRow());
                License license = (License) AgentLicenseInfoPanel.this.licenseTableModel.getRow(selectedIndex);
                JFileChooser chooser = new JFileChooser();
                // The license name is offered as the default file name.
                chooser.setSelectedFile(new File(license.getName()));
                int option = chooser.showDialog(AgentLicenseInfoPanel.this.getTopLevelAncestor(), I18nCommon.SAVE.getString());
                File fileToSave = null;
                boolean approved = false;
                if (option == JFileChooser.APPROVE_OPTION) {
                    fileToSave = chooser.getSelectedFile();
                    if (fileToSave.exists()) {
                        String warningTitle = I18n.getInstance().getI18n("LicenseInfoPanel.FileExistsTitle");
                        String msg = I18n.getInstance().getI18n("LicenseInfoPanel.FileExistsText");
                        // If the user declines the overwrite, the else branch reruns this same
                        // action with a copy of the event, which opens the chooser again. This
                        // call keeps approved false, so only the nested call can save the file.
                        option = JOptionPaneMultiLine.showConfirmDialog(chooser, msg, warningTitle, 2);
                        if (option == 0) {
                            approved = true;
                        } else {
                            // Overwrite declined: let the user pick another file
                            this.actionPerformed(new ActionEvent(event.getSource(), event.getID(), event.getActionCommand()));
                        }
                    } else {
                        approved = true;
                    }
                    if (approved) {
                        AgentLicenseInfoPanel.this.licenseController.retrieveLicFile(fileToSave, license.getId(), (BlockableWindow) AgentLicenseInfoPanel.this.parent);
                    }
                }
            }
        });
        thePopupMenu.add(new AbstractAction(I18n.getInstance().getI18n("LicenseInfoPanel.ShowContacts")) {
            public void actionPerformed(ActionEvent event) {
                int selectedIndex = ((SortedTableModel) AgentLicenseInfoPanel.this.licenseTable.getModel()).getModelIndex(AgentLicenseInfoPanel.this.licenseTable.getSelectedRow());
                License license = (License) AgentLicenseInfoPanel.this.licenseTableModel.getRow(selectedIndex);
                try {
                    // tabContext is the createPopupMenu parameter, captured by this anonymous
                    // class.
                    AgentLicenseInfoPanel.this.showContactInfos(tabContext, license.getLicenseGUID(), license.getFeatureDesc());
                } catch (ServiceException e) {
                    AgentLicenseInfoPanel.this.licenseController.showError(e);
                }
            }
        });
        return thePopupMenu;
    }

    /**
     * The full contact list is fetched from the controller each time and then narrowed to the one
     * license.
     */
    protected void showContactInfos(TabContext tabContext, String licenseGuid, String productName) throws RemoteSiteException, ServiceException {
        List allLicenses = this.licenseController.getContacts((BlockableWindow) this.parent);
        List contacts = this.getContacts(licenseGuid, allLicenses);
        AgentLicenseContactInfoDialog dlg = new AgentLicenseContactInfoDialog(tabContext, this.parent, contacts, productName);
        dlg.showDialog();
    }

    /**
     * Returns the contacts of the first LicenseInfo whose serial equals the GUID, ignoring case,
     * and stops searching there. A null GUID or no match gives an empty list, so the dialog opens
     * with no contacts.
     */
    private List getContacts(String licenseGuid, List allLicenses) {
        List contacts = new ArrayList();
        if (licenseGuid != null) {
            Iterator it = allLicenses.iterator();

            while (it.hasNext()) {
                LicenseInfo licenseInfo = (LicenseInfo) it.next();
                if (licenseInfo.getSerial().equalsIgnoreCase(licenseGuid)) {
                    contacts.addAll(licenseInfo.getContacts());
                    break;
                }
            }
        }
        return contacts;
    }

    protected MouseListener createPopupMenuTrigger() {
        MouseListener listener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent event) {
                // Only mouseReleased is handled, so the menu opens when the release event is the
                // platform's popup trigger.
                if (event.isPopupTrigger()) {
                    AgentLicenseInfoPanel.this.popupMenu.show(event.getComponent(), event.getX(), event.getY());
                }
            }
        };
        return listener;
    }

    /**
     * 0 is ListSelectionModel.SINGLE_SELECTION; subclasses can override this to change the table's
     * mode, but the actions read only getSelectedRow.
     */
    protected int getSelectionModel() {
        return 0;
    }

    /**
     * Shows a modal Yes/No prompt listing every license that would be removed, and returns that
     * list on Yes or an empty list otherwise.
     */
    protected List confirmDelete(Component parent, License license) {
        String title = I18n.getInstance().getI18n("ManageLicensesDialog.RemoveConfirmTitle");
        String message = I18n.getInstance().getI18n("ManageLicensesDlg.RemoveConfirm");
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        FilterTableModel filterModel = new FilterTableModel(this.licenseTableModel, license);
        JTable table = this.createTableView(filterModel);
        table.setFocusable(false);
        table.setSelectionMode(0);
        table.setCellSelectionEnabled(false);
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        // The preferred size is read before the table is placed, and the scroll pane is given 120
        // pixels of extra height beyond it.
        Dimension tablePrefSize = table.getPreferredSize();
        panel.add(new JLabel(message), "North");
        panel.add((new TableScrollPane(table, new Dimension(tablePrefSize.width, tablePrefSize.height + 120))).turnOffBorder(), "Center");
        // 3 is QUESTION_MESSAGE and 0 is YES_NO_OPTION.
        JOptionPane pane = new JOptionPane(panel, 3, 0);
        JDialog dialog = pane.createDialog(parent, title);
        // The dialog from createDialog is modal, so this blocks until a button is pressed or the
        // window is closed, and getValue is read only afterwards.
        dialog.setVisible(true);
        Object selectedValue = pane.getValue();
        // The value is null when the window is closed without a button; only Yes (0) returns the
        // filtered licenses.
        return selectedValue != null && ((Integer) selectedValue).intValue() == 0 ? filterModel.getLicenses() : Collections.EMPTY_LIST;
    }

    /**
     * Replaces the rows of the shared model, which the sorted view wraps.
     */
    public void setLicenses(List allLicensesByProdNameId) {
        this.licenseTableModel.setLicenses(allLicensesByProdNameId);
    }

    public void setParentWindow(AbstractBlockingDialog parent) {
        this.parent = parent;
    }

    /**
     * Intermediate events are skipped while a selection is still being dragged. Remove follows the
     * selection, and retrieve follows whether the table has any rows.
     */
    public void valueChanged(ListSelectionEvent event) {
        if (!event.getValueIsAdjusting()) {
            this.removeButton.setEnabled(this.licenseTable.getSelectedRow() >= 0);
            this.retrieveButton.setEnabled(this.licenseTable.getModel().getRowCount() > 0);
            ContentController.updateTable(this.licenseTable, this.licenseController.getWindowContext());
        }
    }

    /**
     * Read-only view over the rows of the inner model that match one license. The matching rows
     * and their indexes are captured once in the constructor, and later changes to the inner model
     * do not change which rows are included.
     */
    class FilterTableModel implements TableModel {
        SensorLicenseTableModel innerTableModel;
        ArrayList indexList = new ArrayList();
        ArrayList licenses = new ArrayList();

        public FilterTableModel(SensorLicenseTableModel innerTableModel, License aLicense) {
            this.innerTableModel = innerTableModel;
            String aLicenseGuid = aLicense.getLicenseGUID();
            for(int i = 0; i < innerTableModel.getRowCount(); ++i) {
                License lic = (License)innerTableModel.getRow(i);
                // A row matches by equal id, or by a non-null GUID equal ignoring case. For
                // example, if the chosen license has id 7 and GUID "abc", a row with id 9 and GUID
                // "ABC" also matches; a row with a null GUID can match only by id.
                if (lic.getId() == aLicense.getId() || lic.getLicenseGUID() != null && lic.getLicenseGUID().equalsIgnoreCase(aLicenseGuid)) {
                    this.indexList.add(new Integer(i));
                    this.licenses.add(lic);
                }
            }
        }

        public int getRowCount() {
            return this.indexList.size();
        }

        public int getColumnCount() {
            return this.innerTableModel.getColumnCount();
        }

        public String getColumnName(int columnIndex) {
            return this.innerTableModel.getColumnName(columnIndex);
        }

        public Class getColumnClass(int columnIndex) {
            return this.innerTableModel.getColumnClass(columnIndex);
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // The filtered row number is translated through indexList into the row number of the
            // inner model.
            return this.innerTableModel.getValueAt((Integer)this.indexList.get(rowIndex), columnIndex);
        }

        /**
         * No-op, in line with isCellEditable always returning false.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        /**
         * Listeners are registered on the inner model, so this view receives that model's change
         * events.
         */
        public void addTableModelListener(TableModelListener l) {
            this.innerTableModel.addTableModelListener(l);
        }

        public void removeTableModelListener(TableModelListener l) {
            this.innerTableModel.removeTableModelListener(l);
        }

        /**
         * These are the licenses removeLicense receives when the user confirms.
         */
        public List getLicenses() {
            return this.licenses;
        }
    }

}
