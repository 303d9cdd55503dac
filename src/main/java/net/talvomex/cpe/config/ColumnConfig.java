package net.talvomex.cpe.config;

/**
 * The saved settings of one table column: its identifier, its width (fixed in pixels or relative
 * in percent; -1 when not set) and its sort order ("asc" or "desc").
 */
public class ColumnConfig {

    public static final String ASCENDING = "asc";
    public static final String DESCENDING = "desc";

    private final String columnIdentifier;
    private final int staticWidth;
    private final int relativeWidth;
    private final String sortOrder;

    public ColumnConfig(String columnIdentifier, int staticWidth, int relativeWidth, String sortOrder) {
        this.columnIdentifier = columnIdentifier;
        this.staticWidth = staticWidth;
        this.relativeWidth = relativeWidth;
        this.sortOrder = sortOrder != null ? sortOrder : ASCENDING;
    }

    /**
     * Reads an entry of a saved column list: "id", "id:asc", "id:desc", "id:120" (pixels) or
     * "id:25%" (percent).
     */
    static ColumnConfig parse(String entry) {
        String identifier = entry.trim();
        int staticWidth = -1;
        int relativeWidth = -1;
        String sortOrder = ASCENDING;
        int colon = identifier.lastIndexOf(':');
        if (colon >= 0) {
            String setting = identifier.substring(colon + 1).trim();
            identifier = identifier.substring(0, colon).trim();
            try {
                if (setting.endsWith("%")) {
                    relativeWidth = Integer.parseInt(setting.substring(0, setting.length() - 1).trim());
                } else if (setting.equalsIgnoreCase(DESCENDING) || setting.equalsIgnoreCase(ASCENDING)) {
                    sortOrder = setting.toLowerCase();
                } else {
                    staticWidth = Integer.parseInt(setting);
                }
            } catch (NumberFormatException e) {
                identifier = entry.trim();
            }
        }
        return new ColumnConfig(identifier, staticWidth, relativeWidth, sortOrder);
    }

    public String getColumnIdentifier() {
        return columnIdentifier;
    }

    public int getStaticWidth() {
        return staticWidth;
    }

    public int getRelativeWidth() {
        return relativeWidth;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public boolean isDescendingOrder() {
        return DESCENDING.equals(sortOrder);
    }

    public String toString() {
        return columnIdentifier;
    }
}
