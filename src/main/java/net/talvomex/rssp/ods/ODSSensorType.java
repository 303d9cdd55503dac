package net.talvomex.rssp.ods;

/**
 * Sensor type names used by the On demand services.
 */
public class ODSSensorType {

	/**
	 * Plain strings, not an enum, so exact text, including spaces and hyphens, is the value.
	 */
	public static final String NETWORK = "Network";
	public static final String NETWORK_GIGABIT = "Network - Gigabit";
	public static final String NETWORK_INLINE = "Network - Inline";
	public static final String NETWORK_GIGABIT_INLINE = "Network - Gigabit Inline";
	public static final String SERVER = "Server";
	public static final String DESKTOP = "Desktop";
}
