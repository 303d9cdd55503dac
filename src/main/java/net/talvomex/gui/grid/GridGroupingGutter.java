/*
 * Shows the model's grouped columns as a left-to-right strip of arrow and button pairs inside a
 * viewport, with "<" and ">" buttons that scroll the strip by one visible width. The constructor
 * builds the layout, resets the strip to the placeholder label, replays the groups already in the
 * model, and then registers for later grouping changes. groupingDisplay collects the pairs across
 * calls, and groupingGutter holds either the label or that display. Each group's button flips its
 * column's sort direction, updates its arrow icon and asks the model to re-sort.
 */
package net.talvomex.gui.grid;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.util.JarOnlyResourceLoader;

public class GridGroupingGutter extends JPanel implements GridGroupingListener {

	GridTableModel model;
	
	CardLayout layout;

	JComponent groupingDisplay;

	/**
	 * Loaded from the classpath for each instance; the two icons mark ascending and descending
	 * order on the group buttons.
	 */
	public final ImageIcon UP_ICON = new ImageIcon(getClass().getResource(
			"/net/talvomex/gui/grid/uparrow.gif"));

	public final ImageIcon DOWN_ICON = new ImageIcon(getClass().getResource(
			"/net/talvomex/gui/grid/downarrow.gif"));
	
	private ResourceBundle gridBundle;
	
	JButton forward;
	JButton backward;
	
	JViewport groupingViewport;
	JPanel groupingGutter;
	JLabel grouplabel;

	public GridGroupingGutter(GridTable table) {
		this(table.getGridTableModel());
	}

	public GridGroupingGutter(GridTableModel model) {
		this.model = model;

		double[][] sizes = {
					{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED,},
					{TableLayout.PREFERRED}
					};
		this.setLayout(new TableLayout(sizes));
		
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		
		forward = createScrollingButton(new AbstractAction (">"){
			public void actionPerformed(ActionEvent e) {
				Rectangle viewport = groupingViewport.getViewRect();
				Dimension viewSize = groupingViewport.getViewSize();
				// Steps one page right, but clamps so the last page ends at the view's right edge:
				// with width 100 and total 350, x=0 goes to 100, while x=200 goes to 250 because
				// 200+200 is not below 350.
				int newx = (viewport.x + (2*viewport.width)) < viewSize.width ? viewport.x + viewport.width : (viewSize.width - viewport.width) ;
				groupingViewport.setViewPosition(new Point(newx, viewport.y));
			}});
			
		backward = createScrollingButton(new AbstractAction ("<"){
			public void actionPerformed(ActionEvent e) {
				Rectangle view = groupingViewport.getViewRect();
				// Steps one page left and stops at 0: with width 100, x=150 goes to 50 and x=80
				// goes to 0.
				int newx = view.x > view.width ? view.x - view.width : 0 ;
				groupingViewport.setViewPosition(new Point(newx, view.y));
			}});
		
		grouplabel = new JLabel(getGridBundle().getString("grid.group.message"));
		grouplabel.setBorder(BorderFactory.createEmptyBorder (2, 4, 2, 2 ));
		grouplabel.setOpaque(true);
		// Opaque with this panel's background so the message stands out against the gray strip
		// behind it.
		grouplabel.setBackground(this.getBackground());

		layout = new CardLayout();
		groupingGutter = new JPanel( new FlowLayout(FlowLayout.LEFT));
		groupingGutter.setBackground(Color.GRAY);
		groupingDisplay = createGroupingDisplayPanel();
		groupingViewport = new JViewport();
		groupingViewport.setView(groupingGutter);
		
		// Scroll buttons are only usable while the groups overflow the visible area
		groupingViewport.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				Dimension view = groupingViewport.getViewSize();
				Rectangle visible = groupingViewport.getViewRect();
				if (view.getWidth() > visible.getWidth())
				{
					forward.setEnabled(true);
					backward.setEnabled(true);
				}
				else
				{
					forward.setEnabled(false);
					backward.setEnabled(false);
				}
		}});

		// TableLayout constraints are "column row": the buttons take their preferred widths and
		// the viewport fills the middle column.
		this.add(backward, "0 0");
		this.add(groupingViewport,"1 0");
		this.add(forward, "2 0");


		
		// Clearing first puts the label in place and empties groupingDisplay before any existing
		// groups are replayed.
		groupsReset();
		initGroupsFromModel(model);
		// Registered last, so later model notifications land on a strip that already shows the
		// current groups.
		model.addColumnGroupingListener(this);
	}
	
	private JButton createScrollingButton(Action action){
		JButton button = new JButton(action);
		button.setMargin(new Insets (2, 0, 2, 0));
		return button;
	}


	private void initGroupsFromModel(GridTableModel model) {
		List groupedColumns = model.getGroupedColumns();
		for (Iterator iterator = groupedColumns.iterator(); iterator.hasNext();) {
			SortableTableColumn sortCol = (SortableTableColumn) iterator.next();
			groupingAdded(sortCol);
		}
	}

	/**
	 * Loads the "grid" bundle beside GridTable's package on first use and caches it in gridBundle.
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
	 * The initial icon mirrors the column's current direction; on click the direction is flipped
	 * before sortBy, so the model sorts in the new direction and the icon matches it.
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
	 * removeAll drops the placeholder label (or the previous copy of the display), and the display
	 * is added back with all earlier pairs kept, since only groupsReset empties it; each group
	 * adds a 25-wide arrow and then its button, so the first group also gets a leading arrow.
	 */
	public void groupingAdded(SortableTableColumn column) {
		Component comp = createGroupingComponent(column);
		groupingGutter.removeAll();
		groupingDisplay.add(createHorizontalArrow(25));
		groupingDisplay.add(comp);
		groupingGutter.add(groupingDisplay);
		groupingGutter.revalidate();
		groupingGutter.repaint();
	}

	private DirectionalArrow createHorizontalArrow(int width) {
		return new DirectionalArrow(new Dimension(width, 0), new Dimension(
				width, 0), new Dimension(width, Short.MAX_VALUE));
	}

	/**
	 * Empties both containers so the next groupingAdded starts a fresh chain, and puts the label
	 * back.
	 */
	public void groupsReset() {
		groupingGutter.removeAll();
		groupingDisplay.removeAll();
		groupingGutter.add(grouplabel);
		groupingGutter.revalidate();
		groupingGutter.repaint();
		
	}
}
