package net.talvomex.rssp.security.auth.plugin;

/**
 * LoginFieldType offers only text, password, certificate and disabled for login fields.
 */
public enum FieldType {
	/** Basic Text class, and requires no arguments **/
	text,
	/** Masks text so that it is not immediately viewable **/
	password,
	number,
	combobox,
	/** No input, just output additional data for the user to read **/
	message,
	/** Object is a CertificateResponse **/
	certificate,
	/** Field removed for some situations (challenge/response) **/
	disabled

}
