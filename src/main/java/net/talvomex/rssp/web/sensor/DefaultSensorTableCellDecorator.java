package net.talvomex.rssp.web.sensor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.web.beans.RenderableTableData;

import org.apache.taglibs.display.ColumnDecorator;

/**
 * Base class for decorating sensor columns. This class handles the
 * boldface of names shared amongst elements in the table.
 */
public class DefaultSensorTableCellDecorator extends ColumnDecorator {
    public static final String PRE_BOLD = "<B>";
    public static final String POST_BOLD = "</B>";

    /**
     * If it's a Date, format it in the session's time zone. Direct descendants
     * are rendered bold when recursion is on. Anything else is rendered as its
     * string form.
     */
    public String decorate(Object o) {
        // Null input yields null rather than an empty cell.
        if(o == null) return null;
        if(o instanceof RenderableTableData) {
            RenderableTableData td = (RenderableTableData) o;
            // Dates are checked before the generic bold rule so that they are formatted before any
            // bolding.
            if(td.getRenderable() instanceof Date) {
                Date date = (Date) td.getRenderable();
                ResourceBundle webBundle = ResourceManager.getInstance().getWeb();
                String dateFormat = webBundle.getString("analysis.dateformat.table");
                // A new formatter is built per call because SimpleDateFormat is not thread-safe
                // and the pattern comes from the web bundle.
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                sdf.setTimeZone(getTimeZone());
                if(td.isDirectDescendant() && td.isRecursionOn()) {
                    return bold(sdf.format(date));
                }else {
                    return sdf.format(date);
                }
            }
            if(td.isDirectDescendant() && td.isRecursionOn()) {
                return bold(o.toString());
            }
        }
        // Non-table values and table values that are not bolded fall back to their string form.
        return o.toString();
    }

    public String bold(String s) {
        return PRE_BOLD + s.toString() + POST_BOLD;
    }

    /**
     * Copies the icon into the web app's images directory when that path resolves. Returns the img
     * markup for callers to append to, even when iconName is null.
     */
    protected StringBuffer fetchAndWriteIcon(String iconName) {
        if(iconName != null) {
            // getRealPath returns null when the web app is not expanded on disk, and then nothing
            // is saved.
            String imageDir = getPageContext().getServletContext().getRealPath("images");
            if(iconName != null && imageDir != null) {
                String imageOutPath = imageDir + File.separator + iconName;
                ImageManager.getInstance().saveToFile(iconName, imageOutPath);
            }
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("<img src=\"images/");
        buffer.append(iconName);
        buffer.append("\" alt=\""+iconName+"\" border=\"0\">");
        buffer.append("</a>&nbsp;");
        return buffer;
    }

    /** Will get the timezone of current session. */
    private TimeZone getTimeZone() {
        String timeZoneInSession = (String)getPageContext().getSession().getAttribute("timeZone");
        return TimeZone.getTimeZone(timeZoneInSession);
    }
}
