package net.talvomex.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The icons that the HTML exporters copy beside the exported page with UrlImageIcon.saveToFile.
 */
public class UrlImageIconTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void iconFromAbsoluteFileUrlIsSaved() throws Exception
    {
        File icon = new File(folder.newFolder("icon dir"), "a.gif");
        FileOutputStream out = new FileOutputStream(icon);
        out.write(Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
        out.close();
        File saved = new File(folder.getRoot(), "saved.gif");

        new UrlImageIcon(icon.toURI().toURL()).saveToFile(saved.getPath());

        assertTrue(saved.isFile());
    }
}
