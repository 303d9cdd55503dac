/*
 * Renders a byte array as a text dump with one line per row of bytes: a four-digit hex offset, the
 * bytes in hex, then the same bytes either as characters (toHexChar) or as decimals (toHexDec).
 * The per-row formatters pad a short final row with spaces to the width of a full row, so the last
 * column stays aligned. The two padding helpers build the fixed-width numbers. Every line ends
 * with the platform line separator.
 */
package net.talvomex.util;

public class HexRenderer
{
	protected final static String SPACER_INTRA = " ";
	protected final static String SPACER_INTER = "   ";
	public final static int DEFAULT_COLUMNS = 16;
	
	public static String toHexChar( byte[] in )
	{
		return toHexChar(in, DEFAULT_COLUMNS);
	}

	public static String toHexChar( byte[] in, int columns )
	{
		StringBuffer buffer = new StringBuffer();
		int bytesToDo = 0;
		// columns must be at least 1, because offset advances by columns; an empty array yields an
		// empty string.
		for ( int offset = 0; offset < in.length; offset += columns )
		{
			bytesToDo = columns;
			// The last row may hold fewer bytes: 20 bytes with 16 columns gives a second row of 4.
			if ( bytesToDo > (in.length - offset) )
			{
				bytesToDo = in.length - offset;
			}
			buffer.append( toPaddedHex(offset, 4, '0') ).append(SPACER_INTER)
				.append(toFormattedLineHex(in, offset, bytesToDo, columns))
				.append(SPACER_INTER)
				.append(toFormattedLineChar(in, offset, bytesToDo, columns))
				.append( System.getProperty("line.separator") );
		}
		return buffer.toString();
	}
	
	public static String toHexDec( byte[] in, int columns )
	{
		StringBuffer buffer = new StringBuffer();
		int bytesToDo = 0;
		for ( int offset = 0; offset < in.length; offset += columns )
		{
			bytesToDo = columns;
			if ( bytesToDo > (in.length - offset) )
			{
				bytesToDo = in.length - offset;
			}
			buffer.append( toPaddedHex(offset, 4, '0') ).append(SPACER_INTER)
				.append(toFormattedLineHex(in, offset, bytesToDo, columns))
				.append(SPACER_INTER).
				append( toFormattedLineDec(in, offset, bytesToDo, columns) )
				.append( System.getProperty("line.separator") );
		}
		return buffer.toString();
	}

	protected static String toFormattedLineChar( byte[] source, int begin, int length, int columns )
	{
		StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < length; i++ )
		{
			int value = source[begin+i] & 0x00ff;
			String bufferByte = ".";  // default: unprintable 
			// Values 32 through 254 are shown as the char with that code, while control bytes and
			// 255 become a dot.
			if ((value >= 32) && (value < 255))  // printable?
				bufferByte = Character.toString((char)value);
			buffer.append(bufferByte);
		}
		// Pad out if not all columns were filled
		while ( buffer.length() < columns )
		{
			buffer.append(SPACER_INTRA);
		}
		return buffer.toString();
	}
	
	protected static String toFormattedLineDec( byte[] source, int begin, int length, int columns )
	{
		StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < length; i++ )
		{
			if ( (i > 0) && (i % 8 == 0) )
			{
				buffer.append(" ");
			}
			int value = source[begin+i] & 0x00ff;
			String bufferByte = toPaddedDec(value, 3, ' ');
			buffer.append(SPACER_INTRA).append(bufferByte);
		}
		// Each byte takes four characters, plus one per eight-byte group, so 16 columns pads to 64
		// + 2 = 66.
		int preferredSize = columns * 4 + (columns / 8) * SPACER_INTRA.length();
		while ( buffer.length() < preferredSize )
			buffer.append(SPACER_INTRA);
		return buffer.toString();
	}

	protected static String toFormattedLineHex( byte[] source, int begin, int length, int columns )
	{
		StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < length; i++ )
		{
			if ( (i > 0) && (i % 8 == 0) )
			{
				buffer.append(SPACER_INTRA);
			}
			int value = source[begin+i] & 0x00ff;
			String bufferByte = toPaddedHex(value, 2, '0');
			buffer.append(SPACER_INTRA).append( bufferByte );
		}
		// Each byte takes three characters here, so 16 columns pads to 48 + 2 = 50; a full row is
		// only 49, so every row gets a trailing space.
		int preferredSize = columns * 3 + (columns / 8) * SPACER_INTRA.length();
		while ( buffer.length() < preferredSize )
			buffer.append(SPACER_INTRA);
		return buffer.toString();
	}

	public static String toPaddedDec( int source, int size, char fillchar )
	{
		String val = Integer.toString(source);
		int pad = size - val.length();
		StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < pad; i++ )
		{
			buffer.append(fillchar);
		}
		buffer.append( val );
		return buffer.toString();
	}

	/**
	 * Longer values are not cut, so an offset past 0xFFFF prints five digits and a negative int
	 * prints eight.
	 */
	public static String toPaddedHex( int source, int size, char fillchar )
	{
		String val = Integer.toHexString(source).toUpperCase();
		int pad = size - val.length();
		StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < pad; i++ )
		{
			buffer.append(fillchar);
		}
		buffer.append( val );
		return buffer.toString();
	}
	
}
