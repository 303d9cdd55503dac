package net.talvomex.rssp.security;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A SecureObject is an object whose implementation is intended to hide implementation and
 * implementation requirements. A subclass of this object should not allow actions directly to this
 * instance using copy, clone, or serialization.
 */
public abstract class SecureObject implements Serializable
{
	/**
	 * The flag is never set to true here, so serializing any subclass instance throws
	 * NotSerializableException.
	 */
	private boolean allowSerialization = false;

	protected SecureObject()
	{}

	/**
	 * A SecureObject does not support cloning
	 * @throws CloneNotSupportedException
	 */
	public final Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	/**
	 * Throws NotSerializableException unless serialization is allowed.
	 */
	private final void writeObject( ObjectOutputStream out ) throws IOException
	{
		if ( !allowSerialization )
			throw new NotSerializableException();
		out.defaultWriteObject();
	}

	/**
	 * The same check applies on reading, so no instance can be rebuilt from a stream.
	 */
	private final void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		if ( !allowSerialization )
			throw new NotSerializableException();
		in.defaultReadObject();
	}
}
