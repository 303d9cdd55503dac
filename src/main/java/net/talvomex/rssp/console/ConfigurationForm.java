package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JPanel;

import net.talvomex.gui.ComboDataModel;
import net.talvomex.gui.TitledPanel;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.config.FilterViewComboBox;

import org.apache.log4j.Logger;

/**
 * The skeleton of a configuration form that is returned by a config factory
 * 
 */
public abstract class ConfigurationForm extends JPanel
{
    /**
     * Base panel for a settings page: a title bar showing the form's name above a main panel that
     * subclasses fill.
     */
    private static final Logger log = Logger.getLogger(ConfigurationForm.class);
    Icon icon;
    TitledPanel header;
    JPanel main;
    
    protected AppContext context;
    
    public ConfigurationForm(AppContext context, String aName, Icon aIcon)
    {
        this.context = context;
        setName(aName);
        icon = aIcon;
        // setName must come before init, because the title bar is built from getName().
        init();
    }

    private void init()
    {
        setLayout(new BorderLayout(5,5));
        header = TitledPanel.createDefaultTitleBar(getName());
        main = new JPanel();

        add(header, BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
    }

    protected JPanel getMainPanel()
    {
        return main;
    }

    public Icon getIcon()
    {
        return icon;
    }

    /**
     * Load the form from the configuration
     */
    public abstract void loadFromConfiguration();
    
    /**
     * Save Configuration
     */
    public abstract void saveToConfiguration();
    
    /**
     *  This method is to create a "Default View" filter combobox.
     *  @param viewDirectoryPath is the configuration path that the combobox will
     *  use to load views in a directory. 
     *  @param defaultViewConfigPath is the configuration
     *  path used for saving the combobox selection used to go between screens on login.
     *  
     */
    protected FilterViewComboBox createDefaultViewComboBox(String viewDirectoryPath, String defaultViewConfigPath)
    {
        // The saved default-view name falls back to "factory-defaults.xml" when nothing has been
        // configured.
        FilterViewComboBox defaultView = 
            new FilterViewComboBox(getViewDirectory(viewDirectoryPath), 
                   context.getConfig( defaultViewConfigPath, "factory-defaults.xml"));
        return defaultView;
    }
    /**
     * Creates the TitledSeperator for a Default View selection.
     */
    protected TitledSeperator createDefaultViewSeperator(String viewName){
        TitledSeperator defaultViewSep = new TitledSeperator(I18n.getInstance().
            getI18n(viewName));
        return defaultViewSep;
    }
    
    /**
     * Selects the default view saved in user configuration
     * if its file exists.
     */
    protected void loadDefaultView(FilterViewComboBox defaultView)
    {
        ComboDataModel model = (ComboDataModel)defaultView.getModel();
        File viewFile = new File(defaultView.getViewDirectory(), 
          defaultView.getDefaultViewName());
        // The directory is checked before the selection is made; a saved view whose file is gone
        // is left unselected.
        defaultView.check(defaultView.getViewDirectory());
        if (viewFile.exists()){
            model.setSelectedItem(viewFile);
        }
    }
    
    protected void saveDefaultView(String defaultViewConfigPath, 
           FilterViewComboBox defaultView)
    {
        context.setConfig(defaultViewConfigPath, defaultView.getViewName());
    }
    
    /**
     * Gets the view directory used by combo boxes for rendering saved filters
     */
    private File getViewDirectory(String viewDirectoryPath)
    {
        File home = context.getConsoleDirectory();
        // With a null path the console home directory is used, and the error is logged with a
        // stack trace.
        if(viewDirectoryPath == null){
            Exception e = new Exception ("No directory path was supplied, returning console home directory instead.");
            log.error(e.getMessage(),e);
            return home;
        }
        return new File(home, viewDirectoryPath);
    }
}
