package net.talvomex.rssp.utils.evidencelog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

public class TrSnifRecord {
    public static final int LENGTH_RECORD_HEADER = 6;
    public static final int LENGTH_FRAME_HEADER = 14;
    public static final int LENGTH_FORMATTED_LINE = 16;
    
    protected byte[] bytes;
    protected Date date;
    protected long micros;

    /**
     * Constructs a new record using a known date offset and an array 
     * of bytes containing the 6-byte record header and following data.
     */
    public TrSnifRecord(Date dateOffset, byte[] bytes) {
        // Initialize
        this.bytes = bytes;
        // Date and time
        getDate(dateOffset, bytes);
    }     
    
    public void getDate(Date dateOffset, byte[] record) {
        // Decode date / time offset within file (bytes 10 down to 6)
        long time = 0L;
        // Bytes 6 to 10 of the record form a 40-bit little-endian count. The loop reads from the
        // most significant byte, at 10, down to 6.
        for (int i = 10; i >= 6; --i) {
            time = (time * 256L) + (record[i] & 0xFF); 
        }
        // Convert to us 
        time = time * 2L;

        long seconds = time / 1000000L;

        // Whole seconds are added to the file's midnight base; the sub-second remainder is kept in
        // micros, from 0 to 999999.
        this.date = new Date(dateOffset.getTime() + (seconds * 1000L));
        this.micros = time % 1000000L;
    }
    
    public String getHeader() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(date);
        buffer.append(" - ");
        buffer.append(HexRenderer.toPaddedDec((int) micros, 6, '0'));
        return buffer.toString();
    }
    
    /**
     * @return the bytes
     */
    public byte[] getBytes() {
        return bytes;
    }
    
    /**
     * @return the bytes following the record and frame headers
     */
    public byte[] getDataBytes() {
        int offset = TrSnifRecord.LENGTH_RECORD_HEADER + TrSnifRecord.LENGTH_FRAME_HEADER;
        // Records shorter than 20 bytes give a negative length here, and the array allocation then
        // throws NegativeArraySizeException.
        int length = bytes.length - offset;
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes, offset, length);
        byte[] bytesData = new byte[length];
        try {
            bis.read(bytesData);
            return bytesData;
        } catch (IOException e) {
            return bytes;
        }
    }
}
