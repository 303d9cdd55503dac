package net.talvomex.rssp.entity;

/**
 * Answers whether something is grouped.
 */

public interface GroupStatusQuery {

    /**
     * Constants for answering whether something is grouped.
     */
    public static final int GROUPED=1; // the thing has group(s)
    public static final int NOT_GROUPED=2; // it doesn't have them
    public static final int NOT_APPLICABLE=0; // the question does not apply
}
