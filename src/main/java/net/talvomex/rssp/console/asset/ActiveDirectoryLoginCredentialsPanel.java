/*
 * Holds the form behind the Active Directory credentials dialog: server, result set size, user
 * name and password in a two-column TableLayout. It remembers the setting it was built with, and
 * haveCredentialsChanged compares the current field values with that baseline. getADConfigSetting
 * packages the fields into a new ADConfigSetting and marks it valid only after a remote credential
 * test succeeds. That test looks up GroupBroker through the window passed to setParent, so callers
 * must set the parent before asking for the setting.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JSpinnerWithNumberEditor;
import net.talvomex.gui.SelectContentsFocusAdapter;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.util.StringUtil;

public class ActiveDirectoryLoginCredentialsPanel extends JPanel
{
  /**
   * The three text fields are public so the owning action can choose which one gets the initial
   * focus.
   */
  public JTextField serverField;
  public JTextField userField;
  public JPasswordField passwordField;
  private JSpinner resultSetField;
  /**
   * This is the baseline for haveCredentialsChanged; setADConfigSettings does not replace it.
   */
  private ADConfigSetting originalSetting;
  private TabContext context;
  /**
   * Used only for the remote lookup in areCredentialsValid, and null until setParent is called.
   */
  private BlockableWindow parent;


  public ActiveDirectoryLoginCredentialsPanel(TabContext context,ADConfigSetting setting)
  {
    this.context = context;
    this.originalSetting = setting;
    // The components must exist before setADConfigSettings fills them; a null setting leaves them
    // at their defaults.
    init();
    this.setADConfigSettings(setting);

  }

  public void setParent(final BlockableWindow parent)
  {
    this.parent = parent;
  }

  /**
   * Getter method for the server field
   *
   */
  public String getServer()
  {
    // The value is trimmed, so " dc1 " is returned and compared as "dc1".
    return serverField.getText().toString().trim();
  }

  /**
   * The spinner value can be an Integer or a Long. A Long is narrowed with intValue, and any other
   * type yields null.
   */
  public Integer getResultSetSize()
  {
    if (resultSetField.getValue() instanceof Integer)
    {
      return ((Integer) resultSetField.getValue());
    }
    else if (resultSetField.getValue() instanceof Long)
    {
      return new Integer(((Long) resultSetField.getValue()).intValue());
    }
    return null;
  }

  /**
   * Getter method for the username field
   *
   */
  public String getUsername()
  {
    return userField.getText().trim();
  }

  /**
   * Getter method for the password field
   *
   */
  public char[] getPassword()
  {
    // Unlike the user and server, the password is returned as typed, without trimming.
    return passwordField.getPassword();
  }

  public void setServerEnabled(boolean enabled)
  {
    serverField.setEnabled(enabled);
  }

  /**
   * Initialize the components
   */
  private void init()
  {
    // The label column is 1 and the field column is 3; rows 1, 3, 5 and 7 hold the four settings,
    // and the even rows and edges are spacing.
    double border = 10;
    double space = 5;

    // col1        col2
    double[][] sizes = {
      {border, TableLayout.PREFERRED, space, TableLayout.PREFERRED, border},
      {border, TableLayout.PREFERRED, space, TableLayout.PREFERRED, space, TableLayout.PREFERRED, space, TableLayout.PREFERRED, border}
    };

    setLayout(new TableLayout(sizes));

    JLabel serverNameLabel = new JLabel(I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialsDialog.Server.label"));
    serverNameLabel.setToolTipText(I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialsDialog.Server.tooltip"));
    add(serverNameLabel, "1,1");

    serverField = new JTextField(20);
    serverField.setEditable(true);
    serverField.addFocusListener(new SelectContentsFocusAdapter());
    add(serverField, "3,1");

    JLabel resultSetLabel = new JLabel(I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialsDialog.ResultSetSize.label"));
    resultSetLabel.setToolTipText(I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialsDialog.ResultSetSize.tooltip"));
    add(resultSetLabel, "1,3");

    // The spinner must be built before it is added to cell 3,3.
    createResultsetField();
    add(resultSetField, "3,3");

    JLabel userNameLabel = new JLabel(I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialsDialog.User.label"));
    userNameLabel.setToolTipText(I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialsDialog.User.tooltip"));
    add(userNameLabel, "1,5");

    userField = new JTextField(20);
    userField.addFocusListener(new SelectContentsFocusAdapter());
    add(userField, "3,5");

    JLabel passwordLabel = new JLabel(I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialsDialog.Password.label"));
    passwordLabel.setToolTipText(I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialsDialog.Password.tooltip"));
    add(passwordLabel, "1,7");

    passwordField = new JPasswordField(20);
    passwordField.addFocusListener(new SelectContentsFocusAdapter());
    add(passwordField, "3,7");

  }

  /**
   * Creates the spinner for the result set size
   */
  private void createResultsetField()
  {
    // The result set size is limited to 1 through 1000 in steps of 1, starting at 10 until a
    // setting overwrites it.
    Integer defaultValue = new Integer(10);
    Integer minValue = new Integer(1);
    Integer maxValue = new Integer(1000);
    Integer stepValue = new Integer(1);
    SpinnerNumberModel resultSetModel = new SpinnerNumberModel(defaultValue, minValue, maxValue, stepValue);
    resultSetField = new JSpinnerWithNumberEditor(resultSetModel, 4);
  }

  /**
   * Builds the settings from the fields and tests whether they are valid
   *
   * @return the settings entered in this panel
   */
  public ADConfigSetting getADConfigSetting()
  {
    char[] ADpasswd = this.getPassword();
    String ADuserName = this.getUsername();
    String serverName = this.getServer();
    Integer ADresultSetSize = this.getResultSetSize();
    ADConfigSetting adConfig = new ADConfigSetting(ADuserName, ADpasswd, serverName, ADresultSetSize);
    // Validity is computed eagerly here, so every call to this getter may contact the server.
    adConfig.setIsValid(areCredentialsValid(adConfig));
    return adConfig;
  }

  public void setADConfigSettings(ADConfigSetting setting)
  {
    if (setting != null)
    {
      this.passwordField.setText(setting.getADpasswdS());
      this.userField.setText(setting.getADuserName());
      this.serverField.setText(setting.getServerName());
      // The spinner takes whatever size the setting holds; the model's minimum and maximum only
      // bound the arrow steps.
      this.resultSetField.setValue(setting.getResultSetSize());
    }
  }



  private boolean areCredentialsValid(ADConfigSetting adConfigSetting)
  {
    // No remote test is made unless the server, user and password are all non-empty.
    if (adConfigSetting != null &&
        !StringUtil.isNullOrEmpty(adConfigSetting.getServerName()) &&
        !StringUtil.isNullOrEmpty(adConfigSetting.getADuserName()) &&
        !StringUtil.isNullOrEmpty(adConfigSetting.getADpasswdS()))
    {
      try
      {
        GroupBroker groupBroker = (GroupBroker) context.getRemoteObject(GroupBroker.class, parent);
        String returnValue = groupBroker.testCredentials(adConfigSetting);
        // Only a null or empty reply from testCredentials counts as success; any other text makes
        // the setting invalid.
        return StringUtil.isNullOrEmpty(returnValue);
      }
      catch (Exception e)
      {
        // A failed lookup or remote call is reported only as "invalid", never to the user.
        return false;

      }
    }
    // credentials objects null or incomplete
    return false;
  }


  public boolean haveCredentialsChanged()
  {
    // A change in any of the four values counts. Because the server and user are trimmed, editing
    // " dc1 " back to "dc1" against an original of "dc1" is not a change. The password is compared
    // as a String built from the field's characters.
    return ((!this.getServer().equals(originalSetting.getServerName()))
        || (!this.getUsername().equals(originalSetting.getADuserName()))
        || (!new String(this.getPassword()).equals(originalSetting.getADpasswdS()))
        || (!this.getResultSetSize().equals(originalSetting.getResultSetSize()))
    );
  }


}
