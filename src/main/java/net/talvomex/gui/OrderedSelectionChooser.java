/*
 * Builds a two-list Swing chooser: items move between an available list and a selected list
 * through Add and Remove buttons or double-clicks, and unless the order is fixed, Up and Down
 * buttons reorder the selected list. The constructor fills both models first, then init builds the
 * buttons, scroll panes, listeners and grid layout, and setListsWidths applies one cell width
 * gathered along the way. allViewableItems holds what the available side may show; each move keeps
 * it in step so an optional SelectionFilter can rebuild the available model from it. Required
 * items cannot be removed, removals that would leave fewer than minRequired entries are refused
 * with a dialog, and moves and reorders notify registered ChangeListeners.
 */
package net.talvomex.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.talvomex.gui.i18n.I18n;

public class OrderedSelectionChooser extends JPanel {

	
	// XXX: vulnerable if anyone puts this as the key for their own actionmap
	private final static String ENTER_ACTIONMAP_KEY = "ENTER";
	
	/**
	 * upButton and downButton are only created when fixedOrder is false, so they stay null for a
	 * fixed-order chooser.
	 */
	protected JButton addButton, removeButton, upButton, downButton;
	private JPanel upDownButtonPanel;
	protected ListDataModel selectedItemsModel, availableItemsSortedModel;
	protected JList selectedList, availableList;
	/**
	 * Items that may not leave the selected list; passed as the excludes of removals and shown
	 * with requiredIcon by the selected list's renderer.
	 */
	private Collection requiredItems;
	private Icon requiredIcon;
	private boolean fixedOrder;	
	/**
	 * Lowest number of entries the selected list may keep after a removal; zero allows emptying
	 * it.
	 */
	private int minRequired;
	private FontMetrics fontMetrics;
	
	private JLabel availableItemsLabel = new JLabel(I18n.getInstance().getString("UI.Available"));
	private JLabel selectedItemsLabel = new JLabel(I18n.getInstance().getString("UI.Displayed"));
	private JScrollPane availableScrollPane, selectedScrollPane;

	/**
	 * A set, so a listener added twice is called once per event, and the calling order is not
	 * defined.
	 */
	private Set changeListeners = new HashSet(0);

	/**
	 * One width shared by both lists, so the two columns line up at the widest rendered item or
	 * button panel.
	 */
	protected MinimumWidth width = new MinimumWidth();
	
	/**
	 * Holds a running maximum that only grows; a later, narrower item set keeps the wider earlier
	 * value.
	 */
	protected static class MinimumWidth {
		private int width;
		
		public void raiseWidth(int aWidth) {
			width = Math.max(aWidth, width);
		}
		
		public int getWidth() {
			return width;
		}		
	}

	private SelectionFilter filter;
	/**
	 * The caller's allItems collection itself, not a copy; moves add to or remove from it, and the
	 * filter is applied to it.
	 */
	private Collection allViewableItems;
	
	
	
	public OrderedSelectionChooser() {
		this(Collections.EMPTY_LIST, Collections.EMPTY_LIST);
	}

	public OrderedSelectionChooser(Collection allItems, Collection selectedItems) {
		// Defaults: no required items, reordering allowed, no minimum and no required icon.
		this(allItems, selectedItems, new ArrayList(), false, 0, null);
	}
		
	public OrderedSelectionChooser(
	Collection allItems,
	Collection selectedItems,
	Collection aRequiredItems,
	boolean aFixedOrder,
	int aMinRequired,
	Icon requiredIcon) {
		this(allItems,selectedItems,aRequiredItems,aFixedOrder,aMinRequired,requiredIcon,null);
	}
	
	public OrderedSelectionChooser(
	Collection allItems,
	Collection selectedItems,
	Collection aRequiredItems,
	boolean aFixedOrder,
	int aMinRequired,
	Icon requiredIcon,
	ListDataModelFactory listDataModelFactory) {

		// A null factory falls back to the default one, which makes plain ListDataModel instances.
		if (listDataModelFactory == null) {
			listDataModelFactory = new ListDataModelFactory();
		}
		this.selectedItemsModel = listDataModelFactory.createSelectedListDataModel();
		this.availableItemsSortedModel = listDataModelFactory.createAvailableListDataModel();
		
		// must create these lists before populateModels is called		
		this.selectedList = new JList(this.selectedItemsModel);
		this.availableList = new JList(this.availableItemsSortedModel);
		this.fontMetrics = this.selectedList.getFontMetrics(this.selectedList.getFont());
		
		this.requiredItems = aRequiredItems;
		this.fixedOrder = aFixedOrder;
		this.minRequired = aMinRequired;
		this.requiredIcon = requiredIcon;

		// populateModels needs availableList's renderer for widths, init needs filled models so
		// the button enable states start right, and setListsWidths must follow init because the
		// up/down panel can raise the width.
		populateModels(allItems, selectedItems);
		init();
		setListsWidths();
		
	}
	
	/**
	 * Sets all components with initial values, or reinitializes if
	 * called at a later time.
	 * If items required are not set before calling init, they will
	 * not be set
	 */
	public void setItems(Collection allItems, Collection selectedItems, Collection requiredItems) {		
		// Only later moves and the minimum check see the new collection; the selected list's
		// renderer keeps the collection given at construction.
		this.requiredItems = requiredItems;
		populateModels(allItems, selectedItems);
		setListsWidths();
	}
	
	public void setSelectedItemRenderer(ListCellRenderer listCellRenderer) {
		this.selectedList.setCellRenderer(listCellRenderer);
	}

	public void setAvailableItemRenderer(ListCellRenderer listCellRenderer) {
		this.availableList.setCellRenderer(listCellRenderer);
	}

	public void setAvailableItemsTitle(String title) {
		this.availableItemsLabel.setText(title);
	}

	public void setSelectedItemsTitle(String title) {
		this.selectedItemsLabel.setText(title);
	}
	
	/**
	 * Walks the selected model in display order, which reflects any Up and Down moves.
	 */
	public Iterator selectedValues() {
		return selectedItemsModel.iterator();		
	}
	
	public int selectedValuesCount() {
		return selectedItemsModel.size();
	}	
	
	
	
	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}
	
	/**
	 * Rebuilds the available model from allViewableItems, passed through the filter when one is
	 * set.
	 */
	public void updateViewableAvailableItems() {
		Collection viewableItems = null;
		if (filter != null) {
			viewableItems = filter.filterItems(allViewableItems);
		} else {
			viewableItems  = allViewableItems;
		}
		updateListModel(viewableItems, availableItemsSortedModel);	
	}
	
	/**
	 * Does not refresh the list; call updateViewableAvailableItems afterwards for the filter to
	 * take effect.
	 */
	public void setSelectionFilter(SelectionFilter filter) {
		this.filter = filter;
	}
	
	/**
	 * Renders the value with the available list's renderer as an unselected cell at index 0 and
	 * returns the label text, or toString when the renderer does not produce a JLabel.
	 */
	public String getAvailableDisplayText(Object listValue) {
		ListCellRenderer cellRenderer = availableList.getCellRenderer();
		Component component = cellRenderer.getListCellRendererComponent(availableList,listValue,0,false,false);
		if (component instanceof JLabel) {
			return ((JLabel)component).getText();		
		}	
		return listValue.toString();
	}	
	
	/**
	 * One event object is shared by all listeners for a single change.
	 */
	private void fireChangeEvent() {	
		ChangeEvent event = new ChangeEvent(this);
		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {
			((ChangeListener)iter.next()).stateChanged(event);
		}
		
	}

	private void init() {

		
		// The renderer keeps a reference to the required collection held at this moment.
		selectedList.setCellRenderer(new RequiredListCellRenderer(this.requiredItems));

        createAddButton();
        createRemoveButton();
        if (!fixedOrder) {
	        createUpButton();
	        createDownButton();   
			createUpDownButtonPanel();
        }
        createAvailableItemsScrollPane();
        createSelectedItemsScrollPane();
        
		// Each button gets enabled or disabled from whether its list has entries; up and down
		// follow the selected list.
		createButtonDependencies();
		addMouseListeners();        
		layoutComponents();
	}

	/**
	 * sets allItems and selected items
	 * makes lists display propertly
	 */
	private void populateModels(Collection allItems, Collection selectedItems) {
		
		// For a measured width, each item is rendered as its toString text with three pixels
		// added; items rendering at 40 and 120 pixels raise the width to 123.
		allViewableItems = allItems;
		
		// XXX: for space, should move this code into <raiseWidth>
		int index = 0;
		for (Iterator iter = allItems.iterator(); iter.hasNext(); ) {    
	        String item = iter.next().toString();
	        int renderedWidth = (int)availableList.getCellRenderer().getListCellRendererComponent(availableList,item,index,false,false).getPreferredSize().getWidth();
	        this.width.raiseWidth(renderedWidth+ 3);
	        index++;
		}
		
		updateListModel(selectedItems,selectedItemsModel);
		
		// Removes the selected items from the caller's collection itself, which is also
		// allViewableItems, so they are not offered as available.
		allItems.removeAll(selectedItems);
		updateViewableAvailableItems();
		
	}
	
	/**
	 * Applies the computed minimum width to the availableList and selectedList.
	 */
	protected void setListsWidths() {
		// Fixing the cell width also keeps the lists from resizing as their contents change.
		this.selectedList.setFixedCellWidth(width.getWidth());
		this.availableList.setFixedCellWidth(width.getWidth());
	}
 
	/**
	 * Clears and then bulk-adds, so the model ends with exactly the given items.
	 */
	private void updateListModel(Collection items, ListDataModel listModel) {
		listModel.clear();
		listModel.addAll(items);
	}
	
	/**
	 * Clears, then adds items one at a time through the model's add.
	 */
	private void updateSortedListModel(Collection items, ListDataModel listModel) {
		listModel.clear();
		for (Iterator iter = items.iterator(); iter.hasNext(); ) {
			listModel.add(iter.next());
		}
	}

	private void createAddButton() {
        Action addAction = new AbstractAction(I18n.getInstance().getString("UI.Add")) {
            public void actionPerformed(ActionEvent evt) {
                addItem();
            }
        };
        
        this.addButton = new JButton();
        addButton.setAction(addAction);
        // The mnemonic is the first character of the localized string.
        addButton.setMnemonic(I18n.getInstance().getString("UI.Add.Mnemonic").charAt(0));
		// Must follow setAction, because overrideEnter binds whatever action the button holds.
		overrideEnter(this.addButton);        
	}

	private void createRemoveButton() {
        Action removeAction = new AbstractAction(I18n.getInstance().getString("UI.Remove")) {
            public void actionPerformed(ActionEvent evt) {
                removeItem();
            }
        };
        
        this.removeButton = new JButton();
 		this.removeButton.setAction(removeAction);
		this.removeButton.setMnemonic(I18n.getInstance().getString("UI.Remove.Mnemonic").charAt(0));
		overrideEnter(this.removeButton);		
	}

	private void createUpButton() {
        Action upAction = new AbstractAction(I18n.getInstance().getString("UI.Up")) {
            public void actionPerformed(ActionEvent evt) {
                upItem();
            }
        };
        this.upButton = new JButton(upAction);
        upButton.setMnemonic(I18n.getInstance().getString("UI.Up.Mnemonic").charAt(0));
        overrideEnter(upButton);
	}

	private void createDownButton() {
        Action downAction = new AbstractAction(I18n.getInstance().getString("UI.Down")) {
            public void actionPerformed(ActionEvent evt) {
                downItem();
            }
        };
        this.downButton = new JButton(downAction);
        downButton.setMnemonic(I18n.getInstance().getString("UI.Down.Mnemonic").charAt(0));
        overrideEnter(downButton);
	}

	private void createUpDownButtonPanel() {
		// The panel is built from the same actions, so its buttons run upItem and downItem.
		this.upDownButtonPanel = new ButtonPanel(new Action[] {upButton.getAction(),downButton.getAction()});
		// Raises the shared width so the selected column is at least as wide as the button panel
		// beneath it.
		width.raiseWidth(upDownButtonPanel.getPreferredSize().width);
	}
	
	private void createAvailableItemsScrollPane() {
        // The vertical bar is always shown so the list width does not jump when a scroll bar
        // appears.
        this.availableScrollPane = new JScrollPane(availableList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	private void createSelectedItemsScrollPane() {
		this.selectedScrollPane = new JScrollPane(selectedList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	private void createButtonDependencies() {
        // The listeners register themselves on the list models, so no reference needs to be kept.
        new ButtonListContentsDependencyListener(addButton, availableList);
		new ButtonListContentsDependencyListener(removeButton, selectedList);
		
		if (!fixedOrder) {
			new ButtonListContentsDependencyListener(upButton, selectedList);
			new ButtonListContentsDependencyListener(downButton, selectedList);
		}
	}

    private void layoutComponents() {

        // A three-column grid: the available list on the left, Add and Remove in the middle, the
        // selected list on the right.
        JPanel contentPanel = new JPanel();
    	GridBagLayout gbl = new GridBagLayout();
    	contentPanel.setLayout(gbl);


		int columnLeft = 0;
		int columnMiddle = 1;
		int columnRight = 2;
		int gutterWidth = 15;
		int spaceAboveAddButton = 45;
		int spaceAboveRemoveButton = 15;
		int ipadToMakeAddButtonSameSizeAsRemoveButton = 23; // apparently arbitrary 
		Insets addButtonInsets = new Insets(spaceAboveAddButton,gutterWidth,1,gutterWidth);
		Insets removeButtonInsets = new Insets(spaceAboveRemoveButton,gutterWidth,1,gutterWidth);
		Insets outsideColumnInsets = new Insets(5,1,0,1);
		int row = 0;

		contentPanel.add(availableItemsLabel, new GridBagConstraints(0, row,
				1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				outsideColumnInsets, 0, 0));

		contentPanel.add(selectedItemsLabel, new GridBagConstraints(2, row,
				1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				outsideColumnInsets, 0, 0));

		row = 1;
		// Both scroll panes span rows 1 to 3 with vertical weight 1, so they take the extra height
		// while the button rows do not.
		contentPanel.add(availableScrollPane, new GridBagConstraints(0, row,
				1, 3, 0.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				outsideColumnInsets, 0, 0));

		contentPanel.add(selectedScrollPane, new GridBagConstraints(2, row, 1,
				3, 0.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				outsideColumnInsets, 0, 0));

		
		row = 2;
		// The 45-pixel top inset pushes Add down beside the lists, and the internal padding widens
		// it.
		contentPanel.add(addButton, new GridBagConstraints(1, row, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				addButtonInsets, ipadToMakeAddButtonSameSizeAsRemoveButton, 0));

		row = 3;
		contentPanel.add(removeButton, new GridBagConstraints(1, row, 1, 1, 0.0,
		        0.0,
		        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				removeButtonInsets, 
				0, 0));


		row = 4;
		// The up/down panel sits under the selected list, in row 4 of the right column.
		if (!fixedOrder) {
			contentPanel.add(upDownButtonPanel, new GridBagConstraints(2,
					row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.HORIZONTAL, outsideColumnInsets,
					0,
					0));
		}
		add(contentPanel);
    }

	private void moveSelectedItems(JList fromList, JList toList, Collection excludes) {

		// Both models are cast to ListDataModel, so the lists must use ListDataModel models, as
		// the factory provides.
		ListDataModel fromModel = (ListDataModel)fromList.getModel();
		ListDataModel toModel = (ListDataModel)toList.getModel();
		int[] selectedIndices = fromList.getSelectedIndices();

		if (isNothingSelected(selectedIndices))
			return;

		// If any selected entry is in excludes, nothing moves and an error dialog is shown
		// instead.
		if (areRequiredItemsSelected(fromList, excludes)) {
			String message = I18n.getInstance().getString("UI.OrderedSelectionChooser.RequiredItemsError.Message");
  			String title = I18n.getInstance().getString("UI.OrderedSelectionChooser.RequiredItemsError.Title");
   	   	  	JOptionPaneMultiLine.showMessageDialog(this, 
				message,
				title, 
				JOptionPane.ERROR_MESSAGE);  			
			return;
		}

		int numIndices = selectedIndices.length;
		// Remembers the moved objects so they can be selected again in the target list
		ArrayList selectedObjects = new ArrayList();    
				    

		// Goes from the last selected index to the first so removing an entry does not shift
		// indices still to be processed; selected {1, 3} removes 3 and then 1.
		for (int i = numIndices-1; i >= 0; i--) {
			if (excludes == null || !excludes.contains(fromModel.get(selectedIndices[i])) ) {
				Object object = fromModel.remove(selectedIndices[i]);			
	
				selectedObjects.add(object);
				toModel.add(object);
				// Keeps allViewableItems matching the available side, so a later filter pass shows
				// items removed from the selection and hides added ones.
				if (toList == availableList) {
					allViewableItems.add(object);
				} else {
					allViewableItems.remove(object);
				}

			} else {
				// numIndices is only used for the dimension of a new array allocation.
				// don't count this as something actually removable, because it won't
				numIndices--;
			}
		}
		if (numIndices > 0) {

			int[] newSelectedIndices = new int[numIndices];

			for (int i = 0; i < selectedObjects.size() ; i++) {
				// Positions are looked up after all adds because the target model decides where
				// add places each object.
				newSelectedIndices[i] = toModel.indexOf(selectedObjects.get(i));
			}

			toList.setSelectedIndices(newSelectedIndices);
			// selectedObjects is in reverse order, so the last entry is the object from the first
			// selected index, and that one is scrolled into view.
			toList.ensureIndexIsVisible(newSelectedIndices[numIndices - 1]);
		}
	}

    private void removeItem() {
	    int[] selectedIndices = selectedList.getSelectedIndices();
		int modelSize = selectedList.getModel().getSize();
		
		// Counts every selected entry as leaving; with five entries, two selected and minRequired
		// 4, 5 minus 2 gives 3, which is below 4, so only the dialog appears.
		if (modelSize - selectedIndices.length < minRequired) {
			String msg = I18n.getInstance().getString("UI.OrderedSelectionChooser.MinRequiredViolation.Message",
			              new Object[] {Integer.toString(this.minRequired)});
			String title = I18n.getInstance().getString("UI.OrderedSelectionChooser.MinRequiredViolation.Title");
			JOptionPaneMultiLine.showMessageDialog(this, 
				msg,
				title, 
				JOptionPane.ERROR_MESSAGE);  			
			
		} else {
			moveSelectedItems(selectedList, this.availableList, requiredItems);		
			fireChangeEvent();
		}
    }

    private void addItem() {
        // Adding passes an empty excludes collection, so any available item can be added.
        moveSelectedItems(this.availableList, selectedList,new ArrayList());
        fireChangeEvent();
    }

    private void upItem() {
        int[] indices = selectedList.getSelectedIndices(); 
        if (!isNothingSelected(indices) && !isFirstItemSelected(indices)) {
            // Runs in ascending order so each entry moves into the slot just left by the one above
            // it; selected {2, 3} becomes {1, 2}.
            for (int i=0; i < indices.length; i++) {
                Object selectedObj = selectedItemsModel.remove(indices[i]);
                selectedItemsModel.add((indices[i]-1), selectedObj);
            }
            // The selection shifts up by one to follow the moved entries.
            selectedList.setSelectedIndices(incrementIntArray(indices, -1));
            selectedList.ensureIndexIsVisible(indices[0] - 1);
            fireChangeEvent();
        }
    }
    
    private void downItem() {
        int[] indices = selectedList.getSelectedIndices();
        if (!isNothingSelected(indices) && !isLastItemSelected(indices)) {
            // Runs in descending order so moving a lower entry down never lands on one not yet
            // moved; selected {1, 2} in four entries moves 2 to 3, then 1 to 2.
            for (int i=indices.length-1; i >= 0; i--) {
                Object selectedObj = selectedItemsModel.remove(indices[i]);
                selectedItemsModel.add((indices[i]+1), selectedObj);
            }
            selectedList.setSelectedIndices(incrementIntArray(indices, 1));
            selectedList.ensureIndexIsVisible(indices[indices.length-1] + 1);
		    fireChangeEvent();
        }
    }
    
	private boolean isFirstItemSelected(int[] indices) {
		return indices[0] == 0;
	}

	private boolean isLastItemSelected(int[] indices) {
		// Relies on getSelectedIndices returning indices in ascending order, so the last element
		// is the lowest selected row.
		return indices[indices.length-1] + 1 == selectedItemsModel.size();
	}
	
	private boolean isNothingSelected(int[] indices) {
		return indices.length == 0;
	}

	/**
	 * Returns whether any selected item of the list is one of the required items
	 */
	private boolean areRequiredItemsSelected(JList list, Collection requiredItems) {
		ListDataModel listModel = (ListDataModel)list.getModel();
		int[] selectedIndicies = list.getSelectedIndices();
		for (int i = 0; i < selectedIndicies.length ; i++) {
			if (requiredItems.contains(listModel.get(selectedIndicies[i]))) {
				return true;
			}
		}
		return false;	
	}
	
	/**
	 * Returns a new array with the increment added to each index, leaving the input unchanged.
	 */
	private int[] incrementIntArray(int[] indices, int increment) {
		int retArray[] = new int[indices.length];
		for (int i = 0; i < indices.length; i++) {
			retArray[i] = indices[i] + increment;
		}
		return retArray;
	}
		
	private void addMouseListeners() {
		selectedList.addMouseListener(new DoubleClickMovingMouseAdapter(selectedList, availableList));
		availableList.addMouseListener(new DoubleClickMovingMouseAdapter(availableList, selectedList));
	}

	private class DoubleClickMovingMouseAdapter extends MouseAdapter {
		private JList fromList, toList;
		public DoubleClickMovingMouseAdapter(JList fromList, JList toList) {
			this.fromList = fromList;
			this.toList = toList;
		}
		public void mouseClicked(MouseEvent e) {
			// A double-click in the selected list goes through removeItem so the minimum check
			// applies; in the available list it moves the selection with requiredItems as
			// excludes.
			if (e.getClickCount() == 2) {
				if (fromList == selectedList) {
					removeItem();
					return;
				}
				moveSelectedItems(fromList, toList, requiredItems);
				fireChangeEvent();
			}
		}
	}


   private class ButtonListContentsDependencyListener implements ListDataListener {
       private ListDataModel listModel; private JButton button;

       public ButtonListContentsDependencyListener(JButton button, JList list) {
           this.button = button;
           this.listModel = (ListDataModel)list.getModel();
           this.listModel.addListDataListener(this);
           checkDependency();
       }

       private void checkDependency() {
           // A button is enabled only while its list has at least one entry, and it is rechecked
           // on every add, remove or change event.
           button.setEnabled(!listModel.isEmpty());
       }

       public void intervalAdded(ListDataEvent e) {
           checkDependency();
       }

       public void intervalRemoved(ListDataEvent e) {
           checkDependency();
       }

	   public void contentsChanged(ListDataEvent e) {
           checkDependency();
	   }
   }
	
	private class RequiredListCellRenderer extends DefaultListCellRenderer {
		private Collection requiredItems;
		
		public RequiredListCellRenderer(Collection requiredItems) {
			super();
			this.requiredItems = requiredItems;
			// With the text placed to the left, the required icon appears after the item name.
			this.setHorizontalTextPosition(JLabel.LEFT);
		}
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (requiredItems.contains(value)) {
				label.setIcon(requiredIcon);
			} else {
				// The icon is cleared for other items because the same label is reused for every
				// cell.
				label.setIcon(null);
			}
			return label;
		}
	}
	
	/**
	 * Override the default enter behavior on JButton so that pressing
	 * enter will perform the click event of the button
	 * 
	 * @param button the JButton to override the enter keypress
	 */
	private void overrideEnter(JButton button) {
		// Binds Enter in the button's focused input map to the button's own action, so Enter while
		// it has focus does what a click does.
		button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTIONMAP_KEY);
		button.getActionMap().put(ENTER_ACTIONMAP_KEY, button.getAction());											
	}
	
	/**
	 * Subclass this and pass it to the constructor to supply other ListDataModel instances for
	 * either list.
	 */
	public static class ListDataModelFactory {
		protected ListDataModel createAvailableListDataModel() {
			return new ListDataModel();
		}
		protected ListDataModel createSelectedListDataModel() {
			return new ListDataModel();
		}						
	}
    public static void main(String[] args) throws Exception {
		Collection allItems = new ArrayList(Arrays.asList(new String[] {"foo", "123456789 123456789 123456789", "bar", "ack", "qux", "1","2","3","4","5","6"}));
		Collection selCols = new ArrayList();

		// Demo chooser with fixed order, so no up/down panel is built, and with no required items
		// or minimum.
		OrderedSelectionChooser chooser = new OrderedSelectionChooser(allItems,selCols, new ArrayList(), true,0,null);

		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new FlowLayout());
		frame.getContentPane().add(chooser);
		frame.setSize(800,400);
		frame.setVisible(true);
	}

}
