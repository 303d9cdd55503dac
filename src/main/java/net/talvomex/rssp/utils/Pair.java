package net.talvomex.rssp.utils;

import java.io.Serializable;

/**
 * Two values held together. Two pairs are equal when both their values are equal.
 */
public class Pair<First, Second> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private First first;
    private Second second;

    public Pair(First first, Second second)
    {
        this.first = first;
        this.second = second;
    }

    public First getFirst()
    {
        return first;
    }

    public Second getSecond()
    {
        return second;
    }

    public void setFirst(First first)
    {
        this.first = first;
    }

    public void setSecond(Second second)
    {
        this.second = second;
    }

    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Pair))
        {
            return false;
        }
        Pair other = (Pair) o;
        return (first == null ? other.first == null : first.equals(other.first))
            && (second == null ? other.second == null : second.equals(other.second));
    }

    public int hashCode()
    {
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }
}
