package net.talvomex.gui.grid;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.util.JarOnlyResourceLoader;

/**
 * Tree table showing a {@link SectionTableModel}, with the actions "InsertSection" (a section
 * starting at the selected row, named by the user), "RenameSection" (the selected section) and
 * "ClearSections".
 */
public class SectionTable extends GenericTreeTable {

	private ResourceBundle gridBundle;

	public SectionTable(final SectionTableModel model) {
		super(model);

		getActionMap().put("InsertSection", new AbstractAction(getGridBundle().getString("grid.insertSection")) {
			public void actionPerformed(ActionEvent e) {
				int row = getSelectedRow();
				int modelRow = (row < 0) ? -1 : getModelRowIndex(row);
				if (modelRow < 0) {
					return;
				}
				String name = JOptionPane.showInputDialog(SectionTable.this, getGridBundle().getString("grid.sectionName"),
						(String) getValue(NAME), JOptionPane.QUESTION_MESSAGE);
				if (name != null && name.trim().length() > 0) {
					model.addSection(new RowSection(name.trim(), modelRow));
				}
			}
		});
		getActionMap().put("RenameSection", new AbstractAction(getGridBundle().getString("grid.renameSection")) {
			public void actionPerformed(ActionEvent e) {
				int row = getSelectedRow();
				Object node = (row < 0) ? null : ((TreeTableModelAdapter) getModel()).nodeForRow(row);
				if (!(node instanceof SectionTableModel.SectionNode)) {
					return;
				}
				RowSection section = (RowSection) ((DefaultMutableTreeNode) node).getUserObject();
				String name = (String) JOptionPane.showInputDialog(SectionTable.this,
						getGridBundle().getString("grid.sectionName"), (String) getValue(NAME),
						JOptionPane.QUESTION_MESSAGE, null, null, section.getName());
				if (name != null && name.trim().length() > 0) {
					model.renameSection(section, name.trim());
				}
			}
		});
		getActionMap().put("ClearSections", new AbstractAction(getGridBundle().getString("grid.clearSections")) {
			public void actionPerformed(ActionEvent e) {
				model.resetGrouping();
			}
		});
	}

	private ResourceBundle getGridBundle() {
		if (gridBundle == null) {
			gridBundle = JarOnlyResourceLoader.getBundle(SectionTable.class.getPackage().getName() + ".grid",
					SectionTable.class);
		}
		return gridBundle;
	}
}
