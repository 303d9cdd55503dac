package net.talvomex.rssp.licensing;

/**
 * Implementations return an empty string, never null, when a field is absent.
 */
public interface SMBIOSReader {

	/**Get the version field of the system's SMBIOS. Under Windows this is determined by running 
	 * smbios2.exe.
	 * @return "" if there is no entry in smbios.
	 */
	String getVersion();
	
	/**Get the serial number field of the system's SMBIOS. Under Windows this is determined by
	 * running smbios2.exe.
	 * 
	 * @return "" if there is no entry in smbios.
	 */
	String getSerialNumber();
}
