/*
 * Builds a Swing editor where the user picks an SQL-style operation, types one or two values, and
 * collects the resulting filter elements in a list that the superclass stores and converts.
 * Construction puts the operation and value panel on top, the element list in the centre and the
 * Add, Remove and Remove All buttons on the right. Changing the operation decides which value
 * fields are shown and enabled, and whether Add is allowed. Add checks the entry through the
 * subclass, applies duplicate and exclusion rules, and appends to the shared listModel. Subclasses
 * supply the text fields, the validation and the value conversion.
 */
package net.talvomex.rssp.console.analysis.filters;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Abstract support for filter panels representing entries as a list of filter
 * elements.  Filter elements hold the values that are used in the
 * underlying observance column SQL query to filter result set data.
 */
public abstract class AbstractListFilterFactory extends AbstractLoadableListFactory
                                                implements ListSelectionListener, ListDataListener {

	/**
	 * The start field holds the only value for single-value operations; the end field holds the
	 * upper bound for range operations. The subclass creates both in createTextFields before any
	 * panel is built.
	 */
	protected JTextField startField;
	protected JTextField endField;
	/**
	 * Offers the strings from getSupportedOperations. Its selection drives configureFields and
	 * becomes the operation of each new element.
	 */
	protected JComboBox operationCombo;
	private JList list;
	protected JButton removeButton;
	protected JButton removeAllButton;
	protected JButton addButton;
	/**
	 * Separator between the two value fields, shown and enabled together with the end field for
	 * range operations.
	 */
	protected JLabel andLabel = new JLabel(" - ");

	/**
	 * init runs during construction, so createTextFields and the other overridable builders run
	 * before any subclass field initializer or constructor body. Their implementations must not
	 * rely on state set there.
	 */
	protected AbstractListFilterFactory(ObservanceColumn observanceColumn, FilterBuilderStrategy strategy){
		super(observanceColumn, strategy);
		init();
	}
	
	/**
	 * The cast holds as long as the combo items come from getSupportedOperations, which returns
	 * Strings.
	 */
	protected String getOperation(){
		return (String) operationCombo.getModel().getSelectedItem();
	}
	
	/**
	 * Default choices. configureFields and addElement also handle comparisons, LIKE and the null
	 * checks for subclasses that override this list.
	 */
	protected String[] getSupportedOperations(){
		return new String[]{"BETWEEN", "IN", "NOT IN"};
	}
	
	/**
	 * Order matters here. The text fields must exist before the edit panel adds them. The buttons
	 * must exist before createEditPanel selects "IN", because that selection runs configureFields,
	 * which sets addButton.
	 */
	private void init(){
		createTextFields();
		JPanel buttonPanel = createButtonPanel();
		JPanel editPanel = createEditPanel();
		JScrollPane listScrollPane = createListScrollPane();
		JPanel listPanel = new JPanel(new BorderLayout(5,5));
		listPanel.add(new JLabel(I18n.getInstance().getI18n("Filter.ActiveValues")), BorderLayout.NORTH);
		listPanel.add(listScrollPane, BorderLayout.CENTER);
		// The list panel takes the centre, so it absorbs extra space when the editor grows.
		mainPanel.setLayout(new BorderLayout(10,10));
		mainPanel.add(editPanel, BorderLayout.NORTH);
		mainPanel.add(listPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.EAST);
	}
	
	@SuppressWarnings("serial")
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		Action addAction = new AbstractAction(I18nCommon.getString(I18nCommon.ADD)) {
			public void actionPerformed(ActionEvent e) {
				addElement();
			}
		};
		// Also registered as the default Enter action, so pressing Enter takes the same addElement
		// path as clicking Add.
		addButton = new JButton(addAction);
		setDefaultActionForEnter(addAction);
		Action removeAction = new AbstractAction(I18nCommon.getString(I18nCommon.REMOVE)) {
			public void actionPerformed(ActionEvent e) {
				removeElements();
			}
		};
		removeButton = new JButton(removeAction);
		// Starts disabled; valueChanged enables it once a list row is selected.
		removeButton.setEnabled(false);
		Action removeAllAction = new AbstractAction(I18nCommon.getString(I18nCommon.REMOVE_ALL)) {
			public void actionPerformed(ActionEvent e) {
				removeAllElements();
			}
		};
		removeAllButton = new JButton(removeAllAction);
		// Starts disabled; removeAllElements disables it again after emptying the list.
		removeAllButton.setEnabled(false);
		
		// Make sure all 3 buttons are the same size (their preferred sizes may  vary
		// depending on the length of their button labels in the current locale).
		setButtonsMaximumSize();
		buttonPanel.add(Box.createVerticalStrut(5));
		buttonPanel.add(addButton);
		buttonPanel.add(Box.createVerticalStrut(5));
		buttonPanel.add(removeButton);
		buttonPanel.add(Box.createVerticalStrut(5));
		buttonPanel.add(removeAllButton);
		return buttonPanel;
	}
	
	private void setButtonsMaximumSize(){
		// Width is the widest of the three preferred widths and height is the Add button's. For
		// example, widths 60, 80 and 110 give all three buttons a maximum of 110, so the vertical
		// BoxLayout shows them at one common width.
		int width = addButton.getPreferredSize().width;
		int height = addButton.getPreferredSize().height;
		width = Math.max(width, removeButton.getPreferredSize().width);
		width = Math.max(width, removeAllButton.getPreferredSize().width);
		Dimension dimension = new Dimension(width, height);
		addButton.setMaximumSize(dimension);
		removeButton.setMaximumSize(dimension);
		removeAllButton.setMaximumSize(dimension);
	}
	
	@Override
	public boolean supportsFilterOutAndIn() {
		return true;
	}

	protected JScrollPane createListScrollPane(){
		// Replaces the superclass model with a fresh empty one, and registers this panel for
		// selection events on the list and content events on the new model.
		listModel = new DefaultListModel();
		list = new JList(listModel);
		list.addListSelectionListener(this);
		listModel.addListDataListener(this);
		JScrollPane scrollPane = new JScrollPane(list);
		
		return scrollPane;
	}
	
	public void valueChanged(ListSelectionEvent evt){
		// getSelectedIndex is -1 when nothing is selected, so Remove is enabled exactly while at
		// least one row is selected.
		boolean itemSelected = list.getSelectedIndex() != -1;
		removeButton.setEnabled(itemSelected);
	}
	

	protected void addElement() {
		// An invalid entry returns here and keeps the typed text for correction.
		if(!isFilterValid()) return;
		String startValue = startField.getText();
		String endValue = "";
		if(endField.getText().length() > 0){
			endValue = endField.getText();
		}
		AbstractFilterListDataElement element = 
			AbstractFilterListDataElement.create(startValue, endValue, getOperation(), observanceColumn.getDatabaseName(), true);
		
		// comparison operations may only be added once
		boolean found = false;
		// A comparison is refused when an element with that operation is already listed. For
		// example, once "> 3" exists, a later "> 7" is discarded.
		if(element.getOperation().equals(">") ||
			getOperation().equals(">=") || getOperation().equals("<=") || getOperation().equals("<")) {
			found = isOperationPresent(element.getOperation());
		}
		
		// IS NULL and NOT NULL exclude each other
		if(element.getOperation().equals("IS NULL")) {
			found = isOperationPresent("NOT NULL");
		}
		if(element.getOperation().equals("NOT NULL")) {
			found = isOperationPresent("IS NULL");
		}	
			// Duplicates are found through the element's equals via DefaultListModel.contains. A
			// refused element is silently dropped.
			if(!listModel.contains(element) && !found) {
				listModel.addElement(element);
			}
		
		// Fields are cleared and focus returned after every valid attempt, whether or not the
		// element was added.
		startField.setText("");
		endField.setText("");
		startField.requestFocus();
	}

	/**
	* Returns true if the specified operation is present in one of the filter elements.
	* @param operation String.
	* @return boolean.
	*/
	protected boolean isOperationPresent(String operation) {
		// Linear scan with an exact, case-sensitive string match; an empty list yields false.
		Enumeration filters = listModel.elements();
	
		while (filters.hasMoreElements()) {
			AbstractFilterListDataElement f = (AbstractFilterListDataElement) filters.nextElement();
	
			if (f.getOperation().equals(operation)) {
				return true;
			}
		}
	
		return false;
	}	
		
	private void removeElements() {
		// Each selected value is removed by equality (first match). Nothing is selected
		// afterwards, so Remove is disabled.
		Object selectedElements[] = list.getSelectedValues();
		for(int i=0; i<selectedElements.length; i++){
			listModel.removeElement(selectedElements[i]);
		}
		removeButton.setEnabled(false);
	}

	private void removeAllElements() {
		listModel.removeAllElements();
		removeButton.setEnabled(false);
		removeAllButton.setEnabled(false);
	}
	
	private void enableFields(boolean enable){
		startField.setEnabled(enable);
		endField.setEnabled(enable);
		andLabel.setEnabled(enable);
	}
	
	/**
	 * Always clears both fields, so switching operation discards any half-typed value.
	 */
	private void displayFields(boolean displayStart, boolean displayEnd, boolean displayAnd){
		startField.setVisible(displayStart);
		endField.setVisible(displayEnd);
		andLabel.setVisible(displayAnd);
		startField.setText("");
		endField.setText("");
	}	
	
	// on operations that need access to all 3 fields
	private void handleAllFieldsVisibleOperations(String op){
		// configureFields calls the three handlers in turn. Each acts only on its own operations,
		// and the null-check handler runs last and sets addButton for every operation.
		if(op.equals("BETWEEN") || op.equals("NOT BETWEEN")){
			addButton.setEnabled(true);
			displayFields(true, true, true);
			enableFields(true);
		}
	}
	
	// on operations that need access to the start field only
	private void handleStartFieldVisibleOperations(String op){
		if(op.equals("IN") || op.equals("NOT IN") 
		|| op.equals("=") || op.equals("!=")
		|| op.equals(">")|| op.equals("<") 
		|| op.equals(">=") || op.equals("<=") 
		|| op.equals("LIKE") || op.equals("NOT LIKE")) {
				addButton.setEnabled(true);
				displayFields(true, false, false);
				enableFields(true);
		}
	}
	
	/**
	 * For IS NULL or NOT NULL, the value fields are disabled but keep the visibility of the
	 * previous operation, and Add stays enabled only while no null check is listed. For any other
	 * operation, Add is simply enabled.
	 */
	private void handleDisableAllFieldsOperations(String op){
		if (op.equals("IS NULL") || op.equals("NOT NULL")) {
				enableFields(false);
		}
		boolean enableAddButton = true;
		if(op.equals("IS NULL") && (isOperationPresent("NOT NULL") || isOperationPresent("IS NULL"))) {
			enableAddButton = false;
		}
		if(op.equals("NOT NULL") && (isOperationPresent("IS NULL") || isOperationPresent("NOT NULL"))) {
			enableAddButton = false;
		}
		addButton.setEnabled(enableAddButton);
	}
	
	/**
	 * Called on every operation change. For example, "BETWEEN" shows start, separator and end;
	 * "IN" shows only the start field; "IS NULL" disables the fields and allows Add only if no
	 * null check exists yet.
	 */
	protected void configureFields(){
		
		handleAllFieldsVisibleOperations(getOperation());
		handleStartFieldVisibleOperations(getOperation());
		handleDisableAllFieldsOperations(getOperation());
	}

	@SuppressWarnings("unchecked")
	protected JPanel createEditPanel(){
		final JPanel panel = new JPanel();
		// Items and renderer are set before the listener is attached, so configureFields runs only
		// on later changes, starting with the selection below.
		operationCombo = new JComboBox(getSupportedOperations());
		operationCombo.setRenderer(new OperationsListCellRenderer());
		operationCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				configureFields();
				// Revalidates because field visibility may have changed.
				panel.validate();
			}
		});
		// This selection runs configureFields once during construction, so the initial layout
		// shows only the start field.
		operationCombo.setSelectedItem("IN");
		Box valuePanel = Box.createHorizontalBox();
		valuePanel.add(startField);
		valuePanel.add(andLabel);
		valuePanel.add(endField);
		// Columns are label, 10-pixel gap, control, then the remaining width. Rows are operation,
		// 10-pixel gap, value. The value box spans columns 2 to 3 ("2,2,3,2"), so it stretches
		// into the filling column.
		double[][] sizes = {
				{TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED}
		};
		TableLayout layout = new TableLayout(sizes);
		panel.setLayout(layout);
		panel.add(new JLabel(I18n.getInstance().getI18n("AdvancedFilterPanel.ipType.filter.operation")), "0,0");
		panel.add(operationCombo, "2,0");
		panel.add(new JLabel(I18n.getInstance().getI18n("AdvancedFilterPanel.ipType.filter.value")), "0,2");
		panel.add(valuePanel, "2,2,3,2");
		return panel;
	}

	/**
	 * Must create startField and endField. It is called from the constructor before any panel is
	 * built.
	 */
	protected abstract void createTextFields();

	/**
	 * addElement checks this before creating an element; returning false makes Add do nothing.
	 */
	protected abstract boolean isFilterValid();
	
	/**
	 * Subclasses turn a stored dimension value into the start or end string of a list element, as
	 * load(PersistenceView) uses it.
	 */
	@Override
	protected abstract String getFilterValue(AnalysisDimensionInfo dimensionInfo);
	
}
