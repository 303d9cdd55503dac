package net.talvomex.cpe.model;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.schema.ListSupportDataLoader;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.schema.SchemaSet;
import net.talvomex.cpe.schema.SchemaStringConstants;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Lays a policy document out as policy elements from the declarations of its schemas. Content the
 * schemas do not declare is left out.
 */
public class PolicyBuilder implements SchemaStringConstants {

    private static final Logger logger = Logger.getLogger(PolicyBuilder.class.getName());

    private final SchemaSet schemaSet;
    private final PluginContext context;

    public PolicyBuilder(SchemaSet schemaSet, PluginContext context) {
        this.schemaSet = schemaSet;
        this.context = context;
    }

    public Policy build(Document document, ErrorTracker errorTracker) throws ResourceLoadingException {
        Element source = document.getRootElement();
        Element declaration = schemaSet.getGlobalElement(source.getNamespaceURI(), source.getName());
        if (declaration == null) {
            throw new ResourceLoadingException(source.getQualifiedName(), I18n.get("GUI", "Schema.NoDeclaration"));
        }
        Policy policy = new Policy(context, errorTracker);
        CompositePolicyElement root = buildComposite(policy, null, declaration, source.getNamespace(), false,
                Collections.EMPTY_LIST);
        root.setValuesFrom(source);
        policy.setRoot(root);
        loadSupportData(root);
        root.validate(errorTracker);
        return policy;
    }

    private CompositePolicyElement buildComposite(Policy policy, PolicyElement parent, Element declaration,
                                                  Namespace namespace, boolean optional, List ancestorTypes) {
        String name = declaration.getAttributeValue(NAME);
        CompositePolicyElement element = new CompositePolicyElement(policy, parent, declaration, name, namespace, optional);
        Element complexType = schemaSet.getComplexType(declaration);
        if (complexType == null) {
            element.setText(new TypeInstance(element, declaration, name, TypeInstance.TEXT_VALUE,
                    schemaSet.getDeclaredSimpleType(declaration), true));
            return element;
        }
        for (Iterator i = schemaSet.getAttributes(complexType).iterator(); i.hasNext();) {
            Element use = (Element) i.next();
            Element attribute = schemaSet.resolveReference(use);
            element.addAttribute(new TypeInstance(element, attribute, attribute.getAttributeValue(NAME),
                    TypeInstance.ATTRIBUTE_VALUE, schemaSet.getDeclaredSimpleType(attribute),
                    REQUIRED.equals(use.getAttributeValue(USE))));
        }
        SimpleType textType = schemaSet.getSimpleContentType(complexType);
        if (textType != null) {
            element.setText(new TypeInstance(element, declaration, name, TypeInstance.TEXT_VALUE, textType, true));
        }
        List types = new ArrayList(ancestorTypes);
        types.add(complexType);
        for (Iterator i = schemaSet.getParticles(complexType).iterator(); i.hasNext();) {
            SchemaSet.Particle particle = (SchemaSet.Particle) i.next();
            Element childDeclaration = particle.getDeclaration();
            String childName = childDeclaration.getAttributeValue(NAME);
            if (childName == null) {
                continue;
            }
            Namespace childNamespace = schemaSet.getElementNamespace(childDeclaration);
            if (childNamespace == Namespace.NO_NAMESPACE && schemaSet.getHeader(childDeclaration).isElementFormQualified()) {
                childNamespace = namespace;
            }
            Element childType = schemaSet.getComplexType(childDeclaration);
            if (particle.isList()) {
                element.addContent(new ListPolicyElement(policy, element, childDeclaration, childName, childNamespace,
                        this, particle.getMinOccurs(), particle.getMaxOccurs()));
            } else if (childType == null) {
                element.addContent(new TypeInstance(element, childDeclaration, childName, TypeInstance.ELEMENT_VALUE,
                        schemaSet.getDeclaredSimpleType(childDeclaration), particle.getMinOccurs() > 0));
            } else if (Collections.frequency(types, childType) < 2) {
                element.addContent(buildComposite(policy, element, childDeclaration, childNamespace,
                        particle.getMinOccurs() == 0, types));
            }
        }
        return element;
    }

    CompositePolicyElement buildItem(Policy policy, ListPolicyElement list) {
        List ancestorTypes = new ArrayList();
        for (PolicyElement ancestor = list.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            Element type = schemaSet.getComplexType(ancestor.getDeclaration());
            if (type != null) {
                ancestorTypes.add(type);
            }
        }
        return buildComposite(policy, list, list.getDeclaration(), list.getNamespace(), false, ancestorTypes);
    }

    Element getItemTypeDefinition(Element declaration) {
        Element complexType = schemaSet.getComplexType(declaration);
        return complexType != null ? complexType : schemaSet.getDeclaredSimpleType(declaration).getDefinition();
    }

    String getFirstAttributeName(Element declaration) {
        Element complexType = schemaSet.getComplexType(declaration);
        if (complexType == null) {
            return null;
        }
        List attributes = schemaSet.getAttributes(complexType);
        return attributes.isEmpty() ? null : schemaSet.resolveReference((Element) attributes.get(0)).getAttributeValue(NAME);
    }

    /**
     * Fills the lists whose declaration names a ListSupportDataLoader.
     */
    private void loadSupportData(PolicyElement element) {
        if (element instanceof ListPolicyElement) {
            ListPolicyElement list = (ListPolicyElement) element;
            String loaderClass = SchemaSet.getCpeAttribute(list.getDeclaration(), CPE_SUPPORT_DATA_LOADER);
            if (loaderClass != null) {
                try {
                    Constructor constructor = Class.forName(loaderClass).getConstructor(new Class[]{PluginContext.class});
                    ListSupportDataLoader loader = (ListSupportDataLoader) constructor.newInstance(new Object[]{context});
                    Element data = loader.loadData(list);
                    if (data != null) {
                        list.clearItems();
                        list.addValuesFromParent(data);
                    }
                } catch (IOException e) {
                    logger.log(Level.WARNING, "cannot load the data of " + list.getNameMappingPrefix(), e);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "cannot use the support data loader " + loaderClass, e);
                }
            }
        }
        for (Iterator i = element.getChildElements().iterator(); i.hasNext();) {
            loadSupportData((PolicyElement) i.next());
        }
    }
}
