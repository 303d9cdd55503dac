package net.talvomex.rssp.failover;

/**
 * A failover (SecureSync) check or job failed; carries the cause to the console.
 */
public class FailoverException extends Exception
{
	public FailoverException(Exception cause)
	{
		super(cause.getMessage(), cause);
	}
}
