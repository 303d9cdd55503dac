package net.talvomex.util;

/**
 * One element of a diff: the value and where it stands, -1 for only in the first sequence, 1 for
 * only in the second, 0 for in both.
 */
public class DiffEntry
{
    private final int type;

    private final Object value;

    public DiffEntry(int type, Object value)
    {
        this.type = type;
        this.value = value;
    }

    public int getType()
    {
        return type;
    }

    public Object getValue()
    {
        return value;
    }

    public String toString()
    {
        return (type < 0 ? "-" : type > 0 ? "+" : " ") + value;
    }
}
