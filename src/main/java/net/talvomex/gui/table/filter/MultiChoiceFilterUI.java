package net.talvomex.gui.table.filter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import net.talvomex.gui.CheckBoxListCellEditor;
import net.talvomex.gui.CheckBoxListCellRenderer;
import net.talvomex.gui.CheckBoxListDataModel;

import org.jdom.Element;

/**
 * Filter editor showing the possible values of a column as a list of check boxes; rows pass whose
 * value is checked. With nothing checked the filter is off.
 */
public class MultiChoiceFilterUI extends AbstractFilterUI {

	protected CheckBoxListDataModel listModel;

	protected JList listBox;

	protected FilterComparisonStrategy strategy;

	private JComponent view;

	private ListCellRenderer valueRenderer;

	public MultiChoiceFilterUI(String name, String aDisplayName) {
		this(name, aDisplayName, new DefaultFilterComparisonStrategy());
	}

	public MultiChoiceFilterUI(String name, String aDisplayName, FilterComparisonStrategy strategy) {
		super(name, aDisplayName);
		this.strategy = strategy;
		listModel = new CheckBoxListDataModel();
	}

	/**
	 * Built on first call, then the same component is returned.
	 */
	public JComponent getView() {
		if (view == null) {
			listBox = new JList(listModel);
			CheckBoxListCellRenderer renderer = new CheckBoxListCellRenderer();
			renderer.setDelegate(valueRenderer);
			listBox.setCellRenderer(renderer);
			listBox.addMouseListener(new CheckBoxListCellEditor(listBox));
			JScrollPane scrollPane = new JScrollPane(listBox);
			scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
					scrollPane.getBorder()));
			view = scrollPane;
		}
		return view;
	}

	/**
	 * Returns the choices and which of them are checked.
	 */
	public CheckBoxListDataModel getModel() {
		return listModel;
	}

	public void addChoice(Object choice) {
		listModel.add(choice);
	}

	/**
	 * Replaces the choices; the checked ones that are still choices stay checked.
	 */
	public void setChoices(List choices) {
		List checked = listModel.getSelected();
		checked.retainAll(choices);
		listModel.clear();
		listModel.addAll(choices);
		listModel.setSelected(checked);
	}

	/**
	 * Removes every choice.
	 */
	public void removeAll() {
		listModel.clearSelections();
		listModel.clear();
	}

	/**
	 * Sets the renderer of the choices' values, shown beside their check boxes.
	 */
	public void setCellRenderer(ListCellRenderer renderer) {
		valueRenderer = renderer;
		if (listBox != null && listBox.getCellRenderer() instanceof CheckBoxListCellRenderer) {
			((CheckBoxListCellRenderer) listBox.getCellRenderer()).setDelegate(renderer);
		}
	}

	public boolean isFilterEnabled() {
		return !listModel.isEmptySelection();
	}

	public Filter getFilter() {
		if (listModel.isEmptySelection()) {
			return null;
		}
		return new MultiChoiceFilter(getName(), getCheckedInListOrder(), strategy);
	}

	public void setFilter(Filter filter) {
		if (filter == null) {
			listModel.clearSelections();
		} else {
			listModel.setSelected(((MultiChoiceFilter) filter).getValues());
		}
	}

	/**
	 * Lists the chosen values as the list shows them.
	 */
	public String longHandNotation(Filter filter) {
		StringBuffer text = new StringBuffer();
		for (Iterator it = ((MultiChoiceFilter) filter).getValues().iterator(); it.hasNext();) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(getText(it.next()));
		}
		return text.toString();
	}

	/**
	 * The saved values are matched to the choices by their text; a text that matches no choice is
	 * kept as it is.
	 */
	public Filter restoreFilter(Element element) {
		List values = new ArrayList();
		for (Iterator it = element.getChildren("choice").iterator(); it.hasNext();) {
			String text = ((Element) it.next()).getText();
			Object value = text;
			for (Iterator choices = listModel.iterator(); choices.hasNext();) {
				Object choice = choices.next();
				if (text.equals(String.valueOf(choice))) {
					value = choice;
					break;
				}
			}
			values.add(value);
		}
		return new MultiChoiceFilter(element.getAttributeValue("viewName"), values, strategy);
	}

	private List getCheckedInListOrder() {
		List checked = new ArrayList();
		for (int i = 0; i < listModel.size(); i++) {
			if (listModel.isSelected(i)) {
				checked.add(listModel.get(i));
			}
		}
		return checked;
	}

	private String getText(Object value) {
		if (valueRenderer != null) {
			getView();
			Component comp = valueRenderer.getListCellRendererComponent(listBox, value, -1, false, false);
			if (comp instanceof JLabel) {
				return ((JLabel) comp).getText();
			}
		}
		return String.valueOf(value);
	}
}
