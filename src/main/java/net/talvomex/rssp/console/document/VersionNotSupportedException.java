/*
 * Checked exception whose localized message names the sensor type and the version that is not
 * supported.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Sensor;

public class VersionNotSupportedException extends Exception {

    public VersionNotSupportedException(Sensor sensorType, String version) {
        super(I18n.getInstance().getI18n("iss.document.versionNotSupported.message", sensorType.getName(), version));
    }
}
