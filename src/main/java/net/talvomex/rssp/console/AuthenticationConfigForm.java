/*
 * Builds the authentication settings page, where the user picks a certificate-store file or a
 * smart-card library as the credential source and says whether a PIN is used. The constructor
 * loads stored values through init before it registers any listeners, and only then lays out the
 * panel. Radio, button and checkbox events all go to actionPerformed, which updates the property
 * fields and enables only the chosen section. saveToConfiguration writes the chosen store, the two
 * path text fields and the PIN flag back under the same keys that loadFromConfiguration reads.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.talvomex.gui.JLabelArea;
import net.talvomex.rssp.i18n.I18nCommon;

public class AuthenticationConfigForm extends ConfigurationForm
    implements ActionListener, ItemListener
{
    /**
     * Created on first use by setupFileChooser and shared by both browse buttons; its filter and
     * title are reset before each use.
     */
    JFileChooser fileChooser = null;
    
    //file
    JTextField   fileChooserTextPKCS12 = new JTextField(50);
    JButton      fileChooserButtonPKCS12 =
                                new JButton(I18n.getInstance().getI18n("iss.config.auth.browse"));
    /**
     * Assigned in the constructor as a JLabelArea and enabled or disabled together with the PKCS12
     * text field and button.
     */
    JTextArea    fileChooserHelpPKCS12;
    
    //smart card
    JTextField   fileChooserTextPKCS11 = new JTextField(50);
    JButton      fileChooserButtonPKCS11 =
                                new JButton(I18n.getInstance().getI18n("iss.config.auth.browse"));
    JTextArea    fileChooserHelpPKCS11;
    
    /**
     * Both radio buttons join one ButtonGroup in the constructor, so selecting one deselects the
     * other.
     */
    JRadioButton certStorePKCS12 = new JRadioButton(I18n.getInstance().getI18n("iss.config.auth.pkcs12")); //$NON-NLS-1$
    JRadioButton certStorePKCS11 = new JRadioButton(I18n.getInstance().getI18n("iss.config.auth.pkcs11")); //$NON-NLS-1$
    /**
     * Enabled only while the smart-card option is chosen; its state is copied into propertyUsePIN
     * on each click.
     */
    JCheckBox usePinBox = new JCheckBox(I18n.getInstance().getI18n("iss.config.auth.usepin")); //$NON-NLS-1$

    // Property fields.  Used to hold interim values of user input.
    CertStore   propertyCertStore;
    
    //configurable file location
    String      propertyPKCS12File;
    /**
     * Changes only when the user approves the file chooser; a path typed by hand reaches the
     * configuration through the text field in saveToConfiguration instead.
     */
    String      propertyPKCS11DLL;
    boolean     propertyUsePIN;
    
    /**
     * The 5.0 spacer is used both for the outer columns and for the gaps between rows.
     */
    private static final double verticalSpacer = 5.0;
    private static final double horizontalSpace = 5.0;
    
    /**
     * loadFromConfiguration maps windows to pkcs12, so the form never holds windows after loading;
     * the constant lets a stored windows value still be recognized.
     */
    public enum CertStore
    { pkcs11, pkcs12, @Deprecated windows };//windows is pkcs12, but this way we can distinguish from oldstyle config
    
    public AuthenticationConfigForm( AppContext context, String name, Icon icon )
    {
        super( context, name, icon );
        
        //set help text at top
        JLabelArea authenticationHelp = new JLabelArea(I18n.getInstance().getI18n("iss.config.auth.text.top"));
        authenticationHelp.setFocusable(false);
        fileChooserHelpPKCS12 = new JLabelArea(
        		I18n.getInstance().getI18n("iss.config.auth.text.certstore"));
        fileChooserHelpPKCS12.setFocusable(false);
        fileChooserHelpPKCS11 = new JLabelArea(
        		I18n.getInstance().getI18n("iss.config.auth.text.smartcard"));
        fileChooserHelpPKCS11.setFocusable(false);
        // init must run before the listeners are added below, so its setSelected calls raise no
        // item events; for that reason it calls actionPerformed itself to apply the matching
        // enabled state.
        init();
        
        final double PREF_SIZE = TableLayout.PREFERRED;
        //create layout
        JPanel mainPanel = this.getMainPanel();
        // Column 1 holds the content between two 5.0 margins. Odd rows 1 to 15 hold components at
        // preferred height and even rows are gaps. The final FILL row 17 takes any extra height,
        // so the content stays at the top.
        TableLayout layout = new TableLayout(
            new double[][]
                {
                 {verticalSpacer, TableLayout.FILL, verticalSpacer},
                 {verticalSpacer, PREF_SIZE, verticalSpacer, PREF_SIZE, verticalSpacer,
                  PREF_SIZE, verticalSpacer, PREF_SIZE, verticalSpacer, PREF_SIZE, verticalSpacer,
                  PREF_SIZE, verticalSpacer, PREF_SIZE, verticalSpacer, PREF_SIZE,
                  verticalSpacer, TableLayout.FILL
                  }
                }
            );
        mainPanel.setLayout(layout);
        
        //populate
        ButtonGroup certStoreGroup = new ButtonGroup();
        certStoreGroup.add(certStorePKCS12);
        certStoreGroup.add(certStorePKCS11);
        
        // Each panel places a path text field beside its browse button.
        final JPanel filenamePanelPKCS12 =
                            createFilenamePanel(fileChooserTextPKCS12, fileChooserButtonPKCS12);
        final JPanel filenamePanelPKCS11 =
                            createFilenamePanel(fileChooserTextPKCS11, fileChooserButtonPKCS11);
        
        //row 1
        mainPanel.add(authenticationHelp, "1,1");//$NON-NLS-1$

        //rows 3-7: certificate store
        mainPanel.add(certStorePKCS12, "1,3");//$NON-NLS-1$
        mainPanel.add(fileChooserHelpPKCS12, "1,5");//$NON-NLS-1$
        mainPanel.add(filenamePanelPKCS12, "1,7");//$NON-NLS-1$
        
        //rows 9-15: smart card
        mainPanel.add(certStorePKCS11, "1,9");//$NON-NLS-1$
        mainPanel.add(fileChooserHelpPKCS11, "1,11");//$NON-NLS-1$
        mainPanel.add(filenamePanelPKCS11, "1,13");//$NON-NLS-1$
        // Placed in row 15 so it sits with the smart-card group and is disabled along with it.
        mainPanel.add(usePinBox, "1,15");//$NON-NLS-1$
        
        //add handlers
        fileChooserButtonPKCS12.addActionListener(this);
        fileChooserButtonPKCS11.addActionListener(this);
        
        certStorePKCS12.addItemListener(this);
        certStorePKCS11.addItemListener(this);
        // Uses an action listener rather than an item listener, so a programmatic setSelected does
        // not update propertyUsePIN.
        usePinBox.addActionListener(this);
    }
    
    /**
     * Initialize values from configuration. 
     */
    private void init()
    {
        loadFromConfiguration();
        
        //set fields based on retrieved values
        fileChooserTextPKCS12.setText(propertyPKCS12File);
        fileChooserTextPKCS11.setText(propertyPKCS11DLL);
        
        // propertyCertStore is never null here because loadFromConfiguration falls back to pkcs12,
        // and because windows is mapped away one of these two branches always runs.
        if ( propertyCertStore.equals(CertStore.pkcs12) )
        {
            certStorePKCS12.setSelected( true );
            // The synthetic event only needs the right source, since actionPerformed chooses its
            // branch by getSource alone.
            actionPerformed( new ActionEvent
                            (certStorePKCS12, 0, "") );
        }
        else if ( propertyCertStore.equals(CertStore.pkcs11) )
        {
            certStorePKCS11.setSelected( true );
            actionPerformed( new ActionEvent(
                                             certStorePKCS11, 0, "" ) );
        }
        
        // Only the true case is applied; the checkbox starts unselected, so false needs no call.
        if ( propertyUsePIN )
        {
            usePinBox.setSelected(true);
        }
    }
    
    /**
     * Creates a panel used to house a file name component as well as a 
     * button to acquire a new location.  This is typically used in conjunction 
     * with a JFileChooser.
     * 
     * @param left The component showing the file name.
     * @param right The button used to trigger a JFileChooser for updating the file name.
     * @return A properly formatted panel with TableLayout containing the parameters.
     */
    private JPanel createFilenamePanel( final JComponent left, final JComponent right )
    {
        // The file-name field fills the width, a 5.0 gap follows, and the button keeps its
        // preferred width; there is a single row at preferred height.
        JPanel filenamePanel = new JPanel();
        filenamePanel.setLayout(
            new TableLayout( 
                new double[][]{{TableLayout.FILL, horizontalSpace, TableLayout.PREFERRED},
                    {TableLayout.PREFERRED}}));
       filenamePanel.add(left,"0,0");  //$NON-NLS-1$
       filenamePanel.add(right,"2,0"); //$NON-NLS-1$
        
        return filenamePanel;
    }
    
    private void setupFileChooser( final FileFilter filter, final String title )
    {
        // One chooser is created on first use and reused afterwards. The filter and title are set
        // on every call because the two buttons need different ones.
        if ( fileChooser == null )
        {
            fileChooser = new JFileChooser();
        }
        
        fileChooser.setFileFilter( filter );
        fileChooser.setDialogTitle( title );
    }
    
    /**
     * Handles four sources. Each radio button records its store, enables its own section and
     * disables the other. Each browse button opens the shared chooser, seeded with the current
     * path. The PIN checkbox copies its state. Events from any other source are ignored.
     */
    public void actionPerformed( ActionEvent e )
    {
        if ( e.getSource() == certStorePKCS12 )
        {
            propertyCertStore = CertStore.pkcs12;
            setFileCertStoreEnabled( true );
            setSmartCardEnabled( false );
        }
        else if ( e.getSource() == certStorePKCS11 )
        {
            propertyCertStore = CertStore.pkcs11;
            setFileCertStoreEnabled( false );
            setSmartCardEnabled( true );
        }
        else if ( e.getSource() == fileChooserButtonPKCS12 )
        {
            setupFileChooser(new FileNameExtensionFilter("*.PFX, *.P12", "pfx", "p12"), //$NON-NLS-1$
            				I18n.getInstance().getI18n("iss.config.auth.findcertstorefile"));  //$NON-NLS-1$
            try 
            { 
                // new File(null) throws a NullPointerException, so a null path lands in the catch
                // and the chooser starts with no selection.
                fileChooser.setSelectedFile(new File(propertyPKCS12File));
            } 
            catch ( Exception ex ) 
            {
                fileChooser.setSelectedFile(null);
            }
            // Cancelling or closing the dialog leaves both the text field and the property
            // unchanged.
            int rc = fileChooser.showDialog(
                    this, I18nCommon.OK.getString() );
            if ( rc == JFileChooser.APPROVE_OPTION )
            {
                // Stores the absolute path, so the saved value does not depend on the working
                // directory.
                String path = fileChooser.getSelectedFile().getAbsolutePath();
                fileChooserTextPKCS12.setText(path);
                propertyPKCS12File = path;
            }
        }
        else if ( e.getSource() == fileChooserButtonPKCS11 )
        {
            // Follows the same steps as the file branch, with a dll filter and the smart-card
            // title.
            setupFileChooser(new FileNameExtensionFilter("*.DLL", "dll"),   //$NON-NLS-1$
            			 I18n.getInstance().getI18n("iss.config.auth.findsmartcardfile"));  //$NON-NLS-1$
            try 
            { 
                fileChooser.setSelectedFile(new File(propertyPKCS11DLL));
            } 
            catch ( Exception ex ) 
            {
                fileChooser.setSelectedFile(null);
            }
            int rc = fileChooser.showDialog( 
                    this, I18nCommon.OK.getString() );
            if ( rc == JFileChooser.APPROVE_OPTION )
            {
                String path = fileChooser.getSelectedFile().getAbsolutePath();
                fileChooserTextPKCS11.setText(path);
                propertyPKCS11DLL = path;
            }
        }
        else if ( e.getSource() == usePinBox )
        {
            propertyUsePIN = usePinBox.isSelected();
        }
    }
    
    /**
     * Only SELECTED events are forwarded. The DESELECTED event raised for the other grouped button
     * is dropped, so each switch runs actionPerformed once.
     */
    public void itemStateChanged( ItemEvent e )
    {
        if ( e.getStateChange() == ItemEvent.SELECTED )
        {
            actionPerformed( new ActionEvent( e.getSource(), 
                    e.getID(), e.paramString() ) );
        }
    }
    
    private void setFileCertStoreEnabled( final boolean enable )
    {
        fileChooserTextPKCS12.setEnabled( enable );
        fileChooserButtonPKCS12.setEnabled( enable );
        fileChooserHelpPKCS12.setEnabled( enable );
    }
    
    private void setSmartCardEnabled( final boolean enable )
    {
        fileChooserTextPKCS11.setEnabled( enable );
        fileChooserButtonPKCS11.setEnabled( enable );
        // The PIN checkbox belongs to the smart-card section and follows its enabled state.
        usePinBox.setEnabled( enable );
        fileChooserHelpPKCS11.setEnabled( enable );
    }

    @Override
    public void loadFromConfiguration()
    {
        //get preferred cert store
        boolean certStoreFound = false;
        // The default pkcs12 applies when no value is stored.
        String stringCertStore = 
            context.getConfig("/iss/console/auth/@cert", CertStore.pkcs12.toString()); //$NON-NLS-1$
        // Matches the enum constant's exact name, case included; an unknown string leaves
        // certStoreFound false.
        for ( CertStore cs : CertStore.values() )
        {
            if ( stringCertStore.equals( cs.toString() ) )
            {
                propertyCertStore = cs;
                certStoreFound = true;
                break;
            }
        }
        // Unknown values and the deprecated windows value both fall back to pkcs12.
        if ( (certStoreFound == false) || (propertyCertStore.equals(CertStore.windows)) )
        {
            //old style configuration
            propertyCertStore = CertStore.pkcs12;
        }
        //get file locations
        propertyPKCS12File = context.getConfig("/iss/console/auth/@certstore", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Like the certificate-store path above, a missing value becomes an empty string.
        propertyPKCS11DLL  = context.getConfig("/iss/console/auth/@pkcs",  ""); //$NON-NLS-1$ //$NON-NLS-2$
        //get pin status
        propertyUsePIN = Boolean.valueOf(context.getConfig("/iss/console/auth/@pin", Boolean.toString(true))); //$NON-NLS-1$
    }

    @Override
    public void saveToConfiguration()
    {
        //store settings
        context.setConfig("/iss/console/auth/@cert", propertyCertStore.toString()); //$NON-NLS-1$
        // Saves the text field contents rather than propertyPKCS12File, so a path typed by hand is
        // stored too.
        context.setConfig("/iss/console/auth/@certstore", fileChooserTextPKCS12.getText());  //$NON-NLS-1$
        context.setConfig("/iss/console/auth/@pkcs", fileChooserTextPKCS11.getText());        //$NON-NLS-1$
        // propertyUsePIN is saved even when the smart-card option is not selected.
        context.setConfig("/iss/console/auth/@pin", Boolean.toString(propertyUsePIN));   //$NON-NLS-1$
    }

}
