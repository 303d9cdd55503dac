/*
 * Hosts the CPE policy editor panel as an applet for editing advanced filters. The constructor and
 * doStart apply the Plastic XP look and feel with a single grey palette. init reads the time zone
 * and status-jar parameters. doStart lays out the panel, sets the divider, preselects the filter
 * named by the page and loads status icons from the jar. Saving polls the panel on a background
 * thread until the policy is no longer dirty, then calls the page's JavaScript to reload the
 * analysis. Failures in the lifecycle methods are logged instead of propagating to the applet
 * host.
 */
package net.talvomex.rssp.web.applet;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.ExperienceBlue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import net.talvomex.cpe.CpeApplet;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.JavascriptUtils;
import net.talvomex.cpe.UrlUtilities;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.cpe.CpeTreeCellRenderer;
import net.talvomex.rssp.utils.gui.StatusFilterNameIconMap;

public class AdvancedFilterEditorApplet extends CpeApplet
{
    /**
     * Prefix of tree paths for policy members; fixPath puts it in front of the filter name.
     */
    private static final String PATH_PREFIX = ".policy.";
    
    private Logger trace = Logger.getLogger("AdvancedFilterEditorApplet");
    /**
     * Location of the status-icon jar, taken from the vulnStatus parameter; when the page omits
     * it, it stays null and initStatusFilterNameIconMap loads nothing.
     */
    String vulnStatusPath;
    
    /**
     * Set in doStart to the applet's content pane before the panel is added.
     */
    private Container contentPane;

    /**
     * Applies the look and feel before any component exists; a failure only prints the trace, and
     * updateLookAndFeel still installs the colours.
     */
    public AdvancedFilterEditorApplet()
    {
        try
        {
            PlasticXPLookAndFeel.setPlasticTheme(new ExperienceBlue());
            UIManager.setLookAndFeel("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        updateLookAndFeel();
    }

    public void init()
    {
        try
        {
            super.init();
            // The timeZone parameter becomes the JVM-wide default for all later date handling; an
            // unrecognised ID gives GMT.
            String timeZone = getParameter("timeZone");
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
            I18n.setRunningInApplet(true);
            vulnStatusPath = getParameter("vulnStatus");
        }
        catch (Throwable t) // NOPMD
        {
            // Catches Throwable so that any init failure is logged instead of reaching the applet
            // host.
            trace.log(Level.SEVERE, "Advenced Applet init() failed.", t);
        }
    }

    public void start()
    {
        try
        {
            super.start();
        }
        catch (Throwable t) // NOPMD
        {
            trace.log(Level.SEVERE,"Advanced Applet start() failed.", t);
        }
    }

    public void doStart()
    {
        try
        {
            // The superclass start-up runs first; the look and feel is then applied again so the
            // components it created pick up the grey palette.
            super.doStart();
            updateLookAndFeel();
    
            CpePanel cpePanel = getCpePanel();
            cpePanel.setAutoscrolls(true);
            
            contentPane = getContentPane();
            // Under BoxLayout the BorderLayout constraints have no effect, so the panel and the
            // two 10-pixel struts stack vertically in the order they are added.
            contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
            contentPane.add(cpePanel, BorderLayout.CENTER);
            contentPane.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
            contentPane.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
    
            cpePanel.setTreeCellRenderer(new CpeTreeCellRenderer());
            // Hiding the root shows the top-level members directly.
            cpePanel.getTree().setRootVisible(false);
    
            String selectedFilterName = getParameter("filterName");
            trace.log(Level.FINE, "selectedFilterName = " + selectedFilterName);
    
            setSplitterPositions(cpePanel);
    
            // Only a non-empty filterName selects a node; otherwise the tree keeps its default
            // selection.
            if (selectedFilterName != null && selectedFilterName.length() > 0)
            {
                // For example, "High Risk" becomes ".policy.High_Risk".
                String path = fixPath(selectedFilterName);
                trace.log(Level.FINE, "path = " + path);
                cpePanel.getTree().setSelectedNode(path);
            }
            
            initStatusFilterNameIconMap();
        }
        catch (Throwable t) // NOPMD
        {
            trace.log(Level.SEVERE, "Advanced Applet doStart() failed.", t);
        }
    }

    /**
     * Adds the policy prefix to the member of the tree to select,
     * and replaces spaces with underscores
     */
    private String fixPath(String selectedFilterName)
    {
        // A null name is returned unchanged.
        if (selectedFilterName != null)
        {
            selectedFilterName = PATH_PREFIX + selectedFilterName.replace(' ', '_');
        }
        return selectedFilterName;
    }
    
    public void savePolicy()
    {
        super.savePolicy();
        
        // Polls every 250 ms on a separate thread so savePolicy returns at once. When the panel
        // reports the policy is no longer dirty, the page's reloadAnalysis function is called once
        // and the thread ends; while the flag stays set, polling continues.
        Runnable run = new Runnable() {
            public void run()
            {
                while (true) {
                    if (!getCpePanel().isPolicyDirty()) {
                        JavascriptUtils.callJavascriptMethod(
                                AdvancedFilterEditorApplet.this, "reloadAnalysis", null);
                        return;
                    }
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace(); // NOPMD
                    }
                }
            }
        };
        
        Thread t = new Thread(run);
        t.start();
    }
    
    private void setSplitterPositions(CpePanel panel)
    {
        // Acts only when the panel holds exactly two split panes; with any other count, no divider
        // is moved.
        Collection splitters = SwingUtils.getComponentsOfType(panel, JSplitPane.class);
        if (splitters.size() != 2) return;
        
        Iterator iter = splitters.iterator();
        JSplitPane splitPane = (JSplitPane)iter.next();
        // Each pane is passed to setSplitDividerLocation, which changes only horizontal splits.
        setSplitDividerLocation(splitPane);
        
        splitPane = (JSplitPane)iter.next();
        setSplitDividerLocation(splitPane);
    }

    private void setSplitDividerLocation(JSplitPane splitPane) 
    {
        if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
        {
        	// Puts the divider 120 pixels from the left edge.
        	splitPane.setDividerLocation(120);
        }
    }
    
    /**
     * Passes session expiry to the page's sessionTimedOut JavaScript function.
     */
    public void sessionTimedOut()
	{
		trace.log(Level.FINE, "AdvancedFilterEditorApplet.sessionTimedOut");
		JavascriptUtils.callJavascriptMethod(this, "sessionTimedOut", null);
	}

	private void updateLookAndFeel()
    {
        try
        {
            PlasticXPLookAndFeel.setPlasticTheme(new ExperienceBlue());
            UIManager.setLookAndFeel("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
        }
        catch (Exception e)
        {
            e.printStackTrace(); // NOPMD
        }

        // Puts one grey, #EEEEEE, into these UIDefaults keys so backgrounds, tracks and borders
        // match; they must be set before updateComponentTreeUI for existing components to use
        // them.
        Color color = Color.decode("#EEEEEE");
        UIDefaults defaults = UIManager.getDefaults();
        defaults.put("TabbedPane.selected", color);
        defaults.put("DesktopIcon.background", color);
        defaults.put("menu", color);
        defaults.put("windowBorder", color);
        defaults.put("InternalFrame.borderColor", color);
        defaults.put("ScrollBar.track", color);
        defaults.put("PasswordField.inactiveBackground", color);
        defaults.put("ProgressBar.background", color);
        defaults.put("FormattedTextField.inactiveBackground", color);
        defaults.put("ToolTip.backgroundInactive", color);
        defaults.put("ScrollBar.foreground", color);
        defaults.put("PopupMenu.background", color);
        defaults.put("control", color);
        defaults.put("inactiveCaption", color);
        defaults.put("RadioButton.background", color);
        defaults.put("Menu.background", color);
        defaults.put("Label.background", color);
        defaults.put("Viewport.background", color);
        defaults.put("TabbedPane.tabAreaBackground", color);
        defaults.put("Spinner.foreground", color);
        defaults.put("SplitPane.background", color);
        defaults.put("ToolBar.floatingBackground", color);
        defaults.put("ToolBar.dockingBackground", color);
        defaults.put("ComboBox.buttonBackground", color);
        defaults.put("ComboBox.disabledBackground", color);
        defaults.put("OptionPane.background", color);
        defaults.put("ColorChooser.swatchesDefaultRecentColor", color);
        defaults.put("TableHeader.background", color);
        defaults.put("CheckBox.background", color);
        defaults.put("Panel.background", color);
        defaults.put("ScrollBar.background", color);
        defaults.put("ScrollPane.background", color);
        defaults.put("scrollbar", color);
        defaults.put("MenuBar.background", color);
        defaults.put("Button.background", color);
        defaults.put("ToolBar.background", color);
        defaults.put("InternalFrame.inactiveTitleBackground", color);
        defaults.put("ProgressBar.selectionForeground", color);
        defaults.put("TextField.inactiveBackground", color);
        defaults.put("Slider.background", color);
        defaults.put("Spinner.background", color);
        defaults.put("ColorChooser.background", color);
        defaults.put("ToggleButton.background", color);
        defaults.put("ComboBox.background", color);
        defaults.put("TabbedPane.light", color);
        defaults.put("Table.gridColor", color);

        // Reinstalls the UI delegates on the whole applet hierarchy so components that were
        // already built take the new look and colours.
        SwingUtilities.updateComponentTreeUI(this);
    }
    
    private void initStatusFilterNameIconMap()
	{
    	// Loads only while no StatusFilterNameIconMap instance exists; once one is set, later
    	// calls do nothing.
    	if(StatusFilterNameIconMap.getInstance()==null)
    	{
    		//jar file not provided in applet, no need to pass it to Status icon loader	
			if(null ==vulnStatusPath)
				return;
    		
	    	try
	    	{
	    		// The second argument is the error key handed to UrlUtilities for a bad path.
	    		URL vulnStatusJar = UrlUtilities.stringToUrl(vulnStatusPath, "CMLRepository.BadPath");
				URL[] urls = {vulnStatusJar};
				// This loader, reading from the same jar, is passed to the icon map together with
				// the opened JarFile.
				URLClassLoader loader = new URLClassLoader(urls);
				JarURLConnection con = (JarURLConnection)vulnStatusJar.openConnection();
				// Lets the JarFile be reused from the connection cache.
				con.setUseCaches(true);
				
				JarFile jarFile=con.getJarFile();
				StatusFilterNameIconMap.setAppletInstance(jarFile, loader);
				
	    	} catch (MalformedURLException e)
	    	{
	    		// Each failure is logged and leaves the icon map unset, so a later call tries
	    		// again.
	    		trace.log(Level.SEVERE, "Advanced Applet initStatusFilterNameIconMap() failed.", e);
	    	} catch (IOException e)
	    	{
	    		trace.log(Level.SEVERE, "Advanced Applet initStatusFilterNameIconMap() failed.", e);
			} catch (ResourceLoadingException e) 
			{
				trace.log(Level.SEVERE, "Advanced Applet initStatusFilterNameIconMap() failed.", e);
			}
		}
	}
	
}
