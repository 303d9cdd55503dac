package net.talvomex.rssp.security;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The secret bytes a login hands to a client; leases (TokenLease) are kept per token. Two tokens
 * are equal when their bytes are.
 */
public class SecurityToken implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final byte[] token;

    public SecurityToken(byte[] token)
    {
        this.token = token;
    }

    public byte[] getToken()
    {
        return token;
    }

    public boolean equals(Object other)
    {
        return (other instanceof SecurityToken) && Arrays.equals(token, ((SecurityToken) other).token);
    }

    public int hashCode()
    {
        return Arrays.hashCode(token);
    }
}
