package net.talvomex.gui.grid;

/**
 * A named section of rows, starting at a given row index.
 */
public class RowSection implements Comparable {

    private String name;
    private Integer startIndex;

    public RowSection(String name, int startIndex) {
        this.name = name;
        this.startIndex = new Integer(startIndex);
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public String toString() {
        return getName();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RowSection that = (RowSection) o;

        if (startIndex != null ? !startIndex.equals(that.startIndex) : that.startIndex != null) return false;

        return true;
    }

    public int hashCode() {
        return (startIndex != null ? startIndex.hashCode() : 0);
    }

    /**
     * Orders sections by their start index. An {@link Integer} is compared against the index just before this
     * section's start index; any other object is considered equal.
     *
     * @param o the Object to be compared.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than
     *         the specified object.
     */
    public int compareTo(Object o) {
        if (o instanceof RowSection) {
            return startIndex.compareTo(((RowSection) o).getStartIndex());
        } else if (o instanceof Integer) {
            // Compares start index minus one against an Integer. For example, a section starting
            // at 5 compares as 4, so against Integer 4 it returns 0.
            return (new Integer(startIndex.intValue() - 1)).compareTo((Integer) o);
        } else {
            return 0;
        }
    }

    public void moveUp() {
        int currentStartIndex = startIndex.intValue();
        // The start index never drops below 0. moveDown has no upper bound.
        if (currentStartIndex > 0) {
            startIndex = new Integer(currentStartIndex - 1);
        }
    }

    public void moveDown() {
        startIndex = new Integer(startIndex.intValue() + 1);
    }
}
