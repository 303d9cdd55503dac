/*
 * Command-line installer step that writes the encrypted and plain configuration property files for
 * a target directory, or upgrades an existing configuration. run reads flag-value pairs from the
 * argument array and folds the database host, SSL host and install base into the plain settings
 * map. It then sets up logging and takes the new-install path unless -xpu is given. A new install
 * loads or creates a DESede key under the target's config folder and writes add.properties
 * encrypted with it. It then merges settings into config.properties and, with -genssl, builds an
 * SSL keystore whose passphrase matches the one stored in the encrypted file. Any failure is
 * logged as fatal and ends the process with -1.
 */
package net.talvomex.rssp.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.EncryptionFile;
import net.talvomex.rssp.config.PropertiesBundleFinder;
import net.talvomex.rssp.config.SecurePropertyConfigBundle;
import net.talvomex.rssp.config.SecurePropertyConfigBundleFinder;
import net.talvomex.rssp.config.VariableInterpreterBundle;
import net.talvomex.rssp.utils.Base64;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class InstallEncryptionFile 
{
    public static final String EXTERNAL_TEXT = "net.talvomex.rssp.install.i18n.externalized";

    /**
     * Null until setupLogging runs; every method that logs relies on run having called it first.
     */
    private Logger logCategory = null;

    public void setupLogging(String logFile)
    {
        try
        {
            InstallUtil.setupLogging(logFile);
        }
        finally
        {
            // Fetched in finally so the field is set even if configuring log4j throws.
            logCategory = Logger.getLogger(InstallEncryptionFile.class.getName());
        }
    }

    public  void run(String[] args)
    {
        // Registered before any key or random generation so the Bouncy Castle provider is
        // available to the security calls below; adding it again in the same JVM has no effect.
        Security.addProvider( new BouncyCastleProvider() );
        
        BundleMessage bmsg = null;
        // Quotes are trimmed from both ends, so a path given with literal surrounding quotes is
        // used without them.
        String logFile = StringUtil.removeCharsFromEnds(getConfigParameter(args, "-log", true), "\"");
        String targetDirectory = StringUtil.removeCharsFromEnds(getConfigParameter(args, "-target", true), "\"");
        
        // Each -config or -secure flag takes one key=value argument; the plain entries go to
        // config.properties and the secure ones to the encrypted add.properties.
        Map configMap = getConfigParameterMap(args, "-config");
        Map secureMap = getConfigParameterMap(args, "-secure");
        
        //setup db
        String machine = getConfigParameter(args, "-host", true);
        String dbname = getConfigParameter(args, "-dbname", true);
        String dbInstance = getConfigParameter(args, "-dbinstance", true);
        
        //do web stuff
        String sslHostname = getConfigParameter(args, "-genssl", true);
        // The same flag is read twice: with true it yields the hostname that follows, and with
        // false it yields the flag itself, so non-null means the flag was present.
        boolean generateWebCert = getConfigParameter(args, "-genssl", false) != null;
        String alias = "SiteProtectorKeys";
        
        if(configMap.containsKey("db.url") && machine != null)
        {
            String url = "jdbc:jtds:sqlserver://"+machine+":1433/"+dbname;
            if(dbInstance != null && dbInstance.trim().length() > 0)
            {
                url += ";instance="+dbInstance;
            }
            url += ";ssl=off";   
            configMap.put("db.url", url);
        }
        
        if(generateWebCert)
        {
            configMap.put("ssl.hostname", sslHostname);
        }
        
        
        //install base
        configMap.put("iss.install.base", targetDirectory);
        
        String xpuVersion = getConfigParameter(args, "-xpu", true);
        // Logging is configured only after argument parsing, so nothing above may log.
        this.setupLogging(logFile);
        try 
        {
            // Without -xpu this is a new install; with it, only the version-specific upgrade runs
            // and the -config and -secure maps are not written.
            if(xpuVersion == null)
            {
                logCategory.info("Configuring new installation.");
                configureNewInstall(generateWebCert, targetDirectory, secureMap, configMap, alias);
                logCategory.info("installation complete.");  
            }
            else
            {
                logCategory.info("Upgrading to XPU ["+xpuVersion+"].");
                configureXpu(xpuVersion, targetDirectory, configMap, secureMap);
                logCategory.info("Upgrade complete.");
            }
        }
        catch (Throwable e) 
        {
            // Throwable is caught so errors as well as exceptions end in a logged fatal message
            // and exit code -1, which main would otherwise report as 0.
            Object[] excArgs = {e.toString()};
            bmsg = new BundleMessage(EXTERNAL_TEXT, "InstallEncryptionFile.ExceptionInMain",
                    excArgs);
            logCategory.fatal(bmsg.toString(), e);
            System.exit(-1);
        }
    }

    private void configureXpu(String xpuVersion, String targetDirectory, Map configMap, Map secureMap) throws ConfigBundleException
    {
        // Version match ignores case; any other version only logs a warning and changes nothing.
        if(xpuVersion.equalsIgnoreCase("2.0.4"))
        {
            updateFromVersionTo2Sp4();
        }
        else
        {
            logCategory.warn("XPU Version "+xpuVersion+" not understood.  There is no conversion function for this XPU Version.");
        }
        
    }

    
    /**
     * Appends a timeout parameter to the saved db.url, keeping the original under
     * db.url.noTimeout; for example db.url X becomes X&rto=21600 and db.url.noTimeout becomes X,
     * and because noTimeout is then set, a second run leaves both unchanged. A config without
     * db.url is left alone.
     */
    private  void updateFromVersionTo2Sp4()
    throws ConfigBundleException
    {
        ConfigBundle bundle = loadConfigBundle();
        
        String dbUrl = bundle.getConfigProperty("db.url");
        if(dbUrl == null)
        {
            return;
        }
        
        if(bundle.getConfigProperty("db.url.noTimeout") == null)
        {
            //only do this once
            
            bundle.setConfigProperty("db.url.noTimeout", dbUrl);
            bundle.setConfigProperty("db.url", dbUrl+"&rto=21600");
            
            saveConfigBundle(bundle);
        }
    }
    /**
     * The key must exist before add.properties can be encrypted, and the generated passphrase is
     * stored there before the keystore is built with it, so the stored value and the keystore
     * agree; without a certificate the passphrase stays null and neither passphrase property is
     * written.
     */
    private  void configureNewInstall(boolean generateWebCert, String targetDirectory, Map secureMap, Map configMap, String alias)
    throws Exception, FileNotFoundException
    {
        String keystore = "spsslkeys.ks";
        
        String passphrase = null;
        if(generateWebCert)
        {
            //generate random passphrase
            passphrase = generatePassPhrase();
        }
        
        Key key = retrieveEncryptionKey(targetDirectory);
        writeEncryptedBundle(key, targetDirectory, secureMap, passphrase);
        // The saved bundle is reused below to read the keystore path and the web certificate
        // settings.
        ConfigBundle config = writeConfigurationFile(configMap, keystore);
        logCategory.info(new BundleMessage("net.talvomex.rssp.install.i18n.externalized", "Common.Done").toString());
        
        if(generateWebCert)
        {
            String webCert = config.getConfigProperty("iss.webserver.cert");
            String webKey = config.getConfigProperty("iss.webserver.key");
            String sslHostname = (String) configMap.get("ssl.hostname");
            GenerateSSLKeyStore generator = new GenerateSSLKeyStore();
            // A null or empty -genssl hostname falls back to this machine's canonical name.
            generator.generate(config.getConfigProperty("iss.security.keystore"), fixHostName(sslHostname), alias, passphrase, webCert, webKey);
        }
    }

    private  String fixHostName(String s) throws UnknownHostException 
    {
        String out = s;
        // Only null or empty input is replaced; a whitespace-only name is kept as given.
        if (s==null || s.equals("")) {
            out = InetAddress.getLocalHost().getCanonicalHostName();
        }
        return out;
    }

    private  String generatePassPhrase()
    throws NoSuchAlgorithmException
    {
        // 16 random bytes, Base64-encoded and prefixed with rssp; a new value is produced on each
        // install that generates a certificate.
        byte[] random = new byte[16];
        SecureRandom.getInstance( "SHA1PRNG" ).nextBytes( random );
        return "rssp"+Base64.byteArrayToBase64(random);
    }

    /**
     * Collects every occurrence of the flag, matched case-insensitively, and splits the following
     * argument at the first '=' only, so -config a=b=c maps a to b=c; a repeated key keeps its
     * last value.
     */
    private Map getConfigParameterMap(String[] args, String configKey)
    {
        Map configMap = new HashMap();
        for(int i = 0; i < args.length; i++)
        {
            if(args[i].equalsIgnoreCase(configKey))
            {
                String[] prop = args[i+1].split("=",2);
                configMap.put(prop[0], prop[1]);
            }
        }
        return configMap;
    }
    
    private String getConfigParameter(String[] args, String configKey, boolean returnNextParameter)
    {
        return getConfigParameter(args, configKey, returnNextParameter, null);
    }
    
    /**
     * Returns the first case-insensitive match: the following argument when returnNextParameter is
     * true, otherwise the flag as typed, so callers can test presence with a non-null check;
     * defaultValue when the flag is absent.
     */
    private String getConfigParameter(String[] args, String configKey, boolean returnNextParameter, String defaultValue)
    {
        for(int i = 0; i < args.length; i++)
        {
            if(args[i].equalsIgnoreCase(configKey))
            {
                if(returnNextParameter)
                {
                    return args[i+1];
                }
                else
                {
                    return args[i];
                }
            }
        }
        return defaultValue;
    }

    /**
     * Merges the settings into the existing config.properties; entries with null values are
     * skipped and keys not in the map keep their current values.
     */
    private ConfigBundle writeConfigurationFile(Map configMap, String keystore)
            throws ConfigBundleException
    {
        logCategory.info(new BundleMessage("net.talvomex.rssp.install.i18n.externalized",
                "InstallEncryptionFile.WritingMain").toString());
        ConfigBundle bundle = loadConfigBundle();
        
        Iterator keys = configMap.keySet().iterator();
        while(keys.hasNext())
        {
            String configKey = (String)keys.next();
            optionallyWriteProperty(bundle, configKey, (String)configMap.get(configKey));
        }

        // Set after the merge, so it overrides any iss.security.keystore passed with -config.
        bundle.setConfigProperty("iss.security.keystore", "${iss.config.dir}/"+keystore);

        saveConfigBundle(bundle);
        return bundle;
    }

    /**
     * Both load and save name config.properties and leave locating it to PropertiesBundleFinder
     * rather than to the target directory argument.
     */
    private void saveConfigBundle(ConfigBundle bundle)
        throws ConfigBundleException
    {
        PropertiesBundleFinder finder = new PropertiesBundleFinder();
        finder.save("config.properties", bundle);
    }

    private ConfigBundle loadConfigBundle()
            throws ConfigBundleException
    {
        PropertiesBundleFinder finder = new PropertiesBundleFinder();
        ConfigBundle bundle = new VariableInterpreterBundle(finder
                .find("config.properties"));
        return bundle;
    }

    private ConfigBundle writeEncryptedBundle(Key key, String targetDirectory,
            Map secureMap, String passphrase)
            throws ConfigBundleException, IOException
    {
        String cryptname = "add.properties";
        SecurePropertyConfigBundleFinder finder = new SecurePropertyConfigBundleFinder(
                key);
        ConfigBundle secureBundle = null;
        try
        {
            // A lookup failure, such as no file on a first install, starts an empty bundle instead
            // of aborting.
            secureBundle = finder.find(cryptname);
        }
        catch (ConfigBundleException e)
        {
            // must be the first one.
            secureBundle = new SecurePropertyConfigBundle(key);
        }

        logCategory.info(new BundleMessage("net.talvomex.rssp.install.i18n.externalized",
                "InstallEncryptionFile.WritingSecure").toString());

        Iterator keys = secureMap.keySet().iterator();
        while (keys.hasNext())
        {
            String configKey = (String) keys.next();
            optionallyWriteProperty(secureBundle, configKey, (String) secureMap
                    .get(configKey));
        }

        // Both keystore passphrase keys get the same value; with no certificate both are null and
        // skipped.
        optionallyWriteProperty(secureBundle, "keystore.passphrase", passphrase);
        
        optionallyWriteProperty(secureBundle, "web.ssl.keystore.passphrase", passphrase);
        
        // Set on every run after the loop, so these replace any value passed with -secure for the
        // same keys.
        secureBundle.setConfigProperty("iss.licensing-service.user", "sensor");
        secureBundle.setConfigProperty("iss.licensing-service.password", "LICENSING_PASSWORD_PLACEHOLDER");

        // Opened with append false, so the file under target/config is replaced on each run.
        FileOutputStream ofs = new FileOutputStream(targetDirectory
                + File.separator + "config" + File.separator + cryptname, false);
        secureBundle.store(ofs);
        ofs.flush();
        ofs.close();
        return secureBundle;
    }

    /**
     * Reuses target/config/config.key when present so values already encrypted in add.properties
     * stay readable with the same key; only a missing file leads to a new key.
     */
    private Key retrieveEncryptionKey(String targetDirectory)
    throws Exception, FileNotFoundException
    {
        String keyname = "config.key";
        
        File encryptionKeyFile = new File(targetDirectory+File.separator+"config"+File.separator+keyname);
        if(encryptionKeyFile.exists())
        {
            logCategory.info("Loading existing key file: "+encryptionKeyFile.getPath());
            return readExisingKey(encryptionKeyFile);
        }

        return generateEncryptionKey(encryptionKeyFile);
    }

    private Key readExisingKey(File encryptionKeyFile)
    throws IOException, ClassNotFoundException, GeneralSecurityException
    {
        FileInputStream in = new FileInputStream(encryptionKeyFile);
        Key key = EncryptionFile.readEncodedKey(in);
        in.close();
        logCategory.info("Done. Loading existing key file: "+encryptionKeyFile.getPath());
        return key;
    }

    /**
     * Creates a DESede key initialised with 112 bits and a fresh SecureRandom, then writes it with
     * EncryptionFile.writeEncodedKey to the given file, creating or truncating it.
     */
    private Key generateEncryptionKey(File encryptionKeyFile)
    throws Exception, FileNotFoundException
    {
        String algo = "DESede";
        int bitStrength = 112;
        Object[] algArgs = { algo };
        BundleMessage bmsg = new BundleMessage(EXTERNAL_TEXT,
                "InstallEncryptionFile.GenAlgo", algArgs);
        logCategory.info(bmsg.toString());
        
        KeyGenerator generator = KeyGenerator.getInstance(algo);
        generator.init(bitStrength, new SecureRandom());
        
        Object[] keyArgs = { encryptionKeyFile.getName() };
        bmsg = new BundleMessage(EXTERNAL_TEXT,
                "InstallEncryptionFile.GenKey", keyArgs);
        logCategory.info(bmsg.toString());
        
        SecretKey key = generator.generateKey();

        FileOutputStream fos = new FileOutputStream(encryptionKeyFile);
        EncryptionFile.writeEncodedKey(key, fos);
        fos.close();
        bmsg = new BundleMessage(EXTERNAL_TEXT,
                "InstallEncryptionFile.GenDone", keyArgs);
        logCategory.info(bmsg.toString());
        return key;
    }

    /**
     * Null values are logged and skipped rather than stored, so an absent option never overwrites
     * an existing entry.
     */
    private  void optionallyWriteProperty(ConfigBundle bundle,
            String property, String value)
    {
        if (value != null)
        {
            bundle.setConfigProperty(property, value);
        }
        else
        {
            logCategory.info(property + " not being written since value = "
                            + value);
        }
    }

    public static void main(String[] args) 
    {
        new InstallEncryptionFile().run(args);
        // Reached only when run returns normally, because run's failure path exits with -1 first.
        System.exit(0);
    }

}
