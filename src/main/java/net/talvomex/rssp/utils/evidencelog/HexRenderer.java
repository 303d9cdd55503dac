package net.talvomex.rssp.utils.evidencelog;

public class HexRenderer {
    protected static final String SPACER_INTRA = " ";
    protected static final String SPACER_INTER = "   ";

    /**
     * Returns a formatted drop of the bytes, with hex offset (4-digit)
     */
    public static String toHexChar(byte[] bytes, int columns) {
        StringBuffer buffer = new StringBuffer();
        // Each output line covers columns bytes. The last line holds only the j bytes that remain,
        // and the helpers pad it to full width. An empty array yields an empty string.
        for (int i = 0; i < bytes.length; i += columns) {
            int j = columns;
            if (j > bytes.length - i)
                j = bytes.length - i;
            // Append offset
            buffer.append(toPaddedHex(i, 4, '0'));
            buffer.append(SPACER_INTER);
            // Append (raw) bytes
            buffer.append(toFormattedLineHex(bytes, i, j, columns));
            buffer.append(SPACER_INTER);
            // Append bytes as characters
            buffer.append(toFormattedLineChar(bytes, i, j, columns));
            // Append NEWLINE
            buffer.append(System.getProperty("line.separator"));
        }
        return buffer.toString();
    }
    
    /**
     * Returns a formatted hex and dec drop of the bytes, with hex offset (4-digit)
     */
    public static String toHexDec(byte[] bytes, int columns) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i += columns) {
            int j = columns;
            if (j > bytes.length - i)
                j = bytes.length - i;
            // Append offset
            buffer.append(toPaddedHex(i, 4, '0'));
            buffer.append(SPACER_INTER);
            // Append (raw) bytes
            buffer.append(toFormattedLineHex(bytes, i, j, columns));
            buffer.append(SPACER_INTER);
            // Append bytes in dec
            buffer.append(toFormattedLineDec(bytes, i, j, columns));
            // Append NEWLINE
            buffer.append(System.getProperty("line.separator"));
        }
        return buffer.toString();
    }
    
    /**
     * Returns a formatted drop of the bytes, without offset
     */
    protected static String toFormattedLineChar(byte[] source, int begin, int length, int columns) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns the signed byte into a value from 0 to 255; without it,
            // bytes of 0x80 and above would be negative.
            int b = (source[begin + i] & 0x000000FF);
            String bufferByte = ".";
            // Control bytes below 32 and the value 255 print as a dot. Bytes from 127 to 254 are
            // printed as their Latin-1 characters.
            if (b >= 32 && b < 255) {
                bufferByte = Character.toString((char) b);
            }
            buffer.append(bufferByte);
        }
        // Pad by intra-buffered spaces (at the end) as necessary
        while (buffer.length() < columns) {
            buffer.append(SPACER_INTRA);
        }
        return buffer.toString();
    }    
    
    /**
     * Returns a formatted dec drop of the bytes, without offset
     */
    protected static String toFormattedLineDec(byte[] source, int begin, int length, int columns) {
        StringBuffer buffer = new StringBuffer();
        // Append individual bytes (in dec)
        for (int i = 0; i < length; i++) {
            // An extra space is added after every 8 bytes to form visual groups.
            if (i > 0 && (i % 8) == 0)
                buffer.append(SPACER_INTRA);
            int b = (source[begin + i] & 0x000000FF);
            String bufferByte = toPaddedDec(b, 3, ' ');
            buffer.append(SPACER_INTRA);
            buffer.append(bufferByte);
        }
        // Each byte takes 4 characters, a space plus a 3-wide value, and each group of 8 adds one
        // space. For 16 columns: 64 + 2 = 66.
        int preferredSize = (4 * columns) + ((columns / 8) * SPACER_INTRA.length());
        // Pad by intra-buffered spaces (at the end) as necessary
        while (buffer.length() < preferredSize) {
            buffer.append(SPACER_INTRA);
        }
        return buffer.toString();        
    }
    
    /**
     * Returns a formatted hex drop of the bytes, without offset
     */
    protected static String toFormattedLineHex(byte[] source, int begin, int length, int columns) {
        StringBuffer buffer = new StringBuffer();
        // Append individual bytes (in hex)
        for (int i = 0; i < length; i++) {
            if (i > 0 && (i % 8) == 0)
                buffer.append(SPACER_INTRA);
            int b = (source[begin + i] & 0x000000FF);
            String bufferByte = toPaddedHex(b, 2, '0');
            buffer.append(SPACER_INTRA);
            buffer.append(bufferByte);
        }
        // Each byte takes 3 characters, a space plus 2 hex digits. For 16 columns: 48 + 2 = 50.
        // This keeps a short last line at full width so the next column lines up.
        int preferredSize = (3 * columns) + ((columns / 8) * SPACER_INTRA.length());
        // Pad by intra-buffered spaces (at the end) as necessary
        while (buffer.length() < preferredSize) {
            buffer.append(SPACER_INTRA);
        }
        return buffer.toString();
    }   
    
    public static String toPaddedDec(int number, int totalLength, char pad) {
        String dec = Integer.toString(number);
        // A negative pad length means no padding; numbers longer than totalLength are never
        // truncated.
        int padLength = totalLength - dec.length();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < padLength; i++) {
            buffer.append(pad);
        }
        buffer.append(dec);
        return buffer.toString();
    }   
    
    public static String toPaddedHex(int number, int totalLength, char pad) {
        // A negative number gives 8 hex digits in two's complement, which is wider than any
        // totalLength used here.
        String hex = Integer.toHexString(number).toUpperCase();
        int padLength = totalLength - hex.length();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < padLength; i++) {
            buffer.append(pad);
        }
        buffer.append(hex);
        return buffer.toString();
    }
}
