/*
 * Holds the setup of one device version read from an XML element. The element gives the version
 * string, ordinal, optional compatible version, default display type and migration
 * transformations. Document type mementos, per-namespace mode exclusions, sensor modes and
 * property sheet elements are filled in later through the add and set methods. Document type
 * queries walk the mementos in insertion order and drop those whose namespace excludes the given
 * mode key. Migration lookup adds implicit transformations through the container once, on the
 * first call, and then picks the lowest-ordinal target not newer than the destination.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.document.transform.Transformation;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.DottedNumericValue;

import org.jdom.Element;

/**
 * DeviceDescriptor stores the metadata associated with a specific device version.
 */
public class DeviceDescriptor implements Serializable {

    private String sensorVersion;
    /**
     * The descriptor named by the "compatible" attribute, looked up once at construction; null
     * when the attribute or the container is missing. Default display lookup falls back to it.
     */
    private DeviceDescriptor compatibleVersion;
    /**
     * Set from the "ordinal" attribute, or 1 when that attribute is missing or not an integer; the
     * lowest ordinal wins in getNextVersionTransformation.
     */
    private Integer versionOrdinal;
    private DocumentTypeMemento defaultDisplayMemento;
    /**
     * Keyed by target version string; a later entry for the same key replaces the earlier one.
     */
    private Map<String,Transformation> transformations = new HashMap<String,Transformation>();
    /**
     * Built from the device element itself; when not empty it becomes the migration to the
     * next-ordinal version.
     */
    private Transformation defaultTransformation;
    /**
     * One memento per namespace, and a later one replaces an earlier one; the linked map keeps
     * insertion order, which sets both result order and which memento counts as first.
     */
    private Map<String, DocumentTypeMemento> typeMementosByNamespace;
    /**
     * shouldExclude lower-cases the mode key before matching, so these lists only match if they
     * hold lower-case keys.
     */
    private Map<String, List<String>> modeExclusions;
    /**
     * Keyed by mode key in insertion order; lookups by label scan the values and return the first
     * match.
     */
    private Map<String, SensorMode> modes;
    private List<Element> propertySheetElements;
    /**
     * Ensures addImplicitTransformations runs only once per descriptor.
     */
    private boolean implicitTransformsLoaded = false;

    public DeviceDescriptor(Element deviceElement, DeviceDescriptorContainer container) {
        this.sensorVersion = deviceElement.getAttributeValue("version");
        this.compatibleVersion = parseCompatibleVersion(deviceElement, container);
        this.versionOrdinal = parseVersionOrdinal(deviceElement);
        this.defaultDisplayMemento = parseDefaultDisplayMemento(deviceElement);
        // The transformations map already exists here because field initializers run before the
        // constructor body.
        parseTransformations(deviceElement);
        this.typeMementosByNamespace = new LinkedHashMap<String, DocumentTypeMemento>();
        this.modeExclusions = new HashMap<String, List<String>>();
        this.modes = new LinkedHashMap<String, SensorMode>();
        this.propertySheetElements = new ArrayList<Element>();
    }

    private void parseTransformations(Element deviceElement) {
        defaultTransformation = new Transformation(deviceElement);
        // Only Migration children in the device element's own namespace are read, each stored
        // under its toVersion attribute.
        List children = deviceElement.getChildren("Migration", deviceElement.getNamespace());
        for (Iterator it = children.iterator(); it.hasNext();) {
            Element migrationElement = (Element)it.next();
            addTransformation(migrationElement.getAttributeValue("toVersion"), new Transformation(migrationElement));
        }
    }

    public void addTransformation(String toVersion, Transformation transformation) {
        transformations.put(toVersion, transformation);
    }

    private DeviceDescriptor parseCompatibleVersion(Element deviceElement, DeviceDescriptorContainer documentTypeContainer) {
        String compatibleVersion = deviceElement.getAttributeValue("compatible");
        return (compatibleVersion != null && documentTypeContainer != null) ? documentTypeContainer.getDeviceDescriptor(compatibleVersion) : null;
    }

    private Integer parseVersionOrdinal(Element device) {
        Integer versionOrdinal = null;
        try {
            // A missing attribute also lands in the catch, because parsing null throws
            // NumberFormatException; "3" gives 3, "x" or no attribute gives 1.
            versionOrdinal = new Integer(device.getAttributeValue("ordinal"));
        } catch (NumberFormatException e) {
            versionOrdinal = new Integer(1);
        }
        return versionOrdinal;
    }

    protected static DocumentTypeMemento parseDefaultDisplayMemento(Element element) {
        String namespace = element.getAttributeValue("defaultDisplayNamespace");
        String schemaVersion = element.getAttributeValue("defaultDisplaySchemaVersion");
        // Both attributes are needed; if either is missing there is no default here and lookup
        // falls back further.
        return (namespace == null || schemaVersion == null) ? null : new DocumentTypeMemento(namespace, schemaVersion);
    }

    public String getSensorVersion() {
        return sensorVersion;
    }

    public Integer getVersionOrdinal() {
        return versionOrdinal;
    }

    public String getCompatibleVersion() {
        // Returns the compatible descriptor's version string, not the descriptor.
        return (compatibleVersion != null) ? compatibleVersion.getSensorVersion() : null;
    }

    public boolean contains(DocumentTypeMemento documentTypeMemento) {
        return typeMementosByNamespace.containsValue(documentTypeMemento);
    }

    /**
     * A null mode key turns off mode exclusion; hidden types are included.
     */
    public List<DocumentType> getDocumentTypes(DocumentTypeResolver resolver, UsageScope... usageScopes){
        return getDocumentTypes(resolver, null, usageScopes);
    }

    /**
     * Same as the next method except hidden document types are left out.
     */
    public List<DocumentType> getVisibleDocumentTypes(DocumentTypeResolver resolver, String modeKey,
                                                        UsageScope ... usageScopes){
        return getDocumentTypes(resolver, modeKey, false, usageScopes);
    }

    public List<DocumentType> getDocumentTypes(DocumentTypeResolver resolver, String modeKey,
                                                        UsageScope ... usageScopes){
        return getDocumentTypes(resolver, modeKey, true, usageScopes);
    }

    /**
     * The result follows memento insertion order, and a memento that yields no document type is
     * skipped.
     */
    private List<DocumentType> getDocumentTypes(DocumentTypeResolver resolver, String modeKey,
                                                boolean includeHidden, UsageScope ... usageScopes) {
        List<DocumentType> typesForMode = new ArrayList<DocumentType>();

        for (DocumentTypeMemento typeMemento : typeMementosByNamespace.values()) {
            DocumentType docType = getDocumentType(resolver, typeMemento, modeKey, includeHidden, usageScopes);
            if (docType != null) {
                typesForMode.add(docType);
            }
        }
        return typesForMode;
    }

    private DocumentType getDocumentType(DocumentTypeResolver resolver, DocumentTypeMemento typeMemento,
                                   String modeKey, boolean includeHidden, UsageScope ... usageScopes) {
        // Exclusion is checked first, so the resolver is never asked for types excluded in this
        // mode.
        if (shouldExclude(typeMemento, modeKey)) {
            return null;
        }
        DocumentType documentType = resolver.getDocumentType(typeMemento);

        // An empty scope list means no scope filtering.
        if (usageScopes.length > 0 && !documentType.isInUsageScope(usageScopes)) {
            return null;
        }
        if (!includeHidden && documentType.isHidden()) {
            return null;
        }
        return documentType;
    }

    public List<DocumentTypeMemento> getTypeMementos(String modeKey) {
        List<DocumentTypeMemento> typeMementos = new ArrayList<DocumentTypeMemento>(typeMementosByNamespace.size());
        for (DocumentTypeMemento memento : typeMementosByNamespace.values()) {
            if (!shouldExclude(memento, modeKey)) {
                typeMementos.add(memento);
            }
        }
        return typeMementos;
    }

    /**
     * Example: exclusions {"ns": ["day"]} with mode key "DAY" gives true; a null key or a
     * namespace with no list gives false.
     */
    private boolean shouldExclude(DocumentTypeMemento typeMemento, String modeKey) {
        if (modeKey == null) {
            return false;
        }
        List<String> excludedModes = modeExclusions.get(typeMemento.getNamespace());
        return excludedModes != null
                ? excludedModes.contains(modeKey.toLowerCase())
                : false;
    }

    /**
     * Replaces all modes; modes sharing a key keep only the last one.
     */
    public void setModes(List<SensorMode> modeList) {
        modes.clear();
        for (SensorMode mode : modeList) {
            addMode(mode);
        }
    }

    public void addMode(SensorMode sensorMode){
        modes.put(sensorMode.getModeKey(), sensorMode);
    }

    public String getModeKey(String modeLabel) {
        for (SensorMode mode : modes.values()) {
            if (mode.getModeLabel().equals(modeLabel)) {
                return mode.getModeKey();
            }
        }
        return null;
    }

    /**
     * If no mode applies to the model, the label is null and the key lookup also returns null.
     */
    public String getModeKeyForSensorModel(String sensorModel) {
        String modeLabel = getModeLabel(sensorModel);
        return getModeKey(modeLabel);
    }

    public String getModeLabel(String sensorModel) {
        for (SensorMode mode : modes.values()) {
            if (mode.isModeApplicableToSensorModel(sensorModel)) {
                return mode.getModeLabel();
            }
        }
        return null;
    }

    public SensorMode getMode(String modeLabel) {
        for (SensorMode mode : modes.values()) {
            if (mode.getModeLabel().equals(modeLabel)) {
                return mode;
            }
        }
        return null;
    }

    public SensorMode getModeByKey(String modeKey) {
        for (SensorMode mode : modes.values()) {
            if (mode.getModeKey().equals(modeKey)) {
                return mode;
            }
        }
        return null;    
    }

    /**
     * A copy, so changes by the caller don't touch the stored modes.
     */
    public List<SensorMode> getModes(){
        return new ArrayList<SensorMode>(modes.values());
    }

    /**
     * Either every mode or none passes the contains test, so a memento that is not registered here
     * gives an empty list. Otherwise only modes whose key is not excluded for the memento's
     * namespace remain.
     */
    public List<SensorMode> getModes(DocumentTypeMemento docTypeMemento) {
        List<SensorMode> modes = getModes();
        for (Iterator<SensorMode> it = modes.iterator(); it.hasNext();) {
            SensorMode sensorMode = it.next();
            if (!(contains(docTypeMemento) && !shouldExclude(docTypeMemento, sensorMode.getModeKey())))
                it.remove();
        }
        return modes;
    }

    public List getModeLabels() {
        List<String> labels = new ArrayList<String>();
        for (SensorMode mode : modes.values()) {
            labels.add(mode.getModeLabel());
        }
        return labels;
    }

    public void addProperty(Element propertyElement) {
        propertySheetElements.add(propertyElement);
    }

    /**
     * Copies into the existing list, so references from getPropertySheetElements stay current.
     */
    public void setPropertySheetElements(List<Element> thePropertySheetElements){
        propertySheetElements.clear();
        propertySheetElements.addAll(thePropertySheetElements);
    }

    /**
     * Returns the live list, so callers can change it.
     */
    public List<Element> getPropertySheetElements(){
        return propertySheetElements;
    }

    /**
     * Returns a Pair in which the first element is the device version matching the transformation in
     * the second element.  Among the versions this one can migrate to that are not newer than
     * destVersion, the one with the lowest ordinal is chosen.
     * @param destVersion the version being migrated towards
     * @param container the container used to look up device versions
     * @return Pair - first element of Pair is target version, second element of Pair is the transformation to translate
     * the current (this) version to the first element of the Pair; null if there is none
     */
    public Pair<DeviceDescriptor, Transformation> getNextVersionTransformation(String destVersion, DeviceDescriptorContainer container) {
        // Example: targets 2.0 (ordinal 2) and 3.0 (ordinal 3) with destination "3.0": both pass,
        // since compareTo above -1 means the target is not newer, and 2.0 wins by lower ordinal.
        // With "2.5" only 2.0 passes.
        DottedNumericValue destNum = new DottedNumericValue(destVersion);
        Pair<DeviceDescriptor, Transformation> pair = null;
        // Going through getTransformations adds the implicit migrations before the first lookup.
        for (String toVersion : getTransformations(container).keySet()) {
            DeviceDescriptor toDesc = container.getDeviceDescriptor(toVersion);
            if ((destNum.compareTo(new DottedNumericValue(toDesc.getSensorVersion())) > -1) &&
                    ((pair == null) || (toDesc.getVersionOrdinal() < pair.getFirst().getVersionOrdinal()))) {
                pair = new Pair<DeviceDescriptor, Transformation>(toDesc, transformations.get(toVersion));
            }
        }
        return pair;
    }

    private Map<String, Transformation> getTransformations(DeviceDescriptorContainer container) {
        if (!implicitTransformsLoaded) {
            addImplicitTransformations(container);
            implicitTransformsLoaded = true;
        }
        return transformations;
    }

    private void addImplicitTransformations(DeviceDescriptorContainer container) {
        //  add implicit next-ordinal transformation
        if (!defaultTransformation.isEmpty()) {
            // The key is whatever version string the container gives for this ordinal.
            addTransformation(container.getNextSensorVersion(getVersionOrdinal()), defaultTransformation);
        }
        //  NoOp migrations to all compatible versions if compatible versions don't have an explicit migration.
        List<String> compatibleVersions = container.getCompatibleVersions(getSensorVersion());
        for (String version : compatibleVersions) {
            // An explicit migration, including the default one added above, takes precedence over
            // the no-op.
            if (!transformations.containsKey(version)) {
                addTransformation(version, Transformation.NOOP_INSTANCE);
            }
        }
    }

    /**
     * Fallback order is: the first mode applying to the model that has a default, then this
     * descriptor's own default, then the compatible version's result, then the first memento not
     * excluded for the model's mode.
     */
    public DocumentTypeMemento getDefaultDisplayMemento(String sensorModel) {
        if (sensorModel != null) {
            for (SensorMode mode : modes.values()) {
                if (mode.isModeApplicableToSensorModel(sensorModel)) {
                    DocumentTypeMemento modeMemento = mode.getDefaultDisplayMemento();
                    if (modeMemento != null) {
                        return modeMemento;
                    }
                }
            }
        }
        if (defaultDisplayMemento != null) {
            return defaultDisplayMemento;
        } else {
            // The compatible descriptor runs the same lookup on its own modes and mementos.
            return compatibleVersion != null
                    ? compatibleVersion.getDefaultDisplayMemento(sensorModel)
                    : getFirstDocumentTypeMemento(sensorModel);
        }
    }

    public DocumentTypeMemento getDocumentTypeMemento(String namespace) {
        return typeMementosByNamespace.get(namespace);
    }

    /**
     * excludedModes must be non-null; an empty list stores nothing and leaves any existing
     * exclusion entry for that namespace in place.
     */
    public void addDocumentTypeMemento(DocumentTypeMemento docTypeMemento, List<String> excludedModes) {
        typeMementosByNamespace.put(docTypeMemento.getNamespace(), docTypeMemento);
        if(!excludedModes.isEmpty()) {
            modeExclusions.put(docTypeMemento.getNamespace(), excludedModes);
        }
    }

    /**
     * Values are null for namespaces without exclusions, and the returned HashMap does not keep
     * insertion order.
     */
    protected Map<DocumentTypeMemento, List<String>> getMappedTypeMementos() {
        Map<DocumentTypeMemento, List<String>> typeMementos = new HashMap<DocumentTypeMemento, List<String>>();
        for (DocumentTypeMemento typeMemento : typeMementosByNamespace.values()) {
            typeMementos.put(typeMemento, modeExclusions.get(typeMemento.getNamespace()));
        }
        return typeMementos;
    }

    /**
     * Insertion order of the rebuilt memento map follows the iteration order of the given map.
     */
    protected void setDocumentTypeMementos(Map<DocumentTypeMemento, List<String>> typeMementos) {
        typeMementosByNamespace.clear();
        for (DocumentTypeMemento typeMemento : typeMementos.keySet()) {
            typeMementosByNamespace.put(typeMemento.getNamespace(), typeMemento);
            List<String> excludedModes = typeMementos.get(typeMemento);
            if (excludedModes != null) {
                modeExclusions.put(typeMemento.getNamespace(), excludedModes);
            }
        }
    }

    private DocumentTypeMemento getFirstDocumentTypeMemento(String sensorModel) {
        // If no mode applies to the model, the key is null, nothing is excluded and the first
        // memento is returned.
        String modeKey = getModeKeyForSensorModel(sensorModel);
        for (DocumentTypeMemento typeMemento : typeMementosByNamespace.values()) {
            if (!shouldExclude(typeMemento, modeKey)) {
                return typeMemento;
            }
        }
        return null;
    }

}
