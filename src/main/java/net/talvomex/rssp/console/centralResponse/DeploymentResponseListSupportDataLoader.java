package net.talvomex.rssp.console.centralResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.schema.ListSupportDataLoader;
import net.talvomex.rssp.console.document.DeploymentJobUpdateListener;
import net.talvomex.rssp.entity.policy.DeploymentJob;

import org.jdom.Element;

/**
 * The {@link DeploymentResponseListSupportDataLoader} supplies data for central response within a List.
 *
 */
public class DeploymentResponseListSupportDataLoader extends ListSupportDataLoader implements
        DeploymentJobUpdateListener
{
    /**
     * Loaded lazily on the first loadData call and shared by every list this loader serves.
     */
    private DeploymentResponseCollection deploymentResponseCollection;

    /**
     * Every list that has been loaded is remembered here, so later job events update all of them.
     */
    private Set<ListPolicyElement> listPolicyElements = new HashSet<ListPolicyElement>();

    public DeploymentResponseListSupportDataLoader(PluginContext pluginContext)
    {
        super(pluginContext);
    }

    /**
     * @see net.talvomex.cpe.schema.ListSupportDataLoader#loadData(net.talvomex.cpe.model.ListPolicyElement)
     */
    public Element loadData(ListPolicyElement listPolicyElement) throws IOException
    {
        loadDeploymentResponseCollection();

        // Registered before the element is built, so events arriving afterwards reach this list
        // too; a HashSet keeps repeat loads of the same list from being updated twice.
        listPolicyElements.add(listPolicyElement);

        return createListParentElement(listPolicyElement, deploymentResponseCollection.getDeploymentResponses());
    }

    /**
     * Loads and prepares the {@link DeploymentResponseCollection} support object for use.
     */
    private void loadDeploymentResponseCollection() throws IOException
    {
        // The support object is fetched only once; if the lookup returns null the field stays null
        // and the next call tries again.
        if (deploymentResponseCollection == null)
        {
            deploymentResponseCollection = (DeploymentResponseCollection) pluginContext.loadSupportObject(
                    "deploymentResponses", new Object[]{});

            // Subscribing keeps the lists in step with later adds, removes and changes.
            if (deploymentResponseCollection != null)
                deploymentResponseCollection.addResponseListener(this);
        }
    }

    /**
     * Creates the list parent element for the list policy element.
     *
     * @param listPolicyElement     The list policy element for which we are creating list parent element.
     * @param deploymentResponses   The central responses to add as children of list parent element.  This can be
     *                              the entire central response collection or a subset.
     * @return The list parent element element for this central responses.
     */
    private Element createListParentElement(ListPolicyElement listPolicyElement,
                                            List<DeploymentJob> deploymentResponses)
    {
        Element listParent = new Element(listPolicyElement.getParentName(),
                listPolicyElement.getComplexTypeElement().getNamespace());

        for (DeploymentJob deploymentResponse : deploymentResponses)
        {
            listParent.addContent(createResponseElement(listPolicyElement, deploymentResponse));
        }

        return listParent;
    }

    /**
     * Creates a single central response element.
     *
     * @param listPolicyElement     The list to which children will be added.
     * @param deploymentResponseJob The central response from which the element will be created.
     * @return The element for a central response.
     */
    private Element createResponseElement(ListPolicyElement listPolicyElement, DeploymentJob deploymentResponseJob)
    {
        // Each child carries the job id and response name as attributes; lists match entries by
        // these attributes when removing or updating.
        Element responseElement = new Element(listPolicyElement.getName(),
                listPolicyElement.getComplexTypeElement().getNamespace());
        responseElement.setAttribute("id", deploymentResponseJob.getId().toString());
        if (deploymentResponseJob.getResponseName() != null)
            responseElement.setAttribute("name", deploymentResponseJob.getResponseName());

        return responseElement;
    }

    /**
     * Adds the central responses to the corresponding list element that is displayed in the site details or
     * group policy tabs.
     *
     * @param listPolicyElement The list element to which responses should be added.
     * @param deploymentResponses    The responses to add
     */
    private void addResponsesToList(ListPolicyElement listPolicyElement, List<DeploymentJob> deploymentResponses)
    {
        Element responseParentElem = createListParentElement(listPolicyElement, deploymentResponses);

        listPolicyElement.addValuesFromParent(responseParentElem);
        listPolicyElement.fireItemChanged();
    }

    /**
     * Removes the central responses from the corresponding list element (that is displayed in the site details or
     * group policy tabs.
     *
     * @param listPolicyElement The list element from which responses should be removed.
     * @param deploymentResponses    The responses to remove.
     */
    private void removeResponsesFromList(ListPolicyElement listPolicyElement, List<DeploymentJob> deploymentResponses)
    {
        for (DeploymentJob deploymentResponse : deploymentResponses)
        {
            // Each job is wrapped in its own one-child parent element so that only the matching
            // entry is removed.
            Element responseParentElem = createListParentElement(listPolicyElement, Collections
                    .singletonList(deploymentResponse));

            listPolicyElement.removeMatchingCompositePolicyElementFromParent(responseParentElem);
        }
        listPolicyElement.fireItemChanged();
    }

    /**
     * Updates a central response within the corresponding list element (that is displayed in the site details
     * or group policy tabs.
     *
     * @param listPolicyElement The list element in which the central response should be updated.
     * @param deploymentResponse     The central response that should be updated
     */
    private void updateResponseForList(ListPolicyElement listPolicyElement, DeploymentJob deploymentResponse)
    {
        Element responseParentElem = createListParentElement(listPolicyElement, Collections
                .singletonList(deploymentResponse));

        // Content 0 is the single response element built from the one-element list above.
        CompositePolicyElement extendedElement = listPolicyElement
                .getMatchingCompositePolicyElement((Element) (responseParentElem.getContent(0)));

        // only update if the central response is already in this list
        if (extendedElement != null)
            extendedElement.setValuesFromParent(responseParentElem);

        // Listeners are notified even when nothing matched.
        listPolicyElement.fireItemChanged();
    }

    /**
     * @see net.talvomex.rssp.console.document.DeploymentJobUpdateListener#deploymentJobsAdded(java.util.List)
     */
    public void deploymentJobsAdded(List<DeploymentJob> deploymentJobs)
    {
        for (ListPolicyElement listPolicyElement : listPolicyElements)
            addResponsesToList(listPolicyElement, deploymentJobs);
    }

    /**
     * @see net.talvomex.rssp.console.document.DeploymentJobUpdateListener#deploymentJobsRemoved(java.util.List)
     */
    public void deploymentJobsRemoved(List<DeploymentJob> deploymentJobs)
    {
        for (ListPolicyElement listPolicyElement : listPolicyElements)
            removeResponsesFromList(listPolicyElement, deploymentJobs);
    }

    /**
     * @see net.talvomex.rssp.console.document.DeploymentJobUpdateListener#deploymentJobChanged(net.talvomex.rssp.entity.policy.DeploymentJob)
     */
    public void deploymentJobChanged(DeploymentJob deploymentJob)
    {
        for (ListPolicyElement listPolicyElement : listPolicyElements)
            updateResponseForList(listPolicyElement, deploymentJob);
    }
}
