/*
 * Stores one argument column's i18n key and looks up its localized name on demand.
 */
package net.talvomex.rssp.console.customActions;

import net.talvomex.rssp.console.I18n;

public class ArgumentColumn
{
	private String i18nKey;
	
	public ArgumentColumn(String i18nKey)
	{
		this.i18nKey = i18nKey;
	}
	
	public String getI18nKey()
	{
		return i18nKey;
	}
	
	public String getI18nName()
	{
		// Nothing is cached here, so each call asks the shared I18n instance again.
		return I18n.getInstance().getI18n(i18nKey);
	}
}
