/*
 * Accepts paths whose lower-cased absolute form ends in ".sql" or "iss", so "a.SQL", "setup.iss"
 * and a directory named "iss" all pass.
 */
package net.talvomex.rssp.install;

import java.io.File;
import java.io.FileFilter;

class sqlFileFilter implements FileFilter {
    public sqlFileFilter() {
        super() ;
    }

    public boolean accept(File file) {
        String filePath = file.getAbsolutePath().toLowerCase() ;

        if (!(filePath.endsWith(".sql") || filePath.endsWith("iss"))) {
            return false ;
        }

        return true ;
    }
}
