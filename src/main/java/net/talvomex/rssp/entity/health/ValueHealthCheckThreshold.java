/*
 * Checks an integer reading against warning and fail limits that sit above or below it, and
 * produces a HealthCheckState. Two settings maps keyed by Threshold hold the defaults and the
 * user-customized values. Each lookup builds the key name from a state or limit plus a bound, so
 * Warning with above gives Warning_above. performCheck uses only the defaults to decide which
 * bounds apply. checkThreshold evaluates each bound, preferring the current setting over the
 * default, and performCheck merges the two results by rank.
 */
package net.talvomex.rssp.entity.health;

import java.io.Serializable;

public class ValueHealthCheckThreshold extends AbstractHealthCheckThreshold implements Serializable
{
    public static final int UNBOUNDED = Integer.MAX_VALUE;
    /**
     * DEFAULT_MIN and DEFAULT_MAX are the fallbacks that getMinThreshold and getMaxThreshold
     * return when the defaults have no Min_ or Max_ entry for the bound.
     */
    public static final int DEFAULT_MIN = 0;
    public static final int DEFAULT_MAX = 100;

    /**
     * The constant names must stay exactly Prefix_bound, because getThreshold and the min and max
     * getters find them with valueOf on built strings; renaming one makes those lookups throw
     * IllegalArgumentException.
     */
    public enum Threshold
    {
        Warning_above,
        Fail_above,
        Warning_below,
        Fail_below,
        // maximum value allowed for above threshold
        Max_above, 
        // maximum value allowed for below threshold
        Max_below,
        Min_above,
        Min_below,
    }
    
    public enum Bounds
    {
        above,
        below
    }
    
    public enum BoundsLimit
    {
        // Minimum value allowed
        Min,
        // Maximum value allowed
        Max
    }
    
    public ValueHealthCheckThreshold()
    {
        super();
    }

    public ValueHealthCheckThreshold(ValueHealthCheckThreshold that)
    {
        super(that);
        this.setDefaultSettings(that.getDefaultSettings());
        this.setCurrentSettings(that.getCurrentSettings());
    }

    @Override
    public HealthCheckThreshold duplicate()
    {
        return new ValueHealthCheckThreshold(this);
    }

    public Class getExpectedCheckParameterClass()
    {
        return Integer.class;
    }

    public Class getSettingsKeyClass()
    {
        return ValueHealthCheckThreshold.Threshold.class;
    }
    
    public Class getSettingsValueClass()
    {
        return Integer.class;
    }
    
    /**
     * Only the default settings decide whether a check exists; a user-customized value without a
     * matching default does not count.
     */
    public boolean hasCheck(Bounds bounds, HealthCheckState state)
    {
        return getDefaultThreshold(bounds, state) != null;
    }
    
    /**
     * True when the defaults hold a warning or a fail limit above. A user override alone does not
     * turn the above check on.
     */
    public boolean hasAboveCheck()
    {
        return getDefaultSettings().get(ValueHealthCheckThreshold.Threshold.Warning_above) != null ||
               getDefaultSettings().get(ValueHealthCheckThreshold.Threshold.Fail_above) != null;
    }

    public boolean hasBelowCheck()
    {
        return getDefaultSettings().get(ValueHealthCheckThreshold.Threshold.Warning_below) != null ||
        	   getDefaultSettings().get(ValueHealthCheckThreshold.Threshold.Fail_below) != null;
    }

    /**
     * Returns null when neither the current settings nor the defaults hold a limit, and
     * checkThreshold then skips that level.
     */
    public Integer getComputedThreshold(Bounds bounds, HealthCheckState state)
    {
        // If the user changed the threshold, return it
        Integer value = getCurrentThreshold(bounds, state);
        // otherwise use the default threshold
        if (value == null)
        {
            value = getDefaultThreshold(bounds, state);
        }
        return value;
    }
    
    private Threshold getThreshold(ValueHealthCheckThreshold.Bounds bounds, HealthCheckState state)
    {
        // Relies on HealthCheckState.toString yielding the constant name, so Warning with above
        // resolves to Warning_above.
        return ValueHealthCheckThreshold.Threshold.valueOf(state.toString() + "_" + bounds.toString());
    }

    
    public Integer getMinThreshold(ValueHealthCheckThreshold.Bounds bounds)
    {
        // Bounds and BoundsLimit use the default enum toString, so Min with below builds the key
        // Min_below.
        Integer i = (Integer) getDefaultSettings().get(ValueHealthCheckThreshold.Threshold.valueOf(ValueHealthCheckThreshold.BoundsLimit.Min + "_" + bounds));
        return i != null ? i : DEFAULT_MIN;
    }

    public Integer getMaxThreshold(ValueHealthCheckThreshold.Bounds bounds)
    {
        Integer i = (Integer) getDefaultSettings().get(ValueHealthCheckThreshold.Threshold.valueOf(ValueHealthCheckThreshold.BoundsLimit.Max + "_" + bounds));
        return i != null ? i : DEFAULT_MAX;
    }

    public Integer getDefaultThreshold(ValueHealthCheckThreshold.Bounds bounds, HealthCheckState state)
    {
        // Look up the correct default threshold
        Threshold t = getThreshold(bounds, state);
        return (Integer) getDefaultSettings().get(t);
    }

    public Integer getCurrentThreshold(ValueHealthCheckThreshold.Bounds bounds, HealthCheckState state)
    {
        // Look up the correct user-customized threshold
        Threshold t = getThreshold(bounds, state);
        return (Integer) getCurrentSettings().get(t);
    }

    /**
     * The comparison is strict, so a value equal to the limit does not exceed it. With an above
     * limit of 80, a value of 80 passes and 81 exceeds. With a below limit of 20, a value of 19
     * exceeds.
     */
    private boolean doesExceedThreshold(Integer value, Integer compareTo, Bounds bounds)
    {
        int result = value.compareTo(compareTo);
        if (bounds == Bounds.above)
            return result > 0;
        else
            return result < 0;
    }
    
    /**
     * Fail is tested after Warning, so Fail overrides when both are crossed. With above limits of
     * warning 80 and fail 90, a value of 95 ends as Fail, 85 as Warning and 70 as Succeed.
     */
    private HealthCheckState checkThreshold(Integer value, Bounds bounds)
    {
        HealthCheckState state = HealthCheckState.Succeed;
        Integer compareTo = null;
        compareTo = getComputedThreshold(bounds, state.Warning);
        if (compareTo != null)
        {
            if (doesExceedThreshold(value, compareTo, bounds))
                state = HealthCheckState.Warning;
        }
        compareTo = getComputedThreshold(bounds, state.Fail);
        if (compareTo != null)
        {
            if (doesExceedThreshold(value, compareTo, bounds))
                state = HealthCheckState.Fail;
        }
        return state;
    }

    public HealthCheckState performCheck(Object value)
    {
        // The type check runs before the Integer casts below.
        checkCheckType(value);
        HealthCheckState state = HealthCheckState.Succeed;
        
        // If we have an above threshold, just perform that check alone.
        // If we have a below threshold, perform both the above and below
        // check, and take the more severe of the two states.
        if (hasAboveCheck())
            state = checkThreshold((Integer) value, Bounds.above);
        // The two results are merged through their ranks: Math.max picks the larger rank, and
        // HealthCheckState.valueOf maps it back to a state. With no default limits at all, the
        // result stays Succeed.
        if (hasBelowCheck())
            state = HealthCheckState.valueOf(Math.max(state.getRank(), checkThreshold((Integer) value, Bounds.below).getRank()));
        
        return state;
    }

    public Type getType()
    {
        return Type.ValueThreshold;
    }   
}
