package net.talvomex.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the characters of a StringBuffer without copying them to a String first.
 */
public class StringBufferReader extends Reader
{
    private StringBuffer buffer;

    private int position;

    public StringBufferReader(StringBuffer buffer)
    {
        this.buffer = buffer;
    }

    public int read(char[] chars, int offset, int length) throws IOException
    {
        if (buffer == null)
        {
            throw new IOException("Reader closed");
        }
        if (length == 0)
        {
            return 0;
        }
        int available = buffer.length() - position;
        if (available <= 0)
        {
            return -1;
        }
        int count = Math.min(length, available);
        buffer.getChars(position, position + count, chars, offset);
        position += count;
        return count;
    }

    public void close()
    {
        buffer = null;
    }
}
