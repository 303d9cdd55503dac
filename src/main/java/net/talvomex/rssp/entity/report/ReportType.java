package net.talvomex.rssp.entity.report;

/**
 * The output formats a report can be rendered to.
 */
public enum ReportType {
	PDF, HTML, CSV, XLS;

	/**
	 * @return the format's file extension, as the report files are named ("pdf")
	 */
	public String toString() {
		return name().toLowerCase();
	}
}
