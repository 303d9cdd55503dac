/*
 * Builds a Swing panel for editing a user group's name, description and member list, and sends
 * name and description edits to the remote principal service when their fields lose focus. Both
 * constructors call initForm last, which creates the name panel and a PrincipalSelectionPanel
 * driven by the add and remove actions. Key presses, added members and removed members set the
 * dirty flag, which callers read through isDirty. Name checks go through validateInput, which also
 * asks the server for another group with the same name. Accepted renames are written into the
 * group, repaint the JTree given to the panel and are pushed to the server.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.principal.DbPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.utils.StringUtil;

/**
 *  Panel used for adding and editing a user group and its members
 */
public class AddEditUserGroupPanel extends JPanel
{
    private JList listView;

    /**
     * Limit handed to the description document.
     */
    public static final int ALLOWED_LENGTH = 255;

    /**
     * Returns the default label unchanged, so list cells are drawn exactly as the default renderer
     * draws them.
     */
    private DefaultListCellRenderer listViewCellRenderer = new DefaultListCellRenderer()
    {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus)
        {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
                            isSelected, cellHasFocus);

            return label;
        }
    };

    private Action addAction;
    private Action removeAction;
    /**
     * Initial members handed to the selection panel; refreshPanel replaces the panel's model
     * contents but leaves this list as it was.
     */
    private List<DbPrincipal> principalList;
    /**
     * The group being edited; the constructors dereference it, so it must not be null, and
     * accepted name and description edits are written into it.
     */
    private UserGroup currentUserGroup = null;
    public JTextField nameField;
    public JTextArea descArea;
    private TabContext controller;
    private PrincipalSelectionPanel principalPanel;

    public void setMembersLoaded(boolean membersLoaded)
    {
        this.membersLoaded = membersLoaded;
    }

    /**
     * Tells callers whether the member list has been fetched; set by the constructors,
     * setMembersLoaded and refreshPanel.
     */
    private boolean membersLoaded = false;
    /**
     * Set by key presses in either field and by adding or removing members; only setDirty clears
     * it.
     */
    private boolean dirty = false;
    /**
     * Repainted through treeDidChange after a rename; only the five-argument constructor or
     * setTree assigns it, so it must be set before a rename is accepted.
     */
    private JTree tree = null;

    
    
    public AddEditUserGroupPanel(TabContext controller, UserGroup currentUserGroup,
                    List<DbPrincipal> membersList, boolean membersLoaded,JTree tree)

    {
        super();
        this.controller = controller;
        this.currentUserGroup = currentUserGroup;
        this.principalList = membersList;
        this.membersLoaded = membersLoaded;
        this.tree = tree;
        // The panel's component name follows the group name and is updated again on each accepted
        // name edit.
        this.setName(this.currentUserGroup.getName());
        initForm();
    }

    
    public AddEditUserGroupPanel(TabContext controller, UserGroup currentUserGroup,
                    List<DbPrincipal> membersList, boolean membersLoaded)

    {
        super();
        this.controller = controller;
        this.currentUserGroup = currentUserGroup;
        this.principalList = membersList;
        this.membersLoaded = membersLoaded;
        this.setName(this.currentUserGroup.getName());
        
        initForm();
    }

    private void initForm()
    {
        this.setLayout(new BorderLayout(5, 5));

        this.add(this.createNamePanel(), BorderLayout.NORTH);

        JPanel membersPanel = new JPanel(new BorderLayout());

        membersPanel.add(this.createPrinicipalListPanel(), BorderLayout.CENTER);
        membersPanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n(
                        "AddEditUserGroupPanel.title")));
        this.add(membersPanel, BorderLayout.CENTER);
        // These listeners are attached here because nameField and descArea only exist once
        // createNamePanel has run.
        descArea.addFocusListener(new DescFocusListener());
        // Any key press, arrow keys included, marks the panel dirty; the text is not compared with
        // its earlier value.
        descArea.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                setDirty(true);
            }
        });
        nameField.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                setDirty(true);
            }
        });        
    }

    /**
     * Clears the selection panel's list model before refilling it, so calling this again does not
     * duplicate entries.
     */
    public void refreshPanel(List<DbPrincipal> list, boolean loadedMembers)
    {
        principalPanel.getListModel().clear();
        principalPanel.getListModel().addAll(list);
        membersLoaded = loadedMembers;
    }

    /**
     * @return Returns the membersLoaded.
     */
    public boolean isMembersLoaded()
    {
        return membersLoaded;
    }

    private JPanel createNamePanel()
    {
        // Three columns and three rows, each sized preferred, a 5-pixel gap, then fill; labels go
        // in column 0 and editors in column 2, with the name on row 0 and the description on row
        // 2, matching the "column, row" strings below.
        double sizes[][] =
        {
                        {
                                        TableLayout.PREFERRED, 5, TableLayout.FILL
                        },
                        {
                                        TableLayout.PREFERRED, 5, TableLayout.FILL
                        }
        };
        JPanel namePanel = new JPanel(new TableLayout(sizes));

        namePanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n(
                        "AddEditUserGroupPanel.mainTitle")));
        this.nameField = new JTextField(20);
        nameField.setDocument(new UserGroupNameDocument());
        nameField.addFocusListener(new NameFocusListener());

        this.descArea = new JTextArea();
        descArea.setLineWrap(true);
        descArea.setWrapStyleWord(true);
        descArea.setFont(nameField.getFont());
        descArea.setRows(2);
        descArea.setColumns(20);
        descArea.setBorder(nameField.getBorder());

        // Passing null makes the text area inherit its container's focus traversal keys instead of
        // keeping its own.
        descArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
        descArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        
        descArea.setDocument(new UserGroupDescDocument(ALLOWED_LENGTH));
        JScrollPane descPane = new BorderlessScrollPane(descArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The text is filled after the documents are installed, so the starting values pass
        // through those documents.
        if (currentUserGroup != null)
        {
            this.nameField.setText(this.currentUserGroup.getName());
            descArea.setText(currentUserGroup.getDescription());
        }
        namePanel.add(new JLabel(I18n.getInstance().getI18n("Name")), "0, 0");
        namePanel.add(nameField, "2, 0");
        namePanel.add(new JLabel(I18nCommon.DESCRIPTION.getString()), "0, 2");
        namePanel.add(descPane, "2, 2");
        return namePanel;
    }

    private JPanel createPrinicipalListPanel()
    {
        this.addAction = new AbstractAction(
                        I18nCommon.ADD_ELLIPSES.getString())
        {
            public void actionPerformed(ActionEvent ae)
            {
                addActionPerformed(ae);
            }
        };
        this.removeAction = new AbstractAction(
                        I18n.getInstance().getI18n("RemoveButton"))
        {
            public void actionPerformed(ActionEvent ae)
            {
                removeActionPerformed(ae);
            }
        };
        // Remove starts disabled and is enabled by listSelectionChanged once at least one row is
        // selected.
        this.addAction.setEnabled(true);
        this.removeAction.setEnabled(false);
        principalPanel = new PrincipalSelectionPanel(principalList, this.addAction, this.removeAction,
                        "", this.controller);
        this.listView = principalPanel.getListView();
        this.listView.addListSelectionListener(new ListSelectionListener()
        {

            public void valueChanged(ListSelectionEvent lse)
            {
                listSelectionChanged(lse);
            }
        });
        this.listView.setCellRenderer(listViewCellRenderer);


        return principalPanel;
    }

    /**
     * Events still marked as adjusting are ignored; once the selection settles, remove is enabled
     * for one or more selected rows and disabled when none are selected.
     */
    private void listSelectionChanged(ListSelectionEvent lse)
    {
        if (!lse.getValueIsAdjusting())
        {
            if (listView == null || listView.getSelectedIndices().length == 0)
            {
                this.removeAction.setEnabled(false);

            }
            else if (listView.getSelectedIndices().length == 1)
            {

                this.removeAction.setEnabled(true);

            }
            else if (listView.getSelectedIndices().length > 1)
            {

                this.removeAction.setEnabled(true);
            }
        }
    }

    /**
     * Reads from the selection panel, so it reflects adds and removes, unlike getPrincipalList,
     * which returns the list given to the constructor.
     */
    public List<DbPrincipal> getMembersList()
    {
        return principalPanel.getMembersList();
    }

    public String getNameField()
    {
        return nameField.getText();
    }

    public void setNameField(String str)
    {
        this.nameField.setText(str);
    }

    public String getDescField()
    {
        return this.descArea.getText();
    }

    private void addActionPerformed(ActionEvent ae)
    {
        // The name must pass validateInput before the user picker opens, and that check includes
        // the server lookup for duplicate names.
        if (validateInput())
        {
            AddNTUserPanel addUsersPanel = new AddNTUserPanel(controller, false);
            AddNTUsersInputVerifier verifier = new AddNTUsersInputVerifier();
            StandardDialog dialog = StandardDialog.createOkCancel(this, addUsersPanel, verifier);
            dialog.setTitle(I18n.getInstance().getI18n("AddNTUserPanel.mainTitle"));
            addUsersPanel.setParentWindow(dialog);
            // 1 means the dialog was confirmed
            if (dialog.showDialog() == StandardDialog.OK_OPTION)
            {
                // After the picker closes, its parent window becomes this panel's enclosing
                // JDialog, or the main window when there is none, before its selections are saved
                // and merged into the member list.
                addUsersPanel.setParentWindow(getParentDialog(this));
                // A true result leads to the notice that a member already exists; the ticketing
                // callback and the dirty flag follow in either case.
                if (principalPanel.populateAndResolveList(addUsersPanel.saveActionPerformed()))
                {
                    JOptionPaneMultiLine.showMessageDialog(
                            this,
                            I18n.getInstance().getI18n(
                                            "AddEditUserGroupPanel.messageDialog.memberAlreadyExists"),
                            I18n.getInstance().getI18n(
                                            "AddEditUserGroupPanel.messageDialog.memberAlreadyExistsTitle"),
                            JOptionPane.INFORMATION_MESSAGE, null);

                }
                // notify the ticketing service that the user groups were changed
                controller.getAppBusinessModel().getSite(controller.getCurrentSite())
                                .getTicketingServiceFacade().callbackOnManageUserGroups();
                // Set whenever the picker was confirmed, however many members were actually added.
                this.dirty = true;

            }
        }
        else
        {
            JOptionPaneMultiLine.showMessageDialog(controller.getMainWindow(),
                            I18n.getInstance().getI18n(
                                            "AddEditUserGroupPanel.messageDialog.invalidName"), I18n
                                            .getInstance().getI18n(
                                                            "AddEditUserGroupPanel.messageDialog.invalidtitle"),
                            JOptionPane.ERROR_MESSAGE, null);
        }
    }

    public void removeActionPerformed(ActionEvent ae)
    {
        try
        {
            if (confirmDialog(I18n.getInstance().getI18n(
                            "AddEditUserGroupPanel.confirmDialog.removeMessage"), I18n.getInstance()
                            .getI18n("AddEditUserGroupPanel.confirmDialog.removeTitle")) == JOptionPane.YES_OPTION)
            {
                // Selected indices come back in ascending order, and each removal shrinks the
                // model, so the indices still to be used must be shifted to match.
                int selectedRows[] = principalPanel.getListView().getSelectedIndices();

                for (int i = 0; i < selectedRows.length; i++)
                {
                    principalPanel.getListModel().remove(selectedRows[i]);
                    // Every index from the current one on is lowered by one after each removal.
                    // For selected rows 1 and 3: row 1 is removed, the array becomes 0 and 2, and
                    // row 2, which held the old row 3, is removed next.
                    for (int j = i; j < selectedRows.length; j++)
                    {
                        selectedRows[j] = selectedRows[j] - 1;
                    }

                }
                // Dirty is set only when at least one row was selected.
                if (selectedRows.length > 0)
                {
                    this.dirty = true;
                }
            }
        }
        catch (Exception ignore)
        {
            // Any failure in the removal is shown through the controller instead of propagating
            // out of the action.
            controller.showError("Error", ignore);
        }
    }

    /**
     * Each failure shows its own error dialog before returning false; an empty or null name is
     * rejected before any server call.
     */
    public boolean validateInput()
    {
        String nameInput = nameField.getText();
        if (StringUtil.isNullOrEmpty(nameInput))
        {
            JOptionPaneMultiLine.showMessageDialog(controller.getMainWindow(),
                            I18n.getInstance().getI18n(
                                            "AddEditUserGroupPanel.messageDialog.invalidName"), I18n
                                            .getInstance().getI18n(
                                                            "AddEditUserGroupPanel.messageDialog.invalidtitle"),
                            JOptionPane.ERROR_MESSAGE, null);
            return false;
        }

        // checkDuplicate returns only a different group that already uses this name, or null.
        if (checkDuplicate(currentUserGroup, nameInput) != null)
        {
            JOptionPaneMultiLine.showMessageDialog(this, I18n.getInstance().getI18n(
                            "AddEditUserGroupPanel.messageDialog.duplicatemessage"), I18n
                            .getInstance().getI18n("GroupTreeEditor.Error.title"),
                            JOptionPane.ERROR_MESSAGE);

            return false;
        }

        return true;

    }

    /**
     * Returns the server's group with this name only when it would clash: any match when existing
     * is null, otherwise only a match with a different id. For example, if existing has id 7, a
     * found group with id 7 gives null and one with id 9 is returned; no match gives null.
     */
    private UserGroup checkDuplicate(UserGroup existing, String name)
    {
        try
        {
            PrincipalService broker = (PrincipalService) controller.getRemoteObject(
                            PrincipalService.class, (BlockableWindow) this.controller
                                            .getMainWindow());

            UserGroup found = broker.findUserGroup(name);
            if (existing == null)
            {
                return found;
            }
            else if (found == null)
            {
                return found;
            }
            else if (!existing.getId().equals(found.getId()))
            {
                return found;
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            // After a failure the error is shown and null is returned, so validateInput treats the
            // name as free.
            this.controller.showError("Error in saving members of the user group", "Error", e);
        }
        return null;
    }

    /**
     * Returns the JOptionPane option code, which callers compare with YES_OPTION.
     */
    public int confirmDialog(String message, String title)
    {
        int selectedOption = JOptionPaneMultiLine.showConfirmDialog(this, message, title,
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        return selectedOption;
    }

    /**
     * @return Returns the principalList.
     */
    public List<DbPrincipal> getPrincipalList()
    {
        return principalList;
    }

    /**
     * @return Returns the currentUserGroup.
     */
    public UserGroup getCurrentUserGroup()
    {
        return currentUserGroup;
    }

    /**
     * @param dirty
     *            The dirty to set.
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    /**
     * @return Returns the isDirty.
     */
    public boolean isDirty()
    {
        return dirty;
    }
    /**
     * @param tree
     *            The tree to set.
     */
    public void setTree(JTree tree)
    {
        this.tree = tree;
    }

    private class NameFocusListener extends FocusAdapter
    {

        public void focusGained(FocusEvent e)
        {

            // Restores the look-and-feel text colour on the name field when it gains focus.
            nameField.setForeground(UIManager.getLookAndFeelDefaults().getColor("textText"));

        }

        public void focusLost(FocusEvent e)
        {

            // A rejected name is replaced by the group's stored name, so the field never keeps a
            // rejected value once focus leaves.
            if (!validateInput())
            {
                nameField.setText(currentUserGroup.getName());
            }
            else
            {
                setName(nameField.getText());
                // The group, the tree and the server are touched only when the accepted name
                // differs from the stored one.
                if (!currentUserGroup.getName().equals(getName()))
                {
                    currentUserGroup.setName(getName());
                    tree.treeDidChange();
                    updateUserGroup();
                }
            }

        }

    }

    /**
     * Reads the group's members from the server, updates the group record, then adds that same
     * member list back, so the members are carried across the update. ServiceException and
     * RemoteException are both reported through the controller.
     */
    private void updateUserGroup()
    {
        try
        {
            PrincipalService broker = (PrincipalService) controller.getRemoteObject(
                            PrincipalService.class, (BlockableWindow) this.controller
                                            .getMainWindow());
            // The members must be fetched before updateUserGroup runs, because they are added back
            // afterwards.
            List<DbPrincipal> members = broker.getGroupMembers(currentUserGroup);
            broker.updateUserGroup(currentUserGroup);
            
            broker.addMembers(currentUserGroup, members);
        }
        catch (ServiceException e1)
        {
            // Remote failures are reported to the user; the local group keeps its change even if
            // the server does not.
            e1.printStackTrace();
            this.controller.showError("Error in saving the user group", "Error", e1);

        }
        catch( RemoteException e1)
        {
            e1.printStackTrace();
            this.controller.showError("Error in saving the user group", "Error", e1);
        }       
    }
    private class DescFocusListener extends FocusAdapter
    {

        public void focusGained(FocusEvent e)
        {

            nameField.setForeground(UIManager.getLookAndFeelDefaults().getColor("textText"));

        }

        /**
         * The description is copied into the group and sent to the server each time focus leaves,
         * whether or not the text changed.
         */
        public void focusLost(FocusEvent e)
        {
            currentUserGroup.setDescription(getDescField());
            updateUserGroup(); 
        }

    }

    /**
     * Walks up the parent chain to the first JDialog and returns it, falling back to the
     * controller's main window when the chain ends without one. For a panel inside a dialog inside
     * a frame, the dialog is returned.
     */
    private Component getParentDialog(Component focusedWindow)
    {
        Component tempComponent = focusedWindow;
        while (tempComponent != null)
        {
            if (tempComponent instanceof JDialog)
            {
                break;
            }
            else
            {
                tempComponent = tempComponent.getParent();
            }
        }
        if (tempComponent instanceof JDialog)
        {
            return tempComponent;
        }
        else
        {
            return this.controller.getMainWindow();
        }
    }
}
