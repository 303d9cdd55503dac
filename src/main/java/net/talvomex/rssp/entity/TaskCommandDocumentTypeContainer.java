/*
 * Extends the agent document-type container so each doctype element can also be flagged hidden or
 * read-only. As each type memento is added through the superclass, its hidden and readOnly
 * attributes are read and the memento is recorded in the matching set, which isHidden and
 * isReadOnly then query.
 */
package net.talvomex.rssp.entity;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.jdom.Element;

public class TaskCommandDocumentTypeContainer extends AgentDocumentTypeContainer {

    /**
     * Created lazily by getHiddenTypes, so access goes through the getter rather than the field.
     */
    private Set<DocumentTypeMemento> hiddenTypes;
    private Set<DocumentTypeMemento> readOnlyTypes;

    public TaskCommandDocumentTypeContainer(Element settingsElem, Properties bundle) {
        super(settingsElem, bundle);
    }

    /**
     * Overridden to allow for hidden and read only document types.
     * <iss:doctype hidden="true">someDocument.bef</iss:doctype>
     * <iss:doctype readOnly="true">someDocument.xml</iss:doctype>
     */
    @Override
    protected DocumentTypeMemento addTypeMementoToDescriptor(Element docElement,
            DeviceDescriptor deviceDesc) {
        // The superclass registers the memento first; the flags are then read, defaulting to
        // "false" when the attribute is absent.
        DocumentTypeMemento typeMemento = super.addTypeMementoToDescriptor(docElement, deviceDesc);
        String hiddenStr = docElement.getAttributeValue("hidden", Boolean.FALSE.toString());
        String readOnlyStr = docElement.getAttributeValue("readOnly", Boolean.FALSE.toString());
        // parseBoolean accepts only "true" in any letter case, so any other value leaves the type
        // visible; a type can be both hidden and read-only.
        if (Boolean.parseBoolean(hiddenStr))
            getHiddenTypes().add(typeMemento);
        if (Boolean.parseBoolean(readOnlyStr))
            getReadOnlyTypes().add(typeMemento);
        return typeMemento;
    }

    public boolean isHidden(DocumentTypeMemento typeMemento) {
        // Set membership depends on DocumentTypeMemento's equals and hashCode.
        return getHiddenTypes().contains(typeMemento);
    }

    public boolean isReadOnly(DocumentTypeMemento typeMemento) {
        return getReadOnlyTypes().contains(typeMemento);
    }

    public Set<DocumentTypeMemento> getHiddenTypes() {
        if (hiddenTypes == null)
            hiddenTypes = new HashSet<DocumentTypeMemento>();
        return hiddenTypes;
    }

    public Set<DocumentTypeMemento> getReadOnlyTypes() {
        if (readOnlyTypes == null)
            readOnlyTypes = new HashSet<DocumentTypeMemento>();
        return readOnlyTypes;
    }
}
