/*
 * Edits a filter as a list of database values, with radio buttons choosing include or exclude and
 * buttons to add, remove or clear entries. The list model is the shared state: it is loaded from
 * the type instance's stored string at construction and changed by the buttons and the add dialog.
 * After each change the model is written back through updateTypeInstance. getValue serializes the
 * model as operator, id and value triples joined by "~!", and populateListModel parses the same
 * form. The Add button opens a tag-name dialog or a general value dialog depending on the column
 * name.
 */
package net.talvomex.rssp.console.analysis.cpe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.cpe.CpeApplet;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.rssp.console.analysis.StringListCellRenderer;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.web.applet.AdvancedFilterEditorApplet;
import net.talvomex.util.SortedStringListModel;

//This class appears as a list of criteria and buttons to add and remove criteria to and from this list.  

public class DBTypeComponent extends AbstractFilterTypeComponent 
implements ListSelectionListener, ItemListener {

	/**
	 * Replaced in createListPanel by a list bound to listModel; this first instance is what
	 * itemStateChanged repaints when populateListModel sets the radio buttons before the
	 * replacement.
	 */
	protected JList activeValuesList = new JList();
	private JRadioButton includeFilter, excludeFilter;
	protected JPanel listPanel, buttonPanel;
	private JButton removeButton, removeAllButton, addButton;
	private JPanel filterChoiceButtonPanel;
	protected SortedStringListModel listModel = new SortedStringListModel();
	protected String columnName;
	/**
	 * Separates fields of the stored string; populateListModel also compiles it as a regular
	 * expression, where these two characters have no special meaning.
	 */
	protected final String DELIMITER = "~!";
	

		 
	public DBTypeComponent(TypeInstance relatedInstance, String columnName) {
		super(relatedInstance);
		this.columnName = columnName;		
		init();
	}

	protected void init(){		
		// The radio buttons must exist before createListPanel runs, because populateListModel sets
		// them and getValue reads them.
		filterChoiceButtonPanel = createFilterChoiceButtonPanel();		
		createListPanel();
		createButtonPanel();
	}
				
	
	/**
	 * Get a string representation of the filter value to store in the type instance
	 * The string representation is:
	 * 
	 * [operation1]~![id1]~![value1]~![operation2]~![id2]~![value2]...
	 */
	public Object getValue() {
		
		StringBuffer returnVal = new StringBuffer();
		
		// An empty list yields the empty string.
		if(!listModel.isEmpty()){
			
			Enumeration enumeration = listModel.elements();
		
			String operationName=null;
			AnalysisDimensionInfo dimensionInfo=null;
			
			while(enumeration.hasMoreElements()){
				
				if(returnVal.length()>0) returnVal.append(DELIMITER);			
			
				Object element = enumeration.nextElement();
			
				// Tag-name entries carry their own operator; any other entry takes IN or NOT IN
				// from the radio buttons, so two entries under include give
				// "IN~!3~!High~!IN~!7~!Low".
				if(element instanceof TagNameDimensionInfo){
					dimensionInfo = ((TagNameDimensionInfo)element).getDimensionInfo();
					operationName = ((TagNameDimensionInfo)element).getOperator();
				}else{
					if (includeFilter.isSelected()) {
						operationName = "IN";
					} else {
						operationName = "NOT IN";
					}
					dimensionInfo = (AnalysisDimensionInfo)element; 
				}
				
			
				returnVal.append(operationName).append(DELIMITER);
				returnVal.append(dimensionInfo.getId()).append(DELIMITER);
				returnVal.append(dimensionInfo.getValue());
			}
			
			
		}

		return returnVal.toString();
	}

	/**
	 * Intentionally does nothing; the list is populated from the type instance.
	 */
	public void setValue(Object value) {
		
	}
	
	
	/** Creates and populates (in the right order) the main panel associated with this component. */
	protected void createComponent() {
		
		getPanel().setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();		
		Insets insets = new Insets(5, 5, 5, 5);
		// The filter choice sits in row 0; the list takes row 1 with all spare width and height,
		// and the buttons sit beside it at the top right without stretching.
		addGridBagConstraints(getPanel(), filterChoiceButtonPanel, gbc, 0, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, insets);
		addGridBagConstraints(getPanel(), listPanel, gbc, 0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, insets);
		addGridBagConstraints(getPanel(), buttonPanel, gbc, 1, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHEAST, insets);		
	
	}

	protected void populateListModel(){
						
		// Each entry takes three fields, so "NOT IN~!3~!High" selects exclude and adds one entry
		// with id 3 and value "High".
		String filter = relatedInstance.getValue().toString();
		Pattern pattern = Pattern.compile(DELIMITER);
		List list = Arrays.asList(pattern.split(filter));
		
		try {
			
			// Only the first entry's operator sets the radio buttons; IN, LIKE or an empty value
			// mean include, anything else means exclude.
			String include = (String)list.get(0);
			
			if (include.length() == 0 || include.equals("IN") || include.equals("LIKE")) {
				includeFilter.setSelected(true);
				excludeFilter.setSelected(false);
			} else {
				includeFilter.setSelected(false);
				excludeFilter.setSelected(true);
			}
			
			// Each ++i reads the id at i+1 and the value at i+2, and the loop increment moves to
			// the next operator; entries are rebuilt as plain AnalysisDimensionInfo, so afterwards
			// the radio buttons supply their operator.
			for(int i=0;i<list.size();i++){
				int key = new Integer((String)list.get(++i)).intValue();
				String value = (String) list.get(++i);
				AnalysisDimensionInfo dimensionInfo = new AnalysisDimensionInfo(key, value);
				listModel.addElement(dimensionInfo);
			}
			
			updateTypeInstance();
			
		}catch (IndexOutOfBoundsException e) {
				// expected when the stored value is empty or incomplete
			listModel.removeAllElements();	
			// An empty stored string splits into one empty field, which selects include and then
			// fails while reading the id; any entries added before a truncated triple are cleared
			// as well.
			updateTypeInstance();
		}
		
	}
	
	
	protected void createListPanel(){
		listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout(5,5));
		
		
		// Populating first means the model already holds the stored entries when the list is
		// bound, and the selection listener is attached only afterwards.
		populateListModel();
		activeValuesList = new JList(listModel);
		activeValuesList.setToolTipText(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".activeValues.help"));
		
		activeValuesList.addListSelectionListener(this);
		setListCellRenderer();
		
		
		JScrollPane scrollPane = new JScrollPane(activeValuesList);
		scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), I18n.getSch(relatedInstance.getNameMappingPrefix() + ".activeValues")));
		this.listPanel.add(scrollPane, BorderLayout.CENTER);
	}

		
	protected void setListCellRenderer(){
		activeValuesList.setCellRenderer(new StringListCellRenderer(this));
	}
	
	public boolean isIncludeSelected() {
		return includeFilter.isSelected();
	}

	
	protected void createButtonPanel(){
		buttonPanel = new JPanel();
		Action[] actions = { new AbstractAction(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".add")) {

				public void actionPerformed(ActionEvent event) {
					addNewFilterButtonClicked();
				}
			}, new AbstractAction(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".remove")) {

				public void actionPerformed(ActionEvent evt) {
					removeClicked();
				}
			}, new AbstractAction(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".removeAll")) {

				public void actionPerformed(ActionEvent event) {
					removeAllClicked();
				}
		} };			
			
			addButton = new JButton(actions[0]);
			addButton.setToolTipText(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".add.help"));
			// Remove and Remove All start disabled; row selection and the list having entries turn
			// them on later.
			addButton.setEnabled(true);
			
			removeButton = new JButton(actions[1]);
			removeButton.setToolTipText(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".remove.help"));
			removeButton.setEnabled(false);
			
			removeAllButton = new JButton(actions[2]);
			removeAllButton.setToolTipText(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".removeAll.help"));
			removeAllButton.setEnabled(false);
			
		// Synchronize button widths
			int maxButtonWidth = -1;
			// A vertical BoxLayout stretches each button up to its maximum size, so capping all
			// three at the widest preferred width makes them equally wide; the height comes from
			// the Add button.
			int buttonHeight = addButton.getPreferredSize().height;
			maxButtonWidth = Math.max(maxButtonWidth, addButton.getPreferredSize().width);
			maxButtonWidth = Math.max(maxButtonWidth, removeButton.getPreferredSize().width);
			maxButtonWidth = Math.max(maxButtonWidth, removeAllButton.getPreferredSize().width);
			Dimension buttonDimension = new Dimension(maxButtonWidth, buttonHeight);
			
			addButton.setMaximumSize(buttonDimension);
			removeButton.setMaximumSize(buttonDimension);
			removeAllButton.setMaximumSize(buttonDimension);
			
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
			buttonPanel.add(addButton);			
			buttonPanel.add(Box.createVerticalStrut(4));
			buttonPanel.add(removeButton);
			buttonPanel.add(Box.createVerticalStrut(4));
			buttonPanel.add(removeAllButton);
					
		}


	@Override
	protected void internalSetEnabled(boolean b){
		super.internalSetEnabled(b);
		// Remove stays off until a row is selected; remove all follows whether the list is empty
		// while enabled.
		removeButton.setEnabled(false);
		removeAllButton.setEnabled(b && !listModel.isEmpty());		
	}

	/** Returns the panel holding include and exclude radio buttons. */
	private JPanel createFilterChoiceButtonPanel() {
		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createTitledBorder(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".filterType")));
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(Box.createHorizontalStrut(5));
		
		String includeFilterLabel = I18n.getSch(relatedInstance.getNameMappingPrefix() + ".includeValues"); 
		String excludeFilterLabel = I18n.getSch(relatedInstance.getNameMappingPrefix() + ".excludeValues");
		
		includeFilter = new JRadioButton(includeFilterLabel, true);
		includeFilter.setToolTipText(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".includeValues.help"));
		
		excludeFilter = new JRadioButton(excludeFilterLabel, false);
		excludeFilter.setToolTipText(I18n.getSch(relatedInstance.getNameMappingPrefix() + ".excludeValues.help"));
		
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(includeFilter);
		buttonGroup.add(excludeFilter);
		
		p.add(includeFilter);
		p.add(Box.createHorizontalStrut(5));
		p.add(excludeFilter);
		
		// Listeners are attached after the initial selection is set, so building the group fires
		// no event.
		includeFilter.addItemListener(this);
		excludeFilter.addItemListener(this);
		
		return p;
	}

	public void valueChanged(ListSelectionEvent evt) {		
		// getSelectedIndex returns -1 when nothing is selected, which keeps Remove disabled.
		boolean itemSelected = activeValuesList.getSelectedIndex() != -1;
		removeButton.setEnabled(itemSelected);		
	}


	public void itemStateChanged(ItemEvent evt) {
		
		// A radio change fires this once for the deselected and once for the selected button; the
		// repaint redraws the cells and the stored operator is rewritten.
		activeValuesList.repaint();
		updateTypeInstance();
	}


	/** Removes elements from the list when the remove button is clicked. */
	private void removeClicked() {		
		int[] selectedIndices = activeValuesList.getSelectedIndices();			
			
		// Selected indices come in ascending order, and after each removal every later index is
		// shifted down: with rows 1 and 3 selected, row 1 goes first and the old row 3 is then
		// removed at index 2.
		for(int i=0; i<selectedIndices.length; i++) {
					
				listModel.remove(selectedIndices[i]);

				// Indices will shift by one for all remaining elements
				for(int j=i; j<selectedIndices.length; j++) {
					selectedIndices[j]--;
				}
					
		}	
			
		updateTypeInstance();
			
		removeButton.setEnabled(false);
		// No row stays selected after removal, so Remove is turned off and Remove All follows
		// whether entries remain.
		removeAllButton.setEnabled(!listModel.isEmpty());			
	}

	
	/** Removes all elements from the list when the remove all button is clicked. */
	private void removeAllClicked() {
		listModel.removeAllElements();
		updateTypeInstance();
		removeButton.setEnabled(false);
		removeAllButton.setEnabled(false);
	}

	
	/** Opens a panel to add new criteria to the list. */
	private void addNewFilterButtonClicked() {
		
		Cursor oldCursor = getPanel().getCursor();
		// The wait cursor covers building the dialog and is restored before the selected values
		// are added.
		getPanel().setCursor(new Cursor(Cursor.WAIT_CURSOR));

		AbstractFilter newStringFilterDialog = null;
		Container container = this.getComponent().getTopLevelAncestor();
		
		AdvancedFilterEditorApplet applet = null;
		if(container instanceof CpeApplet) applet = (AdvancedFilterEditorApplet)container;

		// The dialog's owner is the window holding the Add button; a Frame owner and a Dialog
		// owner use different constructors.
		Window window = SwingUtilities.windowForComponent(addButton);
		
		PolicyDataStore policyDataStore =  relatedInstance.getContext().getResouceLoader().getPolicyDataStore();
		
		// The "Tag Name" column opens TagNameDialog; every other column, such as "Category Name",
		// opens AddFilter with the column name.
		if(this.columnName.equals("Tag Name")){
			if(window instanceof Frame){
				newStringFilterDialog = new TagNameDialog((Frame)window, relatedInstance.getNameMappingPrefix(), applet,policyDataStore);
			}else{
				newStringFilterDialog = new TagNameDialog((Dialog)window, relatedInstance.getNameMappingPrefix(), applet,policyDataStore);
			}
		}else{
			if(window instanceof Frame){
				newStringFilterDialog = new AddFilter((Frame)window, this.columnName, relatedInstance.getNameMappingPrefix(), applet, policyDataStore);
			}else{
				newStringFilterDialog = new AddFilter((Dialog)window, this.columnName, relatedInstance.getNameMappingPrefix(), applet, policyDataStore);			
			}
		}
		
		
		getPanel().setCursor(oldCursor);

		// A null selection adds nothing and leaves the stored value as it was.
		this.addElementsToListModel(newStringFilterDialog.getSelectedValues());
		
		getPanel().setCursor(oldCursor);
	}

	
	public void addElementsToListModel(ArrayList collection){
		// A null collection skips the update, but the Remove All state is refreshed either way.
		if(collection != null) {
			Iterator it = collection.iterator();
			while(it.hasNext()) {
				listModel.addElement(it.next());
			}		
			
			updateTypeInstance();
		}
		removeAllButton.setEnabled(!listModel.isEmpty());			
	}
	
	
	public int getFill() {
		return GridBagConstraints.BOTH;
	}

	
	/** Convenience routine for addition of a GridBagConstraints to a Panel. */
	protected void addGridBagConstraints(Container cont, Component cmpt, GridBagConstraints gbc, int xPosn, int yPosn, int colSpan, int rowSpan, int xWeight, int yWeight, int fill, int anchor, Insets insets) {
		// One GridBagConstraints object can serve several calls because the layout copies it when
		// a component is added; the int weights widen to the double fields.
		gbc.gridx = xPosn;
        gbc.gridy = yPosn;
        gbc.gridwidth = colSpan;
        gbc.gridheight = rowSpan;
        gbc.weightx = xWeight;
        gbc.weighty = yWeight;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.insets = insets;
        cont.add(cmpt, gbc);
	}
	
    
}
