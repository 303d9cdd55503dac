/*
 * Wraps the raw bytes of a policy file after checking that a fixed 4-byte marker appears at both
 * its start and its end, then reads and writes header fields at fixed offsets in place. The array
 * is kept by reference, so setCanned changes the caller's array and getContents returns those same
 * modified bytes.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.entity.exceptions.InvalidRepositoryItemException;

public class Scanner6Policy {

    public static final int STANDARD_INDEX = 274;
    public static final int MUTABLE_INDEX = 275;
    public static final int EXPLOIT_COUNT_INDEX = 276;
    
    private static final long MAGIC_NUMBER = 1718296847L;
    
    private byte[] contents;

    /**
     * A null array or one shorter than four bytes is rejected here, because the marker check
     * returns false instead of throwing.
     */
    public Scanner6Policy( byte[] theContents ) throws InvalidRepositoryItemException {
        if( isMagicNumber( theContents, 0 ) && isMagicNumber( theContents, theContents.length - 4 ) ) {
            this.contents = theContents;
        } else {
            throw new InvalidRepositoryItemException();    
        }
    }
    
    private boolean isMagicNumber( byte[] contents, int i ) {
        try {
            return getLongFromBytes( contents, i ) == MAGIC_NUMBER;
        } catch( ArrayIndexOutOfBoundsException e ) {
            return false;
        } catch( NullPointerException e ) {
            // if contents is null
            return false;
        }
    }
    
    /**
     * Assembles the four bytes at index with the lowest byte first, so 0x01, 0x02, 0x00, 0x00
     * gives 1 + 2*256 = 513.
     */
    private long getLongFromBytes(byte[] contents, int index) {
        long longValue = 0L;
        
        longValue = (contents[index++] & 0xFF) ;
        longValue += ((contents[index++] & 0xFF) << 8);
        longValue += ((contents[index++] & 0xFF) << 16);
        longValue += ((contents[index] & 0xFF) << 24);
        
        return longValue;
    }
    
    public boolean isCanned() {
        return contents[MUTABLE_INDEX] == (byte) 0;
    }
    
    /**
     * Writes the two flag bytes as opposite values: 1 then 0 when canned, 0 then 1 otherwise.
     */
    public void setCanned( boolean canned ) {
        contents[STANDARD_INDEX] = (byte) ( canned ? 1 : 0);
        contents[MUTABLE_INDEX] = (byte) (canned ? 0 : 1);
    }
    
    public byte[] getContents() {
        return contents;
    }
    
    
    // Reads the little-endian exploit count stored in the policy header.
    public long getExploitCount() {
        return getLongFromBytes(contents, EXPLOIT_COUNT_INDEX);
    }
}
