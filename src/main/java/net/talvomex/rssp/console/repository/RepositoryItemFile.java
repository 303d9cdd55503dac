package net.talvomex.rssp.console.repository;

import java.io.File;

import net.talvomex.rssp.entity.RepositoryItemInterface;

/**
 * File representing a repository item.
 */
public class RepositoryItemFile extends File implements RepositoryItemInterface {

    /**
     * Creates a RepositoryItemFile with a pathname specified by the parent file
     * object and name string.
     * @param parent  the File object that is the parent
     * @param child   the name of the file
     */
    public RepositoryItemFile(File parent, String child) {
        super(parent, child);
    }

    /**
     * Creates a RepositoryItemFile with the same absolute pathname as the
     * specified file object.
     * @param file  the File object to copy
     */
    public RepositoryItemFile(File file) {
        // Uses the absolute path, so a relative file is resolved against the current working
        // directory at construction time.
        super(file.getAbsolutePath());
    }

    /**
     * Determines whether or not the file is writable
     * @return  true if file is writable
     */
    public boolean isWritable() {
        // Reports canWrite, so it is false when the file does not exist.
        return canWrite();
    }
}
