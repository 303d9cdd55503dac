/*
 * Shows the model's grouped columns as a chain of arrow and button pairs, swapping with CardLayout
 * between a placeholder card and the chain card, with no scrolling. groupingAdded appends a pair
 * and shows the "grouping" card; groupsReset empties the chain and shows "nogrouping". The
 * constructor replays groups already in the model before registering as a listener, and group
 * buttons flip their column's direction and re-sort through the model.
 */
package net.talvomex.gui.grid;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.util.JarOnlyResourceLoader;

public class GridGroupingPanel extends JPanel implements GridGroupingListener {

	GridTableModel model;
	
	CardLayout layout;

	JComponent groupingDisplay;

	public final ImageIcon UP_ICON = new ImageIcon(getClass().getResource(
			"/net/talvomex/gui/grid/uparrow.gif"));

	public final ImageIcon DOWN_ICON = new ImageIcon(getClass().getResource(
			"/net/talvomex/gui/grid/downarrow.gif"));
	
	private ResourceBundle gridBundle;

	public GridGroupingPanel(GridTable table) {
		this(table.getGridTableModel());
	}

	public GridGroupingPanel(GridTableModel model) {
		this.model = model;

		// Construct the panels that will be swapped by the layout manager

		layout = new CardLayout(2,2);
		// The card names passed to add below must match the strings later passed to layout.show.
		setLayout(layout);

		groupingDisplay = createGroupingDisplayPanel();
		this.setBackground(Color.GRAY);

		// CardLayout shows the first card added, so the placeholder stays visible until
		// initGroupsFromModel or a later event adds a group.
		add(createNonGroupedPanel(), "nogrouping");
		add(groupingDisplay, "grouping");
		initGroupsFromModel(model);
		model.addColumnGroupingListener(this);
	}

	private void initGroupsFromModel(GridTableModel model) {
		List groupedColumns = model.getGroupedColumns();
		for (Iterator iterator = groupedColumns.iterator(); iterator.hasNext();) {
			SortableTableColumn sortCol = (SortableTableColumn) iterator.next();
			groupingAdded(sortCol);
		}
	}

	/**
	 * Loads the "grid" bundle beside GridTable's package on first use and caches it.
	 */
	private ResourceBundle getGridBundle() {
		if (gridBundle == null)
			gridBundle = JarOnlyResourceLoader.getBundle(GridTable.class.getPackage().getName()
					+ "." + "grid", GridTable.class);
		return gridBundle;
	}


	private Component createNonGroupedPanel() {
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalStrut(5));
		JLabel label = new JLabel(getGridBundle().getString("grid.group.message"));
		label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		label.setOpaque(true);
		box.add(label);
		box.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		box.setBackground(SystemColor.control);
		return box;
	}

	private JComponent createGroupingDisplayPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBackground(Color.GRAY);
		return panel;
	}


	/**
	 * Flips the direction before sortBy so the icon and the model's sort agree.
	 */
	private Component createGroupingComponent(final SortableTableColumn column) {
		JButton button = new JButton(new AbstractAction(column
				.getHeaderValue().toString()) {
			public void actionPerformed(ActionEvent e) {
				JButton button = (JButton) e.getSource();
				column.flipComparison();
				if (column.isSortedAscending()) {
					button.setIcon(UP_ICON);
				} else {
					button.setIcon(DOWN_ICON);
				}
				model.sortBy(column);
			}
		});

		button.setFocusPainted(false);

		if (column.isSortedAscending()) {
			button.setIcon(UP_ICON);
		} else {
			button.setIcon(DOWN_ICON);
		}
		
		button.setMargin(new Insets (0, 5, 0,5));
		button.setOpaque(false);
		return button;
	}

	/**
	 * No removeAll is needed here because the chain has its own card; pairs accumulate until
	 * groupsReset.
	 */
	public void groupingAdded(SortableTableColumn column) {
		Component comp = createGroupingComponent(column);
		groupingDisplay.add(createHorizontalArrow(25));
		groupingDisplay.add(comp);
		groupingDisplay.revalidate();
		groupingDisplay.repaint();
		layout.show(this, "grouping");
	}

	private DirectionalArrow createHorizontalArrow(int width) {
		return new DirectionalArrow(new Dimension(width, 0), new Dimension(
				width, 0), new Dimension(width, Short.MAX_VALUE));
	}

	/**
	 * The emptied chain is hidden behind the placeholder card until the next group is added.
	 */
	public void groupsReset() {
		groupingDisplay.removeAll();
		layout.show(this, "nogrouping");
	}
}
