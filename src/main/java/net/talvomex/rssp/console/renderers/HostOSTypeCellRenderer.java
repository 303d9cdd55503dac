/*
 * Table cell renderer that replaces OS type strings with their translations under a fixed key
 * prefix, keeping the row highlighting set by the superclass.
 */
package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.utils.StringUtil;

public class HostOSTypeCellRenderer extends RowHighlightCellRenderer
{
  private static String I18N_KEY_PREFIX= "net.talvomex.rssp.i18n.db.HostOSTypeI18nConverter.";
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Non-string cells keep the text the superclass already set.
		if (!(value instanceof String)) {
			return this;
		}
		setText(getLabel(value));
		return this;
	}
	
	public String getLabel(Object value) {
		String key = I18N_KEY_PREFIX + value.toString();
		String i18nString= I18n.getInstance().getI18n(key,new Object[]{value.toString()});
		// An empty result, or one equal to the key, means no translation exists, so the raw value
		// is shown.
		return (!StringUtil.isNullOrEmpty(i18nString)&&(!i18nString.equals(key)))?i18nString:value.toString();
	}
	
}
