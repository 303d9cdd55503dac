package net.talvomex.rssp.utils;

/**
 * A file embedded in a class, as a name plus its raw bytes.
 */
public interface FileClass
{
	/**
	 *  Return the name of this object's file
	 */
	public String getFileName();
	
	/**
	 *  Return an array of bytes representing the 
	 *  contents of the file
	 */
	public byte[] getBytes();
}
