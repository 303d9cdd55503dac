package net.talvomex.rssp.db;

import java.util.LinkedList;

public class MSSQLServerODBCErrorParser implements DBErrorParser
{ 

	/**
	 * 
	 * Parses a user defined error raised by a stored procedure out of an
	 * MS SQL server ODBC error message.
	 * 
	 * The message starts with bracketed prefixes such as the application
	 * name, the ODBC driver name and the server name. The text after the
	 * fourth ']' is the user defined error, e.g. -100,2,3,4 where -100 is
	 * the error code and 2,3,4 are message parameters.
	 * 
	 * @return the comma separated parts of the user defined error, or null
	 * if the message is null or has fewer than four ']'.
	 */
	public LinkedList parseUserDefinedSQLError(String msg)
	{
		// A null message yields null, the same as a message with too few brackets.
		if (msg == null)
			return null;
		
		LinkedList list = new LinkedList();
		final char START_DELIMITTER = ']';
		final char DELIMITTER = ',';

		
		int count = 0;
		int idx = 0;
		int lastIdx = 0;
		//move after the 4th ']'
		while (true)
		{
			//move the last index
			idx = msg.indexOf(START_DELIMITTER, lastIdx);
			// The count is checked before idx, so the search after the fourth ']' does not need to
			// find a fifth one.
			if (count == 4)
				break;
			if (idx == -1)
				return null;
			// lastIdx ends one past the fourth ']'; for "[a][b][c][d]-100,2" the rest is "-100,2".
			lastIdx = idx + 1;
			count++;
		}
		
		//error code
		String temp = msg.substring(lastIdx);
		//break for each of the parameter
		idx = 0;
		lastIdx = 0;
		while (true)
		{
			idx = temp.indexOf(DELIMITTER, lastIdx);
			if (idx == -1)
			{
				// The last part is added even when it is empty, so a trailing comma gives an empty
				// last element.
				list.add(temp.substring(lastIdx));
				break;
			}
			// Empty parts between commas are kept, so the list positions match the parameter
			// positions.
			list.add(temp.substring(lastIdx, idx));
			lastIdx = idx + 1;
		}
		return list;
	}

}
