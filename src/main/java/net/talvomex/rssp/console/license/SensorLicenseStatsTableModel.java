package net.talvomex.rssp.console.license;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;

/**
 * Model for the license summary stats.
 */
public class SensorLicenseStatsTableModel extends AbstractTableModel {

    private List licenseStats = new ArrayList();
    private static final int COLUMN_COUNT = 12;
    /**
     * Names are filled in a static block, so the order of the assignments there must match the
     * column index constants declared further down.
     */
    private static String[] columnNames = new String[COLUMN_COUNT];
    private String m_strLastUpdateAt="";

    static {
        int i = 0;
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.SensorType");
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.LicensesExpired");
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.LicenseLimit");
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.MaintExpired");
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.MaintLimit");
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.InUse");
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.30day");
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.60day");
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.90day");
        // The last three headers reuse the same short 30/60/90-day keys as the license columns.
        // getFullColumnName gives them distinct maintenance names.
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.30day");
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.60day");
        columnNames[i++] = I18n.getInstance().getI18n("LicStatsTableModel.90day");
    }

    public String getLastUpdatedAt()
    {
        return m_strLastUpdateAt;
    }

    private void setLastUpdatedAt( String dateString)
    {
         m_strLastUpdateAt = dateString;
    }

    /** Default constructor. */
    public SensorLicenseStatsTableModel() {
        licenseStats = new ArrayList();
    }

    /**
     * Get the number of columns in this table.
     * @return the number of columns.
     */
    public int getColumnCount() {
        return columnNames.length;
    }
    
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /** 
     * If the columnname at index is one string, with a line
     * feed in the middle. get the full string.
     * @param index column name index where the full string is to be returned.
     * @return the full columnname
     */
    public String getFullColumnName(int index) {
        // The first six columns (through IN_USE) use the table header with its line feed,
        // character 10, replaced by a space. For example "In\nUse" becomes "In Use". The expiry
        // columns instead have their own long names.
        if( index <= IN_USE ) {
            String name = getColumnName(index);
            int pos = name.indexOf(10);
            if( pos < 0 ) {
                return name;
            }
            return name.substring(0,pos) + " " + name.substring(pos+1,name.length());
        }

        switch(index) {
            case _30DAY_PROV_EXP:
                return I18n.getInstance().getI18n("LicStatsTableModel.licExp30day");
            case _60DAY_PROV_EXP:
                return I18n.getInstance().getI18n("LicStatsTableModel.licExp60day");
            case _90DAY_PROV_EXP:
                return I18n.getInstance().getI18n("LicStatsTableModel.licExp90day");
            case _30DAY_MAINT_EXP:
                return I18n.getInstance().getI18n("LicStatsTableModel.MaintExp30day");
            case _60DAY_MAINT_EXP:
                return I18n.getInstance().getI18n("LicStatsTableModel.MaintExp60day");
            case _90DAY_MAINT_EXP:
                return I18n.getInstance().getI18n("LicStatsTableModel.MaintExp90day");
            default:
                return "unknown index " + index;
        }
    }

    /** 
     * Get the row object pointed to by rowIndex.
     * @param row The row index. 
     * @return the License Stats object.
     */
    public Object getRow(int row) {
        return licenseStats.get(row);
    }

    /** 
     * Get the value at a particular row/column.
     * @param row The row index.
     * @param col The column index.
     * @return the value.
     */
    public Object getValueAt(int row, int col) {
        // Rows must be LicenseSummaryStat objects, otherwise the cast throws. An invalid row index
        // throws from List.get.
        net.talvomex.rssp.cml.licensingservice.LicenseSummaryStat stats = 
            (net.talvomex.rssp.cml.licensingservice.LicenseSummaryStat)(licenseStats.get(row));

        switch( col ) {
            case SENSOR_TYPE:
                return stats.getLMDisplayName();
            case LICENSE_EXPIRED_COUNT:
                return getCountString(stats.getLicenseExpireCount());
            case LICENSE_LIMIT:
                return getCountString(stats.getLicenseLimits());
            case MAINT_EXPIRE_COUNT:
                return getCountString(stats.getMaintExpireCount());
            case MAINT_LIMIT:
                return getCountString(stats.getMaintLimits());
            case IN_USE:
                return getCountString(stats.getInuse());
            case _30DAY_PROV_EXP:
                return getCountString( stats.getExpiresIn30() );
            case _60DAY_PROV_EXP:
                return getCountString( stats.getExpiresIn60() );
            case _90DAY_PROV_EXP:
                return getCountString( stats.getExpiresIn90() );
            case _30DAY_MAINT_EXP:
                return getCountString( stats.getMaintExpiresIn30() );
            case _60DAY_MAINT_EXP:
                return getCountString( stats.getMaintExpiresIn60() );
            case _90DAY_MAINT_EXP:
                return getCountString( stats.getMaintExpiresIn90() );
            default:
                return "unknown index " + col;
        }
    }

    /**
     * If the number of licenses is unlimited (Integer.MAX_VALUE) then return the 'unlimited' string.
     * @param counts the number of licenses.
     * @return the counts as a string. 
     */
    private String getCountString( int counts ) {
        // Integer.MAX_VALUE is the marker for unlimited and is shown as the localized "unlimited"
        // text.
        if( counts == Integer.MAX_VALUE ) {
            return I18n.getInstance().getI18n("SensorLicenseTableModel.UnlimitedLicenses");
        }
        return String.valueOf(counts);
    }

    /** 
     * Convert a string representation of a hex number to an integer.
     * @param counts the string representation.
     * @return an integer.
     */
    public int convertFromHex(String counts) {
        // Parses whatever follows the first 'x' or 'X' as hex, or the whole string when there is
        // none. For example "0x1F" gives 31 and "ff" gives 255. Input that is not hex throws
        // NumberFormatException.
        int index = counts.toLowerCase().indexOf('x');
        index += 1;
        return (Integer.parseInt(counts.substring(index),16));
    }

    /** 
     * Get the number of rows in the model.
     * @return the number of rows.
     */
    public int getRowCount() {
        // setLicenseStats can store null, so the row count guards against it. getValueAt does not
        // have this guard.
        if( licenseStats == null ) {
            return 0;
        }
        return licenseStats.size();
    }

    /** 
     * Set the license stats into this model.
     * @param stats A list of stats.
     */
    public void setLicenseStats(List stats) {
        // The list is stored by reference, so changes made by the caller later are not announced
        // to the table.
        licenseStats = stats;
        fireTableDataChanged();
    }

    /**
     * Contiguous indexes from 0 to 11. These must match COLUMN_COUNT and the order of the static
     * name block.
     */
    public static final int SENSOR_TYPE = 0;
    public static final int LICENSE_EXPIRED_COUNT = SENSOR_TYPE + 1;
    public static final int LICENSE_LIMIT = SENSOR_TYPE + 2;
    public static final int MAINT_EXPIRE_COUNT = SENSOR_TYPE + 3;
    public static final int MAINT_LIMIT = SENSOR_TYPE + 4;
    public static final int IN_USE = SENSOR_TYPE + 5;
    public static final int _30DAY_PROV_EXP = SENSOR_TYPE + 6;
    public static final int _60DAY_PROV_EXP = SENSOR_TYPE + 7;
    public static final int _90DAY_PROV_EXP = SENSOR_TYPE + 8;
    public static final int _30DAY_MAINT_EXP = SENSOR_TYPE + 9;
    public static final int _60DAY_MAINT_EXP = SENSOR_TYPE + 10;
    public static final int _90DAY_MAINT_EXP = SENSOR_TYPE + 11;

    /**
     * Table model that shows the full (long) column names of the wrapped model.
     */
    public static class LicenseTblMdlWithLongHeaderName extends AbstractTableModel {
        /**
         * A view over another model: it shows the same data but uses the long column names as
         * headers. It fires no events of its own.
         */
        SensorLicenseStatsTableModel model;
    
        public LicenseTblMdlWithLongHeaderName(SensorLicenseStatsTableModel modelIn) {
            model = modelIn;
        }
    
        public String getColumnName(int col) {
            return model.getFullColumnName(col);
        }
    
        public int getColumnCount() {
            return model.getColumnCount();
        }
    
        public int getRowCount() {
            return model.getRowCount();
        }
    
        public Object getValueAt(int row, int col) {
            return model.getValueAt(row,col);
        }
    }
}
