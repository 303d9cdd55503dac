/*
 * Declares an empty public class with no fields or methods.
 */
package net.talvomex.rssp.server.policy;

public class PolicyDescriptor {
}
