package net.talvomex.rssp.console.properties;

/**
 * exception to indicate actually prohibited save.
 *
 * exception prevents propogation to listener, such as the app history controller when navigating
 */
public class SaveProhibitedException extends Throwable {
}
