/*
 * Only carries the SQLSTATE string for a cancelled query; the class extends nothing.
 */
package net.talvomex.rssp.db;

public class CancelledQueryException {
    
    public static final String QUERY_CANCELLED_SQL_STATE = "HY008";
    }
