/*
 * Bundles a filter collection, a list of analysis columns and a detail flag given to the
 * constructor. It stores the references as passed and exposes them through getters only.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class ResponseRuleEventInfo {
	private FilterCollection filterCollection;
	private boolean detailFlag = false;
	private List<ObservanceColumn> analysisColumns;

	public ResponseRuleEventInfo(FilterCollection filterCollection, List<ObservanceColumn> analysisColumnInfoList,
			boolean detailFlag) {
		this.filterCollection = filterCollection;
		this.analysisColumns = analysisColumnInfoList;
		this.detailFlag = detailFlag;
	}

	public boolean getDetailFlag() {
		return detailFlag;
	}

	public FilterCollection getFilterCollection() {
		return filterCollection;
	}

	/**
	 * Returns the same list object the constructor received, so a caller's later changes to it
	 * show here.
	 */
	public List<ObservanceColumn> getAnalysisColumns() {
		return analysisColumns;
	}
}
