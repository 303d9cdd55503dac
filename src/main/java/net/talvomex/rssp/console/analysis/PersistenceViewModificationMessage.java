package net.talvomex.rssp.console.analysis;

import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.PersistenceView;

/**
 * PersistenceViewModificationMessage is a mechanism for changing the
 * PersistenceView and notifying the necessarily components.
 * 
 * 
 */
public class PersistenceViewModificationMessage {

    /**
     * Complete reset of the model and columns.
     */
    public static final int MODEL_AND_COLUMNS_CHANGED = 0;

    /**
     * This is the analysis mode switching message.
     */
    public static final int ANALYSIS_MODE_CHANGED = 1;

    /**
     * This message occurs when the description of the analysis has changed.
     */
    public static final int DESCRIPTION_CHANGED = 2;

    /**
     * No handler case exists for this type, so handleModification does nothing for it.
     */
    public static final int DISPLAY_COLUMNS_CHANGED = 3;

    /**
     * This message occurs when the active Filter has changed.
     */
    public static final int FILTERS_CHANGED = 4;

    /**
     * This messages occurs when the table model has changed.
     */
    public static final int MODEL_CHANGED = 6;

    /**
     * Codes 5 and 9 are unused. HISTORY_CLEARED also has no case in handleModification.
     */
    public static final int FILTER_CHANGED = 7;

    public static final int HISTORY_CLEARED = 8;

    public static final int BASELINE_GROUP_CHANGED = 10;

    // Message recognition attributes
    private int type;

    private Object payload;

    private boolean reloadData = false;

    /**
     * Constructor
     * 
     * @param type
     *            int
     */
    public PersistenceViewModificationMessage(int type) {
        this(type, null);
    }

    /**
     * Constructor
     * 
     * @param type
     *            int
     * @param payload
     *            Object
     */
    public PersistenceViewModificationMessage(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * Constructor
     * 
     * @param type
     *            int
     * @param payload
     *            Object
     * @param reloadData
     *            boolean
     */
    public PersistenceViewModificationMessage(int type, Object payload,
            boolean reloadData) {
        this.type = type;
        this.payload = payload;
        this.reloadData = reloadData;
    }

    public int getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean shouldReloadData() {
        return reloadData;
    }

    /**
     * 
     * @param handler
     *            DefaultModificationMessageHandler
     */
    public void handleModification(DefaultModificationMessageHandler handler) {
        // Each payload is cast to the type that matches its message, so a mismatched payload
        // throws ClassCastException.
        switch (type) {
        case MODEL_AND_COLUMNS_CHANGED:
            // MODEL_AND_COLUMNS_CHANGED and MODEL_CHANGED share a handler, and the boolean tells
            // it whether the columns changed too.
            handler.modelChanged((PersistenceView) payload, true);
            break;
        case ANALYSIS_MODE_CHANGED:
            handler.analysisModeChanged((Integer) payload);
            break;
        case DESCRIPTION_CHANGED:
            handler.descriptionChanged((String) payload);
            break;
        case FILTERS_CHANGED:
            handler.filtersChanged((FilterCollection) payload);
            break;
        case MODEL_CHANGED:
            handler.modelChanged((PersistenceView) payload, false);
            break;
        case FILTER_CHANGED:
            handler.filterChanged((Filter) payload);
            break;
        case BASELINE_GROUP_CHANGED:
            handler.baselineModeChanged((Boolean) payload);
            break;
        // Unknown types, DISPLAY_COLUMNS_CHANGED and HISTORY_CLEARED are silently ignored.
        default:
            break;
        }
    }

    /**
     * Returns true if the message <code>isFilterChanged</code>.
     * 
     * @return boolean
     */
    public boolean isFilterChanged() {
        // Model changes count as filter changes because a new model carries new filters.
        return type == FILTER_CHANGED || type == FILTERS_CHANGED
                || type == MODEL_CHANGED || type == MODEL_AND_COLUMNS_CHANGED;
    }

}
