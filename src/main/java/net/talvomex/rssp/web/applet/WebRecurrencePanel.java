/*
 * Adapts the recurrence panel to run inside a browser applet. Text lookups go through a nested
 * singleton that loads the GUI, help and licence resource bundles once and returns the key itself
 * when an entry is missing. Messages go to the page's JavaScript through the stored applet instead
 * of a Swing dialog. The applet given at construction must be usable by JavascriptUtils whenever
 * displayMessage is called.
 */
package net.talvomex.rssp.web.applet;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.talvomex.cpe.CpeApplet;
import net.talvomex.cpe.JavascriptUtils;
import net.talvomex.rssp.console.command.RecurrencePanel;
import net.talvomex.rssp.entity.CommandSchedule;

public class WebRecurrencePanel extends RecurrencePanel
{
    /**
     * The applet that displayMessage passes to JavascriptUtils as the target of the page call.
     */
    private CpeApplet theApplet = null;
    
    
    public WebRecurrencePanel(CpeApplet theApplet, CommandSchedule aSchedule, 
            TimeZone timeZone)
    {
        // Passes an empty date format string to the four-argument constructor.
        this(theApplet, aSchedule, timeZone, "");
    }

    public WebRecurrencePanel(CpeApplet theApplet, CommandSchedule aSchedule, 
            TimeZone timeZone, String dateFormat)
    {
        super(aSchedule, timeZone, dateFormat);
        this.theApplet = theApplet;
    }
    
    /**
     * The lookup uses the shared I18nForApplet instance. An absent key comes back unchanged, and
     * both the key and the result are printed to standard output.
     */
    public String getI18nForKey(String key)
    {                
       System.out.println("getI18n for " + key);
        
       String value = I18nForApplet.getInstance().getI18n(key);
       
       System.out.println("value = " + value);
        
       return value;
    }

    /**
     * The parent and title are ignored. Only the message is sent, as the single element of the
     * argument array.
     */
    public void displayMessage(Component parent, String message, String title)
    {
        // the message is shown by the page's javascript, not by a dialog
        JavascriptUtils.callJavascriptMethod(theApplet, "displayMessage", new Object[]{message});
    }
    
    /**
     * Lookups on all three bundles catch MissingResourceException and return the key they were
     * given, so callers never get null from a missing entry.
     */
    static class I18nForApplet
    {
        /**
         * This field initializer runs before the constructor body, so the GUI bundle is loaded
         * before the help and EULA bundles.
         */
        ResourceBundle bundle = ResourceBundle.getBundle("net.talvomex.rssp.i18n.gui");
        ResourceBundle help;
        ResourceBundle eula;
        private static I18nForApplet instance;
    
        private I18nForApplet()
        {
            help = ResourceBundle.getBundle("net.talvomex.rssp.i18n.HelpMap");
            eula = ResourceBundle.getBundle("net.talvomex.rssp.i18n.eula");
        }
    
        /**
         * The instance is created on the first call and reused afterwards, so each bundle is
         * loaded only once.
         */
        static public I18nForApplet getInstance()
        {
            if (instance == null) {instance = new I18nForApplet();}
            return instance;
        }
    
        public String getI18n(String resourceName)
        {
            try
            {
                return bundle.getString(resourceName);
            }
            catch (MissingResourceException e)
            {
                return resourceName;
            }
        }
    

    
        /**
         * Returns true only when the GUI bundle has no entry for the name.
         */
        public boolean isKeyInvalid(String resourceName)
        {
             try
             {
                  bundle.getString(resourceName);
             }
             catch(MissingResourceException e)
             {
                  return true;
             }
            return false;
       }
    
    
        /**
         * With a value "Run {0} times" and objects {3}, the result is "Run 3 times". A missing key
         * is returned as is, without formatting.
         */
        public String getI18n(String resourceName, Object[] objects)
        {
            try
            {
                String value = bundle.getString(resourceName);
                return MessageFormat.format(value, objects);
            }
            catch (MissingResourceException e)
            {
                return resourceName;
            }
        }
    
        public String getHelpTopic(String key)
        {
            try
            {
                return help.getString(key);
            }
            catch (MissingResourceException e)
            {
                return key;
            }
        }
        
        /**
         * Always reads one fixed key from the EULA bundle. If the entry is absent, the key string
         * itself is returned.
         */
        public String getEula()
        {
            String key = "ManageLicensesDialog.LicenseAgreement.Agreement";
            
            try
            {
                return eula.getString(key);
            }
            catch (MissingResourceException e)
            {
                return key;
            }
        }

        /**
         * Unlike the two-argument getI18n, a missing key is still passed through MessageFormat,
         * because getI18n returns the key as the pattern.
         */
        public String format(String i18nKey, Object[] args)
        {
            return MessageFormat.format(getI18n(i18nKey), args);
        }
    

    }

    

}
