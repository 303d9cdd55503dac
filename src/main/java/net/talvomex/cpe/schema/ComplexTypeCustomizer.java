package net.talvomex.cpe.schema;

import org.jdom.Element;

/**
 * Changes each complex type definition of a schema before the editor reads it, for example to add
 * attributes that the editor must keep.
 */
public interface ComplexTypeCustomizer {

    void customizeComplexType(Element complexTypeElement, SchemaHeader header);
}
