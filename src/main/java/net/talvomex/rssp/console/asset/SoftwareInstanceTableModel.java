package net.talvomex.rssp.console.asset;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * Table model of SensorInfo rows with name, role and host columns; only the name column is
 * editable through setValueAt.
 */
public class SoftwareInstanceTableModel extends AbstractTableModel {

    private String[] columnNames = new String[3]; 
    private ArrayList<SensorInfo> softwareInstances; // sensor infos shown in the table
    public static final int NAME_COLUMN = 0;
    public static final int ROLE_COLUMN = 1;
    public static final int HOST_COLUMN = 2; // sensor host
    
	/**
	 * Class constructor. Initialize column names for table model
	 */
	public SoftwareInstanceTableModel() {
        String columnName = I18n.getInstance().getI18n("SoftwareInstanceTableModel.columnOneName"); //$NON-NLS-1$
        columnNames[NAME_COLUMN] = columnName;
        columnName = I18n.getInstance().getI18n("SoftwareInstanceTableModel.columnTwoName"); //$NON-NLS-1$
        columnNames[ROLE_COLUMN] = columnName;
        columnName = I18n.getInstance().getI18n("SoftwareInstanceTableModel.columnThreeName"); //$NON-NLS-1$
        columnNames[HOST_COLUMN] = columnName;
        softwareInstances = new ArrayList<SensorInfo>();     
	}
    
    /**
     * @return column count for table model
     */
    public int getColumnCount() {
        return columnNames.length;    
    }

    /**
     * @param row
     * @param column
     * @return value at coordinate provided
     */
    public Object getValueAt(int row, int column) {
        // Throws IndexOutOfBoundsException for a row outside 0..size-1.
        SensorInfo si = softwareInstances.get(row);
        switch(column){
            case NAME_COLUMN:
                return si.getSensorName();
            case ROLE_COLUMN:
                return si.getRole();
            case HOST_COLUMN:
                return si.getHost();
            default:
                return null;
        }
    }
    
    /**
     * @return the row count 
     */
    public int getRowCount() {
    	 return softwareInstances.size();    
    }
    
    /**
     * Removes the given sensor info
     * @param softwareInstance
     */
    public void removeSoftwareInstance(SensorInfo softwareInstance) {
		int index = softwareInstances.indexOf(softwareInstance);	
		if(index >= 0){
			softwareInstances.remove(index);
			// The event is fired only when the instance was present; unknown instances are
			// ignored.
			fireTableRowsDeleted(index, index);    
		}
	}
    
	/**
	 * @param index
	 * @return sensor info for row provided
	 */
	public SensorInfo getRow(int index) {
		return softwareInstances.get(index);  
	}
	 
	/**
	 * @return column name for column provided
	 */
	public String getColumnName(int col){
    	return columnNames[col];
    }
	
	/**
	 * Sets value at coordinate provided
	 */
	public void setValueAt(Object value, int row, int col){
		switch(col){
		case NAME_COLUMN:
			SensorInfo sw = getRow(row);
			// A rename that matches another row's name, ignoring case, is silently dropped, but
			// the row update event still fires. A null value throws.
			if(!isDuplicateSoftwareName(value.toString(), row)){
				sw.setName(value.toString());				
			}
			fireTableRowsUpdated(row,row); 
		}
	}
	 
	/**
	 * Checks if name is already used for row
	 * @return true if there is a duplicate name, false otherwise
	 */
	private boolean isDuplicateSoftwareName(String swName, int editedRow){
		boolean exists = false;
		int rowCount = getRowCount();
		for(int i=0; i < rowCount; i++){
			// The edited row is skipped, so renaming a row to its own name, or only changing its
			// case, is allowed.
			if(i != editedRow){
				SensorInfo swInstance = getRow(i);
				if(swInstance.getSensorName().
						compareToIgnoreCase(swName) == 0){
					exists = true;
					break;
				}
			}
		}
		return exists;
	}
	
	/**
	 * Adds all given sensor infos to model, setting their host
	 */
	public void addAll(List<SensorInfo> sensors, Host currentHost){
		SensorInfo v = null;
		for(int i=0; i < sensors.size(); i++){
			v = sensors.get(i);
			// The host is set even on instances already present, so duplicates are not added but
			// are still reassigned to currentHost.
			v.setHost(currentHost);
			if(!softwareInstances.contains(v))
				softwareInstances.add(v);
		}
		// One whole-table change event is sent for the batch, even when nothing was added.
		fireTableChanged(new TableModelEvent(this));
	}
	
	/**
	 * Adds a sensor info to model
	 */
	public void add(SensorInfo sensorInfo, Host host){
		// As in addAll, the host is set before the duplicate check.
		sensorInfo.setHost(host);
		if(softwareInstances.contains(sensorInfo))
			return;
		softwareInstances.add(sensorInfo);
		fireTableChanged(new TableModelEvent(this));
	}
	
	/**
	 * @return all software instances
	 */
	public List<SensorInfo> getAll(){
		// This returns the live backing list, so changes made by callers bypass the table events.
		return softwareInstances;
	}
}
