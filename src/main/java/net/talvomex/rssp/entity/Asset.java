/*
 * Role for hosts, with a localized name, a mnemonic taken from the first character of a localized
 * string, and a host icon loaded once.
 */
package net.talvomex.rssp.entity;

import javax.swing.ImageIcon;

import net.talvomex.rssp.console.I18n;

public class Asset extends Role
{
	final static long serialVersionUID = 1L;

	public Asset()
	{
		setName(I18n.getInstance().getI18n("Asset.NAME"));
		setMnemonic(I18n.getInstance().getI18n("Asset.MNEMONIC").charAt(0));
	}

	public ImageIcon getIcon()
	{
		// Loaded on the first call and cached in the inherited icon field.
		if (icon == null)
		{
			icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HOST);
		}

		return icon;
	}

	// Dummy function.
	public Integer getAclId()
	{
		return new Integer(-1);
	}

	// Dummy function.
	public void setAclId(Integer dummy)
	{
		;
	}
}
