/*
 * Swing panel that shows per-column filter editors for the analysis tab beside a column of Apply,
 * Reset and Filter buttons, under a label counting active filters. Building the layout is
 * deferred: the first loadFilters call creates the editors from the view's columns, and later
 * calls only reload their values. Editors come from a filter factory and are kept in insertion
 * order in componentMap, which drives the layout, loading, and getFilters, which writes changed
 * filters back into the given view. Key listeners let Enter or Shift+Enter inside an editor
 * trigger the controller's refresh.
 */
package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.filters.AbstractFilterFactory;
import net.talvomex.rssp.console.analysis.filters.ClientFilterBuilderStrategy;
import net.talvomex.rssp.console.analysis.filters.Factory;
import net.talvomex.rssp.console.analysis.filters.FilterFactoryInterface;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * The Panel used to show all of the Filters that can be applied
 */
public class FilterPanel extends JPanel {

    public FilterPanel(AnalysisContentController controller) {
        this.controller = controller;
        // Filter editors are produced through a client-side builder strategy bound to the
        // controller's context.
        factory = new Factory(new ClientFilterBuilderStrategy(controller.getContext()));
        // LinkedHashMap keeps insertion order, so editors appear left to right in the order
        // initFilterComponents adds them.
        componentMap = new LinkedHashMap<ObservanceColumn, FilterFactoryInterface>();
        preferredWidth = new ArrayList<Double>();
    }

    /**
     * Add a filter component for the given column with its preferred width
     */
    private void addFilterComponentFor(ObservanceColumn observanceColumn, double width) {
        // The width list and the map are appended together, so the n-th width belongs to the n-th
        // editor.
        componentMap.put(observanceColumn, factory.getFilter(observanceColumn));
        preferredWidth.add(width);
    }

    /**
     * Build the Filter Panels for this tab
     */
    private void buildFilterPanels(PersistenceView view) {
        // Editors must exist before the layout is built, because getComponentWidths and the loop
        // below read componentMap.
        initFilterComponents(view.getAllColumnsMap());

        removeAll();
        setLayout(new BorderLayout());

        //add filters applied
        add(createFiltersAppliedPanel(), BorderLayout.NORTH);

        //add all filter panels
        JPanel filterPanelContainer = new JPanel();
        // Rows are titles, a gap, editors at 90 pixels, a gap used by the separator, then a
        // 2-pixel row; in TableLayout a size of -1 means fill and -2 means preferred size.
        double[][] sizes = {getComponentWidths(), {TableLayout.PREFERRED, GAP, PANEL_HEIGHT, GAP, 2}};
        filterPanelContainer.setLayout(new TableLayout(sizes));

        Iterator i = componentMap.entrySet().iterator();
        int col = 0;

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            AbstractFilterFactory abstractFilterFactory = (AbstractFilterFactory) entry.getValue();
            abstractFilterFactory.load(view);
            String title = abstractFilterFactory.getTitle();
            JComponent filterPanel = abstractFilterFactory.getPanel();
            filterPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 3, 5));
            // Each editor takes an even column, title in row 0 and panel in row 2, with gap
            // columns between them; with four editors col ends at 8.
            filterPanelContainer.add(new JLabel(title), "" + col + ",0");
            filterPanelContainer.add(filterPanel, "" + col + ",2");
            col += 2;
        }

        // The separator spans columns 0 through col in row 3, and the button panel then goes into
        // the last column, col, aligned right and bottom.
        filterPanelContainer.add(new TitledSeperator(""), "0,3," + col + ",3");

        //add apply, reset and filter buttons
        filterPanelContainer.add(createButtonPanel(), col + ",2, r, b");
        filterPanelContainer.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

        add(filterPanelContainer, BorderLayout.SOUTH);
    }

    /**
     * Build the panel which shows a message labeled "<num> Filter(s) applied."
     * Clicking the link presents the Filter Help dialog.
     */
    private JPanel createFiltersAppliedPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(GAP, GAP));

        filtersAppliedLabel.setFont(filtersAppliedLabel.getFont().deriveFont(12.0F));
        panel.add(filtersAppliedLabel, BorderLayout.WEST);

        HyperlinkLabel hyperlinkHelp = new HyperlinkLabel(I18n.getInstance().getI18n("Analysis.FilterPanel.helpLink"),
                controller.getContext().getHelpAction(getClass(), "Analysis.FilterPanel.helpLink"));
        hyperlinkHelp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
        panel.add(hyperlinkHelp, BorderLayout.EAST);

        panel.setBorder(BorderFactory.createEmptyBorder(0, 4, 5, 4));
        return panel;
    }

    /**
     * Create the apply, reset and filter buttons panel
     * @return JPanel
     */
    private JPanel createButtonPanel() {
        // Three stacked buttons with 4 pixels between them, each wired to a controller action
        // looked up by key, with the action's text replaced by a localized label.
        JPanel panel = new JPanel(new GridLayout(3, 1, 0, 4));

        JButton applyButton = new JButton(controller.getAction("iss.menu.view.refresh"));
        applyButton.setFont(applyButton.getFont().deriveFont(Font.BOLD));
        applyButton.setText(I18n.getInstance().getI18nNoAmpersand("iss.menu.action.agent.apply"));
        applyButton.setMargin(BUTTON_INSET);
        applyButton.setEnabled(true);
        panel.add(applyButton);

        JButton resetButton = new JButton(controller.getAction("iss.menu.view.resetFilters"));
        resetButton.setText(I18n.getInstance().getI18n("Analysis.FilterPanel.reset"));
        resetButton.setMargin(BUTTON_INSET);
        resetButton.setEnabled(true);
        panel.add(resetButton);

        JButton filterButton = new JButton(controller.getAction("iss.menu.view.filter"));
        filterButton.setText(I18n.getInstance().getI18nNoAmpersand("iss.menu.view.filter"));
        filterButton.setMargin(BUTTON_INSET);
        filterButton.setEnabled(true);
        panel.add(filterButton);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 2, 4, 2));

        return panel;
    }

    /**
     * Return the desired widths per column for the FilterPanel's TableLayout
     */
    private double[] getComponentWidths() {
        double[] widths = new double[componentMap.size() * 2 + 1];

        // Example with four editors: widths become [-2, 4, -1, 4, -1, 4, -1, 4, -2], each editor
        // width followed by a GAP column.
        for (int i = 0; i < componentMap.size() * 2; i += 2) {
            widths[i] = (preferredWidth.get(i / 2)).doubleValue();
            widths[i + 1] = GAP;
        }

        // The extra last column holds the button panel and takes its preferred width.
        widths[componentMap.size() * 2] = -2;

        return widths;
    }

    /**
     * Create all the filters to be used for this Tab
     */
    private void initFilterComponents(Map<String, ObservanceColumn> observanceMap) {
        componentMap.clear();

        // Time takes its preferred width while the three other editors share the remaining space.
        addFilterComponentFor(observanceMap.get("Time"), -2);
        addFilterComponentFor(observanceMap.get("Tag Name"), -1);
        addFilterComponentFor(observanceMap.get("Source IP"), -1);
        addFilterComponentFor(observanceMap.get("Target IP"), -1);

        addKeyListeners(observanceMap);
    }

    /**
     * Add KeyListeners to filters for Applying, Resetting and generally Handling the keystrokes
     */
    private void addKeyListeners(Map<String, ObservanceColumn> observanceMap) {
        //enter applies filters
        KeyAdapter enterKeyAdapter = new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                // keyTyped reports Enter as the newline character, so Enter anywhere inside the
                // Time editor refreshes.
                if (evt.getKeyChar() == '\n') {
                    controller.refresh();
                }
            }
        };

        FilterFactoryInterface timeFactory = componentMap.get(observanceMap.get("Time"));
        addKeyListener(timeFactory.getPanel(), enterKeyAdapter);

        //shift+enter applies filter
        KeyAdapter shiftEnterKeyAdapter = new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                // Modifiers must equal SHIFT_MASK exactly, so plain Enter, or Shift+Enter with
                // another modifier held, does not refresh from these editors.
                if (evt.getKeyChar() == '\n' && evt.getModifiers() == KeyEvent.SHIFT_MASK) {
                    controller.refresh();
                }
            }
        };

        FilterFactoryInterface tagNameFactory = componentMap.get(observanceMap.get("Tag Name"));
        addKeyListener(tagNameFactory.getPanel(), shiftEnterKeyAdapter);

        FilterFactoryInterface sourceIpFactory = componentMap.get(observanceMap.get("Source IP"));
        addKeyListener(sourceIpFactory.getPanel(), shiftEnterKeyAdapter);

        FilterFactoryInterface targetIpFactory = componentMap.get(observanceMap.get("Target IP"));
        addKeyListener(targetIpFactory.getPanel(), shiftEnterKeyAdapter);

    }

    /**
     * Recursive method to call addKeyListener() on all child components of Container comp
     * @param keyListener Adapter to apply to each child component
     */
    private void addKeyListener(JComponent comp, KeyListener keyListener) {
        // Only descendants receive the listener, not comp itself; children that are not
        // JComponents get it but are not searched further.
        for (int i = 0; i < comp.getComponentCount(); i++) {
            Component child = comp.getComponent(i);
            child.addKeyListener(keyListener);

            if (child instanceof JComponent) {
                addKeyListener((JComponent) child, keyListener);
            }
        }
    }

    /**
     * Load the settings for the filters.
     */
    public void loadFilters(PersistenceView view) {
        // The flag keeps the panel from being rebuilt, which also keeps preferredWidth, only ever
        // appended to, in step with componentMap. On the first call each editor is loaded during
        // the build and again by the loop below.
        if (delayedConstruction) {
            buildFilterPanels(view);
            delayedConstruction = false;
        }

        Iterator i = componentMap.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            FilterFactoryInterface factoryInterface = (FilterFactoryInterface) entry.getValue();
            factoryInterface.load(view);
        }
    }

    /**
     * Retrieve the filters set on this tab
     */
    public PersistenceView getFilters(PersistenceView view) {
        Iterator i = componentMap.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            FilterFactoryInterface factoryInterface = (FilterFactoryInterface) entry.getValue();
            ObservanceColumn observanceColumn = factoryInterface.getObservanceColumn();
            Filter filter = factoryInterface.getFilter(view);
            // The view changes only when an editor's filter differs from the one it holds under
            // the column's database name; the same view object is returned.
            if (!view.getFilter(observanceColumn.getDatabaseName()).equals(filter)) {
                view.setFilter(filter);
            }
        }

        return view;
    }

    /**
     * Calculate the number of filters applied including AVP columns
     */
    private int getFiltersAppliedCount() {
        FilterCollection filterCollection = controller.getPersistenceView().getActiveFilters();
        List<Filter> filters = filterCollection.asList();
        int count = 0;

        // A non-AVP filter counts once; an AVP filter counts once per FilterData with more than
        // one data entry. Example: an AVP filter whose data lists have sizes 3 and 1 counts 1.
        for (Filter filter : filters) {
            if (filter.getColumn().isAvpColumn()) {
                List<FilterData> filterDataList = filter.getFilterData();

                for (FilterData filterData : filterDataList) {
                    if (filterData.getDataList().size() > 1) {
                        ++count;
                    }
                }
            } else {
                ++count;
            }
        }

        return count;
    }

    /**
     * Update the count on the label above the filters
     */
    public void updateFilterCount() {
        // The count is the single argument formatted into the localized message.
        filtersAppliedLabel.setText(I18n.getInstance().getI18n("Analysis.FilterPanel.NumberFiltersApplied",
                new Object[]{Integer.valueOf(getFiltersAppliedCount())}));
    }

    /**
     * Pixel spacing shared by the header layout and the gap rows and columns of the editor grid.
     */
    private static final int GAP = 4;
    private static final int PANEL_HEIGHT = 90;
    private static final Insets BUTTON_INSET = new Insets(2, 6, 2, 6);
    private AnalysisContentController controller;
    /**
     * One editor per column, filled once when the panel is first built.
     */
    private LinkedHashMap<ObservanceColumn, FilterFactoryInterface> componentMap;
    private List<Double> preferredWidth;
    private Factory factory;
    /**
     * True until the first loadFilters call builds the panel.
     */
    private boolean delayedConstruction = true;
    /**
     * Created up front so updateFilterCount can set its text even before the panel is built.
     */
    private JLabel filtersAppliedLabel = new JLabel();
}
