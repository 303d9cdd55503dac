/*
 * Shows each AnalysisDimensionInfo in a list by a translation of its value. The lookup key is a
 * prefix built from the column name plus the value, and the raw value is used when no translation
 * exists. Null values show a shared NullValue label, and willTranslate reports whether the column
 * prefix itself resolves.
 */
package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.utils.StringUtil;

public class DatabaseFilterListCellRenderer extends DefaultListCellRenderer
{

	private String i18nKeyPrefix;
	
	public DatabaseFilterListCellRenderer(String column) {
		// Spaces are removed, so column "Host Name" gives the prefix
		// "iss.analysis.column.value.HostName.".
		this.i18nKeyPrefix="iss.analysis.column.value."+column.replace(" ", "")+".";
	}
	
	public boolean willTranslate() {
		String i18nName=I18n.getInstance().getI18n(i18nKeyPrefix);
		// A result that starts with the prefix counts as untranslated, because the lookup returned
		// the key itself.
		return !StringUtil.isNullOrEmpty(i18nName) && (!i18nName.startsWith(i18nKeyPrefix));
	}
	
	@Override
	public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus){
		super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
		// The list must hold AnalysisDimensionInfo items; any other non-null type fails this cast.
		AnalysisDimensionInfo info=(AnalysisDimensionInfo)value;
		if(info!=null)
		{
			if(info.getValue()!=null) {
				String i18nName=I18n.getInstance().getI18n(i18nKeyPrefix+((String)info.getValue()).replace(" ", ""));
				setText(!StringUtil.isNullOrEmpty(i18nName) && (!i18nName.startsWith(i18nKeyPrefix))?
					i18nName:((String)info.getValue()));
			} else {
				setText(net.talvomex.gui.i18n.I18n.getInstance().getString("NullValue"));
			}
		}
		return this;
	}
}
