/*
 * Three core types, each of whose toString returns a localized label that I18n looks up under the
 * constant's own SPCoreEnum key.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

import net.talvomex.rssp.console.I18n;

/**
 * description: Enumeration of SP Core types
 */

public enum SPCoreEnum implements Serializable {
    APPSERVER, 
    SENSORCONTROLER, 
    BOTH;

    @Override
    public String toString() {
    switch (this) {
    case APPSERVER:
        return I18n.getInstance().getI18n("SPCoreEnum.APPSERVER");
    case SENSORCONTROLER:
        return I18n.getInstance().getI18n("SPCoreEnum.SENSORCONTROLER");
    case BOTH:
        return I18n.getInstance().getI18n("SPCoreEnum.BOTH");
    }
    // Reached only if a constant is added without a matching case.
    return null;
    }
}
