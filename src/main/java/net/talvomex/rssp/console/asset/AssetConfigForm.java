/*
 * Builds the asset section of the configuration dialog. It has a checkbox for updating content on
 * group change, a default-view combo box and a days-vulnerable spinner bounded to 1..365 with a
 * default of 30. The constructor builds the components and then loads their values from
 * application config keys. saveToConfiguration writes them back to the same keys, and getVulnDays
 * lets other code read the days value with the same bounds without a form. DaysFieldVerifier lets
 * users type a bare number by appending the unit text that the spinner's display pattern requires.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ConfigurationForm;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.config.FilterViewComboBox;

/**
 * This configurationform shows the configuration settings for the Risk Index.
 *
 */
public class AssetConfigForm extends ConfigurationForm
{
  private JSpinner daysVulnerable;
  private FilterViewComboBox defaultView;
  private JCheckBox updateOnGroupChange;

  /**
   * These bounds and the default are shared by the spinner model, loadFromConfiguration and
   * getVulnDays, so all three stay consistent.
   */
  public final static int DAYS_VULNERABLE_MIN = 1;
  public final static int DAYS_VULNERABLE_MAX = 365;
  public final static int DAYS_VULNERABLE_DEFAULT = 30;


  public AssetConfigForm(AppContext context, String aName, Icon aIcon)
  {
    super(context, aName, aIcon);
    // The components must exist before loadFromConfiguration sets their values.
    initForm();

    loadFromConfiguration();
  }


  private void initForm()
  {
    updateOnGroupChange = new JCheckBox(I18n.getInstance().getI18n("iss.config.updateContentOnGroupChange"));
    TitledSeperator sep = createDefaultViewSeperator("iss.console.asset.config.riskIndex.title");
    TitledSeperator defaultViewSep = createDefaultViewSeperator("iss.console.asset.config.defaultView");
    JLabel daysVulnerableLabel = new JLabel(I18n.getInstance().getI18n("iss.console.asset.config.riskIndex.daysVulnerable.label"));
    SpinnerNumberModel model = new SpinnerNumberModel(DAYS_VULNERABLE_DEFAULT, DAYS_VULNERABLE_MIN, DAYS_VULNERABLE_MAX, 1);
    daysVulnerable = new JSpinner(model);

    // create number editor with specialized text formatter
    JSpinner.NumberEditor numedit = new JSpinner.NumberEditor(daysVulnerable, "0 "+I18n.getInstance().getI18n("iss.console.asset.config.riskIndex.daysVulnerable.text"));
    numedit.getTextField().setInputVerifier(new DaysFieldVerifier());
    numedit.getTextField().setHorizontalAlignment(JTextField.LEFT);
    numedit.getTextField().setEditable(true);
    // The editor text uses the same font as the label beside it.
    numedit.getTextField().setFont(new Font(daysVulnerableLabel.getFont().getName(), daysVulnerableLabel.getFont().getStyle(), daysVulnerableLabel.getFont().getSize()));
    daysVulnerable.setEditor(numedit);

    // getMargin returns an Insets object that is changed and set back, so only the left margin
    // becomes 2.
    Insets portMarg = numedit.getTextField().getMargin();
    portMarg.left = 2;
    numedit.getTextField().setMargin(portMarg);
    // Selecting all on focus means typing replaces the old value instead of appending to it.
    numedit.getTextField().addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        numedit.getTextField().selectAll();
      }
    });

    // The view directory comes from config, falling back to "asset"; the chosen default is kept
    // under a separate key.
    defaultView = createDefaultViewComboBox(context.getConfig("/iss/console/asset/view/@directory", "asset"), "/iss/console/asset/view/@default");


    JPanel main = getMainPanel();
    // Columns are a 5-pixel indent, labels, a 5-pixel gap and a filling column. Sections are split
    // by 15-pixel rows, and items inside a section by 5-pixel rows.
    double[][] sizes =
    {
      // cols
      {5, TableLayout.PREFERRED, 5, TableLayout.FILL},
      // rows
      {TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
    };
    main.setLayout(new TableLayout(sizes));
    // "0 0 3 0" spans columns 0 through 3, so the checkbox and both separators run the full width.
    main.add(updateOnGroupChange, "0 0 3 0");
    main.add(defaultViewSep, "0 2 3 2");
    main.add(defaultView, "1 4");
    main.add(sep, "0 6 3 6");
    main.add(daysVulnerableLabel, "1 8");
    // "l c" left-aligns the spinner and centres it vertically in its cell instead of stretching it
    // across the fill column.
    main.add(daysVulnerable, "3 8 l c");
  }



  public void loadFromConfiguration()
  {
    // Boolean.parseBoolean gives false for a missing value or any text other than "true" (case
    // ignored).
    updateOnGroupChange.setSelected(Boolean.parseBoolean(context.getConfig("/iss/console/asset/updateContent/@groupChange")));

    int vuln = context.getConfigPropertyInt("/iss/console/asset/vuln/history/@days", DAYS_VULNERABLE_MIN, DAYS_VULNERABLE_MAX, DAYS_VULNERABLE_DEFAULT);
    daysVulnerable.setValue(new Integer(vuln));
    loadDefaultView(defaultView);
  }



  public void saveToConfiguration()
  {
    context.setConfig("/iss/console/asset/updateContent/@groupChange", Boolean.toString(updateOnGroupChange.isSelected()));
    // The model was built from ints, so the spinner holds Integer values.
    Integer vuln = (Integer) daysVulnerable.getValue();
    context.setConfig("/iss/console/asset/vuln/history/@days", vuln.toString());
    saveDefaultView("/iss/console/asset/view/@default", defaultView);
  }



  /**
   * Reads the same key, bounds and default as loadFromConfiguration.
   */
  public static Integer getVulnDays(AppContext context)
  {
    return new Integer(context.getConfigPropertyInt("/iss/console/asset/vuln/history/@days", DAYS_VULNERABLE_MIN, DAYS_VULNERABLE_MAX, DAYS_VULNERABLE_DEFAULT));
  }



  public class DaysFieldVerifier extends InputVerifier
  {
    Integer lastVal;



    public DaysFieldVerifier()
    {
    }



    /**
     * The verifier first parses the text as typed. If that fails, it retries with a space and the
     * unit text appended and writes the completed text back. For example, typing "45" fails the
     * first parse, and "45 " plus the unit then parses to 45.
     */
    public boolean verify(JComponent input)
    {
      if (input instanceof JFormattedTextField)
      {
        JFormattedTextField ftf = (JFormattedTextField) input;
        JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
        // Without a formatter there is no pattern to check against, so the input is accepted.
        if (formatter == null) return true;

        Integer lDays = null;
        boolean bErr = false;

        String text = ftf.getText();
        try
        {
          lDays = (Integer) formatter.stringToValue(text);
        }
        catch (ParseException pe)
        {
          text = text + " ";
          text = text + I18n.getInstance().getI18n("iss.console.asset.config.riskIndex.daysVulnerable.text");
          try
          {
            lDays = (Integer) formatter.stringToValue(text);
            // The completed text is written back so the field matches the display pattern when the
            // value is committed.
            ftf.setText(text);
          }
          catch (ParseException pe2)
          {
            bErr = true;
          }
        }

        if (lDays == null)  // was not a valid number
          return true;
        else
        {
          if (bErr)
            return false;
        }
      }
      return true;
    }

  }
}
