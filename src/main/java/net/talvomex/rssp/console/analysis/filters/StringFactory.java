/*
 * String-column filter editor that uses the base list factory's listModel and shows the entries in
 * a FilterTextPane parsed by TagnameFilterParser. After each load or filter call, the pane is
 * rebuilt from listModel. getFilter first replaces listModel with the pane's model, so the text
 * the user typed decides the filter. Values travel as strings, and a null value shows as "".
 */
package net.talvomex.rssp.console.analysis.filters;

import java.util.Set;

import javax.swing.JScrollPane;

import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

public class StringFactory extends AbstractLoadableListFactory {
		
	protected FilterTextPane filterTextPane;
	
	public StringFactory(ObservanceColumn observanceColumn, FilterBuilderStrategy strategy)
	{
		super(observanceColumn, strategy);
		filterTextPane = new FilterTextPane(new TagnameFilterParser(),
					new DefaultFilterModelBuilder(), 
					new NonValidatingFilterHighlighter());
		mainPanel.add(new JScrollPane(filterTextPane));
	}
	
	@Override
	protected String getFilterValue(AnalysisDimensionInfo adi)
	{
		return (adi.getValue() != null) ? adi.getValue().toString() : "";
	}
	
	@Override
	protected AnalysisDimensionInfo createDimensionInfo(String value)
	{
		return new AnalysisDimensionInfo(value);
	}
	
	@Override
	public void load(PersistenceView view) 
	{
		super.load(view);
		filterTextPane.buildFromModel(listModel);
	}
	
	@Override
	public void load(Element columnElement) throws Exception {
		super.load(columnElement);
		filterTextPane.buildFromModel(listModel);
	}

	@Override
	public Filter getFilter(PersistenceView persistenceView)
	{
		listModel = filterTextPane.getListModel();
		return super.getFilter(persistenceView);
	}
	@Override
	public void filter(Set values, boolean isIN) {
		super.filter(values, isIN);
		filterTextPane.buildFromModel(listModel);
	}
	
	@Override
	public boolean supportsFilterOutAndIn()
	{
		return true;
	}
}
