/*
 * A Swing panel that collects the options for an Active Directory group command: force policy,
 * grow the entire forest, and a starting domain, along with the credentials used to reach the
 * directory. The credentials action replaces the stored config and refreshes the status label. The
 * Get List button asks the remote GroupBroker for domain controllers using that config and fills
 * an editable combo box. Picking a controller from the list records whether it is a non-root
 * domain. The panel's input verifier accepts forest growth only from a root domain, checked from
 * the list item itself or, for typed names, by remote calls. getArguments and getCommandArguments
 * copy the controls into a new ADGroupCommandArguments, and setArguments loads one back.
 */
package net.talvomex.rssp.console.asset;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ADConfigSetting;
import net.talvomex.rssp.entity.ADDomainController;
import net.talvomex.rssp.entity.ADGroupCommandArguments;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.net.ADInterfaceException;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.StringUtil;

public class ADGroupOptionPanel extends JPanel {

    protected JCheckBox forcePolicy;
    protected JCheckBox growEntireForest;
    protected JComboBox startingDomainField;
    protected JButton startingDomainButton;
    protected JLabel startingDomainLabel;

    protected JButton setCredentials;
    protected JLabel  credentialValidOrNot;

    /**
     * Supplies the window context, the remote broker lookups and the error dialogs used throughout
     * the panel.
     */
    private TabContext context;
    /**
     * Kept as a field because its own listener reads the setting back from it after the dialog
     * action finishes.
     */
    private ActiveDirectoryLoginCredentialsAction credentialsAction;
    /**
     * Used as the base for the domain list query and for the test config in validation, so it must
     * be non-null before either runs.
     */
    private ADConfigSetting config = null; // keep config for every call

    /**
     * Written only by the combo box listener or the setter, so typing a domain name leaves it
     * unchanged.
     */
    private boolean nonRootDomainSelected = false;
    //Indicating if there is a domain list query activity has happened in the lifecycle of this panel
    private boolean queriedDomainList = false;


    ////////////////////////////////////////////////////////////////////////////
    public ADGroupOptionPanel( TabContext context , ADConfigSetting setting ) {
        // The options grid is added at NORTH, so it keeps its preferred height instead of
        // stretching.
        super(new BorderLayout());
        this.context = context;
        config = setting;
        Border titled = BorderFactory.createTitledBorder(I18n.getInstance().getI18n("ADGroupCommandEditDialog.Options"));
        setBorder( BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,10,10), titled));

        JPanel panelOptions = new JPanel();
        // This one constraints object is changed and reused for every add. GridBagLayout stores a
        // copy at each add, so later changes do not move components that are already placed.
        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0 );
        panelOptions.setLayout( new GridBagLayout() );
        int row = 0;

        //put to the first row

        //We have the <Set Credential> here now
        credentialValidOrNot = new JLabel( I18n.getInstance().getI18n("ADGroupCommandEditDialog.CredentialsInvalid")
                , ImageManager.getInstance().getImage("activedir_error.png")
                , SwingConstants.LEFT);

        // The listener runs after the credentials action. A null setting leaves both the current
        // config and the label unchanged.
        credentialsAction = new ActiveDirectoryLoginCredentialsAction(
                                        context.getWindowContext() , new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ADConfigSetting adConfigSetting = credentialsAction.getADConfigSetting();
                if (adConfigSetting != null){
                    //reset config if new creds captured
                    setADConfigSetting(adConfigSetting);
                    setCredentialLabel(adConfigSetting);
                }
            }
        });
        // Setting Action.NAME makes the button built from this action show the localized text.
        credentialsAction.putValue( Action.NAME , I18n.getInstance().getI18n( "ADGroupOptionPanel.SetCredentials" ));
        setCredentials = new JButton(credentialsAction);
        //initial setting of label.
        setCredentialLabel( config );

        // Row 0 puts the credential status in column 0 and the Set Credentials button in column 1.
        constraints.gridy = row++;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        panelOptions.add( credentialValidOrNot , constraints );
        constraints.gridx = 1;
        panelOptions.add( setCredentials , constraints );

        //init startingDomainField
        startingDomainField = new JComboBox();
        // The box is editable so a domain can be typed. The selected item is then a String rather
        // than an ADDomainController.
        startingDomainField.setEditable(true);
        // Starting with an empty string keeps the selected item non-null, so getStartingDomain can
        // call toString on it.
        startingDomainField.setSelectedItem("");
        startingDomainField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                Object object = startingDomainField.getSelectedItem();
                //User select a domain from dropdown list
                if (object instanceof ADDomainController) {
                    ADDomainController domain = (ADDomainController)startingDomainField.getSelectedItem();
                    setNonRootDomainSelected(!domain.getIsRoot());
                }
            }
        });

        startingDomainLabel = new JLabel( I18n.getInstance().getI18n("ADGroupCommandEditDialog.StartingDomain"));

        startingDomainButton = new JButton(I18n.getInstance().getI18n( "ADGroupCommandEditDialog.GetList" ));
        startingDomainButton.setToolTipText(I18n.getInstance().getI18n( "ADGroupCommandEditDialog.GetList.Tooltip" ));
         startingDomainButton.addActionListener(new ActionListener(){
            public void actionPerformed( ActionEvent ae ) {
                // The remote query runs inside the click handler, on the event thread.
                populateDomainList();
            }
        });
        // Row 1 holds the label in column 0, the combo box across columns 1 and 2, the button in
        // column 3, and a blank spacer label in column 4.
        constraints.gridy = row++;
        constraints.gridx = 0;
        constraints.gridwidth=1;
        panelOptions.add(startingDomainLabel,constraints);
        constraints.gridx = 1;
        constraints.gridwidth=2;
        panelOptions.add(startingDomainField,constraints);
        constraints.gridx = 3;
        constraints.gridwidth=1;
        panelOptions.add(startingDomainButton,constraints);
        constraints.gridx = 4;
        constraints.gridwidth=1;
        panelOptions.add(new JLabel(" "),constraints);


        // Row 2 spans the force-policy checkbox across columns 0 to 2 and puts a spacer in column
        // 4.
        constraints.gridy = row++;
        constraints.gridx = 0;
        constraints.gridwidth = 3;

        // The HTML wrapper lets the label wrap, so the caution text shows on a second line. The
        // same text is reused as the tooltip.
        String strForcePolicyText = "<html>" + I18n.getInstance().getI18n("ADGroupCommandEditDialog.ForcePolicy")
                + "<BR>" + I18n.getInstance().getI18n("ADGroupCommandEditDialog.ForcePolicy.Caution") + "</HTML>";

        forcePolicy  = new JCheckBox(strForcePolicyText);

        forcePolicy.setToolTipText( strForcePolicyText );
        panelOptions.add( forcePolicy , constraints );
        constraints.gridx = 4;
        constraints.gridwidth=1;
        panelOptions.add(new JLabel(" "),constraints);

        constraints.gridx = 0;
        constraints.gridy = row++;
        // REMAINDER lets the grow-forest checkbox fill the rest of row 3.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        String strGrowEntireForestText = "<HTML>" + I18n.getInstance().getI18n("ADGroupCommandEditDialog.GrowEntireForest")
                        + "<BR>" + I18n.getInstance().getI18n("ADGroupCommandEditDialog.GrowEntireForst.Note") + "</HTML>";
        growEntireForest = new JCheckBox(strGrowEntireForestText);
        growEntireForest.setToolTipText(strGrowEntireForestText);
        panelOptions.add(growEntireForest,constraints);
        add(panelOptions,BorderLayout.NORTH);

        //the panel as a whole verifies the starting domain when growing the entire forest
        setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
                return isValidInput();
            }
        });
    }

    //Will check startingDomain
    private boolean isValidInput() {
        // The starting domain matters only when the whole forest is grown. With the box unchecked,
        // validation always passes.
        if (isGrowEntireForest()) {

             // The selected item is either a controller picked from the list or text the user
             // typed.
             Object object = startingDomainField.getSelectedItem();
             //user selected a domain from the list, its root flag is already known
             boolean bCheckRootSuccess = true;
             if (!(object instanceof ADDomainController)) {
                 String strDomain = object.toString();

                 // An empty typed name fails at once, without any remote call.
                 if (StringUtil.isNullOrEmpty(strDomain)) {
                    String strMsg = I18n.getInstance().getI18n("ADGroupCommandEditDialog.SelectedDomainNotRoot.EmptyDomainName");
                    JOptionPaneMultiLine.showMessageDialog(this,
                            strMsg,
                            I18nCommon.ERROR.getString(),
                            JOptionPane.ERROR_MESSAGE );
                    return false;
                 }

                 try {
                    
                    // The panel is disabled during the remote checks. The finally block re-enables
                    // it on every exit, including the early returns.
                    this.setEnabled(false);

                    //change credential (like to domain controller)
                    ADConfigSetting originalSetting = config;
                    // The test config copies the user name, password and result set size from the
                    // current config, but points at the typed domain.
                    ADConfigSetting testConfig = new ADConfigSetting(originalSetting.getADuserName(),
                                                                     originalSetting.getADpasswd(),
                                                                     strDomain,
                                                                     originalSetting.getResultSetSize());

                  //test new credential.
                    String testCredentionalError = "";
                    GroupBroker groupBroker = null;
                    groupBroker = (GroupBroker)context.getRemoteObject( GroupBroker.class, (BlockableWindow)getTopLevelAncestor());

                    try{
                        // An exception here is reported, but the error string stays empty, so the
                        // flow still goes on to the root check below.
                        testCredentionalError = groupBroker.testCredentials(testConfig );
                    } catch (Exception e) {
                        displayErrorToUser(e);
                    }
                    // A non-empty string from testCredentials is the failure text. It is shown as
                    // a warning, and validation fails.
                    if ( ! StringUtil.isNullOrEmpty(testCredentionalError) ){
                        JOptionPaneMultiLine.showMessageDialog(
                                this,
                                testCredentionalError,
                                I18n.getInstance().getI18n("ActiveDirectoryLoginCredentialDialog.TestCredentialFailed.Title"),
                                JOptionPane.WARNING_MESSAGE);
                        return false;
                    }

                    // Example: growing the forest with "child.example" typed in, the credentials
                    // pass but isRootDomain returns false, so the non-root error below is shown
                    // and the method returns false.
                    bCheckRootSuccess = groupBroker.isRootDomain(strDomain, testConfig);
                }
                catch(Exception e){
                    context.showError(this,
                            e.getMessage(),
                            "Error",
                            e);
                    return false;
                } finally {
                    this.setEnabled(true);
                }

            } else {
                // A controller from the list already carries its root flag, so no remote call is
                // needed.
                bCheckRootSuccess = ((ADDomainController)object).getIsRoot();
            }

            if (bCheckRootSuccess) {
                return true;
            }

            String strMsg = I18n.getInstance().getI18n("ADGroupCommandEditDialog.SelectedDomainNotRoot.Msg");
            JOptionPaneMultiLine.showMessageDialog(this,
                    strMsg,
                    I18nCommon.ERROR.getString(),
                    JOptionPane.ERROR_MESSAGE );

            return false;
        }
        return true;
    }


    ////////////////////////////////////////////////////////////////////////////
    public boolean isForecPolicy() {
        return forcePolicy.isSelected();
    }


    public boolean isGrowEntireForest(){
        return growEntireForest.isSelected();
    }

    ////////////////////////////////////////////////////////////////////////////
    protected JDialog getParentDialog() {
        Container container = getParent();
        while (container != null && !(container instanceof JDialog)) {
            container = container.getParent();
        }
        return (JDialog)container;
    }

    
    /**
     * Expects a non-null selection. A controller yields its name, and typed text yields itself.
     */
    public String getStartingDomain(){
        Object object = startingDomainField.getSelectedItem();
        if (object instanceof ADDomainController){
            return  ((ADDomainController)object).getName();
        }
        return startingDomainField.getSelectedItem().toString();
    }

    

    /**Get domain controller list from the server, ONLY QUERY FROM DOMAIN CONTROLLER
     *
     */
    private void populateDomainList(){
        
        try {
            // The top-level ancestor must be a BlockableWindow, or this cast throws.
            GroupBroker groupBroker = (GroupBroker)context.getRemoteObject( GroupBroker.class, (BlockableWindow)getTopLevelAncestor());
            // The query uses the config as it stands now, which the credentials action may have
            // replaced since the panel opened.
            Vector vecDomainList = groupBroker.getDomainControllers(config);
            // Earlier results are cleared first, so repeated clicks replace the list rather than
            // adding to it.
            this.startingDomainField.removeAllItems();
            for (int i = 0 ; i < vecDomainList.size() ; i++){
                ADDomainController domain = (ADDomainController)vecDomainList.get(i);
                startingDomainField.addItem(domain);
            }
            // An empty list from the server leaves an empty typed value selected. Selecting the
            // first entry also fires the field's listener, which updates the
            // non-root flag.
            if (vecDomainList.size() > 0) {
                startingDomainField.setSelectedIndex(0);
            } else {
                startingDomainField.setSelectedItem("");
            }

            // The flag is set to true only after the list is filled. Any ServiceException sets it
            // back to false.
            setQueriedDomainList(true);
            
        } catch (ServiceException e) {
            setQueriedDomainList(false);
            // A directory failure inside the service gets a warning on the main window, and any
            // other nested cause gets the generic error dialog. Exceptions other than
            // ServiceException are not caught here.
            if ( e.getNestedException() instanceof ADInterfaceException) {
                JOptionPaneMultiLine.showMessageDialog( context.getMainWindow(),
                        I18n.getInstance().getI18n("ADGroupOptionPanel.RetrieveDomainListFailed"),
                        I18nCommon.WARNING.getString(),
                        JOptionPane.WARNING_MESSAGE);

            } else {
                context.showError( this,
                        I18n.getInstance().getI18n("ADGroupOptionPanel.UnknownExceptionCaught"),
                        I18nCommon.ERROR.getString(),
                        e);

            }
        }
    }


    /**
     * This does not refresh the status label. The credentials listener calls setCredentialLabel
     * separately.
     */
    public void setADConfigSetting(ADConfigSetting config) {
        // reset the config data
        this.config = config;
    }
    
    /**Just set creds label on frame
     * @param config
     */
    private void setCredentialLabel(ADConfigSetting config) {
        // The config's isValid result picks both the icon and the text. A null config would throw
        // here.
        if(config.isValid()) {
            credentialValidOrNot.setIcon(
                ImageManager.getInstance().getImage("activedir_success.png"));
            credentialValidOrNot.setText( 
                    I18n.getInstance().getI18n("ADGroupCommandEditDialog.CredentialsValid"));
        } else {
            credentialValidOrNot.setIcon(
                ImageManager.getInstance().getImage("activedir_error.png"));
            credentialValidOrNot.setText( 
                 I18n.getInstance().getI18n("ADGroupCommandEditDialog.CredentialsInvalid"));
        }
    }


    protected void displayErrorToUser( Exception e ) {
        // The same localized string serves as both the message and the title.
        String message = I18n.getInstance().getI18n("ADGroupAction.ExceptionInADGroupAction");
        String title = I18n.getInstance().getI18n("ADGroupAction.ExceptionInADGroupAction");
        context.showError(this, message, title, e);
    }

    public void setNonRootDomainSelected(boolean trueOrFalse) {
        this.nonRootDomainSelected = trueOrFalse;
    }

    public boolean nonRootDomainSelected() {
        return this.nonRootDomainSelected;
    }
    
    /**
     * Remembers whether the domain list has been queried.
     * @param b
     */
    public void setQueriedDomainList(boolean b) {
        this.queriedDomainList = b;
    }
    
    public boolean queriedDomainList(){
        return this.queriedDomainList;
    }

    /**
     * Each call builds a fresh snapshot from the current control states.
     */
    public ADGroupCommandArguments getArguments(){
        ADGroupCommandArguments arguments = new ADGroupCommandArguments();

        boolean isForcePolicy = this.isForecPolicy();
        boolean isGrowEntireForest = this.isGrowEntireForest();
        String strStartingDomain = this.getStartingDomain();

        arguments.setForcePolicy(isForcePolicy);
        arguments.setGrowEntireForest(isGrowEntireForest);
        arguments.setStartingDomain(strStartingDomain);

        return arguments;
    }


    public void setArguments(ADGroupCommandArguments arguments) {
        forcePolicy.setSelected(arguments.getForcePolicy());
        growEntireForest.setSelected(arguments.getGrowEntireGorest());
        // The domain goes back in as a plain string, so the box shows it as typed text. The
        // listener then finds no controller and leaves the non-root flag as it is.
        startingDomainField.setSelectedItem(arguments.getStartingDomain());
    }


    /**
     * Builds the same three values as getArguments into a new object.
     */
    public ADGroupCommandArguments  getCommandArguments() {
        ADGroupCommandArguments args = new ADGroupCommandArguments();        
        
        args.setForcePolicy(this.isForecPolicy());
        args.setGrowEntireForest(this.isGrowEntireForest());
        args.setStartingDomain(this.getStartingDomain());

        return args;
    }


}
