/*
 * Maps each observance column to a filter factory, choosing the concrete factory class by the
 * column's filter category and passing each one the shared strategy. Factories are built on the
 * first request and kept in a HashMap. Later calls for the same column key return the identical
 * instance, including the fallback built for an unsupported category.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * Creates the filter factory for each column of data in the analysis pane,
 * chosen by the column's filter category, and caches it per column.
 */
public class Factory {
	private FilterBuilderStrategy strategy;
	/**
	 * Keyed by the column itself, so lookups depend on ObservanceColumn's equals and hashCode.
	 */
	private Map<ObservanceColumn, FilterFactoryInterface> filterFactories = 
		new HashMap<ObservanceColumn, FilterFactoryInterface>();

	public Factory(FilterBuilderStrategy strategy) {
		this.strategy = strategy;
	}

	public FilterFactoryInterface getFilter(ObservanceColumn observanceColumn) {
		FilterCategory category = observanceColumn.getFilterCategory();

		if (filterFactories.containsKey(observanceColumn)) {
			return filterFactories.get(observanceColumn);
		}

		FilterFactoryInterface filterFactory;

		// A null category makes this switch throw a NullPointerException, so such a column is
		// never cached.
		switch (category) {
		case DateTime:
			filterFactory = new DateFactory(observanceColumn, strategy);
			break;
		case DatabaseList:
			filterFactory = new DatabaseListFactory(observanceColumn, strategy);
			break;
		case IpAddress:
			filterFactory = new IPFactory(observanceColumn, strategy);
			break;
		case Numeric:
			filterFactory = new NumericFactory(observanceColumn, strategy);
			break;
		case Severity:
			filterFactory = new SeverityFactory(observanceColumn, strategy);
			break;
		case VulnStatus:
			filterFactory = new VulnStatusFactory(observanceColumn, strategy);
			break;
		case String:
			filterFactory = new StringFactory(observanceColumn, strategy);
			break;
		case Decimal:
			// Decimal reuses the numeric factory with the extra arguments 1 and 10.0 rather than a
			// class of its own.
			filterFactory = new NumericFactory(observanceColumn, strategy, 1, 10.0);
			break;
		case CategoryType:
			filterFactory = new EventCategoryFilterFactory(observanceColumn, strategy);
			break;
		case EventDetails:
			filterFactory = new AVPColumnFilterFactory(observanceColumn, strategy);
			break;
		default:
			filterFactory = new UnsupportedFilterFactory();
		}

		filterFactories.put(observanceColumn, filterFactory);
		return filterFactory;
	}
}
