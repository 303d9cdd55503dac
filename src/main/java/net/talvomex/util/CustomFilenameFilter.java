package net.talvomex.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with the given suffix (".navigation"), compared without case.
 */
public class CustomFilenameFilter implements FilenameFilter
{
    private final String suffix;

    public CustomFilenameFilter(String suffix)
    {
        this.suffix = suffix.toLowerCase();
    }

    public boolean accept(File dir, String name)
    {
        return name.toLowerCase().endsWith(suffix);
    }
}
