/*
 * Configuration form for the summary screen with a checkbox for updating content on group change
 * and an ordered chooser of portlets. The constructor builds the widgets and then fills them from
 * the saved configuration. saveToConfiguration writes the checkbox to a config path and the chosen
 * portlet names to the portlets config element. As a ListDataSorter, it supplies the available
 * portlet names sorted with the I18n renderer as comparator.
 */
package net.talvomex.rssp.console.summary;

import info.clearthought.layout.TableLayout;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.ListDataSorter;
import net.talvomex.gui.OrderedSelectionChooser;
import net.talvomex.gui.SortedListDataModel;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ConfigurationForm;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.I18nListCellRenderer;
import net.talvomex.rssp.console.PortletsInternalConfigElement;
import net.talvomex.rssp.console.config.PortletsConfigElement;

public class SummaryConfigForm extends ConfigurationForm implements ListDataSorter {

    private JCheckBox updateOnGroupChange;
    private OrderedSelectionChooser chooser;
    private PortletsConfigElement configElement;
    private PortletsInternalConfigElement internalConfigElement;


    public SummaryConfigForm(AppContext context, String aName, Icon aIcon) {
        // initUI must run before loadFromConfiguration, which writes into the checkbox and
        // chooser.
        super(context, aName, aIcon);
        initUI();
        loadFromConfiguration();
    }

    private void initUI() {

        updateOnGroupChange = new JCheckBox(I18n.getInstance().getI18n("iss.config.updateContentOnGroupChange"));

        // The chooser starts empty and gets its items in loadFromConfiguration.
        chooser = new OrderedSelectionChooser(Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, false, 0, null, new OrderedSelectionChooser.ListDataModelFactory() {
            protected ListDataModel createAvailableListDataModel() {
                return new SortedListDataModel(SummaryConfigForm.this);
            }
        });
        chooser.setAvailableItemRenderer(new I18nListCellRenderer());
        chooser.setSelectedItemRenderer(new I18nListCellRenderer());

        JPanel mainPanel = getMainPanel();
        // One column; rows are the checkbox, a 10-pixel gap, the separator, a 1-pixel gap and the
        // chooser, matching cells "0,0", "0,2" and "0,4".
        double[][] sizes = {{ TableLayout.PREFERRED }, {TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 1, TableLayout.PREFERRED}};
        mainPanel.setLayout(new TableLayout(sizes));

        mainPanel.add(updateOnGroupChange, "0,0");
        mainPanel.add(new TitledSeperator(I18n.getInstance().getI18n("iss.config.summary.portlets")), "0,2");
        mainPanel.add(chooser, "0,4");
    }

    public void loadFromConfiguration() {

        // parseBoolean gives false for a missing value or any text other than "true" in any case.
        updateOnGroupChange.setSelected(Boolean.parseBoolean(context.getConfig("/iss/console/summary/updateContent/@groupChange")));

        configElement = new PortletsConfigElement();
        internalConfigElement = new PortletsInternalConfigElement();
        configElement = (PortletsConfigElement)context.loadConfigElement(configElement);
        internalConfigElement = (PortletsInternalConfigElement)context.loadInternalConfigElement(internalConfigElement);

        // Available names come from the internal element and selected names from the user element.
        chooser.setItems(internalConfigElement.getAvailablePortletNames(), configElement.getSelectedPortletNames(), Collections.EMPTY_LIST);
    }

    public void saveToConfiguration() {
        context.setConfig("/iss/console/summary/updateContent/@groupChange", Boolean.toString(updateOnGroupChange.isSelected()));

        // Only the user element is saved; the internal element with the available names is not
        // written back.
        configElement.setSelectedPortletNames(chooser.selectedValues());
        context.setConfigObject(configElement.getKey(), configElement);
    }


    public List getSortedValues() {
        List listElements = internalConfigElement.getAvailablePortletNames();
        // Sorts the list returned by getAvailablePortletNames in place, using the renderer as
        // comparator, and needs loadFromConfiguration to have loaded internalConfigElement first.
        Collections.sort(listElements, new I18nListCellRenderer());
        return listElements;
    }

}
