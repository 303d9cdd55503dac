package net.talvomex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.apache.log4j.Logger;

/**
 * File helpers: whole-file reads and writes, copies, stream draining and directory clean-up.
 */
public class FileUtil {

    private static final Logger logger = Logger.getLogger(FileUtil.class);

    private static final int BUFFER_SIZE = 4096;

    protected FileUtil() {
        // Utility class should not have public constructor
    }

    /**
     * Returns the whole content of the file.
     */
    public static byte[] readFile(File file) throws IOException {
        return consumeStream(new FileInputStream(file));
    }

    /**
     * Writes the bytes to the file, replacing its content; missing parent directories are created.
     */
    public static void writeFile(File file, byte[] content) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }

    /**
     * Copies source to destination.
     *
     * @param overwrite when false an existing destination is left as it is
     * @param preserveLastModified gives the destination the modification time of the source
     */
    public static void copyFile(File source, File destination, boolean overwrite, boolean preserveLastModified)
        throws IOException {
        if (destination.exists() && !overwrite) {
            logger.debug("Not overwriting " + destination);
            return;
        }
        consumeStream(new FileInputStream(source), new FileOutputStream(destination));
        if (preserveLastModified) {
            destination.setLastModified(source.lastModified());
        }
    }

    /**
     * Reads the stream to its end, closes it and returns what was read.
     */
    public static byte[] consumeStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        consumeStream(in, out);
        return out.toByteArray();
    }

    /**
     * Copies the stream to its end into out, then closes both.
     */
    public static void consumeStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /**
     * Writes the entry entryName of the jar jarPath to the file outputPath.
     */
    public static void extractFileFromJar(String jarPath, String entryName, String outputPath) throws IOException {
        JarFile jarFile = new JarFile(jarPath);
        try {
            ZipEntry entry = jarFile.getEntry(entryName);
            if (entry == null) {
                throw new IOException("No entry " + entryName + " in " + jarPath);
            }
            consumeStream(jarFile.getInputStream(entry), new FileOutputStream(outputPath));
        } finally {
            jarFile.close();
        }
    }

    /**
     * Returns the name of the file without its last extension ("seed.xml" gives "seed").
     */
    public static String removeExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Returns the names of the files in directory that match pattern, in which '*' stands for any
     * run of characters and '?' for one character; an empty array when the directory can't be read.
     */
    public static String[] getFilteredFiles(String directory, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        final Pattern filter = Pattern.compile(regex.toString());
        String[] names = new File(directory).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return filter.matcher(name).matches();
            }
        });
        return names == null ? new String[0] : names;
    }

    /**
     * Deletes the directory with all it holds.
     *
     * @return true when the directory is gone
     */
    public static boolean deleteDir(File directory) {
        clearDirectory(directory);
        return directory.delete() || !directory.exists();
    }

    /**
     * Deletes all the directory holds, leaving the directory itself.
     *
     * @return true when everything in it was deleted
     */
    public static boolean clearDirectory(String directory) {
        return directory != null && clearDirectory(new File(directory));
    }

    private static boolean clearDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children == null) {
            return false;
        }
        boolean cleared = true;
        for (int i = 0; i < children.length; i++) {
            File child = children[i];
            if (child.isDirectory()) {
                cleared &= deleteDir(child);
            } else if (!child.delete()) {
                logger.debug("Could not delete " + child);
                cleared = false;
            }
        }
        return cleared;
    }
}
