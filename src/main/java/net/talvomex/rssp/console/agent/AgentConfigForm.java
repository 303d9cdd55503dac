/*
 * Edits two agent-tab preferences: whether content refreshes on a group change, and which saved
 * view opens by default. The constructor must build the widgets before loading, because
 * loadFromConfiguration writes into the checkbox and combo box that initForm creates.
 * saveToConfiguration writes both values back under the same configuration paths they were read
 * from.
 */
package net.talvomex.rssp.console.agent;

import info.clearthought.layout.TableLayout;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ConfigurationForm;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.config.FilterViewComboBox;

public class AgentConfigForm extends ConfigurationForm {
    private JCheckBox updateOnGroupChange;
    private FilterViewComboBox defaultView;

    public AgentConfigForm(AppContext context, String aName, Icon aIcon) {
        super(context, aName, aIcon);
        this.initForm();
        this.loadFromConfiguration();
    }

    private void initForm() {
        this.updateOnGroupChange = new JCheckBox(I18n.getInstance().getI18n("iss.config.updateContentOnGroupChange"));
        TitledSeperator sec3 = this.createDefaultViewSeperator("iss.console.agent.config.defaultView");
        // The view directory is read from configuration, with "agent" passed as the default.
        this.defaultView = this.createDefaultViewComboBox(this.context.getConfig("/iss/console/agent/view/@directory", "agent"), "/iss/console/agent/view/@default");
        JPanel mainPnl = this.getMainPanel();
        // Columns are a 5-pixel gap, preferred, a 5-pixel gap, and fill; rows are the checkbox, a
        // 15-pixel gap, the separator, a 5-pixel gap, and the combo box. So "0 0 2 0" spans
        // columns 0 to 2 of row 0, the separator spans all four columns, and "1 4" indents the
        // combo box by the first gap.
        double[][] sizes = new double[][]{{5.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL}, {TableLayout.PREFERRED, 15.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}};
        mainPnl.setLayout(new TableLayout(sizes));
        mainPnl.add(this.updateOnGroupChange, "0 0 2 0");
        mainPnl.add(sec3, "0 2 3 2");
        mainPnl.add(this.defaultView, "1 4");
    }

    public void loadFromConfiguration() {
        // Boolean.parseBoolean gives false for null or any text other than "true" (ignoring case),
        // so a missing key leaves the box unchecked.
        this.updateOnGroupChange.setSelected(Boolean.parseBoolean(this.context.getConfig("/iss/console/agent/updateContent/@groupChange")));
        this.loadDefaultView(this.defaultView);
    }

    public void saveToConfiguration() {
        this.context.setConfig("/iss/console/agent/updateContent/@groupChange", Boolean.toString(this.updateOnGroupChange.isSelected()));
        this.saveDefaultView("/iss/console/agent/view/@default", this.defaultView);
    }
}
