package net.talvomex.rssp.console.analysis;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.talvomex.rssp.constants.AnalysisFilterConstants;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.security.MessageDigestHashGenerator;

public class TableRowHashGenerator {
    /**
     * Returns an MD5 hex of the row's static columns, or null after showing the error if the
     * digest fails.
     */
    public static String generateHash(AnalysisContentController pController,int row) {
        //calculate the hash for the objects on the row.
        
        //get the column names
        List<ObservanceColumn> colNamesList = pController.getColumns(true);    
        
        //sort the columns before processing them
        Collections.sort(colNamesList, new ObservanceColumnComparator());
        
        //now we have column names, so begin preparing the hashCode
        String usedHash = null;
        
        //generate the digest for the current entity that is displayed on the current row.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            
            for (ObservanceColumn column : colNamesList) {
                //only use static columns
                if (AnalysisFilterConstants.STATIC_COLUMNS.contains(column.getDatabaseName()) ) {
                    Object object = pController.getValueFor(row, column);
                    // Null and empty values feed the same bytes, so they hash alike.
                    String valueStr =  (object == null) ? "" : object.toString();
                    // Platform default charset, so non-ASCII values may hash differently on other
                    // machines.
                    byte[] bytes = valueStr.getBytes(); //uses the default encoding
                    digest.update(bytes);
                }
            }
            
            usedHash = MessageDigestHashGenerator.getHash(digest);
        } catch (NoSuchAlgorithmException e) {
            pController.getContext().showError(e);
        } catch (CloneNotSupportedException e) {
            pController.getContext().showError(e);
        }
        
        return usedHash;
    }
    
    /**
     * Compares by lower-cased toString, so column order ignores case.
     */
    static class ObservanceColumnComparator implements Comparator {
        public int compare(Object pFirst,Object pSecond) {
            return pFirst.toString().toLowerCase().compareTo(pSecond.toString().toLowerCase());
        }
    }

}
