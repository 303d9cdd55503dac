/*
 * Swing editor for a list of filter conditions bound to a TypeInstance, with an edit panel
 * (operation combo plus value fields), the list of entries, and Add, Remove and Remove All
 * buttons. The constructor parses the instance's stored string into AbstractFilterListDataElement
 * entries. After that, every change to listModel fires ListDataChangeListener, which serialises
 * the list through getValue and writes it back through updateTypeInstance. Subclasses supply the
 * text fields and the isFilterValid check, and may replace getOperations.
 */
package net.talvomex.rssp.console.analysis.cpe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.gui.SwingUtils;
import net.talvomex.util.IpConversion;

public abstract  class AbstractFilterListTypeComponent extends AbstractFilterTypeComponent implements ListSelectionListener {
	protected JTextField startField;
	protected JTextField endField;
	/**
	 * Read only on the IP path of addElement, where it replaces the start and end fields.
	 */
	protected JTextField specialField;
	/**
	 * Visible only while BETWEEN is selected, together with endField.
	 */
	protected JLabel andLabel = new JLabel (" - ");
	private JList list;
	/**
	 * Any change to this model, from any caller, is written back to the related instance by the
	 * attached listener.
	 */
	public DefaultListModel listModel;
	private JButton addButton;
	private JButton removeButton;
	private JButton removeAllButton;
	protected JComboBox operationCombo;
	private JPanel editPanel;
	private JScrollPane listScrollPane;
	private JPanel buttonPanel;
	/**
	 * Separates every token of the serialised value, both inside an entry and between entries.
	 */
	public static final String DELIMITER = "~!";
	/**
	 * The same codes are matched by string in toString, the renderer, getValue and
	 * populateListModel.
	 */
	private static final String[] DEFAULT_OPERATIONS = {"BETWEEN", "IN", ">", ">=", "<", "<=", "NOT IN"};

	public AbstractFilterListTypeComponent (TypeInstance relatedInstance) {
		super (relatedInstance);
		init ();
	}

	/**
	 * createTextFields must come first, because createEditPanel adds startField and endField to
	 * the layout and its preselection of IN already touches endField.
	 */
	private void init () {
		createTextFields ();
		editPanel = createEditPanel ();
		listScrollPane = createListScrollPane ();
		buttonPanel = createButtonPanel ();
	}

	/**
	 * Must assign startField and endField, and also specialField when the IP path is used. It runs
	 * during this class's constructor, before subclass field initializers.
	 */
	protected abstract void createTextFields ();

	protected abstract boolean isFilterValid();

	/**
	 * The renderer also has a label for LIKE, which only an overriding subclass can offer.
	 */
	protected String[] getOperations () {
		return DEFAULT_OPERATIONS;
	}

	/**
	 * Lays out the three parts built in init: the edit panel on top, the list filling the centre
	 * and the buttons on the right.
	 */
	protected void createComponent() {
		getPanel().setName(relatedInstance.getName());
		getPanel().setLayout (new BorderLayout (5, 5));

		getPanel().add (editPanel, BorderLayout.NORTH);
		getPanel().add (listScrollPane, BorderLayout.CENTER);
		getPanel().add (buttonPanel, BorderLayout.EAST);
	}

	/** create JScrollPane with JList
	 */
	private JScrollPane createListScrollPane () {
		// The listener is attached before populateListModel, so each parsed entry added there also
		// fires updateTypeInstance.
		listModel = new DefaultListModel ();
		listModel.addListDataListener (new ListDataChangeListener ());
		populateListModel();

		list = new JList (listModel);
		list.addListSelectionListener (this);
		list.setToolTipText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".valuesList.help"));

		JScrollPane scrollPane = new JScrollPane (list);
		scrollPane.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder(),
														   I18n.getSch (relatedInstance.getNameMappingPrefix () + ".activeValues")));
		return scrollPane;
	}

	private JPanel createButtonPanel () {
		JPanel buttonPanel = new JPanel ();
		buttonPanel.setLayout (new BoxLayout (buttonPanel, BoxLayout.Y_AXIS));

		// create Add button
		Action addAction = new AbstractAction (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".add")) {
			public void actionPerformed (ActionEvent event) {
				addElement ();
			}
		};
		addButton = new JButton (addAction);
		addButton.setToolTipText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".add.help"));

		// create Remove button
		Action removeAction = new AbstractAction (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".remove")) {
			public void actionPerformed (ActionEvent event) {
				removeElements ();
			}
		};
		removeButton = new JButton (removeAction);
		removeButton.setToolTipText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".remove.help"));
		// Both removal buttons start disabled even when the stored value pre-filled the list.
		// Remove turns on with a selection, and Remove All turns on after the next add or enable.
		removeButton.setEnabled (false);

		// create Remove All button
		Action removeAllAction = new AbstractAction (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".removeAll")) {
			public void actionPerformed (ActionEvent event) {
				removeAllElements ();
			}
		};
		removeAllButton = new JButton (removeAllAction);
		removeAllButton.setToolTipText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".removeAll.help"));
		removeAllButton.setEnabled (false);

		setButtonsMaximumSize ();

		buttonPanel.add (Box.createVerticalStrut (5));
		buttonPanel.add (addButton);
		buttonPanel.add (Box.createVerticalStrut (5));
		buttonPanel.add (removeButton);
		buttonPanel.add (Box.createVerticalStrut (5));
		buttonPanel.add (removeAllButton);
		return buttonPanel;
	}

	/**
	 * Nothing is selected after a reenable, so Remove stays off; Remove All follows list content while enabled.
	 */
	protected void internalSetEnabled (boolean b) {
		super.internalSetEnabled (b);
		removeButton.setEnabled (false);
		removeAllButton.setEnabled (b && !listModel.isEmpty());
	}

	protected JPanel createEditPanel () {
		JPanel editPanel = new JPanel ();

		// create Operation Combo
		operationCombo = new JComboBox (getOperations ());
		operationCombo.setRenderer (new OperationListCellRenderer ());
		operationCombo.setToolTipText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".operation.help"));
		// BETWEEN shows the end field and dash label. Every other operation hides them and clears
		// endField, so a leftover end value is not stored with a single-value operation.
		operationCombo.addActionListener (new ActionListener (){
			public void actionPerformed (ActionEvent event) {
				if (getOperation ().equals ("BETWEEN")) {
					startField.setToolTipText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".startValue.help"));
					endField.setVisible (true);
					andLabel.setVisible (true);
				} else {
					startField.setToolTipText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".value.help"));
					endField.setVisible (false);
					andLabel.setVisible (false);
					// reset the endField
					endField.setText("");
				}
				// Re-lays out the edit panel after the fields change visibility.
				editPanel.validate ();
			}
		});
		// Selecting fires the listener above, so endField starts hidden and empty. This is why the
		// text fields must exist before this call.
		operationCombo.setSelectedItem ("IN");      // default operation for the string values

		// add Start Value Text Field
		Box valuePanel = Box.createHorizontalBox ();
		startField.setToolTipText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".value.help"));
		valuePanel.add (startField);

		// add "-" JLabel
		valuePanel.add (andLabel);

		// add End Value Text Field
		endField.setToolTipText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".endValue.help"));
		valuePanel.add (endField);


		// Two grid columns: labels sit in column 0 and controls in column 1. Only the combo cell
		// has horizontal weight, and only the value row fills horizontally.
		editPanel.setLayout (new GridBagLayout());
		Insets insets = new Insets (5, 5, 5, 5);
		SwingUtils.addUsingConstraints (new JLabel (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".operation")), editPanel,
			0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);
		SwingUtils.addUsingConstraints (operationCombo, editPanel,
			1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);
		SwingUtils.addUsingConstraints (new JLabel (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".value")), editPanel,
			0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, insets);
		SwingUtils.addUsingConstraints (valuePanel, editPanel,
			1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, insets);

		return editPanel;
	}


	/**
	 * All three buttons get the widest preferred width and the Add button's height as their
	 * maximum size, so the vertical BoxLayout draws them equally wide. For example, preferred
	 * widths of 60, 75 and 90 give each button 90.
	 */
	private void setButtonsMaximumSize () {
		int width = addButton.getPreferredSize().width;
		int height = addButton.getPreferredSize().height;
		width = Math.max (width, removeButton.getPreferredSize().width);
		width = Math.max (width, removeAllButton.getPreferredSize().width);
		Dimension dimension = new Dimension (width, height);
		addButton.setMaximumSize (dimension);
		removeButton.setMaximumSize (dimension);
		removeAllButton.setMaximumSize (dimension);
	}


	/**
	 * Adds one entry from the edit fields unless isFilterValid rejects the input. A duplicate is
	 * skipped silently, but the fields are still cleared and focus returns to the input field.
	 */
	private void addElement () {
		// first we have to check that the filter is valid
		if (!isFilterValid ()) {
			// if the filter is not valid simply return, nothing is added to the list
			return;
		}

		// get Start Value
		String startValue = startField.getText();
		// get End Value
		String endValue = "";
		// An empty end field leaves endValue as "".
		if (endField.getText().length() > 0) {
			endValue = endField.getText();
		}

		// get whether the ip column is selected and the current operation is "IN"
		if (relatedInstance.getNameMappingPrefix().contains ("ip") && getOperation().equals ("IN")) {
			// the case when ip address column is selected and "IN" operator is used
			if ((specialField.getText() == null) || (specialField.getText().equals ("") )) {
				// exit in this case, because this special text field is empty
				return;
			}
			// get hosts text value
			String cidrText = specialField.getText();
			InetAddress [] arr = null;
			try {
				// use formatting from utils class
				arr = IpConversion.getIPAddressRange (cidrText);
				if (arr == null) {
					return;
				}
				startValue = arr [0].getHostAddress();
				endValue = arr [1].getHostAddress();
			} catch (Exception e) {
				// nothing to do here - just return without adding to the list
				return;
			}
			// create a new list ElementData object
			AbstractFilterListDataElement element = null;
			if (startValue.equals (endValue)) {
				element = AbstractFilterListDataElement.create (startValue, "", "IN", relatedInstance.getNameMappingPrefix());
			} else {
				element = AbstractFilterListDataElement.create (startValue, endValue, "BETWEEN", relatedInstance.getNameMappingPrefix());
			}
			// check whether this item is already there
			if (!listModel.contains (element)) {
				// if it's not there - add it to the list
				listModel.addElement (element);
			}
			// enable Remove All button
			removeAllButton.setEnabled (!listModel.isEmpty());
			// prepare the text fields for the next input
			specialField.setText ("");
			specialField.requestFocus();
			// return there is no reason to execute the code below
			return;
		}

		// create a new list ElementData object
		AbstractFilterListDataElement element = AbstractFilterListDataElement.create (startValue, endValue, getOperation(),
																				relatedInstance.getNameMappingPrefix());
		// check whether this item is already there
		if (!listModel.contains (element)) {
			// if it's not there - add it to the list
			listModel.addElement (element);
		}
		// enable Remove All button
		removeAllButton.setEnabled (!listModel.isEmpty());
		// prepare the text fields for the next input
		startField.setText ("");
		endField.setText ("");
		startField.requestFocus();
	}


	/**
	 * removeElement drops the first entry equal to each selected one. No selection remains
	 * afterwards, so Remove is disabled.
	 */
	private void removeElements () {
		Object[] selectedElements = list.getSelectedValues();
		for (int i = 0; i < selectedElements.length; i++) {
			listModel.removeElement (selectedElements[i]);
		}
		removeButton.setEnabled (false);
		removeAllButton.setEnabled (!listModel.isEmpty());
	}

	/** Remove all Elements from the list
	 */
	private void removeAllElements() {
		// Empties the model in one call, which fires the listener for the whole removed range.
		listModel.removeAllElements();
		removeAllButton.setEnabled (false);
		removeButton.setEnabled (false);
	}


	/** get selected operation
	 */
	protected String getOperation () {
		return (String) operationCombo.getModel().getSelectedItem();
	}


	/**
	 * Reads tokens as an operation, then a start value, then one more end value only for BETWEEN,
	 * advancing i inside the loop. For example, "IN~!a~!BETWEEN~!1~!5" yields IN a and BETWEEN 1 -
	 * 5. The -1 limit keeps trailing empty tokens, so an empty final value still counts.
	 */
	private void populateListModel() {
		String filter = relatedInstance.getValue ().toString();
		final Pattern pattern = Pattern.compile (DELIMITER);
		List list = Arrays.asList(pattern.split (filter, -1));

		try {
			AbstractFilterListDataElement element = null;
			for (int i = 0; i < list.size (); i++) {
				String operation = list.get (i).toString ();
				String startValue = (String) list.get (++i);
				String endValue = "";
				if (operation.equals ("BETWEEN")) {
					endValue = (String) list.get (++i);
				}
				element = AbstractFilterListDataElement.create (startValue, endValue, operation, relatedInstance.getNameMappingPrefix());
				listModel.addElement (element);
			}
		} catch (java.lang.IndexOutOfBoundsException e) {
			listModel.removeAllElements();
		}
	}


	/**
	 * Builds the string that populateListModel parses: each entry's operation and start value,
	 * plus its end value only for BETWEEN, with every token separated by DELIMITER. An empty model
	 * gives an empty string.
	 */
	public Object getValue () {
		StringBuffer returnVal = new StringBuffer();
		if (!listModel.isEmpty()) {
			Enumeration enumeration = listModel.elements();
			while (enumeration.hasMoreElements()) {
				if (returnVal.length() > 0) {
					returnVal.append (DELIMITER);
				}
				AbstractFilterListDataElement element = (AbstractFilterListDataElement) enumeration.nextElement();
				returnVal.append (element.getOperation()).append (DELIMITER);
				returnVal.append (element.getStartValue());
				if (element.getOperation().equals ("BETWEEN")) {
					returnVal.append (DELIMITER).append (element.getEndValue());
				}
			}
		}
		return returnVal.toString();
	}


	/**
	 * The instance value is kept current by ListDataChangeListener rather than through this
	 * method.
	 */
	public void setValue (Object value) {}//Do nothing, no need to save value.

	public void valueChanged (ListSelectionEvent evt) {
		// getSelectedIndex returns -1 when nothing is selected.
		boolean itemSelected = list.getSelectedIndex() != -1;
		removeButton.setEnabled (itemSelected);
	}

	public int getFill () {
		return 1;
	}

	// this listener updates the related Type Instance whenever the list contents change
	private class ListDataChangeListener implements ListDataListener {
		// method from the ListDataListener interface
		public void contentsChanged (ListDataEvent e) {
			// Every kind of model change (add, remove or replace) pushes the re-serialised list to
			// the related instance.
			updateTypeInstance();
		}
		// method from the ListDataListener interface
		public void intervalAdded (ListDataEvent e) {
			updateTypeInstance();
		}
		// method from the ListDataListener interface
		public void intervalRemoved (ListDataEvent e) {
			updateTypeInstance();
		}
	}


	/**
	 * Shows each operation code as the localized text under the instance's name-mapping prefix;
	 * for example, ">" uses the key suffix .greaterThan. Unknown codes are shown as the raw
	 * string, and selection colours are copied from the list.
	 */
	protected class OperationListCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent (JList list, Object value,
													 int index, boolean isSelected,
													 boolean cellHasFocus) {
			if (isSelected) {
				setBackground (list.getSelectionBackground());
				setForeground (list.getSelectionForeground());
			} else {
				setBackground (list.getBackground());
				setForeground (list.getForeground());
			}
			// The cast requires the combo to hold only String operation codes.
			String operation = (String) value;
			if (operation.equals (">")) {
				setText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".greaterThan"));
			} else if (operation.equals ("<")) {
				setText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".lessThan"));
			} else if (operation.equals ("IN")) {
				setText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".equal"));
			} else if (operation.equals ("BETWEEN")) {
				setText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".between"));
			} else if (operation.equals (">=")) {
				setText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".greaterThanOrEqual"));
			} else if (operation.equals ("<=")) {
				setText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".lessThanOrEqual"));
			} else if (operation.equals ("NOT IN")) {
				setText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".notIn"));
			} else if (operation.equals ("LIKE")) {
				setText (I18n.getSch (relatedInstance.getNameMappingPrefix () + ".like"));
			} else {
				setText (operation);
			}
			return this;
		}
	}

}
