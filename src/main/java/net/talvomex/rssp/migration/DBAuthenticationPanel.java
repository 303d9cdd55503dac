/*
 * Collects the database server address and login for a migration wizard page and checks them
 * against the server. The constructor lays out a two-column GridBag form; the current-user
 * checkbox disables the login fields, and Enter in any text field advances the wizard through the
 * page set by setPage. verifyCredentials is the entry point: verifyInput finds the first missing
 * field, a DBInfo is built from the getters plus Main's SSL option, and verifyAuthentication
 * probes it through Utils, with a dialog shown on either failure. getDBInfo returns the last
 * DBInfo built, which is null until verifyCredentials passes the input check.
 */
package net.talvomex.rssp.migration;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.util.StringUtil;

public class DBAuthenticationPanel extends JPanel
{

   private JRadioButton ntAuth;

   private JRadioButton sqlAuth;

   private JTextField user;

   private JTextField databaseServer;

   private JPasswordField password;

   /**
    * Rebuilt on each verifyCredentials call that passes verifyInput, before authentication is
    * tested, so it can hold credentials that then failed.
    */
   private DBInfo dbInfo;

   private JCheckBox cbUseCurrentUser;

   private int textfieldWidth = 15;

   private ButtonGroup btnGroup;

   /**
    * Must be set before the user presses Enter in a text field, because the key listeners
    * dereference it to reach the WizardDialog.
    */
   protected WizardPage page;

   public DBInfo getDBInfo()
   {
      return dbInfo;
   }

   public DBAuthenticationPanel()
   {
      this(false);
   }

   /**
    * destination changes only the server label text; the rest of the form is identical.
    */
   public DBAuthenticationPanel( boolean destination )
   {
      setLayout(new GridBagLayout());

      // row counts GridBag rows: a label takes one row and its field the next, with the field's
      // example text in column 1 of that same row, which is why some add calls leave row
      // unchanged.
      int row = 0;
      JLabel databaseLabel = new JLabel(destination ? I18n.getInstance().getI18n(
            "migration.databaseServer.destination") : I18n.getInstance().getI18n(
            "migration.databaseServer"));
      add(databaseLabel, getConstraints(0, row++, 1, 1));
      databaseServer = new JTextField(textfieldWidth);
      add(databaseServer, getConstraints(0, row, 1, 1));
      JPanel dbServerExamplePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel databaseExampleLabel = new JLabel(I18n.getInstance().getI18n(
            "migration.databaseServerExample"));
      dbServerExamplePanel.add(databaseExampleLabel);
      add(dbServerExamplePanel, getConstraints(1, row++, 1, 1));
      add(new JSeparator(), getConstraints(0, row++, 1, 1));

      btnGroup = new ButtonGroup();
      ntAuth = new JRadioButton(I18n.getInstance().getI18n("migration.windowsAuthentication"));
      sqlAuth = new JRadioButton(I18n.getInstance().getI18n("migration.sqlAuthentication"));

      btnGroup.add(ntAuth);
      btnGroup.add(sqlAuth);

      add(ntAuth, getConstraints(0, row++, 1, 1));
      JPanel localCredentialPanel = new JPanel(new FlowLayout());
      cbUseCurrentUser = new JCheckBox(I18n.getInstance().getI18n("migration.useCurrentUser"));
      cbUseCurrentUser.setSelected(false);
      // Checking the box disables login, password and both radio buttons, and unchecking
      // re-enables them; the server field stays editable.
      cbUseCurrentUser.addItemListener(new ItemListener()
      {
         public void itemStateChanged( ItemEvent ie )
         {
            setUserInputEnabled(!cbUseCurrentUser.isSelected());
         }
      });
      localCredentialPanel.add(cbUseCurrentUser);
      add(localCredentialPanel, getConstraints(0, row++, 1, 1));

      add(sqlAuth, getConstraints(0, row++, 1, 1));
      add(new JSeparator(), getConstraints(0, row++, 1, 1));

      JLabel usernameLabel = new JLabel(I18n.getInstance().getI18n("migration.loginName"));
      add(usernameLabel, getConstraints(0, row++, 1, 1));
      user = new JTextField(textfieldWidth);
      add(user, getConstraints(0, row, 1, 1));
      JPanel userExamplePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel userExampleLabel = new JLabel(I18n.getInstance().getI18n("migration.userExample"));
      userExamplePanel.add(userExampleLabel);
      add(userExamplePanel, getConstraints(1, row++, 1, 1));

      JLabel passwordLabel = new JLabel(I18n.getInstance().getI18n("migration.password"));
      add(passwordLabel, getConstraints(0, row++, 1, 1));
      password = new JPasswordField(textfieldWidth);
      add(password, getConstraints(0, row++, 1, 1));

      // SQL authentication is the default choice, and the button group keeps at most one of the
      // two radios selected.
      sqlAuth.setSelected(true);
      ntAuth.setSelected(false);

      // allows us to default nextButton on enter key
      databaseServer.addActionListener(new ActionListener()
      {
         public void actionPerformed( ActionEvent ae )
         {
            ( (WizardDialog)page.getDialog() ).doOnNext();
         }
      });

      user.addActionListener(new ActionListener()
      {
         public void actionPerformed( ActionEvent ae )
         {
            ( (WizardDialog)page.getDialog() ).doOnNext();
         }
      });

      password.addActionListener(new ActionListener()
      {
         public void actionPerformed( ActionEvent ae )
         {
            ( (WizardDialog)page.getDialog() ).doOnNext();
         }
      });

      databaseServer.requestFocus();
   }

   public DBAuthenticationPanel( DBInfo dbinfo )
   {
      this();
   }

   /**
    * Returns the first field that still needs a value, checked in the order server, login,
    * password, or null when input is complete. With the current-user box checked, only the server
    * is required.
    */
   public JTextField verifyInput()
   {
      if (StringUtil.isNullOrEmpty(getDatabaseServer()))
      {
         return databaseServer;
      }
      else if (cbUseCurrentUser.isSelected())
         return null;
      else if (StringUtil.isNullOrEmpty(getLogin()))
         return user;
      else if (StringUtil.isNullOrEmpty(getPassword()))
         return password;
      else
         return null;
   }

   /**
    * Runs three probes in order (connection, sysadmin rights, database existence) and returns the
    * localized message for the first that fails, or an empty string when all pass; exceptions from
    * Utils propagate.
    */
   public String verifyAuthentication( DBInfo dbinfo ) throws SQLException, MigrationException
   {
      if (!Utils.testDbConnection(dbinfo))
      {
         return I18n.getInstance().getI18n("migration.dbError.withEnteredCredentials");
      }
      else if (!Utils.isSysAdmin(dbinfo))
      {
         return I18n.getInstance().getI18n("migration.dbError.notEnoughCredentials");
      }
      else if (!Utils.databaseExists(dbinfo))
      {
         return I18n.getInstance().getI18n("migration.dbError.doesNotExist");
      }
      else
      {
         return "";
      }
   }

   public void setDatabaseServer( String serverIP )
   {
      databaseServer.setText(serverIP);
   }

   public boolean verifyCredentials() throws SQLException, MigrationException
   {
      String dbServer, dbUsername, dbPassword;
      boolean bNtAuth;

      // A non-null field means input is missing and the dialog names it, e.g. an empty login gives
      // "Invalid value for Login Name."
      JTextField temp = verifyInput();
      if (temp != null)
      {
         String msg = "Invalid value for ";
         if (temp.equals(databaseServer))
            msg += "Database Server";
         if (temp.equals(user))
            msg += "Login Name";
         if (temp.equals(password))
            msg += "password";
         msg += ".";

         JOptionPaneMultiLine.showMessageDialog(this, msg, "Invalid Input",
               JOptionPane.ERROR_MESSAGE);
         return false;
      }

      dbServer = getDatabaseServer();
      dbUsername = getLogin();
      dbPassword = getPassword();
      bNtAuth = getNtAuth();

      dbInfo = new DBInfo();
      dbInfo.setIsNTAuthentication(bNtAuth);
      dbInfo.setUsername(dbUsername);
      // The password string is turned into bytes with the platform default charset.
      dbInfo.setPassword(dbPassword.getBytes());
      dbInfo.setIPAddress(dbServer);

      // set SSL options if they exist, otherwise use defaults
      if (StringUtil.isNullOrEmpty(Main.getSSLOption())
            || Main.getSSLOption().equalsIgnoreCase("off"))
      {
         // A missing SSL option, or "off" in any letter case, disables SSL; any other value
         // enables it and is passed through unchanged.
         dbInfo.setUsingSSL(false);
      }
      else
      {
         dbInfo.setUsingSSL(true);
         dbInfo.setSSLoption(Main.getSSLOption());
      }

      dbInfo.setUseCurrentWindowsUser(cbUseCurrentUser.isSelected());

      // An empty message means success, matching what verifyAuthentication returns when all checks
      // pass.
      String errorMsg = verifyAuthentication(dbInfo);
      if (!StringUtil.isNullOrEmpty(errorMsg))
      {
         JOptionPaneMultiLine.showMessageDialog(this, errorMsg, "Authentication Failed.",
               JOptionPane.ERROR_MESSAGE);
         return false;
      }

      return true;
   }

   public boolean getSqlAuth()
   {
      return sqlAuth.isSelected();
   }

   public boolean getNtAuth()
   {
      return ntAuth.isSelected();
   }

   public String getDatabaseServer()
   {
      String server = databaseServer.getText();
      if (server != null) return server.trim();
      return "";
   }

   public String getLogin()
   {
      String login;

      // With the box checked, the login is the JVM's user.name followed by a localized suffix, not
      // the text field's contents.
      if (cbUseCurrentUser.isSelected())
      {
         return System.getProperty("user.name")
               + I18n.getInstance().getI18n("migration.error.currentWindowsUser");
      }

      login = user.getText();
      if (login != null) return login.trim();
      return "";
   }

   public String getPassword()
   {
      String pass = new String(password.getPassword());
      // Trimmed like the other fields, so a password made only of spaces counts as empty in
      // verifyInput.
      if (pass != null) return pass.trim();
      return "";
   }

   /**
    * Every cell is centred and stretched horizontally; this class always asks for one column and
    * one row per cell.
    */
   public static GridBagConstraints getConstraints( int x, int y, int width, int height )
   {
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = x;
      constraints.gridy = y;
      constraints.gridwidth = width;
      constraints.gridheight = height;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      return constraints;
   }

   public WizardPage getPage()
   {
      return page;
   }

   public void setPage( WizardPage page )
   {
      this.page = page;
   }

   /**
    * Leaves the server field and the checkbox itself enabled, so the user can always uncheck the
    * box.
    */
   public void setUserInputEnabled( boolean enabled )
   {
      password.setEnabled(enabled);
      user.setEnabled(enabled);
      sqlAuth.setEnabled(enabled);
      ntAuth.setEnabled(enabled);
   }
}
