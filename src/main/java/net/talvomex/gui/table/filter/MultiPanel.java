package net.talvomex.gui.table.filter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.BorderFactory;

import info.clearthought.layout.TableLayout;

import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.i18n.I18n;

/**
 * Editor of a list of entries: a text field whose "add" action (from the field's action map, run
 * by its button or the Enter key) adds an entry, and the list of entries with a button removing the
 * selected ones.
 */
public class MultiPanel extends JPanel {

	private ListDataModel listModel = new ListDataModel();

	private JList list = new JList(listModel);

	public MultiPanel(String label, JTextField field) {
		double[][] sizes = { { TableLayout.FILL, 5, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED } };
		setLayout(new TableLayout(sizes));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JLabel fieldLabel = new JLabel(label);
		fieldLabel.setLabelFor(field);
		add(fieldLabel, "0 0 2 0");
		add(field, "0 2");

		Action addAction = field.getActionMap().get("add");
		if (addAction != null) {
			field.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "add");
			add(new JButton(addAction), "2 2");
		}

		add(new JScrollPane(list), "0 4 2 4");

		final Action removeAction = new AbstractAction(I18n.getInstance().getString("UI.Remove")) {
			public void actionPerformed(ActionEvent e) {
				Object[] selected = list.getSelectedValues();
				for (int i = 0; i < selected.length; i++) {
					listModel.remove(selected[i]);
				}
			}
		};
		add(new JButton(removeAction), "2 6");
	}

	/**
	 * Returns the entries.
	 */
	public ListDataModel getListModel() {
		return listModel;
	}
}
