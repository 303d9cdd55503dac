package net.talvomex.cpe.config;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Keeps the user's table views in the user preferences, under the document and element keys of
 * the table.
 */
public final class ConfigController {

    private static final Logger logger = Logger.getLogger(ConfigController.class.getName());

    private static final String GROUPING = "grouping";
    private static final String SORTING = "sorting";
    private static final String DISPLAY = "display";

    private ConfigController() {
    }

    /**
     * @return the saved view of the table the specifier names, or the specifier itself (the
     * default view) if none is saved
     */
    public static TableConfig readTable(TableConfig specifier) {
        try {
            Preferences tables = getTables();
            String key = getKey(specifier);
            if (!tables.nodeExists(key)) {
                return specifier;
            }
            Preferences node = tables.node(key);
            return new TableConfig(specifier.getDocumentKey(), specifier.getElementKey(),
                    node.get(GROUPING, specifier.getGroupingOrderStr()), node.get(SORTING, specifier.getSortOrderStr()),
                    node.get(DISPLAY, specifier.getDisplayOrderStr()));
        } catch (BackingStoreException e) {
            logger.log(Level.WARNING, "cannot read the table view", e);
            return specifier;
        } catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, "cannot read the table view", e);
            return specifier;
        }
    }

    /**
     * Saves the view of a table; a view equal to the default view is not kept.
     *
     * @param defaults the default view of the table
     */
    public static void writeTable(TableConfig config, TableConfig defaults) {
        try {
            Preferences tables = getTables();
            String key = getKey(config);
            if (config.equals(defaults)) {
                if (tables.nodeExists(key)) {
                    tables.node(key).removeNode();
                }
            } else {
                Preferences node = tables.node(key);
                node.put(GROUPING, config.getGroupingOrderStr());
                node.put(SORTING, config.getSortOrderStr());
                node.put(DISPLAY, config.getDisplayOrderStr());
            }
            tables.flush();
        } catch (BackingStoreException e) {
            logger.log(Level.WARNING, "cannot save the table view", e);
        } catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, "cannot save the table view", e);
        }
    }

    private static Preferences getTables() {
        return Preferences.userNodeForPackage(ConfigController.class).node("tables");
    }

    private static String getKey(TableConfig config) {
        String key = (config.getDocumentKey() + "#" + config.getElementKey()).replace('/', '_');
        return key.length() > Preferences.MAX_NAME_LENGTH ? key.substring(key.length() - Preferences.MAX_NAME_LENGTH) : key;
    }
}
