package net.talvomex.rssp.console.analysis.filters;

import javax.swing.JPanel;

import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

/**
 * Fills and restores the selection of a MultiChoiceFilterUI; setMultiChoiceFilterUI must be called
 * before either load.
 */
public interface DatabaseListLoader {

	/**
	 * Loads the filter items.
	 * @param view The data related to this filter.
	 * @param observanceColumn The ObservanceColumn that represents the data
	 * column in the database.
	 * @param strategy The strategy to use to load the values.
	 * @param mainPanel The panel invoking this loader.
	 */
	public void load(PersistenceView view, ObservanceColumn observanceColumn, FilterBuilderStrategy strategy, JPanel mainPanel);
	
	/**
	 * Loads the filter items.
	 * @param columnElement The beginning point for the load.
	 * @param observanceColumn The ObservanceColumn that represents the data
	 * column in the database.
	 * @param strategy The strategy to use to load the values.
	 * @param mainPanel The panel invoking this loader.
	 */
	public void load(Element columnElement, ObservanceColumn observanceColumn, FilterBuilderStrategy strategy, 
			JPanel mainPanel) throws Exception;

	/**
	 * A non-null column element switches the view-based load to lazy loading driven by that
	 * element.
	 */
	public Element getColumnElement();
	public void setColumnElement(Element colElement);
	
	public MultiChoiceFilterUI getMultiChoiceFilterUI();
	public void setMultiChoiceFilterUI(MultiChoiceFilterUI mcfUI);
}
