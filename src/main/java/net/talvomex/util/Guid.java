package net.talvomex.util;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Class to create and format a GUID; a "huge random number".
 * The uniqueness of a Guid is not guaranteed, but it can generally be
 * considered very close to it; the odds of generating the same Guid is
 * very small.
 */
public class Guid
	implements Serializable
{
	/**
	 * Every constructor takes this lock before touching randomGenerator, so reseeding and
	 * nextBytes never overlap across threads.
	 */
	private static Object lockRandomGenerator = new Object();
	private static SecureRandom randomGenerator;

	public static String digestAlgorithm = "MD5";

	private long high;
	private long low;

	/**
	 * Create and initialize a new, random, Guid.
	 * 
	 */
	public Guid()
	{
		synchronized (lockRandomGenerator)
		{
			// Each constructor puts a fresh SecureRandom into the shared static field, replacing
			// whatever instance other Guids were using.
			randomGenerator = new SecureRandom();
			// Draws one value straight away so the new generator is seeded before createGuid or
			// parse runs.
			randomGenerator.nextLong();
		}
		createGuid(new GuidExceptionCallback());
	}
	
	/**
	 * Create and initialize a new, random, Guid.
	 * 
	 * @param exceptionCallback callback object to trigger if the platform
	 * does not have the needed "MD5" algorithm (not likely).
	 */
	public Guid(GuidExceptionCallback exceptionCallback)
	{
		synchronized (lockRandomGenerator)
		{
			randomGenerator = new SecureRandom();
			randomGenerator.nextLong();
		}
		createGuid(exceptionCallback);
	}
	
	/**
	 * Init a Guid from an existing Guid string.
	 * 
	 * @param guid "huge random number" serialized in the format
	 * "nnnnnnnn-nnnn-nnnn-nnnn-nnnnnnnnnnnn"
	 * 
	 * @throws GuidParseException if the given string does not follow the 
	 * format of a Guid. 
	 */
	public Guid(String guid)
		throws GuidParseException
	{
		synchronized (lockRandomGenerator)
		{
			randomGenerator = new SecureRandom();
			randomGenerator.nextLong();
		}
		parse(guid);
	}
	
	/**
	 * Create a hashed 128 bit number randomly and set values for the high
	 * and low members.
	 */
	private void createGuid(GuidExceptionCallback exceptionCallback)
	{
		byte[] guid = new byte[16];
		synchronized (lockRandomGenerator)
		{
			randomGenerator.nextBytes(guid);
		}
		// Replaces the 16 random bytes with their 16-byte MD5 digest. If the algorithm is missing,
		// the callback runs and the raw random bytes are kept.
		guid = messageDigest(guid, exceptionCallback);

		// Version
		guid[6] &= 0x0f;
		// Top nibble of byte 6 becomes 4, so toString shows '4' as the first digit of the third
		// group.
		guid[6] |= 0x40;

		// Variant
		guid[8] &= 0x3f;
		// The top two bits of byte 8 become binary 10, so the fourth group starts with 8, 9, A or
		// B.
		guid[8] |= 0x80;

		// Also forces the top bit of byte 10, the first byte of the last group.
		guid[10] |= 0x80;

		// Bytes 0..7 become high and bytes 8..15 become low, most significant byte first.
		high = copyToLong(guid, 0);
		low = copyToLong(guid, 8);
	}
	
	byte[] messageDigest(byte[] guid, GuidExceptionCallback exceptionCallback)
	{
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance(Guid.digestAlgorithm);
			guid = messageDigest.digest(guid);
		}
		catch (NoSuchAlgorithmException e)
		{
			exceptionCallback.callback(e);
		}
		return guid;
	}

	private void parse(String guid)
		throws GuidParseException
	{
		/*
		 * Sample: ae8c2770-4a84-4302-bb81-3860af0c54ea
		 */
		if (guid.length() == 36)
		{
			if ((guid.charAt(8) != '-') || (guid.charAt(13) != '-') || (guid.charAt(18) != '-') || (guid.charAt(23) != '-'))
			{
				throw new GuidParseException("Character '-' not found where expected (position 9, 14, 19, and 24); string=\"" + guid + "\"");
			}
			try
			{
				// The three leading groups hold 8+4+4 hex digits, 64 bits in all, and fill high
				// from the top down.
				high = Long.parseLong(guid.substring(0,8), 16) << 32;
				high |= Long.parseLong(guid.substring(9,13), 16) << 16;
				high |= Long.parseLong(guid.substring(14,18), 16);
				
				// The fourth group gives the top 16 bits of low and the 12-digit last group gives
				// the lower 48.
				low = Long.parseLong(guid.substring(19,23), 16) << 48;
				low |= Long.parseLong(guid.substring(24), 16);
			}
			catch (NumberFormatException e)
			{
				throw new GuidParseException(e.getMessage());
			}
		}
		else
		{
			throw new GuidParseException("String length isn't 36 characters. length=" + guid.length());
		}
	}

	/**
	 * long is a 64 bit (8 byte) number
	 * 
	 * @param guid bytes to read from
	 * @param startBit index of the first of the 8 bytes to combine
	 * @return the 8 bytes combined into a long, most significant first
	 */
	private long copyToLong(byte[] guid, int startBit)
	{
		long returnNumber = 0L;
		
		for (int i = startBit; i < startBit+8; i++)
		{
			// Masking with 0xff stops sign extension, so byte 0xFF adds 255 rather than -1.
			returnNumber = (returnNumber << 8) | (guid[i] & 0x00ff);
		}
		
		return returnNumber;
	}

	/**
	 * Generate a hash code for this guid for use in fast indexing in maps.
	 * The hash code is calculated from the numbers created when this GUID
	 * was constructed so must be consistent with the general
	 * {@link #equals(Object)} method.
	 */
	public int hashCode()
	{
		// Folds both 64-bit halves into 32 bits; it uses only high and low, so it agrees with
		// equals.
		return (int) (this.high >> 32
			^ this.high ^ this.low
			^ this.low >> 32);
	}

	/**
	 * Two Guids are equal when both their high and low halves match.
	 * 
	 * <p><em>Remember to override the {@link #hashCode()} method if you
	 * override this method</em>
	 */
	public boolean equals(Object obj)
	{
		boolean rval = false;
		if (obj == this)
		{   // Can't get any more equal than this!
			rval = true;
		}
		else if (obj instanceof Guid)
		{
			Guid guidObj = (Guid) obj;
			rval = guidObj.high == this.high && guidObj.low == this.low;
		}
		else
		{
			rval = super.equals(obj);
		}
		return rval;
	}
	
	/**
	 * Format this Guid as "nnnnnnnn-nnnn-nnnn-nnnn-nnnnnnnnnnnn" in upper-case hex.
	 */
	public String toString()
	{
		// Each digits call keeps only its own low bits, so shifting without masking is enough
		// here.
		return digits(high >> 32, 8) + "-"
			+ digits(high >> 16, 4) + "-"
			+ digits(high, 4) + "-"
			+ digits(low >> 48, 4) + "-"
			+ digits(low, 12);
	}

	/**
	 * Return a zero-padded number, converted to hex numerals, as a string.
	 * 
	 * @param val hex number
	 * @param digits number of hex digits
	 * @return String hex digit string, zero padded to left to enforce leading
	 * zeros when the number is less than has been set by the digits argument.
	 */
	private String digits(long val, int digits)
	{
		// Example: digits=4, val=0xABC gives hi=0x10000; 0x10ABC prints as "10abc", and dropping
		// the leading 1 gives "0ABC".
		long hi = 1L << (digits * 4);
		return Long.toHexString(hi | (val & (hi - 1))).substring(1).toUpperCase();
	}
}
