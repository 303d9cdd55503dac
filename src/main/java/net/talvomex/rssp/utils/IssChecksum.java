package net.talvomex.rssp.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Ready to use checksum calculation library.
 *
 */
public class IssChecksum {

    /**
     * Get checksum from byte array.
     *
     * @param     content     Byte array
     * @return    int         checksum
     */
    public static int getChecksum(byte[] content) {
        CRC32 crc32 = new CRC32();
        crc32.update(content);
        // CRC32 gives an unsigned 32-bit value. The int cast keeps the same bits, so values above
        // 2147483647 come back negative; 0xFFFFFFFF gives -1.
        return (int)crc32.getValue();
    }

    /**
     * Get checksum from file
     *
     * @param     file        File to calculate the checksum
     * @return    int         checksum
     */
    public static int getChecksum(File file) throws IOException {
        DataInputStream dis = new DataInputStream(new FileInputStream(file));

        // The whole file is held in one array sized from its length. The int cast limits this to
        // files under 2 GB.
        byte[] bytes = new byte[(int)file.length()];

        dis.read(bytes);

        int iChecksum = getChecksum(bytes);

        dis.close();

        return iChecksum;
    }

    /**
     * Get checksum from InputStream
     *
     * @param     is          InputStream to calculate checksum
     * @return    int         checksum
     */
    public static int getChecksum(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length = 0;
        // read the whole input stream
        while ((length = is.read(buffer)) >= 0) {
            bos.write(buffer, 0, length);
        }
        is.close();
        bos.close();

        int iChecksum = getChecksum(bos.toByteArray());

        return iChecksum;
    }

    /**
     * Get checksum from file
     *
     * @param     strFileName File name to calculate the checksum
     * @return    int         checksum
     */
    public static int getChecksum(String strFileName) throws IOException {
        File file = new File(strFileName);
        return getChecksum(file);
    }

    /**
     * Get checksum binary byte array from byte array.
     *
     * @param     bytes       Byte array
     * @return    byte[]      checksum byte array
     */
    public static byte[] getChecksumBinaryArray(byte[] bytes) {
        return intToBinaryArray(getChecksum(bytes));
    }

    /**
     * Get checksum binary byte array from file.
     *
     * @param     file        File to calculate the checksum
     * @return    byte[]      checksum byte array
     */
    public static byte[] getChecksumBinaryArray(File file) throws IOException {
        return intToBinaryArray(getChecksum(file));
    }

    /**
     * Get checksum binary byte array from file.
     *
     * @param     strFileName File name to calculate the checksum
     * @return    byte[]      checksum byte array
     */
    public static byte[] getChecksumBinaryArray(String strFileName) throws IOException {
        return intToBinaryArray(getChecksum(strFileName));
    }

    /**
     * Get checksum byte array from byte array.
     *
     * @param     bytes       Byte array
     * @return    byte[]      checksum byte array
     */
    public static byte[] getChecksumByteArray(byte[] bytes) {
        return intToByteArray(getChecksum(bytes));
    }

    /**
     * Get checksum byte array from file.
     *
     * @param     file        File to calculate the checksum
     * @return    byte[]      checksum byte array
     */
    public static byte[] getChecksumByteArray(File file) throws IOException {
        return intToByteArray(getChecksum(file));
    }

    /**
     * Get checksum byte array from file.
     *
     * @param     strFileName File name to calculate the checksum
     * @return    byte[]      checksum byte array
     */
    public static byte[] getChecksumByteArray(String strFileName) throws IOException {
        return intToByteArray(getChecksum(strFileName));
    }

    /**
     * Convert int number to binary byte array.
     *
     * @param     integer  Integer value
     * @return    byte[]   Binary byte array
     */
    public static byte[] intToBinaryArray(int integer) {
        // Positive values have no leading zeros, and negatives give all 32 digits. Each digit
        // becomes a byte 0 or 1, e.g. 5 gives {1, 0, 1} and 0 gives {0}.
        String binaryString = Integer.toBinaryString(integer);
        byte[] bytes = new byte[binaryString.length()];
        for (int i=0; i<bytes.length; i++) {
            bytes[i] = Byte.parseByte(String.valueOf(binaryString.charAt(i)), 2);
        }
        return bytes;
    }

    /**
     * Convert binary byte array to it's origin int number .
     *
     * @param     bytes    Binary byte array
     * @return    int      Integer value
     */
    public static int binaryArrayToInt(byte[] bytes) {
        int intValue = 0;
        if (bytes != null) {
            String binaryString = "";
            for (int i=0; i<bytes.length; i++) {
                binaryString += bytes[i];
            }
            // A null array gives 0, and an empty one throws NumberFormatException. A 32-digit
            // array starting with 1 exceeds int and also throws.
            intValue = Integer.parseInt(binaryString, 2);
        }
        return intValue;
    }

    /**
     * Convert int number to byte array of octal digits.
     *
     * @param     integer  Integer value
     * @return    byte[]   byte array
     */
    public static byte[] intToByteArray(int integer) {
        // One byte per octal digit, not the four bytes of the int. For example, 8 gives {1, 0},
        // and -1 gives the 11 digits of 37777777777.
        String octalString = Integer.toOctalString(integer);
        byte[] bytes = new byte[octalString.length()];
        for (int i=0; i<bytes.length; i++) {
            bytes[i] = Byte.parseByte(String.valueOf(octalString.charAt(i)), 8);
        }
        return bytes;
    }

    /**
     * Convert byte array to it's original int number.
     *
     * @param     bytes    Byte array
     * @return    int      Integer value
     */
    public static int byteArrayToInt(byte[] bytes) {
        int intValue = 0;
        if (bytes != null) {
            String octalString = "";
            for (int i=0; i<bytes.length; i++) {
                octalString += bytes[i];
            }
            // A null array gives 0, and an empty one throws NumberFormatException. An 11-digit
            // array starting with 2 or 3 exceeds int and also throws.
            intValue = Integer.parseInt(octalString, 8);
        }
        return intValue;
    }

}
