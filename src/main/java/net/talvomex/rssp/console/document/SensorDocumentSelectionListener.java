package net.talvomex.rssp.console.document;

import net.talvomex.rssp.console.grouping.SiteMemento;

/**
 * Callbacks for sensor type and version combo box selection.
 */
public interface SensorDocumentSelectionListener {

    /**
     * Called when the sensor type combo selection changes.
     */
    public void actionPerformedOnSensorTypeCombo();

    public void actionPerformedOnSensorVersionCombo();

    //indicate that it is safe to listen to combo box events
    public void actionPerformedPostComboListenEnabled();

    /**
     * Returns the session for the current site.
     */
    public SitePolicySession getSitePolicySession();

    /**
     * Returns the session for the site described by the memento.
     */
    public SitePolicySession getSitePolicySession(SiteMemento siteMemento);

    public SiteMemento getSiteMemnto();

}
