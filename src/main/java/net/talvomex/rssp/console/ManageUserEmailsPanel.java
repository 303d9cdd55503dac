/*
 * Lists the users from the principal service in a filterable table showing domain, email address
 * and group names. From that table an operator can edit one user's email and group memberships,
 * pull directory data for the selected users, or delete a user. initContent is the one loading
 * routine: it refreshes the shared groupMap of group-to-members and rebuilds every table row, and
 * edits, directory imports and deletions call it again afterwards. valueChanged reacts to each
 * row-selection change by enabling or disabling the three button actions. Deleting asks the
 * command broker for the user's pending jobs and lists them for confirmation, then removes the
 * user's permissions, cancels the jobs and marks the user deleted.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.ButtonPanel;
import net.talvomex.gui.CheckBoxListCellEditor;
import net.talvomex.gui.CheckBoxListCellRenderer;
import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.CommandJob;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.UserTableEntity;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.acl.DeletingAdminException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.utils.EmailUtil;
import net.talvomex.util.StringUtil;

/**
 * Registers itself on its own table's selection model, so valueChanged runs on every selection
 * change; construction already contacts the remote services through initContent.
 */
public class ManageUserEmailsPanel extends JPanel implements ListSelectionListener {
    /**
     * Filtering table wrapper; its visual row indexes must go through translateVisualRow before
     * they are used against entityTableModel.
     */
    protected FilterTable usersTable;

    /**
     * Holds one UserTableEntity per user in model order; initContent replaces the whole list on
     * each reload.
     */
    private EntityTableModel entityTableModel;
    private TabContext context;

    /**
     * The three actions are shared by the button panel, the key listeners, valueChanged and the
     * edit, import and delete flows; createManagementButtonPanel creates them during init before
     * any listener can use them.
     */
    private Action editButtonAction;
    private Action deleteButtonAction;
    private Action populateADButtonAction;

    /**
     * Logged-in user for the current site, looked up once; valueChanged compares it with the
     * selected row so an operator cannot delete their own account.
     */
    private User currentUser;
    /**
     * Cleared after each successful reload in initContent.
     */
    private boolean isDirty;
    private JPanel processingJobPanel;
    private HyperlinkLabel emailServerLink;
    /**
     * Maps each user group to its member collection from the last reload; convertToTableEntities
     * and createUserGroupList both read memberships from here instead of asking the server per
     * user.
     */
    HashMap<UserGroup, Collection> groupMap = new HashMap<UserGroup, Collection>();

    /**
     * Recreated each time an edit dialog is built; editEmailAddress reads its checked groups after
     * that dialog closes, so it always belongs to the most recently opened dialog.
     */
    CheckBoxListDataModel groupListComponentModel;

    /**
     * Rendered once when the class loads, in the locale active at that time.
     */
    public static final String USERGROUPS_LIST_LABEL = new LocalizedMessage("EditUserEmailsDialog.userGroupsListLabel").renderMessage();
    public static final String INVALID_EMAIL_MESSAGE = new LocalizedMessage("EditUserEmailsDialog.errorMessage").renderMessage();

    /**
     * Looks up the current user before init runs, since init ends by loading data and wiring the
     * selection listener that later compares against it.
     */
    public ManageUserEmailsPanel(TabContext context) {
        this.context = context;
        currentUser = context.getAppBusinessModel().getUser(context.getCurrentSite());
        init(context);
    }

    
    /**
     * Builds the table, its filters, the header with the email server link and the button column,
     * then loads the rows last so every listener and action is in place first.
     */
    protected void init(TabContext tabContext) {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout(5, 5));

        ArrayList<String> columnsList = new ArrayList<String>();
        columnsList.add(I18n.getInstance().getI18n("iss.manageUserEmails.column.ID"));
        columnsList.add(I18n.getInstance().getI18n("iss.manageUserEmails.column.User"));
        columnsList.add(I18n.getInstance().getI18n("iss.manageUserEmails.column.Domain"));
        columnsList.add(I18n.getInstance().getI18n("iss.manageUserEmails.column.Email"));
        columnsList.add((new LocalizedMessage(UserManagementAction.class, "Grouptab.name")).renderMessage());
        // Column order matters: model column 0 is the ID, and columns 1 to 4 are the indexes the
        // filter UIs below attach to.
        entityTableModel = new EntityTableModel(columnsList, false);
        usersTable = new FilterTable(entityTableModel, null);
        usersTable.getSelectionModel().addListSelectionListener(this);
        ContentController.updateTable(usersTable.getTable(), context);

        FilterFactory filterFactory = context.getFilterFactory();
        // Each filter is attached by model column index, matching the order of columnsList above.
        usersTable.addFilterUI(1, filterFactory.createRegularExpression("User","iss.manageUserEmails.column.User"));
        usersTable.addFilterUI(2, filterFactory.createRegularExpression("Domain", "iss.manageUserEmails.column.Domain"));
        usersTable.addFilterUI(3, filterFactory.createRegularExpression("Email Address", "iss.manageUserEmails.column.Email"));
        usersTable.addFilterUI(4, filterFactory.createRegularExpression("Groups", "net.talvomex.rssp.console.UserManagementAction.Grouptab.name"));

        TableColumnModel columnModel = usersTable.getTable().getColumnModel();
        // Hides only the ID column from the view; the model still holds it at index 0.
        columnModel.removeColumn(columnModel.getColumn(0));
        usersTable.setBorder(BorderFactory.createEtchedBorder());
        JPanel tablePanel = new JPanel(new BorderLayout(10, 10));

        JPanel upperPanel = new JPanel();
        // Two columns (preferred width, then the rest) and three rows: the message label, the
        // email server link, and a 5-pixel gap; constraints such as "0,1" read column then row.
        double size[][] = {{TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED, 5}};
        upperPanel.setLayout(new TableLayout(size));
        emailServerLink = new HyperlinkLabel((new LocalizedMessage("emailServerLink").renderMessage()));
        upperPanel.add(new JLabel((I18n.getInstance().getI18n("ManageUserEmailsPanel.userEmail.message"))), "0,0");
        upperPanel.add(emailServerLink, "0,1");
        tablePanel.add(createManagementButtonPanel(), BorderLayout.EAST);
        tablePanel.add(usersTable, BorderLayout.CENTER);
        tablePanel.add(upperPanel, BorderLayout.NORTH);

        // Typing Ctrl+Space in the table turns off all three actions.
        usersTable.getTable().addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent key) {
                if (key.isControlDown() && key.getKeyChar() == ' ') {
                    editButtonAction.setEnabled(false);
                    deleteButtonAction.setEnabled(false);
                    populateADButtonAction.setEnabled(false);
                }
            }
        });

        // A second listener on the same keystroke; both run, and this one only turns off delete
        // again.
        usersTable.getTable().addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent key) {
                if (key.isControlDown() && key.getKeyChar() == ' ') {
                    deleteButtonAction.setEnabled(false);
                }
            }
        });

        JPanel serverPanel = new JPanel(new BorderLayout(10, 10));
        // Replaces the 5-pixel-gap layout set at the top with 10-pixel gaps before the child
        // panels are added.
        setLayout(new BorderLayout(10, 10));
        add(tablePanel, BorderLayout.CENTER);
        add(serverPanel, BorderLayout.NORTH);
        setPreferredSize(new Dimension(650, 450));
        initContent();
    }

    /**
     * Creates the three actions and returns them in a bordered button panel; they all start
     * disabled and only a row selection in valueChanged turns them on.
     */
    protected ButtonPanel createManagementButtonPanel() {
        editButtonAction = new AbstractAction(I18n.getInstance().getI18n("ManageUserEmailsPanel.editButton")) {
            public void actionPerformed(ActionEvent e) {
                editEmailAddress();
            }
        };

        deleteButtonAction = new AbstractAction(I18n.getInstance().getI18n("net.talvomex.rssp.i18n.I18nCommon.delete")) {
            public void actionPerformed(ActionEvent e) {
                deleteUser();

            }
        };

        // The action disables itself after running, even when populateEmailFromAD did nothing
        // because no row was selected.
        populateADButtonAction = new AbstractAction(I18n.getInstance().getI18n("ManageUserEmailsPanel.populateADButton")) {
            public void actionPerformed(ActionEvent e) {
                populateEmailFromAD();
                populateADButtonAction.setEnabled(false);
            }
        };

        populateADButtonAction.setEnabled(false);
        editButtonAction.setEnabled(false);
        deleteButtonAction.setEnabled(false);
        ButtonPanel buttonPanel = new ButtonPanel(new Action[]{editButtonAction, deleteButtonAction, populateADButtonAction}, 1);
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        return buttonPanel;
    }

    /**
     * Replaces the selected users' data with what the directory service returns, using the current
     * site login, then resets the buttons and selection and reloads the table.
     */
    protected void populateEmailFromAD() {
        if (context != null) {
            // The site session's user name and password are passed to the directory lookup, so it
            // runs with the operator's own credentials.
            UserAuthentication authentication = context.getUserAuthentication(context.getCurrentSite());
            int rows[] = usersTable.getSelectedRows();
            // With no row selected nothing is sent and the table is left as it is.
            if (rows != null && rows.length > 0) {
                try {
                    PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class, (BlockableWindow) context.getMainWindow());
                    // The users returned from the directory are written back in one updateUsers
                    // call rather than one call per user.
                    List<User> users = broker.getUserInfoFromAD(getSelectedUsers(), authentication.getUserName(), authentication.getPassword());
                    broker.updateUsers(users);
                    populateADButtonAction.setEnabled(false);
                    editButtonAction.setEnabled(false);
                    deleteButtonAction.setEnabled(false);
                    // Selection is cleared before reloading because initContent replaces every
                    // row, so old selected indexes would otherwise point at different users.
                    usersTable.getSelectionModel().clearSelection();
                    initContent();
                } catch (ServiceException e) {
                    context.showError(e);
                } catch (RemoteException e) {
                    context.showError(e);
                }
            }
        }
    }

    /**
     * Reloads users and group memberships from the principal service, drops groups no longer on
     * the server from groupMap, and rebuilds every table row.
     */
    public void initContent() {
        Collection users = null;

        try {
            PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class,
                    (BlockableWindow) context.getMainWindow());
            // The internal system user is left out of the list, so it never appears as a row and
            // cannot be edited or deleted here.
            users = broker.getAllUsersWithoutIssInternalSystemUser();

            List<UserGroup> list = broker.getUserGroups();
            List<UserGroup> deletedGroups = new ArrayList<UserGroup>();
            // Collects groups that are in groupMap but missing from the server list first, then
            // removes them in a second loop, so the key set is not changed while it is being
            // iterated.
            Iterator iterator = groupMap.keySet().iterator();
            while (iterator.hasNext()) {
                UserGroup group = (UserGroup) iterator.next();
                if (!list.contains(group)) {
                    deletedGroups.add(group);
                }
            }
            for (UserGroup eachGroup : deletedGroups) {
                groupMap.remove(eachGroup);
            }
            // One remote call per group to refresh its members; put overwrites the member list of
            // groups that are already present.
            for (UserGroup eachGroup : list) {
                groupMap.put(eachGroup, broker.getGroupMembers(eachGroup));
            }
            // Rows are rebuilt only once users and every group's members have loaded.
            entityTableModel.setList(convertToTableEntities(users, groupMap));
            setDirty(false);
        } catch (RemoteSiteException e) {
            context.showError(e);
        } catch (RemoteException e) {
            context.showError(e);
        } catch (ServiceException e) {
            context.showError(e);
        }
    }

    public HyperlinkLabel getEmailServerLink() {
        return emailServerLink;
    }

    public void setEmailServerLink(HyperlinkLabel emailServerLink) {
        this.emailServerLink = emailServerLink;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }

    /**
     * With no row selected nothing changes, so the actions keep their last state; the edit, import
     * and delete flows turn them off themselves after clearing the selection.
     */
    public void valueChanged(ListSelectionEvent e) {

        int[] selectedRows = usersTable.getSelectedRows();

        if (null != selectedRows && selectedRows.length > 0) {
            // Edit and delete need exactly one row; for example, selecting three rows disables
            // both but still enables the directory import.
            if (selectedRows.length == 1) {
                editButtonAction.setEnabled(true);
                deleteButtonAction.setEnabled(true);
            } else {
                editButtonAction.setEnabled(false);
                deleteButtonAction.setEnabled(false);

            }
            if (null != selectedRows && selectedRows.length > 0) {
                populateADButtonAction.setEnabled(true);

            } else {
                populateADButtonAction.setEnabled(false);
            }

            // getSelectedUser reads the first selected row; delete is turned off when that is the
            // logged-in user or when the operator lacks ALL_ACCESS, overriding the single-row
            // enable above.
            if (currentUser.getId().equals(getSelectedUser().getId()) ||
                    !context.isPermissionGranted(PermissionUtil.ALL_ACCESS)) {
                deleteButtonAction.setEnabled(false);
            }
        }
    }

    /**
     * Opens the edit dialog for the selected row, and on OK saves the new email, then makes the
     * user's group memberships match the ticked boxes and reloads the table.
     */
    public void editEmailAddress() {

        context.getHelpAction(getClass(), "ManageUserEmailsAction");

        User selectedUser = getSelectedUser();
        UserTableEntity oldUserObj = getSelectedUserTableEntity();

        if (null != selectedUser && null != oldUserObj) {
            EditUserEmailPanel editPanel = new EditUserEmailPanel(selectedUser, context);
            EmailInputVerifier verifier = new EmailInputVerifier();
            // The verifier is given to the dialog together with the edit panel, and it checks that
            // panel's email field.
            StandardDialog dialog = StandardDialog.createOkCancel(context.getMainWindow(), editPanel, verifier);

            dialog.setTitle((new LocalizedMessage("EditUserEmailsDialog.title", selectedUser.getName())).renderMessage());
            dialog.setModalityType((Dialog.ModalityType.DOCUMENT_MODAL));
            // Document-modal, so the rest of the main window's document takes no input until the
            // dialog closes and the chosen option is returned.
            int option = dialog.showDialog();
            if (option == StandardDialog.OK_OPTION) {
                // The email is set on the User object held by the table row before the remote
                // update runs.
                selectedUser.setEmail(editPanel.getEmailField());
                try {
                    PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class,
                            (BlockableWindow) context.getMainWindow());
                    broker.updateUser(selectedUser);
                    // Membership sync: the user is added to each ticked group, and every other
                    // group on the server has the user removed; with groups A, B and C and only A
                    // ticked, that is addMember(A), removeMember(B) and removeMember(C).
                    ArrayList<UserGroup> allGroupsList = (ArrayList<UserGroup>) broker.getUserGroups();
                    ArrayList<UserGroup> newUserGroupList = (ArrayList<UserGroup>) groupListComponentModel.getSelected();
                    for (UserGroup eachGroup : newUserGroupList) {
                        broker.addMember(eachGroup, selectedUser);
                    }
                    allGroupsList.removeAll(newUserGroupList);
                    for (UserGroup eachGroup : allGroupsList) {
                        broker.removeMember(eachGroup, selectedUser);
                    }
                    initContent();
                    usersTable.getSelectionModel().clearSelection();
                    editButtonAction.setEnabled(false);
                    deleteButtonAction.setEnabled(false);
                    populateADButtonAction.setEnabled(false);
                } catch (DeletingAdminException dae) {
                    JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                            I18n.getInstance().getI18n("DeleteAdminException.Message"),
                            I18n.getInstance().getI18n("DeleteAdminException.Title"),
                            JOptionPane.WARNING_MESSAGE, null);
                } catch (ServiceException e) {
                    context.showError(e);
                } catch (RemoteException e) {
                    context.showError(e);
                }
            } else if (option == StandardDialog.CANCEL_OPTION) {
                populateADButtonAction.setEnabled(false);
                editButtonAction.setEnabled(false);
                deleteButtonAction.setEnabled(false);
                usersTable.getSelectionModel().clearSelection();
            }
            // Returning here keeps the no-user message for the case where no row is selected.
            return;
        }
        JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), I18n.getInstance().getI18n("ManageUserEmailsPanel.editButton.noUser"));
    }

    /**
     * Builds one table entity per user, with a string naming every group whose member list
     * contains that user; for example, membership in Admins and Ops gives "Admins;Ops;" with a
     * trailing semicolon, in HashMap key order, which is not fixed.
     */
    private List<UserTableEntity> convertToTableEntities(Collection userList, Map groupMap) {
        List<UserTableEntity> tableEntities = new ArrayList<UserTableEntity>(userList.size());
        for (Object anUserList : userList) {
            User user = (User) anUserList;
            StringBuffer userGroups = new StringBuffer();
            Iterator iterator = groupMap.keySet().iterator();
            while (iterator.hasNext()) {
                UserGroup group = (UserGroup) iterator.next();
                LinkedList users = (LinkedList) groupMap.get(group);
                if (users.contains(user)) {
                    userGroups.append(group.getName()).append(";");
                }
            }
            tableEntities.add(new UserTableEntity(user, userGroups));

        }
        return tableEntities;
    }


    /**
     * Returns the user of the first selected visual row, mapped to its model row so filtering does
     * not pick the wrong entity; null when nothing is selected.
     */
    public User getSelectedUser() {
        int row = usersTable.getTable().getSelectedRow();
        if (row == -1) {
            return null;
        }
        row = usersTable.translateVisualRow(row);

        return ((UserTableEntity) entityTableModel.getEntity(row)).getUser();
    }

    /**
     * Same mapping as getSelectedUser, applied to every selected row in selection order; an empty
     * selection gives an empty list.
     */
    public List<User> getSelectedUsers() {
        List<User> list = new ArrayList<User>();
        int[] selectedRows = usersTable.getSelectedRows();
        for (int selectedRow : selectedRows) {
            int row = usersTable.translateVisualRow(selectedRow);
            list.add(((UserTableEntity) entityTableModel.getEntity(row)).getUser());
        }
        return list;
    }

    /**
     * Finds the old entity's model index and overwrites that row; if the old entity is not in the
     * model, nothing changes.
     */
    public void updateUserTableEntity(UserTableEntity oldObj, UserTableEntity newObj) {
        int index = entityTableModel.indexOf(oldObj);
        if (index >= 0) {
            entityTableModel.set(index, newObj);
            entityTableModel.fireTableRowsInserted(index, index);
        }
    }

    /**
     * Like getSelectedUser, but returns the row entity itself, or null when nothing is selected.
     */
    public UserTableEntity getSelectedUserTableEntity() {
        int row = usersTable.getTable().getSelectedRow();
        if (row == -1) {
            return null;
        }
        row = usersTable.translateVisualRow(row);
        return ((UserTableEntity) entityTableModel.getEntity(row));
    }


    /**
     * Dialog body for one user: an email field with an error label under it, and a check-box list
     * of all groups ticked according to the user's current memberships.
     */
    class EditUserEmailPanel extends JPanel {

        User user;
        TabContext tabContext;
        JTextField emailField;
        JLabel nameField;
        JLabel errorLabel = new JLabel("");

        EditUserEmailPanel(User selectedUser, TabContext tabContext) {
            user = selectedUser;
            this.tabContext = tabContext;
            createPanel(tabContext);
            loadData();
        }

        /**
         * Five columns (10-pixel margin, content, 5-pixel gap, unused content column, 10-pixel
         * margin) and ten rows; content sits in column 1, rows 1, 3, 4, 5, 7 and 8, and the
         * fixed-size rows are spacing.
         */
        public void createPanel(TabContext tabContext) {
            nameField = new JLabel("");
            emailField = new JTextField(20);
            double size[][] = {{10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10},
                    {10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, TableLayout.PREFERRED, 20}};
            TableLayout layout = new TableLayout(size);
            setLayout(layout);
            add(new JLabel(user.toString()), "1,1");
            add(new JLabel((I18n.getInstance().getI18n("ManageUserEmailsPanel.EditUserEmailPanel.emailLabel"))), "1,3");
            add(emailField, "1,4");
            add(errorLabel, "1,5");
            add(new JLabel((new LocalizedMessage(ManageUserEmailsPanel.class,
                    USERGROUPS_LIST_LABEL)).renderMessage()), "1,7");

            add(createUserGroupList(), "1,8");
        }
        
        /**
         * Also replaces the panel-level groupListComponentModel, which editEmailAddress later
         * reads to find the ticked groups.
         */
        private JComponent createUserGroupList() {
            List<UserGroup> groupList = null;
            groupListComponentModel = new CheckBoxListDataModel();
            JList groupListComponent = new JList(groupListComponentModel);
            groupListComponent.setCellRenderer(new CheckBoxListCellRenderer());
            groupListComponent.addMouseListener(new CheckBoxListCellEditor(groupListComponent));
            JScrollPane groupListScrollPane = new JScrollPane(groupListComponent);

            // If fetching the groups fails, groupList stays null and the groups already loaded
            // into groupMap are listed below instead, so saving keeps the user's memberships.
            try {
                PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class,
                        (BlockableWindow) context.getMainWindow());
                groupList = broker.getUserGroups();
            } catch (ServiceException e) {
                context.showError(e);
            } catch (RemoteException e) {
                context.showError(e);
            }

            // Names of the groups that held this user at the last reload, taken from groupMap.
            ArrayList groupNames = new ArrayList<String>();
            Iterator iterator = groupMap.keySet().iterator();
            while (iterator.hasNext()) {
                UserGroup group = (UserGroup) iterator.next();
                LinkedList users = (LinkedList) groupMap.get(group);
                if (users.contains(user)) {
                    groupNames.add(group.getName());
                }
            }

            groupListComponentModel.addAll(groupList != null ? groupList : new ArrayList<UserGroup>(groupMap.keySet()));

            // Boxes are ticked by matching group names rather than group objects, so a server
            // group equal in name to one in groupMap is ticked even if the objects differ.
            for (int i = 0; i < groupListComponentModel.size(); i++) {
                UserGroup group = (UserGroup) groupListComponentModel.get(i);
                if (groupNames.contains(group.getName())) {
                    groupListComponentModel.setSelected(i, true);
                }
            }
            return groupListScrollPane;
        }

        /**
         * Builds a domain-qualified name when a domain is set; for example, domain CORP and name
         * jdoe give CORP\jdoe, and an empty domain gives just jdoe. A null or empty email shows an
         * empty field.
         */
        public void loadData() {
            String concatenatedName = StringUtil.isNullOrEmpty(user.getDomain()) ?
                    user.getName() :
                    user.getDomain() + "\\" + user.getName();

            nameField.setText(concatenatedName);
            emailField.setText(
                    StringUtil.isNullOrEmpty(user.getEmail()) ?
                            "" :
                            user.getEmail());
        }

        public String getEmailField() {
            return emailField.getText();
        }

        /**
         * Shows the invalid-email text and icon in the error row and revalidates so the label's
         * new size is laid out.
         */
        public void displayErrorCondition() {
            errorLabel.setText((new LocalizedMessage(ManageUserEmailsPanel.class,
                    INVALID_EMAIL_MESSAGE)).renderMessage());
            errorLabel.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EMAIL_ADDRESS_ERROR));
            revalidate();
        }
    }

    /**
     * Accepts the input only when EmailUtil.validateEmail approves the edit panel's email text;
     * otherwise it shows the panel's error row and reports failure.
     */
    class EmailInputVerifier extends InputVerifier {

        public boolean verify(JComponent input) {
            // The input component is expected to be the EditUserEmailPanel that was handed to the
            // dialog.
            String value = ((EditUserEmailPanel) input).getEmailField();

            if (EmailUtil.validateEmail(value)) {
                return true;
            }
            ((EditUserEmailPanel) input).displayErrorCondition();
            return false;
        }
    }


    /**
     * Deletes the selected user after confirmation, listing any pending jobs in the confirmation
     * dialog; the table is reloaded afterwards unless the job lookup failed.
     */
    private void deleteUser() {
        User sourceUser = getSelectedUser();
        List allJobs = new ArrayList();
        List<CommandJob> processingRows = null;
        List<DeploymentJob> allDeploymentJobsToBeCancelled = null;
        List<ReportSchedule> allReportJobs = null;

        try {
            CommandBroker cBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class);
            List jobs = null;
            // The result holds three lists: index 0 command rows, index 1 deployment jobs, index 2
            // report schedules; every non-empty one is merged into allJobs for display.
            jobs = cBroker.getAllPendingJobs(sourceUser);
            processingRows = (List) jobs.get(0);
            allDeploymentJobsToBeCancelled = (List<DeploymentJob>)jobs.get(1);
            allReportJobs = (List<ReportSchedule>)jobs.get(2);
            for (int i = 0; i < jobs.size(); i++) {
                if (((List) jobs.get(i)).size() != 0) {
                    allJobs.addAll((List) jobs.get(i));
                }
            }
        } catch (ServiceException e) {
            // Returning here skips both the deletion and the reload.
            context.showError(e);
            return;
        }
        // if user has schedule commands, display message modal, ask if user is
        // sure want to delete the cmd and user.
        if (allJobs.size() != 0) {
            initAllJobsTable(allJobs);
            StandardDialog displayProcessingJobDialog = StandardDialog.createOkCancel(context.getMainWindow(), processingJobPanel, null);
            displayProcessingJobDialog.setTitle(new LocalizedMessage(ManageUserEmailsPanel.class,
                    "ProcessingCommandJobs.Title.text").renderMessage());
            displayProcessingJobDialog.setModalityType((Dialog.ModalityType.DOCUMENT_MODAL));
            int isOk = displayProcessingJobDialog.showDialog();
            // Because of the short-circuit, permissions are removed only after OK; when
            // removePermissions returns false, jobs are not cancelled and the user is not marked
            // deleted.
            if (isOk == StandardDialog.OK_OPTION && removePermissions(sourceUser)) {
                CommandBroker cBroker = null;
                try {
                    cBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class);
                    // The deployment and report lists from the lookup are passed back so the same
                    // jobs that were shown are the ones cancelled.
                    cBroker.cancelAllPendingJobs(sourceUser, allDeploymentJobsToBeCancelled, allReportJobs);
                    deleteUser(sourceUser);
                } catch (ServiceException e) {
                    context.showError(e);
                }
            }
            // user has no pending jobs; only ask for confirmation
        } else {
            // DEFAULT_OPTION shows a single OK button, whose result 0 equals YES_OPTION, so
            // pressing it confirms, while closing the dialog returns CLOSED_OPTION and deletes
            // nothing.
            int confirmDialog = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(),
                    (new LocalizedMessage(ManageUserEmailsPanel.class, "NoCommandJobs.Description.text")).renderMessage(),
                    (new LocalizedMessage(ManageUserEmailsPanel.class, "NoCommandJobs.Title.text")).renderMessage(),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            if (confirmDialog == JOptionPane.YES_OPTION) {
                if (removePermissions(sourceUser)) {
                    deleteUser(sourceUser);
                }
            }
        }
        // Reloads even when the user cancelled, which also clears the selection-based button
        // states through new rows.
        initContent();
    }

    /**
     * Marks the given user as deleted.
     */
    private void deleteUser(User sourceUser) {
        // Deletion only sets the user's deleted flag through the principal service; errors are
        // shown and the caller still reloads.
        try {
            PrincipalService broker = (PrincipalService) context.getRemoteObject(PrincipalService.class,
                    (BlockableWindow) context.getMainWindow());
            broker.setDeleted(sourceUser, Boolean.TRUE);
        } catch (ServiceException e) {
            context.showError(e);
        } catch (RemoteException e) {
            context.showError(e);
        }

    }

    /**
     * Returns false only when the ACL service raises DeletingAdminException, after showing a
     * warning; any other service error is shown and true is still returned, so the caller
     * continues.
     */
    private boolean removePermissions(DbPrincipal user) {
        try {
            AclService aclService = (AclService) context.getRemoteObject(AclService.class);
            aclService.removePermissions(user);
        } catch (DeletingAdminException dae) {
            JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                    I18n.getInstance().getI18n("DeleteAdminException.Message"),
                    I18n.getInstance().getI18n("DeleteAdminException.Title"),
                    JOptionPane.WARNING_MESSAGE, null);
            return false;
        } catch (ServiceException e) {
            context.showError(e);
        }
        return true;
    }

    /**
     * Rebuilds processingJobPanel on each call; the warning and job table are added only for a
     * non-empty list, and deleteUser calls this only when jobs exist.
     */
    private void initAllJobsTable(List processingRows) {
        processingJobPanel = new JPanel(new BorderLayout());
        JPanel warningPanel = new JPanel(new BorderLayout());
        warningPanel.add(new JLabel((new LocalizedMessage(ManageUserEmailsPanel.class,
                "WarningMessage.Description.text")).renderMessage()), BorderLayout.CENTER);
        if (processingRows.size() != 0) {
            Vector tableColName = new Vector();
            tableColName.add(I18n.getInstance().getI18n("iss.properties.commandJob.column.command"));
            tableColName.add(I18n.getInstance().getI18n("iss.properties.commandJob.column.object"));
            tableColName.add(I18n.getInstance().getI18n("CommandJobDetailPanel.runTime"));

            Vector rowData = convertCommandIdtoCommandName(processingRows);
            // Overrides isCellEditable so the job table is read-only.
            DefaultTableModel model = new DefaultTableModel(rowData, tableColName) {
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };

            warningPanel.setPreferredSize(new Dimension(30, 70));
            processingJobPanel.add(warningPanel, BorderLayout.NORTH);

            JTable table = new JTable(model);
            table.setPreferredScrollableViewportSize(new Dimension(600, 150));
            JScrollPane pane = new JScrollPane(table);
            processingJobPanel.add(pane, BorderLayout.CENTER);
        }
    }

    /**
     * Turns each pending job into a table row of command name, target and time; scheduled command
     * objects and plain list rows are handled separately.
     */
    private Vector convertCommandIdtoCommandName(List processingRows) {
        Vector tableVector = new Vector();
        for (Object eachRows : processingRows) {
            Vector row = new Vector();

            if (eachRows instanceof QuartzBaseCommand) {
                QuartzBaseCommand baseCommand = (QuartzBaseCommand) eachRows;
                row.addElement(CommandConstants.getName(baseCommand.getCommandId()));

                // Report schedules show their template's localized name, looked up in the
                // repository's report template directory.
                if (eachRows instanceof ReportSchedule) {
                    ReportTemplate template = ((ReportSchedule) eachRows).getReportTemplate();
                    File templateDirectory = context.getSiteProtectorRepository().getReportTemplatesDirectory();
                    row.addElement(template.getI18n(template.getTemplateName(), templateDirectory));
                } else if (eachRows instanceof DeploymentJob) {
                    // Deployment targets are joined with ", "; for example, a sensor host hostA
                    // and a group Lab give "hostA, Lab", and targets of other types are skipped.
                    StringBuffer targetsString = new StringBuffer("");
                    Set<net.talvomex.rssp.entity.policy.DeploymentTarget> targets = ((DeploymentJob) eachRows).getTargets();
                    for (DeploymentTarget deploymentTarget : targets) {
                        if (deploymentTarget instanceof SensorInfo) {
                            if (targetsString.length() > 0) {
                                targetsString.append(", ");
                            }
                            targetsString.append(((SensorInfo) deploymentTarget).getBestHostName());
                        } else if (deploymentTarget instanceof Group) {
                            if (targetsString.length() > 0) {
                                targetsString.append(", ");
                            }
                            targetsString.append(((Group) deploymentTarget).getName());
                        }
                    }
                    row.addElement(targetsString.toString());
                }
                row.addElement(baseCommand.getStartTime());
            } else {
                // Plain rows carry command id at index 0 (parsed through toString, so an Integer
                // or a String works), object name at 1, run time at 2, and for the special command
                // a site range id at 3.
                ArrayList inner = (ArrayList) eachRows;
                Object isNull = inner.get(1);
                // command id 22 may carry a site range id instead of an object name
                if (Integer.parseInt(inner.get(0).toString()) == 22) {
                    row.addElement(CommandConstants.getName(Integer.parseInt(inner.get(0).toString())));
                    if (isNull != null) {
                        row.addElement(inner.get(1));
                    } else {
                        String range = getSiteRange((Integer) inner.get(3));
                        row.addElement(range);
                    }
                    row.addElement(inner.get(2));
                } else {
                    row.addElement(CommandConstants.getName(Integer.parseInt(inner.get(0).toString())));
                    row.addElement(inner.get(1));
                    row.addElement(inner.get(2));
                }
            }
            tableVector.add(row);
        }
        return tableVector;
    }

    /**
     * Returns the site range's text, or "N/A" when the context knows no range with that id.
     */
    private String getSiteRange(Integer siteRangeId) {
        SiteRangeItem siteRange = context.getSiteRange(siteRangeId);
        String text = "N/A";
        if (siteRange != null) {
            text = siteRange.toString();
        }
        return text;
    }
}
