/*
 * A threshold whose settings map constants of one enum class to HealthCheckState outcomes, with
 * current settings taking priority over defaults. The enum class given at construction is both the
 * settings key type and the type a checked value must have. It also decides whether the threshold
 * reports itself as a schedule threshold or a state threshold.
 */
package net.talvomex.rssp.entity.health;

import java.io.Serializable;

@SuppressWarnings("unchecked")
public class EnumHealthCheckThreshold<K extends Enum<K>>  extends AbstractHealthCheckThreshold implements Serializable {

    private Class enumClass; // Class of the New Health Threshold


    public EnumHealthCheckThreshold( Class<K> clazz){
        this.enumClass = clazz;
    }

    /**
     * The superclass constructor creates fresh maps and the settings are copied into them, so
     * later edits to either threshold's settings do not reach the other; the ignore flags come
     * across through super.
     */
    public EnumHealthCheckThreshold(EnumHealthCheckThreshold that){
        super(that);
        this.enumClass = that.getSettingsKeyClass();
        setDefaultSettings(that.getDefaultSettings());
        setCurrentSettings(that.getCurrentSettings());


    }

    public HealthCheckThreshold duplicate() {
        return new EnumHealthCheckThreshold(this);
    }

    /**
     * Looks up the state for the given enum value in the current settings, then in the default settings;
     * returns Succeed if neither contains it
     *
     * @param obj
     * @return
     */
    public HealthCheckState performCheck(Object obj) {
        // A value that is not of the enum class is rejected with IllegalArgumentException before
        // any lookup.
        checkCheckType(obj);     // come in with the correct type of object?

        HealthCheckState getState = (HealthCheckState) getCurrentSettings().get(obj);
        if (getState == null)
            getState = (HealthCheckState) getDefaultSettings().get(obj);

        // With no entry in either map the value passes: an enum constant missing from both maps
        // yields Succeed.
        if (getState != null)
            return getState;
        else
            return HealthCheckState.Succeed;
    }

    public Class getExpectedCheckParameterClass() {
        return enumClass;
    }

    public Class getSettingsKeyClass() {
        return enumClass;
    }

    public Class getSettingsValueClass() {
        return HealthCheckState.class;
    }

    /**
     * Uses the same lookup order as performCheck, but returns null instead of Succeed when neither
     * map has the key, and does no type check.
     */
    public HealthCheckState getComputedValue(K key) {
        HealthCheckState o = (HealthCheckState) getCurrentSettings().get(key);
        if (o == null)
            o = (HealthCheckState) getDefaultSettings().get(key);

        return o;
    }

    @Override
    public Type getType() {
         // Any enum class other than the schedule enum is reported as a state threshold.
         if(enumClass == HealthCheckScheduleThreshold.class) {
            return Type.ScheduleThreshold;
        } else
            return Type.StateThreshold;

    }

    @Override
    public String toString() {
        return super.toString() + "EnumHealthCheckThreshold{" +
                "enumClass=" + enumClass +
                '}';
    }
}
