/*
 * Computes every display string for one sensor's detail view once, in the constructor, from an
 * IssComponent, its SensorInfo and the role manager's sensor types. The constructor resolves the
 * sensor's own type and the sensor it reports to, looks up localized text from a resource bundle
 * and I18n, and stores only finished strings. Getters just return those strings, with null mapped
 * to "" by maskNull. Every field starts as "", so a bean from the no-argument constructor shows
 * empty values (except the "(GMT)" suffix on the modification time).
 */
package net.talvomex.rssp.web.beans;

import java.io.Serializable;
import java.util.ResourceBundle;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.LicenseConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.entity.IssComponent;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.ComponentUtil;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;
import net.talvomex.util.StringUtil;

public class SensorDetailData implements Serializable {
    /**
     * All fields start empty; the constructor overwrites most of them, but the event collector
     * connection and state stay "" unless the reporting sensor adjusts event source status.
     */
    private String name = "";
    private String type = "";
    private String sensorStatus = "";
    private String stateDesc = "";
    private String version = "";
    private String host = "";
    private String masterConsole = "";
    private String policyFilename = "";
    private String responseFilename = "";
    private String availableXPU = "";
    private String licenseState = "";
    private String loggingLevel = "";
    private String eventPort = "";
    private String eventSourcePort = "";
    private String controlPort = "";
    private String lastInstalledXPU = "";
    private String lastModifiedBy = "";
    private String lastModifiedAt = "";
    private String eventCollectorAssigned = "";
    private String eventCollectorConnection = "";
    private String eventCollectorState = "";
    private String optionFlag = "";

    private SensorInfo sensorInfo;

    public SensorDetailData(){};
    /**
     * component and sensorInfo must describe the same sensor; component's role id must resolve to
     * a Sensor, since its name and reportsTo are read without a null check.
     */
    public SensorDetailData(IssComponent component, SensorInfo sensorInfo) {
        // Loaded by base name for the default locale; if the bundle cannot be found, getBundle
        // throws MissingResourceException and the bean is not built.
        ResourceBundle engineRes = ResourceBundle.getBundle("net.talvomex.rssp.ccengine.i18n.ccengine");
        Sensor sensorType = ServerSideRoleManager.getInstance().getSensor(component.getRoleID());

        this.sensorInfo = sensorInfo;

        name = component.getSensorName();
        type = sensorType.getName();
        stateDesc = ComponentUtil.getStateDescription(component, WebManagerSingletonAccessor.getInstance().getLicenseComplianceMessages());
        version = component.getVersion();
        // String concatenation converts whatever getIPAddress returns; a null value would become
        // the text "null" rather than "".
        host = ""+component.getIPAddress();
        masterConsole = component.getMasterConsole();
        policyFilename = component.getPolicyFileName();
        responseFilename = component.getResponseFileName();
        availableXPU = component.getAvailableXPU();
        licenseState = LicenseConstants.getLicenserStatusString(component.getLicenseState());
        int loggingLevelValue = component.getLoggingLevel();
        // The key is built from the number, for example level 2 gives "SensorLoggingLevel.2".
        loggingLevel = I18n.getInstance().getI18n("SensorLoggingLevel." + loggingLevelValue);
        // Numeric ports are turned into text by concatenation, so a port of 0 shows as "0".
        eventPort = "" + component.getEventPort();
        eventSourcePort = "" + component.getEventSourcePort();
        controlPort = "" + component.getDaemonPort();
        lastInstalledXPU = component.getLastInstalledXPU();
        lastModifiedBy = component.getLastModifiedBy();
        lastModifiedAt = component.getLastModifiedAt();
        // Only a positive collector id counts as assigned; 0 or a negative id shows the localized
        // "no event collector assigned" text instead of a name.
        eventCollectorAssigned = component.getEventCollectorID() > 0?component.getEventCollectorName():engineRes.getString("OtherInfoDialog.NoECassigned");


        // This lookup runs before the null check below, so getSensor may receive a null id here.
        Sensor reportsTo = ServerSideRoleManager.getInstance().getSensor(sensorType.reportsTo());

        // Short-circuit evaluation means that when reportsTo() is null, reportsTo is never
        // dereferenced; both collector fields are filled only when the reporting sensor asks for
        // adjusted event source status.
        if (sensorType.reportsTo() != null && reportsTo.adjustEventSourceStatus()) {
            eventCollectorConnection = ComponentConstants.getECStatusStringByID(component.getECStatus());
            // A null or empty description is shown as the fixed English text "No Error", not a
            // localized string.
            eventCollectorState = StringUtil.isNullOrEmpty(component.getECStateDescription())?"No Error":component.getECStateDescription();
        }

        // The status is computed relative to whatever getSensor returned above, including when the
        // sensor reports to nothing.
        sensorStatus = sensorInfo.getDisplayStatus(reportsTo);

        optionFlag = OptionFlag.getShortDescriptionByOption(component.getOptionFlag());
    }

    public String getName() {
        return maskNull(name);
    }

    public String getType() {
        return maskNull(type);
    }

    public String getSensorStatus() {
        return maskNull(sensorStatus);
    }

    public String getStateDesc() {
        return maskNull(stateDesc);
    }

    public String getVersion() {
        return maskNull(version);
    }

    public String getHost() {
        return maskNull(host);
    }

    public String getMasterConsole() {
        return maskNull(masterConsole);
    }

    public String getPolicyFilename() {
        return maskNull(policyFilename);
    }

    public String getResponseFilename() {
        return maskNull(responseFilename);
    }

    public String getAvailableXPU() {
        return maskNull(availableXPU);
    }

    public String getLicenseState() {
        return maskNull(licenseState);
    }

    public String getLoggingLevel() {
        return maskNull(loggingLevel);
    }

    public String getEventPort() {
        return maskNull(eventPort);
    }

    public String getEventSourcePort() {
        return maskNull(eventSourcePort);
    }

    public String getControlPort() {
        return maskNull(controlPort);
    }

    public String getLastInstalledXPU() {
        return maskNull(lastInstalledXPU);
    }

    public String getLastModifiedBy() {
        return maskNull(lastModifiedBy);
    }

    public String getLastModifiedAt() {
        // The suffix is added after masking, so a missing time still shows "(GMT)" and a value X
        // shows as "X(GMT)" with no space.
        return maskNull(lastModifiedAt) + "(GMT)";
    }

    public String getEventCollectorAssigned() {
        return maskNull(eventCollectorAssigned);
    }

    public String getEventCollectorConnection() {
        return maskNull(eventCollectorConnection);
    }

    public String getEventCollectorState() {
        return maskNull(eventCollectorState);
    }

    public String getOptionFlag() {
        return maskNull(optionFlag);
    }

    /**
     * Takes any Object and uses its toString, so every getter returns a non-null string.
     */
    private String maskNull(Object o) {
        if (o == null) {
            return "";
        }
        else return o.toString();
    }
}
