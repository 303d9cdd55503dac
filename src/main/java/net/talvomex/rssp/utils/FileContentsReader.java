package net.talvomex.rssp.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads a whole file.
 */
public class FileContentsReader
{
    public static byte[] getBytes(File file) throws IOException
    {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * @return the contents decoded with the platform's default charset
     */
    public static String getString(File file) throws IOException
    {
        return new String(getBytes(file));
    }
}
