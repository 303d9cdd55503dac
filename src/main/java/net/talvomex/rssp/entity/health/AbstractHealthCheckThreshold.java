package net.talvomex.rssp.entity.health;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public abstract class AbstractHealthCheckThreshold implements HealthCheckThreshold, Serializable {
    private static Logger logger = Logger.getLogger(AbstractHealthCheckThreshold.class);

    /**
     * keys must be instances of the class returned by getSettingsKeyClass()
     * values must be instances of the class returned by getSettingsValueClass()
     */
    private Map currentSettings;

    /**
     * contains the default settings
     */
    private Map defaultSettings;

    /**
     * the default state for ignore
     */
    private Boolean defaultIgnore = null;

//    Boolean: null -> undetermined; true ->  yes ignore; false -> do not ignore
    /**
     * this state reflects the current ignore setting of the threshold.
     * It can be null if no change has been made
     */
    private Boolean currentIgnore = null;


    protected AbstractHealthCheckThreshold() {
        currentSettings = new HashMap();
        defaultSettings = new HashMap();
    }

    /**
     * Copies only the ignore flags; the settings maps start empty, so a subclass copy constructor
     * must copy them itself.
     */
    protected AbstractHealthCheckThreshold(AbstractHealthCheckThreshold threshold) {
        this();
        this.defaultIgnore = threshold.defaultIgnore;
        this.currentIgnore = threshold.currentIgnore;
    }


    public Map getCurrentSettings() {
        return currentSettings;
    }

    public Map getDefaultSettings() {
        return defaultSettings;
    }

    /**
     * Verifies that all keys and values of the given map are of the expected settings classes
     *
     * @param map
     */
    private void checkTypes(Map map) {
        for (Object key : map.keySet()) {
            if (!getSettingsKeyClass().isInstance(key))
                throw new IllegalArgumentException("Keys must be of type: " + getSettingsKeyClass());
        }
        for (Object value : map.values()) {
            if (!getSettingsValueClass().isInstance(value))
                throw new IllegalArgumentException("Keys must be of type: " + getSettingsValueClass());
        }
    }

    /**
     * The map instance is kept and refilled rather than replaced, so callers holding the result of
     * getCurrentSettings see the new content. Passing null leaves it empty.
     */
    public void setCurrentSettings(Map map) {
        getCurrentSettings().clear();
        if (map != null)
            getCurrentSettings().putAll(map);
    }

    public void setDefaultSettings(Map map) {
        getDefaultSettings().clear();
        if (map != null)
            getDefaultSettings().putAll(map);
    }

    /**
     * creates and instance of the appropriate threshold that matched the given Type
     *
     * @param type
     *
     * @return
     */
    public static HealthCheckThreshold getInstance(HealthCheckThreshold.Type type) {
        // Any type other than the two named ones, including null, yields a state threshold.
        if (type == HealthCheckThreshold.Type.ValueThreshold)
            return new ValueHealthCheckThreshold();
        else if (type == HealthCheckThreshold.Type.ScheduleThreshold)
            return new EnumHealthCheckThreshold(HealthCheckScheduleThreshold.class);
        else
            return new EnumHealthCheckThreshold(HealthCheckStateThreshold.class);

    }


    /**
     * Checks that the check type matches the class returned by getExpectedCheckParameterClass
     *
     *
     * @param obj
     */
    public void checkCheckType(Object obj) {
        if (!getExpectedCheckParameterClass().isInstance(obj)) {
            Class expected = getExpectedCheckParameterClass();
            // Reaching this with null input throws a NullPointerException here before the
            // IllegalArgumentException.
            logger.error("Object must be of class: " + expected + "; is of class: " + obj.getClass());
            throw new IllegalArgumentException("Object must be of class: " + expected);
        }
    }

    public boolean isDefaultIgnore() {
        // An unset default counts as false.
        return (defaultIgnore != null) && defaultIgnore;
    }

    public void setDefaultIgnore(boolean ignore) {
        this.defaultIgnore = ignore;
    }

    public boolean isCurrentIgnore() {
        // Unset (never assigned) reads as false, unlike isIgnore, which falls back to the default.
        return (currentIgnore != null) && currentIgnore;
    }

    public void setCurrentIgnore(boolean ignore) {
        this.currentIgnore = ignore;
    }

    public boolean isIgnore() {
        // A current value, once set, wins over the default; otherwise the default applies, and an
        // unset default means false.
        if (currentIgnore != null)
            return currentIgnore;
        else
            return isDefaultIgnore();
    }

    public void setIgnore(boolean ignore) {
        this.currentIgnore = ignore;
    }

    @Override
    public String toString() {
        return "AbstractHealthCheckThreshold{" +
                "currentSettings=" + currentSettings +
                ", defaultSettings=" + defaultSettings +
                ", defaultIgnore=" + defaultIgnore +
                ", currentIgnore=" + currentIgnore +
                '}';
    }

    public boolean equalsSettings(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a subclass never equals its parent. Ignore
        // flags are not compared.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractHealthCheckThreshold that = (AbstractHealthCheckThreshold) o;

        if (!currentSettings.equals(that.currentSettings)) return false;
        if (!defaultSettings.equals(that.defaultSettings)) return false;

        return true;
    }

    public void reset() {
        // Works on a copy, so later edits to current settings leave the defaults untouched.
        currentSettings = new HashMap(defaultSettings);
        // Carries over null so an unset default stays unset rather than becoming false.
        currentIgnore = defaultIgnore == null ? null : defaultIgnore.booleanValue();
    }


}
