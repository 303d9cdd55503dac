package net.talvomex.rssp.entity.health;

import java.util.Map;

/**
 * Implementations keep current settings that override defaults, plus a tri-state ignore flag.
 */
public interface HealthCheckThreshold {
    public HealthCheckState performCheck(Object obj);

    /**
     *
     * @return a new instance of the threshold based on this instance; the new instance will be  completely independent from the
     * current or default settings of the instance on which duplicate() is called.
     */
    HealthCheckThreshold duplicate();


    /**
     * Maps the parameter passed to <code>performCheck</code> to an expected value
     * Must not return null;  when 0 settings, must return an empty map
     * @return
     */
    public Map getCurrentSettings();

    public Map getDefaultSettings();

    /**
    * The current settings; the map will be cleared prior to associating the given map.
     * If the given map is null, the current settings will be reduced to an empty map
     *
    * @param currentSettings
    */
    public void setCurrentSettings(Map currentSettings);

    /**
    * The default settings.; the map will be cleared prior to associating the given map.
    * If the given map is null, the default settings will be reduced to an empty map
    *
    * @param defaultSettings
    */
   public void setDefaultSettings(Map defaultSettings);

    /**
     * The single instance of the allowed type of parameter that the check may represent
     * @return
     */
    Class getExpectedCheckParameterClass();

    /**
     * The type of the keys in the settings
     * @return
     */
    Class getSettingsKeyClass();

    /**
    * The single instance of the allowed type of values that the settings may represent
    * @return
    */
    Class getSettingsValueClass();

    Type getType();

    /**
     * Used to determine if this ignore flag is currently active
     * @return
     */
    public boolean isIgnore();
    public void setIgnore(boolean ignore);
    public boolean isDefaultIgnore();
    public void setDefaultIgnore(boolean ignore);
    public boolean isCurrentIgnore();
    public void setCurrentIgnore(boolean ignore);

    /**
     * Compares the settings maps only, not the ignore flags.
     */
    public boolean equalsSettings(Object obj);


    /**
    * resets the settings of this instance to reflect only the default values
    */
    public void reset();


    public static enum Type {ValueThreshold, ScheduleThreshold, StateThreshold}

}
