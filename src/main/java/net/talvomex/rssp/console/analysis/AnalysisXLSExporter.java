package net.talvomex.rssp.console.analysis;

import javax.swing.JTable;

import net.talvomex.gui.table.export.XLSExporter;

/**
 * XLS Exporter with hooks for whether or not to include the vulnerability help file 
 * or not.
 */
public class AnalysisXLSExporter extends XLSExporter implements VulnHelpExport
{

	/**
	 * We are not vuln help friendly by default. It's something that gets turned on
	 * at a later phase, and reset for every instantiation.
	 */
	private boolean includeVulnHelp;
	
	/**
	 * Hand off to the superclass
	 * 
	 * @param table to export
	 */
	public AnalysisXLSExporter(JTable table) 
	{
		super(table);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.analysis.VulnHelpExport#includeVulnHelp()
	 */
	public boolean includeVulnHelp()
	{
		return includeVulnHelp;
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.analysis.VulnHelpExport#setIncludeVulnHelp(boolean)
	 */
	public void setIncludeVulnHelp(boolean includeVulnHelp)
	{
		this.includeVulnHelp = includeVulnHelp;
	}
	
}
