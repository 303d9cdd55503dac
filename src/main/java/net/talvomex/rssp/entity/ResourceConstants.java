/*
 * Holds the base names of three resource bundles, which serve as lookup keys for the shared bundle
 * cache.
 */
package net.talvomex.rssp.entity;

public interface ResourceConstants {
	String HELP = "net.talvomex.rssp.i18n.Help";

	String WEB = "net.talvomex.rssp.web.i18n.ApplicationResources";

	String DMWEB = "net.talvomex.rssp.dmweb.i18n.ApplicationResources";
}
