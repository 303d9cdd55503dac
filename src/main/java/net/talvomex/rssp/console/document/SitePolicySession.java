/*
 * Keeps one site's client-side policy state and sends its policy, agent, deployment and repository
 * requests to the site's PolicyBroker. Many public operations check authentication, wrap a broker
 * call in an AsynchronousCall, and in updateUI merge the returned entities into the shared object
 * session before passing them to a callback. The session also caches loaded deployment locations:
 * one grouped tree root and one ungrouped location. The loadChildren overloads extend these caches
 * by walking node parents up to the nearest loaded ancestor. A second cache holds editor panels
 * for global objects, keyed by policy key, and works with registered plugin contexts so that saves
 * and reloads refresh the right listeners.
 */
package net.talvomex.rssp.console.document;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.TabContextAsynchronousCallback;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentDocumentTypeContainer;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.AllSensorMode;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.DocumentTypeResolver;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorMode;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.exceptions.DuplicatePolicyException;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyKey;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyTransformer;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ObjectCacheListener;
import net.talvomex.rssp.utils.ObjectSession;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.ReferenceProxy;

import org.apache.log4j.Logger;

public class SitePolicySession
{
    private static Logger trace = Logger.getLogger( SitePolicySession.class );

    /**
     * Identifies the site for every broker lookup, authentication check and asynchronous call. It
     * also takes part in equals and hashCode together with the three filter fields.
     */
    SiteMemento siteMemento;

    /**
     * Sensor type, version and mode together form the current filter. update() replaces them,
     * clear() nulls them, and getAgentVersionAndMode builds broker queries from them, returning
     * null while the sensor type is unset.
     */
    Sensor currentSensorType;

    String currentVersion;

    SensorMode currentMode;

    /**
     * Top of the cached grouped location tree. findDeploymentLocation searches from here, and
     * updateLocation replaces it whenever a newly loaded chain finds no cached ancestor.
     */
    DeploymentLocation rootDeploymentLocation;

    /**
     * Only one ungrouped location is held at a time; storing another ungrouped location replaces
     * it rather than adding to it.
     */
    DeploymentLocation ungroupedDeploymentLocation;

    /**
     * Thread recorded at construction and passed to PolicySession.assertOnCreationThread by the
     * public location methods and dispose, so those calls are expected from that thread.
     */
    Thread creationThread;

    private PolicySession policySession;

    /**
     * Object session created for five entity classes. Every load and save below merges its results
     * here, and getAll(Agent.class) and getAll(Policy.class) read the cached entities back for the
     * name and child-agent checks.
     */
    private ObjectSession os = new ObjectSession(
            Policy.class,
            PolicyVersion.class,
            PolicyDeployment.class,
            Agent.class,
            PolicyRepository.class );

    /**
     * One editor panel per global-object policy key. Entries are removed from the map before their
     * panel is disposed, so a disposed panel is not handed out again by getCachedGlobalPanel.
     */
    private Map<PolicyKey, CpePanel> globalPanelCache = new HashMap<PolicyKey, CpePanel>();

    /**
     * Maps a document type plus repository to the plugin contexts that must be refreshed when that
     * document changes. Direct-edit descriptors share this map under a separate namespace key.
     * Lists are created on first add and dropped once empty.
     */
    private Map<DocumentTypeMementoDescriptor, List<PluginContext>> pluginContextMap =
            new HashMap<DocumentTypeMementoDescriptor, List<PluginContext>>();
    
    // cached default policy repository
    private PolicyRepository defaultPolicyRepository;
    
    /**
     * Records the calling thread as the creation thread, so the object must be built on the thread
     * that later uses the location cache. It also starts with its own fresh PolicySession.
     */
    public SitePolicySession( SiteMemento siteMemento )
    {
        this.siteMemento = siteMemento;
        this.creationThread = Thread.currentThread();
        this.policySession = new PolicySession();
    }

    /**
     * Takes the creation thread and PolicySession from the caller, so several site sessions can
     * share one PolicySession and therefore one current transaction.
     */
    public SitePolicySession( SiteMemento siteMemento, Thread creationThread, PolicySession policySession )
    {
        this.siteMemento = siteMemento;
        this.creationThread = creationThread;
        this.policySession = policySession;
    }

    /**
     * Returns the nearest previously loaded DeploymentLocation for
     * {@code locationNode} or one of its ancestors.
     */
    public DeploymentLocation getLastLoadedLocation( DeploymentLocationNode locationNode )
    {
        PolicySession.assertOnCreationThread( creationThread );
        if ( rootDeploymentLocation == null )
        {
            return null;
        }

        DeploymentLocationNode currentNode = locationNode;
        // Walks from the node toward the root, asking the cached tree for each node's target.
        // Example: agent A under group G2 under G1, with only G1 loaded: A and G2 miss, and G1's
        // location is returned.
        while ( currentNode != null )
        {
            DeploymentLocation loadedLocation = rootDeploymentLocation.findDeploymentLocation(
                    currentNode.getDeploymentTarget() );
            if ( loadedLocation != null )
            {
                return loadedLocation;
            }

            ManagedObject parent = ( ManagedObject ) currentNode.getParent();
            // A parent that is not a DeploymentLocationNode, such as the site node, ends the walk
            // with null.
            currentNode = ( DeploymentLocationNode ) ( parent instanceof DeploymentLocationNode ? parent : null );
        }

        return null;
    }

    /**
     * Do NOT use to find the LastLoadedLocation for a Node that is not known to
     * be loaded, instead use the version that only takes the node.
     */
    public DeploymentLocation getLastLoadedLocation( Agent agent, DeploymentLocationNode locationNode )
    {
        PolicySession.assertOnCreationThread( creationThread );

        // An agent with a valid policy group is looked up through the grouped tree. Any other
        // agent can only match the single ungrouped location, by equality of user objects.
        if ( agent.hasValidPolicyGroup() )
        {
            return getLastLoadedLocation( locationNode );
        }
        else
        {
            return findUngroupedLocation( agent );
        }
    }

    /**
     * Get last loaded location for an agent that is known to be ungrouped.
     */
    public DeploymentLocation getLastLoadedLocation( Object userObject )
    {
        PolicySession.assertOnCreationThread( creationThread );
        // Only the ungrouped location is compared; the grouped tree is never searched by this
        // overload.
        return findUngroupedLocation( userObject );
    }

    /**
     * Joins a newly loaded location to the cached location tree, or stores it
     * as the ungrouped location.
     */
    public DeploymentLocation updateLocation( DeploymentLocation newChild, DeploymentLocationNode locationNode )
    {
        PolicySession.assertOnCreationThread( creationThread );
        // Grouped locations are merged into the tree. Any ungrouped location simply becomes the
        // new ungrouped entry.
        if ( newChild.isGrouped() )
        {
            DeploymentLocation cachedLocation = getLastLoadedLocation( locationNode );
            // Climbs newChild's parent chain to the highest location that is not the cached one,
            // so only the newly built upper part gets attached.
            DeploymentLocation locationToJoin = getLocationToJoinWithCache( newChild, cachedLocation );

            if ( cachedLocation == null )
            {
                // No cached ancestor was found, so the top of the new chain becomes the root and
                // any earlier tree is dropped.
                setRootLocation( locationToJoin );
            }
            else
            {
                // When the top of the new chain stands for the same object as the cached location,
                // nothing is attached and the cached location is returned instead of newChild.
                if ( cachedLocation.getUserObject().equals( locationToJoin.getUserObject() ) )
                {
                    return cachedLocation;
                }

                // Hangs the new part of the chain under the cached ancestor; newChild is returned
                // below.
                locationToJoin.setParent( cachedLocation );
            }
        }
        else
        {
            setUngroupedLocation( newChild );
        }
        return newChild;
    }

    private DeploymentLocation getLocationToJoinWithCache(
            DeploymentLocation locationToJoin,
            DeploymentLocation cachedLocation )
    {
        // Example: chain A -> G2 -> G1 with G1 cached. A is not in the cache, so the result
        // becomes A; G2 is not either, so it becomes G2; G1 matches and the loop stops, returning
        // G2. With a null cached location the loop climbs to the top of the chain.
        for ( DeploymentLocation current = locationToJoin;
                current != null && !isChildInCache( current, cachedLocation );
                current = current.getParent() )
        {
            locationToJoin = current;
        }
        return locationToJoin;
    }

    private DeploymentLocation findUngroupedLocation( Object userObject )
    {
        // The match uses equals on the user object, so only an agent (or other object) equal to
        // the stored one gets the ungrouped location back.
        if ( ungroupedDeploymentLocation != null && ungroupedDeploymentLocation.getUserObject().equals( userObject ) )
        {
            return ungroupedDeploymentLocation;
        }
        return null;
    }

    private void setRootLocation( DeploymentLocation rootLocation )
    {
        rootDeploymentLocation = rootLocation;
    }

    private void setUngroupedLocation( DeploymentLocation ungroupedLocation )
    {
        ungroupedDeploymentLocation = ungroupedLocation;
    }

    private boolean isChildInCache( DeploymentLocation current, DeploymentLocation parentLocation )
    {
        // A null cached location never matches, which makes getLocationToJoinWithCache climb the
        // whole chain.
        return parentLocation != null && current.getUserObject().equals( parentLocation.getUserObject() );
    }

    public SiteMemento getSiteMemento()
    {
        return siteMemento;
    }

    public void dispose()
    {
        // Clears the location caches and then tries the panel cache. The panels stay cached while
        // any plugin context is registered.
        PolicySession.assertOnCreationThread( creationThread );
        disposeDeploymentLocations();
        disposeGlobalPanels();
    }

    public void disposeDeploymentLocations()
    {
        rootDeploymentLocation = null;
        ungroupedDeploymentLocation = null;
    }

    public boolean disposeGlobalPanels()
    {
        // Panels are disposed only when no plugin context is registered; otherwise nothing is
        // touched and false is returned. An empty panel cache still returns true.
        if ( pluginContextMap.isEmpty() )
        {
            Iterator<PolicyKey> i = globalPanelCache.keySet().iterator();
            while ( i.hasNext() )
            {
                PolicyKey policyKey = i.next();
                CpePanel cpePanel = globalPanelCache.get( policyKey );
                // The entry is removed through the iterator before dispose, so the map never holds
                // a disposed panel and the map is not changed outside the iterator.
                i.remove();
                cpePanel.dispose();
            }
            return true;
        }
        return false;
    }

    /**
     * @return Collection of DeploymentLocation. All top-level root nodes.
     */
    private Collection getRootLocations()
    {
        // The ungrouped location comes first, then the grouped root, giving at most two entries.
        // removeDeploymentLocation searches them in this order.
        Collection rootLocations = new ArrayList( getUngroupedLocations() );
        rootLocations.addAll( getGroupedLocations() );
        return rootLocations;
    }

    /**
     * @return Collection of grouped DeploymentLocation. Returns the root
     *         DeploymentLocation of the tree.
     */
    private Collection getGroupedLocations()
    {
        return rootDeploymentLocation == null ? Collections.EMPTY_LIST : Collections.singletonList(
                rootDeploymentLocation );
    }

    /**
     * @return Collection of ungrouped DeploymentLocation.
     */
    private Collection getUngroupedLocations()
    {
        return ungroupedDeploymentLocation == null ? Collections.EMPTY_LIST : Collections.singletonList(
                ungroupedDeploymentLocation );
    }

    public DeploymentLocation getRootDeploymentLocation()
    {
        return rootDeploymentLocation;
    }

    public ObjectSession getObjectSession()
    {
        return os;
    }

    public GroupDeploymentLocation createDeploymentLocation(
            TabContext context,
            GroupNode groupNode,
            GroupDeploymentLocation lastLoadedLocation,
            DeploymentData deploymentData )
    {
        // Instance form of the creation-thread check, delegated to the PolicySession this object
        // holds.
        policySession.assertOnCreationThread();

        // The group's own location starts with no child, because a group node is the end of the
        // requested path.
        GroupDeploymentLocation contextLocation =
                createGroupDeploymentLocation(
                        groupNode.getGroup(),
                        null,
                        context,
                        deploymentData );

        // If the last loaded location is exactly this node's parent group, the new location is
        // attached to it directly. Its parent is then set, so constructPath's loop stops at once.
        if ( lastLoadedLocation != null && lastLoadedLocation.getGroup().equals( getParentGroup( groupNode ) ) )
        {
            contextLocation.setParent( lastLoadedLocation );
        }

        // Otherwise the ancestors are built up to the last loaded group, but only when that group
        // lies on this node's ancestor chain. Any other last loaded group yields null, and the
        // walk goes to the top group.
        return ( GroupDeploymentLocation ) buildDocumentHierarchy(
                context,
                contextLocation,
                ( DeploymentLocationNode ) groupNode,
                lastLoadedLocation != null ? getAncestorGroup( groupNode, lastLoadedLocation.getGroup() ) : null,
                deploymentData );
    }

    public AgentDeploymentLocation createDeploymentLocation(
            TabContext context,
            AgentDeploymentNode agentDeploymentNode,
            GroupDeploymentLocation lastLoadedLocation,
            DeploymentData deploymentData )
    {
        policySession.assertOnCreationThread();

        Agent contextAgent = agentDeploymentNode.getAgent();
        // Agent locations carry only the agent's deployments; ancestors come from
        // buildDocumentHierarchy.
        AgentDeploymentLocation contextLocation = createDeviceDeploymentLocation( contextAgent, context, deploymentData );

        return ( AgentDeploymentLocation ) buildDocumentHierarchy(
                context,
                contextLocation,
                agentDeploymentNode,
                lastLoadedLocation != null ? ( Group ) lastLoadedLocation.getUserObject(): null,
                deploymentData );
    }

    /**
     * Build document hierarchy: walks up from the parent of
     * {@code contextLocationNode} and creates a DeploymentLocation for each
     * ancestor group until {@code lastParent} is reached.
     *
     * @param contextLocation DeploymentLocation currently loaded
     * @param lastParent Last loaded, or {@code null} if none previously loaded
     * @return {@code contextLocation}
     */
    public DeploymentLocation buildDocumentHierarchy(
            TabContext context,
            DeploymentLocation contextLocation,
            DeploymentLocationNode contextLocationNode,
            Group lastParent,
            DeploymentData deploymentData )
    {
        // The walk begins at the node's parent, because contextLocation already represents the
        // node itself.
        return constructPath(
                context,
                ( ManagedObject ) contextLocationNode.getParent(), lastParent, contextLocation, deploymentData );
    }

    private DeploymentLocation constructPath(
            TabContext context,
            ManagedObject contextParentNode /*lowest groupNode*/,
            Group lastLoadedParent,
            DeploymentLocation child,
            DeploymentData deploymentData )
    {
        DeploymentLocation previous = child;
        ManagedObject currentNode = contextParentNode;
        // The loop stops at a non-group node, once the current location already has a parent, or
        // at lastLoadedParent. That last check compares Group references with !=, so
        // lastLoadedParent must be the same instance the node holds. Example: G3 under G2 under
        // G1, stop group G1: it creates a G2 location holding G3, sets G3's parent to it, then
        // reaches G1 and stops.
        while ( currentNode != null
                && currentNode.isGroup()
                && previous.getParent() == null
                && ( ( GroupNode ) currentNode ).getGroup() != lastLoadedParent )
        {
            GroupNode groupNode = ( GroupNode ) currentNode;

            // Each new group location receives the previous location as its child, and the
            // previous one gets it as parent, building the chain upward.
            DeploymentLocation location = createGroupDeploymentLocation(
                    groupNode.getGroup(),
                    previous,
                    context,
                    deploymentData );
            if ( previous != null )
            {
                previous.setParent( location );
            }
            previous = location;

            ManagedObject parent = ( ManagedObject ) currentNode.getParent();
            // Moves to the parent only while it is a group node; otherwise the walk ends after
            // this level.
            currentNode = parent.isGroup() ? ( ManagedObject ) currentNode.getParent() : null;
        }

        // Returns the lowest location, not the top of the built chain; updateLocation later finds
        // the top through getLocationToJoinWithCache.
        return child;
    }

    /**
     * Allow subclasses to use subclasses of DeploymentLocation.
     */
    protected GroupDeploymentLocation createGroupDeploymentLocation(
            Group current,
            DeploymentLocation previous,
            TabContext context,
            DeploymentData deploymentData )
    {
        // Reads the group's deployments, agents and repository from DeploymentData by the group as
        // key. loadDeploymentData fills the same range of nodes that constructPath walks, and a
        // missing key gives null.
        return new GroupDeploymentLocation(
                this,
                current,
                previous,
                context,
                deploymentData.deployments.get( current ),
                deploymentData.agentsMappedByTarget.get( current ),
                deploymentData.repositoriesMappedByTarget.get( current ) );
    }

    /**
     * Allow subclasses to use subclasses of DeploymentLocation.
     *
     * @return AgentDeploymentLocation
     */
    protected AgentDeploymentLocation createDeviceDeploymentLocation(
        Agent agent,
        TabContext context,
        DeploymentData deploymentData )
    {
        // The navigation path is null and no agents or repository are passed, because an agent
        // target has no child agents or repository of its own.
        return new AgentDeploymentLocation(
                this,
                agent,
                null, // navigation path
                context,
                deploymentData.deployments.get( agent ) );
    }

    /**
     * Map Role -> AgentDocumentTypeContainer for every sensor role of the site
     * that has at least one document type.
     *
     * @return Map Role -> AgentDocumentTypeContainer
     */
    protected Map getGroupDocumentMap( TabContext context )
    {
        Map documentTypeMap = new HashMap();

        List roles = context.getRoles( siteMemento );
        for ( Iterator it = roles.iterator(); it.hasNext(); )
        {
            Role role = ( Role ) it.next();
            // Non-sensor roles are skipped, and so are sensors whose document type container is
            // empty.
            if ( role instanceof Sensor )
            {
                AgentDocumentTypeContainer groupTypeContainer = ( ( Sensor ) role ).getDocumentTypeContainer();
                if ( groupTypeContainer.size() > 0 )
                {
                    documentTypeMap.put( role, groupTypeContainer );
                }
            }
        }

        return documentTypeMap;
    }

    /**
     * Filters are available in this session.
     *
     * @return true if sensor type and version have been set.
     */
    public boolean areFiltersSet()
    {
        // The mode is not required, so a session filtered by type and version alone counts as set.
        return currentSensorType != null && currentVersion != null;
    }

    public Sensor getCurrentSensorType()
    {
        return currentSensorType;
    }

    public String getCurrentVersion()
    {
        return currentVersion;
    }

    public SensorMode getCurrentMode()
    {
        return currentMode;
    }

    /**
     * Set current filters.
     *
     * @param sensorType SensorType
     * @param version    Sensor version
     * @param mode       Sensor mode
     * @return {@code true} if any filter changed.
     */
    public boolean update( Sensor sensorType, String version, SensorMode mode )
    {
        // Each filter is compared null-safely and replaced only if it differs. Example: the same
        // type and version with a new mode changes only currentMode and returns true.
        boolean changed = false;

        if ( !nullObjectEquals( currentSensorType, sensorType ) )
        {
            currentSensorType = sensorType;
            changed = true;
        }
        if ( !nullObjectEquals( currentVersion, version ) )
        {
            currentVersion = version;
            changed = true;
        }
        if ( !nullObjectEquals( currentMode, mode ) )
        {
            currentMode = mode;
            changed = true;
        }

        return changed;
    }

    private boolean nullObjectEquals( Object first, Object second )
    {
        // Two nulls are equal; null against a value is not. This lets filters be cleared with null
        // without a NullPointerException.
        return first != null ? first.equals( second ) : second == null;
    }

    public void addPluginContext( PolicyDescriptor policyDescriptor, PluginContext pluginContext, PolicyRepository policyRepository )
    {
    	// The key holds namespace, schema version and repository. The descriptor's filename is
    	// kept so refresh can rebuild the PolicyDescriptor later.
    	addPluginContext( new DocumentTypeMementoDescriptor( policyDescriptor, policyRepository ), pluginContext );
    }

    public void addGlobalObjectPluginContext( PluginContext pluginContext, PolicyVersion globalObjectPolicyVersion )
    {
        // Direct-edit contexts get a key with a changed namespace, so they stay apart from
        // ordinary contexts for the same document and repository.
        addPluginContext( createDirectEditDescriptor( globalObjectPolicyVersion ), pluginContext );
    }

    private void addPluginContext( DocumentTypeMementoDescriptor docTypeDesc, PluginContext pluginContext )
    {
    	// The list is created on first use. A context already present, by equals, is not added
    	// again, so a refresh calls each context once per key.
    	List<PluginContext> pluginContextList = pluginContextMap.get( docTypeDesc );
        if ( pluginContextList == null )
        {
            pluginContextList = new ArrayList<PluginContext>();
            pluginContextMap.put( docTypeDesc, pluginContextList );
        }
        if ( ! pluginContextList.contains( pluginContext ) )
        {
            pluginContextList.add( pluginContext );
        }
    }

   public void removePluginContext( PluginContext pluginContext )
   {
       // Removes the context from every key's list and drops lists that become empty. This can
       // empty the map so that disposeGlobalPanels proceeds.
       Iterator<DocumentTypeMementoDescriptor> i = pluginContextMap.keySet().iterator();
       while ( i.hasNext() )
       {
           List<PluginContext> pluginContextList = pluginContextMap.get( i.next() );
           pluginContextList.remove( pluginContext );
           if ( pluginContextList.isEmpty() )
           {
               i.remove();
           }
       }
   }

    public void removeGlobalPanel( Policy globalObjecPolicy )
    {
        // The key comes from the policy; the panel is disposed only if one was cached.
        CpePanel panel = globalPanelCache.remove( globalObjecPolicy.getKey() );
        if ( panel != null )
        {
            panel.dispose();
        }
    }


    public void notifyPluginsOfDocumentChange( DocumentTypeMemento changedDocTypeMemento, PolicyRepository policyRepository )
    {
        // This descriptor has no filename. Equality ignores the filename, so it still matches the
        // stored key, and that stored key supplies the full PolicyDescriptor passed to refresh.
        DocumentTypeMementoDescriptor changedDescriptor = new DocumentTypeMementoDescriptor( changedDocTypeMemento, policyRepository );

        for ( DocumentTypeMementoDescriptor docTypeMementoDesc : pluginContextMap.keySet() )
        {
            if ( docTypeMementoDesc.equals( changedDescriptor ) )
            {
                List<PluginContext> pluginContextList = pluginContextMap.get( docTypeMementoDesc );
                if ( pluginContextList != null )
                {
                    for ( PluginContext pluginContext : pluginContextList )
                    {
                        pluginContext.refresh( docTypeMementoDesc.getPolicyDescriptor() );
                    }
                }
                // Keys in a HashMap are distinct under equals, so stopping after the first match
                // skips no other contexts.
                return;
            }
        }
    }

    public boolean equals( Object o )
    {
        if ( this == o )
            return true;
        if ( !( o instanceof SitePolicySession ) )
            return false;

        SitePolicySession siteDocumentSession = ( SitePolicySession ) o;

        // Equality covers the three filter fields and the site memento only; location caches,
        // panels, plugin contexts and the creation thread are ignored.
        if ( currentMode != null ?
                !currentMode.equals( siteDocumentSession.currentMode ) :
                siteDocumentSession.currentMode != null )
            return false;
        if ( currentSensorType != null ?
                !currentSensorType.equals( siteDocumentSession.currentSensorType ) :
                siteDocumentSession.currentSensorType != null )
            return false;
        if ( currentVersion != null ?
                !currentVersion.equals( siteDocumentSession.currentVersion ) :
                siteDocumentSession.currentVersion != null )
            return false;
        if ( siteMemento != null ?
                !siteMemento.equals( siteDocumentSession.siteMemento ) :
                siteDocumentSession.siteMemento != null )
            return false;

        return true;
    }

    public int hashCode()
    {
        int result;
        // Uses the same four fields as equals. Example: with all filters null and a memento hash
        // h, the result is 29*29*29*h = 24389*h. Because update() changes these fields, the hash
        // of a session changes with its filter.
        result = ( siteMemento != null ? siteMemento.hashCode() : 0 );
        result = 29 * result + ( currentSensorType != null ? currentSensorType.hashCode() : 0 );
        result = 29 * result + ( currentVersion != null ? currentVersion.hashCode() : 0 );
        result = 29 * result + ( currentMode != null ? currentMode.hashCode() : 0 );
        return result;
    }

    public DeploymentSessionFilter getSessionFilter()
    {
        // Builds a new filter object from the current values, so later calls to update() do not
        // change a filter already handed out.
        return new DeploymentSessionFilter( getCurrentSensorType(), getCurrentVersion(), getCurrentMode() );
    }

    /**
     * Remove the deployment location, if it exists.
     *
     * @return the removed location, or {@code null} if none was found
     */
    public DeploymentLocation removeDeploymentLocation( DeploymentTarget target )
    {
        DeploymentLocation locationToRemove;

        // Searches the ungrouped location first, then the grouped tree. The first match is
        // detached from its parent and returned.
        for ( Iterator it = getRootLocations().iterator(); it.hasNext(); )
        {
            DeploymentLocation rootLocation = ( DeploymentLocation ) it.next();
            locationToRemove = rootLocation.findDeploymentLocation( target );
            if ( locationToRemove != null )
            {
                locationToRemove.getParent().removeChildLocation( locationToRemove );
                return locationToRemove;
            }
        }

        return null;
    }

    /**
     * Remove the location associated with the target, and attach it to its new
     * parent location
     */
    public void moveDeploymentLocation( DeploymentTarget target, Tree tree )
    {
        DeploymentLocation locationToMove = removeDeploymentLocation( target );

        // If it belongs in the tree anywhere, re-attach it.
        if ( locationToMove != null )
        {
            // The target is cast to Group, so this method expects a group target. Its new parent
            // is resolved from the tree by the group's parent id.
            Group movedGroup = ( Group ) target;
            Group newParentGroup = tree.get( movedGroup.getParentId() );
            // Uses the single-argument overload, which matches only the ungrouped location. The
            // location is re-attached only when that lookup returns something.
            DeploymentLocation newParentLocation = getLastLoadedLocation( newParentGroup );
            if ( newParentLocation != null )
            {
                locationToMove.setParent( newParentLocation );
            }
        }
    }

    public AsynchronousTransaction getCurrentTransaction( TabContext context )
    {
        // The transaction belongs to the shared PolicySession, so sessions created with the same
        // PolicySession use the same transaction.
        return policySession.getCurrentTransaction( context );
    }

    public void clear()
    {
        // Resets filters, plugin contexts and location caches. The panel cache, object session and
        // default repository are left as they are.
        pluginContextMap.clear();
        currentSensorType = null;
        currentVersion = null;
        currentMode = null;
        rootDeploymentLocation = null;
        ungroupedDeploymentLocation = null;
    }

    public List<DocumentType> getCurrentDocumentTypes( TabContext context )
    {
        // Without a sensor type there is no agent version and mode, so no document types apply.
        if ( getAgentVersionAndMode() == null )
        {
            return Collections.EMPTY_LIST;
        }

        // Visible types in the deployable scopes, resolved through the site's role cache.
        return getAgentVersionAndMode().getVisibleDocumentTypes(
                getResolver(context), UsageScope.DEPLOYABLE_SCOPES );
    }

    public boolean isCurrentDocumentType( DocumentType docType )
    {
        if ( getAgentVersionAndMode() == null )
        {
            return false;
        }

        // Membership is decided by the device descriptor of the current version and mode.
        return getAgentVersionAndMode().getDeviceDescriptor().contains( docType.getTypeMemento() );
    }

    public void getPolicyCount(
            final TabContext context,
            final PolicyRepository policyRepository,
            final Collection<DocumentType> docTypes,
            final AsynchronousCallback callback )
    {
        // Does nothing when the site is not authenticated. The callback is optional; errors are
        // always shown through the context.
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    return getPolicyBroker( context ).getPolicyCount( policyRepository, docTypes );
                }

                public void updateUI( Object result )
                {
                    if ( callback != null )
                    {
                        callback.dataLoaded( result );
                    }
                }

                public void onException( Throwable e )
                {
                    context.showError( e );
                }
            } );
        }
    }

    /**
     * Get policies for currently selected agent version & mode (via
     * getCurrentSensorType, getCurrentVersion, & getCurrentMode).
     *
     * @return false if not authenticated
     */
    public boolean loadPolicies( final TabContext context, PolicyRepository policyRepository )
    {
        // Same as the three-argument form with no callback.
        return loadPolicies( context, policyRepository, null );
    }

    /**
     * Get policies for currently selected agent version & mode (via
     * getCurrentSensorType, getCurrentVersion, & getCurrentMode).
     *
     * @return false if not authenticated
     */
    public boolean loadPolicies( final TabContext context, final PolicyRepository policyRepository, final AsynchronousCallback call )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    // The filters are read when execute runs, not when loadPolicies is called, so
                    // a filter change made in between affects the query.
                    SensorMode mode = getCurrentMode();
                    trace.debug( "loading policies for agentType: "
                            + getCurrentSensorType()
                            + " version: " + getCurrentVersion() + " mode: " + mode );
                    PolicyBroker policyBroker = getPolicyBroker( context );
                    AgentVersionAndMode avm = getAgentVersionAndMode();
                    // With no sensor type selected, an empty list is returned without contacting
                    // the broker.
                    if ( avm == null )
                    {
                        return new ArrayList<Policy>();
                    }
                    else
                    {
                        return policyBroker.getPolicies( avm, policyRepository );
                    }
                }

                public void updateUI( Object result )
                {
                    List<Policy> loadedPolicies = ( List<Policy> ) result;

                    trace.debug( "merging policies for agentType: "
                            + getCurrentSensorType()
                            + " version: " + getCurrentVersion() + " mode: " + getCurrentMode() );
                    // The loaded policies are merged with the named property paths before the
                    // callback sees the list.
                    os.mergeAll( loadedPolicies, "latestVersion.policy", "policyRepository" );
                    if ( call != null )
                    {
                        call.dataLoaded( loadedPolicies );
                    }
                }

                public void onException( Throwable e )
                {
                    context.showError( e );
                }
            } );

            // The return value reflects only the authentication check, not whether loading
            // succeeds.
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean loadHistory( final TabContext context, final Policy policy, final AsynchronousCallback asynchronousCallback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    trace.debug( "loading history for policy: " + policy );
                    return getPolicyBroker( context ).loadHistory( policy );
                }

                public void updateUI( Object result )
                {
                    Policy policyWithHistory = ( Policy ) result;

                    trace.debug( "merging history for policy: " + policy );
                    // The callback receives the ReferenceProxy returned by merge rather than the
                    // raw policy from the broker.
                    ReferenceProxy referenceProxy = os.merge( policyWithHistory, "latestVersion", "history" );
                    if ( asynchronousCallback != null )
                    {
                        asynchronousCallback.dataLoaded( referenceProxy );
                    }
                }

                public void onException( Throwable e )
                {
                    // Errors go to the callback when one is given, and are shown by the context
                    // only when there is none.
                    if ( asynchronousCallback != null )
                    {
                        asynchronousCallback.error( e );
                    }
                    else
                    {
                        context.showError( e );
                    }
                }
            } );

            return true;
        }
        else
        {
            return false;
        }
    }

    public List<DeploymentJob> getEventDrivenDeployments( final TabContext context )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            // Runs synchronously on the calling thread. A ServiceException is shown and an empty
            // list returned, which is the same result as not being authenticated.
            try
            {
                return getPolicyBroker( context ).getEventDrivenDeployments();
            }
            catch ( ServiceException e )
            {
                context.showError( e );
            }
        }
        return Collections.emptyList();
    }

    public boolean getScheduledDeployments(
            final TabContext context,
            final PolicyVersion policyVersion,
            final DeploymentTarget target,
            final AsynchronousCallback callback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    return getPolicyBroker( context ).getScheduledDeployments( policyVersion, target );
                }

                public void updateUI( Object result )
                {
                    // The callback is called without a null check, so callers must pass one.
                    callback.dataLoaded( result );
                }

                public void onException( Throwable e )
                {
                    callback.error( e );
                }
            } );

            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean loadDeploymentJobs(
            final TabContext context,
            final DeploymentTarget target,
            final DocumentType docType,
            final Date fromDate,
            final AsynchronousCallback callback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    return getPolicyBroker( context ).getDeploymentJobs( target, docType, fromDate );
                }

                public void updateUI( Object result )
                {
                    List<QuartzTriggerFiredRecord> jobs = ( List<QuartzTriggerFiredRecord> ) result;
                    // Each fired record's command is cast to DeploymentJob and its policy versions
                    // merged, so every record returned must carry a DeploymentJob.
                    for ( QuartzTriggerFiredRecord job : jobs )
                    {
                        os.mergeAll( ( ( DeploymentJob ) job.getJob().getCommand() ).getPolicyVersions() );
                    }
                    callback.dataLoaded( result );
                }

                public void onException( Throwable e )
                {
                    callback.error( e );
                }
            } );

            return true;
        }
        else
        {
            return false;
        }
    }

    public File checkFileExtension( File file )
    {
    	String fileName = file.getName();

    	// Cuts at the first dot. Example: "report.v2.txt" has its first dot at index 6, and i - (i
    	// - 6) = 6, giving "report.xml". A name with no dot, or a leading dot such as ".cfg", gets
    	// ".xml" appended, giving ".cfg.xml".
    	int ext = fileName.indexOf( '.' );
    	if ( ext > 0 )
    	{
    		int i = fileName.length();
    		fileName = fileName.substring( 0, i - ( i - ext ) ) + ".xml";
    	}
    	else
    	{
    		fileName += ".xml";
    	}

    	// The result keeps the original parent directory; only the name changes.
    	return new File( file.getParentFile(), fileName );
    }

    /**
     * Load agents or not, depending on whether the current version/mode can
     * receive deployments.
     *
     * @param broker
     * @param policySubscriptionGroup What deployment target the agents are
     *                                loaded for, or {@code null} for the top level.
     * @return the loaded agents, or an empty list
     * @throws ServiceException
     */
    private List<Agent> loadAgents( TabContext context, PolicyBroker broker, DeploymentTarget policySubscriptionGroup )
            throws ServiceException
    {
        AgentVersionAndMode agentVersionAndMode = getAgentVersionAndMode();

        // Agents are loaded only if a version and mode is selected and it can receive deployments;
        // otherwise an empty list is returned.
        if ( agentVersionAndMode != null && agentVersionAndMode.canReceiveDeployments( getResolver( context ) ) )
        {
            return broker.loadAgents( agentVersionAndMode,
                    policySubscriptionGroup == null ? null : policySubscriptionGroup.getId() );
        }
        return Collections.emptyList();
    }

    /**
     * Get top-level agents for the current agent version & mode.
     *
     * @return false if not authenticated
     */
    public boolean loadChildren(
            final TabContext context,
            SiteDeploymentNode siteNode,
            final AsynchronousCallback callback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {

            // Runs inside the current transaction rather than through executeAsynchronous. The
            // callback receives the agents after they are merged.
            this.getCurrentTransaction( context ).executeCall( siteMemento,
                    new AsynchronousCall()
                    {
                        public Object execute() throws Exception
                        {
                            PolicyBroker broker = getPolicyBroker( context );

                            return loadAgents( context, broker, null );
                        }

                        public void updateUI( Object result )
                        {
                            List<Agent> agents = ( List<Agent> ) result;
                            os.mergeAll( agents );

                            callback.dataLoaded( agents );
                        }

                        public void onException( Throwable e )
                        {
                            callback.error( e );
                        }
                    } );
            return true;
        }
        return false;
    }

    /**
     * Load the deployment location of a group node, reusing it if already loaded.
     *
     * @return false if not authenticated
     * @see #loadChildren(net.talvomex.rssp.console.TabContext, net.talvomex.rssp.console.document.SiteDeploymentNode, net.talvomex.rssp.utils.AsynchronousCallback)
     */
    public boolean loadChildren(
            final TabContext context,
            final GroupDeploymentNode groupNode,
            final AsynchronousCallback callback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {

            // The nearest loaded location for a group node is cast to GroupDeploymentLocation, so
            // any cached ancestor of a group must be a group location.
            final GroupDeploymentLocation lastLoadedLocation =
                    ( GroupDeploymentLocation ) getLastLoadedLocation( groupNode );
            boolean targetLocationLoaded;
            if ( lastLoadedLocation == null )
            {
                targetLocationLoaded = false;
            }
            else
            {
                // The node counts as loaded only when its own group is the nearest loaded
                // location, not just one of its ancestors.
                targetLocationLoaded = lastLoadedLocation.getUserObject().equals( groupNode.getGroup() );
            }

            if ( targetLocationLoaded )
            {
                // Keep the cached group and its policy repository's group in
                // sync with the node's current group name.
                if (
                		lastLoadedLocation.getPolicyRepository() != null
                		&&
                		!groupNode.getGroup().getName().equals( lastLoadedLocation.getPolicyRepository().getGroup().getName() )
                		)
                {
                	lastLoadedLocation.getPolicyRepository().getGroup().setName( groupNode.getGroup().getName() );
                	lastLoadedLocation.getGroup().setName( groupNode.getGroup().getName() );
                }
                
                // In the cached case the callback runs at once on the calling thread, before this
                // method returns.
                callback.dataLoaded( lastLoadedLocation );
                return true;
            }

            getCurrentTransaction( context ).executeCall( siteMemento,
                    new AsynchronousCall()
                    {
                        public Object execute() throws Exception
                        {
                            // Fetches data for every node from this group up to, but not
                            // including, the last loaded target.
                            return loadDeploymentData( context, lastLoadedLocation, groupNode );
                        }

                        public void updateUI( Object result )
                        {
                            DeploymentData data = (DeploymentData)result;

                            // Deployments and agents are merged before the locations are built, so
                            // the locations see merged entities.
                            for ( List<PolicyDeployment> deployments : data.deployments.values() )
                            {
                                os.mergeAll( deployments );
                            }
                            for ( List<Agent> agents : data.agentsMappedByTarget.values() )
                            {
                                os.mergeAll( agents );
                            }
                            GroupDeploymentLocation deploymentLocation = createDeploymentLocation( context, groupNode, lastLoadedLocation, data );
                            // Links the new chain into the cache. The callback still gets the
                            // newly built location, not updateLocation's return value.
                            updateLocation( deploymentLocation, groupNode);
                            callback.dataLoaded( deploymentLocation );
                        }

                        public void onException( Throwable e )
                        {
                            callback.error( e );
                        }
                    } );
            return true;
        }
        return false;
    }

    public boolean loadChildren(
            final TabContext context,
            final AgentDeploymentNode agentDeploymentNode,
            final AsynchronousCallback callback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            // The agent-aware overload makes an ungrouped agent resolve to the single ungrouped
            // location.
            final DeploymentLocation lastLoadedLocation =
                    getLastLoadedLocation( agentDeploymentNode.getAgent(), agentDeploymentNode );
            boolean targetLocationLoaded;
            if ( lastLoadedLocation == null )
            {
                targetLocationLoaded = false;
            }
            else
            {
                // Compared with the node's deployment target; an equal location is reused without
                // a server call.
                targetLocationLoaded = lastLoadedLocation.getUserObject().equals( agentDeploymentNode.getDeploymentTarget() );
            }

            if ( targetLocationLoaded )
            {
                callback.dataLoaded( lastLoadedLocation );
                return true;
            }
            else
            {
                getCurrentTransaction( context ).executeCall( siteMemento,
                        new AsynchronousCall()
                        {
                            public Object execute() throws Exception
                            {
                                return loadDeploymentData( context, lastLoadedLocation, agentDeploymentNode );
                            }

                            public void updateUI( Object result )
                            {
                                DeploymentData data = (DeploymentData)result;

                                for ( List<PolicyDeployment> deployments : data.deployments.values() )
                                {
                                    // Agent deployments are merged with the "policyVersion.policy"
                                    // path, unlike the group path, which merges them with no
                                    // paths.
                                    os.mergeAll( deployments, "policyVersion.policy" );
                                }

                                for ( List<Agent> agents : data.agentsMappedByTarget.values() )
                                {
                                    os.mergeAll( agents );
                                }
                                // The last loaded location is cast to GroupDeploymentLocation;
                                // null passes the cast and leads to a full walk to the top group.
                                AgentDeploymentLocation deploymentLocation = createDeploymentLocation(
                                        context,
                                        agentDeploymentNode,
                                        (GroupDeploymentLocation) lastLoadedLocation, data);
                                updateLocation( deploymentLocation, agentDeploymentNode);
                                callback.dataLoaded( deploymentLocation );
                            }

                            public void onException( Throwable e )
                            {
                                callback.error( e );
                            }
                        } );
                return true;
            }
        }
        return false;
    }

    private DeploymentData loadDeploymentData(
        TabContext context,
        DeploymentLocation lastLoadedLocation,
        DeploymentLocationNode currentNode) throws ServiceException
    {
        PolicyBroker broker = getPolicyBroker( context );

        DeploymentTarget lastLoadedTarget = lastLoadedLocation == null ? null : lastLoadedLocation.getDeploymentTarget();

        DeploymentData loadedData = new DeploymentData();
        // Stops at the last loaded target. Example: agent A under G2 under G1 with G1 loaded
        // fetches A and G2. Both get deployments and agents, only G2 also gets its repository, and
        // then G1 ends the loop. With nothing loaded, the walk ends when the parent is not a
        // location node.
        while ( currentNode != null && !currentNode.getDeploymentTarget().equals( lastLoadedTarget ) )
        {
            DeploymentTarget currentTarget = currentNode.getDeploymentTarget();
            loadedData.deployments.put(
                currentTarget,
                broker.getPolicyDeployments(getAgentVersionAndMode(), currentTarget) );
            // Each target's agents go through loadAgents, so they come back empty when the current
            // version and mode cannot receive deployments.
            loadedData.agentsMappedByTarget.put( currentTarget, loadAgents( context, broker, currentTarget ) );
            ManagedObject parent = ( ManagedObject ) currentNode.getParent();
            // Only group targets have a policy repository; agent targets get no entry in that map.
            if ( currentNode.getDeploymentTarget() instanceof Group )
            {
                PolicyRepository policyRepository = broker.getPolicyRepositoryAtGroup( ( Group ) currentNode.getDeploymentTarget() );
                loadedData.repositoriesMappedByTarget.put( currentTarget, policyRepository );
            }
            currentNode = ( DeploymentLocationNode ) ( parent instanceof DeploymentLocationNode ? parent : null );
        }

        return loadedData;
    }

    protected List<Agent> getCachedChildAgents( Group group )
    {
        List<Agent> childAgents = new ArrayList<Agent>();

        Collection<ReferenceProxy> allAgents = os.getAll( Agent.class );

        for ( Iterator<ReferenceProxy> it = allAgents.iterator(); it.hasNext(); )
        {
            // Each cached proxy is cast to Agent directly; an agent is kept when its policy group
            // id equals the group's id.
            Agent agent = ( Agent ) it.next();
            if ( group.getId().equals( agent.getPolicyGroupId() ) )
            {
                childAgents.add( agent );
            }
        }
        return childAgents;
    }

    public void pastePolicy(
            final TabContext context,
            final List<PolicyVersion> policyVersions,
            final PolicyRepository repository,
            final AsynchronousCallback callback )
    {
        // No authentication check is made here. The pasted policies are merged before the callback
        // receives them.
        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                PolicyBroker broker = getPolicyBroker( context );

                return broker.pastePolicyVersions( policyVersions, repository );
            }

            public void updateUI( Object result )
            {
                List<Policy> newPolicies = ( List<Policy> ) result;
                os.mergeAll( newPolicies );

                callback.dataLoaded( newPolicies );
            }

            public void onException( Throwable e )
            {
                callback.error( e );
            }
        } );
    }

    public void deriveNewPolicy(
            final TabContext context,
            final PolicyVersion originalVersion,
            final AsynchronousCallback callback,
            final String newName )
    {

        // The comment is built from the I18n resource on the calling thread, with the original
        // version as its argument.
        final String standardComment = I18n.getInstance().getI18n( "iss.document.deriveNew.comment",
                new Object[] { originalVersion });

        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                PolicyBroker broker = getPolicyBroker( context );

                return broker.derivePolicy( newName, standardComment, originalVersion );
            }

            public void updateUI( Object result )
            {
                Policy newPolicy = ( Policy ) result;

                // The callback gets the merged proxy, so callers share the cached instance.
                Policy policyProxy = ( Policy ) os.merge( newPolicy );

                callback.dataLoaded( policyProxy );
            }

            public void onException( Throwable e )
            {
                callback.error( e );
            }
        } );

    }

    public boolean doesPolicyExist( final TabContext context, final PolicyVersion versionToSave )
    {
        // Starts as true, so any failure, which is also shown to the user, reports the policy as
        // existing.
        boolean policyExists = true;

        try
        {
            PolicyBroker broker = getPolicyBroker( context );

            policyExists = broker.
                    doesPolicyExist( versionToSave.getPolicy().getName(), versionToSave.getPolicy() );
        }
        catch ( Exception e )
        {
            context.showError( e );
        }

        return policyExists;
    }

    public void writeNewVersion(
            final TabContext context,
            final Integer origPdsHash,
            final PolicyVersion versionToSave,
            final AsynchronousCallback callback,
            final boolean forceHeartbeat )
    {
        // Goes through the current transaction. The original data store hash and the heartbeat
        // flag go to the broker with the version.
        executeAsynchronousTx( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                trace.debug( "writing new policy version from: " + versionToSave );
                PolicyBroker broker = getPolicyBroker( context );

                return broker.savePolicyVersion( versionToSave, forceHeartbeat, origPdsHash );
            }

            public void updateUI( Object result )
            {
                PolicyVersion newVersion = ( PolicyVersion ) result;

                trace.debug( "merging new policy version: " + newVersion );
                // Merged with the policy's latest version and history paths, so the cached policy
                // reflects the new version.
                PolicyVersion newVersionProxy = ( PolicyVersion ) os.merge(
                        newVersion, "policy.latestVersion", "policy.history" );

                if ( callback != null )
                {
                    callback.dataLoaded( newVersionProxy );
                }
            }

            public void onException( Throwable e )
            {
                if ( callback != null )
                {
                    callback.error( e );
                }
                else
                {
                    context.showError( e );
                }
            }
        } );
    }

    public void writeNewPolicy( final TabContext context, final PolicyVersion versionToSave, final AsynchronousCallback asynchronousCallback )
    {
        executeAsynchronousTx( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                trace.debug( "writing new policy: " + versionToSave );
                PolicyBroker broker = getPolicyBroker( context );

                return broker.createPolicy( versionToSave.getPolicy() );
            }

            public void updateUI( Object result )
            {
                Policy policy = ( Policy ) result;

                trace.debug( "merging new policy: " + policy );
                os.merge( policy );

                if ( asynchronousCallback != null )
                {
                    // The callback gets the latest version of the returned policy, not a merged
                    // proxy.
                    asynchronousCallback.dataLoaded( policy.getLatestVersion() );
                }
            }

            public void onException( Throwable e )
            {
                if ( asynchronousCallback != null )
                {
                    asynchronousCallback.error( e );
                }
                else
                {
                    context.showError( e );
                }
            }
        } );
    }

    public void addObjectCacheListener( Class clazz, ObjectCacheListener listener )
    {
        os.addListener( clazz, listener );
    }

    public void removeObjectCacheListener( Class clazz, ObjectCacheListener listener )
    {
        os.removeListener( clazz, listener );
    }

    public void renamePolicy( final TabContext context, final Policy policy, final String newName )
    {
        executeAsynchronous(
                context,
                new AsynchronousCall()
                {
                    public Object execute() throws Exception
                    {
                        return getPolicyBroker( context ).renamePolicy( policy.getId(), newName );
                    }

                    public void updateUI( Object result )
                    {
                        Policy renamedPolicy = ( Policy ) result;
                        os.merge( renamedPolicy, "history" );
                    }

                    public void onException( Throwable e )
                    {
                        // A duplicate name gets its own dialog naming the document type and the
                        // wanted name; other errors go to the generic display.
                        if ( e instanceof DuplicatePolicyException )
                        {
                            PolicyUtils.showDuplicatePolicyError( context.getMainWindow(), policy.getDocumentType(), newName );
                        }
                        else
                        {
                            context.showError( e );
                        }
                    }
                } );
    }

    public void deletePolicyRepository( final TabContext context, final PolicyRepository policyRepository, final AsynchronousCallback asynchronousCallback )
    {
        executeAsynchronous(
                context,
                new AsynchronousCall()
                {
                    public Object execute() throws Exception
                    {
                        return getPolicyBroker( context ).deletePolicyRepository( policyRepository );
                    }

                    public void updateUI( Object result )
                    {
                        if ( asynchronousCallback != null )
                        {
                            asynchronousCallback.dataLoaded( result );
                        }
                    }

                    public void onException( Throwable e )
                    {
                        if ( asynchronousCallback != null )
                        {
                            asynchronousCallback.error( e );
                        }
                        else
                        {
                            context.showError( e );
                        }
                    }
                } );
    }

    public void deletePolicies( final TabContext context,
                                final List<Policy> policiesToDelete,
                                final boolean checkForHistory,
                                final AsynchronousCallback callback )
    {
        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                PolicyBroker broker = getPolicyBroker( context );
                broker.deletePolicy( policiesToDelete, checkForHistory );
                // Returns the list that was passed in. Nothing is removed from the object session
                // here; the caller receives the same list back.
                return policiesToDelete;
            }

            public void updateUI( Object result )
            {
                callback.dataLoaded( result );
            }

            public void onException( Throwable e )
            {
                callback.error( e );
            }
        } );

    }

    public void deletePolicyVersions( final TabContext context,
                                      final List<PolicyVersion> versionsToDelete,
                                      final boolean checkForHistory,
                                      final AsynchronousCallback callback )
    {

        // The policy is read from the first version on the calling thread. The list must be
        // non-empty, and every version in it should belong to this policy.
        final Policy policy = versionsToDelete.get( 0 ).getPolicy();

        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                PolicyBroker broker = getPolicyBroker( context );
                broker.deletePolicyVersion( versionsToDelete, checkForHistory );
                return versionsToDelete;
            }

            public void updateUI( Object result )
            {
                List<PolicyVersion> deletedVersions = ( List<PolicyVersion> ) result;
                // The versions are removed from the policy and an update is fired through its
                // ReferenceProxy, so the policy must be a cached proxy.
                policy.removeVersions( deletedVersions );
                ( ( ReferenceProxy ) policy ).fireReferenceUpdate();

                callback.dataLoaded( policy );
            }

            public void onException( Throwable e )
            {
                callback.error( e );
            }
        } );

    }

    public boolean isNameUnique( PolicyRepository policyRepository, String name, DocumentTypeMemento type )
    {
        Collection<ReferenceProxy> policies = os.getAll( Policy.class );

        Iterator<ReferenceProxy> iterator = policies.iterator();
        while ( iterator.hasNext() )
        {
            Policy policy = ( Policy ) iterator.next();
            // Compares the trimmed candidate name without case, within the same document type and
            // repository. Example: "Alpha " clashes with a cached "alpha". Only cached policies
            // are checked.
            if ( policy.getDocumentTypeMemento().equals( type )
                    && policy.getName().equalsIgnoreCase( name.trim() )
                    && policy.getPolicyRepository().equals( policyRepository ) )
            {
                return false;
            }
        }

        return true;
    }

    public void deploy(
            final TabContext context,
            final DeploymentJob job,
            final AsynchronousCallback asynchronousCallback
    )
    {
        executeAsynchronous( context,
                             new AsynchronousCall()
                             {
                                 public Object execute() throws Exception
                                 {
                                     PolicyBroker broker = getPolicyBroker( context );
                                     return broker.deploy( job );
                                 }

                                 public void updateUI( Object result )
                                 {
                                     // A null result means no job was returned, and a confirmation
                                     // dialog is shown. A job result is merged only when a
                                     // callback is given.
                                     if ( result != null )
                                     {
                                         if ( asynchronousCallback != null )
                                         {
                                             DeploymentJob job = ( DeploymentJob ) result;
                                             os.mergeAll( job.getPolicyVersions() );
                                             asynchronousCallback.dataLoaded(
                                                     result );
                                         }
                                     }
                                     else
                                     {
                                         JOptionPaneMultiLine.showMessageDialog( context.getMainWindow(),
                                                                                 I18n.getInstance().getI18n( "PolicyDeploymentDialog.confirmation" ),
                                                                                 I18n.getInstance().getI18n( "PolicyDeploymentDialog.confirmation.title" ),
                                                                                 JOptionPane.INFORMATION_MESSAGE );
                                     }
                                 }

                                 public void onException( Throwable e )
                                 {
                                     context.showError( e );
                                 }
                             } );
    }

    public PolicySession getPolicySession()
    {
        return policySession;
    }

    public void loadSandboxAgents( TabContext context )
    {
        // Same as the two-argument form with no callback; its result is discarded.
        loadSandboxAgents( context, null );
    }

    public boolean loadSandboxAgents( final TabContext context, final AsynchronousCallback callback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous(
                    context,
                    new AsynchronousCall()
                    {
                        public Object execute() throws Exception
                        {
                            AgentVersionAndMode agentVersionAndMode = getAgentVersionAndMode();
                            // With no sensor type selected, an empty list is returned without
                            // calling the broker.
                            if ( agentVersionAndMode == null )
                            {
                                return new ArrayList<Agent> ( 0 );
                            }
                            return getPolicyBroker( context ).loadSandboxAgents( agentVersionAndMode );
                        }

                        public void updateUI( Object result )
                        {
                            List<Agent> loadedAgents = ( List<Agent> ) result;

                            os.mergeAll( loadedAgents );

                            if ( callback != null )
                            {
                                callback.dataLoaded( loadedAgents );
                            }
                        }

                        public void onException( Throwable e )
                        {
                            context.showError( e );
                        }
                    } );
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean loadAgentPolicies(
            final Agent agent,
            final TabContext context,
            final AsynchronousCallback callback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous(
                    context,
                    new AsynchronousCall()
                    {
                        public Object execute() throws Exception
                        {
                            return getPolicyBroker( context ).loadAgentPolicies( agent );
                        }

                        public void updateUI( Object result )
                        {
                            Agent serverAgent = (Agent)result;

                            // Merged along the agent's repository, policies and latest-version
                            // path; the callback gets the merged agent.
                            serverAgent = (Agent)os.merge( serverAgent, "agentRepository.policies.latestVersion" );

                            if ( callback != null )
                            {
                                callback.dataLoaded( serverAgent );
                            }
                        }

                        public void onException( Throwable e )
                        {
                            context.showError( e );
                        }
                    } );
            return true;
        }
        else
        {
            return false;
        }
    }

    public AgentVersionAndMode getAgentVersionAndMode()
    {
        SensorMode mode = getCurrentMode();
        // The "all" mode is turned into no mode, so the broker query is not limited to one mode.
        if ( mode instanceof AllSensorMode )
        {
            mode = null;
        }

        if ( currentSensorType == null )
        {
            return null;
        }

        // Example: type S, version "2", AllSensorMode gives (S, "2", null). Version may be null
        // here, because only the sensor type is required.
        return new AgentVersionAndMode(
                getCurrentSensorType(),
                getCurrentVersion(),
                mode == null ? null : mode.getModeKey() );
    }

    public void migrateAgent( final TabContext context,
                              final Agent agent,
                              final List<PolicyVersion> newPolicyVersions,
                              final Set<PolicyVersion> globalobjects )
    {
        executeAsynchronous(
                context,
                new AsynchronousCall()
                {
                    public Object execute() throws Exception
                    {
                        return getPolicyBroker( context ).migrateAgent( agent, newPolicyVersions, globalobjects );
                    }

                    public void updateUI( Object result )
                    {
                        List<Policy> newPolicies = ( List<Policy> ) result;

                        // The passed agent is marked as no longer a sandbox agent and an update is
                        // fired, so it must be a cached proxy.
                        agent.setSandbox( false );
                        ( ( ReferenceProxy ) agent ).fireReferenceUpdate();

                        // The migrated policies are merged with their latest versions.
                        os.mergeAll( newPolicies, "latestVersion" );
                    }

                    public void onException( Throwable e )
                    {
                        if ( e instanceof DuplicatePolicyException )
                        {
                            DuplicatePolicyException de = ( DuplicatePolicyException ) e;
                            // Duplicate-name failures resolve the document type from the
                            // exception's memento for the dialog.
                            PolicyUtils.showDuplicatePolicyError(
                                    context.getMainWindow(),
                                    getResolver( context ).getDocumentType( de.getDocTypeMemento() ), de.getPolicyName() );
                        }
                        else
                        {
                            context.showError( e );
                        }
                    }
                } );
    }

    protected PolicyBroker getPolicyBroker( TabContext context, BlockableWindow window ) throws RemoteSiteException
    {
        if ( window == null )
        {
            // With no window given, the context's blockable window is used for the remote lookup.
            window = context.getBlockableWindow();
        }
        return ( PolicyBroker ) context.getAppBusinessModel().getRemoteObject(
                PolicyBroker.class, window, siteMemento );
    }

    protected PolicyBroker getPolicyBroker( TabContext context ) throws RemoteSiteException
    {
        return getPolicyBroker( context, null );
    }

    public void doAgentHeartbeat(
            final Agent agent,
            final TabContext context,
            final AsynchronousCallback asynchronousCallback )
    {
        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                // Asks the broker for the agent's migrate data and passes it to the callback
                // unmerged.
                return getPolicyBroker( context ).getMigrateAgentData( agent );
            }

            public void updateUI( Object result )
            {
                asynchronousCallback.dataLoaded( result );
            }

            public void onException( Throwable e )
            {
                asynchronousCallback.error( e );
            }
        } );
    }

    public void loadDependentPolicies(
            final TabContext context,
            final Policy primaryPolicy,
            final AsynchronousCallback asynchronousCallback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    return getPolicyBroker( context ).loadDependentPolicies( primaryPolicy );
                }

                public void updateUI( Object result )
                {
                    if ( asynchronousCallback != null )
                    {
                        asynchronousCallback.dataLoaded( result );
                    }
                }

                public void onException( Throwable e )
                {
                    context.showError( e );
                }
            } );
        }
    }

    public void update( TabContext context, List<PolicyDeployment> deployments, Map<PolicyDeployment, Integer> origPdsHashCodes )
    {
        for ( PolicyDeployment deployment : deployments )
        {
            // Deployments whose document type is unknown to this site's role cache are skipped
            // entirely.
            if ( getResolver( context ).getDocumentType(
                    deployment.getPolicyVersion().getDocumentTypeMemento() ) != null )
            {
                boolean isGlobalObject = deployment.getPolicyVersion().getPolicy().isGlobalObject();

                PolicyDeployment mergedDeployment;
                if ( isGlobalObject )
                {
                    // For a global object, the deployed version is set as its policy's latest
                    // version first, so the merge below carries it through the latestVersion path.
                    deployment.getPolicyVersion().getPolicy().setLatestVersion(
                            deployment.getPolicyVersion() );

                    mergedDeployment = ( PolicyDeployment ) os.merge(
                            deployment,
                            "policyVersion.policy.policyRepository",
                            "policyVersion.policy.latestVersion" );
                }
                else
                {
                    mergedDeployment = ( PolicyDeployment ) os.merge(
                            deployment,
                            "policyVersion.policy.policyRepository" );
                }

                if ( isGlobalObject )
                {
                    try
                    {
                        // The originating data store hash is looked up with the merged deployment
                        // as key. When no entry matches, null is passed and the refresh is not
                        // treated as a direct edit.
                        refreshGlobalPanel(
                                context, origPdsHashCodes.get( mergedDeployment ), mergedDeployment.getPolicyVersion(), false );
                    }
                    catch ( ResourceLoadingException e )
                    {
                        context.showError( e );
                    }
                }
            }
        }
    }

    public void updateOnRemoval( List<PolicyDeployment> deployments )
    {
        // Removes the deployments from the object session only; location caches are not changed.
        getObjectSession().removeAll( deployments );
    }

    public void update( TabContext context, PolicyVersion policyVersion )
    {
        // Only versions whose document type the site knows are merged.
        if ( getResolver( context ).getDocumentType( policyVersion.getDocumentTypeMemento() ) != null )
        {
            os.merge( policyVersion, "policy.latestVersion", "policy.history" );
        }
    }

    public void cancelDeploymentJobs( final TabContext context,
                                      final List<DeploymentJob> jobs, final AsynchronousCallback asynchronousCallback )
    {
        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                PolicyBroker broker = getPolicyBroker( context );
                return broker.cancelDeploymentJobs( jobs );
            }

            public void updateUI( Object result )
            {
                // The callback is optional here, while errors always go to the context.
                if ( asynchronousCallback != null )
                {
                    asynchronousCallback.dataLoaded( result );
                }
            }

            public void onException( Throwable e )
            {
                context.showError( e );
            }
        } );
    }


    public void reloadDeploymentJob( final TabContext context,
                                     final DeploymentJob job, final AsynchronousCallback asynchronousCallback )
    {
        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                PolicyBroker broker = getPolicyBroker( context );
                return broker.refresh( job );
            }

            public void updateUI( Object result )
            {
                // The callback is required; the refreshed job is passed on without merging.
                asynchronousCallback.dataLoaded( result );
            }

            public void onException( Throwable e )
            {
                asynchronousCallback.error( e );
            }
        } );
    }

    public void findUsages( final TabContext context, final PolicyVersion version, final AsynchronousCallback callback )
    {
        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                PolicyBroker broker = getPolicyBroker( context );
                // The usages are passed to the callback as returned, without merging.
                return broker.findUsages( version );
            }

            public void updateUI( Object result )
            {
                callback.dataLoaded( result );
            }

            public void onException( Throwable e )
            {
                callback.error( e );
            }
        } );
    }

    public void loadGlobalObjects(
            TabContext context, PolicyRepository repository, AsynchronousCallback callback )
    {
        // The existing comment covers the early return; the callback is never called in that case.
        if ( getAgentVersionAndMode() == null )
        {
            // don't load any global objects without a selected agent type
            return;
        }

        loadPolicies(
                context,
                getAgentVersionAndMode().getDocumentTypes( getResolver( context ), UsageScope.REPOSITORY, UsageScope.SITE ),
                repository, callback );
    }

    /**
     * Load policies of the given document types from a repository.
     */
    public void loadPolicies(
            final TabContext context,
            final List<DocumentType> documentTypes,
            final PolicyRepository policyRepository,
            final AsynchronousCallback callback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    // Uses the list-of-types broker query with its flag set to false; the result
                    // is merged with latest versions.
                    return getPolicyBroker( context ).getPolicies( documentTypes, policyRepository, false );
                }

                public void updateUI( Object result )
                {
                    os.mergeAll( ( List ) result, "latestVersion" );

                    if ( callback != null )
                    {
                        callback.dataLoaded( result );
                    }
                }

                public void onException( Throwable e )
                {
                    context.showError( e );
                }
            } );
        }
    }


    public void loadBinaryData( final TabContext context, final PolicyVersion policyVersion, final AsynchronousCallback callback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    return getPolicyBroker( context ).loadBinaryData( policyVersion );
                }

                public void updateUI( Object result )
                {
                    // The callback receives the merged result rather than the raw version from the
                    // broker.
                    result = os.merge( result );

                    if ( callback != null )
                    {
                        callback.dataLoaded( result );
                    }
                }

                public void onException( Throwable e )
                {
                    context.showError( e );
                }
            } );
        }
    }

    public void loadBinaryData( final TabContext context, final List<PolicyVersion> policyVersions, final AsynchronousCallback callback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    return getPolicyBroker( context ).loadBinaryData( policyVersions );
                }

                public void updateUI( Object result )
                {
                    // Each returned version is merged before the callback receives the list.
                    os.mergeAll( ( List ) result );

                    if ( callback != null )
                    {
                        callback.dataLoaded( result );
                    }
                }

                public void onException( Throwable e )
                {
                    context.showError( e );
                }
            } );
        }
    }

    public Collection<CpePanel> getDirtyGlobalPanels()
    {
        Collection<CpePanel> dirtyGlobalPanels = new ArrayList<CpePanel>();

        // Collects the cached panels whose policy is dirty; the cache itself is not changed.
        for ( CpePanel cpePanel : globalPanelCache.values() )
        {
            if ( cpePanel.isPolicyDirty() )
            {
                dirtyGlobalPanels.add( cpePanel );
            }
        }

        return dirtyGlobalPanels;
    }

    public CpePanel getCachedGlobalPanel( PolicyKey key )
    {
        return globalPanelCache.get( key );
    }

    /**
     * Gets the global panel for the data store's policy from the cache, or
     * creates and caches it if needed.
     */
    public CpePanel getGlobalPanel( final TabContext context, final PolicyVersionPolicyDataStore policyDataStore, CpePanelProgressTracker tracker, Map<String, Object> supportObjects, boolean readOnly )
          throws ResourceLoadingException
    {
          PolicyVersion lastSavedVersion = policyDataStore.getLastSavedVersion();
          // The key is taken from the data store's last saved version, so that version must have a
          // policy.
          PolicyKey key = lastSavedVersion.getPolicy().getKey();

        CpePanel panel = getCachedGlobalPanel( key );
        if ( panel == null )
        {
            panel = new CpePanel(
                    getResourceLoader( context, policyDataStore, readOnly, supportObjects ), tracker );
            // Once cached, later calls return this panel whatever tracker, support objects or
            // read-only flag they pass.
            globalPanelCache.put( key, panel );
        }
        return panel;
    }

	/**
	 * Gets the global panel from the cache or creates it if needed, without
	 * support objects.
	 * @return our global panel
	 * @throws ResourceLoadingException
	 */
	public CpePanel getGlobalPanel(
			final TabContext context,
			final Policy globalObject,
			CpePanelProgressTracker tracker,
			byte[] initialContent,
			boolean readOnly )
		throws ResourceLoadingException
	{
		// Passes no support objects; otherwise identical to the six-argument form.
		return getGlobalPanel( context, globalObject, tracker, Collections.EMPTY_MAP, initialContent, readOnly );
	}

    /**
     * Gets the CpePanel from the cache or creates it if needed.
     *
     * @throws net.talvomex.cpe.schema.ResourceLoadingException
     *
     */
    public CpePanel getGlobalPanel(
            final TabContext context,
            final Policy globalObject,
            CpePanelProgressTracker tracker,
            Map<String, Object> supportObjects,
            byte[] initialContent,
            boolean readOnly )
            throws ResourceLoadingException
    {
        PolicyKey key = globalObject.getKey();

        CpePanel panel = getCachedGlobalPanel( key );
        if ( panel == null )
        {
            // A new panel gets its own data store built from the policy's latest version and the
            // given initial content.
            panel = new CpePanel(
                    getResourceLoader( context, globalObject, readOnly, supportObjects, initialContent ), tracker );
            globalPanelCache.put( key, panel );
        }
        return panel;
    }

    public CpePanel getGlobalPanel( final TabContext context,
                                    final PolicyKey key,
                                    CpePanelProgressTracker tracker,
                                    StartupParameters parameters,
                                    boolean readOnly
                                  )
            throws ServiceException, ResourceLoadingException
    {
        CpePanel panel = getCachedGlobalPanel( key );
        if ( panel == null )
        {
            // Only document types in repository or site scope are global objects. Other types, or
            // a server with no object, return null.
            if ( isGlobalObject( context, key.getDocTypeMemento() ) )
            {
                PolicyBroker broker = getPolicyBroker( context );

                Policy globalObject = getGlobalObject( broker, key.getDocTypeMemento(), key.getPolicyRepository() );
                if ( globalObject != null )
                {
                    // The global object is fetched and merged first, then built with no initial
                    // content.
                    panel = getGlobalPanel(
                            context,
                            globalObject,
                            tracker,
                            null /* initial content */,
                            readOnly );
                }
            }
        }

        return panel;
    }

    private boolean isGlobalObject( TabContext context, DocumentTypeMemento docTypeMemento )
    {
        DocumentType docType = getResolver( context ).getDocumentType( docTypeMemento );
        // An unresolved type counts as not global.
        return docType != null && docType.isInUsageScope( UsageScope.REPOSITORY, UsageScope.SITE );
    }

    protected Policy getGlobalObject( PolicyBroker broker, DocumentTypeMemento typeMemento, PolicyRepository policyRepository ) throws ServiceException
    {
        Policy globalObject = broker.getGlobalObject( typeMemento, policyRepository );
        if ( globalObject != null )
        {
            // Returns the merged proxy so the panel and cache share one instance; null when the
            // server has none.
            return ( Policy ) os.merge( globalObject, "latestVersion" );
        }
        return null;
    }

    private AbstractResourceLoader getResourceLoader(
            final TabContext context, final Policy globalObject, boolean isReadOnly, Map<String, Object> supportObjects,
            byte[] initialContent )
            throws ResourceLoadingException
    {
        // Startup parameters come from the document type's CPE parameters and the read-only flag.
        StartupParameters startUpArgs =
                AbstractEditPolicyContentController.getCpeCommandLineParams(
                        context, globalObject.getDocumentType().getCpeParams(), isReadOnly );

        // A new data store wraps the latest version and any initial content; the support store
        // uses the policy's repository.
        PolicyDataStore pds = new PolicyVersionPolicyDataStore( context, this, globalObject.getLatestVersion(), initialContent );

        SchemaDataStore sds = new FileSchemaDataStore( startUpArgs );

        SupportDocumentDataStore sdds = new PolicyVersionSupportDocumentDataStore(
                this, context,
                globalObject, Collections.EMPTY_MAP,
                globalObject.getPolicyRepository() );

        ResourceLoader loader = new ResourceLoader( pds, sds, sdds, startUpArgs );
        loader.setHelpURLGenerator( new CPEHelpURLGenerator( context.getWindowContext() ) );

        // The caller's support objects are registered first, then "managementContext" is
        // registered after them.
        for ( String name : supportObjects.keySet() )
        {
            loader.getPluginContext().registerSupportObject( name, supportObjects.get( name ) );
        }

        loader.getPluginContext().registerSupportObject( "managementContext", new SPManagementContext( this, context ) );
        loader.setHelpURLGenerator( new CPEHelpURLGenerator( context.getWindowContext() ) );

        return loader;
    }

    private AbstractResourceLoader getResourceLoader(
            final TabContext context,
            final PolicyVersionPolicyDataStore policyDataStore,
            boolean isReadOnly,
            Map<String, Object> supportObjects )
            throws ResourceLoadingException
    {
        // Reuses the caller's data store instead of building one. Schema and support stores come
        // from its last saved version.
        PolicyVersion lastSavedVersion = policyDataStore.getLastSavedVersion();

        StartupParameters startUpArgs =
                AbstractEditPolicyContentController.getCpeCommandLineParams(
                        context, lastSavedVersion.getDocumentType().getCpeParams(), isReadOnly );

        SchemaDataStore sds = new FileSchemaDataStore( startUpArgs );

        SupportDocumentDataStore sdds = new PolicyVersionSupportDocumentDataStore(
                this, context,
                lastSavedVersion.getPolicy(), Collections.EMPTY_MAP,
                lastSavedVersion.getPolicyRepository() );

        ResourceLoader loader = new ResourceLoader( policyDataStore, sds, sdds, startUpArgs );
        loader.setHelpURLGenerator( new CPEHelpURLGenerator( context.getWindowContext() ) );

        for ( String name : supportObjects.keySet() )
        {
            loader.getPluginContext().registerSupportObject( name, supportObjects.get( name ) );
        }

        loader.getPluginContext().registerSupportObject( "managementContext", new SPManagementContext( this, context ) );

        return loader;
    }

    public void createNewPolicyRepository( final TabContext context, final Group group, final AsynchronousCallback callback )
    {
        // No authentication check; with a null callback, both the result and any error reach
        // nobody.
        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                return getPolicyBroker( context ).createNewPolicyRepository( group );
            }

            public void updateUI( Object result )
            {
                if ( callback != null )
                {
                    callback.dataLoaded( result );
                }
            }

            public void onException( Throwable e )
            {
                if ( callback != null )
                {
                    callback.error( e );
                }
            }
        } );
    }

    public void getPolicyRepositoryUsedBy(
            final TabContext context,
            final DeploymentTarget target,
            final AsynchronousCallback asynchronousCallback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    // Passes true with the target; the result goes to the callback without
                    // merging.
                    return getPolicyBroker( context ).getPolicyRepositoryUsedBy( target, true );
                }

                public void updateUI( Object result )
                {
                    asynchronousCallback.dataLoaded( result );
                }

                public void onException( Throwable e )
                {
                    asynchronousCallback.error( e );
                }
            } );
        }
    }

    public void getRepositoryMergeData( final TabContext context,
                                        final PolicyRepository parentRepository,
                                        final PolicyRepository childRepository,
                                        final AsynchronousCallback asynchronousCallback )
    {
        if ( context.isAuthenticated( siteMemento ) )
        {
            executeAsynchronous( context, new AsynchronousCall()
            {
                public Object execute() throws Exception
                {
                    // Fetches the global objects of both repositories for a merge; the result is
                    // passed on as returned.
                    return getPolicyBroker( context ).getRepositoryGlobalObjects( parentRepository, childRepository );
                }

                public void updateUI( Object result )
                {
                    asynchronousCallback.dataLoaded( result );
                }

                public void onException( Throwable e )
                {
                    asynchronousCallback.error( e );
                }
            } );
        }
    }
    public PolicyRepository getCachedDefaultPolicyRepository()
    {
        return defaultPolicyRepository;
    }
    /**
     * Filters cached policies by repository equality, using the proxies' references rather than
     * casting the proxies.
     */
    public List<Policy> getCachedPolicies(PolicyRepository repository)
    {
        List<Policy> policies = new ArrayList<Policy>();
        Collection<ReferenceProxy> proxies = os.getAll( Policy.class );
        for ( ReferenceProxy proxy : proxies )
        {
            Policy policy = (Policy) proxy.getReference();
            if ( policy.getPolicyRepository().equals( repository ))
            {
                policies.add( policy );
            }
        }
        return policies;
    }

    public void setCachedDefaultPolicyRepository( PolicyRepository policyRepository )
    {
        defaultPolicyRepository = policyRepository;
    }


    public void getRepositoriesAndGroups(
            final TabContext context,
            final AsynchronousCallback asynchronousCallback )
    {

        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                // Makes two broker calls in one execute and pairs all repositories with the result
                // of getChildGroups(null).
                return new Pair<List, List>(
                		getPolicyBroker( context ).getAllRepositories(),
                		getPolicyBroker( context ).getChildGroups( null ) );
            }

            public void updateUI( Object result )
            {
                asynchronousCallback.dataLoaded( result );
            }

            public void onException( Throwable e )
            {
                asynchronousCallback.error( e );
            }
        } );

    }


    /**
     * Returns true if two different selected versions belong to policies with
     * the same document type namespace.
     */
	public boolean duplicateTypesSelected( List<PolicyVersion> selectedVersions )
	{
        // Compares every ordered pair, skipping a version against itself by reference. Example:
        // two different versions whose policies share a namespace return true; a list holding the
        // same version twice does not.
        for ( PolicyVersion policyVersion : selectedVersions )
		{
			for ( PolicyVersion nextVersion : selectedVersions )
			{
				if ( policyVersion != nextVersion
					 &&
					 (
						policyVersion.
							getPolicy().
								getDocumentTypeMemento().
									getNamespace().
										equals(
											nextVersion.getPolicy().getDocumentTypeMemento().getNamespace() ) ) )
				{
					return true;
				}
			}
		}
		return false;
	}

	public void mergeRepositories( final TabContext context,
								   final PolicyRepository parentRepository,
								   final PolicyRepository childRepository,
								   final Set<PolicyVersion> newGlobalObjects,
								   final PolicyTransformer transformer,
								   final String commentFormat,
								   final AsynchronousCallback callback ) throws ServiceException
	{
		// The broker merges the child repository into the parent with the new global objects,
		// transformer and comment format. Errors are shown, not sent to the callback.
		executeAsynchronous(
				context,
				new AsynchronousCall()
					{
						public Object execute() throws Exception
						{
							return getPolicyBroker( context ).mergeRepositories(
									parentRepository, childRepository, newGlobalObjects, transformer, commentFormat );
						}

						public void updateUI( Object result )
						{
							callback.dataLoaded( result );
						}

						public void onException( Throwable e )
						{
							context.showError( e );
						}
					});
	}

	private Group getParentGroup( GroupNode groupNode )
	{
	    ManagedObject parent = (ManagedObject)groupNode.getParent();
	    // Returns the parent node's group only when the parent is a group node; otherwise null.
	    if ( parent != null && parent.isGroup() )
	    {
	    	return ( (GroupNode)parent ).getGroup();
	    }
	    else
	    {
	        return null;
	    }
	}

	private Group getAncestorGroup( GroupNode groupNode, Group group )
	{
	    // Starts at the node itself, then climbs while nodes are groups. Example: for G3 under G2
	    // under G1, asking for G1 returns G1, and asking for an unrelated group returns null.
	    for ( ManagedObject currentNode = groupNode;
	            currentNode != null && currentNode.isGroup();
	                currentNode = (ManagedObject)currentNode.getParent() )
	    {
	        if ( ( ( GroupNode ) currentNode).getGroup().equals( group ) )
	        {
	            return group;
	        }
	    }
	    return null;
	}

	public void executeAsynchronous( TabContext context, AsynchronousCall call )
    {
        // Hands the call to the context with this site, outside any transaction.
        context.executeAsynchronous( siteMemento, call );
    }

    public void executeAsynchronousTx( TabContext context, AsynchronousCall call )
    {
        // Hands the call to the PolicySession's current transaction with this site.
        getCurrentTransaction( context ).executeCall( siteMemento, call );
    }

    public void agentsHeartbeatIn( TabContext context, PolicyVersion policyVersion )
	{
        Collection<Agent> affectedAgents = new HashSet<Agent>();
        // The document type is taken from the site's role cache; a type it does not know would
        // fail here.
        DocumentType docType = context.getAppBusinessModel()
				.getRoleCache( getSiteMemento() )
				.getDocumentType( policyVersion.getDocumentTypeMemento() );

        if ( docType.shouldRefreshAgents() )
        {
            // Affected agents are found from the repository owner. The empty set being filled is
            // passed as the agents to ignore.
            affectedAgents.addAll( getAffectedAgents(
                context, docType.getTypeMemento(), policyVersion.getPolicyRepository().getOwner(), affectedAgents ) );
            forceHeartbeatAgents( context, affectedAgents );
        }
	}

	/**
	 * Shows the ServiceException and returns null on failure.
	 */
	public Collection<Agent> getAffectedAgents(
			TabContext context, DocumentTypeMemento docTypeMemento, DeploymentTarget target, Collection<Agent> agentsToIgnore )
	{
		PolicyBroker broker;
		try
		{
			broker = getPolicyBroker( context );
			return broker.getAffectedAgents( docTypeMemento, target, agentsToIgnore );
		}
        catch ( ServiceException e )
		{
			context.showError( e );
			return null;
		}
	}

	public void forceHeartbeatAgents(
			TabContext context, Collection<Agent> agents )
	{
		PolicyBroker broker;
		try
		{
			// An empty collection causes no broker lookup or call.
			if ( agents.size() > 0 )
			{
				broker = getPolicyBroker( context );
				broker.forceHeartbeatAgents( agents );
			}
		}
        catch ( ServiceException e )
		{
			context.showError( e );
		}
	}

	public boolean shouldAgentsHeartbeatIn( TabContext context )
	{
		// ask the user whether the agents should be forced to update
		String title = I18n.getInstance().getI18n( "iss.document.forceUpdateTitle" );
		String message = I18n.getInstance().getI18n( "iss.document.forceUpdateMessage", new Object [] { context.getCurrentSite().getSite() } );
		int forceHeartbeat = JOptionPaneMultiLine.showConfirmDialog(
				context.getMainWindow(),
				message,
				title, JOptionPane.YES_NO_OPTION );

		// Only an explicit Yes returns true; No or closing the dialog gives false.
		return forceHeartbeat == JOptionPane.YES_OPTION;
	}

    public void refreshGlobalPanel(
			TabContext context, PolicyDataStore pds, boolean readOnly )
		throws ResourceLoadingException
	{
		PolicyVersionPolicyDataStore policyDataStore = (PolicyVersionPolicyDataStore)pds;
		// Removing and disposing the old panel first makes getGlobalPanel build a new one instead
		// of returning the cached panel.
		removeGlobalPanel( policyDataStore.getLastSavedVersion().getPolicy() );

		// add the new panel to the cache so other listeners can easily get at it
		getGlobalPanel(
				context, policyDataStore, new NullCpePanelProgressTracker(), Collections.EMPTY_MAP, readOnly );
		// notify plugins that the document has changed
		notifyPluginsOfDocumentChange(
				policyDataStore.getLastSavedVersion().getDocumentType().getTypeMemento(),
				policyDataStore.getLastSavedVersion().getPolicyRepository() );
	}

    public void refreshGlobalPanel(
			TabContext context, Integer origPdsHash, PolicyVersion globalObjectVersion, boolean readOnly )
		throws ResourceLoadingException
	{
    	// Removed up front. If nothing was cached, there is no panel to refresh and nothing else
    	// happens.
    	CpePanel oldPanel = globalPanelCache.remove( globalObjectVersion.getPolicy().getKey() );
    	if ( oldPanel != null )
    	{
    		// The save came from this very panel's data store, so the panel already shows the new
    		// content; it is put back unchanged.
    		if (isDirectEditOfGlobalPanel(origPdsHash, oldPanel))
    		{
    			globalPanelCache.put(globalObjectVersion.getPolicy().getKey(), oldPanel);
    			return;
    		}

        	List<PluginContext> otherContexts = pluginContextMap.get( new DocumentTypeMementoDescriptor(
					globalObjectVersion.getDocumentTypeMemento(),
                    globalObjectVersion.getPolicyRepository() ) );

			// A reload is started only for saves with no originating panel hash and only when
			// ordinary contexts are listening.
			if ( otherContexts != null && !otherContexts.isEmpty() && origPdsHash == null )
        	{
        		reloadGlobalObjectPanel( context, globalObjectVersion, oldPanel, readOnly );
        	}

        	List<PluginContext> directEditContexts = pluginContextMap.get(
        			createDirectEditDescriptor( globalObjectVersion ) );

			// The old panel's data store is a PolicyVersionPolicyDataStore, so its last saved
			// version can be compared with the new one.
			PolicyVersionPolicyDataStore pds = ( PolicyVersionPolicyDataStore ) oldPanel.getPolicyDataStore();
			if ( directEditContexts != null && !directEditContexts.isEmpty()
					&&
	    		 !pds.getLastSavedVersion().equals( globalObjectVersion ) )
	    	{
	    		// The list is copied because removePluginContext changes the same list while it is
	    		// being walked.
	    		for ( PluginContext pluginContext : new ArrayList<PluginContext>( directEditContexts ) )
	        	{
	    			removePluginContext( pluginContext );
	        	}
	    	}
	    	else if ( otherContexts == null || otherContexts.isEmpty() )
	    	{
	    		// With no ordinary listeners and no direct-edit removal, the old panel is disposed
	    		// at once.
	    		oldPanel.dispose();
	    	}
    	}
	}

	public boolean isDirectEditOfGlobalPanel( Integer originatingPanelHashCode, CpePanel oldPanel )
	{
		// True only when both values exist and the old panel's data store hash equals the hash of
		// the data store the save came from.
		return oldPanel != null
			   &&
			   originatingPanelHashCode != null
			   &&
			   oldPanel.getPolicyDataStore().hashCode() == originatingPanelHashCode;
	}

	private void reloadGlobalObjectPanel(
			final TabContext context, PolicyVersion globalObjectVersion, final CpePanel oldPanel, final boolean readOnly )
		throws ResourceLoadingException
	{
        loadBinaryData(
        		context,
        		globalObjectVersion,
        		new TabContextAsynchronousCallback( context )
        		{
					public void dataLoaded( Object data )
					{
						PolicyVersion version = ( PolicyVersion )data;
						try
						{
							// The old entry has already been removed from the cache, so this
							// builds and caches a new panel from the loaded version.
							getGlobalPanel(
									context,
									version.getPolicy(),
									new NullCpePanelProgressTracker(),
									Collections.EMPTY_MAP,
									null,
									readOnly );

							notifyPluginsOfDocumentChange(
									version.getDocumentType().getTypeMemento(),
									version.getPolicyRepository() );
						}
						catch ( Exception e )
						{
							// Errors while building the panel or notifying go to the callback's
							// error handling.
							error( e );
						}
						// The old panel is disposed after the attempt, even if building the new
						// one failed.
						oldPanel.dispose();
					}
		        });
	}

    public void setGlobalPanel( Policy policy, CpePanel cpePanel )
    {
        DocumentType panelDocType = null;
        // A null panel skips the type check, so it is stored as a null value, which
        // getCachedGlobalPanel reports like a missing entry.
        if ( cpePanel != null )
        {
        	PolicyVersionPolicyDataStore pds = ( PolicyVersionPolicyDataStore ) cpePanel.getPolicyDataStore();
            panelDocType = pds.getLastSavedVersion().getDocumentType();
        }
    	// A panel whose document type differs from the policy's is ignored, with no error and no
    	// notification.
    	if ( panelDocType == null || panelDocType.equals( policy.getDocumentType() ) )
    	{
    		globalPanelCache.put( policy.getKey(), cpePanel );

    		notifyPluginsOfDocumentChange(
    				policy.getDocumentTypeMemento(),
    				policy.getPolicyRepository() );
    	}
    }

    public DocumentTypeResolver getResolver(TabContext context)
	{
		// The site's role cache is cast to the resolver, so it must implement
		// DocumentTypeResolver.
		return (DocumentTypeResolver) context.getAppBusinessModel().getRoleCache( siteMemento );
	}

	public void loadLatestVersion( final TabContext context, final Policy policy, final AsynchronousCallback callback )
	{
		executeAsynchronous( context, new AsynchronousCall()
		{
			public Object execute() throws Exception
			{
				return getPolicyBroker( context ).loadLatestVersion( policy );
			}

			public void updateUI( Object result )
			{
				os.merge( result, "latestVersion" );
				if ( callback != null )
				{
					callback.dataLoaded( result );
				}
			}

			public void onException( Throwable e )
			{
				// Errors reach both the callback, if present, and the context display.
				if ( callback != null ) callback.error( e );
				context.showError( e );
			}
		});
	}

	public long getPolicyCount( DocumentType documentType, TabContext context) {
		// Stays -1 when the broker lookup or count throws anything, so callers can tell failure
		// from zero.
		long count = -1;
		try {
			count = getPolicyBroker( context ).getPolicyCount( documentType );
		} catch (Throwable t) {
			// count stays -1 on failure
		}
		return count;
	}

	public void getPolicies(final DocumentType documentType, final TabContext context, final AsynchronousCallback callback) {
		executeAsynchronous( context, new AsynchronousCall()
		{
			public Object execute() throws Exception
			{

				return getPolicyBroker( context ).getAllPolicies( documentType );
			}

			public void updateUI( Object result )
			{
				// The returned policies are merged with their latest versions before the callback
				// sees the list.
				os.mergeAll( (List) result, "latestVersion" );
				if ( callback != null )
				{
					callback.dataLoaded( result );
				}
			}

			public void onException( Throwable e )
			{
				if ( callback != null ) callback.error( e );
				context.showError( e );
			}
		});


	}

	public DocumentTypeMementoDescriptor createDirectEditDescriptor( PolicyVersion globalObjectPolicyVersion )
	{
		DocumentTypeMemento typeMemento = globalObjectPolicyVersion.getDocumentTypeMemento();
		// Example: namespace "ns" with repository R gives key "ns_directEdit" with the same schema
		// version and R. It never equals the ordinary key for "ns".
		return new DocumentTypeMementoDescriptor(
				new DocumentTypeMemento(
						typeMemento.getNamespace() + "_directEdit", typeMemento.getSchemaVersion() ),
				globalObjectPolicyVersion.getPolicyRepository() );
	}

    public void getNonVulnParams(
            final TabContext context,
            final String categoryName,
            final AsynchronousCallback callback )
	{
        executeAsynchronous( context, new AsynchronousCall()
		{
			public Object execute() throws Exception
			{
				return getPolicyBroker( context ).getNonVulnParams( categoryName );
			}

			public void updateUI( Object result )
			{
				callback.dataLoaded( result );
			}

			public void onException( Throwable e )
			{
                // The error is logged and then passed to the callback, which is required.
                trace.error( e );
                callback.error( e );
			}
		});
	}

    public void getAppScanIps(
            final TabContext context,
            final Boolean ipv6,
            final AsynchronousCallback callback )
    {
        executeAsynchronous( context, new AsynchronousCall()
        {
            public Object execute() throws Exception
            {
                return getPolicyBroker( context ).getAppScanIps( ipv6 );
            }

            public void updateUI( Object result )
            {
                callback.dataLoaded( result );
            }

            public void onException( Throwable e )
            {
                // Logs the error, then passes it to the required callback.
                trace.error( e );
                callback.error( e );
            }
        });
    }

    /**
     * Key type for pluginContextMap. Equality is the DocumentTypeMemento comparison plus the
     * repository, and the filename is left out, so descriptors with and without a filename match.
     */
    class DocumentTypeMementoDescriptor extends DocumentTypeMemento
	{
		private String filename;

		private PolicyRepository policyRepository;

        public DocumentTypeMementoDescriptor(
                PolicyDescriptor policyDescriptor,
                PolicyRepository policyRepository )
        {
            super( policyDescriptor.getNamespace(), policyDescriptor.getSchemaVersion() );

            this.policyRepository = policyRepository;
            // The filename is kept only to rebuild the PolicyDescriptor on refresh.
            this.filename = policyDescriptor.getFilename();
        }

		public DocumentTypeMementoDescriptor(
					DocumentTypeMemento docTypeMemento, PolicyRepository policyRepository )
		{
			// This form leaves the filename null; such descriptors are used for lookups and
			// direct-edit keys.
			super( docTypeMemento.getNamespace(), docTypeMemento.getSchemaVersion() );

			this.policyRepository = policyRepository;
		}

		public String getFilename()
		{
			return filename;
		}

        public PolicyDescriptor getPolicyDescriptor()
        {
            // Builds a new descriptor each call; the filename is null for keys made from a
            // memento.
            return new PolicyDescriptor( getNamespace(), getSchemaVersion(), getFilename() );
        }

        public boolean equals( Object o )
		{
			if ( this == o )
				return true;
			// getClass() is required to match, so a plain DocumentTypeMemento never equals a
			// descriptor.
			if ( o == null || getClass() != o.getClass() )
				return false;
			if ( !super.equals( o ) )
				return false;

			DocumentTypeMementoDescriptor that = (DocumentTypeMementoDescriptor) o;

			if ( policyRepository != null ? !policyRepository.equals( that.policyRepository ) : that.policyRepository != null )
				return false;

			return true;
		}

		public int hashCode() {
			// The repository is mixed in with factor 31 to match equals; the filename is left out,
			// as in equals.
			int result = super.hashCode();
			result = 31 * result + ( policyRepository != null ? policyRepository.hashCode() : 0 );
			return result;
		}
	}

    /**
     * Results of loadDeploymentData, keyed by deployment target. Group targets get entries in all
     * three maps, agent targets only in the first two.
     */
    class DeploymentData
    {
        Map<DeploymentTarget, List<PolicyDeployment>> deployments = new HashMap<DeploymentTarget, List<PolicyDeployment>>();
        Map<DeploymentTarget, List<Agent>> agentsMappedByTarget = new HashMap<DeploymentTarget, List<Agent>>();
        Map<DeploymentTarget, PolicyRepository> repositoriesMappedByTarget = new HashMap<DeploymentTarget, PolicyRepository>();
    }
}
