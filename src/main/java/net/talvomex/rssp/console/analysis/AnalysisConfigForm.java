/*
 * Options form holding one checkbox bound to the /iss/console/analysis/loadblankview/@value
 * setting. The constructor builds the layout before loading, so the checkbox exists when
 * loadFromConfiguration sets it. Saving writes the state back as "true" or "false".
 */
package net.talvomex.rssp.console.analysis;

import info.clearthought.layout.TableLayout;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ConfigurationForm;
import net.talvomex.rssp.console.I18n;

public class AnalysisConfigForm extends ConfigurationForm {
  private JCheckBox loadBlanKAnalysisView;

  public AnalysisConfigForm(AppContext context, String aName, Icon aIcon) {
    super(context, aName, aIcon);
    initForm();
    loadFromConfiguration();
  }

  private void initForm() {
    loadBlanKAnalysisView = new JCheckBox(I18n.getInstance().getI18n(
        "iss.menu.tools.options.analysis.BringUpBlankByDefault"));
    JPanel main = getMainPanel();
    // Four columns with 5-pixel gaps and three rows. The checkbox spans columns 0 to 3 of row 0,
    // and the other rows stay empty.
    double[][] sizes = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL }, // Columns
        { TableLayout.PREFERRED, 15.0, TableLayout.PREFERRED } }; // Rows

    main.setLayout(new TableLayout(sizes));
    main.add(loadBlanKAnalysisView, "0 0 3 0");
  }

  @Override
  public void loadFromConfiguration() {
    // Boolean.parseBoolean gives false for null or any text other than "true" in any case, so the
    // box starts unchecked unless the setting says true.
    loadBlanKAnalysisView.setSelected(Boolean.parseBoolean(context
        .getConfig("/iss/console/analysis/loadblankview/@value")));
  }

  @Override
  public void saveToConfiguration() {
    context.setConfig("/iss/console/analysis/loadblankview/@value", Boolean.toString(loadBlanKAnalysisView.isSelected()));
  }
}
