/*
 * Finds the jar that holds a given class and reads that jar's timestamp or manifest attributes. It
 * also packs a folder into a jar and unpacks a jar into a folder. getJarURL underlies all the
 * lookups: it takes the class's code source location and turns it into null unless it ends in
 * .jar. buildJar and extractJar drive a progress bar the same way: they set it to its minimum,
 * move it once per entry with a label trimmed to maxText characters, and set it to its maximum at
 * the end. A null bar skips every update.
 */
package net.talvomex.rssp.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.swing.JProgressBar;

import org.apache.log4j.Logger;

public class JarFileUtil {
    private static final String ELLIPSIS = "...";

     private static final Logger logger = Logger.getLogger(JarFileUtil.class);

    // public access to the JarFile containing the class param
    public static JarFile getJarFile(Class aClass) throws IOException {
        JarFile jarFile = null;
        URL jarURL = getJarURL(aClass);
        if (jarURL != null) {
            // The URL path is percent-decoded so that an encoded character such as %20 becomes a
            // real space in the file name.
            String jarLocation = URLDecoder.decode(jarURL.getFile(), "UTF-8");
            logger.debug("The location of the jar file containing class " + aClass.getName() + " is " + jarLocation);
            jarFile = new JarFile(jarLocation);
        }
        return jarFile;
    }

    private static URL getJarURL(Class aClass) {
        URL jarURL = aClass.getProtectionDomain().getCodeSource().getLocation();
        // A class loaded from a plain classes directory gets null here, and callers read null as
        // "not in a jar".
        if (!jarURL.getFile().endsWith(".jar")) {
            jarURL = null;
        }
        return jarURL;
    }

    public static long getJarFilestamp(Class aClass) throws Exception {
        // Stays zero when the class is not in a jar, which is also what File.lastModified returns
        // for a missing file.
        long jarFileStamp = 0;
        URL jarURL = getJarURL(aClass);
        if (jarURL != null) {
            File jarFile;
            try {
                jarFile = new File(jarURL.toURI());
            } catch (URISyntaxException e) {
                // Fallback for locations that are not valid URIs, such as ones with unescaped
                // spaces; the raw URL path is used instead.
                jarFile = new File(jarURL.getPath());
            }
            jarFileStamp = jarFile.lastModified();
        }
        return jarFileStamp;
    }

    public static String getImplementationVersion(Class aClass) throws Exception {
        String implVersion = null;
        JarFile jarFile = getJarFile(aClass);
        if (jarFile != null) {
            Manifest manifest = jarFile.getManifest();
            implVersion = manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
        } else {
            throw new Exception("Class " + aClass.getName() + " is not contained within a jar file");
        }
        return implVersion;
    }

    /**
     * Returns the SP-Build-Number attribute of the jar's manifest, null when it lacks it; throws
     * when the class is not in a jar.
     */
    public static String getBuildNumber(Class aClass) throws Exception {
        JarFile jarFile = getJarFile(aClass);
        if (jarFile == null) {
            throw new Exception("Class " + aClass.getName() + " is not contained within a jar file");
        }
        return jarFile.getManifest().getMainAttributes().getValue("SP-Build-Number");
    }

    /**
     * listSource holds paths relative to folderSource that use '/' separators. When it is null,
     * the whole folder tree is enumerated instead.
     */
    public static void buildJar(File fileJar, File folderSource, List listSource, int bufferSize, JProgressBar progressBar, int maxText) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int min = progressBar != null ? progressBar.getMinimum() : 0;
        int max = progressBar != null ? progressBar.getMaximum() : 100;
        JarOutputStream jos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(fileJar)));
        updateProgress(progressBar, null, min);
        if (listSource == null)
            listSource = enumerateFolder(folderSource);
        int ordinal = 0;
        int count = listSource.size();
        for (Iterator iterator = listSource.iterator(); iterator.hasNext();) {
            String relativePath = (String)iterator.next();
            File file = new File(folderSource, relativePath);
            ordinal++;
            int overflow = relativePath.length() - maxText;
            // Example: with maxText 10 and path 'a/b/c/long.txt' (14 characters), overflow is 4,
            // so the label is '...' followed by the last 10 characters, 'c/long.txt'.
            String string = overflow > 0 ? "..." + relativePath.substring(overflow) : relativePath;
            // The multiply comes before the integer division, so with min 0, max 100 and 3 entries
            // the values are 33, 66 and 100. An empty list never reaches this line.
            int value = min + (ordinal * (max - min)) / count;
            updateProgress(progressBar, string, value);
            // A directory path ending in '/' gets an entry with no data, because isFile is false
            // for it.
            JarEntry jarEntry = new JarEntry(relativePath);
            jarEntry.setMethod(ZipEntry.DEFLATED);
            jarEntry.setTime(file.lastModified());
            jos.putNextEntry(jarEntry);
            if (file.isFile()) {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                for (int length = 0; (length = raf.read(buffer)) >= 0;)
                    jos.write(buffer, 0, length);
                raf.close();
            }
            jos.closeEntry();
        }
        jos.close();
        updateProgress(progressBar, null, max);
    }

    /**
     * Walks the tree depth-first with an explicit stack. Each directory is listed with a trailing
     * '/', and each file by its relative path. The root itself yields an empty path and is
     * skipped.
     */
    private static List enumerateFolder(File folderSource) {
        List listSource = new ArrayList();
        Stack stack = new Stack();
        stack.push(folderSource);
        while (!stack.isEmpty()) {
            File file = (File)stack.pop();
            String relativePath = getRelativePath(file.getPath() + File.separator, folderSource.getPath());
            if (relativePath.length() > 0)
                listSource.add(relativePath);
            File fileEntries[] = file.listFiles();
            for (int i = 0; i < fileEntries.length; i++)
                if (fileEntries[i].isDirectory())
                    stack.push(fileEntries[i]);
                else
                    listSource.add(getRelativePath(fileEntries[i].getPath(), folderSource.getPath()));

        }
        return listSource;
    }

    private static String getRelativePath(String path, String root) {
        // Cuts off the root plus one separator. For example, root '/src' and path '/src/a/b.txt'
        // give 'a/b.txt'.
        String relativePath = path.substring(root.length() + File.separator.length());
        relativePath = relativePath.replace(File.separatorChar, '/');
        return relativePath;
    }

    /**
     * Entries are handled in jar order. Directory entries are created with mkdirs. A file entry is
     * copied only if its target is absent or overwrite is true.
     */
    public static void extractJar(File fileJar, boolean verify, File folderExtract, boolean overwrite, int bufferSize, JProgressBar progressBar, int maxText) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int min = progressBar != null ? progressBar.getMinimum() : 0;
        int max = progressBar != null ? progressBar.getMaximum() : 100;
        JarFile jarFile = new JarFile(fileJar, verify);
        updateProgress(progressBar, null, min);
        Enumeration enumUpdate = jarFile.entries();
        int ordinal = 0;
        int count = jarFile.size();
        while (enumUpdate.hasMoreElements())  {
            JarEntry jarEntry = (JarEntry)enumUpdate.nextElement();
            // resolveEntry throws before anything is written for an entry whose name leads outside
            // folderExtract, and this ends the whole extraction.
            File fileExtract = resolveEntry(folderExtract, jarEntry.getName());
            ordinal++;
            // A file entry relies on an earlier directory entry having created its folder, since
            // FileOutputStream does not create parent directories.
            if (jarEntry.isDirectory())
                fileExtract.mkdirs();
            else
                if (!fileExtract.exists() || overwrite) {
                    int overflow = jarEntry.getName().length() - maxText;
                    String string = overflow > 0 ? "..." + jarEntry.getName().substring(overflow) : jarEntry.getName();
                    // ordinal counts every entry, including skipped files and directories, so
                    // progress for the entries that are copied still tracks position in the whole
                    // jar.
                    int value = min + (ordinal * (max - min)) / count;
                    updateProgress(progressBar, string, value);
                    BufferedInputStream bis = new BufferedInputStream(jarFile.getInputStream(jarEntry));
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileExtract));
                    for (int length = 0; (length = bis.read(buffer)) >= 0;)
                        bos.write(buffer, 0, length);
                    bis.close();
                    bos.close();
                }
            // The entry time is applied to directories and to existing files that were skipped as
            // well.
            fileExtract.setLastModified(jarEntry.getTime());
        }
        jarFile.close();
        updateProgress(progressBar, null, max);
    }

    /**
     * Canonical paths resolve '..' and links, so a name like '../x' that lands outside the folder
     * throws. The prefix ends with a separator so that a sibling such as '/out2' does not match
     * the base '/out'.
     */
    private static File resolveEntry(File folder, String name) throws IOException {
        File file = new File(folder, name);
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix))
            throw new IOException("Entry is outside of the target folder: " + name);
        return file;
    }

    private static void updateProgress(JProgressBar progressBar, String string, int value) {
        if (progressBar != null) {
            progressBar.setString(string);
            progressBar.setValue(value);
        }
    }
}
