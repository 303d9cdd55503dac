package net.talvomex.cpe.view;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import net.talvomex.cpe.I18n;

/**
 * Helpers of the browser panels.
 */
public final class BrowserUtils {

    private static final Logger logger = Logger.getLogger(BrowserUtils.class.getName());

    private BrowserUtils() {
    }

    /**
     * Tells the user that the browser could not show a page.
     */
    public static void showBrowserLaunchException(Component parent, Exception e) {
        logger.log(Level.WARNING, "browser failure", e);
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(parent, I18n.get("GUI", "Browser.Failed", new Object[]{String.valueOf(e.getMessage())}),
                    I18n.get("GUI", "Browser.Failed.Title"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
