/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): the units of measure of page templates and layouts, only the members the project
 * calls. Lengths are held internally in points (1/72 inch).
 */
package com.klg.jclass.page;

public class JCUnit {

    public static final JCUnit POINTS = new JCUnit("points", 1.0);
    public static final JCUnit INCHES = new JCUnit("inches", 72.0);
    public static final JCUnit CM = new JCUnit("cm", 72.0 / 2.54);

    private final String name;
    private final double points;

    private JCUnit(String name, double points) {
        this.name = name;
        this.points = points;
    }

    /**
     * The unit named in a page template (UNIT attribute); null if the name is unknown.
     */
    static JCUnit forName(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim().toLowerCase();
        if (n.startsWith("inch")) {
            return INCHES;
        }
        if (n.startsWith("point") || n.equals("pt")) {
            return POINTS;
        }
        if (n.equals("cm") || n.startsWith("centimet")) {
            return CM;
        }
        return null;
    }

    double toPoints(double value) {
        return value * points;
    }

    public String toString() {
        return name;
    }

    /**
     * A length in a given unit.
     */
    public static class Measure {
        private JCUnit units;
        private double value;

        public Measure(JCUnit units, double value) {
            this.units = units;
            this.value = value;
        }

        /**
         * Adds the given length to this one, in this one's units.
         */
        public void add(Measure other) {
            value += other.getAs(units);
        }

        /**
         * This length expressed in the given unit.
         */
        public double getAs(JCUnit unit) {
            return units.toPoints(value) / unit.points;
        }

        double points() {
            return units.toPoints(value);
        }
    }

    /**
     * A width and height in a given unit.
     */
    public static class Dimension {
        public JCUnit units;
        public double width;
        public double height;

        public Dimension(JCUnit units, double width, double height) {
            this.units = units;
            this.width = width;
            this.height = height;
        }
    }
}
