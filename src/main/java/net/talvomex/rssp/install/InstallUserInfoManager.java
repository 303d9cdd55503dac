/*
 * Supplies a fixed user identity for work done by the installer: name Installer, group
 * RSSP-Administrator.
 */
package net.talvomex.rssp.install;

import net.talvomex.rssp.server.UserInfoManager;

public class InstallUserInfoManager extends UserInfoManager
{
    @Override
    public String getCurrentUserName()
    {
        return "Installer";
    }

	public String getCurrentUserGroup()
    {
        return "RSSP-Administrator";
	}
}
