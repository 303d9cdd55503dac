package net.talvomex.rssp.utils.foldersync;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Copies one file or directory in compressed chunks, and applies its attributes when the last
 * chunk is written.
 */
public class FileSyncTool {

	// chunk size
	public static final int BYTES_CHUNK = 100 * 1024;

	// time extra for little platforms
	public static final long TIME_RESOLUTION_LCD = 2000L;

	// file attributes:
	public static final String IS_DIRECTORY = "file.isDirectory";
	public static final String IS_FILE = "file.isFile";
	public static final String IS_READ_ONLY = "file.isReadOnly";
	public static final String LAST_MODIFIED = "file.lastModified";
	public static final String SIZE = "file.size";
	public static final String CHUNK = "file.chunk";

	protected File file;
	protected Map mapAttributes;

	BufferedInputStream bis;
	BufferedOutputStream bos;

	public FileSyncTool(File file) {
		this.file = file;
	}

	public boolean isDirectory() {
		Boolean isDirectory = (Boolean) mapAttributes.get(IS_DIRECTORY);
		return Boolean.TRUE.equals(isDirectory);
	}

	public boolean isFile() {
		Boolean isFile = (Boolean) mapAttributes.get(IS_FILE);
		return Boolean.TRUE.equals(isFile);
	}

	public boolean isReadOnly() {
		Boolean isReadOnly = (Boolean) mapAttributes.get(IS_READ_ONLY);
		return Boolean.TRUE.equals(isReadOnly);
	}

	public long getLastModified() {
		Long lastModified = (Long) mapAttributes.get(LAST_MODIFIED);
		return lastModified == null?0:lastModified;
	}

	public long getSize() {
		Long size = (Long) mapAttributes.get(SIZE);
		return size == null?0:size;
	}

	public Map getAttributes() {
		if(!file.exists()) {
			return null;
		}
		mapAttributes = new HashMap();
		mapAttributes.put(IS_DIRECTORY, new Boolean(file.isDirectory()));
		mapAttributes.put(IS_FILE, new Boolean(file.isFile()));
		if(file.isFile()) {
			mapAttributes.put(IS_READ_ONLY, new Boolean(!file.canWrite()));
			// Rounds down to a multiple of 2000 ms so timestamps from coarser filesystems compare
			// equal, e.g. 1234567 becomes 1234000.
			mapAttributes.put(LAST_MODIFIED, new Long(file.lastModified() / TIME_RESOLUTION_LCD * TIME_RESOLUTION_LCD));
			mapAttributes.put(SIZE, new Long(file.length()));
		}
		return mapAttributes;
	}

	/**
	 * Each call returns the next deflated chunk of up to BYTES_CHUNK raw bytes; returns null at
	 * end of file. A read error closes the file and is thrown, so that it is not taken as the end.
	 */
	public byte[] getChunk() {
		byte[] chunk = null;
		try {
			if(bis == null) {

				FileInputStream fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);
			}

			// get next chunk from input stream
			byte[] bytesRaw = new byte[BYTES_CHUNK];
			int lengthRaw = bis.read(bytesRaw);
			// A short read is taken as the last chunk, so the stream is closed and the next call
			// starts again from the beginning of the file.
			if(lengthRaw < BYTES_CHUNK) {
				bis.close();
				bis = null;
			}
			if(lengthRaw > 0) {

				Deflater deflater = new Deflater();
				deflater.setInput(bytesRaw, 0, lengthRaw);
				deflater.finish();
				// Leaves 10% headroom because deflating data that does not compress can produce
				// more bytes than went in.
				byte[] bytesZip = new byte[BYTES_CHUNK + BYTES_CHUNK / 10];
				int lengthZip = deflater.deflate(bytesZip);

				// trim zip array
				chunk = new byte[lengthZip];
				System.arraycopy(bytesZip, 0, chunk, 0, lengthZip);
			}
		}
		catch(IOException e) {
			if(bis != null) {
				try {
					bis.close();
				}
				catch(IOException ignored) {
				}
				bis = null;
			}
			throw new UncheckedIOException(e);
		}
		return chunk;
	}

	/**
	 * Any existing file or directory is deleted first; a null map only deletes. The map is kept
	 * because putChunk reads read-only and modified time from it.
	 */
	public void putAttributes(Map mapAttributes) {
		this.mapAttributes = mapAttributes;
		if(file.exists()) {
			file.delete();
		}
		if(mapAttributes == null) {
			return;
		}
		if(isDirectory()) {
			file.mkdirs();
		}
		else if(isFile()) {
			file.getParentFile().mkdirs();
		}
	}

	/**
	 * Returns the raw length written; a value below BYTES_CHUNK, including a null chunk, closes
	 * the file and applies the stored attributes. On an error the partial file is closed and deleted,
	 * and 0 is returned so that the caller sends no further chunk into a new file.
	 */
	public long putChunk(byte[] chunk) {
		int lengthRaw = 0;
		try {
			if(bos == null) {
				FileOutputStream fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
			}

			if(chunk != null) {

				// uncompress chunk and store it in storage stream
				Inflater inflater = new Inflater();
				inflater.setInput(chunk, 0, chunk.length);
				// The buffer holds exactly one raw chunk, so the sender must never deflate more
				// than BYTES_CHUNK bytes at a time.
				byte[] bytesRaw = new byte[BYTES_CHUNK];
				lengthRaw = inflater.inflate(bytesRaw);
				inflater.end();
				bos.write(bytesRaw, 0, lengthRaw);
			}

			if(lengthRaw < BYTES_CHUNK) {
				bos.close();
				bos = null;

				// Read-only is set after closing, because the data could no longer be written once
				// the file was read-only.
				if(isReadOnly()) {
					file.setReadOnly();
				}
				if(getLastModified() > 0) {
					file.setLastModified(getLastModified());
				}
			}
		}
		catch(IOException e) {
			// no throw
			discardPartial(e);
			lengthRaw = 0;
		}
		catch(DataFormatException e) {
			// no throw
			discardPartial(e);
		}
		return lengthRaw;
	}

	private void discardPartial(Exception e) {
		log("chunk not stored: " + e);
		if(bos != null) {
			try {
				bos.close();
			}
			catch(IOException ignored) {
			}
			bos = null;
		}
		file.delete();
	}

	/**
	 * Returns null if the file cannot be read, so callers leave that file out instead of listing
	 * it with a wrong checksum.
	 */
	public Long getCrc() {
		Long crc = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			CRC32 crc32 = new CRC32();
			int byteFile;
			while((byteFile = bis.read()) != -1) {
				crc32.update(byteFile);
			}
			bis.close();
			crc = new Long(crc32.getValue());
		}
		catch(IOException e) {
			// no throw
		}
		return crc;
	}

	protected void log(String message) {
	}
}
