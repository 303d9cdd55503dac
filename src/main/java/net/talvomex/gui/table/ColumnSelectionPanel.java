package net.talvomex.gui.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import net.talvomex.gui.CheckBoxListCellRenderer;

/**
 * Lets the user choose the columns of a table: a list of the columns with a check box each. A
 * click on the check box, or the space key, runs the toggle action on the selected column. The
 * choice is applied to the column model by {@link #commitColumnChanges()}.
 */
public class ColumnSelectionPanel extends JPanel {

	private static final String TOGGLE_ACTION = "toggleColumn";

	protected JList list;

	protected ColumnSelectionListModel listModel;

	public ColumnSelectionPanel(SelectableTableColumnModel columnModel) {
		this(new ColumnSelectionListModel(columnModel), new ColumnCellRenderer());
	}

	public ColumnSelectionPanel(ColumnSelectionListModel listModel, ListCellRenderer renderer) {
		super(new BorderLayout(5, 5));
		this.listModel = listModel;
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		list = new JList(listModel);
		list.setCellRenderer(renderer);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0 && list.getCellRenderer() instanceof CheckBoxListCellRenderer
						&& ((CheckBoxListCellRenderer) list.getCellRenderer()).isMouseClickInCheckBox(e.getPoint(),
								list.getCellBounds(index, index))) {
					list.setSelectedIndex(index);
					Action toggle = list.getActionMap().get(TOGGLE_ACTION);
					if (toggle != null && toggle.isEnabled()) {
						toggle.actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, TOGGLE_ACTION));
					}
				}
			}
		});
		list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), TOGGLE_ACTION);
		SetToggleAction(new DefaultToggleAction(list, this));

		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/**
	 * Sets the action run to show or hide the selected column.
	 */
	public void SetToggleAction(Action toggleAction) {
		list.getActionMap().put(TOGGLE_ACTION, toggleAction);
	}

	/**
	 * Shows the column if it is hidden, hides it if it is shown (unless it is the last one shown or
	 * can't be removed: then the panel beeps).
	 */
	public void toggleColumnDisplayed(TableColumn column) {
		if (column == null || !listModel.setColumnDisplayed(column, !listModel.isColumnDisplayed(column))) {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Returns the columns chosen for display, in list order.
	 */
	public List getDisplayedColumns() {
		return listModel.getDisplayedColumns();
	}

	public void commitColumnChanges() {
		listModel.commitColumnChanges();
	}

	/**
	 * Check box per column: checked when the column is to be displayed, disabled when it can't be
	 * removed.
	 */
	static class ColumnCellRenderer extends CheckBoxListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			ColumnSelectionListModel model = (ColumnSelectionListModel) list.getModel();
			TableColumn column = (TableColumn) value;
			box.setEnabled(list.isEnabled() && model.canBeRemoved(column));
			setSelected(model.isColumnDisplayed(column));
			return this;
		}

		protected String renderValue(Object value) {
			return String.valueOf(((TableColumn) value).getHeaderValue());
		}
	}
}
