/*
 * Supplies each display-tag column's header by mapping the column's bean property to a key in the
 * application resource bundle. The bundle is loaded for the requesting browser's locale on every
 * call, and any property without a mapping gets an empty header.
 */
package net.talvomex.rssp.web.sensor;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;

import org.apache.taglibs.display.ColumnTag;

/**
 * Column tag whose header is looked up by its bean property and printed in
 * the browser's locale. Unknown properties get an empty header.
 */
public class SensorColumnTag extends ColumnTag {


    public String getTitle() {
        String property = getProperty(); // The bean property name
        ServletRequest request = this.pageContext.getRequest();
        // ServletRequest.getLocale uses the Accept-Language header and falls back to the server
        // default, so headers follow each browser.
        Locale browserLocal = request.getLocale();
        ResourceBundle rb =
            ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources",
                    browserLocal);

        // The match on property is exact and case-sensitive. Several keys differ from the property
        // name; for example, availableUpdate maps to sensorTableItem.availableXpu.
        if (property.equals("sensorType")) {
            // getString throws MissingResourceException if a key is absent from the bundle.
            return rb.getString("sensorTableItem.sensorType");
        }else if (property.equals("sensorName")) {
            return rb.getString("sensorTableItem.sensorName");
        }else if (property.equals("host")) {
            return rb.getString("sensorTableItem.host");
        }else if (property.equals("version")) {
            return rb.getString("sensorTableItem.version");
        }else if (property.equals("availableUpdate")) {
            return rb.getString("sensorTableItem.availableXpu");
        }else if (property.equals("status")) {
            return rb.getString("sensorTableItem.status");
        }else if (property.equals("policy")) {
            return rb.getString("sensorTableItem.policy");
        }else if (property.equals("response")) {
            return rb.getString("sensorTableItem.response");
        }else if (property.equals("lastContacted")) {
            return rb.getString("sensorTableItem.lastContact");
        } else if (property.equals("policyFrom")) {
            return rb.getString("sensorTableItem.policyGroup");
        } else if (property.equals("eventManager")) {
            return rb.getString("sensorTableItem.eventSink");
        }
        return "";
    }


}
