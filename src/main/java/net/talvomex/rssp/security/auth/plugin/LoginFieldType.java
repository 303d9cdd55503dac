package net.talvomex.rssp.security.auth.plugin;

/**
 * Field types that can be chosen for login fields.
 */
public class LoginFieldType {

	/** Wraps the underlying enumeration and doesn't behave as one **/
	public static FieldType[] values() {
		// Returns the shared public array itself, so a caller writing into it changes it for
		// everyone.
		return values;
	}

	/** Pretends to be an enumeration **/
	public static final FieldType[] values = {
			FieldType.text,
			FieldType.password,
			FieldType.certificate,
			FieldType.disabled
	};
	
}
