/*
 * Builds a ten-row sample of names and addresses in a DefaultTableModel, wraps it in a
 * GridTableModel shown by a GridTable, and adds a GridGroupingPanel for the same model. The model
 * is grouped on two columns and some column flags are set. Four group paths are then expanded by
 * their values before the frame is shown. A button checks whether any selected tree path lies
 * under another selected path.
 */
package net.talvomex.gui.grid;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;

public class GridExample
{

	public static void main(String[] args) throws IllegalAccessException, ClassNotFoundException, InstantiationException, UnsupportedLookAndFeelException
	{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		// First we'll create a normal Table Model, to be decorated.
		Object[] columns = {"Last Name", "First Name","Address", "City", "State"};
		// The ten-by-five array only fixes the outer size, because each row is replaced below by
		// its own five-value literal.
		Object[][] data = new Object[10][5];
		data[0] = new Object[] {"Ashford","Alex", "1 Example Way", "Atlanta", "GA"};
		data[1] = new Object[] {"Ashford","Jordan", "2 Example Way", "Marietta", "GA"};
		data[2] = new Object[] {"Ashford","Alex", "3 Example Way", "Carrollton", "GA"};
		data[3] = new Object[] {"Ashford","Sam", "4 Example Way", "Denver", "CO"};
		data[4] = new Object[] {"Ashford","Robin", "5 Example Way", "Atlanta", "GA"};
		data[5] = new Object[] {"Ashford","Taylor", "6 Example Way", "Seattle", "WA"};
		data[6] = new Object[] {"Brennan","Morgan", "7 Example Way", "Atlanta", "GA"};
		data[7] = new Object[] {"Calloway","Quinn", "8 Example Way", "Roswell", "GA"};
		data[8] = new Object[] {"Dunmore","Jamie", "9 Example Way", "Carrollton", "GA"};
		data[9] = new Object[] {"Ashford","Riley", "10 Example Way", "Fripp Island", "SC"};

		DefaultTableModel dataModel = new DefaultTableModel(data, columns);
		net.talvomex.gui.grid.GridTableModel model = new GridTableModel(dataModel);
		final net.talvomex.gui.grid.GridTable table = new GridTable(model);
		net.talvomex.gui.grid.GridGroupingPanel groupingPanel = new GridGroupingPanel(model);

		// Column 0 is Last Name and column 3 is City, so the expanded paths below name a last name
		// and then a city.
		model.groupBy(0);
		model.groupBy(3);

		// Column 2 is Address.
		table.setGroupable(2, false);
		table.setRemovable(0, false);
		table.setSortable(2, false);

		// Lets make sure there is something expanded.
		table.expandPathByValue(new Object[] { "Ashford", "Atlanta"});
		table.expandPathByValue(new Object[] { "Ashford", "Carrollton"});
		table.expandPathByValue(new Object[] { "Brennan", "Atlanta"});
		// Unlike the paths above, this one starts with "The Root", the name the
		// GenericTreeTableModel constructor gives its root node.
		table.expandPathByValue(new Object[] { "The Root", "Ashford", "Denver"});


		JFrame frame = new JFrame("Grouping Example");
		frame.getContentPane().setLayout(new BorderLayout(5, 5));
		frame.getContentPane().add(groupingPanel, BorderLayout.NORTH);
		frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		frame.getContentPane().add(new JButton(new AbstractAction("Test Decendant")
		{
			public void actionPerformed(ActionEvent e)
			{
				// JTree returns null rather than an empty array when no path is selected.
				TreePath[] paths = table.getTree().getSelectionPaths();
				// Nothing is selected
				if (paths == null)
				{
					return;
				}
				for (int i=0; i < paths.length; i++)
				{
					TreePath path = paths[i];
					// Every ordered pair of selected paths is tested, skipping a path compared
					// with itself, so the dialog may appear once for each pair found.
					for (int j=0; j < paths.length; j++)
					{
						TreePath current = paths[j];
						if (current.getLastPathComponent() != path.getLastPathComponent())
						{
							if (current.isDescendant(path))
							{
								JOptionPane.showMessageDialog(table, "Found a decendant");
							}
						}
					}
				}
			}
		}), BorderLayout.SOUTH);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}


}
