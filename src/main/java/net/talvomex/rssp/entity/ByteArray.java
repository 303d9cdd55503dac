package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * The raw contents of a file (a policy, a response, a license, a chunk of an update) as they
 * are passed between the console and the server.
 */
public class ByteArray implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] contents;

	public ByteArray(byte[] contents) {
		this.contents = contents;
	}

	/**
	 * Holds the first <code>length</code> bytes of the buffer.
	 *
	 * @param buffer a buffer of which only the start is filled
	 * @param length the number of filled bytes
	 */
	public ByteArray(byte[] buffer, int length) {
		this.contents = new byte[length];
		System.arraycopy(buffer, 0, this.contents, 0, length);
	}

	public byte[] getContents() {
		return contents;
	}

	public void setContents(byte[] contents) {
		this.contents = contents;
	}
}
