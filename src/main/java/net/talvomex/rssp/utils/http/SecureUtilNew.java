/*
 * Opens an HTTPS connection that trusts only the given certificate strings, or the platform
 * defaults when they are null, via TLSConnectionFactory.
 */
package net.talvomex.rssp.utils.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

public class SecureUtilNew {

	public static URLConnection turnOffTrustNew(URL url, Collection<String> cert) throws IOException {
        TLSConnectionFactory tlscf = new TLSConnectionFactory(cert);
        URLConnection urlConnection = tlscf.openConnection(url);

		return urlConnection;
	}

}
