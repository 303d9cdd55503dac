package net.talvomex.rssp.console.repository;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.entity.BinaryData;

/**
 * <p>
 * Container/value object for <code>BinaryData</code> table display.
 * </p>
 */
public class BinaryDataTableEntity implements TableEntity {
    
    private BinaryData binaryData;
    
    public BinaryDataTableEntity(BinaryData aBinaryData) {
        binaryData = aBinaryData;
    }
    
    public BinaryData getBinaryData() {
        return binaryData;
    }
    
    /**
     * Get the value in the given column
     */
    public Object getValue(int column) {
        switch (column) {
            // Column 0 shows the name without its extension; any other column index returns null.
            case 0 : return binaryData.getFileNameNoExtension();
            case 1 : return binaryData.getLastModifiedTime();
        }
        return null;
    }

    /**
     * Set the value in the given column.
     */
    public void setValue(int column, Object value) {
        // Entries are read-only; any edit attempt throws.
        throw new UnsupportedOperationException("Cannot set values on BinaryData yet.");
    }

    /**
     * Return the number of columns in the model.
     * 
     * @return the number of columns
     */
    public int getColumnCount() {
        return 2;
    }
    
    @Override
	public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BinaryDataTableEntity)) {
            return false;
        }
        final BinaryDataTableEntity binaryDataTableEntity = (BinaryDataTableEntity) o;

        // Equality and hashCode depend only on the wrapped BinaryData, with two null values
        // counting as equal.
        if (binaryData != null ? !binaryData.equals(binaryDataTableEntity.binaryData) : binaryDataTableEntity.binaryData != null) {
            return false;
        }
        
        return true;
    }
    
    @Override
	public int hashCode() {
        return binaryData != null ? binaryData.hashCode() : 0;
    }
}
