package net.talvomex.rssp.console.customActions;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.filter.AbstractFilterUI;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.i18n.I18nCommon;

import org.apache.log4j.Logger;

/**
 * Dialog for adding, editing and deleting the custom actions of one tab. The table is backed by
 * the element's own list.
 */
public class ManageCustomActionsDialog implements ListSelectionListener {

	private FilterTable filterTable;
	private EntityTableModel tableModel;

	protected Logger trace = Logger.getLogger(ManageCustomActionsDialog.class);
	private boolean canceled = false;
	private CustomActionsStrategy customActionsStrategy;
	private StandardDialog dialog;
	private CustomActionsElement customActionsElement;

	Action addAction;
	Action editAction;
	Action deleteAction;

	public ManageCustomActionsDialog(CustomActionsStrategy customActionsStrategy, CustomActionsElement actionsElement) {
		this.customActionsStrategy = customActionsStrategy;
		this.customActionsElement = actionsElement;
		// createDialogPanel must run before dialog.setButtons, because it builds filterTable and
		// the button actions depend on that table.
		dialog = StandardDialog.createStandardDialog(customActionsStrategy.getContext().getMainWindow(), createDialogPanel());

		dialog.setButtons(createLeftSideActions(), createRightSideActions(dialog));
		dialog.setTitle(I18n.getInstance().getI18n("net.talvomex.rssp.console.customActions.ManageCustomActionsDialog.title"));
		dialog.setPreferredSize(new Dimension(580, 480));
	}

	public int showDialog() {
		
		// The list is attached on each show rather than at construction, so the table reflects the
		// element's current contents.
		loadCommandsList();
		return dialog.showDialog();
	}
		
	private void loadCommandsList() {
		tableModel.setList(customActionsElement.getActionsList());
	}

	private JComponent createDialogPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(createCommandsTablePanel(), BorderLayout.CENTER);
		// The listener is attached after createCommandsTablePanel, which is what sets filterTable.
		filterTable.getSelectionModel().addListSelectionListener(this);
		return panel;
	}

	private JComponent createCommandsTablePanel() {
		ArrayList<String> columnsList = new ArrayList<String>();
		columnsList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.customActions.ManageCustomActionsDialog.column.name"));
		columnsList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.customActions.ManageCustomActionsDialog.column.description"));
		columnsList.add(I18n.getInstance().getI18n("net.talvomex.rssp.console.customActions.ManageCustomActionsDialog.column.command"));

		tableModel = new EntityTableModel(columnsList, false);

		// Filter settings are saved under the repository's custom actions directory.
		filterTable = ContentController.createFilterTable(customActionsStrategy.getContext(), getSaveDirectory(), tableModel, getFilterUI(tableModel));

		//Remove mulitple selection support, incase it's ever used here
		filterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		setColumnRenderers(filterTable);

		filterTable.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), new ShadowBorder()));

		return filterTable;

	}

	private ArrayList<AbstractFilterUI> getFilterUI(EntityTableModel model) {
		FilterFactory factory = customActionsStrategy.getContext().getFilterFactory();

		ArrayList<AbstractFilterUI> filterList = new ArrayList<AbstractFilterUI>();

		// These columns follow the order of columnsList, so indexes 0 to 2 are name, description
		// and command.
		filterList.add(factory.createRegularExpression("name", model.getColumnName(0)));
		filterList.add(factory.createRegularExpression("desc", model.getColumnName(1)));
		filterList.add(factory.createRegularExpression("command", model.getColumnName(2)));

		return filterList;
	}

	private File getSaveDirectory() {
		SiteProtectorRepository repository = customActionsStrategy.getContext().getSiteProtectorRepository();

		return repository.getCustomActionsDirectory();
	}

	private void setColumnRenderers(FilterTable table) {
		TableColumnModel columnModel = table.getColumnModel();

		RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();

		//Keep each column at its default width, but manage the highlighting
		columnModel.getColumn(0).setCellRenderer(renderer);
		// Every column shares one renderer instance.
		columnModel.getColumn(1).setCellRenderer(renderer);
		columnModel.getColumn(2).setCellRenderer(renderer);
	}

	private ArrayList<Action> createLeftSideActions() {
		ArrayList<Action> actionList = new ArrayList<Action>();

		addAction = new AbstractAction(I18nCommon.getString(I18nCommon.ADD)) {
			public void actionPerformed(ActionEvent event) {
				addNewActionButtonClicked();
			}
		};

		editAction = new AbstractAction(I18nCommon.getString(I18nCommon.EDIT)) {
			public void actionPerformed(ActionEvent event) {
				editActionClicked();
			}
		};

		deleteAction = new AbstractAction(I18nCommon.getString(I18nCommon.DELETE)) {
			public void actionPerformed(ActionEvent event) {
				deleteActionClicked();
			}
		};

		addAction.setEnabled(true);
		// Edit and delete start disabled because nothing is selected yet. valueChanged enables
		// them once a row is selected.
		editAction.setEnabled(false);
		deleteAction.setEnabled(false);

		actionList.add(addAction);
		actionList.add(editAction);
		actionList.add(deleteAction);

		return actionList;
	}

	private Action getOKAction() {

		Action closeAction = new AbstractAction(net.talvomex.gui.i18n.I18n.getInstance().getString("iss.ok")) {

			public void actionPerformed(ActionEvent e) {

				// The element returned by store() is discarded here. The steps that follow pass
				// the element itself to the context and the strategy.
				customActionsElement.store();

				// The config is saved under the tab-specific key, so each tab keeps its own
				// actions.
				customActionsStrategy.getContext().setConfigObject(customActionsElement.getKey(), customActionsElement);

				customActionsStrategy.updateCustomActions(customActionsElement);

				dialog.dispose();
			}
		};

		return closeAction;
	}

	private ArrayList<Action> createRightSideActions(StandardDialog dialog) {
		HelpStandardDialog helpAction = new HelpStandardDialog(this.getClass().getName(), customActionsStrategy.getContext(), "ManageCustomActionsDialog.helpLink");

		// F1 opens the same help action that appears on the right-side button.
		dialog.addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help", helpAction);
		ArrayList<Action> actionList = new ArrayList<Action>();
		actionList.add(getOKAction());
		actionList.add(helpAction);
		return actionList;
	}

	/**
	 * Shows the Edit Custom Action action's sttributes in a dialog
	 */

	private void editActionClicked() {

		//Create the AddCustomActionPanel component
		AddEditCustomActionPanel addEditPanel = new AddEditCustomActionPanel(customActionsStrategy, getSelectedActionElement());

		//Get the Help action, passing in this current classname and the help link
		Action helpAction = customActionsStrategy.getContext().getHelpAction(this.getClass(), "ManageCustomActionsDialog.helpLink");

		//Use the addDialog panel, its InputVerifier and the help action to create the stand dialog
		StandardDialog standardDialog = StandardDialog.createOkCancelHelp(dialog, addEditPanel, addEditPanel.getInputVerifier(), helpAction);

		//Set the title based on the type of dialog we're creating
		standardDialog.setTitle(I18n.getInstance().getI18n("net.talvomex.rssp.console.customActions.ManageCustomActionsDialog.editAction.title"));

		//load the dialog, ask for use input
		if (standardDialog.showDialog() == StandardDialog.OK_OPTION) {
			//for an OK return value we apply the changes to the custom action.
			addEditPanel.handleOk();
		}

		//Perform the table refresh based on possible changes to elements in the table
		refreshTable();

	}

	private void refreshTable() {
		tableModel.fireTableDataChanged();
	}

	private void deleteActionClicked() {

		CustomActionElement deleteElement = getSelectedActionElement();

		Object[] arr = new Object[] { deleteElement.getName() };

		JLabel label = new JLabel(MessageFormat.format(I18n.getInstance().getI18n("net.talvomex.rssp.console.customActions.ManageCustomActionsDialog.deleteAction.confirm"), arr));
		Icon icon = UIManager.getIcon("OptionPane.warningIcon");
		label.setIcon(icon);
		// A -2 in TableLayout sizes the middle row and column to the label's preferred size, with
		// 10-pixel margins around it.
		double[][] sizes = new double[][] { { 10, TableLayout.PREFERRED, 10 }, { 10, TableLayout.PREFERRED, 10 } };
		JPanel panel = new JPanel(new TableLayout(sizes));

		panel.add(label, "1,1");

		// This local dialog hides the field, so this.dialog is named explicitly as the owner.
		StandardDialog dialog = StandardDialog.createOkCancel(this.dialog, panel, null);

		//Set the title based on the type of dialog we're creating
		dialog.setTitle(I18n.getInstance().getI18n("net.talvomex.rssp.console.customActions.ManageCustomActionsDialog.deleteAction.title"));

		//load the dialog, ask for use input
		if (dialog.showDialog() == StandardDialog.OK_OPTION) {
			// The element is removed from the model, and so from the shared actions list. This
			// takes effect only after the user confirms.
			tableModel.remove(deleteElement);
			refreshTable();
		}

		dialog.dispose();
	}

	/**
	 * Shows the Add New Action action's sttributes in a dialog
	 */
	private void addNewActionButtonClicked() {
		// The new element is added only if the user confirms with OK. Cancelling discards it.
		CustomActionElement newElement = new CustomActionElement();

		//Create the AddCustomActionPanel component
		AddEditCustomActionPanel addEditPanel = new AddEditCustomActionPanel(customActionsStrategy, newElement);

		//Get the Help action, passing in this current classname and the help link
		Action helpAction = customActionsStrategy.getContext().getHelpAction(this.getClass(), "ManageCustomActionsDialog.helpLink");

		//Use the addDialog panel, its InputVerifier and the help action to create the stand dialog
		StandardDialog standardDialog = StandardDialog.createOkCancelHelp(dialog, addEditPanel, addEditPanel.getInputVerifier(), helpAction);

		//Set the title based on the type of dialog we're creating
		standardDialog.setTitle(I18n.getInstance().getI18n("net.talvomex.rssp.console.customActions.ManageCustomActionsDialog.addAction.title"));

		//load the dialog, ask for use input
		if (standardDialog.showDialog() == StandardDialog.OK_OPTION) {
			//for an OK return value we add the new custom action.
			addEditPanel.handleOk();
			// handleOk runs first so the element already holds the entered values when it is
			// added.
			tableModel.add(newElement);
		}

		//Perform the table refresh based on possible changes to elements in the table
		refreshTable();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	/**
	 * Determine based on the selected row in the table if the edit and delete actions should be enabled or disabled
	 */
	public void valueChanged(ListSelectionEvent evt) {

		// With SINGLE_SELECTION set, at most one row can be selected, and -1 means none is.
		int selectedRow = filterTable.getSelectedRow();
		if (selectedRow > -1) {
			addAction.setEnabled(true);
			editAction.setEnabled(true);
			deleteAction.setEnabled(true);
		} else {
			editAction.setEnabled(false);
			deleteAction.setEnabled(false);
		}
	}

	protected void displayErrorToUser(String title, String userMsg, Exception e) {
		customActionsStrategy.getContext().showError(title, userMsg, e);
	}

	/**
	 * Returns the actual selected CustomActionElement object from the custom actions table, rather than just its index.
	 * 
	 * @return The current selected custom action element
	 */
	public CustomActionElement getSelectedActionElement() {

		//Get the currently selected row index
		int selectedRow = filterTable.getSelectedRow();
		// Returns null when nothing is selected. The edit and delete handlers rely on their
		// buttons being disabled in that state.
		if (selectedRow == -1) {
			return null;
		}

		//Translate that index through a possible filtered table
		int modelIndex = filterTable.translateVisualRow(selectedRow);

		//now use that index to get the actual object
		CustomActionElement selectedActionElement = (CustomActionElement) tableModel.get(modelIndex);

		//Return the selected CustomActionElement object.
		return selectedActionElement;
	}
}
