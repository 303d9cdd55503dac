/*
 * Wraps one analysis result row together with the ordered list of column headers that describes
 * it, so a page can read cells by header name instead of by position. The position of a header in
 * the columns list is the field index read from the row. Each named getter looks its header up
 * with indexOf and returns null, or a placeholder status, when the header is absent. The details
 * list drives getNextDetailData, a cursor over the headers shown in a detail view. listIndex is
 * handed out as the details link and also feeds the cached CRC32 identifier.
 */
package net.talvomex.rssp.web.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.GlobalFilterCreator;
import net.talvomex.rssp.entity.StatusSort;
import net.talvomex.rssp.web.utils.IPRenderableTableData;

public class AnalysisData implements Serializable {
	/**
	 * Header names in display order; the index of a name here is the field index used on
	 * analysisRow, so the two must stay aligned.
	 */
	private List<String> columns;
	private AnalysisTableRow analysisRow;
	/**
	 * Header names to show in the detail view, consumed in order by getNextDetailData.
	 */
	private List<String> details;
	/**
	 * Cursor into details; it only moves forward and nothing resets it, so one instance walks the
	 * detail list once.
	 */
	private int currentDetail = 0;
	private int listIndex;
	/**
	 * Cached CRC32 value where 0 means not yet computed, so a row whose checksum really is 0 is
	 * recomputed on every call.
	 */
	private long hashCode = 0;

	public AnalysisData(AnalysisTableRow analysisRow, List<String> columns,
				List<String> details, int listIndex) {
		super();
		this.analysisRow = analysisRow;
		this.columns = columns;
		this.details = details;
		this.listIndex = listIndex;
	}

	/**
	 * Exposes listIndex, the position given at construction, as the details link value; the same
	 * number also feeds getFastAnalysisHashCode.
	 */
	public int getDetailsLink() {
		return listIndex;
	}

	/**
	 * Builds one name/value pair per column, pairing header i with field i of the row. Null fields
	 * become an empty string, so AnalysisDetailDatum's formatting, which calls toString on the
	 * value, never sees null here. The row needs a field for every column index.
	 */
	public AnalysisDetailDatum[] getDetailDatumAsArray() {
		AnalysisDetailDatum[] dataArray = new AnalysisDetailDatum[this.columns
					.size()];

		for (int i = 0; i < this.columns.size(); i++) {
			if (this.analysisRow.getField(i) == null) {
				dataArray[i] = new AnalysisDetailDatum(this.columns.get(i)
							.toString(), "");
			} else {
				dataArray[i] = new AnalysisDetailDatum(this.columns.get(i)
							.toString(), this.analysisRow.getField(i));
			}
		}

		return dataArray;
	}

	/**
	 * Returns the next detail value as text. The current detail name is looked up among the
	 * columns, and only a match advances the cursor; a null detail entry yields "" and leaves the
	 * cursor in place, so the next call sees the same entry. A null cell also comes back as "".
	 * With details ["Severity","Count"] and both headers present, two calls return the Severity
	 * cell and then the Count cell.
	 */
	public String getNextDetailData() {
		if (this.details.get(currentDetail) == null) {
			return "";
		}

		int i = this.columns.indexOf(this.details.get(currentDetail));
		if (i == -1 && currentDetail < this.details.size()) {
			return "";
		}
		currentDetail += 1;
		Object value = this.analysisRow.getField(i);
		return value == null ? "" : value.toString();
	}

	/**
	 * True when at least one detail name was supplied; it does not check that those names exist in
	 * columns.
	 */
	public boolean hasDetails() {
		if (this.details.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Generic lookup by exact, case-sensitive header name; it returns null both for an absent
	 * column and for a null cell, so the two cases look the same to the caller.
	 */
	public Object getObjectByName(String columnName) {
		int i = this.columns.indexOf(columnName);

		if (i == -1) {
			return null;
		}

		return this.analysisRow.getField(i);
	}

	/**
	 * Pattern for the String getters below: an absent column gives null, a present column with a
	 * null cell gives "", and the cell is cast to String, so a non-String value throws
	 * ClassCastException.
	 */
	public String getTagName() {
		int i = this.columns.indexOf("Tag Name");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	/**
	 * Passes the tag name through VulnInfoDialog.replaceIllegalCharacters; when the Tag Name
	 * column is absent, that call receives null.
	 */
	public String getTagNameForHelp() {
		return net.talvomex.rssp.console.analysis.VulnInfoDialog.replaceIllegalCharacters(getTagName());
	}

	/**
	 * The Source IP cell must hold an InetAddress. It is wrapped in IPRenderableTableData and then
	 * in the same RenderableTableData type that AssetData returns, with a subtree count of 0 and
	 * both tree flags off.
	 */
	public RenderableTableData getSourceIP() {
		int i = this.columns.indexOf("Source IP");

		if (i == -1) {
			return null;
		}

		java.net.InetAddress test = (java.net.InetAddress) this.analysisRow
					.getField(i);
		IPRenderableTableData chk = new IPRenderableTableData(test);
		return new RenderableTableData(chk, 0, false, false);
	}

	public RenderableTableData getTargetIP() {
		int i = this.columns.indexOf("Target IP");

		if (i == -1) {
			return null;
		}

		java.net.InetAddress test = (java.net.InetAddress) this.analysisRow
					.getField(i);
		IPRenderableTableData chk = new IPRenderableTableData(test);
		return new RenderableTableData(chk, 0, false, false);
	}

	/**
	 * Integer getters like this one return the cell cast to Integer with no default, so a present
	 * column with a null cell still yields null.
	 */
	public Integer getEventCount() {
		int i = this.columns.indexOf("Count");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public String getObservanceType() {
		int i = this.columns.indexOf("Observance Type");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public String getSensorDNSName() {
		int i = this.columns.indexOf("Sensor DNS Name");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public RenderableTableData getSensorIP() {
		int i = this.columns.indexOf("Sensor IP");

		if (i == -1) {
			return null;
		}

		java.net.InetAddress test = (java.net.InetAddress) this.analysisRow
					.getField(i);
		IPRenderableTableData chk = new IPRenderableTableData(test);
		return new RenderableTableData(chk, 0, false, false);
	}

	public String getSensorOS() {
		int i = this.columns.indexOf("Sensor OS");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public Integer getSeverity() {
		int i = this.columns.indexOf("Severity");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public String getSourceDNSName() {
		int i = this.columns.indexOf("Source DNS Name");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public String getSourceOS() {
		int i = this.columns.indexOf("Source OS");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public String getTagBriefDescription() {
		int i = this.columns.indexOf("Tag Brief Description");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public String getTargetDNSName() {
		int i = this.columns.indexOf("Target DNS Name");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public String getTargetOS() {
		int i = this.columns.indexOf("Target OS");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	/**
	 * Date getters return the cell cast to Date: null for an absent column or a null cell.
	 */
	public Date getTime() {
		int i = this.columns.indexOf("Time");

		if (i == -1) {
			return null;
		}

		return (Date) this.analysisRow.getField(i);
	}

	/**
	 * Unlike most String getters, this one skips ensureNoNull, so a null cell comes back as null
	 * rather than "".
	 */
	public String getSensorName() {
		int i = this.columns.indexOf("Sensor Name");

		if (i == -1) {
			return null;
		}

		return (String) this.analysisRow.getField(i);
	}

	public Integer getClearedCount() {
		int i = this.columns.indexOf("Cleared Count");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public Integer getAttackingHosts() {
		int i = this.columns.indexOf("Attacking Hosts");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public Integer getTargetedHosts() {
		int i = this.columns.indexOf("Targeted Hosts");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	/**
	 * An absent column yields a placeholder StatusSort with an empty label and -1, so the result
	 * is non-null whenever the column is missing. A present column returns the cell as is.
	 */
	public StatusSort getVulnerabilityStatus() {
		int i = this.columns.indexOf("Vulnerability Status");

		if (i == -1) {
			return new StatusSort("", -1);
		}
		return (StatusSort) this.analysisRow.getField(i);
	}

	public Integer getPortCount() {
		int i = this.columns.indexOf("Port Count");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public Integer getObjectCount() {
		int i = this.columns.indexOf("Object Count");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public Date getMaxObservanceDate() {
		int i = this.columns.indexOf("Max Observance Date");

		if (i == -1) {
			return null;
		}

		return (Date) this.analysisRow.getField(i);
	}

	public Date getMinObservanceDate() {
		int i = this.columns.indexOf("Min Observance Date");

		if (i == -1) {
			return null;
		}

		return (Date) this.analysisRow.getField(i);
	}

	public Integer getTagCount() {
		int i = this.columns.indexOf("Tag Count");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public Integer getHighCount() {
		int i = this.columns.indexOf("High Count");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public Integer getMediumCount() {
		int i = this.columns.indexOf("Medium Count");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public Integer getLowCount() {
		int i = this.columns.indexOf("Low Count");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public String getCategoryType() {
		int i = this.columns.indexOf("Category Type");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public String getCategoryName() {
		int i = this.columns.indexOf("Category Name");

		if (i == -1) {
			return null;
		}

		// This cell holds a GlobalFilterCreator rather than a String, and getName is called on it,
		// so the cell must be non-null when the column is present.
		GlobalFilterCreator gfc = (GlobalFilterCreator) this.analysisRow
					.getField(i);
		return ensureNoNull(gfc.getName());
	}

	public String getCategoryDesc() {
		int i = this.columns.indexOf("Category Desc");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public String getObjectName() {
		int i = this.columns.indexOf("Object Name");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public Integer getObjectType() {
		int i = this.columns.indexOf("Object Type");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	/**
	 * Same placeholder rule as getVulnerabilityStatus for an absent column.
	 */
	public StatusSort getLastVulnerabilityStatus() {
		int i = this.columns.indexOf("Last Vulnerability Status");

		if (i == -1) {
			return new StatusSort("", -1);
		}

		return (StatusSort) this.analysisRow.getField(i);
	}

	public String getVulnStatusSort() {
		int i = this.columns.indexOf("VulnStatus Sort");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public String getCategoryCreatedBy() {
		int i = this.columns.indexOf("Category CreatedBy");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public Integer getDetailSourcePort() {
		int i = this.columns.indexOf("Detail Source Port");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public String getUserName() {
		int i = this.columns.indexOf("User Name");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public Integer getUserCount() {
		int i = this.columns.indexOf("User Count");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	public String getTargetNBName() {
		int i = this.columns.indexOf("Target NB Name");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}

	public Integer getCvssScore() {
		int i = this.columns.indexOf("CVSS Score");

		if (i == -1) {
			return null;
		}

		return (Integer) this.analysisRow.getField(i);
	}

	/**
	 * Maps null to the empty string and returns any other value unchanged; shared by the String
	 * getters.
	 */
	private String ensureNoNull(String s) {
		if (s == null) {
			return "";
		}
		return s;
	}

	/**
	 * Identity text for hashing: the row's toString, then a space, then listIndex, so equal rows
	 * at different list positions give different text.
	 */
	private byte[] getObjectByteRepresentation() {
		String out = this.analysisRow.toString() + " " + this.listIndex;
		return out.getBytes();
	}

	/**
	 * Computes the CRC32 of that text once and caches it. The result is the unsigned 32-bit
	 * checksum as decimal text, between 0 and 4294967295; a checksum of 0x1F, for example, is
	 * returned as "31".
	 */
	public String getFastAnalysisHashCode() {
		if (this.hashCode == 0) {
			CRC32 crc = new CRC32();
			crc.update(getObjectByteRepresentation());
			this.hashCode = crc.getValue();
		}

		return this.hashCode + "";
	}

	/**
	 * Scan Name follows the same absent-column and null-cell rules as the other String getters.
	 */
	public String getScanName() {
		int i = this.columns.indexOf("Scan Name");

		if (i == -1) {
			return null;
		}

		return ensureNoNull((String) this.analysisRow.getField(i));
	}
}
