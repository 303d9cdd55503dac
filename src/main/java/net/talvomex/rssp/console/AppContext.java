/*
 * Declares the console application's shared services: string configuration with defaults and
 * bounded ints, a separate internal configuration with the same shape, window tracking and
 * activation, content controller factories, error dialogs and access to the
 * AppBusinessModelContext. The declarations fix no call order between methods.
 */
package net.talvomex.rssp.console;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.config.ConfigElement;
import net.talvomex.rssp.console.config.SiteConfig;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;

public interface AppContext
{
    public String getConfig(String aKey);
    public String getConfig(String aKey, String aDefault);
    /**
     * Takes the same four parameters as getInternalConfigPropertyInt, so both configuration stores
     * are read through matching signatures.
     */
    public int getConfigPropertyInt(String property, int defaultValue, int lowerLimit, int upperLimit);
    public String getHelpTopic(String aKey);
    public void newWindow();
    public void windowClosed(WindowController aWindow);
    public boolean shouldShutdown();
    public void shutdown();
    /**
     * Takes a TabContext along with the site, whereas AppBusinessModelContext.disconnect takes
     * only the SiteMemento.
     */
    public void disconnect(SiteMemento host, TabContext requesterContext);
    public void setConfig(String key, String value);
    public ConfigElement loadConfigElement(ConfigElement config);
    public String getInternalConfig(String key);
    public String getInternalConfig(String key, String defaultValue);
    public int getInternalConfigPropertyInt(String property, int defaultValue, int lowerLimit, int upperLimit);
    public ConfigElement loadInternalConfigElement(ConfigElement config);
    public void setConfigObject(String key, ConfigElement configElement);
    
    public AppBusinessModelContext getAppBusinessModel();

    public void setActiveWindow(WindowController windowContext);
    public WindowController getActiveWindowController();
    public WindowController getLastActiveWindowController();
    public Integer getActiveWindowIndex();
    public void deactivateActiveWindow(WindowController window);
    public ClassLoader getAppClassLoader();
    /**
     * getFactoryMap returns a raw Map and getContentControllerFactories a raw Collection, so
     * callers cast their elements. getContentControllerFactory takes a String type.
     */
    public Map getFactoryMap();
    public ContentControllerFactory getContentControllerFactory(String type);
    public Collection getContentControllerFactories();
    public ContentController navigateToExistingTab(NavigationObject anObject);
    public void onMessage(SiteMemento siteMemento, IssMessage message);
    /**
     * Takes a boxed Integer id, not the Group or int of the business model's getGroupPath
     * overloads.
     */
    public String getGroupPath(SiteMemento siteMemento, Integer agentGroupId);
    public SiteConfig loadSiteConfig(SiteMemento anHost);
    public File getConsoleDirectory();

    public void showError(Component comp, String title, String msg, Throwable t);
       
    /**
     * Takes the same four parameters as the longer showError overload.
     */
    public void showHtmlError(Component comp, String title, String message, Throwable t);

    public void showError(Component comp, Throwable t);
    public void saveProperties();
    /**
     * Starts the inactivity period anew, as after user input.
     */
    public void resetInactivityTimer();
    /**
     * Returns a raw List, so callers cast its elements.
     */
    public List getWindowControllers();

}
