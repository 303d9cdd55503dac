package net.talvomex.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File filter accepting directories and the files whose extension (compared without case) is one
 * of the filter's extensions. Serves file choosers and File.listFiles alike.
 */
public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter
{
    private final List extensions = new ArrayList();

    private String description;

    public ExtensionFileFilter()
    {
        this(null, null);
    }

    public ExtensionFileFilter(String extension, String description)
    {
        if (extension != null)
        {
            addExtension(extension);
        }
        this.description = description;
    }

    /**
     * Adds an extension, given without its leading dot ("xml").
     */
    public void addExtension(String extension)
    {
        extensions.add(extension.toLowerCase());
    }

    public boolean accept(File file)
    {
        if (file == null)
        {
            return false;
        }
        if (file.isDirectory())
        {
            return true;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
