/*
 * Holds the base name of the server message resource bundle as a shared constant.
 */
package net.talvomex.rssp.i18n;

public interface BundleFiles {
	String SERVER = "net.talvomex.rssp.i18n.ServerMessage";
}
