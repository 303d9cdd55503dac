/*
 * Turns a file, path, stream or byte array into a PersistenceView. The public read turns each
 * accepted type into an InputStream. The private overload reads that stream fully into memory,
 * closes it and hands the bytes to one shared XMLPersistenceViewReader.
 */
package net.talvomex.rssp.console.analysis.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class MixedPersistenceViewReader implements PersistenceViewReader {

	/**
	 * Created once in the constructor and reused by every read on this instance.
	 */
	private XMLPersistenceViewReader xmlReader = null;

	public MixedPersistenceViewReader() {
		super();
		xmlReader = new XMLPersistenceViewReader();
	}

	public PersistenceView read(Object obj, List<ObservanceColumn> columns)
			throws PersistenceViewTranslationException {
		try {
			if (obj instanceof File) {
				// The argument's static type is an InputStream subtype, so this call binds to the
				// private overload and does not recurse into this method.
				return read(
						new BufferedInputStream(
								new FileInputStream((File) obj)), columns);
			} else if (obj instanceof String) {
				return read(new BufferedInputStream(new FileInputStream(
						(String) obj)), columns);
			} else if (obj instanceof InputStream) {
				return read((InputStream) obj, columns);
			} else if (obj instanceof byte[]) {
				return read(new ByteArrayInputStream((byte[]) obj), columns);
			} else {
				// Null and every other type land here, since instanceof is false for null; the
				// unchecked exception is not wrapped.
				throw new IllegalArgumentException(
						"read() allows only File, String, InputStream, or byte[] input");
			}
		} catch (FileNotFoundException exc) {
			// Only a file that cannot be opened is caught here; failures inside the private
			// overload arrive already wrapped.
			throw new PersistenceViewTranslationException(exc);
		}
	}

	private PersistenceView read(InputStream is, List<ObservanceColumn> columns)
			throws PersistenceViewTranslationException {
		PersistenceViewReader reader = null;
		byte[] buf = null;

		try {
			// The stream is read until its end, since available() reports only what is readable
			// without blocking, and a single read() may fill less than that.
			buf = is.readAllBytes();
			// Closes the stream even when the caller supplied it.
			is.close();

            // Every input goes to the XML reader, whatever its content.
            reader = xmlReader;

		} catch (Exception exc) {
			exc.printStackTrace();
			throw new PersistenceViewTranslationException(exc);
		}

		// Called outside the try, so a PersistenceViewTranslationException from the XML reader
		// passes through without the stack trace print and rewrap above.
		return reader.read(buf, columns);
	}
}
