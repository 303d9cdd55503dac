package net.talvomex.rssp.migration;

/**
 * A step of the database migration failed: either with a message of its own or wrapping the
 * error that stopped it (getCause()).
 */
public class MigrationException extends Exception
{
	public MigrationException(String message)
	{
		super(message);
	}

	public MigrationException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
