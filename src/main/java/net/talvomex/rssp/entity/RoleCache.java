/*
 * Indexes a map of Sensor objects, keyed by role id, into lookup tables that the constructor
 * builds once. The tables are keyed by sensor type or namespace, by document type memento, and by
 * action name for four subject/object and group/sensor/host combinations. The DocumentTypeManager
 * is created before loading, so it is already set if descriptors resolve types through this cache
 * while sensors are indexed. After every sensor is indexed, each action list is sorted, so lookups
 * return sensors in natural order. The query methods only read these tables and fall back to empty
 * collections for unknown keys.
 */
package net.talvomex.rssp.entity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.talvomex.policy.CmlRepository;

import org.apache.log4j.Logger;

/**
 * Container and bulk loader for Role definition.
 */
public class RoleCache
    implements DocumentTypeResolver {

    /**
     * Logger
     */
    private final static Logger logger = Logger
            .getLogger(RoleCache.class);

    /**
     * Agents and effective Sensors keyed by namespace and sensor type
     */
    private TreeMap rolesByName = null;
    /**
     * Every sensor version and mode that declares a document type, keyed by that type's memento
     * and filled by addDocumentTypes.
     */
    private Map<DocumentTypeMemento, Collection<AgentVersionAndMode>> agentVersionModeByDocument = null;
    /**
     * The caller's map itself, not a copy; getRole(int) finds entries only if its keys are
     * Integer.
     */
    private Map rolesById = null;
    private Map subjectGroupActionRoleMap = null; // Sensors for Subject/Group/actionName
    private Map subjectAgentActionRoleMap = null; // Sensors for Subject/Sensor/actionName
    private Map objectGroupActionRoleMap = null; // Sensors for Object/Group/actionName
    private Map objectAssetActionRoleMap = null; // Sensors for Object/Host/actionName
    private DocumentTypeManager docTypeManager;

    public RoleCache(Map roles, CmlRepository cmlRepository) {
        docTypeManager = new DocumentTypeManager(cmlRepository);
        loadRoles(roles,cmlRepository);
    }

    private void loadRoles(Map roles, CmlRepository cmlRepository) {

        // The caller's map is kept as is, so later changes to it show through getRoles,
        // getRole(int) and getRoleMap.
        rolesById = roles;
        rolesByName = new TreeMap();
        agentVersionModeByDocument = new HashMap<DocumentTypeMemento, Collection<AgentVersionAndMode>>();
        subjectGroupActionRoleMap = new HashMap();
        subjectAgentActionRoleMap = new HashMap();
        objectGroupActionRoleMap = new HashMap();
        objectAssetActionRoleMap = new HashMap();

        Iterator roleIds = rolesById.keySet().iterator();
        while(roleIds.hasNext()) {
            // Every value must be a Sensor, or the cast throws ClassCastException.
            Sensor sensor = (Sensor)rolesById.get(roleIds.next());
            getCMLPath(cmlRepository);
            // Sensor type and namespace share one TreeMap, so a later sensor with the same key, or
            // a namespace equal to another sensor's type, replaces the earlier entry; a null
            // sensor type makes TreeMap throw NullPointerException.
            rolesByName.put(sensor.getSensorType(), sensor); // by sensor type

            if (sensor.getNamespace() != null) {
                rolesByName.put(sensor.getNamespace(), sensor); // by agent namespace
            }
            addRoleDocuments(sensor);
            addRoleActions(sensor, "Group", "Subject", subjectGroupActionRoleMap);
            addRoleActions(sensor, "Sensor", "Subject", subjectAgentActionRoleMap);
            addRoleActions(sensor, "Group", "Object", objectGroupActionRoleMap);
            addRoleActions(sensor, "Host", "Object", objectAssetActionRoleMap);
        }

        // Sorting runs once after the loop, because sensors are appended to the lists in map
        // iteration order.
        sortActionRoleMaps();

    }

    /**
     * Returns null when the repository or its path is missing; otherwise it appends a fixed
     * relative path with backslash separators to the absolute repository path.
     */
    private File getCMLPath(CmlRepository cmlRepository) {
        File file = null;
        if (cmlRepository!=null && cmlRepository.getRepositoryPath()!=null) {
            file = new File(cmlRepository.getRepositoryPath()
                    .getAbsolutePath()
                    + "\\cml\\SiteProtector\\sensorType"
                    );
        }
        return file;
    }

    private void sortActionRoleMaps() {
        sortActionRoleMap(subjectGroupActionRoleMap);
        sortActionRoleMap(subjectAgentActionRoleMap);
        sortActionRoleMap(objectGroupActionRoleMap);
        sortActionRoleMap(objectAssetActionRoleMap);
    }

    private void sortActionRoleMap(Map map) {
        Iterator i = map.values().iterator();
        while (i.hasNext()) {
            // The cast holds because addRoleActions creates only ArrayList values;
            // Collections.sort needs the sensors to be mutually Comparable.
            ArrayList list = (ArrayList) i.next();
            Collections.sort(list);
        }
    }

    private void addRoleDocuments(Sensor sensor) {
        AgentDocumentTypeContainer container = sensor.getDocumentTypeContainer();
        Map deviceDescriptors = container.getDeviceDescriptors();
        for (Iterator it = deviceDescriptors.keySet().iterator(); it.hasNext();) {
            String version = (String) it.next();
            DeviceDescriptor desc = (DeviceDescriptor)deviceDescriptors.get(version);
            List modes = desc.getModes();
            // A descriptor without modes registers its document types once with a null mode key;
            // otherwise each mode registers the types reported for its own mode key.
            if (modes.isEmpty()) {
                List<DocumentType> documentTypes = desc.getDocumentTypes(this);
                addDocumentTypes(documentTypes, version, sensor, null);
            } else {
                for (Object o : modes) {
                    SensorMode mode = (SensorMode)o;
                    List<DocumentType> documentTypes = desc.getDocumentTypes(this,mode.getModeKey());
                    addDocumentTypes(documentTypes, version, sensor, mode.getModeKey());
                }
            }
        }
    }

    private void addDocumentTypes(List<DocumentType> documentTypes, String version, Sensor sensor,
            String modeKey) {
        for (DocumentType documentType : documentTypes) {
            // The values are the HashSets created below, so the cast to Set holds; whether equal
            // version entries collapse depends on AgentVersionAndMode's equals.
            Set<AgentVersionAndMode> agentVersions = (Set) agentVersionModeByDocument.get(documentType.getTypeMemento());
            if (agentVersions == null) {
                agentVersions = new HashSet<AgentVersionAndMode>();
                agentVersionModeByDocument.put(documentType.getTypeMemento(), agentVersions);
            }
            agentVersions.add(new AgentVersionAndMode(sensor, version, modeKey));
        }
    }

    private void addRoleActions(Sensor sensor,
                                String actionTarget,
                                String actionType,
                                Map actionRoleMap) {

        List actions = sensor.getActions(actionTarget, actionType);
        Iterator it = actions.iterator();
        while(it.hasNext()) {
            String actionName = (String) it.next();
            Collection roles = (Collection) actionRoleMap.get(actionName);
            if (roles == null) {
                roles = new ArrayList();
                actionRoleMap.put(actionName, roles);
            }
            // There is no duplicate check, so a sensor that lists the same action name twice
            // appears twice in the list.
            roles.add(sensor);
        }
    }

    public Collection<AgentVersionAndMode> getAgentVersionsForDocument(DocumentTypeMemento docTypeMemento) {
        Collection<AgentVersionAndMode> agentVersions = agentVersionModeByDocument.get(docTypeMemento);
        // Returns the cached set itself when present, or an immutable empty set.
        return (agentVersions != null) ? agentVersions : Collections.EMPTY_SET;
    }


    public DocumentType getDocumentType(DocumentTypeMemento docTypeMemento) {
        return docTypeManager.getDocumentType(docTypeMemento);
    }

    public Set<DocumentType> getDocumentTypes(UsageScope... usageScopes) {
        return docTypeManager.getDocumentTypes(usageScopes);
    }


    public List getRoles() {
        return new ArrayList(rolesById.values());
    }

    public Sensor getRole(String agentNamespace) {
        if (rolesByName == null) {
            return null;
        }

        return (Sensor) rolesByName.get(agentNamespace);
    }

    public Sensor getRole(int roleId) {
        // The int is boxed to Integer, so this finds a role only if the map is keyed by Integer.
        return (Sensor) rolesById.get(roleId); 
    }

    public Collection getRolesForGroupAction(String actionName) {
        Collection roles = getRolesForSubjectGroupAction(actionName);
        Collection moreRoles = getRolesForObjectGroupAction(actionName);
        // When the subject list is empty, the object list is returned directly and may be the
        // cached list. Duplicates are not removed: a sensor registered under both Subject/Group
        // and Object/Group for one action appears twice.
        if (roles.isEmpty()) {
            return moreRoles;
        }
        // combine into a new list so the cached subject list is not altered
        Collection combined = new ArrayList(roles);
        combined.addAll(moreRoles);
        return combined;
    }

    public Collection getRolesForSubjectGroupAction(String actionName) {
        // Returns the cached, sorted list itself, so a caller that modifies it changes the cache;
        // unknown names get an immutable empty list.
        Collection roles = (Collection) subjectGroupActionRoleMap.get(actionName);
        if (roles == null) {
            return Collections.EMPTY_LIST;
        }
        return roles;
    }

    public Collection getRolesForSubjectAgentAction(String actionName) {
        // Same contract as the Subject/Group lookup, applied to the Subject/Sensor table.
        Collection roles = (Collection) subjectAgentActionRoleMap.get(actionName);
        if (roles == null) {
            return Collections.EMPTY_LIST;
        }

        return roles;
    }

    
    public Collection getRolesForObjectAssetAction(String actionName) {
        // Same contract, applied to the Object/Host table.
        Collection roles = (Collection) objectAssetActionRoleMap.get(actionName);
        if (roles == null) {
            return Collections.EMPTY_LIST;
        }

        return roles;
    }
    
    public Collection getRolesForObjectGroupAction(String actionName) {
        Collection roles = (Collection) objectGroupActionRoleMap.get(actionName);
        if (roles == null) {
            return Collections.EMPTY_LIST;
        }

        return roles;
    }
    
    public Map getRoleMap() {
        // Returns the same map that was given to the constructor.
        return rolesById;
    }

    public List<DocumentTypeMemento> getGlobalObjectTypeMementos(AgentVersionAndMode version,
            UsageScope... usageScopes) {
        DeviceDescriptor descriptor = version.getDeviceDescriptor();
        // Types come from this version's descriptor for its mode key and the requested scopes;
        // only those that pass isGlobalObjectType are kept.
        List<DocumentType> documentTypes = descriptor.getDocumentTypes(this,version.getModeKey(),usageScopes);
        List<DocumentTypeMemento> types = new ArrayList<DocumentTypeMemento>();
        for (DocumentType docType : documentTypes) {
            if (isGlobalObjectType(docType.getTypeMemento())){
                types.add(docType.getTypeMemento());
            }
        }
        return types;
    }
    
    public boolean isGlobalObjectType(DocumentTypeMemento memento){
        // Tested with isInUsageScope against the SITE and REPOSITORY scopes of the type known to
        // docTypeManager.
        return docTypeManager.getDocumentType(memento).isInUsageScope(UsageScope.SITE,UsageScope.REPOSITORY);
    }

    public Set<String> getGlobalObjectNamespaces() {
        Set<String> goNamespaces = new HashSet<String>();
        // Only mementos that some loaded sensor registered are considered, so types known only to
        // docTypeManager are never included.
        for (DocumentTypeMemento typeMemento : agentVersionModeByDocument.keySet()) {
            if (isGlobalObjectType(typeMemento)) {
                goNamespaces.add(typeMemento.getNamespace());
            }
        }

        return goNamespaces;
    }

    public boolean isGlobalObjectNamespace(String namespace) {
        for (DocumentTypeMemento typeMemento : agentVersionModeByDocument.keySet()) {
            // The first memento with this namespace decides the answer. HashMap iteration order is
            // unspecified, so the result can vary if mementos of one namespace differ in scope. A
            // namespace that no sensor registered gives false.
            if (typeMemento.getNamespace().equals(namespace)) {
                return isGlobalObjectType(typeMemento);
            }
        }
        return false;
    }

}
