package net.talvomex.util;

import javax.swing.table.AbstractTableModel;

/**
 * This is needed in order to distinguish identity of a row
 * within the table model in the most causual way. We can't do this
 * by primary key, because there may not be one.
 */
public abstract class RowIdAbstractTableModel 
  extends AbstractTableModel implements RowIdTableModel { }
