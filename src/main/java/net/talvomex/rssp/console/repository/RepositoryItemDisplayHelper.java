package net.talvomex.rssp.console.repository;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.RepositoryItem;

/**
 * Helper class for display properties to repository items.
 */
public class RepositoryItemDisplayHelper {

    /**
     * Gets a RepositoryItem's valid string (internationalized).
     * @param item RepositoryItem to get valid string for
     * @return valid string
     */
    public static String getValidString(RepositoryItem item) {
        // The key ends in "true" or "false", so both resource keys must exist.
        return I18n.getInstance().getI18n(
            "RepositoryItemDisplayHelper.validity."
            + new Boolean(item.isValid()).toString());
    }

    /**
     * Gets a RepositoryItem's sensor versions. If the sensor versions
     * string is null, return unknown as an internationalized string.
     * @param item RepositoryItem to get sensor versions string for
     * @return sensor versions string
     */
    public static String getSensorVersions(RepositoryItem item) {
        // A null sensor version string is shown as the localized "unknown" text.
        if (item.getSensorVersions() != null)
            return item.getSensorVersions();
        else
            return I18n.getInstance().getI18n(
                    "RepositoryItemDisplayHelper.unknownSensorVersions");
    }

}
