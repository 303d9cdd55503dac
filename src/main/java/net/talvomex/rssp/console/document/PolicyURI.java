/*
 * Declares an empty class in this package, with no members.
 */
package net.talvomex.rssp.console.document;

public class PolicyURI {
}
