package net.talvomex.rssp.console.properties;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import net.talvomex.rssp.security.acl.api.Acl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.rssp.console.AppToolBar;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.config.PermissionObjectConfig;
import net.talvomex.rssp.db.StaleObjectStateException;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.security.acl.DeletingAdminException;
import net.talvomex.rssp.security.acl.RemoteAclBroker;

/**
 * Shows the site-wide permissions and the principals holding each, edits them on a local copy of
 * the ACL, and checks them in when saved.
 */
public class ManageSitePermissionsPanel extends JPanel implements PopupMenuListener {

    /**
     * The TabContext for the current tab in which this panel is displayed.
     */
    private TabContext controller;

    /**
     * Domain permissions. From the last call to checkout()
     */
    private Acl acl;

    /**
     * TabbedPane holds the Permission Panels.
     */
    JTabbedPane tabbedPane;

    /**
     * RemoteAclBroker instance
     */
    RemoteAclBroker broker;

    /**
     * The core joined table
     */
    FilterTable tablePanel;
    
    /**
     * Configuration of all valid site permissions
     */
    private Collection<PermissionObjectConfig> globalPermissionsConfig;
    
    /**
     * Table model listing the global permissions and their principals.
     */
    PermissionsTableModel tableModel;
    
	/**
	 * Action key for action that handles editing a global permission.
	 */
	public static final String EDIT = "iss.properties.globalpermissions.edit";

    /**
     * Set by a confirmed edit dialog and cleared after a save attempt. It is cleared on
     * admin-deletion and stale-state errors, but not on other errors.
     */
    boolean isDataChanged = false;

    public ManageSitePermissionsPanel(TabContext controller, Collection<PermissionObjectConfig> permCollection) {
        super();
        this.controller = controller;
        this.globalPermissionsConfig = permCollection;
        initForm();
    }

    private void initForm()
    {
        JPanel globalPanel = createPermissionListPanel();
        this.setLayout(new GridBagLayout());
        Insets insets = new Insets(1, 1, 1, 1);
        SwingUtils.addUsingConstraints(globalPanel, this, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0, insets);
    }
    
    public JComponent getFocusableComponent() {
        return tablePanel;
    }

    /**
     * Save current domain permissions to repository.
     */
    public void saveActionPerformed() {
        if (isDataChanged) {
            try {
                // The reload after checkin makes acl match the repository again, so later edits
                // start from the saved state.
                controller.showWarningOnSiteGroupRead();
                AclService svc = (AclService) controller.getRemoteObject(AclService.class);
                broker.checkin(svc, acl);
                broker.loadGlobal();
                acl = broker.checkout();
                isDataChanged = false;
            } catch (DeletingAdminException dae) {
    			JOptionPaneMultiLine.showMessageDialog(controller.getMainWindow(), 
    					I18n.getInstance().getI18n("DeleteAdminException.Message"), 
    					I18n.getInstance().getI18n("DeleteAdminException.Title"), 
    					JOptionPane.WARNING_MESSAGE, null);
                // The failed edits are dropped from the dirty flag, but acl still holds them until
                // the next refresh.
                isDataChanged = false;

			} catch (StaleObjectStateException e) {
     			JOptionPaneMultiLine.showMessageDialog(controller.getMainWindow(), 
    					I18n.getInstance().getI18n("ManageSitePermissionsPanel.StateACLMessage"), 
    					I18n.getInstance().getI18n("ManageSitePermissionsPanel.StateACLTitle"), 
    					JOptionPane.WARNING_MESSAGE, null);
                isDataChanged = false;
            } catch (Exception e) {
				controller.showError("error", e);
			}
        }
    }

    /**
     * Load new domain data from repository
     */
    public void refresh(RemoteAclBroker broker) {
        try {
            // The broker is stored here, so saveActionPerformed needs refresh to have run first.
            this.broker = broker;
            broker.loadGlobal();
            acl = broker.checkout();
            // After reset() the form is rebuilt, because tableModel is only created in
            // createPermissionListPanel.
            if (tableModel != null) {
                tableModel.setAclData(acl);
            } else {
                removeAll();
                initForm();
                tableModel.setAclData(acl);
            }
        } catch ( Exception e ) {
            controller.showError(e);
        }
    }

    
    public void reset() {
        // Forces the next refresh to rebuild the whole form.
        tableModel = null;
    }
    
    private JPanel createPermissionListPanel() {
    	List columnNames = new ArrayList();
        columnNames.add(I18n.getInstance().getI18n("ManageSitePermissionsPanel.columnNamePerm"));
        columnNames.add(I18n.getInstance().getI18n("ManageSitePermissionsPanel.columnNameUsers"));
    	
        List permissions = new ArrayList();
        for (PermissionObjectConfig perm : globalPermissionsConfig) {
        	permissions.add(perm.getPermission());
        }

        tableModel = new PermissionsTableModel(columnNames, permissions);
        // Column 0 is the permission name and is sorted ascending at start; column 1 holds the
        // principal names.
        tablePanel = ContentController.createFilterTable(controller, null, tableModel, Collections.EMPTY_LIST);
        EnhancedTable filterTable = tablePanel.getTable();
        filterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        filterTable.addPopupMenuListener(this);
        tablePanel.sortAscending(0);

		Action editAction = new BlockableTabAppAction(I18nCommon.OPEN_PERMISSION
		.getString(), ImageManager.getInstance().getSmallIcon(
		ImageManager.ICON_OPEN), controller) {
			public void actionPerformed(ActionEvent e) {
				ManageSitePermissionsPanel.this.editActionPerformed();
			}
		};
		 editAction.putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.properties.globalpermissions.edit.description"));
		 editAction.setEnabled(true);
		tablePanel.getActionMap().put(EDIT, editAction);

		// support mouse double click
		tablePanel.addMouseListenerToTable(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click edits only when a row is selected.
				if (e.getClickCount() == 2 && tablePanel.getSelectedRow() > -1) {
					editActionPerformed();
				}
			}
		});

		// The same action goes in both action maps, so the menu, toolbar and popup, which read the
		// table's map, all share one enabled state.
		this.getActionMap().put(EDIT, editAction);

		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(tablePanel, BorderLayout.CENTER);
		return panel;
	}

    public boolean isDataChanged() {
        return isDataChanged;
    }

    /**
     * get the PermissionElement of the row that is selected
     * @return - the current selected element
     */
    public PermissionsTableModel.PermissionElement getSelectedItem() {
        // Single selection mode means the first selected row is the only one. This returns null
        // if nothing is selected.
        int[] rows = tablePanel.getSelectedRows();
        if (rows.length == 0) {
            return null;
        }
        int row = rows[0]; // only allow single selection
        // Converts the view row, which may be sorted or filtered, to the model row.
        row = tablePanel.translateVisualRow(row);
        return tableModel.getPermissionAtRow(row);
    }

    /**
     * Opens a Properties dialog for editing the principals which use the specified
     * global permission for the selected element within the PermissionList column.
     */
    public void editActionPerformed() {
    	PermissionsTableModel.PermissionElement element = getSelectedItem();
    	if (element == null) {
    		return;
    	}
		GlobalPermissionsPrincipalPanel globalPanel = new GlobalPermissionsPrincipalPanel(controller, element, acl);
		
		Action helpAction = controller.getHelpAction(getClass(), "ManageSitePermissionsPanel");
		StandardDialog dialog = StandardDialog.createOkCancelHelp(controller.getMainWindow(), globalPanel, null, helpAction);
		dialog.setTitle(I18n.getInstance().format("GlobalPermissionsPrincipalPanel.mainTitle", new Object[] { element.getPermissionName() }));
		// The panel's parent window must be set back to the main window after the dialog. This is
		// done only on confirm.
		globalPanel.setParentWindow(dialog); // after we call setParentWindow we must remember to reset the parent window to what it was before this call (in this case, reset to the main window)
		// 1 is returned when the dialog was confirmed
		if (dialog.showDialog() == StandardDialog.OK_OPTION) {
			globalPanel.setParentWindow(controller.getMainWindow());
        	element.setPrincipalList(globalPanel.getMembersList());
        	acl = globalPanel.getAcl();
        	isDataChanged = true;
        	tableModel.fireTableDataChanged();
        	resizeNamesColumn();
		}
	}

	/**
	 * add items to the global menu.
	 * 
	 * @param actionMenu
	 *            - actionMenu.
	 * @return return true if menu populated
	 */
	public boolean populateMenu(JMenu actionMenu) {
		actionMenu.add(tablePanel.getActionMap().get(EDIT));
		return true;
	}

	/**
	 * add tool bar buttons.
	 * 
	 * @param toolbar
	 *            - tool bar
	 */
	public void populateToolbar(JToolBar toolbar) {
		toolbar.add(AppToolBar.createToolBarButton(controller, tablePanel.getActionMap().get(EDIT)));
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// The popup is rebuilt on each showing so it only ever holds the edit action.
		JPopupMenu menu = (JPopupMenu) e.getSource();
		menu.removeAll();
		menu.add(tablePanel.getActionMap().get(EDIT)); 
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// do nothing
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
		// do nothing
	}
	
	/**
	 * Resizes the column that contains the names of the principals for each
	 * of the global permission elements based on the cell text widths.
	 */
	private void resizeNamesColumn() {
		// Needs the panel to be displayed, since getGraphics returns null otherwise.
		FontMetrics metrics = this.getGraphics().getFontMetrics();
		// Starts from the space left after column 0 and widens to the longest name plus 10 pixels.
		// For example, a table 400 wide with column 0 at 150 starts at 250, and a 300-pixel name
		// gives 310.
		int colWidth = (tablePanel.getWidth() - 
				tablePanel.getTable().getColumn(tablePanel.getTable().getColumnName(0)).getPreferredWidth());
		for (int r=0; r<tablePanel.getTable().getRowCount(); r++) {
			Object obj = tablePanel.getTable().getValueAt(r, 1);
			String text = (String) obj;
			if (text != null) {
				colWidth = Math.max(colWidth, metrics.stringWidth(text)+10);
			}
		}
		// will be adjusted if exceeds width of table
		tablePanel.getTable().getColumn(tablePanel.getTable().getColumnName(1)).setPreferredWidth(colWidth);
	}

}
