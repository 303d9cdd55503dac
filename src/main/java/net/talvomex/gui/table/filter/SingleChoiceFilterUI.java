package net.talvomex.gui.table.filter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import info.clearthought.layout.TableLayout;

import net.talvomex.gui.ComboDataModel;
import net.talvomex.gui.i18n.I18n;

import org.jdom.Element;

/**
 * Filter editor offering the possible values of a column in a combo box; rows pass whose value is
 * the one chosen. The first entry, chosen by default, is "any value": the filter is off.
 */
public class SingleChoiceFilterUI extends AbstractFilterUI {

	/** The default entry, meaning no filter. */
	private static final Object ANY = new Object();

	private ComboDataModel model;

	private JComboBox combo;

	private JPanel view;

	private ListCellRenderer valueRenderer = new DefaultListCellRenderer();

	public SingleChoiceFilterUI(String name, String aDisplayName) {
		super(name, aDisplayName);
		model = new ComboDataModel();
		model.add(ANY);
		model.setSelectedItem(ANY);
	}

	/**
	 * Built on first call, then the same component is returned.
	 */
	public JComponent getView() {
		if (view == null) {
			combo = new JComboBox(model);
			combo.setRenderer(new ListCellRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					Component comp = valueRenderer.getListCellRendererComponent(list, value == ANY ? null : value,
							index, isSelected, cellHasFocus);
					if (value == ANY && comp instanceof JLabel) {
						((JLabel) comp).setText(I18n.getInstance().getString("AnyValue"));
						((JLabel) comp).setIcon(null);
					}
					return comp;
				}
			});
			double[][] sizes = { { TableLayout.FILL }, { TableLayout.PREFERRED } };
			view = new JPanel(new TableLayout(sizes));
			view.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			view.add(combo, "0 0");
		}
		return view;
	}

	public void addChoice(Object choice) {
		model.add(choice);
	}

	/**
	 * Replaces the choices after the default entry; the chosen value stays chosen if it is still a
	 * choice.
	 */
	public void setChoicesInAdditionToDefault(List choices) {
		Object selected = model.getSelectedItem();
		while (model.size() > 1) {
			model.remove(model.size() - 1);
		}
		model.addAll(choices);
		model.setSelectedItem(model.contains(selected) ? selected : ANY);
	}

	/**
	 * Sets the renderer of the choices' values.
	 */
	public void setCellRenderer(ListCellRenderer renderer) {
		valueRenderer = renderer;
	}

	public boolean isFilterEnabled() {
		return model.getSelectedItem() != null && model.getSelectedItem() != ANY;
	}

	public Filter getFilter() {
		if (!isFilterEnabled()) {
			return null;
		}
		return new SingleChoiceFilter(getName(), model.getSelectedItem());
	}

	public void setFilter(Filter filter) {
		if (filter == null) {
			model.setSelectedItem(ANY);
		} else {
			Object value = ((SingleChoiceFilter) filter).getValue();
			if (!model.contains(value)) {
				model.add(value);
			}
			model.setSelectedItem(value);
		}
	}

	public String longHandNotation(Filter filter) {
		Object value = ((SingleChoiceFilter) filter).getValue();
		getView();
		Component comp = valueRenderer.getListCellRendererComponent(new JList(), value, -1, false, false);
		return (comp instanceof JLabel) ? ((JLabel) comp).getText() : String.valueOf(value);
	}

	/**
	 * The saved value is matched to the choices by its text; a text that matches no choice is kept
	 * as it is.
	 */
	public Filter restoreFilter(Element element) {
		String text = element.getAttributeValue("value");
		Object value = text;
		for (Iterator it = new ArrayList(model).iterator(); it.hasNext();) {
			Object choice = it.next();
			if (choice != ANY && String.valueOf(choice).equals(text)) {
				value = choice;
				break;
			}
		}
		return new SingleChoiceFilter(element.getAttributeValue("viewName"), value);
	}
}
