package net.talvomex.rssp.console.jmsconsole;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Measures objects by Java serialization, so the result includes stream header and class metadata
 * overhead.
 */
public class SizeOf
{

    /**
     * Calculates the approximate size of any serializable object
     *
     * @param serializable any serializable object
     * @return long in byte
     */
    public static long sizeOf(Serializable serializable)
    {
        long size = 0L;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(serializable);
            // Reads the bytes before flushing the object stream, so any data still buffered is not
            // counted.
            byte[] bytes = baos.toByteArray();
            size = bytes.length;
            baos.flush();
            baos.close();
            oos.flush();
            oos.close();
        }
        catch( IOException ioexc )
        {
            // size equals 0L
        }
        return size;
    }
}
