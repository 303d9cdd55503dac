/*
 * Backs the sensor license table with a list of License rows, mapping each row to eight display
 * columns through lookups for feature names, state strings and unlimited counts. Adds and removals
 * go through the model, which fires a full data-changed event and raises a deletionEvent flag.
 * Callers read that flag with isDeletionEvent and clear it with resetDeletionEvent. setLicenses
 * swaps in a whole list and keeps the caller's list object itself, so later adds and removals
 * change that list.
 */
package net.talvomex.rssp.console.license;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;

/**
 * Model for the sensor license table.
 */
public class SensorLicenseTableModel extends AbstractTableModel implements LicenseDataModel
{

    /**
     * Rows are expected to be net.talvomex.rssp.entity.License objects, and getValueAt casts each row
     * to that type.
     */
    private List licenses = new ArrayList();
    /**
     * Sizes the name array. The static block fills all eight slots, and cases 0 to 7 in getValueAt
     * follow the same order.
     */
    private static final int COLUMN_COUNT = 8;
    private static String[] columnNames = new String[COLUMN_COUNT];
    /**
     * Set by both addLicense and deleteLicenese, not only by deletions, and stays set until
     * resetDeletionEvent is called.
     */
    private boolean deletionEvent;
    /**
     * Stored and returned unchanged; nothing in this model reads it.
     */
    private int statsNameId;

    static {
        int i = 0;
        columnNames[i++] = I18n.getInstance().getI18n("SensorLicenseTableModel.licenseName");
        columnNames[i++] = I18n.getInstance().getI18n("SensorLicenseTableModel.featureDescription");
        columnNames[i++] = I18n.getInstance().getI18n("SensorLicenseTableModel.deviceCount");
        columnNames[i++] = I18n.getInstance().getI18n("SensorLicenseTableModel.state");
        columnNames[i++] = I18n.getInstance().getI18n("SensorLicenseTableModel.stateDescription");
        columnNames[i++] = I18n.getInstance().getI18n("SensorLicenseTableModel.expirationDate");
        columnNames[i++] = I18n.getInstance().getI18n("SensorLicenseTableModel.maintDate");
        columnNames[i++] = I18n.getInstance().getI18n("SensorLicenseTableModel.licenseGUID");
    }

    public boolean isDeletionEvent() {
        return deletionEvent;
    }
    public void resetDeletionEvent() {
        deletionEvent = false;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getRow(int row) {
        return licenses.get(row);
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

   
	public Object getValueAt(int row, int col) {
        net.talvomex.rssp.entity.License license = (net.talvomex.rssp.entity.License)(licenses.get(row));
        // Column numbers match the order of the static name array, and any other index yields
        // null.
        switch (col) {
            case 0: // LICENSE_NAME
                return license.getName();
            case 1: // LICENSE_FET_DESC
                return net.talvomex.rssp.cml.LicenseBase.getLMDisplayName(license.getFeatureDesc());
            case 2: //LICENSE_DEVICES;
                return getDeviceCountString(license.getDeviceCount());
            case 3: // LICENSE_STATE
                return net.talvomex.rssp.constants.LicenseConstants.getLicenserStatusString(license.getState());
            case 4: // LICENSE_STATE_DESC
                return license.getStateDesc();
            case 5: // LICENSE_EXPIRATION
                return license.getExpiration();
            case 6: // LICENSE_MAINT_EXPIRATION
                return license.getMaintExpiration();
            case 7: // LICENSE_GUID
                return license.getLicenseGUID();
            default:
                return null;
        }

    }

    public int getRowCount() {
        return licenses.size();
    }

    public String getDeviceCountString(int deviceCount) {
        // Integer.MAX_VALUE means unlimited and shows the localized word; any other value prints
        // as a number, so 25 gives "25".
        if (deviceCount == Integer.MAX_VALUE) {
            return I18n.getInstance().getI18n("SensorLicenseTableModel.UnlimitedLicenses");
        } else {
            return new Integer(deviceCount).toString();
        }
    }

    public void setStatsNameId(int id) {
        this.statsNameId = id;
    }
    public int getStatsNameId() {
        return statsNameId;
    }

    public void addLicense(net.talvomex.rssp.entity.License newLicense) {
        licenses.add( newLicense );
        deletionEvent = true;
        fireTableDataChanged();
    }

    /**
     * An IssLicense is removed on its own, and a List removes every element it contains. Any other
     * argument removes nothing, yet the flag is still set and the event still fires.
     */
    public void deleteLicenese(Object toDelete) {
        if (toDelete instanceof net.talvomex.rssp.entity.IssLicense) {
            licenses.remove(toDelete);
        }
        if (toDelete instanceof List) {
            licenses.removeAll((List) toDelete);
        }
        deletionEvent = true;
        fireTableDataChanged();
    }

    /**
     * Add a new license.
     * @param license The <code>License</code> object to add.
     */
    public void addNewLicense(Object license) {
        // A non-License argument fails the cast with ClassCastException before anything is added.
        addLicense( (net.talvomex.rssp.entity.License)license );
    }

    /** 
     * Remove a license or a list of licenses.
     * @param toRemove an <code>IssLicense</code> or a List of <code>IssLicense</code> objects.
     */
    public void removeLicense(Object toRemove) {
        deleteLicenese(toRemove);
    }

    /**
     * Leaves deletionEvent unchanged.
     */
    public void setLicenses( List allLicensesByProdNameId ) {
        licenses = allLicensesByProdNameId;
        fireTableDataChanged();
    }

}
