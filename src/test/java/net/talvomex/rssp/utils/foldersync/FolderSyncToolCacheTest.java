package net.talvomex.rssp.utils.foldersync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import net.talvomex.rssp.config.Property;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cache.properties of a folder synced by AppBusinessModel.copyServerFolder, whose target scan passes the
 * source's entries.
 */
public class FolderSyncToolCacheTest
{
    private static final String A = FolderSyncTool.ROOT_DIR + File.separator + "a.txt";
    private static final String B = FolderSyncTool.ROOT_DIR + File.separator + "b.txt";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entriesScanKeepsTheOtherCachedFiles() throws Exception
    {
        File dir = folder.getRoot();
        write(new File(dir, "a.txt"), "alpha");
        write(new File(dir, "b.txt"), "beta");
        FolderSyncToolCache tool = new FolderSyncToolCache(dir);
        tool.getFolderInfo(true);

        tool.getFolderInfo(Collections.singletonMap(A, Long.valueOf(0)), true);

        Properties cache = new Properties();
        InputStream in = new FileInputStream(new File(dir, FolderSyncToolCache.FILENAME_CACHE));
        cache.load(in);
        in.close();
        assertTrue(cache.toString(), cache.containsKey(A) && cache.containsKey(B));
    }

    @Test
    public void changedFileScannedWithoutCrcKeepsNoOldCrc() throws Exception
    {
        File dir = folder.getRoot();
        File b = new File(dir, "b.txt");
        write(b, "beta");
        FolderSyncToolCache tool = new FolderSyncToolCache(dir);
        tool.getFolderInfo(true);

        write(b, "beta, longer");
        Map info = tool.getFolderInfo(false);

        assertEquals(info.toString(), "0", new Property((String) info.get(B)).get(2).toString().trim());
    }

    /** A file that can no longer be read when its chunks are fetched gives no end-of-file chunk. */
    @Test
    public void unreadableFileIsNoEndOfFile() throws Exception
    {
        File a = new File(folder.getRoot(), "a.txt");
        write(a, "alpha");
        FolderSyncToolCache tool = new FolderSyncToolCache(folder.getRoot());
        tool.getFileAttributes(A);
        a.delete();
        try
        {
            tool.getFileChunk();
            fail("the read error was taken as the end of the file");
        }
        catch (UncheckedIOException expected)
        {
        }
    }

    private static void write(File file, String text) throws Exception
    {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
