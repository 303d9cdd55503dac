/*
 * Holds the deployment jobs shown in a console tab and passes each add, remove and change on to
 * registered DeploymentJobUpdateListener objects. The context constructor builds a
 * SitePolicySession for the tab's current site. It then fetches event-driven deployments through
 * context.executeAsynchronous, and the result reaches addResponses through updateUI, so listeners
 * registered before then are told of the first jobs. The list constructor wraps the given list and
 * fetches nothing. The three public listener methods route into the private mutators, which change
 * the list first and notify listeners second.
 */
package net.talvomex.rssp.console.centralResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.DeploymentJobUpdateListener;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.entity.policy.DeploymentJob;

public class DeploymentResponseCollectionImpl implements DeploymentResponseCollection
{
    private SitePolicySession sitePolicySession;
    private Set<DeploymentJobUpdateListener> listeners = new HashSet<DeploymentJobUpdateListener>();
    /**
     * Returned as is by getDeploymentResponses, so callers read the same list that the mutators
     * below change.
     */
    private List<DeploymentJob> deploymentResponses;

    public DeploymentResponseCollectionImpl(final TabContext context)
    {
        deploymentResponses = new ArrayList<DeploymentJob>();
        if (sitePolicySession == null)
        {
            // The session is only set in this constructor; the list constructor leaves it null, so
            // getSitePolicySession returns null for those instances.
            sitePolicySession = new SitePolicySession(context.getCurrentSite());
        }
        context.executeAsynchronous(new AsynchronousCall()
        {

            public Object execute() throws Exception
            {
                return sitePolicySession.getEventDrivenDeployments(context);
            }

            public void updateUI(Object result)
            {
                // Appending through addResponses, rather than assigning a new list, keeps the list
                // instance that getDeploymentResponses may already have handed out, and notifies
                // listeners of the fetched jobs.
                addResponses((List<DeploymentJob>) result);
            }

            public void onException(Throwable e)
            {
                context.showError(e);
            }
        });
    }

    /**
     * No fetch and no session are set up here; the given list is used directly and later changed
     * in place, so the caller's list changes with it.
     */
    public DeploymentResponseCollectionImpl(List<DeploymentJob> deploymentResponses)
    {
        this.deploymentResponses = deploymentResponses;
    }

    public List<DeploymentJob> getDeploymentResponses() throws IOException
    {
        return deploymentResponses;
    }

    public void addResponseListener(DeploymentJobUpdateListener listener)
    {
        listeners.add(listener);
    }

    private void addResponses(List<DeploymentJob> deployedResponses)
    {
        // The list is changed before listeners run, so a listener that calls
        // getDeploymentResponses already sees the new jobs.
        deploymentResponses.addAll(deployedResponses);

        for (DeploymentJobUpdateListener listener : listeners)
            listener.deploymentJobsAdded(deployedResponses);
    }

    private void removeResponses(List<DeploymentJob> deployedResponses)
    {
        // removeAll matches by equals; listeners still receive the whole argument list, including
        // jobs that were not in the collection.
        deploymentResponses.removeAll(deployedResponses);

        for (DeploymentJobUpdateListener listener : listeners)
            listener.deploymentJobsRemoved(deployedResponses);
    }

    private void updateResponse(DeploymentJob deploymentResponse)
    {
        for (int i = 0; i < deploymentResponses.size(); i++)
        {
            DeploymentJob job = deploymentResponses.get(i);
            // Matching is by id, not equals, so a newer copy of a job replaces the stored one;
            // only the first match is replaced, and listeners are notified even when no id
            // matches.
            if (job.getId().equals(deploymentResponse.getId()))
            {
                deploymentResponses.set(i, deploymentResponse);
                break;
            }
        }

        for (DeploymentJobUpdateListener listener : listeners)
            listener.deploymentJobChanged(deploymentResponse);
    }

    public void deploymentJobsAdded(List<DeploymentJob> deploymentJobs)
    {
        addResponses(deploymentJobs);
    }

    public void deploymentJobsRemoved(List<DeploymentJob> deploymentJobs)
    {
        removeResponses(deploymentJobs);
    }

    public void deploymentJobChanged(DeploymentJob deploymentJob)
    {
        updateResponse(deploymentJob);
    }

    public SitePolicySession getSitePolicySession()
    {
        return sitePolicySession;
    }

    public boolean isNameUnique(String input, List<DeploymentJob> excludeList)
    {
        // Example: with jobs named "a" and "b", input "a" gives false unless the job named "a" is
        // in excludeList, which lets a job being edited keep its own name; jobs without a name
        // never clash.
        for (DeploymentJob policyDeployment : deploymentResponses)
        {
            if (excludeList != null && excludeList.contains(policyDeployment))
                continue;

            if (policyDeployment.getResponseName() != null && policyDeployment.getResponseName().equals(input))
                return false;
        }

        return true;
    }
}
