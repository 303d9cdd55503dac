/*
 * Signals that an entity could not be found, carrying a localized message and an optional cause.
 * The stored-procedure constructor builds a message keyed
 * "EntityNotFoundException.StoredProcWithArgs" from the procedure name and its arguments.
 */
package net.talvomex.rssp.db;

import java.util.List;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class EntityNotFoundException extends DBSException
{	
	/**
	 * Error code constant exposed for this failure.
	 */
	public static final int ENTITY_NOT_FOUND_ERROR_CODE = 13000;	
	
	public EntityNotFoundException( LocalizedMessage bundleMessage )
	{
		super( bundleMessage );
	}

	public EntityNotFoundException( LocalizedMessage bundleMessage, Exception e )
	{
		super( bundleMessage, e );
	}	
	
	@SuppressWarnings( "unchecked" )
	public EntityNotFoundException( String storedProcedure, List argList )
	{
		super( new LocalizedMessage( "EntityNotFoundException.StoredProcWithArgs", getFormatArgs( storedProcedure, argList ) ) );
	}
	
	/*
	 * Returns the stored procedure name and the comma-separated arguments as format arguments
	 */
	@SuppressWarnings( "unchecked" )
	private static Object[] getFormatArgs( String storedProcedure, List argList )
	{
		Object[] newArgs = new Object[2];
		newArgs[0] = storedProcedure;
		
		StringBuffer buffer = new StringBuffer();
		// Joins the arguments with ", " and no trailing separator; for example [7, "abc"] gives
		// "7, abc", and an empty list gives an empty buffer.
		for ( int i = 0; i <  argList.size(); i++ )
		{
			buffer.append( argList.get(i));			
			if ( i + 1 < argList.size() ) // more to come
				buffer.append( ", " );
		}
		// The second format argument is the StringBuffer object itself rather than a String.
		newArgs[1] = buffer;
		return newArgs;
	}
}
