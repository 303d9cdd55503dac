package net.talvomex.rssp.console.analysis.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.analysis.ManagedObjectDescriptor;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.RootManagedObject;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.console.grouping.UngroupedNode;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.ExportTimeSpan;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.PersistenceViewImpl;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.analysis.RelativeDateOccurrence;
import net.talvomex.rssp.entity.analysis.RelativeDatePeriod;
import net.talvomex.rssp.utils.CollectionUtil;
import net.talvomex.util.IpConversion;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads the analysis view files that XMLPersistenceViewWriter writes back into a PersistenceView,
 * with the managed object that the file names.
 */
public class XMLPersistenceViewReader implements PersistenceViewReader {

	/**
	 * Joins every operation and value in the packed filter attributes, as in the writer.
	 */
	private final String DELIMETER = "~!";

	/**
	 * Filters whose stringFilterAttribute holds op~!id~!value entries.
	 */
	private static final List<String> LIST_FILTERS = Arrays.asList(new String[] {
			"Target DNS Name", "Target OS", "Observance Type", "Object Type", "Sensor DNS Name",
			"Sensor Name", "Sensor OS", "Source DNS Name", "Source OS", "Vulnerability Status",
			"Tag Name", "Object Name", "Category Name", "Last Vulnerability Status", "Target NB Name",
			"Source NB Name", "Sensor NB Name", "User Name", "VLAN", "Protection Domain",
			"Sensor Adapter", "Scan Name", "Standard Code", "Bulletin", "X-Force Category" });

	/**
	 * Filters whose filter attribute holds ids only (op~!id, BETWEEN~!id~!id).
	 */
	private static final List<String> ID_FILTERS = Arrays.asList(new String[] {
			"Attacking Hosts", "Cleared Count", "Count", "Targeted Hosts", "User Count", "Tag Count",
			"Object Count", "Detail Source Port", "High Count", "Medium Count", "Low Count" });

	private static final List<String> IP_FILTERS = Arrays.asList(new String[] {
			"Sensor IP", "Source IP", "Target IP" });

	private static final List<String> CVSS_FILTERS = Arrays.asList(new String[] {
			"CVSS Base", "CVSS Temporal", "CVSS Score" });

	private static final List<String> TIME_FILTERS = Arrays.asList(new String[] {
			"Time", "Max Observance Date", "Min Observance Date" });

	/**
	 * Accepts a File, a path String, an InputStream or a byte[]; the stream is closed once parsed.
	 */
	public PersistenceView read(Object obj, List<ObservanceColumn> allColumns) throws PersistenceViewTranslationException {
		try {
			if (obj instanceof File) {
				return read(new BufferedInputStream(new FileInputStream((File) obj)), allColumns);
			} else if (obj instanceof String) {
				return read(new BufferedInputStream(new FileInputStream((String) obj)), allColumns);
			} else if (obj instanceof InputStream) {
				return read((InputStream) obj, allColumns);
			} else if (obj instanceof byte[]) {
				return read(new ByteArrayInputStream((byte[]) obj), allColumns);
			}
		} catch (FileNotFoundException exc) {
			throw new PersistenceViewTranslationException(exc);
		}
		throw new IllegalArgumentException("read() allows only File, String, InputStream, or byte[] input");
	}

	private PersistenceView read(InputStream inputStream, List<ObservanceColumn> allColumns) throws PersistenceViewTranslationException {
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = builder.build(inputStream);
		} catch (JDOMException e) {
			throw new PersistenceViewTranslationException(e);
		} catch (IOException e) {
			throw new PersistenceViewTranslationException(e);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				throw new PersistenceViewTranslationException(e);
			}
		}
		try {
			return buildView(doc.getRootElement(), allColumns);
		} catch (RuntimeException e) {
			throw new PersistenceViewTranslationException(e);
		} catch (ParseException e) {
			throw new PersistenceViewTranslationException(e);
		}
	}

	private PersistenceView buildView(Element rootElement, List<ObservanceColumn> allColumns) throws ParseException {
		// The view works on its own copies, so the sort state read here stays with this view.
		List<ObservanceColumn> columns = (List<ObservanceColumn>) CollectionUtil.clone(allColumns);
		PersistenceView view = new PersistenceViewImpl(columns);
		// Element names carry the column names with spaces as underscores.
		Map<String, ObservanceColumn> columnsByElementName = new HashMap<String, ObservanceColumn>();
		for (ObservanceColumn column : columns) {
			columnsByElementName.put(column.getDatabaseName().replace(' ', '_'), column);
		}

		readRootAttributes(rootElement, view);
		Map<String, ObservanceColumn> avpColumns = readAVPColumns(rootElement.getChild("avpColumns", rootElement.getNamespace()));
		view.setAVPColumns(new ArrayList<ObservanceColumn>(avpColumns.values()));

		for (Object o : rootElement.getChildren()) {
			Element element = (Element) o;
			String name = element.getName();
			if (name.equals("detailsFilter")) {
				readDetailsFilter(element, view);
			} else if (name.equals("selectedColumns")) {
				readSelectedColumns(element, view, columnsByElementName, avpColumns);
			} else if (name.equals("groupedColumns")) {
				List<ObservanceColumn> groupedColumns = new ArrayList<ObservanceColumn>();
				for (Object child : element.getChildren()) {
					ObservanceColumn column = columnsByElementName.get(((Element) child).getName());
					if (column != null) {
						groupedColumns.add(column);
					}
				}
				view.setGroupedColumns(groupedColumns);
			} else if (name.equals("Category_Type")) {
				readCategoryFlags(element, view);
			} else if (name.equals("exportTimeSpan")) {
				view.setExportTimeSpan(new ExportTimeSpan(element.getAttributeValue("exportTimeSpanAttribute")));
			} else if (!name.equals("avpColumns")) {
				ObservanceColumn column = columnsByElementName.get(name);
				// Filters on columns this console does not know are dropped.
				if (column != null) {
					view.setFilter(readFilter(element, column));
				}
			}
		}
		return view;
	}

	private void readRootAttributes(Element rootElement, PersistenceView view) {
		view.setFlag(PersistenceView.SOURCE_FLAG, Boolean.parseBoolean(rootElement.getAttributeValue("sourceFlag")));
		view.setFlag(PersistenceView.TARGET_FLAG, Boolean.parseBoolean(rootElement.getAttributeValue("targetFlag")));
		view.setFlag(PersistenceView.SENSOR_FLAG, Boolean.parseBoolean(rootElement.getAttributeValue("sensorFlag")));
		String description = rootElement.getAttributeValue("description");
		view.setDescription(description == null ? "" : description);
		view.setReadOnly(Boolean.parseBoolean(rootElement.getAttributeValue("readOnly")));
		view.setManagedObject(readManagedObject(rootElement.getAttributeValue("managedObjectType"),
				Integer.valueOf(rootElement.getAttributeValue("managedObjectID"))));
	}

	/**
	 * The managed object that the writer described by its type and ID: a group or site range of that
	 * ID, the ungrouped node, or for a view written without one, a node whose user object is the type
	 * string, which the console replaces with the site's root group.
	 */
	private ManagedObject readManagedObject(String type, Integer id) {
		if (ManagedObjectDescriptor.GROUP.equals(type)) {
			Group group = new Group();
			group.setId(id);
			return new GroupNode(group);
		} else if (ManagedObjectDescriptor.SITERANGE.equals(type)) {
			SiteRangeItem range = new SiteRangeItem();
			range.setId(id);
			return new SiteRangeNode(range);
		} else if (ManagedObjectDescriptor.UNGROUPED.equals(type)) {
			return new UngroupedNode(null, "");
		}
		return new RootManagedObject(type);
	}

	/**
	 * The AVP columns by element name, in the order written; each keeps its displayed state.
	 */
	private Map<String, ObservanceColumn> readAVPColumns(Element avpColumnsElement) {
		Map<String, ObservanceColumn> avpColumns = new LinkedHashMap<String, ObservanceColumn>();
		if (avpColumnsElement != null) {
			for (Object o : avpColumnsElement.getChildren()) {
				Element columnElement = (Element) o;
				String name = columnElement.getAttributeValue("name");
				ObservanceColumn column = createAVPColumn(name);
				column.setDisplayable(Boolean.parseBoolean(columnElement.getAttributeValue("displayed")));
				avpColumns.put(name, column);
			}
		}
		return avpColumns;
	}

	private ObservanceColumn createAVPColumn(String elementName) {
		ObservanceColumn column = new ObservanceColumn();
		column.setDatabaseName(elementName.replace('_', ' '));
		column.setAvpColumn(true);
		column.setFilterCategory(FilterCategory.EventDetails);
		return column;
	}

	private void readDetailsFilter(Element element, PersistenceView view) {
		view.setFlag(PersistenceView.DETAIL_FLAG, Boolean.parseBoolean(element.getAttributeValue("details")));
		view.setFlag(PersistenceView.DETAIL_AVP_FLAG, Boolean.parseBoolean(element.getAttributeValue("avp")));
		Element avpElement = element.getChild("AVPFilter", element.getNamespace());
		ObservanceColumn detailsColumn = view.getAllColumnsMap().get("AVPFilter");
		if (avpElement != null && detailsColumn != null) {
			Filter filter = new Filter(detailsColumn);
			String operation = avpElement.getAttributeValue("selectOperation");
			for (Object o : avpElement.getChildren("AVPFilter", avpElement.getNamespace())) {
				Element entry = (Element) o;
				// Entry 0 is the AVP name, the values follow it.
				List<AnalysisDimensionInfo> dataList = new ArrayList<AnalysisDimensionInfo>();
				dataList.add(new AnalysisDimensionInfo(entry.getAttributeValue("parameter")));
				String values = entry.getAttributeValue("value");
				if (values != null && values.length() > 0) {
					for (String value : values.split(",")) {
						dataList.add(new AnalysisDimensionInfo(value));
					}
				}
				filter.addFilterData(new FilterData(operation, dataList));
			}
			view.setFilter(filter);
		}
	}

	private void readCategoryFlags(Element element, PersistenceView view) {
		readFlag(element, "incidents", PersistenceView.INCIDENT_FLAG, view);
		readFlag(element, "exceptions", PersistenceView.EXCEPTION_FLAG, view);
		readFlag(element, "uncategorized", PersistenceView.UNCATEGORIZED_FLAG, view);
		readFlag(element, "attackpatterns", PersistenceView.ATTACK_FLAG, view);
	}

	private void readFlag(Element element, String attribute, int flag, PersistenceView view) {
		String value = element.getAttributeValue(attribute);
		if (value != null) {
			view.setFlag(flag, Boolean.parseBoolean(value));
		}
		String sticky = element.getAttributeValue(attribute + "sticky");
		if (sticky != null) {
			view.setStickyFlag(flag, Boolean.parseBoolean(sticky));
		}
	}

	/**
	 * Sets the visible columns in their display order, with their widths and sort state.
	 */
	private void readSelectedColumns(Element element, PersistenceView view,
			Map<String, ObservanceColumn> columnsByElementName, Map<String, ObservanceColumn> avpColumns) {
		List<ObservanceColumn> visibleColumns = new ArrayList<ObservanceColumn>();

		String displayOrder = element.getAttributeValue("columnDisplayOrderAttribute");
		String selected = element.getAttributeValue("selectedColumnsAttribute");
		String pseudoColumns = element.getAttributeValue("pseudoColumnsAttribute");
		if (displayOrder != null && displayOrder.length() > 0) {
			for (String name : displayOrder.split(",")) {
				addColumn(name, visibleColumns, columnsByElementName, avpColumns);
			}
		} else {
			if (selected != null && selected.length() > 0) {
				for (String entry : selected.split(",")) {
					addColumn(entry.substring(0, entry.lastIndexOf(':')), visibleColumns, columnsByElementName, avpColumns);
				}
			}
			if (pseudoColumns != null && pseudoColumns.length() > 0) {
				for (String name : pseudoColumns.split(",")) {
					addColumn(name, visibleColumns, columnsByElementName, avpColumns);
				}
			}
		}
		view.setColumns(visibleColumns);

		// "Name:120,Time:*": a star means no width was set.
		if (selected != null && selected.length() > 0) {
			for (String entry : selected.split(",")) {
				int colon = entry.lastIndexOf(':');
				ObservanceColumn column = columnsByElementName.get(entry.substring(0, colon));
				String width = entry.substring(colon + 1);
				if (column != null && !width.equals("*")) {
					view.setColumnWidth(column.getDatabaseName(), Integer.parseInt(width));
				}
			}
		}

		// "Name:0,Time:1": sorted columns in sort position order, each with its sort order.
		for (ObservanceColumn column : visibleColumns) {
			column.setSortOrder(ObservanceColumn.UNSORTED);
			column.setSortPosition(ObservanceColumn.UNSORTED);
		}
		String sortedCols = element.getAttributeValue("sortedCols");
		if (sortedCols != null && sortedCols.length() > 0) {
			String[] entries = sortedCols.split(",");
			for (int i = 0; i < entries.length; i++) {
				int colon = entries[i].lastIndexOf(':');
				ObservanceColumn column = columnsByElementName.get(entries[i].substring(0, colon));
				if (column != null) {
					column.setSortOrder(Integer.parseInt(entries[i].substring(colon + 1)));
					column.setSortPosition(i);
				}
			}
		}
	}

	private void addColumn(String elementName, List<ObservanceColumn> visibleColumns,
			Map<String, ObservanceColumn> columnsByElementName, Map<String, ObservanceColumn> avpColumns) {
		ObservanceColumn column = columnsByElementName.get(elementName);
		if (column == null) {
			column = avpColumns.get(elementName);
			if (column == null) {
				column = createAVPColumn(elementName);
				column.setDisplayable(true);
				avpColumns.put(elementName, column);
			}
		}
		if (!visibleColumns.contains(column)) {
			visibleColumns.add(column);
		}
	}

	private Filter readFilter(Element element, ObservanceColumn column) throws ParseException {
		String name = column.getDatabaseName();
		if (name.equals("Severity")) {
			return readSeverityFilter(element, column);
		} else if (LIST_FILTERS.contains(name)) {
			return readListFilter(element.getAttributeValue("stringFilterAttribute"), column);
		} else if (ID_FILTERS.contains(name)) {
			return readPackedFilter(element.getAttributeValue("filter"), column, false);
		} else if (IP_FILTERS.contains(name)) {
			return readPackedFilter(element.getAttributeValue("filter"), column, true);
		} else if (CVSS_FILTERS.contains(name)) {
			return readPackedFilter(element.getAttributeValue("stringFilterAttribute"), column, false);
		} else if (TIME_FILTERS.contains(name)) {
			return readTimeFilter(element, column);
		} else {
			Filter filter = new Filter(column);
			for (Object o : element.getChildren("filterPair", element.getNamespace())) {
				Element pair = (Element) o;
				String operation = mapOperatorFromXMLOperator(pair.getAttributeValue("operator"));
				if (pair.getAttributeValue("value") != null) {
					filter.addFilterData(new FilterData(operation, new AnalysisDimensionInfo(pair.getAttributeValue("value"))));
				} else {
					String start = pair.getAttributeValue("start");
					String end = pair.getAttributeValue("end");
					List<AnalysisDimensionInfo> dataList = new ArrayList<AnalysisDimensionInfo>();
					dataList.add(new AnalysisDimensionInfo(IpConversion.toInetAddress(start)));
					if (!start.equals(end)) {
						dataList.add(new AnalysisDimensionInfo(IpConversion.toInetAddress(end)));
					}
					filter.addFilterData(new FilterData(operation, dataList));
				}
			}
			return filter;
		}
	}

	/**
	 * Severities written true are the ids of one IN entry (High 1, Medium 2, Low 3).
	 */
	private Filter readSeverityFilter(Element element, ObservanceColumn column) {
		Filter filter = new Filter(column);
		String[] severities = { "High", "Medium", "Low" };
		List<AnalysisDimensionInfo> dataList = new ArrayList<AnalysisDimensionInfo>();
		for (int i = 0; i < severities.length; i++) {
			if (Boolean.parseBoolean(element.getAttributeValue(severities[i]))) {
				dataList.add(new AnalysisDimensionInfo(i + 1));
			}
		}
		if (!dataList.isEmpty()) {
			filter.addFilterData(new FilterData("IN", dataList));
		}
		return filter;
	}

	/**
	 * "IN~!4~!a~!IN~!7~!b": op, id and value triples; the text "null" stands for a null value.
	 * Consecutive triples with the same operation share one entry.
	 */
	private Filter readListFilter(String attribute, ObservanceColumn column) {
		Filter filter = new Filter(column);
		if (attribute != null && attribute.length() > 0) {
			String[] tokens = attribute.split(DELIMETER, -1);
			FilterData filterData = null;
			for (int i = 0; i + 2 < tokens.length; i += 3) {
				String value = tokens[i + 2].equals("null") ? null : tokens[i + 2];
				AnalysisDimensionInfo adi = new AnalysisDimensionInfo(Integer.parseInt(tokens[i + 1]), value);
				filterData = addToFilterData(filter, filterData, tokens[i], adi);
			}
		}
		return filter;
	}

	/**
	 * "BETWEEN~!5~!10~!>~!3": each operation takes one value, BETWEEN and NOT BETWEEN take two.
	 * Ids come back as numbers, IP texts as addresses.
	 */
	private Filter readPackedFilter(String attribute, ObservanceColumn column, boolean isIp) {
		Filter filter = new Filter(column);
		if (attribute != null && attribute.length() > 0) {
			String[] tokens = attribute.split(DELIMETER, -1);
			FilterData filterData = null;
			int i = 0;
			while (i + 1 < tokens.length) {
				String operation = tokens[i];
				if (operation.equals("BETWEEN") || operation.equals("NOT BETWEEN")) {
					filterData = new FilterData(operation, new ArrayList<AnalysisDimensionInfo>(Arrays.asList(
							createValue(tokens[i + 1], isIp), createValue(tokens[i + 2], isIp))));
					filter.addFilterData(filterData);
					i += 3;
				} else {
					filterData = addToFilterData(filter, filterData, operation, createValue(tokens[i + 1], isIp));
					i += 2;
				}
			}
		}
		return filter;
	}

	private AnalysisDimensionInfo createValue(String token, boolean isIp) {
		if (isIp) {
			return new AnalysisDimensionInfo(IpConversion.toInetAddress(token));
		}
		int id = Integer.parseInt(token);
		return new AnalysisDimensionInfo(id, Integer.valueOf(id));
	}

	private FilterData addToFilterData(Filter filter, FilterData last, String operation, AnalysisDimensionInfo adi) {
		if (last != null && last.getOperation().equals(operation)
				&& (operation.equals("IN") || operation.equals("NOT IN"))) {
			last.getDataList().add(adi);
			return last;
		}
		List<AnalysisDimensionInfo> dataList = new ArrayList<AnalysisDimensionInfo>();
		dataList.add(adi);
		FilterData filterData = new FilterData(operation, dataList);
		filter.addFilterData(filterData);
		return filterData;
	}

	/**
	 * A DateFilter wrote relativeTime and absoluteTime children; other time filters wrote
	 * "start-end" in epoch milliseconds, either side blank when open.
	 */
	private Filter readTimeFilter(Element element, ObservanceColumn column) throws ParseException {
		Element relative = element.getChild("relativeTime", element.getNamespace());
		Element absolute = element.getChild("absoluteTime", element.getNamespace());
		if (relative != null && Boolean.parseBoolean(relative.getAttributeValue("selected"))) {
			return new DateFilter(column,
					RelativeDateOccurrence.getValue(relative.getAttributeValue("occurrence")),
					Integer.parseInt(relative.getAttributeValue("measure")),
					RelativeDatePeriod.getValue(relative.getAttributeValue("period")));
		} else if (absolute != null) {
			return new DateFilter(column, parseDate(absolute.getAttributeValue("startDate")),
					parseDate(absolute.getAttributeValue("endDate")));
		}
		String timeAttribute = element.getAttributeValue("timeAttribute");
		Timestamp start = null;
		Timestamp end = null;
		if (timeAttribute != null && timeAttribute.indexOf('-') >= 0) {
			int dash = timeAttribute.indexOf('-');
			String startText = timeAttribute.substring(0, dash);
			String endText = timeAttribute.substring(dash + 1);
			start = startText.length() > 0 ? new Timestamp(Long.parseLong(startText)) : null;
			end = endText.length() > 0 ? new Timestamp(Long.parseLong(endText)) : null;
		}
		return new DateFilter(column, start, end);
	}

	/**
	 * The format DateFilter.update writes, in the JVM's time zone.
	 */
	private Timestamp parseDate(String text) throws ParseException {
		if (text == null || text.length() == 0) {
			return null;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return new Timestamp(dateFormat.parse(text).getTime());
	}

	private String mapOperatorFromXMLOperator(String operator) {
		if ("GREATER_THAN".equals(operator)) {
			return ">";
		} else if ("LESS_THAN".equals(operator)) {
			return "<";
		} else if ("NOT_EQUAL".equals(operator)) {
			return "!=";
		} else if ("GREATER_THAN_OR_EQUAL".equals(operator)) {
			return ">=";
		} else if ("NOT_IN".equals(operator)) {
			return "NOT IN";
		}
		// IN, BETWEEN, NOT BETWEEN and LIKE are written as they are.
		return operator;
	}
}
