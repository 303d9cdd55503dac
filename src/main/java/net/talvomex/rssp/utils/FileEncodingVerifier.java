package net.talvomex.rssp.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;

/**
 *	To verify compatibility of an input file with specified character encoding
 *	and resulting chararcter conversion.
 */
public class FileEncodingVerifier
{
	// Buffer to hold file's contents
	protected StringBuffer stringBufferContents;

	/**
	 * Get contents of the content-verified file
	 *
	 * @return  Contents of the file.
	 */
	public String getContents()
	{
		return stringBufferContents.toString();
	}

	/**
	 * @param  file     File to be verified.
	 * @throws CharConversionException  File cannot be converted using the given encoding.
	 * @throws IOException  Other read error.
	 */
	public FileEncodingVerifier(
		File file
	) throws IOException
	{
		// Defaults to the JVM default encoding.
		this(file, System.getProperty("file.encoding"));
	}

	/**
	 * @param  file          File to be verified.
	 * @param  charsetName Encoding character set.
	 * @throws CharConversionException  File cannot be converted using the given encoding.
	 * @throws IOException  Other read error.
	 */
	public FileEncodingVerifier(
		File file,
		String charsetName
	) throws IOException
	{
		FileInputStream fis = new FileInputStream(file);
		// A file larger than Integer.MAX_VALUE bytes truncates to a wrong length.
		int contentsLength = new Long(file.length()).intValue();
		byte[] contentsRaw = new byte[contentsLength];
		// A single read may return fewer bytes than requested; any unread tail stays zero and will
		// then fail the comparison.
		fis.read(contentsRaw, 0, contentsLength);
		fis.close();

		// Characters
		ByteArrayInputStream bis = new ByteArrayInputStream(contentsRaw);
		InputStreamReader isr = new InputStreamReader(bis, charsetName);
		BufferedReader bufferedReader = new BufferedReader(isr);

		stringBufferContents = new StringBuffer(contentsLength);

		ByteArrayOutputStream bos = new ByteArrayOutputStream(contentsLength);
		OutputStreamWriter osw = new OutputStreamWriter(bos, charsetName);
		BufferedWriter bufferedWriter = new BufferedWriter(osw);

		String line = null;
		int cursorOut;
		while ((line = bufferedReader.readLine()) != null)
		{
			bufferedWriter.write(line);
			bufferedWriter.flush();
			// readLine drops the line terminator, so the original CR/LF bytes at the matching raw
			// position are copied back unchanged. This keeps both byte streams aligned.
			cursorOut = bos.size();

			while (cursorOut < contentsLength && (contentsRaw[cursorOut] == 10 || contentsRaw[cursorOut] == 13))
			{
				bufferedWriter.write(contentsRaw[cursorOut++]);
			}
			// The stored contents use the platform separator, not the file's own line endings.
			line += System.getProperty("line.separator");
			stringBufferContents.append(line);
		}
		bufferedReader.close();
		bufferedWriter.close();

		ByteBuffer bufferRaw = ByteBuffer.wrap(contentsRaw, 0, contentsLength);
		byte[] contentsProcessed = bos.toByteArray();
		ByteBuffer bufferProcessed = ByteBuffer.wrap(contentsProcessed, 0, contentsProcessed.length);

		// ByteBuffer.equals compares the remaining bytes, so any length or content difference
		// counts as a mismatch.
		if (!bufferRaw.equals(bufferProcessed))
		{
			// File processing results are different
			// from raw file contents,
			// so the file is not compatible with
			// the given character set.
			stringBufferContents.setLength(0);
			throw new CharConversionException();
		}
	}
}
