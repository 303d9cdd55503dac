package net.talvomex.rssp.console.help;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.PropertiesBundle;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.PortableFont;

import org.apache.log4j.Logger;

/**
 * Class TipsDialog is a dialog that shows a tip of the day.  The text is
 * not editable, but it is internationalizable.  This class does not use
 * client.i18n, MessageBundle and the associated classes though the file can be
 * internationalized by putting the file on the classpath.  Properties are
 * loaded from TipsDialog property files (all the tips text strings are
 * separate unique properties).
 */
public class TipsDialog extends JDialog implements ActionListener {
    /**
     * Tips are read from keys "HelpTips.0", "HelpTips.1" and so on, numbered from zero.
     */
    private static final String HELP_TIP_PREFIX = "HelpTips.";  // NON-NLS

    /**
     * Compared against EdgeBorder's lift to decide which of the two edge lines is drawn lighter
     * and which darker.
     */
    private final int RAISED = 1;
    private final int LOWERED = 2;

    // The tip's content file is currently not configurable from config files, etc...
    private String tipsFilename ="/net/talvomex/rssp/i18n/HelpTipsContent.properties";  // NON-NLS
    private String headerText;
    private String closeText;
    private String nextText;
    private String showText;

    /**
     * Index of the next tip to show, not the last one shown. It is loaded from and saved to the
     * config so the sequence carries on across sessions.
     */
    private int tipNext = 0;
    private int imagePad = 2;
    private boolean tipShow = true;

    private Vector tips;

    private JButton next;
    private JButton close;
    private JCheckBox showBox;
    private JTextArea text;

    private static Logger trace = Logger.getLogger(TipsDialog.class);

    private WindowContext context;

    /**
     * Creates a new TipsDialog
     *
     * @param context
     */
    public TipsDialog(WindowContext context) {
        // The dialog is modal, and the main window must be a Frame or this cast throws.
        super((Frame)context.getMainWindow(), true);

        this.context = context;

        setResizable(false);
    }

    /**
     * Initializes all the dialog with widgets, etc...
     */
    protected void initDialog()
    {
        setTitle(I18n.getInstance().getI18n("ShowTipsDialog.Title"));
        setHeaderText(I18n.getInstance().getI18n("ShowTipsDialog.Header"));
        setCloseButtonText(I18nCommon.CLOSE.getString());
        setNextButtonText(I18nCommon.NEXT.getString());
        setStartupCheckboxText(I18n.getInstance().getI18n("ShowTipsDialog.Startup"));

        setImagePad(2);

        // The size is fixed and the dialog is centred on the screen. For a 1920x1080 screen, x =
        // (1920-425)/2 = 747 and y = (1080-280)/2 = 400.
        int w = 425;
        int h = 280;
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screen.width-w)/2;
        int y = (screen.height-h)/2;
        // WRITEME: Dialog should find the main frame and then have placed in relation to it
        setBounds(x, y, w, h);

        getContentPane().setLayout(new BorderLayout());

        // The list is rebuilt empty on every init, and readTipsFile fills it afterwards.
        tips = new Vector();

        JPanel imagePanel = new JPanel();
        imagePanel.setLayout(new BorderLayout());
        imagePanel.setBackground(Color.white);

        JPanel headerPanel = new JPanel();

        JLabel header = new JLabel();
        header.setBorder(new EmptyBorder(10,10,0,0));
        header.setFont(PortableFont.multiplySizeBy(1.5f));
        header.setText(getHeaderText());

        headerPanel.setLayout(new BorderLayout());
        // 5 is SwingConstants.SOUTH, so the etched line runs along the bottom of the header.
        headerPanel.setBorder(new EdgeBorder(5));
        // Under BorderLayout.NORTH only the preferred height of 46 takes effect; the width is
        // stretched.
        headerPanel.setPreferredSize(new Dimension(46, 46));
        headerPanel.add(header, BorderLayout.CENTER);

        text = new TipTextArea();
        // The read-only text takes the dialog's background so it does not look like an input
        // field.
        text.setBackground(getBackground());

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(headerPanel, BorderLayout.NORTH);
        centerPanel.add(text, BorderLayout.CENTER);

        JPanel tipsPanel = new JPanel();
        tipsPanel.setLayout(new BorderLayout());
        tipsPanel.setBorder(new CompoundBorder(
            new EmptyBorder(10,10,0,10),
            new BevelBorder(BevelBorder.LOWERED)));

        tipsPanel.add(centerPanel, BorderLayout.CENTER);
        tipsPanel.add(imagePanel, BorderLayout.WEST);

        // Layout the widgets
        getContentPane().add(tipsPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,10));
        next = new JButton();
        close = new JButton();
        next.setText(getNextButtonText());
        // The mnemonic is the first character of the localized label, so the label must be
        // non-null and non-empty or this throws.
        next.setMnemonic(new Integer(getNextButtonText().charAt(0)).intValue());
        close.setText(getCloseButtonText());
        close.setMnemonic(new Integer(getCloseButtonText().charAt(0)).intValue());

        buttonPanel.add(next);
        buttonPanel.add(close);

        JPanel showPanel = new JPanel();
        showBox = new JCheckBox();
        showBox.setText(getStartupCheckboxText());
        // Starts from the value that readProperties loaded.
        showBox.setSelected(getShow());

        showPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,10));
        showPanel.add(showBox);

        JPanel navPanel = new JPanel();
        navPanel.setLayout(new BorderLayout());
        navPanel.add(buttonPanel, BorderLayout.EAST);
        navPanel.add(showPanel, BorderLayout.WEST);

        getContentPane().add(navPanel, BorderLayout.SOUTH);

        // Closing from the title bar persists the state just as the Close button does.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent event)
            {
                closeAction();
            }
        });

        next.addActionListener(this);
        close.addActionListener(this);
        showBox.addActionListener(this);
    }

    /**
     * Determines the tip file.
     *
     * @return the tip content file name
     */
    public String getTipsFile()
    {
        return tipsFilename;
    }

    /**
     * Sets the dialog header label text.
     *
     * @param strText
     */
    public void setHeaderText(String strText)
    {
        headerText = strText;
    }

    /**
     * Gets the current header label text.
     *
     * @return the current header label text
     */
    public String getHeaderText()
    {
        return headerText;
    }

    /**
     * Sets the dialog close button text.
     *
     * @param buttonText
     */
    public void setCloseButtonText(String buttonText)
    {
        closeText = buttonText;
    }

    /**
     * Gets the current 'close' button text.
     *
     * @return the current 'close' button text
     */
    public String getCloseButtonText()
    {
        return closeText;
    }

    /**
     * Sets the dialog next button text.
     *
     * @param buttonText
     */
    public void setNextButtonText(String buttonText)
    {
        nextText = buttonText;
    }

    /**
     * Returns the current 'next' button text.
     *
     * @return the current 'next' button text
     */
    public String getNextButtonText()
    {
        return nextText;
    }

    /**
     * Sets the dialog show tips at startup text.
     *
     * @param startupText
     */
    public void setStartupCheckboxText(String startupText)
    {
        showText = startupText;
    }

    /**
     * Gets the dialog show tips at startup text.
     *
     * @return the dialog show tips at startup text
     */
    public String getStartupCheckboxText()
    {
        return showText;
    }

    /**
     * nextTip -- Displays the next tip of the day and increments the pointer
     */
    private void nextTip()
    {
        // With no tips loaded, the text stays blank and the index is left as it is.
        if (!tips.isEmpty())
        {
            getNext();
            // The stored index is used as is, so it must be below tips.size() or elementAt throws.
            text.setText((String)tips.elementAt(getNext()));
            increment();
        }
    }

    /**
     * Increments the current last displayed tip index.
     */
    private void increment()
    {
        // Wraps to the start. With 3 tips, index 2 becomes 3, which resets to 0.
        setNext(getNext() + 1);

        if (getNext() >= tips.size())
        {
             setNext(0);
        }
    }

    /**
     * Gets the last displayed tip index.
     *
     * @return the last displayed tip index
     */
    private int getNext()
    {
        return tipNext;
    }

    /**
     * Sets the last displayed tip index.
     *
     * @param next
     */
    private void setNext(int next)
    {
        tipNext = next;
    }

    /**
     * Sets whether the tips dialog will show automatically at startup.
     */
    public void setShow(boolean show)
    {
        tipShow = show;
    }

    /**
     * Gets whether the tips dialog is currently set to show automatically at startup.
     *
     * @return whether the tips dialog will show automatically at startup
     */
    public boolean getShow()
    {
        return tipShow;
    }

    /**
     * Sets the dialog image padding.
     *
     * @param padPixels
     */
    public void setImagePad(int padPixels)
    {
        imagePad = padPixels;
    }

    /**
     * Gets the dialog image padding.
     *
     * @return the dialog image padding
     */
    public int getImagePad()
    {
        return imagePad;
    }

    /**
     * startup -- Determines the last displayed tip and whether the Tip dialog will
     * show, then reads the tips file.
     *
     * If forceShowing is TRUE, then the dialog will show.  If the dialog was
     * marked not to show initially, then the dialog will still display if
     * forceShowing equals TRUE.
     *
     * @param forceShowing
     */
    public void startup(boolean forceShowing)
    {

        // Must run first, since it sets tipShow, which the check below reads.
        readProperties();
        if (getShow() || forceShowing)
        {
            // initDialog creates the tips list and text area that readTipsFile and nextTip use, so
            // it must come before them.
            initDialog();
            readTipsFile();
            nextTip();
            // Because the dialog is modal, this blocks until the dialog is hidden.
            setVisible(true);
        }
    }

    /**
     * Reads the tips dialog tips file. This class does not use client.i18n,
     * MessageBundle and the associated classes though the file is
     * internationalizable by putting the file on the classpath.  The
     * location is not available to ISSConsole configuration right now.
     */
    protected void readTipsFile()
    {
        try
        {
            PropertiesBundle propertiesBundle = new PropertiesBundle();
            // The leading slash makes this an absolute classpath path. If the file is missing, the
            // result is null, nothing is loaded and no error is logged.
            URL uFile = getClass().getResource(getTipsFile());
            if (uFile != null)
            {
                propertiesBundle.load(uFile.openStream());
                Set keys = propertiesBundle.keys();
                // Only "HelpTips.0" through "HelpTips.(n-1)" are tried, where n is the total key
                // count. A gap drops the tips past it: keys HelpTips.0 and HelpTips.2 give n = 2,
                // so only HelpTips.0 loads.
                int iIndex = keys.size();
                for (int i=0 ; i <iIndex ; i++)
                {
                    String strKey = HELP_TIP_PREFIX + i;
                    String strValue = propertiesBundle.getConfigProperty(strKey);
                    if (strValue !=null)
                    {
                        tips.add(strValue);
                    }
                }
            }
        }
        catch (ConfigBundleException e)
        {
            // A load failure is only logged, and the dialog still opens with whatever tips were
            // read.
            trace.error(e.toString());
            trace.error("Could not load tip contents properties file: " + getTipsFile());
        }
        catch (IOException e)
        {
            trace.error(e.toString());
            trace.error("Could not load tip contents properties file: " + getTipsFile());
        }
    }

    /**
     * Reads the tips dialog properties from the ISSConsole config. Missing or
     * empty values fall back to defaults.
     */
    public void readProperties()
    {
        String strNext = null;
        String strShow = null;

        // These properties remember what the most recently viewed Tip of the Day was.
        // They are stored in the config store like other preferences are.
        strNext = context.getAppContext().getConfig("/iss/console/help/tipofday/@next");
        strShow = context.getAppContext().getConfig("/iss/console/help/tipofday/@show");

        // A missing or empty value means start at tip 0 and show at startup.
        if (strNext == null || strNext.equals("")) strNext = "0";
        if (strShow == null || strShow.equals("")) strShow = "true";

        // Any text other than "true" (in any case) becomes false, and a non-numeric next value
        // throws NumberFormatException.
        tipShow = (new Boolean(strShow)).booleanValue();
        tipNext = (new Integer(strNext)).intValue();
    }

    /**
     * Writes the tips dialog properties to the ISSConsole config. Called when
     * the dialog is closed.
     */
    public void writeProperties()
    {
        // This reads the checkbox directly, so initDialog must have run first. It does, because
        // only closeAction calls this.
        String strShow = (new Boolean(showBox.isSelected())).toString();
        // Saves the index of the tip that would come next, so the following startup continues from
        // there.
        String strNext = (new Integer(tipNext)).toString();

        context.getAppContext().setConfig("/iss/console/help/tipofday/@next", strNext);
        context.getAppContext().setConfig("/iss/console/help/tipofday/@show", strShow);
    }

    /**
     * actionPerformed handles all of the event calls from the buttons
     */
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();

        if (source == close)
        {
            // Hiding the dialog lets the modal setVisible call in startup return.
            setVisible(false);
            closeAction();
        }
        if (source == next)
        {
            nextTip();
        }
        if (source == showBox)
        {
            setShow(showBox.isSelected());
        }
    }

    /**
     * The dialog close tasks are handled here.
     */
    private void closeAction()
    {
        writeProperties();
    }

    // Inside objects
    /**
     * TipTextArea is the main text component where all the Tip text is displayed.
     */
    private class TipTextArea extends JTextArea
    {
        private TipTextArea()
        {
            setFont(PortableFont.getFont());
            setBorder(new EmptyBorder(10,10,10,10));
            setWrapStyleWord(true);
            setEditable(false);
            setLineWrap(true);
        }
    }

    /**
     * EdgeBorder draws a two-line etched stroke along one edge of a component
     * (default is the top edge). The lift decides which of the two lines is
     * drawn in the lighter and which in the darker color.
     */
    private class EdgeBorder implements Border, SwingConstants
    {
        private int edge = NORTH;
        /**
         * Fixed at LOWERED, so the first line is drawn darker and the second lighter, which gives
         * a sunken groove.
         */
        private int lift = 2;

        private EdgeBorder(int edge) { this.edge = edge; }

        /**
         * Two pixels on the chosen edge hold the two one-pixel lines.
         */
        public Insets getBorderInsets(Component component)
        {
            switch (edge)
            {
                case EAST:
                    return new Insets(0,2,0,0);
                case SOUTH:
                    return new Insets(0,0,2,0);
                case WEST:
                    return new Insets(0,0,0,2);
                case NORTH:
                default:
                    return new Insets(2,0,0,0);
            }
        }

        public boolean isBorderOpaque()
        {
            return true;
        }

        public void paintBorder(Component component, Graphics g, int x, int y,
                            int w, int h)
        {
            if (lift == RAISED)
                g.setColor(component.getBackground().brighter());
            else
                g.setColor(component.getBackground().darker());

            // First line. The second switch draws its neighbour in the opposite shade.
            switch (edge) {
                case EAST:
                    g.drawLine(x+w-2,y,x+w-2,y+h); break;
                case SOUTH:
                    g.drawLine(x,y+h-2,w,y+h-2); break;
                case WEST:
                    g.drawLine(x+1,y,x+1,y+h); break;
                case NORTH:
                default:
                    g.drawLine(x,y,x+w,y);
            }

            if (lift == RAISED)
                g.setColor(component.getBackground().darker());
            else
                g.setColor(component.getBackground().brighter());

            switch (edge)
            {
                case EAST:
                    g.drawLine(x+w-1,y,x+w-1,y+h); break;
                case SOUTH:
                    g.drawLine(x,y+h-1,w,y+h-1); break;
                case WEST:
                    g.drawLine(x+1,y,x+1,y+h); break;
                case NORTH:
                default:
                    g.drawLine(x,y+1,x+w,y+1);
            }
        }
    }
}
