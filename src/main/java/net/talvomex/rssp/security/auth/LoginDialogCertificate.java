/*
 * Builds the certificate step of the login dialog, reading a PKCS12 key file or a PKCS11
 * smart-card library from the console settings or from constructor arguments. createPanel checks
 * those settings and either lays out a PIN field above a certificate combo box or fills the panel
 * with error links through printError. Pressing OK or Enter, or focusing the combo when no PIN is
 * used, calls updateKeyComboBox, which loads the keystore into ks and the private-key aliases into
 * keyAliases. getSerializableInput later signs the server challenge with the key at the combo's
 * selected index, so it depends on that earlier load and on combo items following keyAliases in
 * order.
 */
package net.talvomex.rssp.security.auth;

import com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import foxtrot.Task;
import foxtrot.Worker;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.talvomex.gui.EnhancedComboBox;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.rssp.console.AuthenticationConfigForm;
import net.talvomex.rssp.console.AuthenticationConfigForm.CertStore;
import net.talvomex.rssp.console.ConsoleOptionsAction;
import net.talvomex.rssp.console.ErrorDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.auth.plugin.LoginDialogPlugin;

import org.apache.log4j.Logger;

/**
 * The dialog displayed to perform certificate login from either PKCS11 
 * or PKCS12 
 *
 */
public class LoginDialogCertificate extends JPanel implements LoginDialogPlugin 
{
  Logger log = Logger.getLogger(LoginDialogCertificate.class);
  
  /**
   * Aliases of private-key entries from the last load, in the same order as the combo items, so a
   * combo index is also an index here; null until a load has run.
   */
  ArrayList<String> keyAliases;
  
  String pkcs12file, pkcs11dll;
  /**
   * Set only for the pkcs11 store, by createPanel.
   */
  PKCS11Interface pkcs11interface;
  /**
   * Set by getKeyAliases and reset to null on a load failure or when no keys are found, which
   * makes getSerializableInput return null.
   */
  KeyStore ks;
  /**
   * Whether setEnabled may turn the combo back on; starts as !usingPIN and becomes true once keys
   * are loaded.
   */
  boolean enableCertSelector;
  
  /** True if this uses a PIN code before selecting the certificate */
  boolean usingPIN;
  
  /** The store to use */
  AuthenticationConfigForm.CertStore certStore; 
  
  /**
   * keySelected gates verify; error is set once printError has replaced the content, after which
   * setEnabled does nothing because the PIN field and buttons may never have been built.
   */
  boolean keySelected, error;
  JPasswordField cardPIN;
  JComboBox certSelector;
  JButton pinOkButton;
  /**
   * Shared by the OK button and the Enter binding on the PIN field.
   */
  Action pinOkAction;
  WindowContext winContext;
 
  public LoginDialogCertificate(WindowContext context)
  {
    // Settings must be read before the panel is built, because createPanel's layout depends on
    // certStore and usingPIN.
    refreshPropertiesFromConfig(context);
    createPanel();
  }

  /**
   * The panel for a certificate field of the given login stage; the certificate settings are
   * the console's (see the constructor above), whatever the stage.
   */
  public LoginDialogCertificate(WindowContext context, LoginConfiguration config)
  {
    this(context);
  }
  
  private void refreshPropertiesFromConfig(WindowContext context)
  {
    // A missing setting means a PIN is used; Boolean.valueOf yields false for any text other than
    // "true" in any case.
    usingPIN = Boolean.valueOf( context.getAppContext().getConfig("/iss/console/auth/@pin", ""+true));
    pkcs12file = context.getAppContext().getConfig("/iss/console/auth/@certstore", null);    
    pkcs11dll = context.getAppContext().getConfig("/iss/console/auth/@pkcs", null);
    // A missing or unknown value ends up as pkcs12 through getCertStoreFromString.
    certStore = getCertStoreFromString(context.getAppContext().getConfig("/iss/console/auth/@cert", CertStore.pkcs12.toString())); 
    // Kept so printError can add the options and refresh links.
    winContext = context;
  }
  
  /**
   * Builds the panel from the given settings, without a window context
   *
   */
  public LoginDialogCertificate(boolean usingPIN, String pkcs12file, String pkcs11dll, String stringCertStore)
  {
      this.usingPIN = usingPIN;
      this.pkcs12file = pkcs12file;
      this.pkcs11dll = pkcs11dll;
      certStore =getCertStoreFromString(stringCertStore);
      // With no context, printError shows only the error-details link.
      winContext = null;      
      
      createPanel();
  }
  
  /**
   * Compares the text with each constant's toString, case-sensitively; no match gives pkcs12, and
   * a null argument throws NullPointerException from equals.
   */
  private CertStore getCertStoreFromString(String stringCertStore)
  {
      CertStore certStore = null;
      for (CertStore cs : CertStore.values() )
      {
          if (stringCertStore.equals(cs.toString()))
          {
              certStore =cs;
              break;
          }
      }
      
      if ( certStore == null )
          certStore = CertStore.pkcs12; // default
      return certStore;
  }
  
  
   
  /**
   * Creates the container panel into which we dump all of the certificate 
   * login components
   */
  private void createPanel() {
    // Clears the flag and old children so a refresh rebuilds everything.
    error = false;
    removeAll();
    
    switch ( certStore )
    {
      case pkcs12 :
        // An unset file name stops building at once, while a missing file only records the error
        // and building carries on.
        if (pkcs12file != null && !pkcs12file.equals(""))
        {
          if (!new File(pkcs12file).exists())
            printError(I18n.getInstance().getI18n("iss.login.cert.error.keystoreMissing"), new IllegalArgumentException("Keystore file does not exist"));
        } else {
          printError(I18n.getInstance().getI18n("iss.login.cert.error.keystoreNotSet"), new IllegalArgumentException("No filename set for PKCS12 file"));
          return;
        }

        // PKCS12 always shows the password field whatever the setting, since getKeyAliases opens
        // the file with that field's contents.
        usingPIN = true;
  
        break;
        
      case pkcs11 :
        
        if (pkcs11dll != null && !pkcs11dll.equals(""))
        {
          // "Parse" the config file and load the provider
          
          try
          {
            pkcs11interface = new PKCS11Interface();
            // Loads under a fixed provider name, so each reload replaces the provider registered
            // by the previous one.
            pkcs11interface.loadSmartCardProvider(pkcs11dll, "IssSmartCard");
          }
          catch (Exception e)
          {
              log.debug("Loading PKCS11 library", e );
              // Appends the cause's message when the exception has a cause, otherwise its own
              // message.
              printError(I18n.getInstance().getI18n("iss.login.cert.error.dllIncorrect")+"\n" +(e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), e);
              return;
          }
        } else {
          printError(I18n.getInstance().getI18n("iss.login.cert.error.dllNotSet"), new IllegalArgumentException("No filename set for PKCS11 library"));
          return;
        }
    }
    
    
    
    // Resets load state so verify fails until keys are loaded again.
    keyAliases = null;
    keySelected = false;
    
    certSelector = new EnhancedComboBox(new String[] { I18n.getInstance().getI18n("iss.login.cert.select")});
    // Without a PIN the combo starts enabled and loads keys on first focus; with a PIN it stays
    // disabled until OK is pressed.
    certSelector.setEnabled(!usingPIN);
    certSelector.setMinimumSize(new Dimension(299, certSelector.getPreferredSize().height));
    
    enableCertSelector = !usingPIN;
  
    // Field width in columns: 8 for a card PIN, 12 for a keystore password.
    cardPIN = new JPasswordField(isPKCS11() ? 8 : 12);
    
    // With a PIN there are two rows, the PIN panel and the combo, with a 6dlu gap; otherwise the
    // combo is the only row.
    FormLayout layout = new FormLayout("center:165", usingPIN?"pref, 6dlu, pref":"pref");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
    
    certSelector.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        if ( isUsingPIN() )
          return;
        // Loads only while no keystore is held, so refocusing after a good load does nothing;
        // invokeLater runs the load after focus handling completes.
        if (ks == null)
        {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              updateKeyComboBox();
            }
          });
        }
      }

      public void focusLost(FocusEvent e) {
      }
    });
    
    certSelector.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Any combo action marks a key as chosen; a successful load also sets the flag.
        keySelected = true; // TWO WAYS TO UN-GRAY OUT THE LOGIN BUTTON !!
      }
    });
    

    JPanel pinPanel = new JPanel();
    
    if ( isPKCS11() )
      pinPanel.add(new JLabel("PIN:"));
    pinPanel.add(cardPIN);
    pinPanel.add(pinOkButton = new JButton(pinOkAction = new AbstractAction(I18nCommon.OK.getString()) {
      public void actionPerformed(ActionEvent e) {
        
        // The button sits in pinPanel, which sits in this panel, so the grandparent is this panel
        // and the calls go through the overridden setEnabled, re-enabling the combo afterwards
        // only when enableCertSelector allows.
        Container parent = ((Component)e.getSource()).getParent().getParent();
        // Disable the surrounding container while the keys are loaded
        parent.setEnabled(false);
        updateKeyComboBox();
        // Enable it again
        parent.setEnabled(true);
      }
    }));
    
    // Enter in the PIN field triggers the same action as the OK button.
    cardPIN.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "pin_ok");
    cardPIN.getActionMap().put("pin_ok", pinOkAction);
    
    CellConstraints cc = new CellConstraints();
    int y = 1;
    if ( usingPIN )
      builder.add(pinPanel, cc.xy(1,y));
    // The combo takes row 3 when the PIN row and gap come first, otherwise row 1.
    builder.add(certSelector, cc.xy(1,usingPIN?3:1,CellConstraints.FILL, CellConstraints.FILL));

    certSelector.setMaximumSize(new Dimension(getPreferredSize().width, certSelector.getPreferredSize().height));
    
  }
    
  /**
   * Get the certificate and signed serialChallenge
   * @return a certificate response implementation object
   */
  public Serializable getSerializableInput(final Serializable serialChallenge) throws Exception 
  {    
    // The challenge must be a byte array; anything else fails the cast below with
    // ClassCastException.
    if ( serialChallenge == null )
      throw new IllegalArgumentException("Did not find challenge to sign");
    CertificateResponseImpl response = new CertificateResponseImpl();
    
    final byte[] challenge = (byte[]) serialChallenge;
   
    // No loaded keystore yields no response.
    if (ks==null)
      return null;
    String keyAlias = keyAliases.get(certSelector.getSelectedIndex());
    
    // The PIN field's contents also serve as the key password.
    Key key = ks.getKey(keyAlias, cardPIN.getPassword());
    
    // Uses the named provider's SHA1withRSA, so the selected key must be an RSA private key.
    Signature sign = Signature.getInstance("SHA1withRSA", "IBMJCE");
    
    sign.initSign((PrivateKey)key);
    sign.update(challenge);
    
    response.certificate = ks.getCertificate(keyAlias);
    try
    {
    	// A failed chain lookup leaves certChain unset; the certificate and signature are still
    	// returned.
    	response.certChain = ks.getCertificateChain(keyAlias);
    } catch (Exception e){/**Must not be PKCS11**/}
       
    response.signature = sign.sign();
    
    return response;
  }
  
  /**
   * Loads the key aliases and rebuilds the key combobox from them
   */
  private void updateKeyComboBox()  
  {
    try
    { 
      // Worker.post runs the load off the event thread and returns its result while the UI keeps
      // handling events; a thrown exception leaves keyAliases at its previous value.
      keyAliases = (ArrayList<String>) Worker.post(new Task() {
        public Object run() throws Exception {
          return getKeyAliases(cardPIN.getPassword());
        }});
    } catch (Exception e1)
    {
      // Ignored; keyAliases keeps its previous value
    }
    
    certSelector.removeAllItems();
    if(keyAliases != null && keyAliases.size() > 0)
    {
      for (String alias : keyAliases) {
          // Card keys show their raw alias; file keys show subject DN plus serial in brackets,
          // falling back to the alias if the certificate cannot be read as X509.
          if(isPKCS11()) {
            certSelector.addItem(alias);
        } else {
            try {
                X509Certificate cert = (X509Certificate)ks.getCertificate(alias);
                certSelector.addItem(cert.getSubjectDN().toString()+" ["+cert.getSerialNumber().toString()+"]");
            } catch (Exception e) {
                certSelector.addItem(alias);
            }
      }}
      
      certSelector.setEnabled(true);
      enableCertSelector = true;
      
      // Hiding and reshowing an open popup makes it display the new items.
      if ( certSelector.isPopupVisible())
      {
        certSelector.hidePopup();
        certSelector.showPopup();
      }
      
      keySelected = true;
    } else {
      String errorString;
      // A file store gives nokeys1, a card without PIN gives nokeys2, and a card with PIN gives
      // nokeys3.
      if (!isPKCS11()) {
        errorString = I18n.getInstance().getI18n("iss.login.cert.nokeys1");
      } else if ( !usingPIN ) {
        errorString = I18n.getInstance().getI18n("iss.login.cert.nokeys2");
      } else {
        errorString = I18n.getInstance().getI18n("iss.login.cert.nokeys3");
      }
      
      certSelector.addItem(errorString);
      enableCertSelector = !usingPIN;
      
      // Clearing ks lets the next focus retry the load when no PIN is used and makes
      // getSerializableInput return null.
      ks = null;
      
      keySelected = false;
    }
  }
  
  /*
   * @param password The user's password
   * @return An array of strings containing the key aliases
   */  
  private ArrayList<String> getKeyAliases(char[] password)
  {
    ArrayList<String> aliasList = new ArrayList<String>();
    
    try
    {
      
      switch(certStore)
      {
        case pkcs12 :
          ks = KeyStore.getInstance("PKCS12");
          try { 
            // A wrong password's IOException is ignored here; ks then stays unloaded, ks.aliases
            // throws KeyStoreException, and the outer catch clears ks and returns an empty list.
            ks.load(new FileInputStream(new File(pkcs12file)),cardPIN.getPassword());
          } catch (FileNotFoundException e) { printError(e.getMessage(), e); throw e; } 
          catch (IOException ioe) { /* Ignored; an unloaded keystore yields no aliases */ }
          break;
        case pkcs11:
          ks = pkcs11interface.getKeystore();
          
          // A null or empty PIN loads the token with no password.
          if ( password == null || password.length == 0 )
            ks.load(null, null);
          else
            ks.load(null, password);
          break;
        default:
          throw new IllegalStateException();
      }

      Enumeration<String> aliases = ks.aliases();
      while (aliases.hasMoreElements())
      {
        String alias = aliases.nextElement();
        // Keeps entries whose key opens with the given password and is a PrivateKey; a getKey
        // failure ends the scan through the outer catch, which also clears ks.
        if (ks.isKeyEntry(alias) && ks.getKey(alias,password) instanceof PrivateKey)
          aliasList.add(alias);
      }

    } 
    catch (Exception e) { log.error("Problem with keystore "+certStore.toString(), e); ks = null; }
    
    return aliasList;
  }

  private void printError(final String errString, final Throwable exception)
  {
    // One column of three 20-pixel rows; the "0,0" to "0,2" strings name column and row cells for
    // the three links.
    setLayout(new TableLayout(new double [][] {{TableLayout.PREFERRED}, {20,20,20}}));
    
    add(new HyperlinkLabel(I18n.getInstance().getI18n("iss.login.cert.error.click"),new AbstractAction() { 
     public void actionPerformed(ActionEvent e) 
     {
       ErrorDialog.showError(getRootPane().getParent(), I18n.getInstance().getI18n("iss.login.cert.error.title"),errString, exception, null);
     }}), "0,0");
    
    if (winContext != null) {
        // Opens the console options at the authentication configuration form.
        add(new HyperlinkLabel(I18n.getInstance().getI18n("iss.login.cert.error.options"), new ConsoleOptionsAction(winContext, AuthenticationConfigForm.class)), "0,1");
        add(new HyperlinkLabel(I18n.getInstance().getI18n("iss.login.cert.error.refresh"), new AbstractAction() { 
          public void actionPerformed(ActionEvent e) 
          {
            // Rereads the settings, rebuilds this panel, then revalidates and repaints the
            // enclosing dialog so the new layout shows.
            refreshPropertiesFromConfig(winContext);
            
            createPanel();
            invalidate();

            // refresh the dialog
            Container dialog = getRootPane().getParent();
            dialog.validate();
            dialog.repaint();
          }
        }), "0,2");
    }
    
    error = true;
  }
  
  
  /** @return true if we are using certificate and PIN authentication */
  private boolean isUsingPIN()
  {
    return usingPIN;
  }
  
  private boolean isPKCS11()
  {
    return CertStore.pkcs11 == certStore;
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    if (error) return;
    cardPIN.setEnabled(enabled);
    pinOkButton.setEnabled(enabled);
    // The combo is enabled only when both the caller and enableCertSelector allow it.
    certSelector.setEnabled(enabled && enableCertSelector);
  }
  
  public void setChallenge(Serializable challenge) {
    // Not used
  }
  
  
  /**
   * Ensures that the user has selected an alias, which was found in the card
   * @return True if verified, false if not
   */
  public boolean verify() {
       // True only after a load found keys and one is marked as chosen.
       if ( keyAliases != null && keyAliases.size() > 0 && keySelected )
         return true;
       else
         return false;
     }
     
   /**
    * Attempts to load a PKCS11 compliant smart card
    */
   private static class PKCS11Interface
   {
     private Provider pkcs11Provider = null;
     
     /**
      * @param filename the pkcs11 shared library to load
      * @param name the human readable name to call this library
      */
     public void loadSmartCardProvider(String filename, String name) throws Exception
     {
       // Cleared first so a failed load leaves getKeystore throwing IllegalStateException; the
       // provider is built from a two-line config, "library = " plus the file and "name = " plus
       // the name.
       pkcs11Provider = null;

       // Remove this provider if it already exists
       Security.removeProvider("IBMPKCS11Impl-"+name);
       
       // Load the config
       BufferedReader configInput = new BufferedReader(new StringReader("library = "+filename+'\n'+"name = "+name));
       
       // Finally, create and add the provider
       pkcs11Provider = new IBMPKCS11Impl(configInput);
       Security.addProvider(pkcs11Provider);
     }
     
     /** @return the currently loaded smart card keystore */
     public KeyStore getKeystore() throws KeyStoreException
     {
       // Requires an earlier successful loadSmartCardProvider.
       if ( pkcs11Provider == null ) throw new IllegalStateException();
       
       // The keystore comes back unloaded; getKeyAliases calls load on it before reading aliases.
       KeyStore ks = KeyStore.getInstance("PKCS11IMPLKS", pkcs11Provider);
        return ks;
     }
   }
}
