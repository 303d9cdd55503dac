/*
 * Supplies hyperlink labels for OS type values with the same key prefix and fallback as
 * HostOSTypeCellRenderer, so both renderers show the same text.
 */
package net.talvomex.rssp.console.renderers;

import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.summary.CustomHyperlinkRenderer;
import net.talvomex.rssp.utils.StringUtil;

public class HostOSTypeHyperlinkRenderer extends CustomHyperlinkRenderer {

	private static String I18N_KEY_PREFIX= "net.talvomex.rssp.i18n.db.HostOSTypeI18nConverter.";
	
	public HostOSTypeHyperlinkRenderer(JTable table, int col) 
	{
	    super(table, col);
	}

	@Override
	public String getLabel(Object value) 
	{
		// value must be non-null, and its text also fills the first message argument.
		String key = I18N_KEY_PREFIX + value.toString();
		String i18nString= I18n.getInstance().getI18n(key,new Object[]{value.toString()});
		return (!StringUtil.isNullOrEmpty(i18nString)&&(!i18nString.equals(key)))?
				   i18nString:value.toString();
	}
}
