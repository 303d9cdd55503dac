/*
 * Swing panel that collects an account username and password plus optional proxy settings, checks
 * them against a remote broker and stores them. The constructor builds the widgets, then queues
 * loadCredentials on the event thread, which fills the fields from the controller's stored
 * configuration and locks them when one exists. The single button has two modes, chosen by its
 * label text: "reset" unlocks the fields, and "set" runs setCredentials (validate, ping, fetch
 * customer token, store, refresh the controller, reload). Whether the controller holds a
 * configuration is the only test of validity, and bVerified records the outcome of the most recent
 * load, reset or attempt.
 */
package net.talvomex.rssp.console.ondemand;

import com.ibm.iss.webserviceclients.siteprotector.CustomerTokenResult;
import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.ods.OnDemandServicesConfig;
import net.talvomex.rssp.remote.interfaces.OnDemandServicesBroker;
import net.talvomex.rssp.utils.BrowserUtil;
import net.talvomex.util.StringUtil;

/**
 * All widget fields are created by initUI and createProxyPane, so any method that touches them
 * must run after the constructor's initUI call.
 */
public class OnDemandServicesSetupPanel extends JPanel
{

    /**
     * Used to look up the remote broker, to show errors, and to supply the main window that owns
     * the message dialogs.
     */
    private TabContext tabContext;
    /**
     * Holds the stored configuration; a null result from getODSConfig means no credentials have
     * been set.
     */
    private OnDemandServicesController theController;
    /**
     * Passed to every getRemoteObject lookup; setParentWindow can replace it after construction.
     */
    AbstractBlockingDialog parent;

    // ------------------------------------------------------------------------
    // MSS
    // ------------------------------------------------------------------------

    JTextField usernameField;
    JTextField proxyHostField;
    JTextField proxyUsernameField;
    /**
     * Free text that setCredentials parses as an int; a stored port of 0 is shown here as an empty
     * string.
     */
    JTextField proxyPortField;

    /**
     * Read as a char array; the account password is trimmed before use, but the proxy password is
     * not.
     */
    JPasswordField passwordField;
    JPasswordField proxyPasswordField;

    /**
     * These checkboxes only decide which fields checkTextFields validates; they do not enable or
     * disable the proxy fields.
     */
    JCheckBox useProxyCheckBox;
    JCheckBox useAuthenticatedProxCheckBox;

    /**
     * The button's label text doubles as its mode flag, read in
     * setCredentialsButton_actionPerformed.
     */
    JButton setCredentialButton;
    
    /**
     * Shows a success or error icon with text, set by setCredentialLabel.
     */
    JLabel credentialStatusLabel;
    

    /**
     * initUI must run first because loadCredentials, queued below, writes into the widgets it
     * creates.
     */
    public OnDemandServicesSetupPanel(TabContext tabContext, AbstractBlockingDialog parent, OnDemandServicesController controller)
    {
        this.tabContext = tabContext;
        this.theController = controller;
        this.parent = parent;
        initUI();
        // Loading is deferred so it runs on the event thread after construction has finished and
        // pending events have been handled.
        SwingUtilities.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                loadCredentials();
            }
        });
    }

    /**
     * Each areCredentialsValid call reads the controller again. With a stored config, the fields
     * are filled and disabled, verified becomes true, the label shows success and the button reads
     * "reset". With none, the fields keep their text but are enabled, verified becomes false and
     * the button reads "set".
     */
    private void loadCredentials()
    {
        if (areCredentialsValid())
        {
            displayCrendentialsOnUI(theController.getODSConfig());
        }
        setEditable(!areCredentialsValid());
        setVerified(areCredentialsValid());
        setCredentialLabel(areCredentialsValid());
        enableSetCredentialButton(areCredentialsValid());
    }

    /**
     * The flag only chooses the label key; the button is enabled in both cases.
     */
    private void enableSetCredentialButton(boolean reset)
    {
        setCredentialButton.setText(reset ? I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.resetCredentials") : I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.setCredentials"));
        setCredentialButton.setEnabled(true);
    }

    /**
     * A null config returns early and leaves whatever the fields already hold.
     */
    private void displayCrendentialsOnUI(OnDemandServicesConfig config)
    {
        if (config == null)
        {
            return;
        }
        usernameField.setText(config.getUsername());
        passwordField.setText(config.getPassword());
        useProxyCheckBox.setSelected(config.useProxy());
        proxyHostField.setText(config.getProxyHost());
        // Port 0 is the value setCredentials stores for an empty or unparsable port, so it is
        // shown as blank; 8080 is shown as "8080".
        proxyPortField.setText(config.getProxyPort() == 0 ? "" : String.valueOf(config.getProxyPort()));
        useAuthenticatedProxCheckBox.setSelected(config.useAuthenticatedProxy());
        proxyUsernameField.setText(config.getProxyUsername());
        proxyPasswordField.setText(config.getProxyPassword());
    }

    /**
     *
     * sets up the UI
     */
    private void initUI()
    {
        // Two templates are reused and mutated row by row: constraints does not stretch, and
        // expandConstraints fills horizontally. GridBagLayout copies the constraints on each add,
        // so later changes do not move components already placed.
        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
        GridBagConstraints expandConstraints = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);

        setLayout(new GridBagLayout());

        // MSS SP account setup section
        int row = 0;

        // Column 0 is left empty; labels go in column 1, inputs in column 2 and the status label
        // in column 3.
        constraints.gridx = 1;

        constraints.gridy = row++;
        JLabel usernameLabel = new JLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.username"));
        JLabel passwordLabel = new JLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.password"));

        usernameField = new JTextField(25);
        add(usernameLabel, constraints);
        expandConstraints.gridx = 2;
        expandConstraints.gridy = constraints.gridy;
        add(usernameField, expandConstraints);
        constraints.gridx = 3;
        
        credentialStatusLabel = new JLabel();
        credentialStatusLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        // The status label must exist before this call, which reflects the controller state at
        // build time; loadCredentials refreshes it later.
        setCredentialLabel(areCredentialsValid());
        add(credentialStatusLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = row++;
        passwordField = new JPasswordField();

        add(passwordLabel, constraints);
        constraints.gridx = 2;
        expandConstraints.gridx = 2;
        expandConstraints.gridy = constraints.gridy;
        add(passwordField, expandConstraints);

        // Asks the broker for the sign-up URL. Any exception from the lookup or the call keeps the
        // built-in default, and only an IOException from opening the browser reaches showError.
        HyperlinkLabel noUsernamePasswordLabel = new HyperlinkLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.learnMoreLabel"), new AbstractAction()
        {

            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    String url = "https://portal.provider.example/mss/siteProOnDemandRegistration.mss";
                    try
                    {
                        OnDemandServicesBroker broker = (OnDemandServicesBroker) tabContext.getRemoteObject(OnDemandServicesBroker.class, parent);
                        url = broker.getSignUpUrl();
                    }
                    catch (Exception e)
                    {
                        //just use the default
                    }

                    BrowserUtil.displayURL(url);
                }
                catch (IOException ioe)
                {
                    tabContext.showError(ioe);
                }
            }
        });
        constraints.gridx = 1;
        constraints.gridy = row++;
        // This link is placed with explicit constraints at column 2, row 2, with weightx 1; row is
        // still advanced so the proxy pane lands below it.
        add(noUsernamePasswordLabel, new GridBagConstraints(2, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        HyperlinkLabel wantToPurchaseLabel = new HyperlinkLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.enrollLabel"), new AbstractAction()
        {

            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Same fallback pattern as the sign-up link, but asking the broker for the
                    // purchase URL.
                    String url = "https://portal.provider.example/mss/login.mss";
                    try
                    {
                        OnDemandServicesBroker broker = (OnDemandServicesBroker) tabContext.getRemoteObject(OnDemandServicesBroker.class, parent);
                        url = broker.getBuyServicesUrl();
                    }
                    catch (Exception e)
                    {
                        //just use the default
                    }

                    BrowserUtil.displayURL(url);
                }
                catch (IOException ioe)
                {
                    tabContext.showError(ioe);
                }
            }
        });
        constraints.gridx = 1;
        constraints.gridy = row++;
        add(wantToPurchaseLabel, new GridBagConstraints(2, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        // row is 4 here, so the proxy pane occupies rows 4 to 9 across columns 1 to 3.
        expandConstraints.gridy = row++;
        expandConstraints.gridx = 1;
        expandConstraints.gridwidth = 3;
        expandConstraints.gridheight = 6;

        add(createProxyPane(), expandConstraints);

        //Set MSS Credentials button
        constraints.gridx = 1;
        // This row is fixed rather than taken from row; it has to stay below the proxy pane's last
        // row, 4 + 6 - 1 = 9.
        constraints.gridy = 10;
        constraints.gridwidth = 3;

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        // weighty 1 gives the button row any extra vertical space, which keeps the fields packed
        // at the top.
        constraints.weighty = 1;

        add(createButtonPanel(), constraints);
        setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.MSSCredentials")));
    }

    /**
     * creates the panel containing the set credentials button
     *
     * @return JPanel button panel
     */
    private JPanel createButtonPanel()
    {
        // Glue on both sides of the button centers it in the horizontal box.
        setCredentialButton = new JButton(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.setCredentials"));

        //MSS Login button
        setCredentialButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent ae)
            {
                setCredentialsButton_actionPerformed();
            }
        });
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        pane.add(Box.createHorizontalGlue());
        pane.add(setCredentialButton);
        pane.add(Box.createHorizontalGlue());
        return pane;
    }

    /**
     * creates the panel containing the proxy settings
     *
     * @return JPanel proxy settings panel
     */
    private JPanel createProxyPane()
    {
        // Builds its own grid: use-proxy checkbox on row 0, host on 1, port on 2,
        // authenticated-proxy checkbox on 3, proxy username on 4 and proxy password on 5.
        JPanel pane = new JPanel();

        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
        GridBagConstraints expandConstraints = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
        pane.setLayout(new GridBagLayout());

        int row = 0;

        constraints.gridx = 1;

        //use proxy
        useProxyCheckBox = new JCheckBox(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.useProxyLabel"));
        useAuthenticatedProxCheckBox = new JCheckBox(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.useAuthenicatedProxy"));

        useProxyCheckBox.setSelected(false);
        constraints.gridy = row++;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the checkbox is the last component
        // in its row.
        pane.add(useProxyCheckBox, new GridBagConstraints(1, 0, 0, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        //use authenticated proxy server
        useAuthenticatedProxCheckBox.setSelected(false);

        //Host and Port Number
        JLabel proxyHostLabel = new JLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.proxyHost"));
        JLabel proxyPortLabel = new JLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.proxyPort"));

        constraints.gridy = row++;
        proxyHostField = new JTextField(20);
        constraints.gridx = 1;
        pane.add(proxyHostLabel, constraints);
        expandConstraints.gridx = 2;
        expandConstraints.gridy = constraints.gridy;
        pane.add(proxyHostField, expandConstraints);

        proxyPortField = new JTextField("");
        constraints.gridx = 1;
        constraints.gridy = row++;

        pane.add(proxyPortLabel, constraints);
        expandConstraints.gridx = 2;
        expandConstraints.gridy = constraints.gridy;
        pane.add(proxyPortField, expandConstraints);

        //Username and password
        constraints.gridx = 1;
        constraints.gridy = row++;
        pane.add(useAuthenticatedProxCheckBox, new GridBagConstraints(1, constraints.gridy, 0, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        JLabel proxyUsernameLabel = new JLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.proxyUsername"));
        JLabel proxyPasswordLabel = new JLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.proxyPassword"));

        proxyUsernameField = new JTextField(20);

        constraints.gridx = 1;
        constraints.gridy = row++;
        pane.add(proxyUsernameLabel, constraints);
        expandConstraints.gridx = 2;
        expandConstraints.gridy = constraints.gridy;
        pane.add(proxyUsernameField, expandConstraints);

        proxyPasswordField = new JPasswordField();

        constraints.gridx = 1;
        constraints.gridy = row++;
        pane.add(proxyPasswordLabel, constraints);
        expandConstraints.gridx = 2;
        expandConstraints.gridy = constraints.gridy;
        pane.add(proxyPasswordField, expandConstraints);
        constraints.gridx = 3;
        // A blank label in column 3 pads the right edge of the proxy grid.
        pane.add(new JLabel("         "), constraints);
        pane.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.proxySettings")));
        return pane;
    }

    /**
     * Switches all eight inputs together; the button is left alone so it stays usable in both
     * modes.
     */
    private void setEditable(boolean editable)
    {
        usernameField.setEnabled(editable);
        passwordField.setEnabled(editable);
        useProxyCheckBox.setEnabled(editable);
        useAuthenticatedProxCheckBox.setEnabled(editable);
        proxyHostField.setEnabled(editable);
        proxyPortField.setEnabled(editable);
        proxyUsernameField.setEnabled(editable);
        proxyPasswordField.setEnabled(editable);
    }

    /**
     * when the button shows "reset", makes the fields editable again; otherwise calls the setCredentials() method
     */
    private void setCredentialsButton_actionPerformed()
    {
        // The mode is read back from the localized label, so it only works while the labels are
        // set from the same message keys used here and in enableSetCredentialButton.
        if (setCredentialButton.getText().equals(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.resetCredentials")))
        {
            // Reset only unlocks the fields and clears the verified flag; the stored config stays,
            // so areCredentialsValid is still true until a new set succeeds.
            setEditable(true);
            setVerified(false);
            setCredentialButton.setText(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.setCredentials"));
        }
        else
        {
            // The button stays disabled for the whole attempt and is enabled again whatever the
            // outcome.
            setCredentialButton.setEnabled(false);
            // Verified follows the outcome of the attempt, so a failed login leaves it false.
            setVerified(setCredentials());
            setCredentialButton.setEnabled(true);
        }
        repaint();
    }

    /**
     * validates the entered credentials, logs in to MSS with them and stores the configuration if successful. If not successful it displays an error message.
     *
     * @return boolean login success
     */
    private boolean setCredentials()
    {
        try
        {
            // Proxy fields are checked first; an empty result means they passed, and the first
            // failure is shown and ends the attempt.
            String errorCheck = checkTextFields();
            if (!StringUtil.isNullOrEmpty(errorCheck))
            {
                tabContext.showError(errorCheck, I18nCommon.ERROR.getString());
                return false;
            }

            // A failing broker lookup falls through to the outer catch, which shows the error and
            // returns false.
            OnDemandServicesBroker broker = (OnDemandServicesBroker) tabContext.getRemoteObject(OnDemandServicesBroker.class, parent);           
            OnDemandServicesConfig config = new OnDemandServicesConfig();
            OnDemandServicesConfig currentConfig = theController.getODSConfig();
            
            // The new config otherwise starts empty, so the service URL from the stored config is
            // carried over when present.
            if (currentConfig != null && !StringUtil.isNullOrEmpty(currentConfig.getMssSiteProtectorServiceUrl()))
            {
                config.setMssSiteProtectorServiceUrl(currentConfig.getMssSiteProtectorServiceUrl());
            }
            config.setUsername(usernameField.getText().trim());
            // Username and password are trimmed before the emptiness check, so input made only of
            // spaces counts as empty.
            config.setPassword(new String(passwordField.getPassword()).trim());

            if (StringUtil.isNullOrEmpty(config.getUsername()) || StringUtil.isNullOrEmpty(config.getPassword()))
            {
                JOptionPaneMultiLine.showMessageDialog(tabContext.getMainWindow(), I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.emptyUsernameOrPassword"), I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            try
            {
                //check to see MSS site is responding.
                boolean responding = false;
                try
                {
                    // Proxy values are copied even when the proxy checkbox is clear; the host text
                    // is stored untrimmed.
                    config.setUseProxy(useProxyCheckBox.isSelected());
                    config.setProxyHost(proxyHostField.getText());
                    String port = proxyPortField.getText();
                    int iPort = 0;
                    try
                    {
                        // "8080" gives 8080, while "" or "abc" leaves 0. With the proxy enabled,
                        // checkTextFields has already rejected those inputs, so 0 here means the
                        // proxy is off.
                        iPort = Integer.valueOf(port);
                    }
                    catch (NumberFormatException nfe)
                    {
                        //just continue, iPort equals 0
                    }
                    config.setProxyPort(iPort);
                    config.setUseAuthenticatedProxy(useAuthenticatedProxCheckBox.isSelected());
                    config.setUseAuthenticatedProxy(useAuthenticatedProxCheckBox.isSelected());
                    config.setProxyUsername(proxyUsernameField.getText());
                    config.setProxyPassword(new String(proxyPasswordField.getPassword()));

                    // Any exception from the ping shows the not-responding dialog and leaves
                    // responding false, so the method returns before asking for a token.
                    broker.ping(config);
                    responding = true;
                }
                catch (Exception e)
                {
                    JOptionPaneMultiLine.showMessageDialog(tabContext.getMainWindow(), I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.MSSLoginFailed.notResponding.message"), I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.MSSLoginFailed.notResponding.title"), JOptionPane.ERROR_MESSAGE);
                }
                if (responding == false)
                {
                    return false;
                }
                CustomerTokenResult customerTokenResult = broker.getCustomerToken(config);
                SiteProtectorResult spResult = customerTokenResult.getSiteProtectorResult();
                // Error code 0 means success. For -1 the localized login-failure text is shown;
                // for any other non-zero code, such as 5, the server's own error message is shown.
                if (spResult.getErrorCode().intValue() != 0)
                {
                    JOptionPaneMultiLine.showMessageDialog(tabContext.getMainWindow(), spResult.getErrorCode().intValue() == -1 ? I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.MSSLoginFail.message") : spResult.getErrorMsg(), I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.MSSLoginFail.title"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else
                {
                    // The success dialog appears before the config is stored, so a failure in the
                    // steps below still reaches the catch, which shows the error and returns
                    // false.
                    JOptionPaneMultiLine.showMessageDialog(tabContext.getMainWindow(), I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.MSSLoginSuccess.message"), I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.MSSLoginSuccess.title"), JOptionPane.INFORMATION_MESSAGE);
                }

                // The token travels inside the config pushed to the broker. The controller is then
                // refreshed so getODSConfig returns the stored config, and loadCredentials locks
                // the fields and switches the button to "reset".
                config.setCustomerTokenResult(customerTokenResult);
                broker.setOnDemandServicesConfig(config);
                theController.refreshConfig();
                theController.refreshUI();
                loadCredentials();
            }
            catch (Exception e)
            {
                tabContext.showError(e);
                return false;
            }

            // Reached only after a successful token check and store.
            return true;
        }
        catch (Exception e)
        {
            tabContext.showError(e);
        }
        return false;
    }

    /**
     * The credentials are considered valid if the controller holds an ODS configuration
     *
     * @return boolean are credentials valid
     */
    private boolean areCredentialsValid()
    {
        // Only the presence of a config is tested; its contents are not checked.
        return theController.getODSConfig() != null;
    }

    /**
     * Returns true at once, without contacting the server, when a config is already stored;
     * otherwise it runs the full setCredentials attempt, dialogs included.
     */
    public boolean verifyCredentials()
    {
        if (areCredentialsValid())
        {
            return true;
        }
        else
        {
            return setCredentials();
        }
    }

    /**
     * Later broker lookups made by this panel use the new parent.
     */
    public void setParentWindow(AbstractBlockingDialog parent)
    {
        this.parent = parent;
    }

    /**
     * Returns the message for the first failing check, in this order: host, port present, port
     * value, proxy username, proxy password; an empty string means every check passed. Port "0",
     * "-3" and "abc" all give the invalid-port message.
     */
    private String checkTextFields()
    {
        //check proxy config elements if enabled
        if (useProxyCheckBox.isSelected())
        {
            String strHost = proxyHostField.getText();
            if (StringUtil.isNullOrEmpty(strHost))
            {
                return I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.emptyHostField");
            }

            String strPort = proxyPortField.getText();
            if (StringUtil.isNullOrEmpty(strPort))
            {
                return I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.emptyPortField");
            }

            try
            {
                int port = Integer.valueOf(strPort);
                if (port <= 0)
                {
                    return I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.invalidPortNumber");
                }
            }
            catch (NumberFormatException nfe)
            {
                return I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.invalidPortNumber");
            }
        }

        //check proxy authentication elements if enabled
        if (useAuthenticatedProxCheckBox.isSelected())
        {
            String strProxyUser = proxyUsernameField.getText();
            if (StringUtil.isNullOrEmpty(strProxyUser))
            {
                return I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.emptyProxyUsername");
            }

            String strProxyPassword = new String(proxyPasswordField.getPassword());
            if (StringUtil.isNullOrEmpty(strProxyPassword))
            {
                return I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.emptyProxyPassword");
            }
        }
        return "";
    }

    /**
     * Runs the checks only when the proxy is enabled, so with it off, the authenticated-proxy
     * fields go unchecked here even though setCredentials checks them.
     */
    protected String validateInput()
    {
        //if using a proxy, check for proxy settings
        if (useProxyCheckBox.isSelected())
        {
            return checkTextFields();
        }
        return "";
    }

    /**
     * The panel is reloaded from the controller's current config first, then the controller's own
     * refresh is called.
     */
    public void refresh()
    {
        loadCredentials();
        theController.refresh();
    }
    
    /**
     * Only the icon name and the message key differ between the two states.
     */
    private void setCredentialLabel(boolean valid)
    {
        if (valid)
        {
            credentialStatusLabel.setIcon(ImageManager.getInstance().getImage("activedir_success.png"));
            credentialStatusLabel.setText(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.CredentialsSetForUser"));
        }
        else
        {
            credentialStatusLabel.setIcon(ImageManager.getInstance().getImage("activedir_error.png"));
            credentialStatusLabel.setText(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSetupPanel.CredentialsNotSet"));
        }
    }
    /**
     * Starts true before any load; loadCredentials sets it to whether a config exists, reset sets
     * it false, and a set attempt sets it to the attempt's result.
     */
    private boolean bVerified = true;
    /**
     * Reports the most recent load, reset or set outcome, not a fresh check against the server.
     */
    public boolean  isVerified()
    {
        return bVerified;
    }
    
    /**
     * Private, so the flag changes only through this panel's own load, reset and set paths.
     */
    private void setVerified(boolean verified)
    {
        this.bVerified = verified;
    }

}
