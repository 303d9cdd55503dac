/*
 * Configuration page for the ticketing view with one setting, the default filter view. It is
 * picked from a combo box filled from a configured view directory, loaded when the form is built
 * and written back to its configuration path on save.
 */
package net.talvomex.rssp.console.ticketing;

import info.clearthought.layout.TableLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ConfigurationForm;
import net.talvomex.rssp.console.config.FilterViewComboBox;

/**
 * Form to capture ticketing configuration
 * 
 * 
 */
public class TicketingConfigForm extends ConfigurationForm {
    /** Combo box for selecting the default view */
    private FilterViewComboBox defaultView;

    /**
     * Constructor
     * @param context app context
     */
    public TicketingConfigForm(AppContext context, String aName, Icon aIcon) {
        super(context, aName, aIcon);
        // Loading must follow initForm because it fills the combo box that initForm creates.
        initForm();
        loadFromConfiguration();
    }

    private void initForm() {
        // default view
        TitledSeperator defaultViewSep = createDefaultViewSeperator(
                "iss.ticketing.config.defaultView");
        // The view directory is read from configuration, falling back to "ticketing" when unset.
        defaultView = createDefaultViewComboBox(
                context.getConfig("/iss/console/ticketing/view/@directory",
                                  "ticketing"),
                "/iss/console/ticketing/view/@default");

        JPanel main = getMainPanel();
        // Columns are a 5-pixel indent, a preferred-width column, another 5-pixel gap and a fill
        // column; rows are preferred, a 15-pixel gap, preferred, a 5-pixel gap and preferred.
        double[][] sizes = new double[][] {
                {5, TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
        };
        main.setLayout(new TableLayout(sizes));

        // The separator spans columns 0 to 3 on row 2, and the combo box sits indented in column 1
        // on row 4.
        main.add(defaultViewSep, "0 2 3 2");
        main.add(defaultView, "1 4");
    }

    @Override
    public void loadFromConfiguration() {
        loadDefaultView(defaultView);
    }

    @Override
    public void saveToConfiguration() {
        saveDefaultView("/iss/console/ticketing/view/@default", defaultView);
    }
}
