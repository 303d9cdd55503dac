/*
 * Schema simple type that hands each instance to a DBTypeComponent built with the fixed string
 * "AVPFilter"; the error tracker argument is not used.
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

public class AVPFilterSimpleType extends SimpleType {

    public AVPFilterSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        return new DBTypeComponent(instance, "AVPFilter");
    }

    /**
     * Empty body, so every value passes validation and no ValidationException is raised here.
     */
    public void validate(Object value) throws ValidationException {
    }
}
