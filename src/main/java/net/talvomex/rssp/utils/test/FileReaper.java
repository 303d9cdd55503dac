package net.talvomex.rssp.utils.test;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Deletes a file, or a directory with all it holds.
 */
public class FileReaper implements Runnable
{
    private static final Logger log = Logger.getLogger(FileReaper.class);

    private final File file;

    public FileReaper(File file)
    {
        this.file = file;
    }

    public void run()
    {
        delete(file);
    }

    private void delete(File f)
    {
        File[] children = f.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        if (f.exists() && !f.delete())
        {
            log.warn("Could not delete " + f);
        }
    }
}
