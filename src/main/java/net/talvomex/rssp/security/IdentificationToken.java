package net.talvomex.rssp.security;

import java.io.Serializable;

import net.talvomex.rssp.utils.Base64;

/**
 * A token to identify a client between calls.
 * 
 *
 */
public class IdentificationToken implements Serializable {

	/**
	 * Equality and hashing depend only on id; name is ignored.
	 */
	byte [] id = null;
	String name = "";
		
	IdentificationToken(byte [] idToken) {
		this.id = idToken;
	}
	
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj instanceof IdentificationToken)
		{
			IdentificationToken t = (IdentificationToken) obj;
			// Assumes both ids are non-null.
			if (t.id.length != id.length)
				return false;
			else
				for (int i = 0; i < id.length; i++)
					if (id[i] != t.id[i])
						return false;
			return true;
		}
		else
			return false;
	}
	
	public int hashCode()
	{
		int hash = 0;
		// Uses only the first four bytes, so ids shorter than 4 bytes throw. Bytes are signed, so
		// for example byte -1 adds -1 rather than 255.
		for (int i = 0; i < 4; i++)
		{
			hash = (hash << 8) + id[i];
		}
		return hash;
	}
	
	public String toString()
	{
		// The token prints as the Base64 form of its id.
		return Base64.byteArrayToBase64(id);
	}
	
	/**
	 * Get the name stored for this token
	 * 
	 * @return The name stored for this token
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Set the name for this token
	 * 
	 * @param newName The new name for the token
	 */
	public void setName( String newName )
	{
		name = newName;
	}
}
