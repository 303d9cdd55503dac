package net.talvomex.rssp.utils.evidencelog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.talvomex.util.FileUtil;

public class TrSnifFile {
    public static final int LENGTH_FILE_TAG =  23;
    public static final int LENGTH_FILE_HEADER = 18;
    
    protected byte[] tagFileBytes;      //  0- 22: Encoder disk enter tag
    protected byte[] headerFileBytes;   // 23- 40: File header
    protected Date dateOffset;          // Date / time offset
    protected Date dateOffsetMidnight;  // Offset, adjusted to (time zone local) midnight
    protected List listRecords = new ArrayList();
    
    /**
     * @return the dateOffset
     */
    public Date getDateOffset() {
        return dateOffset;
    }

    /**
     * @return the dateOffsetMidnight
     */
    public Date getDateOffsetMidnight() {
        return dateOffsetMidnight;
    }

    /**
     * @return the listRecords
     */
    public List getRecords() {
        return listRecords;
    }

    /** 
     * @param bytes the contents of the .enc file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public TrSnifFile(byte[] bytes) throws FileNotFoundException, IOException {
        this(new BufferedInputStream(new ByteArrayInputStream(bytes)));
    }
    
    /** 
     * @param file the actual .enc file containing the data
     * @throws FileNotFoundException
     * @throws IOException
     */
    public TrSnifFile(File file) throws FileNotFoundException, IOException {
        this(FileUtil.readFile(file));
    }
    
    /** 
     * @param bis stream of bytes containing the data
     * @throws FileNotFoundException
     * @throws IOException
     */
    public TrSnifFile(BufferedInputStream bis) throws FileNotFoundException, IOException {
        // Get tag bytes
        this.tagFileBytes = new byte[LENGTH_FILE_TAG];
        // A single read on a BufferedInputStream may return fewer bytes than requested even before
        // the end of the stream. Any short read is rejected with an IOException that carries no
        // message.
        int bytesReadTag = bis.read(tagFileBytes);
        if (bytesReadTag != LENGTH_FILE_TAG) {
            throw new IOException();
        }    
        // Get header bytes
        this.headerFileBytes = new byte[LENGTH_FILE_HEADER];
        int bytesReadHeader = bis.read(headerFileBytes);
        if (bytesReadHeader != LENGTH_FILE_HEADER) {
            throw new IOException();
        }
        // Get base date (from header)
        getBaseDate(headerFileBytes);
                
        // Read all remaining records
        boolean isDoneReading = false;
        // Records are read until the end of the stream. The loop stops only when readRecord
        // returns null, or on an IOException.
        while (!isDoneReading) {
            TrSnifRecord record = readRecord(bis);
            if (record != null) {
                listRecords.add(record);
            } else {
                // No more records
                isDoneReading = true;
            }
        }
    }
    
    public static final int YEAR_OFFSET = 1980; 
    public static final int MONTH_OFFSET = -1; // [java.util.Date]
    public static final int SECOND_MULTIPLIER = 2;
    
    /**
     * Decodes the base date of the file from the file header:
     * <pre>
     * bytes 4-5: start time, 16 bit little-endian (hour: 5 bits, minute: 6 bits, seconds / 2: 5 bits)
     * bytes 6-7: start date, 16 bit little-endian (year - 1980: 7 bits, month: 4 bits, day: 5 bits)
     * </pre>
     */
    protected void getBaseDate(byte[] bytes) {
        // The bytes are read little-endian: low byte first, high byte times 256.
        int date = bytes[6] & 0xFF; 
        date += (bytes[7] & 0xFF) * 256;        
        //        11 11 11 11  11 11 11 11
        // Mask:  F  E  0  0 + 1  E0 + 1F
        int year =  ((date & 0xFE00) / 512) + YEAR_OFFSET;
        // MONTH_OFFSET turns the 1-based stored month into GregorianCalendar's 0-based month. A
        // stored day of 0 or month 0 is not rejected; the lenient calendar rolls it back into the
        // previous month or year.
        int month = ((date & 0x01E0) / 32) + (MONTH_OFFSET);
        int day =   (date & 0x001F);
        
        // Example: bytes 4-5 = 0x20, 0x64 give time 0x6420, which decodes to hour 12, minute 33,
        // second 0.
        int time = bytes[4] & 0xFF; 
        time += (bytes[5] & 0xFF) * 256;        
        //        11 11 11 11  11 11 11 11
        // Mask:  F8 0  +7 E0 + 1F
        int hour =  ((time & 0xF800) / 2048);
        int min =   ((time & 0x07E0) / 32);
        // Seconds are stored halved in 5 bits, so only even seconds from 0 to 62 can be shown.
        int sec =   (time & 0x001F) * SECOND_MULTIPLIER;
                
        // Create calendar
        GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, min, sec);
        // Date offset (time is included)
        this.dateOffset = calendar.getTime();
        // Compute millis
        long midnight = calendar.getTimeInMillis();
        // Get offset
        long offset = calendar.getTimeZone().getOffset(calendar.getTime().getTime());
        // Adjust (for localization, by calendar)
        midnight = midnight + offset;
        // Round off
        midnight = (midnight / (24L * 60L * 60L * 1000L)) * (24L * 60L * 60L * 1000L);
        // Adjust back to midnight
        midnight = midnight - offset;
        // Set as (internal) offset
        this.dateOffsetMidnight = new Date(midnight);
    }
    
    /**
     * Returns null only at a clean end of stream. A partial header of 1 to 5 bytes throws
     * IOException, and a short record body is padded with zeros instead of failing.
     */
    protected TrSnifRecord readRecord(BufferedInputStream bis) throws IOException {
        TrSnifRecord record = null;
        // Header
        byte[] headerBytes = new byte[TrSnifRecord.LENGTH_RECORD_HEADER];
        int bytesReadHeader = bis.read(headerBytes);
        switch (bytesReadHeader) {
        case 6:
            // Data length, based on 2 bytes @ offset 2 in header
            int bytesRecord = headerBytes[2] & 0xFF;
            // The data length comes from 2 little-endian bytes, so it ranges from 0 to 65535 and
            // does not include the 6-byte header.
            bytesRecord += (headerBytes[3] & 0xFF) * 256;
            
            // Complete data array
            byte[] recordBytes = new byte[TrSnifRecord.LENGTH_RECORD_HEADER + bytesRecord];
            // Append header
            for (int i = 0; i < TrSnifRecord.LENGTH_RECORD_HEADER; ++i) {
                recordBytes[i] = headerBytes[i];
            }
            // Append data
            int bytesReadRecord = bis.read(recordBytes, TrSnifRecord.LENGTH_RECORD_HEADER, bytesRecord);
            if (bytesReadRecord < 0) {
                // End of stream, no data read
                bytesReadRecord = 0;
            }
            while (bytesReadRecord < bytesRecord) {
                // Append zeros (as necessary)
                recordBytes[TrSnifRecord.LENGTH_RECORD_HEADER + bytesReadRecord++] = 0x00;
            }
            // Construct new record
            record = new TrSnifRecord(dateOffsetMidnight, recordBytes);
            
            break;
        case -1:
            break;
        default:
            throw new IOException();
        }
        // Done!
        return record;
    }
}
