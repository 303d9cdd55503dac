package net.talvomex.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Helpers for checking, repairing and converting UTF-8 text.
 */
public class Utf8Utils
{
    /**
     * The encoder and decoder are shared static state. changeEnc and changeDec replace them for
     * every caller, and this is not synchronized.
     */
    private static Charset charset = Charset.forName("UTF-8");

    private static CharsetEncoder encoder = charset.newEncoder();

    private static CharsetDecoder decoder = charset.newDecoder();

	public static void changeEnc(String newEncoding) {
		encoder.reset();
		charset = Charset.forName(newEncoding);
		encoder = charset.newEncoder();

	}
	
	public static void changeDec(String newEncoding) {
		decoder.reset();
		charset = Charset.forName(newEncoding);
		decoder = charset.newDecoder();
		
	}
	
	/**
	 * Valid encoding version for byte array to validate a string that needs to be verified
	 * @param byteArray
	 * @return true when encoding is valid
	 */
    public static boolean checkUTF8(byte[] byteArray) {
		String bufstr1 = "";
		String bufstr2 = "";
		String bufstr3 = "";
		// new String and getBytes use the platform default charset, so the result of this check
		// depends on that default.
		bufstr1 = new String(byteArray);
		byte[] bufb = bufstr1.getBytes();
		try {
		bufstr2 = new String(bufb,"UTF-8");
		bufstr3 = new String(bufstr2.getBytes("UTF-8"));
		}
		catch(UnsupportedEncodingException uee) {
			
		}
        if (bufstr1.equals(bufstr3)) { 	   
               return true;
        }

        return false;
    }

    /**
	 * Valid encoding version for string method style.
	 * Validate the given string and see if a readable UTF-8 version is produced.
	 * If it is then it's a valid string.
	 * @param str
	 * @return true when encoding is valid
	 */
    public static boolean checkUTF8(String str) {
		String bufstr2 = "";
		String fixedUtf8String = null;
		byte[] bufb = str.getBytes();
		try {
		bufstr2 = new String(bufb,"UTF-8");
		fixedUtf8String = new String(bufstr2.getBytes("UTF-8"));
		}
		catch(UnsupportedEncodingException uee) {
			
		}
        if (str.equals(fixedUtf8String)) { 	   
               return true;
        }

        return false;
    }
    
    /**
     * Fix a string that has invalid characters in the sequence
     * Should only be done this way when you have a various of valid and invalid UTF-8 encoding occuring
     * in sequence of a the string.
	 * @param str
     * @return a string that has been stripped of invalid characters in the UTF-8 sequence. This may change the original intent of the string
     */
    public static String fixInvalidUTF8(String str)
    {
		byte[] bufb = str.getBytes();
		String bufstr2 = "";
		String bufstr3 = "";
		try {
		bufstr2 = new String(bufb,"UTF-8");
		bufstr3 = new String(bufstr2.getBytes("UTF-8"));
		}
		catch(UnsupportedEncodingException uee) {
			
		}
        return bufstr3;
    }
    
    /**
     * Do a try catch to see if there are any invalid character in the given byte array 
     * @param byteArray
     * @return 1 is successful
     * 0 is false
     */
    public static int decodeUTF8(byte[] byteArray) {
            // This buffer is overwritten by the decode result. The new String on the next line is
            // thrown away.
            CharBuffer charbuf = CharBuffer.allocate(256);
            new String(byteArray);
   
            try {
                   // This uses the shared decoder, which reports malformed input and makes this
                   // decode return 0.
                   charbuf = decoder.decode(ByteBuffer.wrap(byteArray));
                   return 1;
   
            } catch (CharacterCodingException cce) {
                   return 0;
            }
   
     }

    /**
     * Using UTF-8 decoder to get the non UTF-8 character of a string and replacing them with whitespace
	 * @param  str2fix
     * @return String that contains the UTF-8 character set
     */
    public static String repairUTF8(String str2fix) {
    	    CharBuffer charbuf = CharBuffer.allocate(1024);
    	    // These settings are put back to reporting malformed input before this call
    	    // returns.
    	    decoder.replaceWith(" ");
    	    decoder.onMalformedInput(CodingErrorAction.REPLACE);

    	    try {
    	            charbuf = decoder.decode(ByteBuffer.wrap(str2fix.getBytes()));
    	    } catch (CharacterCodingException cce) {
    	    }
    	    decoder.onMalformedInput(CodingErrorAction.REPORT);
    	    return charbuf.toString();
    	}
    
    /**
     * Name of the UTF-8 encoding.
     */
    public static final String UTF8 = "UTF-8";

    /**
     * Helper method to convert a String to a UTF-8 encoded byte array
     * @param string
     *
     * @return byte[]
     */
    public static byte[] toBytes(String string)
    {
        byte[] bytes = null;
        try
        {
            // UTF-8 is a required charset, so this fallback to the platform default is not
            // expected to run.
            bytes = string.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            bytes = string.getBytes();
        }
        return bytes;
    }

    /**
     * Helper method to convert a UTF-8 encoded byte array to a String
     * @param bytes
     *
     * @return String
     */
    public static String toString(byte[] bytes)
    {
        String string = null;
        try
        {
            string = new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            string = new String(bytes);
        }
        return string;
    }
}
