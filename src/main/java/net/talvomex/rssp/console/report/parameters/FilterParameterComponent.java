/*
 * Edits a report parameter that holds event filters, and turns those filters into SQL when the
 * report runs. The parameter's value holds a serialized persistence view, and its custom XML holds
 * an optional schema-checked filters element. loadPersistenceView first tries to read the value;
 * if that fails, it builds an empty view and fills it from the filters element. getComponent wraps
 * a FilterEditorPanel over that view, and verify copies the panel's edits back into both value and
 * custom XML. setParameterValue reloads the view, sets the generated SQL on the engine task and
 * adds start and end times to the report header.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.filters.ClientFilterBuilderStrategy;
import net.talvomex.rssp.console.analysis.filters.Factory;
import net.talvomex.rssp.console.analysis.filters.FilterBuilderStrategy;
import net.talvomex.rssp.console.analysis.filters.FilterEditorPanel;
import net.talvomex.rssp.console.analysis.filters.FilterFactoryInterface;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewReader;
import net.talvomex.rssp.document.validate.SchemaValidator;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.DefaultFilterSQLVisitorImpl;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterSQLVisitor;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.PersistenceViewImpl;
import net.talvomex.rssp.entity.analysis.AnalysisView;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.report.RelativeDateUtil;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.XmlUtil;

import org.eclipse.birt.report.engine.api.IEngineTask;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.xml.sax.SAXException;

public class FilterParameterComponent extends ParameterComponent
{
    /**
     * Schema location hint passed to the validator, pairing the filters namespace with the schema
     * path.
     */
    public static final String SAX_EXTERNAL_SCHEMA_LOCATION = "http://www.talvomex.net/cml/SiteProtector/eventFilters ./schemas/cml/SiteProtector/analysisfilter/eventFilters.xsd";
    /**
     * The view being edited or converted. It is set by getFilterPanel or setParameterValue, and
     * read by verify and by the header code.
     */
    protected PersistenceView persistenceView;
    /**
     * Set only by getFilterPanel, so getComponent must run before verify uses it.
     */
    protected FilterEditorPanel filterPanel;

    public FilterParameterComponent(ReportParameter parameter)
    {
        super(parameter);
    }

    @Override
    public JComponent getComponent(ReportTemplate template, TabContext context)
    {
        panel.setLayout(new BorderLayout());
        panel.add(getFilterPanel(template, context), BorderLayout.CENTER);
        return panel;
    }

    protected JComponent getFilterPanel(ReportTemplate template, TabContext context)
    {
        try
        {
            ClientFilterBuilderStrategy strategy = new ClientFilterBuilderStrategy(context);
            // Analysis reports allow AVP editing in the panel.
            boolean allowAvpEdit = template.isAnalysisReport();
            
            Factory factory = new Factory(strategy);
            // Three sources are tried in order. Valid custom XML decides which columns the panel
            // shows. Otherwise, a parameter with no value takes the template's analysis view with
            // its time filter initialized. Otherwise, the stored value is loaded without a filters
            // element. Invalid custom XML shows an error and then falls through to the later
            // branches.
            if (validateXml(parameter.getCustomXml(), context))
            {
                Element root = getFiltersElement(strategy.getCmlRepository());

                persistenceView = loadPersistenceView(root, strategy, factory);

                // Only column elements not marked hidden are displayed.
                List<ObservanceColumn> columns = getDisplayedFilterColumns(root, context);
                filterPanel = new FilterEditorPanel(persistenceView, columns, context, factory, allowAvpEdit);
            }
            else if (parameter.getValue() == null && template.getAnalysisView() != null)
            {
                AnalysisView view = template.getAnalysisView();
                File savedViewLocation = context.getSiteProtectorRepository().getAnalysisDirectory();
                persistenceView = view.getPersistenceView(context, savedViewLocation);
                persistenceView.initTimeFilter();
                // Create the filter editor panel and add lots of filters to choose from
                filterPanel = new FilterEditorPanel(persistenceView, context, factory, allowAvpEdit);
            }
            else
            {
                persistenceView = loadPersistenceView(null, strategy, factory);
                // Create the filter editor panel and add lots of filters to choose from
                filterPanel = new FilterEditorPanel(persistenceView, context, factory, allowAvpEdit);
            }
        }
        catch (Exception e)
        {
            // Any failure is reported, and the method returns whatever filterPanel holds at that
            // point, which may be null.
            context.showError(e);
        }

        return filterPanel;
    }

    public PersistenceView loadPersistenceView(Element root, FilterBuilderStrategy strategy, Factory factory)
    {
        List<ObservanceColumn> columns = strategy.getAllColumns();

        try
        {
            XMLPersistenceViewReader persistenceViewReader = new XMLPersistenceViewReader();
            // A null value also throws here, because getBytes is called on null, and so it takes
            // the fallback path.
            PersistenceView persistenceView = persistenceViewReader.read(parameter.getValue().getBytes(), columns);
            return persistenceView;
        }
        catch (Exception e)
        {
            //can't be  a PersistenceView, try to load as if a filters element
            PersistenceView persistenceView = new PersistenceViewImpl(columns);
            // With a null root, the fallback view has columns but no filters.
            setFilters(root, persistenceView, strategy, factory);
            return persistenceView;
        }
    }

    private List<ObservanceColumn> getDisplayedFilterColumns(Element root, TabContext context)
            throws Exception
    {
        List<ObservanceColumn> columns = new ArrayList<ObservanceColumn>();
        // Without a filters element, every observance column from the context is shown.
        if (root != null)
        {
            List colList = root.getChildren("column",root.getNamespace());
            for (Object o1 : colList)
            {
                Element e = (Element)o1;
                // parseBoolean treats a missing hidden attribute as false, so a column is hidden
                // only when the attribute is "true", ignoring case.
                if (!Boolean.parseBoolean(e.getAttributeValue("hidden")))
                {
                    ObservanceColumn column = context.getObservanceColumn(e.getAttributeValue("name"));
                    columns.add(column);
                }
            }
        }
        else
        {
            columns.addAll(context.getObservanceColumns());
        }
        return columns;
    }

    private void setFilters(Element root, PersistenceView persistenceView, FilterBuilderStrategy strategy, Factory factory)
    {
        if (root != null)
        {
            // Load a filter for each column element; columns not yet known become AVP columns
            List colList = root.getChildren("column",root.getNamespace());
            for (Object o1: colList)
            {
                Element columnElement = (Element)o1;
                String name = columnElement.getAttributeValue("name");

                ObservanceColumn column = persistenceView.getAllColumnsMap().get(name);
                if (column == null)
                {
                    column = new ObservanceColumn();
                    column.setDatabaseName(name);
                    column.setAvpColumn(true);
                    column.setFilterCategory(FilterCategory.EventDetails);
                }
                // The factory supplies a filter builder matched to each column, including the
                // ad-hoc ones made above.
                FilterFactoryInterface filterFactory = factory.getFilter(column);
                try
                {
                    // Each column element is validated before it is loaded. A failure is handed to
                    // the strategy and that column is skipped, so the remaining columns still
                    // load.
                    filterFactory.validateElement(columnElement);
                    filterFactory.load(columnElement);
                }
                catch (Exception e)
                {
                   strategy.handleException(e);
                   continue;
                }

                // The built filter is added to the view only after a successful load.
                persistenceView.setFilter(filterFactory.getFilter(persistenceView));
            }
        }
    }

    private boolean validateXml(String xml, TabContext context)
    {
        // Null XML counts as invalid without any error being shown. Invalid XML shows the error
        // and also returns false.
        boolean isValid = false;
        if (xml != null)
        {
            try
            {
                validateXml(xml, context.getCmlRepository());
                isValid = true;
            }
            catch (Exception e)
            {
                context.showError(e);
            }
        }
        return isValid;
    }

    private void validateXml(String xml, CmlRepository repository)
            throws IOException, SAXException
    {
        // The schema is resolved relative to the repository path, and its file name is passed
        // along with the location hint.
        File schema = new File(repository.getRepositoryPath(), "cml/SiteProtector/analysisfilter/eventFilters.xsd");
        SchemaValidator.validate(xml, schema, schema.getName(), SAX_EXTERNAL_SCHEMA_LOCATION);
    }

    protected Element getFiltersElement(CmlRepository repository)
            throws IOException, JDOMException, SAXException
    {
        // The custom XML is validated again each time it is parsed, so malformed XML throws
        // instead of returning a root.
        if (parameter.getCustomXml() != null)
        {
            validateXml(parameter.getCustomXml(), repository);
            Document doc = XmlUtil.parseWithDefaultEncoding(parameter.getCustomXml());
            return doc.getRootElement();
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean verify(TabContext context)
    {
        // Update the persistence view with any changes to the filters
        updatePersistenceView();

        // Encode the UI objects and put in customXml
        setParameterCustomXml(context);

        return true;
    }

    protected void updatePersistenceView()
    {
        // The panel writes its edits into the view before the view is serialized into the value.
        // That same string is what loadPersistenceView reads back later.
        filterPanel.save();
        parameter.setValue(persistenceView.toString());
    }

    @Override
    public void setParameterValue(IEngineTask task, Map<String, ReportParameter> parameters, FilterBuilderStrategy strategy)
    throws Exception
    {
        // Create the SQL for these filters
        Element root = getFiltersElement(strategy.getCmlRepository());

        Factory factory = new Factory(strategy);
        persistenceView = loadPersistenceView(root, strategy, factory);
        FilterSQLVisitor visitor = new DefaultFilterSQLVisitorImpl(persistenceView.getAllColumnsMap());
        String filters = visitor.generateSQL(persistenceView);

        // The engine parameter with the report parameter's name receives the generated SQL text.
        task.setParameterValue(parameter.getName(), filters);

        addParametersToHeader(task, parameters);
    }

    private void addParametersToHeader(IEngineTask task, Map<String, ReportParameter> parameters)
    {
        // Only a filter named "Time" that is a DateFilter adds header entries.
        Filter timeFilter = persistenceView.getFilter("Time");
        if (timeFilter != null && timeFilter instanceof DateFilter)
        {
            DateFilter dateFilter = (DateFilter) timeFilter;
            // Relative ranges are computed from occurrence, measure and period, which always
            // yields both a start and an end. Absolute ranges add only the bounds that are set.
            if (dateFilter.isRelativeDate())
            {
                Pair<Date,Date> startEndDates = RelativeDateUtil.calculateDateRange(dateFilter.getOccurrence(),
                        dateFilter.getMeasure(), dateFilter.getPeriod() );

                addParameterToHeader(task, parameters, I18n.getInstance().getI18n("iss.report.startTime"), startEndDates.getFirst());
                addParameterToHeader(task, parameters, I18n.getInstance().getI18n("iss.report.endTime"), startEndDates.getSecond());
            }
            else
            {
                if (dateFilter.getStartDate() != null)
                {
                    addParameterToHeader(task, parameters, I18n.getInstance().getI18n("iss.report.startTime"), dateFilter.getStartDate());
                }
                if (dateFilter.getEndDate() != null)
                {
                    addParameterToHeader(task, parameters, I18n.getInstance().getI18n("iss.report.endTime"), dateFilter.getEndDate());
                }
            }
        }
    }

    private void setParameterCustomXml(TabContext context)
    {
        // Set the customXml so that it is up to date
        try
        {
            Element filters = getFiltersElement(context.getCmlRepository());
            // With no custom XML, a new filters element gets one column per factory in the panel.
            // Otherwise, the existing column elements are updated in place, keeping their order.
            if (filters == null)
            {
                filters = new Element("filters", "http://www.talvomex.net/cml/SiteProtector/eventFilters");
                List<FilterFactoryInterface> factories = filterPanel.getFilterFactories();
                for (FilterFactoryInterface factory : factories)
                {
                    Element elementColumn = new Element("column", filters.getNamespace());
                    elementColumn.setAttribute("name", factory.getObservanceColumn().getDatabaseName());
                    filters.addContent(elementColumn);
                    factory.updateElement(elementColumn);
                }
            }
            else
            {
                List filterList = filters.getChildren("column",filters.getNamespace());
                for (Object o: filterList)
                {
                    Element elementColumn = (Element)o;
                    String columnName = elementColumn.getAttributeValue("name");
                    // Each existing column element is matched to the panel's factory by its name
                    // attribute.
                    FilterFactoryInterface factory = filterPanel.getFilterFactory(columnName);
                    factory.updateElement(elementColumn);
                }
            }

            // Stored as text so that getFiltersElement can parse it next time.
            parameter.setCustomXml(XmlUtil.output(filters));
        }
        catch (Exception e)
        {
            // Errors are only shown, and verify still returns true.
            context.showError(e);
        }
    }
}
