package net.talvomex.rssp.web.applet;

/**
 * InvalidSessionException
 * <p>
 * A marker exception thrown when the server detects that the user has an
 * invalid session.
 * 
 */
public class InvalidSessionException extends Exception
{
}
