/*
 * Schema simple type that hands each instance to a new BooleanTypeComponent and does not use the
 * error tracker.
 */
package net.talvomex.rssp.console.analysis.cpe;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Simple type edited through a boolean type component.
 */
public class BooleanSimpleType extends SimpleType {

    public BooleanSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        return new BooleanTypeComponent(instance);
    }

    /**
     * Empty body: every value, including null, passes validation, and no ValidationException is
     * raised here.
     */
    public void validate(Object value) throws ValidationException {
    }
}
