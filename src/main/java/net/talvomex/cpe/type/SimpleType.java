package net.talvomex.cpe.type;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.schema.SchemaSet;
import net.talvomex.cpe.schema.SchemaStringConstants;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * A simple type of a schema: it checks values and makes the component that edits them. A schema
 * names its own implementation of a simple type with the cpe:class attribute of the xs:simpleType;
 * that class must have a constructor taking the definition and the header.
 */
public abstract class SimpleType {

    private final Element definition;
    private final SchemaHeader header;

    /**
     * @param simpleTypeDef the xs:simpleType element
     * @param header        the header of the schema that holds the definition
     */
    public SimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        if (simpleTypeDef == null) {
            throw new InvalidSchemaException("A simple type has no definition.");
        }
        this.definition = simpleTypeDef;
        this.header = header;
    }

    public Element getDefinition() {
        return definition;
    }

    public SchemaHeader getHeader() {
        return header;
    }

    /**
     * @return the name of the type, or null for an anonymous type
     */
    public String getName() {
        return definition.getAttributeValue(SchemaStringConstants.NAME);
    }

    /**
     * @return true if values of this type are secrets (cpe:secret="true")
     */
    public boolean isSecret() {
        return "true".equals(SchemaSet.getCpeAttribute(definition, SchemaStringConstants.CPE_SECRET));
    }

    public abstract TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker);

    /**
     * @throws ValidationException if the value is not one of this type
     */
    public abstract void validate(Object value) throws ValidationException;
}
