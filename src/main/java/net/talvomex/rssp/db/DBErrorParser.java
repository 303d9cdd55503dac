/*
 * Contract for turning a user-defined SQL error text into a list of parsed parts.
 */
package net.talvomex.rssp.db;

import java.util.LinkedList;

public interface DBErrorParser {
	public LinkedList parseUserDefinedSQLError(String errText);
}
