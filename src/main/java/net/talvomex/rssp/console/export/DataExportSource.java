package net.talvomex.rssp.console.export;

import java.util.ArrayList;

import javax.swing.JTable;

/**
 * Represents the data that is the source of export operations
 */
public interface DataExportSource {

    /**
     * These values are compared with getSourceType to pick an output path; the vulnerability table
     * type gets per tag detail sections in CSV.
     */
    public static final int SOURCE_TYPE_TABLE = 0;
    public static final int SOURCE_TYPE_CHART = 1;
    public static final int SOURCE_TYPE_MULTI_CHART_COMPARISON = 2;
    public static final int SOURCE_TYPE_MULTI_CHART_DETAIL = 3;
    public static final int SOURCE_TYPE_VULN_INFO_TABLE = 4;
    
    /**
     * Returns the source data object that will be used to generate the 
     * export content 
     * @return an object of any type that is the source of the export 
     */
    public Object getSourceObject();

    /**
     * Returns a description of the object for labeling the header of the 
     * document
     * @return String A description of the object
     */
    public String getDefaultSourceHeader();
    
    /**
     * Returns a description of the object for labeling the footer of the 
     * document
     * @return String A description of the object
     */
    public String getDefaultSourceFooter();
    
    
    /**
     * Returns an XML definition of the parameters used to define use case data
     * criteria
     * @return String An XML definition of the use case data criteria parameters
     */
    public String getAdditionalParameters();
    
    /**
     * Returns the source type, one of the SOURCE_TYPE constants
     * @return int the source type
     */
    public int getSourceType();
    
    /**
     * Returns any formatting information needed for various types of output 
     * implemented by the DataExportSources
     * @return OutputProperty the output formatting for this object
     */
    public OutputProperty getOutputProperty();

    /**
     * Returns true is the DataExportSource has data to process
     * @return boolean true if the exporter has data
     */
    public boolean hasData();

    /**
     * Creates the CellRenderer for the table exporters.
     * This method abstracts JTable and JCTable out of the CellRenderer and DataExportSource
     * implementations.
     */
    public ArrayList createCellRenders(JTable jTable) throws DataExportingException;
}
