/*
 * Command-line tool that loads the add.properties bundle and either prints or replaces its web SSL
 * keystore passphrase. main checks for an argument, run loads the bundle into secureBundle and
 * picks read or write from the first argument, and write saves the bundle back under the same
 * name.
 */
package net.talvomex.rssp.install;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.util.BundleMessage;

import org.apache.log4j.Logger;

public class WebCertKey {

    private static final String EXTERNAL_TEXT = "net.talvomex.rssp.install.i18n.externalized" ;

    public static final String SSL_KEYPHRASE = "web.ssl.keystore.passphrase" ;

    private Logger trace = Logger.getLogger(WebCertKey.class) ;

    private ConfigBundle secureBundle = null ;
    private ConfigBundleFinderImpl cb = null ;

    public WebCertKey() {
    }

    public void run(String[] args) {

        try {
            cb = new ConfigBundleFinderImpl() ;
            secureBundle = cb.find("add.properties") ;
        } catch (ConfigBundleException cbe) {
            // add.properties could not be loaded
            System.out.println(cbe.getMessage());
            trace.error(cbe);
        }

        // Matching is by suffix and ignores case, so "read" and "-READ" both select read; write
        // also requires exactly two arguments, else usage is printed.
        if (args[0].toLowerCase().endsWith("read")) {
            read() ;
        } else if (args[0].toLowerCase().endsWith("write") && args.length == 2){
            write(args[1]) ;
        } else {
            System.out.println(new BundleMessage(WebCertKey.EXTERNAL_TEXT, "WebCertKey.Usage").toString()) ;
        }
    }

    private void write(String password) {
        // Sets the key in memory first; the file changes only if save succeeds, and a save failure
        // is printed and logged.
        secureBundle.setConfigProperty(WebCertKey.SSL_KEYPHRASE, password) ;
        try {
            cb.save("add.properties", secureBundle) ;
            System.out.println(new BundleMessage(WebCertKey.EXTERNAL_TEXT, "WebCertKey.WriteSucess").toString());
        } catch (ConfigBundleException cbe) {
            System.out.println(cbe.getMessage());
            trace.error(cbe);
        }
    }

    private void read() {
        System.out.println(secureBundle.getConfigProperty(WebCertKey.SSL_KEYPHRASE)) ;
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println(new BundleMessage(WebCertKey.EXTERNAL_TEXT, "WebCertKey.Usage").toString()) ;
            System.exit(1) ;
        }
        new WebCertKey().run(args) ;
        // Exits 0 whichever branch ran, including usage or a reported load or save error.
        System.exit(0) ;
    }

}
