package net.talvomex.gui.table.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Lets a row pass when the value of its column (as the comparison strategy gives it) is one of the
 * chosen values.
 */
public class MultiChoiceFilter extends AbstractFilter {

	private List values;

	private FilterComparisonStrategy strategy;

	public MultiChoiceFilter(String filterViewName, Collection values) {
		this(filterViewName, values, new DefaultFilterComparisonStrategy());
	}

	public MultiChoiceFilter(String filterViewName, Collection values, FilterComparisonStrategy strategy) {
		super(filterViewName);
		this.values = new ArrayList(values);
		this.strategy = strategy;
	}

	public boolean filter(Object data) {
		return values.contains(strategy.getComparisonValue(data));
	}

	/**
	 * Returns the chosen values.
	 */
	public List getValues() {
		return new ArrayList(values);
	}

	/**
	 * Each value is written as a "choice" child holding its text; {@link MultiChoiceFilterUI}
	 * matches the text back to its choices.
	 */
	public Element toElement() {
		Element filterElement = super.toElement();
		for (Iterator it = values.iterator(); it.hasNext();) {
			Element choice = new Element("choice");
			choice.setText(String.valueOf(it.next()));
			filterElement.addContent(choice);
		}
		return filterElement;
	}
}
