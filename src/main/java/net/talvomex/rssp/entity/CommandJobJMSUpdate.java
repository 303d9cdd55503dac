/*
 * Declares a single accessor that returns an implementer's identifier as an untyped Object.
 */
package net.talvomex.rssp.entity;

public interface CommandJobJMSUpdate {
    Object getIdentifier();
}
