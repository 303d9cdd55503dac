package net.talvomex.rssp.console.license;

import java.util.ArrayList;

import javax.swing.JTable;

import net.talvomex.rssp.console.export.DataExportSource;
import net.talvomex.rssp.console.export.DataExportingException;
import net.talvomex.rssp.console.export.OutputProperty;
import net.talvomex.rssp.console.export.TableDataExportHelper;

/**
 * Export [License summary] table
 *
 */
public class DataExptSrcLicenseImpl implements DataExportSource {

	/**
	 * Data will be sourced from this JTable instance.
	 */
	private Object source;
	/**
	 * The type of source to use (0, a JTable) will be passed out by this
	 * impl.
	 */
	private int sourceType;

	private String header;

	
	/**
	 * Set the source data JTable instance to a "non-visual" instance so the
	 * "partitioned" table view on the UI will always export THE FULL
	 * set of data to the specified externalized file format
	 * 
	 * @param table
	 */
	public DataExptSrcLicenseImpl(JTable table, String header) {

		// The license model is wrapped so the export uses the long header names. Any other model
		// is exported as it is.
		if (table.getModel() instanceof SensorLicenseStatsTableModel) {

			SensorLicenseStatsTableModel.LicenseTblMdlWithLongHeaderName  wrapperModel =
				new SensorLicenseStatsTableModel.LicenseTblMdlWithLongHeaderName(
					(SensorLicenseStatsTableModel) table.getModel());

			// A new JTable with no row sorter is used, so the export covers every model row in
			// model order, whatever the on-screen sorting.
			source = new JTable(wrapperModel);

		} else {

			source = new JTable(table.getModel());
		}

		// Source type 0 means the source object is a JTable. getSourceObject callers depend on
		// that.
		sourceType = 0;
		this.header = header;
	}

	/**
	 * @see DataExportSource#hasData
	 */
	public boolean hasData() {
		// If setSourceObject replaces the source with something other than a JTable, this cast
		// fails.
		return ((JTable) source).getRowCount() > 0;
	}

	/**
	 * @see DataExportSource#getOutputProperty
	 */
	public OutputProperty getOutputProperty() {
		// Null means no output properties are supplied. getAdditionalParameters below returns null
		// the same way.
		return null;
	}

	/**
	 * @see DataExportSource#getSourceType
	 */
	public int getSourceType() {
		return sourceType;
	}

	/**
	 * @see DataExportSource#getSourceObject
	 */
	public Object getSourceObject() {
		return source;
	}

	/**
	 * @see DataExportSource#setSourceObject
	 */
	public void setSourceObject(Object obj) {
		this.source = obj;
	}

	/**
	 * @see DataExportSource#getDefaultSourceHeader
	 */
	public String getDefaultSourceHeader() {
		return header;
	}

	/**
	 * @see DataExportSource#getDefaultSourceFooter
	 */
	public String getDefaultSourceFooter() {
		return "";
	}

	/**
	 * @see DataExportSource#createCellRenders
	 */
	public ArrayList createCellRenders(JTable table)
		throws DataExportingException {
		TableDataExportHelper helper = new TableDataExportHelper();
		return helper.getGUICellRendererCopies(table);
	}

	/**
	 * @see DataExportSource#getAdditionalParameters
	 */
	public String getAdditionalParameters() {
		return null;
	}
}
