package net.talvomex.util;

import java.util.Vector;

/**
 * Each row may contain any number of fields delimited by commas. This class
 * provides access to the fields, and the field and line count of the row for
 * diagnostic purposes. All methods are simple getters and setters. The
 * parser that fills these
 * fields is not in the scope of this class.
 */
public class CsvRow {
    private int lineCount;
    private int fieldCount;
    private Vector fieldBuffer = new Vector();

    public CsvRow() {
    }

    /**
     * Returns the number of fields in the row.
     * @return int The number of fields.
     */
    public int getFieldCount() {
        return fieldCount;
    }

    public void initializeFieldCount(int fieldCount) {
       this.fieldCount = fieldCount;
    }

    public void increaseFieldCount() {
        fieldCount++;
    }

    /**
     * The line count is incremented by the parser for each line feed it reads.
     * @return int The number of lines scanned.
     */
    public int getLineCount() {
        return lineCount;
    }

    public void initializeLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void increaseLineCount() {
        lineCount++;
    }

    /**
     * Method to get an individual field.
     * @param fieldNumber the offset of the field to be returned
     * @return String element that corresponds to the offset.
     */
    public String getField(int fieldNumber) {
        // Only the upper bound is checked, so a negative index reaches elementAt and throws.
        if(fieldNumber >= fieldCount) {
            return null;
        }
        // Field values are stored in the order the parser reads them, so index 0 is the first
        // field.
        return(fieldBuffer.elementAt(fieldNumber).toString());
    }

    /**
     * Method to read a field into a CsvRow object; used by the CsvFileReader.
     * @param element String that is a value of a CSV row.
     */
    public void setField(String element) {
        fieldBuffer.addElement(element);
    }
}
