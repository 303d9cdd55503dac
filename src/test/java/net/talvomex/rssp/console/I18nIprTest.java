package net.talvomex.rssp.console;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class I18nIprTest
{
    private static final String XML_DIR = "\\cml\\SiteProtector\\dca\\xml\\";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDirectoryWhoseLocalesFileWasMissingLoadsOnceItIsThere() throws Exception
    {
        String siteCmlDir = folder.getRoot().getPath() + "/site";
        I18nIpr ipr = new I18nIpr(null);
        try {
            ipr.loadSiteIPRMetadata(siteCmlDir);
            fail("no locales file");
        } catch (FileNotFoundException expected) {
        }
        write(siteCmlDir + XML_DIR + "ipr_classification_locales.xml", "<locales/>");
        write(siteCmlDir + XML_DIR + "ipr_classification.xml",
            "<ipr><categories><category id=\"1001\" type=\"enum\"><enum id=\"7\" default=\"Narnia\"/></category></categories></ipr>");

        ipr.loadSiteIPRMetadata(siteCmlDir);

        assertArrayEquals(new int[] {7}, ipr.getIprEnumIdList());
    }

    /**
     * The first call of getInstance(String), as the IP location filter makes it, loads that directory.
     */
    @Test
    public void theFirstInstanceForADirectoryLoadsIt() throws Exception
    {
        String siteCmlDir = site("<enum id=\"7\" default=\"Narnia\"/>");

        assertArrayEquals(new int[] {7}, I18nIpr.getInstance(siteCmlDir).getIprEnumIdList());
    }

    /**
     * A directory without its classification file fails with that file's error, as no window shows it.
     */
    @Test
    public void aLoadErrorWithoutAWindowIsThrown() throws Exception
    {
        String siteCmlDir = folder.getRoot().getPath() + "/site";
        write(siteCmlDir + XML_DIR + "ipr_classification_locales.xml", "<locales/>");
        try {
            new I18nIpr(null).loadSiteIPRMetadata(siteCmlDir);
            fail("no classification file");
        } catch (IOException expected) {
            assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof FileNotFoundException);
        }
    }

    /**
     * The enums of a classification file written one to a line give their ids alone.
     */
    @Test
    public void enumsOnLinesOfTheirOwnGiveTheirIds() throws Exception
    {
        I18nIpr ipr = new I18nIpr(null);

        ipr.loadSiteIPRMetadata(site("\n  <enum id=\"7\"/>\n  <enum id=\"8\"/>\n"));

        assertArrayEquals(new int[] {7, 8}, ipr.getIprEnumIdList());
    }

    /**
     * A site directory whose locales file names no language and whose geo category holds the enums given.
     */
    private String site(String enums) throws Exception
    {
        String siteCmlDir = folder.newFolder().getPath() + "/site";
        write(siteCmlDir + XML_DIR + "ipr_classification_locales.xml", "<locales/>");
        write(siteCmlDir + XML_DIR + "ipr_classification.xml",
            "<ipr><categories><category id=\"1001\" type=\"enum\">" + enums + "</category></categories></ipr>");
        return siteCmlDir;
    }

    private static void write(String path, String text) throws Exception
    {
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
