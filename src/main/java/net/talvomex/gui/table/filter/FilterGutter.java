/*
 * Shows the table's active filters as a row of buttons inside a viewport, with page-left and
 * page-right buttons on either side. updateGutter brings the row in line with the FilterModel: it
 * adds a button for each new filter, refreshes the tooltips of existing ones and drops buttons
 * whose filter is gone. It also shows an instruction label when the row is empty. Each button is
 * matched to its filter through a client property holding the filter's view name. A viewport
 * listener enables the scroll buttons only while the row is wider than the visible area.
 */
package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.i18n.I18n;

public class FilterGutter extends JPanel {
	
	AbstractFilterTable filterTable;
	FilterModel filterModel;
	JButton forward;
	JButton backward;
	JViewport filterViewport;
	JPanel filterGutter;
	JLabel filterLabel;

	/**
	 * Key under which each filter button and its action store the filter's view name; lookup and
	 * removal read it back from the button's client property.
	 */
	protected final static String FILTER_VIEW_NAME = "currentFilterView";

	public FilterGutter(AbstractFilterTable table, FilterModel aModel) {
		
		filterTable = table;
		filterModel = aModel;
		// Three columns: the scroll buttons at their preferred width and the viewport filling the
		// width between them; one row.
		double size[][] = { {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}, 
							{TableLayout.PREFERRED} };
		setLayout(new TableLayout(size));		 
		
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		forward = createScrollingButton(new AbstractAction(">"){
			public void actionPerformed(ActionEvent e) {
				// Example: with a view 250 wide and a viewport 100 wide at x=0, x moves to 100; on
				// the next press 100+200 is not under 250, so x becomes 150, the last full page.
				Rectangle viewport = filterViewport.getViewRect();			
				Dimension viewSize = filterViewport.getViewSize();
				// scroll one page right, stopping at the end of the view
				int newx = (((viewport.x + (2*viewport.width))<viewSize.width ) ? (viewport.x + viewport.width) : (viewSize.width - viewport.width));
				filterViewport.setViewPosition(new Point(newx, viewport.y));
			}
		});
		backward = createScrollingButton(new AbstractAction("<"){
			public void actionPerformed(ActionEvent e) {
				Rectangle view = filterViewport.getViewRect();
				// Steps back one page, or clamps to 0: x=150 with width 100 gives 50, and the next
				// press gives 0.
				int newx = (view.x > view.width) ? (view.x - view.width) : (0);
				filterViewport.setViewPosition(new Point(newx, view.y));
			}
		});
		filterLabel = new JLabel(I18n.getInstance().getString("FilterInstructions"));
		filterLabel.setBorder (BorderFactory.createEmptyBorder(2,4,2,2));
		filterLabel.setOpaque(true);
		// Copies the outer panel's background so the label stands out against the gray row.
		filterLabel.setBackground(getBackground());
		
		filterGutter = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filterGutter.setBackground(Color.GRAY);
		
		filterViewport = new JViewport();
		filterViewport.setView(filterGutter);
	
		// Both scroll buttons are enabled or disabled together, depending only on whether the row
		// overflows the visible width.
		filterViewport.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {                
                Dimension view = filterViewport.getViewSize();
                Rectangle visible = filterViewport.getViewRect();
                if (view.getWidth() > visible.getWidth()){
                    forward.setEnabled(true);
                    backward.setEnabled(true);
                }else{
                    forward.setEnabled(false);
                    backward.setEnabled(false);
                }
            }
        });   
		
		// Fills the row before it is laid out, so the gutter starts with the current filters or
		// the label.
		updateGutter();
		
		add(backward, "0 0");
		add(filterViewport, "1 0");
		add(forward, "2 0");
    }
	
   private JButton createScrollingButton(Action action){
       JButton button = new JButton(action);
       button.setMargin(new Insets(2,0,2,0));
       return button;
   }
    
    
	/**
	 * Adding runs before removing, and the label is added only when the row is empty afterwards;
	 * revalidate and repaint let the viewport pick up the new view size.
	 */
	public void updateGutter (){			
		addNewFilters();
		removeOldFilters();	
		
		if (filterGutter.getComponentCount() < 1){
			filterGutter.add(filterLabel);
		}
		
		filterGutter.revalidate();
		filterGutter.repaint();
	}

	/**
	 * Drops each component whose stored view name maps to no filter in the model.
	 */
	private void removeOldFilters() {
		Component[] comps = filterGutter.getComponents();
		for (int i = 0; i < comps.length; i++) {
			JComponent current = (JComponent) comps[i];
			String filterName = (String) current.getClientProperty(FILTER_VIEW_NAME);
			if (filterModel.getFilter(filterName) == null){
				filterGutter.remove(current);
			}
		}
		
	}

	/**
	 * Walks the model's active filter names; a filter that already has a button only gets its
	 * longhand tooltip refreshed, and the button text stays as it was when created.
	 */
	private void addNewFilters() {
		for (Iterator i = filterModel.getAllFilters(); i.hasNext();) {
			String filtername = (String) i.next();
			Filter filter = filterModel.getFilter(filtername);
			
			JComponent comp = getFilterButtonFor(filter);
			if(comp == null){
				filterGutter.add(createFilterButton(filter));				
			}else{
				FilterUI filterUI = filterModel.getFilterUI(filter.getFilterViewName());
				comp.setToolTipText(filterUI.longHandNotation(filter));				
			}			
		}
	}

	/**
	 * Returns the first component whose stored view name equals the filter's, ignoring case, or
	 * null; components without the property are skipped.
	 */
	private JComponent getFilterButtonFor(Filter filter) {
		Component[] comps = filterGutter.getComponents();
		for (int i = 0; i < comps.length; i++) {
			JComponent current = (JComponent) comps[i];
			String filterName = (String) current.getClientProperty(FILTER_VIEW_NAME);
			if ( filterName != null && filterName.equalsIgnoreCase(filter.getFilterViewName())){
				return current;
			}
		}
		return null;		
	}

	/**
	 * The button's label comes from the UI's shorthand and its tooltip from the longhand.
	 */
	private JButton createFilterButton(Filter filter) {	
		FilterUI filterUI = filterModel.getFilterUI(filter.getFilterViewName());
			
		JButton filterButton = new JButton();
		filterButton.setMargin(new Insets(0,5,0,5));
		filterButton.setFocusPainted(false);
	
		FilterAction filterAction = new FilterAction(filterUI.shortHandNotation(filter), filterTable);
		filterAction.putValue(FILTER_VIEW_NAME , filter.getFilterViewName());
		filterButton.setAction(filterAction);
		filterButton.setToolTipText(filterUI.longHandNotation(filter));
		// Stores the view name on the button as well as on the action, because the gutter's
		// lookups read the button.
		filterButton.putClientProperty(FILTER_VIEW_NAME , filter.getFilterViewName());
		return filterButton;
	}

}
