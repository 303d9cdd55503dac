/*
 * Turns a sensor status value into a bold, localized label for a display-tag column. decorate
 * takes the value's string form and compares it case-insensitively with a fixed set of English
 * status names. A match is replaced with the text under the matching agent.Status key of the
 * application bundle for the request's locale. Values that match no name pass through unchanged,
 * and every non-null result is wrapped in bold tags.
 */
package net.talvomex.rssp.web.sensor;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.taglibs.display.ColumnDecorator;

/**
 * responsible for formatting a single column of data
 *
 */
public class SensorTableCellDecorator extends ColumnDecorator {
    public static final String PRE_BOLD = "<B>";
    public static final String POST_BOLD = "</B>";

    /**
     * Translates a sensor status into the browser's locale and renders it
     * bold.
     */
    public String decorate(Object o) {
        // Null stays null, so an empty cell gets no bold tags.
        if(o == null) return null;

        // Any object is accepted and matched by its toString text.
        String value = o.toString();

        // Defaults to the untranslated value; for an unlisted status such as Rebooting, the result
        // is <B>Rebooting</B>.
        String temp = value;

        // Internationalize strings that may be shown to user:
        Locale browserLocal = getPageContext().getRequest().getLocale();
        // Looks the bundle up on each call for the request's locale; ResourceBundle caches bundles
        // it has already loaded.
        ResourceBundle rb =
            ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources",
                    browserLocal);

        // equalsIgnoreCase compares the whole string, so names that overlap do not collide: Active
        // with Errors never matches Active, and Unknown Product Type never matches Unknown.
        if (value.equalsIgnoreCase("Unknown")) {
            temp = rb.getString("agent.Status.Unknown");
        }else if (value.equalsIgnoreCase("Active")) {
            temp = rb.getString("agent.Status.Active");
        }else if (value.equalsIgnoreCase("Not Managed")) {
            temp = rb.getString("agent.Status.NotManaged");
        }else if (value.equalsIgnoreCase("Stopped")) {
            temp = rb.getString("agent.Status.Stopped");
        }else if (value.equalsIgnoreCase("Unused")) {
            temp = rb.getString("agent.Status.Unused");
        }else if (value.equalsIgnoreCase("Not Responding")) {
            temp = rb.getString("agent.Status.NotResponding");
        }else if (value.equalsIgnoreCase("Available")) {
            temp = rb.getString("agent.Status.Available");
        }else if (value.equalsIgnoreCase("Scanning")) {
            temp = rb.getString("agent.Status.Scanning");
        }else if (value.equalsIgnoreCase("Upgrading")) {
            temp = rb.getString("agent.Status.Upgrading");
        }else if (value.equalsIgnoreCase("Initializing")) {
            temp = rb.getString("agent.Status.Initializing");
        }else if (value.equalsIgnoreCase("Paused")) {
            temp = rb.getString("agent.Status.Paused");
        }else if (value.equalsIgnoreCase("Updating")) {
            temp = rb.getString("agent.Status.Updating");
        }else if (value.equalsIgnoreCase("Starting")) {
            temp = rb.getString("agent.Status.Starting");
        }else if (value.equalsIgnoreCase("Stopping")) {
            temp = rb.getString("agent.Status.Stopping");
        }else if (value.equalsIgnoreCase("Pausing")) {
            temp = rb.getString("agent.Status.Pausing");
        }else if (value.equalsIgnoreCase("Resuming")) {
            temp = rb.getString("agent.Status.Resuming");
        }else if (value.equalsIgnoreCase("Applying Policy File")) {
            // Key names do not always follow the status text, as here and for the XPU install
            // states, which map to Launching keys.
            temp = rb.getString("agent.Status.ApplyingPolicy");
        }else if (value.equalsIgnoreCase("Applying Response File")) {
            temp = rb.getString("agent.Status.ApplyingResponseFile");
        }else if (value.equalsIgnoreCase("Applying Property File")) {
            temp = rb.getString("agent.Status.ApplyingPropertyFile");
        }else if (value.equalsIgnoreCase("Starting XPU Install")) {
            temp = rb.getString("agent.Status.LaunchingXPUInstall");
        }else if (value.equalsIgnoreCase("Starting XPU Uninstall")) {
            temp = rb.getString("agent.Status.LaunchingXPUUninstall");
        }else if (value.equalsIgnoreCase("Revoking Master Status")) {
            temp = rb.getString("agent.Status.RevokingMasterStatus");
        }else if (value.equalsIgnoreCase("Error")) {
            temp = rb.getString("agent.Status.Error");
        }else if (value.equalsIgnoreCase("Unknown Product Type")) {
            temp = rb.getString("agent.Status.UnknownProductType");
        }else if (value.equalsIgnoreCase("License Failure")) {
            temp = rb.getString("agent.Status.LicenseFailure");
        }else if (value.equalsIgnoreCase("Connecting")) {
            temp = rb.getString("agent.Status.Connecting");
        }else if (value.equalsIgnoreCase("Closed")) {
            temp = rb.getString("agent.Status.Closed");
        }else if (value.equalsIgnoreCase("Online")) {
            temp = rb.getString("agent.Status.Online");
        }else if (value.equalsIgnoreCase("Offline")) {
            temp = rb.getString("agent.Status.Offline");
        }else if (value.equalsIgnoreCase("Idle")) {
            temp = rb.getString("agent.Status.Idle");
        } else if (value.equalsIgnoreCase("Waiting")) {
            temp = rb.getString("agent.Status.Waiting");
        } else if (value.equalsIgnoreCase("Invalid Code")) {
            temp = rb.getString("agent.Status.InvalidCode");
        } else if (value.equalsIgnoreCase("Active with Errors")) {
            temp = rb.getString("agent.Status.ActiveWithErrors");
        }

        // Translated and untranslated text are bolded alike.
        return bold(temp);
    }

    /**
     * Wraps s in PRE_BOLD and POST_BOLD; a null s throws NullPointerException from toString.
     */
    public String bold(String s) {

        return PRE_BOLD + s.toString() + POST_BOLD;

    }
}
