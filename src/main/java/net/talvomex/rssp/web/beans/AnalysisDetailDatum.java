/*
 * Pairs a column header with its raw cell value and turns the value into display text on each
 * read. Per-column rules apply to severity codes, IP addresses, object types and CVSS numbers.
 */
package net.talvomex.rssp.web.beans;

import java.io.Serializable;
import java.text.DecimalFormatSymbols;

public class AnalysisDetailDatum implements Serializable {
	private String column = "";
	private Object data;
	/**
	 * Decimal separator of the default locale, read once when the class loads; CVSS values are
	 * formatted with it.
	 */
	public static final char dfs = DecimalFormatSymbols
			.getInstance()
			.getDecimalSeparator();

	public AnalysisDetailDatum(String column, Object data) {
		this.column = column;
		this.data = data;
	}

	public String getColumn() {
		return this.column;
	}

	public String getData() {
		return convertToReadable(this.column, this.data);
	}
	
	/**
	 * Rules are chosen by header name, ignoring case; other columns, and values that match no
	 * rule, pass through toString unchanged. data must be non-null.
	 */
	private String convertToReadable(String column, Object data) {
		
		// Severity codes 1, 2 and 3 become High, Medium and Low.
		if (column.equalsIgnoreCase("Severity")) {
			if (data.toString().equalsIgnoreCase("1")) {
				data = "High";
			} else if (data.toString().equalsIgnoreCase("2")) {
				data = "Medium";
			} else if (data.toString().equalsIgnoreCase("3")) {
				data = "Low";
			}
		}
		if (column.equalsIgnoreCase("Target IP")
				|| column.equalsIgnoreCase("Source IP")
				|| column.equalsIgnoreCase("Sensor IP")) {
			data = data.toString().replace("/", "");
		}
		if (column.equalsIgnoreCase("Object Type")) {
			if (data.toString().equalsIgnoreCase("No Object Found")) {
				data = "No Object Found";
			} else if (data.toString().equalsIgnoreCase("Share Name Type")) {
				data = "Share Name";
			} else if (data.toString().equalsIgnoreCase("User Type")) {
				data = "User";
			} else if (data.toString().equalsIgnoreCase("File Type")) {
				data = "File";
			} else if (data.toString().equalsIgnoreCase("Registry Key Type")) {
				data = "Registry Key";
			} else if (data.toString().equalsIgnoreCase("Target Port Type")) {
				data = "Target Port";
			} else if (data.toString().equalsIgnoreCase("User Group Type")) {
				data = "User Group";
			}
		}
		
		// CVSS digits carry one implied decimal place: "75" becomes "7.5" with a dot separator,
		// and "5" becomes ".5". Text already starting with the separator gets a leading zero (".5"
		// to "0.5"), and empty text stays empty.
		if (column.equalsIgnoreCase("CVSS Base") || column.equalsIgnoreCase("CVSS Temporal") || column.equalsIgnoreCase("CVSS Score")) {
			if (data.toString().length() == 0){
				data = data.toString();
			} else if (data.toString().charAt(0) == dfs) {
				data = "0" + data.toString();
			} else {
				data = (data.toString().substring(0, data.toString().length() - 1) + dfs + data.toString().substring(data.toString().length() - 1));
			}
		}
		
		return data.toString();

	}
}
