package net.talvomex.util;

import java.awt.Color;

/**
 * Color helpers.
 */
public class ColorUtil
{
    protected ColorUtil()
    {
        // Utility class should not have public constructor
    }

    /**
     * Returns the color with each of its red, green and blue parts reduced by the given fraction
     * (0.05 darkens by five percent); the alpha is kept.
     */
    public static Color darken(Color color, double fraction)
    {
        double factor = 1.0 - fraction;
        return new Color((int) Math.round(color.getRed() * factor),
                         (int) Math.round(color.getGreen() * factor),
                         (int) Math.round(color.getBlue() * factor),
                         color.getAlpha());
    }
}
