package net.talvomex.rssp.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import net.talvomex.rssp.install.corexpu.CleanupUnusedFiles;
import net.talvomex.rssp.install.corexpu.FixFilenamesBeforeDeploy;
import net.talvomex.rssp.install.corexpu.GeneratePropertiesMergeFile;
import net.talvomex.rssp.install.corexpu.MergeConfigFile;
import net.talvomex.rssp.install.corexpu.SetValueInPropertiesFile;
import net.talvomex.rssp.install.corexpu.UpdateAuditSettingsXmlFile;
import net.talvomex.rssp.install.corexpu.UpdateConfigXmlFile;
import net.talvomex.rssp.install.corexpu.UpdateCoreLocalPropertiesXmlFile;
import net.talvomex.rssp.install.corexpu.UpdateSPLocalPropertiesXmlFile;
import net.talvomex.rssp.install.corexpu.UpdateSiteProtectorXmlFile;
import net.talvomex.rssp.install.corexpu.UpdateUpdateServerLocalPropertiesXmlFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The core XPU file patchers, through their main, on copies of the inputs in examples/corexpu.
 */
public class CoreXpuTest
{
    private static final String GUID = "11111111-2222-3333-4444-555555555555";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File copy(String name) throws Exception
    {
        File file = new File(tmp.getRoot(), name);
        Files.copy(new File("examples/corexpu", name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Properties load(File file) throws Exception
    {
        Properties properties = new Properties();
        FileInputStream is = new FileInputStream(file);
        properties.load(is);
        is.close();
        return properties;
    }

    @Test
    public void mergeFileIsGeneratedThenApplied() throws Exception
    {
        File old = copy("config-old.properties");
        File merge = new File(tmp.getRoot(), "merge.properties");
        GeneratePropertiesMergeFile.main(new String[] { old.getPath(), copy("config-new.properties").getPath(), merge.getPath() });
        assertEquals("_CORE_XPU_DELETE_IT_", load(merge).getProperty("iss.server.xpucatalog.path"));

        MergeConfigFile.main(new String[] { old.getPath(), merge.getPath(), old.getPath() });
        Properties merged = load(old);
        assertEquals("12", merged.getProperty("iss.licensing.entitlementDownloadInterval"));
        assertEquals("50", merged.getProperty("iss.workqueue.size"));
        assertTrue(!merged.containsKey("iss.server.xpucatalog.path"));

        SetValueInPropertiesFile.main(new String[] { old.getPath(), "iss.server.jndi.port", "8094" });
        assertEquals("8094", load(old).getProperty("iss.server.jndi.port"));
    }

    @Test
    public void xmlFilesAreUpdated() throws Exception
    {
        File audit = new File(tmp.getRoot(), "audit-new.xml");
        UpdateAuditSettingsXmlFile.main(new String[] { copy("auditsettings.xml").getPath(), audit.getPath() });
        assertTrue(read(audit).contains("<deleteUser value=\"true\" />") && read(audit).contains("<enableHealthCheck value=\"true\" />"));

        File config = new File(tmp.getRoot(), "config-new.xml");
        UpdateConfigXmlFile.main(new String[] { copy("config.xml").getPath(), config.getPath() });
        assertTrue(!read(config).contains("FileKeystoreInstance") && !read(config).contains("keystoreFile"));

        File core = copy("local_properties.xml");
        UpdateCoreLocalPropertiesXmlFile.main(new String[] { core.getPath(), GUID });
        assertTrue(read(core).contains("name=\"testUrl\"") && read(core).contains(GUID));

        File sp = copy("local_properties.xml");
        UpdateSPLocalPropertiesXmlFile.main(new String[] { sp.getPath(), GUID });
        assertTrue(read(sp).contains("value=\"10000\"") && read(sp).contains(GUID));

        File updateServer = copy("local_properties.xml");
        UpdateUpdateServerLocalPropertiesXmlFile.main(new String[] { updateServer.getPath() });
        assertTrue(read(updateServer).contains("value=\"60000\"") && read(updateServer).contains("name=\"testUrl\""));

        File siteProtector = copy("siteprotector.xml");
        UpdateSiteProtectorXmlFile.main(new String[] { siteProtector.getPath() });
        assertTrue(read(siteProtector).contains("C:/Program Files/SiteProtector/data") && !read(siteProtector).contains("<siteprotector version"));
    }

    @Test
    public void filesAreRenamedAndCleanedUp() throws Exception
    {
        File war = tmp.newFolder("deploymentmanager.war");
        new File(war, "response files").mkdir();
        new File(war, "registration").mkdir();
        new File(war, "registration/SP_a b.info").createNewFile();
        new File(war, "registration/SP_ab.info").createNewFile();
        FixFilenamesBeforeDeploy.main(new String[] { war.getPath() });
        assertTrue(new File(war, "response_files").isDirectory() && !new File(war, "registration/SP_a b.info").exists()
            && new File(war, "registration/SP_ab.info").exists());

        File old = tmp.newFolder("old");
        new File(old, "docs").mkdir();
        new File(old, "docs/a.html").createNewFile();
        new File(old, "keep.txt").createNewFile();
        File list = tmp.newFile("cleanup.txt");
        Files.write(list.toPath(), "docs\nmissing.txt\n".getBytes(StandardCharsets.US_ASCII));
        CleanupUnusedFiles.main(new String[] { old.getPath(), list.getPath() });
        assertTrue(!new File(old, "docs").exists() && new File(old, "keep.txt").exists());
    }
}
