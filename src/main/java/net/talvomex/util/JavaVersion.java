/*
 * Parses the running JVM's version string into numeric parts by finding the first dot, the second
 * dot and the underscore, so "1.5.0_22" gives release 1, major 5, minor 0 and revision 22; any
 * part that cannot be parsed yields -1, and isJava4 and isJava5 test only the major part.
 */
package net.talvomex.util;

public class JavaVersion
{
	// non-final so that the constructor can replace it
	private static String JAVA_VERSION = System.getProperty("java.version");

	/** Replaces the version string used by the static methods. */
	public JavaVersion(String overloadVersion) {
		// The field is static, so constructing any instance changes the version seen by every
		// later static call.
		JavaVersion.JAVA_VERSION = overloadVersion;
	}

	private static int getFirstDotIndex()
	{
		return JAVA_VERSION.indexOf('.', 0);
	}
	private static int getSecondDotIndex()
	{
		return JAVA_VERSION.indexOf('.', getFirstDotIndex() + 1);
	}

	private static int getUnderscoreIndex()
	{
		return JAVA_VERSION.indexOf('_', 0);
	}

	public static int getReleaseVersion()
	{
		try {
			return Integer.parseInt((String) JAVA_VERSION.subSequence(0, getFirstDotIndex()));
		} catch (Exception e){
			return -1;
		}
	}
	public static int getMajorVersion()
	{
		try {
			return Integer.parseInt((String) JAVA_VERSION.subSequence(getFirstDotIndex() + 1, getSecondDotIndex()));
		} catch (Exception e){
			return -1;
		}
	}

	public static int getMinorVersion()
	{
		try {
			// Without an underscore the end index is -1, so subSequence throws and the minor
			// version becomes -1.
			return Integer.parseInt((String) JAVA_VERSION.subSequence(getSecondDotIndex() + 1, getUnderscoreIndex()));
		} catch (Exception e){
			return -1;
		}
	}

	public static int getRevisionVersion()
	{
		try {
			return Integer.parseInt((String) JAVA_VERSION.subSequence(getUnderscoreIndex() + 1, JAVA_VERSION.length()));
		} catch (Exception e){
			return -1;
		}
	}

	public static boolean isJava4() {
		if (getMajorVersion() == 4) return true;
		return false;
	}
	public static boolean isJava5() {
		if (getMajorVersion() == 5) return true;
		return false;
	}
}
