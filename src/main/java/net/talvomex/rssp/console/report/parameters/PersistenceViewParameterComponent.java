package net.talvomex.rssp.console.report.parameters;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.report.ReportParameter;

/**
 * The filter parameter that holds the analysis report's persistence view. Other panels of the
 * parameters dialog (the chart settings) listen to it and follow the view as the user edits it.
 */
public class PersistenceViewParameterComponent extends FilterParameterComponent
{
    private List<PersistenceViewUpdateListener> listeners = new ArrayList<PersistenceViewUpdateListener>();

    public PersistenceViewParameterComponent(ReportParameter parameter)
    {
        super(parameter);
    }

    public PersistenceView getPersistenceView()
    {
        return persistenceView;
    }

    public void addListener(PersistenceViewUpdateListener listener)
    {
        listeners.add(listener);
    }

    @Override
    protected void updatePersistenceView()
    {
        super.updatePersistenceView();
        for (PersistenceViewUpdateListener listener : listeners)
        {
            listener.persistenceViewUpdated(persistenceView);
        }
    }
}
