package net.talvomex.rssp.console.command.vpn;

import java.util.Random;

/**
 * Lightweight utility for generating names.
 */
public class NameUtil {

	private static final String VALID_CHARS= "abcdefghijklmnopqrstuvwxyz0123456789";
	
	private static final Random rand = new Random();

	/**
	 * Generate a name of the desired length.
	 * @param length The desired length.
	 * @return A name.
	 */
	public static String generateName(int length) {
		StringBuilder builder = new StringBuilder(length);
		
		for(int i = 0; i < length; i++) {
			// Each character is drawn uniformly from 36 symbols, so names are lowercase letters
			// and digits only.
			int position = rand.nextInt(VALID_CHARS.length());
			builder.append(VALID_CHARS.charAt(position));
		}
		
		return builder.toString();
	}
}
