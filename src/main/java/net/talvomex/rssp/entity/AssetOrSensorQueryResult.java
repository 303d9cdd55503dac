package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * The assets or agents a query found, keyed by id or as a plain collection, and whether more
 * rows matched than the query was allowed to return.
 */
public class AssetOrSensorQueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map result;
	private final Collection collectionResult;
	private final boolean exceededMaxAllowedRows;

	public AssetOrSensorQueryResult(Map result, boolean exceededMaxAllowedRows) {
		this.result = result;
		this.collectionResult = new ArrayList(result.values());
		this.exceededMaxAllowedRows = exceededMaxAllowedRows;
	}

	public AssetOrSensorQueryResult(Collection collectionResult, boolean exceededMaxAllowedRows) {
		this.result = null;
		this.collectionResult = collectionResult;
		this.exceededMaxAllowedRows = exceededMaxAllowedRows;
	}

	/**
	 * @return the results by id; null for a result made from a plain collection
	 */
	public Map getResult() {
		return result;
	}

	public Collection getCollectionResult() {
		return collectionResult;
	}

	public boolean exceededMaxAllowedRows() {
		return exceededMaxAllowedRows;
	}
}
