/*
 * Builds the editor for a report parameter whose value is a custom XML document of named sort
 * groups, and writes the user's choices back into that XML. getComponent validates the XML against
 * the repository's sort schema, parses it, turns each sortGroup element into a SortByPanel keyed
 * by its name attribute, and shows either one panel or several as tabs. verify later re-parses the
 * stored XML, rebuilds each group's sort elements from the matching panel, and stores the result
 * as both the parameter value and its custom XML. getComponent must therefore run before verify.
 */
package net.talvomex.rssp.console.report.parameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.table.filter.SortByPanel;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.document.validate.SchemaValidator;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.util.SortedTableModel;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.xml.sax.SAXException;

public class SortParameterComponent extends ParameterComponent {

    private static final Logger log = Logger.getLogger(SortParameterComponent.class);

    /**
     * Schema-location pair handed to the validator: a namespace followed by a space and a relative
     * schema path, in the usual XML Schema location format.
     */
    private static final String SAX_EXTERNAL_SCHEMA_LOCATION =
        "http://www.talvomex.net/cml/SiteProtector/report/sort ./schemas/cml/SiteProtector/report/sort.xsd";

    /**
     * Filled by getComponent and read by addPanels and verify; keys are sortGroup name attributes,
     * so two groups with the same name leave only the later panel, and a group with no name is
     * stored under a null key.
     */
    private Map<String, SortByPanel> sortPanels;

    public SortParameterComponent(ReportParameter parameter) throws IOException, JDOMException {
        super(parameter);
        sortPanels = new HashMap<String, SortByPanel>();
    }

    @Override
    public JComponent getComponent(ReportTemplate template, TabContext context) throws Exception {

        // will throw exception if not valid
        validateXml(context.getCmlRepository(context.getCurrentSite()));

        // validateXml has already thrown if the custom XML is null or fails the schema, so this
        // branch only sees validated XML.
        if (parameter.getCustomXml() != null) {
            Element rootElement = getRootElement();
            // Only direct sortGroup children in the root's own namespace are picked up; elements
            // in another namespace are ignored.
            List sortGroupElements = rootElement.getChildren("sortGroup", rootElement.getNamespace());
            for (Object o : sortGroupElements) {
                Element sortGroupElement = (Element) o;
                SortByPanel sortPanel = createSortPanel(sortGroupElement, template, context);
                sortPanels.put(sortGroupElement.getAttributeValue("name"), sortPanel);
            }
        }

        // addPanels throws if no sortGroup produced a panel, so an empty but schema-valid document
        // still fails here.
        addPanels(template, context);
        return panel;
    }

    // i.e. depending on number of sort groups, either show the single sort panel
    // or the parent (tab panel) depending on the # of panels specified
    private void addPanels(ReportTemplate template, TabContext context) throws IOException, JDOMException {

        if (sortPanels.size() == 0) {
            throw new IllegalArgumentException("Named expression 'xml' for report parameter named '" +
                parameter.getName() + "' does not have valid content.");
        }

        // A single group is added straight into the inherited panel with its existing layout and
        // no tab title.
        if (sortPanels.size() == 1) {
            panel.add(sortPanels.values().iterator().next());
        }
        else {
            JTabbedPane tabPane = new JTabbedPane();

            // Tab order follows HashMap iteration, not the order of the groups in the XML.
            for (String name : sortPanels.keySet()) {
                SortByPanel sortPanel = sortPanels.get(name);
                String title = getSortGroupI18n(name, template, context);
                tabPane.add(title, sortPanel);
            }

            panel.setLayout(new BorderLayout());
            panel.add(tabPane, BorderLayout.CENTER);
        }
    }

    /**
     * Rescans the XML for the group with this name and translates its i18nKey attribute through
     * the template. It falls back to the raw group name when no group matches or the translation
     * is null or empty, so a tab always gets some title.
     */
    private String getSortGroupI18n(String sortGroupName, ReportTemplate template, TabContext context)
            throws IOException, JDOMException {
        Element rootElement = getRootElement();

        List sortGroupElements = rootElement.getChildren("sortGroup", rootElement.getNamespace());
        for (Object e : sortGroupElements) {
            Element sortGroupElement = (Element) e;
            String groupName = sortGroupElement.getAttributeValue("name");
            if (groupName != null && groupName.equals(sortGroupName)) {
                String i18nKey = sortGroupElement.getAttributeValue("i18nKey");

                String value = template.getI18n(i18nKey, getTemplatesDirectory(context));
                if (value == null || value.equals("")) {
                    log.info("Missing I18n property '" + i18nKey + "' for report template " +
                        template.getTemplateName());
                    return sortGroupName;
                }

                return value;
            }
        }

        return sortGroupName;
    }

    /**
     * Each sort child becomes one table column whose model index equals its position, and
     * model.addColumn appends in that same order so both indexes line up. For example, sorts a, b
     * (disabled="1"), c with dir="ASC", none and "desc" give columns 0, 1 and 2, with a ascending
     * and c descending as the active sorts.
     */
    private SortByPanel createSortPanel(Element sortGroupElement, ReportTemplate template, TabContext context) {

        TableColumnModel columnModel = new DefaultTableColumnModel();
        DefaultTableModel model = new DefaultTableModel();
        SortedTableModel sortedModel = new SortedTableModel(model);

        JTable table = new JTable(sortedModel, columnModel);
        // The table is registered with the sorted model so the model can react to mouse events on
        // it.
        sortedModel.addMouseListener(table);

        List sortElements = sortGroupElement.getChildren("sort", sortGroupElement.getNamespace());
        for (int i = 0; i < sortElements.size(); i++) {
            Element sortElement = (Element) sortElements.get(i);

            TableColumn column = new TableColumn();
            String identifier = sortElement.getAttributeValue("use");
            column.setIdentifier(identifier);
            // The sort element's name attribute is used as an i18n key to get the localized column
            // header.
            column.setHeaderValue(template.getI18n(sortElement.getAttributeValue("name"),
                getTemplatesDirectory(context)));
            columnModel.addColumn(column);

            model.addColumn(identifier);
            column.setModelIndex(i);

            // Only the exact value "1" disables a sort; a disabled column is still shown but is
            // not added as an initial sort.
            boolean disabled = sortElement.getAttributeValue("disabled") != null &&
                    sortElement.getAttributeValue("disabled").equals("1");
            if (!disabled) {
                // dir is compared without case, so "ASC" and "asc" both mean ascending; a missing
                // dir or any other value means descending.
                boolean isAscending = sortElement.getAttributeValue("dir") != null &&
                        sortElement.getAttributeValue("dir").equalsIgnoreCase("asc");

                sortedModel.addSortColumn(column, isAscending);
            }
        }

        return new SortByPanel(columnModel, sortedModel);
    }

    /**
     * Parses the stored custom XML afresh on every call, so each caller works on its own tree and
     * later reads see what verify last stored.
     */
    private Element getRootElement() throws IOException, JDOMException {
        Document document = XmlUtil.parseWithDefaultEncoding(parameter.getCustomXml());
        return document.getRootElement();
    }

    /**
     * Returns true in every case; a parse or rebuild failure is reported through context.showError
     * and leaves the stored XML unchanged.
     */
    @Override
    public boolean verify(TabContext context) {
        try {
            Element rootElement = getRootElement();
            List sortGroupElements = rootElement.getChildren("sortGroup", rootElement.getNamespace());

            for (Object e : sortGroupElements) {
                Element sortGroupElement = (Element) e;

                // Detaches all children of the group, text nodes included, which is why the loops
                // below skip anything that is not an Element.
                List sortElements = sortGroupElement.removeContent();

                // Depends on sortPanels holding a panel under this group's name, which
                // getComponent sets up.
                SortByPanel sortPanel = sortPanels.get(sortGroupElement.getAttributeValue("name"));
                List sortedColumn = sortPanel.getSortedColumns();

                // add all current sorts to the 'sort' elements
                for (Object o : sortedColumn) {
                    // Each entry from getSortedColumns is read as an array holding the TableColumn
                    // and then its Boolean direction.
                    TableColumn column = (TableColumn) ((Object[]) o)[0];
                    boolean isAscending = (Boolean) ((Object[]) o)[1];

                    String use = column.getIdentifier().toString();

                    Element sortElement = createSortElement(column, isAscending, rootElement.getNamespace());
                    sortGroupElement.addContent(sortElement);

                    // remove from the sortElements those sort columns that are in
                    // the panel (because they are already added to the sortGroup element).
                    Iterator iter = sortElements.iterator();
                    while (iter.hasNext()) {
                        Object p = iter.next();
                        if (p instanceof Element) {
                            Element oldSortElement = (Element)p;
                            // When an old sort has the same use value, its name attribute (the
                            // i18n key) replaces the localized header text, and the old element is
                            // dropped so it is not written again as disabled.
                            if (oldSortElement.getAttributeValue("use").equals(use)) {
                                sortElement.setAttribute("name", oldSortElement.getAttributeValue("name"));
                                iter.remove();
                            }
                        }
                    }
                }

                // whatever is left in the element list should be backed up
                // (but prevented from being used in the JTable) with a 'disabled' attribute
                for (Object o : sortElements) {
                    // Example: the panel sorts only a ascending, and the old sorts were a and b.
                    // The group then holds a new a with dir="asc" and the old name, followed by
                    // the old b marked disabled="1", so b is kept but not applied the next time
                    // the panel is built.
                    if (o instanceof Element) {
                        Element sortElement = (Element) o;
                        sortElement.setAttribute("disabled", "1");
                        sortGroupElement.addContent(sortElement);
                    }
                }
            }

            // The rewritten XML becomes both the parameter value and the custom XML that
            // getRootElement parses next time.
            String xml = XmlUtil.output(rootElement);
            parameter.setValue(xml);
            parameter.setCustomXml(xml);
        }
        catch (Exception e) {
            context.showError(e);
        }

        return true;
    }

    private Element createSortElement(TableColumn column, boolean isAscending, Namespace namespace) {
        Element sortElement = new Element("sort", namespace);
        // The name attribute starts as the localized header text; verify replaces it with the
        // original i18n key taken from the matching old sort element.
        sortElement.setAttribute("name", column.getHeaderValue().toString());
        sortElement.setAttribute("use", column.getIdentifier().toString());
        sortElement.setAttribute("dir", isAscending ? "asc" : "desc");
        return sortElement;
    }

    /**
     * Throws IllegalArgumentException when there is no custom XML; otherwise checks it against
     * sort.xsd resolved under the CML repository path for the current site.
     */
    private void validateXml(CmlRepository cmlRepository) throws IOException, SAXException {
        String xml = parameter.getCustomXml();

        if (xml != null) {
            File schemaFile = new File(cmlRepository.getRepositoryPath(), "cml/SiteProtector/report/sort.xsd");
            SchemaValidator.validate(xml, schemaFile, schemaFile.getName(), SAX_EXTERNAL_SCHEMA_LOCATION);
        }
        else {
            throw new IllegalArgumentException("The named expression 'xml' must be defined on report parameter '" +
                parameter.getName() + "'");
        }
    }

    /**
     * Renders a list value by treating it as an i18n key of the template and showing a shortened
     * translation.
     */
    public class SortListCellRenderer extends DefaultListCellRenderer {
        private ReportTemplate template;
        private TabContext context;

        public SortListCellRenderer(ReportTemplate template, TabContext context) {
            this.template = template;
            this.context = context;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // For example, a translation of "Severity (high first)" is shown as "Severity".
            String text = template.getI18n((String)value, getTemplatesDirectory(context));

            // show only the text before the first space
            setText(text.substring(0, text.indexOf((int) ' ')));

            return this;
        }
    }
}
