package net.talvomex.rssp.console.report.parameters;

import net.talvomex.rssp.entity.PersistenceView;

/**
 * Told when the user picks another persistence view for a report.
 */
public interface PersistenceViewUpdateListener
{
    public void persistenceViewUpdated(PersistenceView view);
}
