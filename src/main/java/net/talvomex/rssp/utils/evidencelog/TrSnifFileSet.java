package net.talvomex.rssp.utils.evidencelog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TrSnifFileSet  {
    protected List listRecords = new ArrayList();
    /**
     * @return the listRecords
     */
    public List getRecords() {
        return listRecords;
    }
    
    /** 
     * @param fileDir directory containing the encoded files (e.g. *.enc)
     * @throws FileNotFoundException
     * @throws IOException
     */
    public TrSnifFileSet(File fileDir) throws FileNotFoundException, IOException {
        // A path that does not exist counts as not being a directory too, so it also throws
        // FileNotFoundException.
        if (fileDir.isDirectory() == false) {
            throw new FileNotFoundException();            
        }        
        // Filter (and isolate) the set of valid files
        File[] files = fileDir.listFiles(new TrSnifFileFilter());
        // Construct the list
        Iterator iterator = Arrays.asList(files).iterator();
        while (iterator.hasNext()) {
            File file = (File) iterator.next();
            TrSnifFile trSnifFile = new TrSnifFile(file);
            listRecords.addAll(trSnifFile.getRecords());
        }
    }
    
    public static final String FILE_EXTENSION = ".enc";

    public class TrSnifFileFilter implements FileFilter {
        public boolean accept(File pathname) {
            // The match is case-sensitive, so a name ending in ".ENC" is skipped.
            return pathname.getName().endsWith(FILE_EXTENSION);
        }
    }
}
