package net.talvomex.rssp.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Stream;

import net.talvomex.policy.CmlRepository;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The install tools, each started as the installer starts it (a process of its own, in the config folder of an
 * install made from conf/install and examples/): DBInstaller creates a database of their own, installencryption
 * writes the install's settings and keystore, databaseseed fills the database from the example CML repository;
 * then the other tools run on the install and the database.
 */
public class InstallToolsTest
{
    private static final String DATABASE = "rssp_tools";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Properties install = new Properties();
    private static String url;
    private static File home;
    private static File config;
    private static String output;

    @BeforeClass
    public static void install() throws Exception
    {
        File classes = new File(DBInstaller.class.getClassLoader().getResource("databaseinstall.properties").toURI()).getParentFile();
        FileInputStream is = new FileInputStream(new File(classes, "databaseinstall.properties"));
        install.load(is);
        is.close();
        url = install.getProperty("jdbcUrl").replace("RealSecureDB", DATABASE);
        install.setProperty("jdbcUrl", url);
        install.setProperty("database", DATABASE);
        install.setProperty("iss.dev.superadminuser", "spadmin");
        File properties = new File(tmp.getRoot(), "tools-install.properties");
        FileOutputStream os = new FileOutputStream(properties);
        install.store(os, null);
        os.close();
        assertEquals("DBInstaller", 0, run(classes, "-Ddbinstaller.properties.file=" + properties, DBInstaller.class.getName()));

        copy(Paths.get("conf/install"), tmp.getRoot().toPath().resolve("SiteProtector"));
        copy(Paths.get("examples"), tmp.getRoot().toPath());
        home = new File(tmp.getRoot(), "SiteProtector");
        config = new File(home, "config");
        Path ra = tmp.getRoot().toPath().resolve("JavaEE/Geronimo2.1.7/repository/iss/SPDataSource/1.0/SPDataSource-1.0.rar/rar/META-INF/geronimo-ra.xml");
        Files.write(ra, new String(Files.readAllBytes(ra), StandardCharsets.UTF_8).replace("RealSecureDB", DATABASE).getBytes(StandardCharsets.UTF_8));
        assertEquals("installencryption", 0, loader("installencryption", "-log", new File(home, "install.log").getPath(),
            "-target", home.getPath(), "-config", "db.url=" + url,
            "-config", "db.config.filepath=${iss.install.base}/../JavaEE/Geronimo2.1.7/repository/iss/SPDataSource/1.0/SPDataSource-1.0.rar/rar/META-INF/geronimo-ra.xml",
            "-secure", "db.user=" + install.getProperty("jdbcUser"), "-secure", "db.password=" + install.getProperty("jdbcPassword"),
            "-genssl", "localhost"));
        assertTrue(new File(config, "add.properties").isFile() && new File(config, "config.key").isFile()
            && new File(config, "spsslkeys.ks").isFile());
        assertEquals("databaseseed", 0, loader("databaseseed", "-l", url, "-u", install.getProperty("jdbcUser"),
            "-p", install.getProperty("jdbcPassword"), "-c", "../CML", "../seed.log", "../SeedData/SeedConfig.xml"));
    }

    @Test
    public void databaseSeedAddsPoliciesResponsesAndFiles() throws Exception
    {
        assertEquals("[Example Legacy Policy]", column("SELECT Name FROM Policy"));
        assertEquals("[Example Response]", column("SELECT Name FROM Response"));
        // each seeded item has an ACL of its own, which the console's Export checks
        assertEquals("[2]", column("SELECT COUNT(DISTINCT a.ACLID) FROM ACL a JOIN (SELECT ACLID FROM Policy"
            + " UNION ALL SELECT ACLID FROM Response) i ON i.ACLID = a.ACLID"));
        assertEquals("[Customer Tokens, Customer Tokens, Event Filters, Example Policy, Global Responses, Network Objects]",
            column("SELECT name FROM PolicyRepository WHERE schemaVersion = '1.0' ORDER BY name"));
        assertEquals("[1]", column("SELECT COUNT(*) FROM DeployedPolicy d JOIN Namespace n ON n.NamespaceID = d.NamespaceID"
            + " WHERE d.GroupID = 1 AND n.Namespace LIKE '%/ExampleAgent/%' AND d.schemaVersion = '1.0'"));
        assertEquals("[ExampleHelpMap.properties]", column("SELECT fileName FROM BinaryData WHERE binaryDataType = 9"));
    }

    /**
     * A seed folder with a file of the default locale's language beside the base file: the localized name wins.
     */
    @Test
    public void seedConfigTakesPolicyNamesFromTheLocaleFile() throws Exception
    {
        File seedData = new File(home, "SeedData");
        Files.write(new File(seedData, "SeedConfig_" + Locale.getDefault().getLanguage() + ".properties").toPath(),
            "policy.ExamplePolicy=Localized Policy\n".getBytes(StandardCharsets.ISO_8859_1));
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { config.toURI().toURL() }, loader));
        try
        {
            SeedConfig seed = new SeedConfig(new File(seedData, "SeedConfig.xml"), new CmlRepository(new File(home, "CML").getPath()), null);
            assertEquals("Localized Policy", seed.getPolicies().get("policies/ExamplePolicy.xml").getName());
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    @Test
    public void repositoryUpgradeBringsTheLegacyPolicyUpToDate() throws Exception
    {
        assertEquals(0, loader("repositoryupgrade", new File(home, "upgrade.log").getPath(), url, install.getProperty("jdbcDriver"),
            install.getProperty("jdbcUser"), install.getProperty("jdbcPassword")));
        assertEquals("[CommonPolicyEditor]", column("SELECT EditorKey FROM Policy"));
    }

    @Test
    public void binaryDataExportWritesTheRowsAndTheirChecksums() throws Exception
    {
        File out = new File(tmp.getRoot(), "export");
        assertEquals(0, run(config, BinaryDataExport.class.getName(), "-l", url, "-u", install.getProperty("jdbcUser"),
            "-p", install.getProperty("jdbcPassword"), "-o", out.getPath(), "-c"));
        assertTrue(new File(out, "ExampleEngine1.0/ExampleResponse.xml").isFile());
        assertTrue(new File(out, "HelpMap/ExampleHelpMap.properties").isFile());
        String crc = new String(Files.readAllBytes(new File(out, "crc32.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(crc.contains("ExampleResponse.xml") && !crc.contains("match=\"false\""));
    }

    @Test
    public void binaryDataUtilInsertsAFile() throws Exception
    {
        File file = new File(tmp.getRoot(), "note.txt");
        Files.write(file.toPath(), "a note".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, run(config, "net.talvomex.rssp.utils.BinaryDataUtil", "-insert", file.getPath()));
        assertEquals("[a note]", column("SELECT CONVERT(value USING utf8) FROM BinaryData WHERE fileName = 'note.txt'"));
    }

    @Test
    public void policyVersionTransformerAddsTheConvertedPolicy() throws Exception
    {
        assertEquals(0, loader("PolicyVersionTransformer", "-n", "http://www.talvomex.net/cml/ExampleAgent/ExamplePolicy",
            "-x", "../CML/cml/ExampleAgent/ExamplePolicy/converter1_0.xsl", "-f", "1.0", "-t", "1.2"));
        assertEquals("[Example Policy]", column("SELECT name FROM PolicyRepository WHERE schemaVersion = '1.2'"));
    }

    /**
     * The XPU's policy tools: PolicyTransformerUtil rewrites the stored policy of a namespace with an XSL, MigratePolicy
     * moves the deployed example policy to the new schema version and deploys it again.
     */
    @Test
    public void xpuPolicyToolsTransformAndRedeployThePolicy() throws Exception
    {
        File xsl = new File(tmp.getRoot(), "mark.xsl");
        Files.write(xsl.toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
            + "<xsl:template match=\"/*\"><xsl:copy><xsl:attribute name=\"marked\">yes</xsl:attribute>"
            + "<xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
        assertEquals(0, run(config, "net.talvomex.rssp.install.xpu.PolicyTransformerUtil", "-n",
            "http://www.talvomex.net/cml/ExampleAgent/ExamplePolicy", "-x", xsl.getPath()));
        assertEquals("[1]", column("SELECT COUNT(*) FROM BinaryData WHERE fileName LIKE '%/ExamplePolicy'"
            + " AND CONVERT(value USING utf8) LIKE '%marked=\"yes\"%'"));

        assertEquals(0, run(config, "net.talvomex.rssp.install.xpu.MigratePolicy", "-i", "-n", "http://www.talvomex.net/cml/ExampleAgent",
            "-f", "1.0", "-t", "1.1", new File(tmp.getRoot(), "xpu").getPath(), home.getPath(), new File(tmp.getRoot(), "uninstall").getPath(),
            DATABASE, install.getProperty("jdbcUser"), install.getProperty("jdbcPassword")));
        assertEquals("[Example Policy]", column("SELECT r.name FROM DeployedPolicy d JOIN PolicyRepositoryVersion v"
            + " ON v.PolicyRepositoryVersionID = d.PolicyRepositoryVersionID JOIN PolicyRepository r ON r.PolicyRepositoryID = v.PolicyRepositoryID"
            + " WHERE d.schemaVersion = '1.1'"));
    }

    @Test
    public void superAdminInstallMakesTheAdminGroup() throws Exception
    {
        File properties = new File(tmp.getRoot(), "tools-install.properties");
        assertEquals(0, run(properties.getParentFile(), "-Ddbinstaller.properties.file=" + properties.getName(),
            SuperAdminInstall.class.getName()));
        assertEquals("[DevAdminGroup]", column("SELECT SPUserGroupName FROM SPUserGroup"));
    }

    @Test
    public void webCertKeyAndInstallUtilitiesSetThePassphrase() throws Exception
    {
        assertEquals(0, run(config, InstallUtilities.class.getName(), "-w", "webpass1"));
        assertEquals(0, run(config, WebCertKey.class.getName(), "read"));
        assertTrue(output.trim().endsWith("webpass1"));
        assertEquals(1, run(config, WebCertKey.class.getName()));
        assertTrue(output.contains("Usage: WebCertKey read | write <passphrase>"));
    }

    @Test
    public void certificateRenewerWritesTheRenewedKeystoreAndWebServerFiles() throws Exception
    {
        File out = tmp.newFolder("certs");
        // the web server's key that is renewed (not encrypted)
        new File(out, "server-rsa.key").createNewFile();
        assertEquals(0, run(config, CertificateRenewer.class.getName(), new File(home, "renew.log").getPath(), home.getPath(), out.getPath()));
        assertTrue(new File(out, "spsslkeys.ks").isFile() && new File(out, "server.crt").isFile());
        assertTrue(new String(Files.readAllBytes(new File(out, "server-rsa.key").toPath()), StandardCharsets.US_ASCII).startsWith("-----BEGIN PRIVATE KEY-----"));
        assertTrue(!new GenerateSSLKeyStore().isPrivateKeyEncrypted(new File(out, "server.key").getPath()));
    }

    @Test
    public void migrateEncryptionFileConvertsTheKeyBothWays() throws Exception
    {
        File object = new File(tmp.getRoot(), "config.key.object");
        File encoded = new File(tmp.getRoot(), "config.key.encoded");
        MigrateEncryptionFile.main(new String[] { "-reverse", new File(config, "config.key").getPath(), object.getPath() });
        MigrateEncryptionFile.main(new String[] { object.getPath(), encoded.getPath() });
        assertTrue(Arrays.equals(Files.readAllBytes(new File(config, "config.key").toPath()), Files.readAllBytes(encoded.toPath())));
    }

    @Test
    public void policyConverterConvertsTheExamplePolicy() throws Exception
    {
        File out = new File(tmp.getRoot(), "converted/");
        net.talvomex.policy.PolicyConverter.main(new String[] { "-schema", "examples/SiteProtector/CML",
            "-policy", "examples/SiteProtector/SeedData/policies/ExamplePolicy.xml", "-output", out.getPath() + "/" });
        String converted = new String(Files.readAllBytes(new File(out, "ExamplePolicy.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(converted.contains("schema-version=\"1.1.0\"") && converted.contains("<rule id=\"1\" enabled=\"true\"/>"));
    }

    private static String column(String sql) throws Exception
    {
        Connection connection = DriverManager.getConnection(url, install.getProperty("jdbcUser"), install.getProperty("jdbcPassword"));
        try
        {
            List<String> values = new ArrayList<String>();
            ResultSet rs = connection.createStatement().executeQuery(sql);
            while (rs.next())
            {
                values.add(rs.getString(1));
            }
            return values.toString();
        }
        finally
        {
            connection.close();
        }
    }

    private static int loader(String... args) throws Exception
    {
        List<String> all = new ArrayList<String>(Arrays.asList("net.talvomex.rssp.loader.SiteProtectorLoader"));
        all.addAll(Arrays.asList(args));
        return run(config, all.toArray(new String[0]));
    }

    /**
     * Runs java in the folder given, with that folder and the test's class path as class path; returns the exit
     * status and keeps what it printed in output.
     */
    private static int run(File dir, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-Djava.security.properties=" + new File("conf/java.security").getAbsolutePath(),
            "-cp", "." + File.pathSeparator + System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(args));
        File log = new File(tmp.getRoot(), "tools.out");
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log);
        int status = pb.start().waitFor();
        output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        return status;
    }

    private static void copy(Path from, Path to) throws Exception
    {
        Stream<Path> paths = Files.walk(from);
        try
        {
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        finally
        {
            paths.close();
        }
    }
}
