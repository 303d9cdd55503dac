/*
 * Date filter that can only be built from a display name, a column and absolute timestamps.
 */
package net.talvomex.rssp.entity;

import java.sql.Timestamp;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class CustomDateFilter extends DateFilter {
	public CustomDateFilter(String displayName, ObservanceColumn col, Timestamp start, Timestamp end) {
		super(displayName, col, start, end);
	}
}
