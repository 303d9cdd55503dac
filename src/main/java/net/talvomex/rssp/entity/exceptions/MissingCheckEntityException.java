package net.talvomex.rssp.entity.exceptions;

/**
 * An exception class to represent an error condition error when a particular health
 * check entity (script or dll) is not defined on the host.
 * 
 */
public class MissingCheckEntityException extends Exception {
	
	/**
	 * The key is stored even when no message is given, so getMessage can still build a readable
	 * text from it.
	 */
	public MissingCheckEntityException(String key) {
		super();
		this.key = key;
	}

	public MissingCheckEntityException(String key, Throwable cause) {
		super(cause);
		this.key = key;
	}

	public MissingCheckEntityException(String key, String message) {
		super(message);
		this.key = key;
	}

	public MissingCheckEntityException(String key, String message, Throwable cause) {
		super(message, cause);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
	
	/**
	 * An explicit message always wins; only when none was given is a default built from the key,
	 * for example key "disk" gives "No health check entity defined with key 'disk'".
	 */
	public String getMessage() {
		String message = super.getMessage();
		if (message == null) {
			message = "No health check entity defined with key '" + key + "'"; 
		}
		return message;
	}

	private String key;

}
