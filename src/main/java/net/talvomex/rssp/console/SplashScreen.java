package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.UIManager;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

public class SplashScreen extends JWindow implements MouseListener, ActionListener, FocusListener
{
  JPanel mainPanel;
  JPanel infoPanel;
  
  public SplashScreen(Frame frameParent, int x, int y)
  {
    super(frameParent);
    init(frameParent, true);
    setPosition(x,y);
  }

  /**
   * Used for the About view: no parent frame, no version row and no positioning.
   */
  protected SplashScreen()
  {
    super((Frame)null);
    init(null, false);
  }
  
  public static JPanel getAboutScreen(JPanel extrainfo) {
    SplashScreen splash = new SplashScreen();
    splash.addAboutPanel(extrainfo);
    return splash.getPanel();
  }

  /**
   * If any needed image is missing, init returns before building anything, so mainPanel and
   * infoPanel stay null. The version image is needed only when showVersion is true.
   */
  protected void init(Frame frameParent, boolean showVersion)
  {
     getContentPane().setLayout(new BorderLayout());

     ImageIcon splashTop = ImageManager.getInstance().getImage("splash_top.png");
     ImageIcon splashEast = ImageManager.getInstance().getImage("splash_east.png");
     ImageIcon splashJava = ImageManager.getInstance().getImage("splash_java.png");
     ImageIcon splashName = ImageManager.getInstance().getImage("splash_name.png");
     ImageIcon splashVersion = ImageManager.getInstance().getImage("splash_version.png");

    if (splashTop == null || splashEast == null || splashJava == null ||
        splashName == null ||
       (showVersion && splashVersion == null))
      return;

    // Set up the east panel for the east and java images.
    double[][] eastLayout =
    {
	  { splashEast.getIconWidth() } , // (H) column sizes
	  { splashEast.getIconHeight(), TableLayout.FILL, splashJava.getIconHeight(), 10} // (V) row sizes
   	};

   	// Rows are the east image height, a filling gap, the Java image height and a 10-pixel bottom
   	// margin, so the Java image sits near the bottom at any panel height.
   	JPanel eastPanel = new JPanel();
   	eastPanel.setLayout(new TableLayout(eastLayout));

   	// add each component to table cell (c, r)
   	eastPanel.add(new JLabel(splashEast),"0,0");
   	// leave row 1 empty
   	eastPanel.add(new JLabel(splashJava),"0,2");
    eastPanel.setBackground(Color.white);

    // Put the information panel and east panel together.
    double[][] bottomLayout =
    {
      { TableLayout.FILL, splashEast.getIconWidth() } , // (H) column sizes
      { TableLayout.PREFERRED } // (V) row sizes
    };
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new TableLayout(bottomLayout));
    // The information column gets the top image width minus the east image width, so the two
    // columns together match the top image: 500 and 120 give 380.
    bottomPanel.add(getInformationPanel(splashTop.getIconWidth() - splashEast.getIconWidth(), showVersion), "0,0");
    bottomPanel.add(eastPanel,"1,0");

    // Set up the main panel.
    double[][] mainLayout =
    {
      { splashTop.getIconWidth() } , // (H) column sizes
      { splashTop.getIconHeight(), TableLayout.PREFERRED } // (V) row sizes
    };
    mainPanel = new JPanel();
    mainPanel.setLayout(new TableLayout(mainLayout));
    mainPanel.add(new JLabel(splashTop),"0,0");
    mainPanel.add(bottomPanel,"0,1");
    mainPanel.setBorder(BorderFactory.createLineBorder(Color.black));

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent event)
      {
        close();
      }
    });

    // Listening on the parent frame lets a click on the main window dismiss the splash too.
    if (frameParent != null)
    {
      frameParent.addMouseListener(this);
    }

    addMouseListener(this);
    // With no parent frame, focusLost pulls focus back, so the window keeps getting the key
    // presses that close it.
    if (frameParent == null)
    {
      addFocusListener(this);
    }
  }

  protected JPanel getInformationPanel(int width, boolean isSplash)
  {
    int leftMargin = 15;
    double[][] infoPanelLayout =
    {
      { leftMargin, TableLayout.FILL } , // (H) column sizes
      { 3, 32, (isSplash) ? 26 : 0 , 11, TableLayout.PREFERRED, 20, TableLayout.PREFERRED } // (V) row sizes
    };
    infoPanel = new JPanel();
    infoPanel.setLayout(new TableLayout(infoPanelLayout));

    String copyrightmessage = getStaticDate();

    JLabel productName = new JLabel(ImageManager.getInstance().getImage("splash_name.png"));
    productName.setHorizontalAlignment(JLabel.LEFT);
    String version = AppControllerVersion.getVersion();
	// A build that is not a valid version shows the localized development-build text instead of
	// the version string.
	if(!AppControllerVersion.isValidVersion())
		version = I18n.getInstance().getI18n("HelpAbout.DevBuild");

    JLabel productVersion = null;
    if (isSplash)
    {
      productVersion = new JLabel(version, ImageManager.getInstance().getImage("splash_version.png"),
          JLabel.LEFT);
      productVersion.setFont(new Font("SansSerif", Font.BOLD, 12));
    }

    JTextArea copyrightArea = new JTextArea(copyrightmessage);
    copyrightArea.setFont(new Font("SansSerif", Font.PLAIN, 10));

    // East Asian locales get a larger font size.
    Locale[] localeList = new Locale[]
    {
      Locale.CHINA,
      Locale.CHINESE,
      Locale.JAPAN,
      Locale.JAPANESE,
      Locale.KOREA,
      Locale.KOREAN,
      Locale.SIMPLIFIED_CHINESE,
      Locale.TAIWAN,
      Locale.TRADITIONAL_CHINESE
    };

    // Only an exact match with the default locale raises the font from 10 to 12 points. A locale
    // outside the list, such as Chinese for Hong Kong, keeps 10.
    for (Locale i:localeList)
    {
      if (Locale.getDefault().equals(i))
      {
        copyrightArea.setFont(new Font("SansSerif", Font.PLAIN, 12));
        break;
      }
    }

    copyrightArea.setFocusable(false);
    copyrightArea.setSelectionColor(Color.white);
    copyrightArea.setLineWrap(true);
    copyrightArea.setWrapStyleWord(true);
    copyrightArea.setBackground(Color.white);
    copyrightArea.setForeground(new Color(64,64,64));
    if (isSplash)
    {
      copyrightArea.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    // The text area covers much of the window, so it needs its own listener for a click on it to
    // close the splash.
    copyrightArea.addMouseListener(this);
    // The width is the column width less the left margin: 380 gives 365.
    copyrightArea.setSize(new Dimension(width - leftMargin, 30));
    
    infoPanel.add(productName,"1,1");
    if (isSplash)
    {
      infoPanel.add(productVersion,"1,2");
    }
    infoPanel.add(copyrightArea,"1,4");
    infoPanel.setBackground(Color.white);
    return infoPanel;
  }

  /**
   * Fills the splash message with the current calendar year, where getStaticDate uses the year
   * held in the resources.
   */
  protected String getDynamicDate()
  {
    Object[] date = { "" + new GregorianCalendar().get(GregorianCalendar.YEAR) };
    return I18nCommon.SPLASH_MESSAGE.getString(date);
  }
  
  protected String getStaticDate()
  {
    Object[] date = { I18nCommon.COPYRIGHT_YEAR.getString() };
    return I18nCommon.SPLASH_MESSAGE.getString(date);
  }

  /**
   * Centres the window on the screen that contains (x, y), or on the first screen if none does,
   * and sizes it to the main panel's preferred size. A 1920 by 1080 display and a 500 by 300 panel
   * give (710, 390).
   */
  private void setPosition(int x, int y)
  {
    int w = mainPanel.getPreferredSize().width;
    int h = mainPanel.getPreferredSize().height;
    
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] devs = ge.getScreenDevices();
    Rectangle displayBounds = pointFallsInBounds(x,y,devs);
    double w1 = displayBounds.getWidth();
    double h1 = displayBounds.getHeight();
    
    if ( displayBounds.getX() < 0.0 )
      w1 = displayBounds.getX();
    if ( displayBounds.getY() < 0.0 )
      h1 = displayBounds.getY();

    int xImage = new Double((w1 - w) / 2).intValue();
    int yImage = new Double((h1 - h) / 2).intValue();
    setLocation(xImage,yImage);
    setBounds(new Double(xImage).intValue(),new Double(yImage).intValue(),w,h);
  }
  
  private Rectangle pointFallsInBounds(int x, int y, GraphicsDevice[] devices)
  {
    for(int i = 0; i < devices.length; i++)
    {
      GraphicsDevice device = devices[i];
      Rectangle bounds = device.getDefaultConfiguration().getBounds();
      if(bounds.contains(x,y))
        return bounds;
    }
    return devices[0].getDefaultConfiguration().getBounds();
  }

  public void mousePressed(MouseEvent event)
  {
    close();
  }

  public void mouseReleased(MouseEvent mouseEvent)
  {
    close();
  }

  public void mouseEntered(MouseEvent mouseEvent)
  {}

  public void mouseExited(MouseEvent mouseEvent)
  {}

  public void mouseClicked(MouseEvent mouseEvent)
  {}

  private void close()
  {
    setVisible( false );     // hide splash screen
    dispose();               // dispose its system resources
  }

  public void actionPerformed(ActionEvent event)
  {
    close();
  }

  public void focusGained(FocusEvent focusEvent)
  {}

  public void focusLost(FocusEvent focusEvent)
  {
    requestFocus();
  }
  
  public JPanel getPanel()
  {
    return mainPanel;
  }
  
  public void addAboutPanel(JPanel aboutPanel)
  {
    infoPanel.add(aboutPanel,"1,6");
  }

  public static void main(String[] args) throws Exception
  {
    // Standalone launch that shows the splash with a wait cursor on the display containing (0, 0).
    UIManager.setLookAndFeel("net.java.plaf.windows.WindowsLookAndFeel");

    SplashScreen splashScreen = new SplashScreen(null, 0, 0);
    Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    splashScreen.setCursor(waitCursor);
    splashScreen.setVisible(true);
  }
}
