/*
 * Describes a sensor info query either by group with a recursive flag, or by site range, plus an
 * optional row cap. Equality compares the group and site range by id along with the recursive
 * flag, and ignores the row cap.
 */
package net.talvomex.rssp.entity;

/**
 * An immutable parameter object for sensor info queries.
 *
 */
public class SensorInfoRequest implements UpdateRequest
{
	protected Group    queryGroup;
	protected SiteRangeItem querySiteRange;
	protected Boolean  recursiveTraversal = Boolean.FALSE;
	/**
	 * Null means no cap was given, which is what the two-argument group constructor passes.
	 */
	protected Integer  maxAllowedRows;
	
	public SensorInfoRequest(Group queryGroup, Boolean recursiveTraversal, Integer max)
	{
		this.queryGroup = queryGroup;
		this.recursiveTraversal = recursiveTraversal;
		this.maxAllowedRows = max;
	}
	public SensorInfoRequest(Group queryGroup, Boolean recursiveTraversal)
	{
		this(queryGroup, recursiveTraversal, null);
	}
	/**
	 * Site range queries leave queryGroup null and always set recursiveTraversal to false.
	 */
	public SensorInfoRequest(SiteRangeItem group, Integer max)
	{
		this.querySiteRange = group;
		this.recursiveTraversal = new Boolean(false);
		this.maxAllowedRows = max;
	}
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof SensorInfoRequest))
			return false;
		SensorInfoRequest other = (SensorInfoRequest) obj;
		if (queryGroup == null && other.queryGroup != null) {
			return false;
		}
		if (queryGroup != null && other.queryGroup == null) {
			return false;
		}
		if (queryGroup != null) {
			if (!queryGroup.getId().equals(other.queryGroup.getId())) {
				return false;
			}
		}
		if (querySiteRange == null && other.querySiteRange != null) {
			return false;
		}
		if (querySiteRange != null && other.querySiteRange == null) {
			return false;
		}
		if (querySiteRange != null) {
			if (!querySiteRange.getId().equals(other.querySiteRange.getId())) {
				return false;
			}
		}
		return recursiveTraversal.equals(other.recursiveTraversal);
	}
	/**
	 * Uses the group id when there is a group, otherwise the site range id, otherwise 0. A request
	 * for group 7 hashes to 7 whatever its flag or cap, which stays consistent with equals because
	 * equal requests share those ids.
	 */
	public int hashCode()
	{
		if (queryGroup!=null)
			return queryGroup.getId();
		if (querySiteRange!=null)
			return querySiteRange.getId();
		return 0;
	}
	public Group   getQueryGroup()
	{
		return queryGroup;
	}
	public SiteRangeItem  getQuerySiteRange()
	{
		return querySiteRange;
	}
	public Boolean isRecursiveTraversal()
	{
		return recursiveTraversal;
	}
	public Integer getMaxAllowedRows()
	{
		return maxAllowedRows;
	}
}
