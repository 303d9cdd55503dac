package net.talvomex.rssp.utils;

/**
 * Base64 text for bytes (RFC 2045 alphabet); hands on to java.util.Base64.
 */
public class Base64
{
    public static String byteArrayToBase64(byte[] bytes)
    {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Line breaks in the text are skipped.
     * @throws IllegalArgumentException if the text is no Base64
     */
    public static byte[] base64ToByteArray(String text)
    {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
