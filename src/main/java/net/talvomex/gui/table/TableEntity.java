package net.talvomex.gui.table;

public interface TableEntity {
    /**
     * column is counted from zero up to getColumnCount() - 1.
     */
    Object getValue(int column);

    void setValue(int column, Object obj);

    /**
     * This method should return th number of columns that the object can display.
     *
     * @return int Number of columns.
     */
    int getColumnCount();
}
