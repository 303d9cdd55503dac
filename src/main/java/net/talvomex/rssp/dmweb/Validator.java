/*
 * Checks form input strings for a Struts web layer and escapes text for HTML output. Each public
 * validate method returns null when the value passes, and otherwise returns a new ActionMessage
 * carrying a message key. Most text fields go through hasIllegalChars and path fields through
 * validatePath. Numeric fields go through validateIsNumeric, sometimes followed by an inclusive
 * validateRange. The two growth checks compare two fields, and only once both parse as integers;
 * the class holds no state and every method is static.
 */
package net.talvomex.rssp.dmweb;

import net.talvomex.rssp.utils.StringUtil;

import org.apache.struts.action.ActionMessage;

public class Validator {

	/**
	 * Accepts only strings that contain none of the illegal characters and parse as an int, so
	 * "-3" passes while "+3" and "3.0" fail.
	 */
	public static ActionMessage validateInstallId(String value) {
		if (!validateIsNumeric(value))
			return new ActionMessage("error.installId.invalid");
		return null;
	}

	public static ActionMessage validateApplicationServer(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.applicationServer.value");
		return null;
	}

	public static ActionMessage validateControllerId(String value) {

		if (hasIllegalChars(value))
			return new ActionMessage("error.controllerId.invalid");

		return null;
	}

	public static ActionMessage validateCustomerName(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.customerName.value");
		return null;
	}

	public static ActionMessage validateCustomerEmail(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.customerEmail.value");
		return null;
	}

	public static ActionMessage validateDbFilePath(String value) {
		if (!validatePath(value))
			return new ActionMessage("error.filepath.invalid");
		return null;
	}

	/**
	 * fileGrowth is checked first, so the parseInt just below cannot throw.
	 */
	public static ActionMessage validateDbFileGrowth(String fileGrowth, String fileSpaceAllocated) {
		if (!validateIsNumeric(fileGrowth))
			return new ActionMessage("error.fileGrowth.value");

		int fileGrowthValue = Integer.parseInt(fileGrowth);

		// When the allocated value is not numeric, no cross-field rule is applied and the growth
		// value is accepted.
		if (!validateIsNumeric(fileSpaceAllocated))
			return null;

		int fileSpaceAllocatedValue = Integer.parseInt(fileSpaceAllocated);
		// A growth of zero needs at least 100 allocated: growth "0" with allocated "50" fails,
		// growth "0" with "100" passes, and any non-zero growth passes.
		if ((fileGrowthValue == 0) && (fileSpaceAllocatedValue < 100)) {
			return new ActionMessage("error.fileGrowth.value");
		}

		return null;
	}

	public static ActionMessage validateDbFileMaxSize(String value) {
		if (!validateIsNumeric(value))
			return new ActionMessage("error.fileMaxSize.value");
		return null;
	}

	public static ActionMessage validateDbFileSpaceAllocated(String value) {
		// Bounds are inclusive, so "1" and "2097152" pass while "0" and "2097153" fail.
		if (validateIsNumeric(value) && validateRange(1, 2097152, value))
			return null;
		return new ActionMessage("error.spaceAllocated.value");
	}

	public static ActionMessage validateDbLogPath(String value) {
		if (!validatePath(value))
			return new ActionMessage("error.filepath.invalid");
		return null;
	}

	public static ActionMessage validateDbLogGrowth(String logGrowth, String logSpaceAllocated) {
		if (!validateIsNumeric(logGrowth))
			return new ActionMessage("error.fileGrowth.value");

		int logGrowthValue = Integer.parseInt(logGrowth);

		if (!validateIsNumeric(logSpaceAllocated))
			return null;

		int logSpaceAllocatedValue = Integer.parseInt(logSpaceAllocated);

		// Same rule as file growth with a lower floor: growth "0" needs at least 25 allocated, so
		// allocated "24" fails.
		if ((logGrowthValue == 0) && (logSpaceAllocatedValue < 25)) {
			return new ActionMessage("error.fileGrowth.value");
		}

		return null;
	}

	public static ActionMessage validateDbLogMaxSize(String value) {
		// The numeric test runs first and short-circuits, then the inclusive range applies: "90"
		// passes and "91" fails.
		if (!validateIsNumeric(value) || !validateRange(0, 90, value)) {
			return new ActionMessage("error.fileMaxSize.value");
		}
		return null;
	}

	public static ActionMessage validateDbLogSpaceAllocated(String value) {
		if (!validateIsNumeric(value) || !validateRange(1, 2097152, value)) {
			return new ActionMessage("error.spaceAllocated.value");
		}
		return null;
	}

	public static ActionMessage validateInfoFile(String value) {
		// Unlike the other path checks, this rejects only null or empty input and allows any
		// characters.
		if (StringUtil.isNullOrEmpty(value))
			return new ActionMessage("error.filepath.invalid");
		return null;
	}

	public static ActionMessage validateInstallConfigDir(String value) {
		if (!validatePath(value))
			return new ActionMessage("error.filepath.invalid");
		return null;
	}

	public static ActionMessage validateMessage(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.invalid.value");
		return null;
	}

	public static ActionMessage validatePackageDir(String value) {
		if (!validatePath(value))
			return new ActionMessage("error.filepath.invalid");
		return null;
	}

	public static ActionMessage validateSensorName(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.sensorName.value");
		return null;
	}

	public static ActionMessage validateSensorType(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.sensorType.value");
		return null;
	}

	public static ActionMessage validateSensorIp(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.sensorIp.value");
		return null;
	}

	public static ActionMessage validateSetupFile(String value) {
		if (!validatePath(value))
			return new ActionMessage("error.filepath.invalid");
		return null;
	}

	public static ActionMessage validateSensorSetupFile(String value) {
		// Uses the text check instead of validatePath, but both share the same empty rule and
		// character set, so the results are identical.
		if (hasIllegalChars(value))
			return new ActionMessage("error.filepath.invalid");
		return null;
	}

	public static ActionMessage validateSiteName(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.siteName.value");
		return null;
	}

	public static ActionMessage validateSiteProtectorIp(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.siteProtectorIp.value");
		return null;
	}

	public static ActionMessage validateSiteProtectorName(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.siteProtectorName.value");
		return null;
	}

	public static ActionMessage validateSqlServer(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.sqlServer.value");
		return null;
	}

	public static ActionMessage validateType(String value) {
		if (hasIllegalChars(value))
			return new ActionMessage("error.type.value");
		return null;
	}

	/**
	 * Returns exactly the negation of hasIllegalChars, with the same empty rule and the same
	 * character set. Separators such as / \ : and . are not in the set, so a value like C:\data\db
	 * passes.
	 */
	private static boolean validatePath(String filePath) {
		if (StringUtil.isNullOrEmpty(filePath)) {
			return false;
		} 
		 else if (filePath.indexOf(";") == -1 && filePath.indexOf(",") == -1 && filePath.indexOf("#") == -1
		 && filePath.indexOf("&") == -1 && filePath.indexOf("@") == -1 &&
		 filePath.indexOf("*") == -1
		  && filePath.indexOf("?") == -1 && filePath.indexOf("<") == -1 && filePath.indexOf(">") == -1
		 && filePath.indexOf("|") == -1 && filePath.indexOf("+") == -1 && filePath.indexOf("=") == -1
		 && filePath.indexOf("$") == -1 && filePath.indexOf("!") == -1 && filePath.indexOf("%") == -1 &&
		 filePath.indexOf("^") == -1)
		{
			return true;
		} 
		return false;
		
	}
	/*
	 * A value is illegal when it is null or empty, or contains any of the
	 * characters ; , # & @ * ? < > | + = $ ! % ^
	 */
	private static boolean hasIllegalChars(String stringValue) {
		// Empty counts as illegal, so every text validator built on this also rejects blank
		// fields.
		if (StringUtil.isNullOrEmpty(stringValue))
			return true;

		if (stringValue.indexOf(";") == -1 && stringValue.indexOf(",") == -1 && stringValue.indexOf("#") == -1
				&& stringValue.indexOf("&") == -1 && stringValue.indexOf("@") == -1 && stringValue.indexOf("*") == -1
				&& stringValue.indexOf("?") == -1 && stringValue.indexOf("<") == -1 && stringValue.indexOf(">") == -1
				&& stringValue.indexOf("|") == -1 && stringValue.indexOf("+") == -1 && stringValue.indexOf("=") == -1
				&& stringValue.indexOf("$") == -1 && stringValue.indexOf("!") == -1 && stringValue.indexOf("%") == -1 && stringValue.indexOf("^") == -1)
			return false;

		return true;
	}

	private static boolean validateIsNumeric(String numericValue) {
		// The character pass rejects input such as "+7" that Integer.parseInt alone would accept.
		// A leading '-' is not in the set, so negatives reach parseInt and pass. parseInt also
		// rejects values beyond int range, such as "3000000000".
		if (StringUtil.isNullOrEmpty(numericValue) || hasIllegalChars(numericValue))
			return false;

		try {
			Integer.parseInt(numericValue);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	private static boolean validateRange(int min, int max, String value) {
		try {
			// Non-numeric input counts as out of range instead of throwing, so this is safe to
			// call without a prior numeric check.
			int val = Integer.parseInt(value);
			if (val < min || val > max) {
				return false;
			}
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	/**
	 * Escapes HTML-sensitive characters plus % ; ( ) + as numeric entities; null stays null.
	 * Example: a<b becomes a&lt;b.
	 */
	public static String filter(String  value) { 
		 if (value == null) { 
			  return null; 
		    } 
		  		      
		    // The initial capacity equals the input length, and the buffer grows as entities
		    // lengthen the output.
		    StringBuffer result = new StringBuffer(value.length()); 
		      
		    for (int i=0; i<value.length(); ++i) { 
		          // Each character is mapped on its own, so "(x)" becomes "&#40;x&#41;".
		          // Characters not listed are copied unchanged.
		          switch (value.charAt(i)) { 
		          case '<': 
		                result.append("&lt;"); 
		                break; 
		          case '>': 
		                result.append("&gt;"); 
		                break; 
		          case '&': 
		                result.append("&amp;"); 
		                break; 
		          case '"': 
		                result.append("&quot;"); 
		                break; 
		          case '\'': 
		                result.append("&#39;"); 
		                break; 
		          case '%': 
		                result.append("&#37;"); 
		                break; 
		          case ';': 
		                result.append("&#59;"); 
		                break; 
		          case '(': 
		                result.append("&#40;"); 
		                break; 
		          case ')': 
		                result.append("&#41;"); 
		                break; 
		          case '+': 
		                result.append("&#43;"); 
		                break; 
		          default: 
		                result.append(value.charAt(i)); 
		          } 
		      } 
		      return (result.toString()); 
		}

}
