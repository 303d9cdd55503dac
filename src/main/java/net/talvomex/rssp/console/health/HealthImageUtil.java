/*
 * Maps health check states, overall health status and notification severities to console icons, so
 * every health view draws the same picture for the same state. The icons are fetched once from the
 * shared ImageManager when the class loads and kept in static fields; the getters just hand back
 * those shared instances. The state, status and severity mappers fall back to a blank or
 * unclassified icon for any value they do not list, while getIconForCheckPanel adds one extra rule
 * on top of getIconForState for unclassified checks.
 */
package net.talvomex.rssp.console.health;

import javax.swing.Icon;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthStatusState;

public class HealthImageUtil {
    /**
     * Each ICON_HEALTH_CHECK_* array holds image keys, with index 0 used for the small variant and
     * index 1 for the big one.
     */
    private static final Icon FAIL_SMALL = ImageManager.getInstance().getIcon(ImageManager.ICON_HEALTH_CHECK_FAIL[0]);
    private static final Icon FAIL_BIG = ImageManager.getInstance().getIcon(ImageManager.ICON_HEALTH_CHECK_FAIL[1]);

    private static final Icon WARN_SMALL = ImageManager.getInstance().getIcon(ImageManager.ICON_HEALTH_CHECK_WARN[0]);
    private static final Icon WARN_BIG = ImageManager.getInstance().getIcon(ImageManager.ICON_HEALTH_CHECK_WARN[1]);

    private static final Icon PASS_SMALL = ImageManager.getInstance().getIcon(ImageManager.ICON_HEALTH_CHECK_PASS[0]);
    private static final Icon PASS_BIG = ImageManager.getInstance().getIcon(ImageManager.ICON_HEALTH_CHECK_PASS[1]);

    private static final Icon INFO_SMALL = ImageManager.getInstance().getIcon(ImageManager.ICON_HEALTH_CHECK_INFO[0]);
    private static final Icon NA_SMALL = ImageManager.getInstance().getIcon(ImageManager.ICON_HEALTH_CHECK_NOT_APPLICABLE[0]);
    private static final Icon DEFAULT = ImageManager.getInstance().getIcon(ImageManager.ICON_HEALTH_CHECK_UNKNOWN[0]);
    
    /**
     * The degenerated icon reuses the medium severity image rather than a dedicated health image.
     */
    private static final Icon DEGENERATED_SMALL = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MEDIUM_SEVERITY);

    /**
     * Severity icons are protected so subclasses can reuse the same instances that
     * getIconForSeverity returns.
     */
    protected final static Icon LOW = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LOW_SEVERITY);
    protected final static Icon MEDIUM = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MEDIUM_SEVERITY);
    protected final static Icon HIGH = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HIGH_SEVERITY);
    protected final static Icon CRITICAL = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CRITICAL_SEVERITY);
    protected final static Icon UNCLASSIFIED = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_UNCLASSIFIED_SEVERITY);

    public static Icon getFailedIcon() {
        return FAIL_SMALL;
    }

    public static Icon getDegeneratedIcon() {
        return DEGENERATED_SMALL;
    }

    public static Icon getSuccessIcon() {
        return PASS_SMALL;
    }

    public static Icon getInfoIcon() {
        return INFO_SMALL;
    }

    public static Icon getNAIcon() {
        return NA_SMALL;
    }

    public static Icon getWarnIcon() {
        return WARN_SMALL;
    }

    protected static Icon getDefaultIcon() {
        return DEFAULT;
    }

    /**
     * Unlike the other getters, the blank icon is looked up from ImageManager on every call
     * instead of being kept in a field.
     */
    protected static Icon getBlankIcon() {
        return ImageManager.getInstance().getIcon(ImageManager.BLANK[0]);
    }

    /**
     * Check panels show the unknown icon for Unclassified checks, whereas getIconForState would
     * give them the blank icon through its default branch.
     */
    public static Icon getIconForCheckPanel(HealthCheckState state) {
        if (HealthCheckState.Unclassified == state) {
            return getDefaultIcon();
        } else {
            return getIconForState(state);
        }
    }

    /**
     * Fail, Succeed, Warning, Informational and NotApplicable each get their own icon, and any
     * other state falls through to the blank icon; as with any Java enum switch, a null state
     * throws NullPointerException.
     */
    public static Icon getIconForState(HealthCheckState state) {
        switch (state) {
            case Fail: {
                return getFailedIcon();
            }

            case Succeed: {
                return getSuccessIcon();
            }

            case Warning: {
                return getWarnIcon();
            }

            case Informational: {
                return getInfoIcon();
            }

            case NotApplicable: {
                return getNAIcon();
            }

            default: {
                return getBlankIcon();
            }
        }
    }

    /**
     * Degenerated status reuses the warning check icon, not the degenerated icon returned by
     * getDegeneratedIcon.
     */
    public static Icon getIconForHealthStatus(HealthStatusState health) {
        switch (health) {
            case Unhealthy: {
                return getFailedIcon();
            }

            case Degenerated: {
                return getWarnIcon();
            }

            case Healthy: {
                return getSuccessIcon();
            }

            default: {
                return getBlankIcon();
            }
        }
    }

    /**
     * Any severity not listed, including an unclassified one, maps to the UNCLASSIFIED icon.
     */
    public static Icon getIconForSeverity(SiteNotificationSeverity severity) {
        switch (severity) {
            case Critical: {
                return CRITICAL;
            }

            case High: {
                return HIGH;
            }

            case Low: {
                return LOW;
            }

            case Medium: {
                return MEDIUM;
            }

            default: {
                return UNCLASSIFIED;
            }
        }
    }
}
