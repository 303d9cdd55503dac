package net.talvomex.rssp.utils;

/**
 * This exception is thrown when an attempt is made to lock an object which
 * is already locked.
 */
public class ObjectAlreadyLockedException extends Exception
{

}
