package net.talvomex.rssp.entity.report;

/**
 * The output formats a report can be rendered to.
 */
public enum ReportType {
	PDF, HTML, CSV, XLS
}
