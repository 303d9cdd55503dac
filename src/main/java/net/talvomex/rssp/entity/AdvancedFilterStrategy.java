/*
 * Lets callers plug in the test that decides whether a Filter counts as advanced.
 */
package net.talvomex.rssp.entity;

public interface AdvancedFilterStrategy {
    boolean isAdvanced(Filter f);
}
