package net.talvomex.gui;

import java.util.List;

import javax.swing.ComboBoxModel;

/**
 * A <code>ListDataModel</code> for combo boxes: the list operations of its parent plus the selected
 * item.
 */
public class ComboDataModel extends ListDataModel implements ComboBoxModel {

	private Object selectedItem;

	public ComboDataModel() {
		super();
	}

	public ComboDataModel(List listData) {
		super(listData);
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Listeners are told with the interval -1..-1, the way a combo box expects a selection change.
	 */
	public void setSelectedItem(Object anItem) {
		if ((selectedItem != null && !selectedItem.equals(anItem)) || (selectedItem == null && anItem != null)) {
			selectedItem = anItem;
			fireContentsChanged(this, -1, -1);
		}
	}

	/**
	 * As in a Swing combo box model, the first item added to a model with no selection becomes
	 * the selected item.
	 */
	public boolean add(Object o) {
		boolean added = super.add(o);
		if (added && selectedItem == null && size() == 1) {
			setSelectedItem(o);
		}
		return added;
	}
}
