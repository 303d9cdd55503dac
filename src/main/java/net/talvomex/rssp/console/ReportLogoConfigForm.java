/*
 * Lets a user pick a site, preview that site's stored report logo, and replace it with an image
 * file chosen on disk or with a configured default file. Selecting a site fetches the logo through
 * the site's CommandBroker and decodes it into the shared image field, which the preview panel
 * paints. An import scales oversized images down to 240x96 when the user accepts, rejects images
 * above 1000 pixels on either side, and sets isDirty. Pending changes are written back as PNG
 * bytes when another site is chosen and the user confirms, or when saveToConfiguration runs. Two
 * report-viewer checkboxes and the last browsed directory are kept in the console configuration.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.JLabelArea;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Provide ability to set logo in reports.
 */
public class ReportLogoConfigForm extends ConfigurationForm implements ItemListener, ActionListener
{

  /**
   * Item 0 is a localized placeholder string; every other item is a SiteMemento for a site that
   * passed both the permission and the authentication check when the form was built.
   */
  private JComboBox siteComboBox;
  private JTextField fileNameField;        
  private JButton editButton;
  private JButton resetButton;        
  /**
   * Bound to imgPanel; loadData registers each decoded image under ID 0 and waits on that ID
   * before reading its size.
   */
  private MediaTracker mediaTracker;
  private LogoImagePanel imgPanel;
  /**
   * Image painted by the preview and encoded to PNG on save; null after clearImagePropertyValues
   * or before any logo has loaded.
   */
  private BufferedImage image;
  /**
   * Name stored with the logo on save; comes from the server record or from an import with its
   * directory part stripped.
   */
  private String fileName;
  /**
   * Set only after an import succeeds; cleared by a successful save, or by the prompt on deselect
   * whatever the user answers.
   */
  private boolean isDirty; 
  /**
   * Starting folder for the file chooser; read from and written back to configuration, and updated
   * in memory after each approved choice.
   */
  String lastSelectedDirectoryPath = ""; 
    
  private JCheckBox promptBeforeCloseCheckBox;
  private JCheckBox displayReportInConsole;
  
  private final static double SMALL_VERTICAL_SPACER = 5;
  private final static double VERTICAL_SPACER = 10;
  private final static double HORIZONTAL_SPACER = 5;
  
  private JTextField widthField;
  private JTextField heightField;
  
  /**
   * Target size in pixels: images within both bounds are used as they are, and larger ones are
   * offered scaling down to these bounds.
   */
  private static int REQUIRED_WIDTH = 240; 
  private static int REQUIRED_HEIGHT = 96; 
  /**
   * Images wider or taller than these limits are refused without offering to scale.
   */
  private static int MAX_SCALABLE_WIDTH = 1000;
  private static int MAX_SCALABLE_HEIGHT = 1000;
  
  private static Logger logger = Logger.getLogger(ReportLogoConfigForm.class);
  
  public ReportLogoConfigForm(final AppContext context, final String name, final Icon icon)
  {
    // init must run before loadFromConfiguration, because that method sets the checkboxes that
    // init creates.
    super(context, name, icon);
    init();
    loadFromConfiguration();
    
    // Swing keeps focus on the form while verify returns false, so the user cannot leave it in the
    // dirty-without-image state.
    setInputVerifier(new InputVerifier() {
      public boolean verify(JComponent input)
      {
        return verifySelection();
      }
    });    
  }

  /**
   * False only when an import has marked the form dirty but no image is held; every other state
   * passes.
   */
  private boolean verifySelection() { 
    if (isDirty) {
      return image != null;
    } else {
    return true;
    }
  }
    
  public void loadFromConfiguration()
  {     
    lastSelectedDirectoryPath = context.getConfig("/iss/console/reporting/logo/@directory");
    
    // Both viewer flags default to "true" when unset; Boolean.parseBoolean turns any value other
    // than a case-insensitive "true" into false.
    boolean promptBeforeClose = Boolean.parseBoolean(context.getConfig("/iss/console/reporting/viewer/@promptBeforeClose", "true"));
    promptBeforeCloseCheckBox.setSelected(promptBeforeClose);
         
    boolean displayInConsole = Boolean.parseBoolean(context.getConfig("/iss/console/reporting/viewer/@displayInConsole", "true"));
    displayReportInConsole.setSelected(displayInConsole);
  }

  public void saveToConfiguration()
  {         
    // The directory is saved first, then any pending logo for the selected site, then the checkbox
    // states.
    context.setConfig("/iss/console/reporting/logo/@directory", lastSelectedDirectoryPath); 
                 
    saveReportLogoConfiguration();

    context.setConfig("/iss/console/reporting/viewer/@promptBeforeClose", Boolean.toString(promptBeforeCloseCheckBox.isSelected()));
    context.setConfig("/iss/console/reporting/viewer/@displayInConsole", Boolean.toString(displayReportInConsole.isSelected()));         
  }

  private void init()
  { 
      
    JPanel mainPanel = getMainPanel();
             
    // Components go in the even rows 0 to 12, with spacer rows between them; row 12 is FILL, so
    // the preview scroll pane takes the leftover height.
    double[][] sizes = {
      { TableLayout.FILL }, // Columns
      { TableLayout.PREFERRED, SMALL_VERTICAL_SPACER, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, VERTICAL_SPACER, TableLayout.PREFERRED, VERTICAL_SPACER, TableLayout.PREFERRED, VERTICAL_SPACER, TableLayout.PREFERRED, VERTICAL_SPACER, TableLayout.FILL, VERTICAL_SPACER, TableLayout.PREFERRED}}; // Rows
        
    mainPanel.setLayout(new TableLayout(sizes));            
    promptBeforeCloseCheckBox = new JCheckBox(I18n.getInstance().getI18n("iss.config.reportLogo.saveReportBeforeClosing"));
    mainPanel.add(promptBeforeCloseCheckBox, "0,0");        

    displayReportInConsole = new JCheckBox(I18n.getInstance().getI18n("iss.config.reportLogo.displayReportInConsole"));
    mainPanel.add(displayReportInConsole, "0,2");
                         
    TitledSeperator  imagePropertiesTitle = new TitledSeperator(I18n.getInstance().getI18n("iss.config.reportLogo.image.properties"));
    mainPanel.add(imagePropertiesTitle , "0,4");
            
    JLabelArea usageText = new JLabelArea(I18n.getInstance().getI18n("iss.config.reportLogo.usage"));
    mainPanel.add(usageText, "0,6");
        
    siteComboBox = new JComboBox(new Object[] {I18n.getInstance().getI18n("iss.config.reportLogo.selectASite")});
    // The list is filtered once here, so a site that gains permission or authentication later only
    // appears after the form is rebuilt.
    for ( SiteMemento siteMemento : getAllSites() )
    {
      boolean enable = isPermissionGranted(siteMemento) && isSiteAuthenticated(siteMemento);        
      if (enable) {
        siteComboBox.addItem(siteMemento);    
      }                                 
    }
      
    // The listener is attached after filling the list, so the addItem calls above do not reach
    // itemStateChanged.
    siteComboBox.addItemListener(this);            
    mainPanel.add(siteComboBox, "0,8");
        
    JPanel fileNamePanel = createFileNamePanel();  
    mainPanel.add(fileNamePanel, "0,10");
        
    JPanel previewPanel = createPreviewPanel();
    mainPanel.add(new BorderlessScrollPane(previewPanel), "0,12");
            
    // The placeholder leaves no site selected, so both buttons start disabled; itemStateChanged
    // enables them per site.
    siteComboBox.setSelectedIndex(0);
    //by default disable the editButton until user select a site   
    editButton.setEnabled(false);
    resetButton.setEnabled(false);
  }
    
  /**
   * Creates editButton and resetButton, which init disables and itemStateChanged toggles, so it
   * must run before either of them.
   */
  public JPanel createFileNamePanel() {
    
    double[][] sizes = { 
        { TableLayout.PREFERRED, HORIZONTAL_SPACER, TableLayout.FILL, HORIZONTAL_SPACER, TableLayout.PREFERRED, HORIZONTAL_SPACER, TableLayout.PREFERRED},  // Columns
        { TableLayout.PREFERRED }, // Rows
    };
    JPanel panel = new JPanel(new TableLayout(sizes));
        
    fileNameField = new JTextField(30);
    fileNameField.setEditable(false);
        
    panel.add(new JLabel(I18n.getInstance().getI18n("iss.config.reportLogo.fileName")), "0,0");
    panel.add(fileNameField, "2,0");
        
    editButton = new JButton(I18n.getInstance().getI18n("iss.config.reportLogo.editButton.label"));
    editButton.addActionListener(this);
    panel.add(editButton, "4,0");
        
    resetButton = new JButton(I18n.getInstance().getI18n("iss.config.reportLogo.resetButton.label"));
    resetButton.setToolTipText(I18n.getInstance().getI18n("iss.config.reportLogo.resetButton.tooltip"));
    resetButton.addActionListener(this);        
    panel.add(resetButton, "6,0");
        
    return panel;
  }
    
  /**
   * Creates imgPanel and mediaTracker; loadData uses the tracker, so this must run before any logo
   * is loaded.
   */
  public JPanel createPreviewPanel() {
        
    double[][] sizes = { 
        { VERTICAL_SPACER, TableLayout.FILL, VERTICAL_SPACER },  // Columns
        { VERTICAL_SPACER, TableLayout.FILL, SMALL_VERTICAL_SPACER, TableLayout.PREFERRED }, // Rows
    };
    JPanel panel = new JPanel(new TableLayout(sizes));
        
    imgPanel = new LogoImagePanel();        
    mediaTracker = new MediaTracker(imgPanel);        
    panel.add(imgPanel, "1, 1");
                
    JPanel imgPropertiesPanel = createPropertiesPanel();        
    panel.add(imgPropertiesPanel, "1,3");                                        
        
    panel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n("iss.config.reportLogo.preview.title")));
    return panel;
  }
    
  /**
   * Width and height fields are read-only and filled only by setImagePropertyValues from the
   * decoded image.
   */
  private JPanel createPropertiesPanel() {        
    
    double[][] sizes = { 
        { TableLayout.FILL },  // Columns
        { TableLayout.PREFERRED, SMALL_VERTICAL_SPACER, TableLayout.PREFERRED }, // Rows
    };
    JPanel panel = new JPanel(new TableLayout(sizes));

    TitledSeperator  imagePropertiesTitle = new TitledSeperator(I18n.getInstance().getI18n("iss.config.reportLogo.properties.title"));
    panel.add(imagePropertiesTitle , "0, 0");                
    
    double[][] sizes1 = { 
        {TableLayout.PREFERRED, HORIZONTAL_SPACER, TableLayout.PREFERRED, HORIZONTAL_SPACER, TableLayout.PREFERRED},  // Columns
        { TableLayout.FILL, VERTICAL_SPACER, TableLayout.FILL, VERTICAL_SPACER, TableLayout.PREFERRED }, // Rows
    };
    JPanel subPanel = new JPanel(new TableLayout(sizes1));
    
    widthField = new JTextField(4);
    widthField.setEditable(false);
    
    subPanel.add(new JLabel(I18n.getInstance().getI18n("iss.config.reportLogo.width.title")), "0,0");    
    subPanel.add(widthField, "2,0");
    
    heightField = new JTextField(4);
    heightField.setEditable(false);
    subPanel.add(new JLabel(I18n.getInstance().getI18n("iss.config.reportLogo.width.unit")), "4,0");
    
                
    subPanel.add(new JLabel(I18n.getInstance().getI18n("iss.config.reportLogo.height.title")), "0,2");
    subPanel.add(heightField, "2,2");
    subPanel.add(new JLabel(I18n.getInstance().getI18n("iss.config.reportLogo.height.unit")), "4,2");    
    
    panel.add(subPanel, "0,2");
    
    return panel;
  }

  // ActionListener 
  public void actionPerformed(ActionEvent e) {
    // Edit always opens the chooser; Reset imports the configured default file directly when it is
    // set and exists, and otherwise falls back to the chooser.
    if (e.getSource() == editButton) {  
      chooseFileAction();              
    } else if (e.getSource() == resetButton) { 
      String defaultImageFileName = context.getConfig("/iss/console/reporting/logo/@defaultFile");
      if (logger.isDebugEnabled()) logger.debug("defaultImageFileName = " + defaultImageFileName);
      
      if ( !StringUtil.isNullOrEmpty(defaultImageFileName) ) {
        File home = context.getConsoleDirectory();
        // The default name is resolved against the console directory, e.g. a value of logo.png
        // becomes logo.png inside that directory.
        File defaultFile = new File(home, defaultImageFileName);        
        if ( defaultFile.exists() ) { 
          logger.debug("Absolute path = " + defaultFile.getAbsolutePath());
          startImportLogoTask(defaultFile.getAbsolutePath());          
        } else {
          chooseFileAction();
        }
      } else {
        chooseFileAction();  
      } 
    }              
  }
    
  // ItemListener 
  public void itemStateChanged(ItemEvent e) {
    // SELECTED clears the preview first, so a site with no stored logo shows empty fields instead
    // of the previous site's image.
    JComboBox cb = (JComboBox)e.getSource();
    if (e.getStateChange() == ItemEvent.SELECTED) {      
      if (cb.getSelectedIndex() == 0) {
        clearImagePropertyValues(); 
        editButton.setEnabled(false);
        resetButton.setEnabled(false);
      } else {        
        clearImagePropertyValues();
        SiteMemento siteMemento = (SiteMemento) cb.getSelectedItem();        
        updateImage(siteMemento);    
        // Permission is checked again at selection time; a ServiceException here counts as not
        // granted and leaves both buttons disabled.
        if (isPermissionGranted(siteMemento)) {
          editButton.setEnabled(true);
          resetButton.setEnabled(true);
        } else {
          editButton.setEnabled(false);
          resetButton.setEnabled(false);   
        }        
      }
            
    } else if (e.getStateChange() == ItemEvent.DESELECTED) {        
      // The placeholder is a String, so leaving it has no pending logo to offer.
      if (!(e.getItem() instanceof SiteMemento)) {
        return;
      }
      SiteMemento siteMemento = (SiteMemento) e.getItem();
      
      if (isDirty) {    
        int result = JOptionPaneMultiLine.showConfirmDialog(getTopLevelAncestor(), I18n.getInstance().getI18n("iss.config.reportLogo.image.save"));                    
        if (result == JOptionPane.OK_OPTION) {                   
          saveReportLogoConfiguration(siteMemento); 
        }    
        // Cleared whatever the answer and whether or not the save worked, so the next site starts
        // with no pending change.
        isDirty = false;
      }                    
    }
  }   
  
  /**
   * Starts in the remembered directory, or in the JVM working directory when none is known;
   * directories stay visible so the user can navigate.
   */
  private void chooseFileAction() {
    JFileChooser fileChooser;
    if (!StringUtil.isNullOrEmpty(lastSelectedDirectoryPath)) {
      fileChooser = new JFileChooser(lastSelectedDirectoryPath);      
    } else {
      fileChooser = new JFileChooser(System.getProperty("user.dir"));
    }
    
    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    fileChooser.setFileFilter(new ImageFileFilter());
    // Removing the accept-all filter leaves only ImageFileFilter, so only folders and jpeg, jpg,
    // png and bmp files are listed.
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.setDialogTitle(I18n.getInstance().getI18n("iss.config.reportLogo.browse.title"));           
    
    int result = fileChooser.showOpenDialog(this);
    if (result == JFileChooser.APPROVE_OPTION) {
      final String fileName = fileChooser.getSelectedFile().getAbsolutePath();     
      // Kept only in memory here; saveToConfiguration writes it to configuration.
      lastSelectedDirectoryPath = fileChooser.getSelectedFile().getParent();
      startImportLogoTask(fileName);      
    } 
  }
  
  /**
   * importLogo shows dialogs and changes Swing components, so it runs on the event dispatch
   * thread, directly when already there and otherwise queued with invokeLater.
   */
  private void startImportLogoTask( final String fileName ) {
    Runnable runner = new Runnable()
    {
      public void run()
      {
        importLogo(fileName);
        repaint();
      }
    };

    if (SwingUtilities.isEventDispatchThread())
    {
      runner.run();
    }
    else
    {
      SwingUtilities.invokeLater(runner);
    }  
  }
    
  //Assign image data with byte[] data    
  private void loadData(byte[] imageData, String fileName) {
    // A null array leaves the current image, file name and fields as they were.
    if (imageData == null) {
      return;
    }
        
    try {              
      // ImageIO decodes the whole image from memory; the MediaTracker wait then runs before the
      // width and height are read for display.
      image = ImageIO.read(new ByteArrayInputStream(imageData)); 
      this.fileName = fileName;         
      mediaTracker.addImage(image, 0);
      try {
        mediaTracker.waitForID(0);        
      } catch (InterruptedException e) {
        context.showError(this, e);
      }
      setImagePropertyValues(image.getWidth(null), image.getHeight(null), fileName);    
    } catch (IOException e) {
      context.showError(ReportLogoConfigForm.this, e);
    }
    // Revalidates after success or error so the layout reflects the updated fields and preview.
    revalidate();
  }    
    
  private boolean isSiteAuthenticated( SiteMemento siteMemento )
  {
    return context.getAppBusinessModel().getSite(siteMemento).isAuthenticated();
  }    
    
  /**
   * Service failures are logged and count as no permission, which hides the site in init and
   * disables its buttons on selection.
   */
  private boolean isPermissionGranted(SiteMemento siteMemento)
  {
    try
    {      
      return context.getAppBusinessModel().isPermissionGrantedGlobal(siteMemento, PermissionUtil.ALL_ACCESS);
    }
    catch (ServiceException e)
    {
      Logger.getLogger(getClass()).error( "Service exception while attempting to read manage health permissions", e);        
      return false;
    }            
  }   
    
  private List<SiteMemento> getAllSites() {   
    return context.getAppBusinessModel().getSiteList();
  }
    
  protected void saveReportLogoConfiguration() {
    // With the placeholder selected there is no site to save to, so any pending import stays
    // pending.
    if (siteComboBox.getSelectedIndex() == 0) { 
      return;
    }
    
    SiteMemento siteMemento = (SiteMemento) siteComboBox.getSelectedItem();    
    saveReportLogoConfiguration(siteMemento);    
  }
      
  protected void saveReportLogoConfiguration(SiteMemento siteMemento) {
    // Nothing is sent unless an import is pending; isDirty is cleared only after updateBinaryData
    // returns, so any error shown below leaves it set.
    if (isDirty) { 
      try {   
        CommandBroker broker = (CommandBroker) context.getAppBusinessModel().getRemoteObject(CommandBroker.class,siteMemento);        
        if( broker == null ) {
          throw new ServiceException(new LocalizedMessage("iss.notification.config.broker.error"));
        }              
        // The image is encoded from the in-memory copy, so the stored bytes always match the
        // preview.
        byte[] imageData = getImageByteArray(image);
                
        List binaryDataList = broker.getBinaryDataByType(BinaryDataConstants.LOGO_IMAGE_FILE, null, Boolean.TRUE);        
        // The first returned logo record is updated in place with the new content and file name
        // instead of a new record being created.
        BinaryData binaryData = (BinaryData) binaryDataList.get(0);
        binaryData.setContent(imageData);
        binaryData.setFileName(fileName);                   
        broker.updateBinaryData(binaryData);
        isDirty = false;
      } catch (RemoteSiteException e) { 
        context.showError( ReportLogoConfigForm.this, e );         
      } catch (ServiceException e) {        
        context.showError( ReportLogoConfigForm.this, e );         
      } catch ( IOException e ) {
        context.showError( ReportLogoConfigForm.this, e );        
      }                                     
    }
  }
    
  // Returns image as byte array in PNG format   
  private byte[] getImageByteArray(BufferedImage image) throws IOException {
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    // Always PNG, so imported JPEG or BMP files are stored as PNG bytes under their original file
    // name.
    ImageIO.write(image, "PNG", outStream); 
    return outStream.toByteArray();
  }       
   
  private void updateImage( SiteMemento siteMemento ) {    
    try {
      // A missing broker becomes a ServiceException so it is reported through the same showError
      // path as remote failures.
      CommandBroker broker = (CommandBroker) context.getAppBusinessModel().getRemoteObject(CommandBroker.class,siteMemento);
      if( broker == null ) {
        throw new ServiceException( new LocalizedMessage("iss.notification.config.broker.error"));
      }      
      List daoList = broker.getBinaryDataByType(BinaryDataConstants.LOGO_IMAGE_FILE, new Date(0), Boolean.FALSE);        
      // A null or empty result leaves the preview as the caller cleared it, with empty property
      // fields.
      if (daoList != null && daoList.size() > 0) {
        BinaryData dao = (BinaryData)daoList.get(0);             
        loadData(dao.getContent(), dao.getFileName());        
      }
    } catch ( RemoteSiteException e ) {
      context.showError( ReportLogoConfigForm.this, e );
    } catch ( ServiceException e ) {
      context.showError( ReportLogoConfigForm.this, e );
    }
  }         
  
  /*
   * Import logo from a jpeg/jpg/png/bmp file format 
   *  
   */
  private boolean importLogo(String fileName) {
        
    try {      
      if ( logger.isDebugEnabled() ) {
        logger.debug("ImportLogo method file name = " + fileName);        
      }    
      
      // ImageIO.read returns null when no installed reader accepts the file; turning that into an
      // IOException routes it to the same import error dialog.
      BufferedImage newImage = ImageIO.read(new File(fileName));
      if (newImage == null) {
        throw new IOException("Unsupported image format: " + fileName);
      }
      BufferedImage transformedImage = null;
      
      int width = newImage.getWidth();
      int height = newImage.getHeight();
            
      //If the image exceeds the required size (240,96) pixels then offer to scale it down 
      if (width <= REQUIRED_WIDTH && height <= REQUIRED_HEIGHT) {
        // E.g. 200x90 fits both bounds and is used unchanged.
        transformedImage = newImage;
      } else { //prompt to scale image 
        // E.g. 1200x400 is refused because its width exceeds 1000, while 800x300 goes on to the
        // scale-down prompt.
        if (width > MAX_SCALABLE_WIDTH || height > MAX_SCALABLE_HEIGHT) {                     
          String message = I18n.getInstance().getI18n("iss.config.reportLogo.imageSize.error"); 
                    
          displayMessage(MessageFormat.format(message, width, height, REQUIRED_WIDTH, REQUIRED_HEIGHT) , I18n.getInstance().getI18n("iss.config.reportLogo.imageSize.error.title"));
          return false;
        }             
        
        String message = I18n.getInstance().getI18n("iss.config.reportLogo.imageSize.scaledown.message");
        int option = JOptionPaneMultiLine.showConfirmDialog(this, MessageFormat.format(message, width, height, REQUIRED_WIDTH, REQUIRED_HEIGHT) , 
            I18n.getInstance().getI18n("iss.config.reportLogo.imageSize.scaledown.title"), 
            JOptionPane.OK_CANCEL_OPTION);
        
        if (option == JOptionPane.OK_OPTION) {
          transformedImage = scaleDownImage(newImage);
        } else {
          return false;
        }        
      }      
      // The stored name drops the directory part, and the image goes through PNG encoding and
      // decoding, so the preview shows exactly what a save will send.
      this.fileName = removePathElementsFromFileName(fileName);      
      loadData(getImageByteArray(transformedImage), this.fileName);         
      // Set only after loadData returns; a cancelled prompt or an IOException leaves the form's
      // dirty state as it was.
      isDirty = true;
      
      newImage = null;
      transformedImage = null;
      
    } catch (IOException e) {
      logger.error("IOException while attempting to read image file", e);
      String message = I18n.getInstance().getI18n("iss.config.reportLogo.fileImport.error") + ": " + e.getMessage(); 
      displayMessage(message, I18n.getInstance().getI18n("iss.config.reportLogo.fileImport.error"));           
      return false;
    }    
    return true;
  }
       
  private void setImagePropertyValues(int width, int height, String fileName) {
    widthField.setText(String.valueOf(width));
    heightField.setText(String.valueOf(height));
    fileNameField.setText(fileName);
  }
  
  /**
   * Splits on the platform separator, e.g. a path ending in logos then a.png gives a.png; a string
   * that ends with the separator gives an empty name.
   */
  private String removePathElementsFromFileName(String fileName) {
    if (fileName == null) {
      return null;
    }
    int lastIndex = fileName.lastIndexOf(File.separator);
    if (lastIndex >= 0 && lastIndex < fileName.length()) {
      return fileName.substring(lastIndex + 1);
    }
    return fileName;
  }
    
  /**
   * Dropping image empties the preview on the next repaint; isDirty is not touched here.
   */
  private void clearImagePropertyValues() {
    widthField.setText("");
    heightField.setText("");
    fileNameField.setText("");
    image = null;
    imgPanel.repaint();
    revalidate();
  }
    
  /*
   * Scale down image in two stages
   * Stage1 - check dimension and scale down it repeatedly until its satisfy our requirements or sizes become small than required
   * Stage2 - draw and scale an image using Graphics2D
   * 
   */
  
  private BufferedImage scaleDownImage(BufferedImage newImage) {
    // Each pass halves every dimension still above its bound, clamps it to the bound, and redraws
    // from the previous pass, e.g. 1000x400 gives 500x200, then 250x100, then 240x96.
    BufferedImage tmpImage;
    BufferedImage scaledImage = newImage;

    int w = newImage.getWidth();
    int h = newImage.getHeight();
    
    //decrease width and height repeatedly if any of them is larger than required width and height   
    while (w > REQUIRED_WIDTH || h > REQUIRED_HEIGHT) {
        
      // Width and height are clamped on their own, so the aspect ratio can change, e.g. 800x50
      // ends at 240x50 because the height never exceeds 96.
      if (w > REQUIRED_WIDTH) {
        w = w / 2;
        if (w < REQUIRED_WIDTH) {
            w = REQUIRED_WIDTH;
        } 
      }
            
      if (h > REQUIRED_HEIGHT) {
        h = h / 2 ;
        if (h < REQUIRED_HEIGHT) {
            h = REQUIRED_HEIGHT;
        } 
      }      
      
      // Only the device configuration is taken from the source image's graphics, so the new image
      // is created compatible with it and the context is disposed straight away.
      Graphics2D gin = (Graphics2D) newImage.getGraphics();
      GraphicsConfiguration gc = gin.getDeviceConfiguration();
      gin.dispose();
      // With BITMASK transparency every pixel of the new image is either fully opaque or fully
      // transparent.
      tmpImage = gc.createCompatibleImage(w, h, Transparency.BITMASK);
      Graphics2D g2 = tmpImage.createGraphics();
      
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);          
      // Draws the previous pass stretched to the new size, so large images shrink in several
      // steps.
      g2.drawImage(scaledImage, 0, 0, w, h, null);
      g2.dispose();      
      scaledImage = tmpImage;
      
    }        
    return scaledImage;        
  }
    
  private void displayMessage(String message, String title) {
    // Every message shown through this helper uses the error icon.
    JOptionPaneMultiLine.showMessageDialog(ReportLogoConfigForm.this, message, title, JOptionPane.ERROR_MESSAGE);
  }
    
  /*
   * File filter for (jpeg, jpg, png, bmp) file format   
   */
  static class ImageFileFilter extends FileFilter
  {
    /**
     * Extensions are stored lower case and compared with the lower-cased suffix that getExtension
     * returns.
     */
    public final static String JPEG = "jpeg";
    public final static String JPG = "jpg";
    public final static String PNG = "png";
    public final static String BMP = "bmp";

    List<String> extensionList = new ArrayList<String>();
        
    public ImageFileFilter() {
      String[] formats = { JPEG, JPG, PNG, BMP };
      for (String format : formats) {
        extensionList.add(format);
      }
    }

    /**
     * Returns the text after the last dot in lower case, e.g. Logo.PNG gives png; a name with no
     * dot, only a leading dot or a trailing dot gives null.
     */
    public static String getExtension(File f)
    {
      String ext = null;
      String s = f.getName();
      int i = s.lastIndexOf('.');

      if (i > 0 && i < s.length() - 1)
      {
        ext = s.substring(i + 1).toLowerCase();
      }
      return ext;
    }

    public boolean accept(File f)
    {
      // Directories always pass so the chooser can navigate into them.
      if (f.isDirectory())
      {
            return true;
      }
      String extension = getExtension(f);
      return extension != null && extensionList.contains(extension);
    }

    public String getDescription()
    {
      return I18n.getInstance().getI18n("iss.config.reportLogo.image.fileDescriptionText");
    }
  }
   
    
  /**
   * Paints the form's current image at the top-left corner at its own size without scaling, and
   * paints only the background while the image is null.
   */
  class LogoImagePanel extends JPanel
  {   
    @Override
    public void paintComponent( Graphics graphics )
    {
      Graphics2D g2D = ( Graphics2D )graphics;
      super.paintComponent( g2D );         
      if ( image != null ) {              
          g2D.drawImage(image, 0, 0, null);          
      }
            
    }
  }  
}
